/*
 * Shows one company's location on a Baidu map, next to the user's own position. onCreate starts
 * the shared map manager, wires the back, navigation and position buttons, then calls reloadUI,
 * which loads the contact info on a worker thread. setTelConsultationView then posts back to the
 * main thread to convert the coordinate to Baidu's system, add a marker overlay and open the
 * popup. The position button toggles between the user's location and the company's, tracked by
 * isBtnMyPos. onResume and onPause turn location updates, the compass and the map manager on and
 * off.
 */
package com.vallavex.qiye.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.tools.LocationUtil;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class QiyeMapByServerActivity extends MapActivity {

	MapView								mMapView;
	Resources							mRes;
	/**
	 * Baidu-system company point; stays null until setTelConsultationView converts a nonzero
	 * coordinate, and the position button checks it before moving back to the company.
	 */
	GeoPoint							gpBaiduQY		= null;
	Drawable							markerMyLocation;
	/**
	 * Single popup view shared by displayQYPopup and OverItemT.onTap; setTelConsultationView adds
	 * it to mMapView once, so later code only repositions it with updateViewLayout.
	 */
	View								mPopView		= null;
	OverItemT							qyOIT			= null;
	OverlayItem							qyOverlayIT		= null;
	Button								btn_pos;
	/**
	 * True means the next tap on btn_pos goes to the user's position, false means it returns to
	 * the company; the button background is switched alongside so it shows which.
	 */
	boolean								isBtnMyPos		= true;
	LocationListener					mLocationListener	= null;
	MyLocationOverlay					mLocationOverlay	= null;							// 定位图层
	/**
	 * Written by the worker thread in reloadUI and read on the main thread through the handler and
	 * the navigation button.
	 */
	protected ContactInfo				qyCI;																// 企业联系信息
	private View						viewLayoutProgress;
	final int							mRequestCode	= 10003;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it may touch
	 * views.
	 */
	private Handler						handler			= new Handler();
	private int							app_baike_id	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		// 百度地图授权
		ApplicationEx app = (ApplicationEx) getApplication();
		// The manager lives on the application object, so it is created and initialized only once
		// and later activities reuse it; start is still called on every create.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ApplicationEx.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		// 返回按钮
		Button btn_back = (Button) findViewById(R.id.btnNavBack);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CommonTool.closeAnimation(QiyeMapByServerActivity.this);
			}
		});
		// 导航按钮
		Button btn_map_nav = (Button) findViewById(R.id.btnViewBusLine);

		viewLayoutProgress = findViewById(R.id.layout_loading_progress);
		// The resource must hold a decimal integer, otherwise parseInt throws
		// NumberFormatException and onCreate fails.
		app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
		mMapView = (MapView) findViewById(R.id.bmapView);
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mPopView = super.getLayoutInflater().inflate(R.layout.map_popup_view, null);
		// The listener ignores updates; drawMyPos reads the position from mLocationOverlay, not
		// from here.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
			}
		};

		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.getController().setZoom(16);
		mRes = getResources();
		// The location overlay is added first; the company marker overlay is appended later in
		// setTelConsultationView.
		mMapView.getOverlays().add(mLocationOverlay);

		// 导航监听事件
		btn_map_nav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// qyCI stays null until the background load finishes, so taps before that do
				// nothing.
				if (qyCI != null)
					MapUtils.selectMap(QiyeMapByServerActivity.this, qyCI);
			}
		});
		// 我的位置
		btn_pos = (Button) findViewById(R.id.btnViewPos);
		btn_pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBtnMyPos) {
					// 我的位置
					drawMyPos();
				} else {
					// 企业位置
					if (gpBaiduQY != null && qyOIT != null && qyOverlayIT != null) {
						// 移动到企业位置
						mMapView.getController().animateTo(gpBaiduQY);
						// 企业位置隐藏
						if (mPopView != null) {
							mPopView.setVisibility(View.GONE);
						}
						// 打开工具提示框
						qyOIT.setFocus(qyOverlayIT);
						// The marker is focused before displayQYPopup re-anchors and shows the
						// popup at gpBaiduQY.
						displayQYPopup();
						// 更新btn_pos状态
						isBtnMyPos = true;
						btn_pos.setBackgroundResource(R.drawable.btn_my_pos);
					} else {
						CommonTool.showToastTip(getApplicationContext(), "企业定位失败，请返回重试");
					}
				}
			}
		});
		// 刷新页面
		reloadUI();
	}

	@Override
	protected void onPause() {
		ApplicationEx app = (ApplicationEx) getApplication();
		// Undoes onResume: stops location updates, the overlay's location and compass, then the
		// shared manager.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		ApplicationEx app = (ApplicationEx) getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mLocationOverlay.enableMyLocation();
		// 使用指南针
		mLocationOverlay.enableCompass();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key finishes with the same closing animation as the back button and returns
		// true so the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonTool.closeAnimation(QiyeMapByServerActivity.this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void drawMyPos() {
		// 判断GPS、WIFI、电信网络是否打开
		boolean boolLocationSettings = false;
		// An IllegalArgumentException from the settings check is treated as the device having no
		// location support; the button is flipped to company mode so the next tap goes back to the
		// company.
		try {
			// 检查定位相关设置
			boolLocationSettings = LocationUtil.isEnabled(getApplicationContext());
		} catch (IllegalArgumentException e) {
			CommonTool.showToastTip(getApplicationContext(), "您的设备不支持定位功能:(");
			isBtnMyPos = false;
			btn_pos.setBackgroundResource(R.drawable.btn_qiye_pos);
			return;
		}
		if (boolLocationSettings) {
			// onCreate already creates this overlay, so the branch only runs if the field has been
			// cleared.
			if (mLocationOverlay == null) {
				mLocationOverlay = new MyLocationOverlay(this, mMapView);
				mMapView.getOverlays().add(mLocationOverlay);
			}
			// getMyLocation is null before the first fix; the map then stays put, but the popup is
			// still hidden and the button still flips.
			GeoPoint gpMy = mLocationOverlay.getMyLocation();
			if (gpMy != null) {
				mMapView.getController().animateTo(gpMy);
				CommonTool.showToastTip(getApplicationContext(), "我的位置");
			}
			// 企业位置隐藏
			if (mPopView != null) {
				mPopView.setVisibility(View.GONE);
			}
			// 更新btn_pos状态
			isBtnMyPos = false;
			btn_pos.setBackgroundResource(R.drawable.btn_qiye_pos);
		} else {
			CommonTool.showToastTip(getApplicationContext(), "请打开定位设备：GPS、WIFI或者移动网络");
		}
	}

	/**
	 * 显示PopUp
	 */
	public void displayQYPopup() {

		// 将弹出层定位到企业位置
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, gpBaiduQY,
				MapView.LayoutParams.BOTTOM_CENTER));

		// 设置layout_popup的底边距
		LinearLayout ll = (LinearLayout) mPopView.findViewById(R.id.layout_popup);
		// The popup must already be a child of mMapView and gpBaiduQY must be set, because
		// updateViewLayout only re-anchors an existing child at that point.
		Drawable popupDrawable = mRes.getDrawable(R.drawable.ic_qiye_position);

		LinearLayout.LayoutParams popupLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The bottom margin equals the marker's height, so with the marker bound centre-bottom the
		// popup sits just above the icon, e.g. a 40 px marker lifts it 40 px above the point.
		popupLP.setMargins(0, 0, 0, popupDrawable.getIntrinsicHeight());
		ll.setLayoutParams(popupLP);
		mPopView.setVisibility(View.VISIBLE);

		((TextView) mPopView.findViewById(R.id.tv_popup_title)).setText("企业位置");

		// Tapping the popup itself hides it.
		mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 刷新页面
	 */
	private void reloadUI() {
		// The progress view stays visible until setTelConsultationView hides it.
		viewLayoutProgress.setVisibility(View.VISIBLE);
		// If the network check fails the activity finishes at once and no data is fetched.
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			finish();
			viewLayoutProgress.setVisibility(View.GONE);
		} else {
			new Thread(new Runnable() {
				public void run() {
					// The network fetch runs off the main thread; the result reaches the UI only
					// through qyCI and the handler post.
					qyCI = DealDataTool.getQiyeContactInfo(app_baike_id, QiyeMapByServerActivity.this);
					setTelConsultationView();
				}
			}).start();
		}
	}

	// 在地图上标注企业位置
	protected void setTelConsultationView() {
		// All map and view changes are posted to the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (qyCI != null) {
					// Get Qiye Map
					Double lat = qyCI.lat;
					Double lon = qyCI.lon;
					// Degrees become integer microdegrees, e.g. latitude 31.2304 gives 31230400;
					// the int cast truncates any fraction.
					GeoPoint gpQY = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					if (gpQY != null) {
						// A zero latitude or longitude is treated as missing data: a toast shows
						// and the activity closes.
						if (gpQY.getLatitudeE6() != 0 && gpQY.getLongitudeE6() != 0) {
							// 将GCJ-02坐标转换为百度坐标
							gpBaiduQY = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpQY));
							mMapView.getController().setCenter(gpBaiduQY);
							// 添加到百度地图中
							List<OverlayItem> geoList = new ArrayList<OverlayItem>();
							qyOverlayIT = new OverlayItem(gpBaiduQY, "", "企业位置");
							geoList.add(qyOverlayIT);

							if (geoList != null && !geoList.isEmpty()) {
								Drawable marker = mRes.getDrawable(R.drawable.ic_qiye_position);
								marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
								qyOIT = new OverItemT(marker, geoList, QiyeMapByServerActivity.this);
								if (qyOIT != null) {
									mMapView.getOverlays().add(qyOIT);
								}
								mMapView.getController().animateTo(gpBaiduQY);
								// The popup is added once with no anchor and hidden, then
								// displayQYPopup moves it to the company point and shows it.
								mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
										MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
								mPopView.setVisibility(View.GONE);
								if (qyOIT != null)
									qyOIT.setFocus(qyOverlayIT);
								displayQYPopup();
							}
						} else {
							CommonTool.showToastTip(getApplicationContext(), "商家地理信息有误无法显示商家地图!");
							finish();
						}
					}
				} else {
					CommonTool.showToastTip(getApplicationContext(), "企业地理信息传递错误,请返回重试!");
					finish();
				}
				// The progress view is hidden on every path, including the ones that finish the
				// activity.
				viewLayoutProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Itemized overlay over mGeoList that hides, re-anchors and retitles the outer activity's
	 * popup on taps.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Drawable	marker;
		Context				mContext;

		public OverItemT(Drawable marker, List<OverlayItem> geoList, Context context) {
			// boundCenterBottom sets the drawable's bounds so its bottom centre touches each
			// item's point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			// save all the geoList
			mGeoList = geoList;
			mContext = context;
			// populate reads size and createItem, so mGeoList must be assigned before it.
			populate();
		}

		/**
		 * Call after changing mGeoList so the overlay re-reads its items.
		 */
		public void updateOverlay() {
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		List<OverlayItem>	mGeoList;

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return (mGeoList.size());
		}

		/**
		 * 单击隐藏弹出层
		 */
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			// Any map tap hides the popup first; the superclass then handles hits on items, which
			// can reopen it through onTap(int).
			mPopView.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}

		/**
		 * 点击后显示弹出层
		 */
		@Override
		protected boolean onTap(int i) {
			// Re-anchors the popup at the tapped item with the same marker-height margin as
			// displayQYPopup, and titles it with the item's snippet.
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
			// 设置layout_popup的底边距
			LinearLayout ll = (LinearLayout) mPopView.findViewById(R.id.layout_popup);
			Drawable popupDrawable = mRes.getDrawable(R.drawable.ic_qiye_position);

			LinearLayout.LayoutParams popupLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			popupLP.setMargins(0, 0, 0, popupDrawable.getIntrinsicHeight());
			ll.setLayoutParams(popupLP);
			// 弹出文字标签
			((TextView) mPopView.findViewById(R.id.tv_popup_title)).setText(mGeoList.get(i).getSnippet());
			mPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopView.setVisibility(View.GONE);
				}
			});
			// Returning true marks the item tap as handled.
			return true;
		}
	}
}
