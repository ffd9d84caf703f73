// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	protected final GeoPoint	mPoint;
	protected final String		mTitle;
	protected final String		mSnippet;
	private Drawable			marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The item's own marker (the same for every state), or null for the overlay's default one. */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
