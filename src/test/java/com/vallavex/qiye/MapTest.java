/*
 * Drives the company map screen under Robolectric and checks where it centres, its marker and
 * popup, the position toggle, the navigation chooser, and how the screen closes. Each test first
 * points the app at the stub server through TestSupport, then opens the map from the side menu
 * through openMap. Centres are read back from the MapView's projection and compared with the
 * company point converted by bd09, so the expected value is computed here rather than read from
 * the app. The helpers popup and findList walk the view tree to reach the popup among the
 * MapView's children and the list inside the chooser dialog.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.hengxin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


/** The company map, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** The company's GCJ-02 point in the data file, latitude and longitude. */
	private static final double[] GCJ = {30.2741, 120.1551};

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; TestSupport.data is handed
	 * this folder for its changed copy of the server data.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mapCentresOnTheConvertedCompanyWithItsMarkerAndPopup() {
		TestSupport.server(null);
		Activity map = openMap();
		MapView view = map.findViewById(R.id.bmapView);
		// The app is expected to convert the stored GCJ-02 point before centring, so the expected
		// centre is bd09 of it, not GCJ itself.
		assertAt(bd09(GCJ[0], GCJ[1]), view);
		// Guards against a zero-sized layout, where the centre pixel and the popup positions below
		// would mean nothing.
		assertTrue(view.getWidth() > 100 && view.getHeight() > 100);
		View popup = popup(view);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The popup's horizontal middle must match the map's middle within 1 px, which allows for
		// integer halving of odd widths.
		assertEquals(view.getWidth() / 2, (popup.getLeft() + popup.getRight()) / 2, 1);
		// Its bottom edge sits exactly on the centre row, so the popup stands above the company
		// point rather than covering it.
		assertEquals(view.getHeight() / 2, popup.getBottom());

		// Tapping the popup hides it but leaves the marker in place.
		popup.performClick();
		assertEquals(View.GONE, popup.getVisibility());
		int markers = 0;
		// Counts items across every ItemizedOverlay, so there must be exactly one marker in total,
		// whichever overlay holds it.
		for (Object o : view.getOverlays()) if (o instanceof ItemizedOverlay) markers += ((ItemizedOverlay<?>) o).size();
		assertEquals(1, markers);
		// a tap on the marker, just above the point it stands on, brings the popup back
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2 - 5, 0));
		assertEquals(View.VISIBLE, popup.getVisibility());
	}

	@Test
	public void positionButtonTogglesBetweenMyPositionAndTheCompany() {
		TestSupport.server(null);
		// The shadow decides which providers are on and what the last fix was, and it must be set
		// before the activity reads them.
		ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(30.28);
		me.setLongitude(120.16);
		me.setTime(System.currentTimeMillis());
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
		Activity map = openMap();
		MapView view = map.findViewById(R.id.bmapView);
		View pos = map.findViewById(R.id.btnViewPos);

		// The first press goes to my position: it shows a toast, centres on the raw fix 30.28,
		// 120.16, and hides the company popup.
		pos.performClick();
		assertEquals("我的位置", ShadowToast.getTextOfLatestToast());
		assertAt(new double[] {30.28, 120.16}, view);
		assertEquals(View.GONE, popup(view).getVisibility());
		// The second press toggles back to the company's converted point and shows the popup
		// again.
		pos.performClick();
		assertAt(bd09(GCJ[0], GCJ[1]), view);
		assertEquals(View.VISIBLE, popup(view).getVisibility());

		// With GPS and network both off, the third press cannot locate, so it only shows the toast
		// asking to turn on location, and the map stays on the company.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		pos.performClick();
		assertEquals("请打开定位设备：GPS、WIFI或者移动网络", ShadowToast.getTextOfLatestToast());
		assertAt(bd09(GCJ[0], GCJ[1]), view);
	}

	@Test
	public void navigationListsTheInstalledMapAppsAndStartsThePickedOne() {
		TestSupport.server(null);
		Activity map = openMap();
		View nav = map.findViewById(R.id.btnViewBusLine);
		// No app handles the geo scheme yet, so the button shows a toast and no chooser.
		nav.performClick();
		assertEquals("没有找到可用的地图应用", ShadowToast.getTextOfLatestToast());

		ComponentName app = new ComponentName("org.example.maps", "org.example.maps.ShowActivity");
		// Registers a fake map app with a label, then a VIEW/DEFAULT filter on geo URIs, so the
		// package manager resolves it for the next press.
		shadowOf(map.getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = "示例地图";
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(map.getPackageManager()).addIntentFilterForActivity(app, geo);
		nav.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = findList(dialog.getWindow().getDecorView());
		assertEquals("[示例地图]", TestSupport.texts(list).toString());
		// Picking row 0 starts that app with a geo URI of the unconverted GCJ point, with the
		// encoded address as the query, and closes the chooser.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(app, started.getComponent());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("geo:30.2741,120.1551?q=" + Uri.encode("杭州市西湖区文三路100号"), started.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backOrACompanyWithoutLocationClosesTheMap() throws Exception {
		TestSupport.server(null);
		Activity map = openMap();
		// onKeyDown must report Back as handled and finish the map.
		assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(map.isFinishing());

		// For a company whose location is empty, the map still starts from the menu but finishes
		// itself with a toast, so the test waits for isFinishing instead of checking it at once.
		TestSupport.server(TestSupport.data(folder, d -> d.getJSONObject("company").put("location", "")));
		Activity none = TestSupport.start();
		none.findViewById(R.id.menu_btn_map).performClick();
		Activity closed = TestSupport.launch(shadowOf(none).getNextStartedActivity());
		TestSupport.await(closed::isFinishing);
		assertEquals("商家地理信息有误无法显示商家地图!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the map through the side menu, checks its class, and waits for the loading layout to
	 * go, so the map and popup exist before any assertion.
	 */
	private static Activity openMap() {
		Activity map = TestSupport.fromMenu(R.id.menu_btn_map);
		assertTrue(map instanceof QiyeMapByServerActivity);
		TestSupport.await(() -> map.findViewById(R.id.layout_loading_progress).getVisibility() == View.GONE);
		return map;
	}

	/** BD-09 from GCJ-02 by the published formula. */
	private static double[] bd09(double lat, double lon) {
		// k is π·3000/180, about 52.36, the factor inside the small sine and cosine corrections.
		double k = Math.PI * 3000 / 180;
		// With longitude as x and latitude as y, z is the point's distance from the origin, nudged
		// by at most 0.00002.
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * k);
		// t is the point's angle, nudged by at most 0.000003 radians.
		double t = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * k);
		// Converts back to latitude and longitude, then shifts by 0.006 and 0.0065 degrees, so the
		// result lies roughly that far north-east of the GCJ point.
		return new double[] {z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065};
	}

	private static void assertAt(double[] latLon, MapView view) {
		// Reads the geographic point under the centre pixel through the map's projection.
		GeoPoint centre = view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
		// GeoPoint holds microdegrees as ints, so dividing by 1E6 gives degrees; the 2E-6
		// tolerance allows two microdegrees of rounding.
		assertEquals(latLon[0], centre.getLatitudeE6() / 1E6, 2E-6);
		assertEquals(latLon[1], centre.getLongitudeE6() / 1E6, 2E-6);
	}

	/**
	 * Returns the first direct child of the MapView that contains the popup title view and checks
	 * its title text on the way; if no child does, the test fails with "no popup".
	 */
	private static View popup(MapView view) {
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i).findViewById(R.id.tv_popup_title) != null) {
				View v = view.getChildAt(i);
				assertEquals("企业位置", ((TextView) v.findViewById(R.id.tv_popup_title)).getText().toString());
				return v;
			}
		throw new AssertionError("no popup");
	}

	/**
	 * Searches the view tree depth-first for the first ListView and returns null when a branch has
	 * none; the tests use it to reach the chooser's list inside the dialog window.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}
}
