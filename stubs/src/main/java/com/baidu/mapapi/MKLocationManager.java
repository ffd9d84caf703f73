// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

/** Passes the device's own fixes (LocationManager) on to the map SDK's listeners. */
public class MKLocationManager {

	private final LocationManager											manager;
	private final Map<LocationListener, android.location.LocationListener>	forwards	= new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known fix over the enabled providers, or null. */
	static Location lastKnown(LocationManager manager) {
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}

	/** Reports the last known fix at once, then each new fix of the enabled providers. */
	public void requestLocationUpdates(final LocationListener listener) {
		removeUpdates(listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		forwards.put(listener, forward);
		for (String provider : manager.getProviders(true))
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) // it would repeat the others' fixes
				manager.requestLocationUpdates(provider, 1000, 10, forward);
		Location last = lastKnown(manager);
		if (last != null)
			listener.onLocationChanged(last);
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = forwards.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}
}
