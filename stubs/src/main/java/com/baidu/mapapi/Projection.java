// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.graphics.Point;

/** A linear (not Mercator) mapping around the map's centre: 256 * 2^zoom pixels per 360 degrees. */
public class Projection {

	private final MapView	map;

	Projection(MapView map) {
		this.map = map;
	}

	/** Pixels per microdegree. */
	private double scale() {
		return 256.0 * (1 << map.zoom) / 360 / 1E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		out.x = map.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - map.center.getLongitudeE6()) * scale());
		out.y = map.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - map.center.getLatitudeE6()) * scale());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(map.center.getLatitudeE6() - (int) Math.round((y - map.getHeight() / 2) / scale()),
				map.center.getLongitudeE6() + (int) Math.round((x - map.getWidth() / 2) / scale()));
	}
}
