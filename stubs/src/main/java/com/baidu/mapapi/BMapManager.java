// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	/** Reported to the listener by init: no key is ever checked here. */
	private static final int		KEY_NOT_CHECKED	= -1;
	private final MKLocationManager	locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/** Does not validate the key: reports the permission check as failed and lets the map run. */
	public boolean init(String key, MKGeneralListener listener) {
		listener.onGetPermissionState(KEY_NOT_CHECKED);
		return true;
	}

	/** Nothing runs in the background here, so starting and stopping always succeed. */
	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
