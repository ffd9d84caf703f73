// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.os.Bundle;

/** Converts GCJ-02 coordinates to BD-09 ones, handed over in a Bundle. */
public class CoordinateConvert {

	private static final String	LAT	= "latitudeE6";
	private static final String	LON	= "longitudeE6";

	public static Bundle fromGcjToBaidu(GeoPoint gcj) {
		double x = gcj.getLongitudeE6() / 1E6, y = gcj.getLatitudeE6() / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
		Bundle b = new Bundle();
		b.putInt(LON, (int) Math.round((z * Math.cos(theta) + 0.0065) * 1E6));
		b.putInt(LAT, (int) Math.round((z * Math.sin(theta) + 0.006) * 1E6));
		return b;
	}

	public static GeoPoint bundleDecode(Bundle b) {
		return new GeoPoint(b.getInt(LAT), b.getInt(LON));
	}
}
