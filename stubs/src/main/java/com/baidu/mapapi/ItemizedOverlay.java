// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable		defaultMarker;
	private final List<Item>	items	= new ArrayList<Item>();
	private int					focused	= -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Puts the drawable's bottom centre on (0, 0). */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		d.setBounds(-w / 2, -d.getIntrinsicHeight(), w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(int). */
	protected void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
		if (focused >= items.size())
			focused = -1;
	}

	public void setFocus(Item item) {
		focused = items.indexOf(item);
	}

	protected void setLastFocusedIndex(int i) {
		focused = i;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	/** Draws each item's marker at its point, the focused one last (on top). */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < items.size(); i++)
			if (i != focused)
				drawItem(canvas, mapView, i, shadow);
		if (focused >= 0)
			drawItem(canvas, mapView, focused, shadow);
	}

	private void drawItem(Canvas canvas, MapView mapView, int i, boolean shadow) {
		Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
		drawAt(canvas, markerOf(items.get(i)), p.x, p.y, shadow);
	}

	/** Passes the tap to onTap(int) for the topmost item whose marker holds it. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point q = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			Rect r = new Rect(markerOf(items.get(i)).getBounds());
			r.offset(q.x, q.y);
			if (r.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
