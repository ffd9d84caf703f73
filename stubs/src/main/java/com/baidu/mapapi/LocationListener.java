// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
