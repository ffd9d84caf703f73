// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/** Marks the device's last known Android location. */
public class MyLocationOverlay extends Overlay {

	private final LocationManager	manager;
	private final Paint				paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean					enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(Color.BLUE);
	}

	/**
	 * This only sets a flag; unlike the SDK's overlay, nothing listens for new fixes, so draw
	 * shows whatever last known fix the device already holds.
	 */
	public void enableMyLocation() {
		enabled = true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	/** There is no compass here. */
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	/** The newest last known fix of the enabled providers, or null when there is none or this is disabled. */
	public GeoPoint getMyLocation() {
		Location l = enabled ? MKLocationManager.lastKnown(manager) : null;
		return l == null ? null : new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = getMyLocation();
		if (me != null) {
			Point p = mapView.getProjection().toPixels(me, null);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
