// A plain stand-in of the map SDK for this build (rendering, tiles and key checks are not rebuilt).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a centre and a zoom level, draws its overlays on a plain ground (no tiles), places its
 * children at their projected points and passes taps to the overlays.
 */
public class MapView extends ViewGroup {

	GeoPoint					center		= new GeoPoint(0, 0);
	int							zoom		= 12;
	private final List<Overlay>	overlays	= new ArrayList<Overlay>();
	private final MapController	controller	= new MapController(this);
	private final Projection	projection	= new Projection(this);
	private ZoomControls		zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4DA);
	}

	void moveTo(GeoPoint point, int zoomLevel) {
		center = point;
		zoom = Math.max(3, Math.min(19, zoomLevel));
		requestLayout();
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/** Shows + and - buttons in the bottom right corner. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (zoomControls != null)
			zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	/** Zooming is not animated here, so overlays are always drawn. */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each finger lift counts as a tap at that point, and a drag does nothing, unlike the
		// SDK's map, which pans and zooms by touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * A child with a point has the part its alignment names on that point (BOTTOM_CENTER: its
	 * bottom centre); one without a point sits inside the map by its alignment.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			GeoPoint point = lp instanceof LayoutParams ? ((LayoutParams) lp).point : null;
			int alignment = lp instanceof LayoutParams ? ((LayoutParams) lp).alignment : LayoutParams.TOP_LEFT;
			Rect container = new Rect(0, 0, r - l, b - t);
			if (point != null) {
				Point p = projection.toPixels(point, null);
				container.set(p.x, p.y, p.x, p.y);
			}
			Rect out = new Rect();
			Gravity.apply(alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), container, out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int	TOP_LEFT		= Gravity.TOP | Gravity.LEFT;
		public static final int	BOTTOM_CENTER	= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		GeoPoint				point;
		int						alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
