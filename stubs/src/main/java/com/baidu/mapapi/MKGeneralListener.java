// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	/** iError is 0 when the key was accepted. */
	void onGetPermissionState(int iError);
}
