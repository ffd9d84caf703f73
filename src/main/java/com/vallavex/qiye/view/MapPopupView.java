/*
 * A map overlay that holds at most one item: a popup bubble rendered from the map_popup_view
 * layout and drawn above a marker icon. addOverlay turns an item's snippet into bubble text,
 * snapshots the laid-out view as a bitmap and stores a new item that carries it. dismiss clears
 * that item. Each change calls populate() so the overlay re-reads size() and createItem().
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.vallavex.qiye.hengxin.R;

/**
 * 实现图标覆盖物
 */
public class MapPopupView extends ItemizedOverlay<OverlayItem> {
	Context mContext;
	LinearLayout mPopupView;
	OverlayItem mOverlayItem;
	Paint mPaint;
	PopupViewTapListener listener;
	TextView mPopTitle;
	int mIconHeight;

	
	public MapPopupView(Context context, Drawable marker) {
		super(boundCenterBottom(marker));
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupView = (LinearLayout) mInflater.inflate(R.layout.map_popup_view,null);
		mPopTitle = (TextView) mPopupView.findViewById(R.id.tv_popup_title);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Only the marker's height is kept. It lifts the bubble so the bubble's bottom edge sits
		// that far above the point.
		mIconHeight = marker.getIntrinsicHeight();
		populate();
	}
	
	public void setPopupViewListener(PopupViewTapListener listener){
		this.listener = listener;
	}

	@Override
	protected OverlayItem createItem(int i) {
		// Every index yields the single stored item, since size() reports at most one.
		return mOverlayItem;
	}

	@Override
	public int size() {
		return mOverlayItem == null ? 0 : 1;
	}

	public void addOverlay(OverlayItem item) {
		if (item != null) {
			String title = item.getSnippet();
			if (!TextUtils.isEmpty(title)) {
				mPopTitle.setVisibility(View.VISIBLE);
				
				StringBuilder sb = new StringBuilder();
				// Wraps the snippet to at most two lines. A 40-character snippet becomes
				// characters 0–14, a newline, then characters 15–28, and the rest is dropped. A
				// 20-character snippet becomes characters 0–14, a newline, then 15–19.
				if(title.length()>=15){
					sb.append(title.substring(0, 15)).append("\n");
					if(title.substring(15).length()>=15){
						sb.append(title.substring(15, 29));
					}else{
						sb.append(title.substring(15));
					}
				}else{
					sb.append(title);
				}
				mPopTitle.setText(sb.toString());
			}
			mPopupView.setDrawingCacheEnabled(true);
			
			int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mPopupView.measure(width, height);
			mPopupView.layout(0, 0, mPopupView.getMeasuredWidth(),mPopupView.getMeasuredHeight());
			mPopupView.buildDrawingCache();
			Bitmap bitmap = mPopupView.getDrawingCache();
			Drawable marker = new BitmapDrawable(bitmap);
			// Centres the bitmap horizontally above the icon. For a 200×80 bitmap and a 40-pixel
			// icon, the bounds are (-100, -120, 100, -40).
			marker.setBounds(-bitmap.getWidth()/2, -bitmap.getHeight()-mIconHeight, bitmap.getWidth()/2, -mIconHeight);
			mOverlayItem = new OverlayItem(item.getPoint(), "", "");
			mOverlayItem.setMarker(marker);
			populate();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if(null == mOverlayItem)return;
		Projection projection = mapView.getProjection();
		Point p = projection.toPixels(mOverlayItem.getPoint(), null);
		// Draws only the stored marker at the projected point, moved down 5 pixels and without a
		// shadow.
		drawAt(canvas,mOverlayItem.getMarker(0), p.x, p.y+5, false);
	}
	
	/**
	 * 隐藏
	 */
	public void dismiss() {
		mOverlayItem = null;
		mPopupView.setDrawingCacheEnabled(false);
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected boolean onTap(int i) {
		// A listener must be set before the bubble can be tapped. Every tap is reported as
		// handled.
		listener.onPopupViewTap();
		return true;
	}
	
	//POI点自定义弹出框监听器
	public interface PopupViewTapListener{
		void onPopupViewTap();
	}
}
