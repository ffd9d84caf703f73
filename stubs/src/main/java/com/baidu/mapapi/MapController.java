// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

public class MapController {

	private final MapView	map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.moveTo(point, map.zoom);
	}

	public int setZoom(int zoom) {
		map.moveTo(map.center, zoom);
		return map.zoom;
	}

	/** Moves at once: there is no animation here. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
