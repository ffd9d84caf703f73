/*
 * Robolectric tests of the company intro screen opened through menu_btn_intro, and of the location
 * parsing in DealDataTool. Each test starts ApiServer with its default data or with a copy whose
 * company object data() has changed. openIntro then waits until loading ends and the name shows.
 * Clicks are checked through the next started intent, which dial takes one at a time, or through
 * the latest toast.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallavex.qiye.activity.EnterpriseIntroActivity;
import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.util.DealDataTool;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Consumer;

/** The company intro screen and its bottom tabs, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * NATIVE graphics mode is set for the screenshot taken at the end.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void introShowsTheCompanyAndEachPhoneDialsItsOwnNumber() throws Exception {
		TestSupport.server(null);
		Activity intro = openIntro();
		assertEquals("本公司专注汽车销售与售后服务十余年，以诚信经营、贴心服务赢得客户信赖。", text(intro, R.id.text_enterprise_intro));
		assertEquals("地址：杭州市西湖区文三路100号", text(intro, R.id.text_enterprise_address));
		ViewGroup tele = intro.findViewById(R.id.layout_enterprise_tele);
		// With the default two-number phone the layout holds three children: the first one, then
		// one row per number that dials only that number.
		assertEquals(3, tele.getChildCount());
		assertEquals("tel:13800000000", dial(intro, tele.getChildAt(2)));
		assertEquals("tel:0571-88888888", dial(intro, tele.getChildAt(1)));
		// The main phone button is only checked to start with the first number.
		assertTrue(dial(intro, intro.findViewById(R.id.btn_enterprise_tele)).startsWith("tel:0571-88888888"));

		intro.findViewById(R.id.btn_enterprise_address).performClick();
		Intent map = shadowOf(intro).getNextStartedActivity();
		assertEquals(QiyeMapByServerActivity.class.getName(), map.getComponent().getClassName());
		TestSupport.screenshot(intro, new File("target/intro-screen.png"));
	}

	@Test
	public void onePhoneIsAPlainRowAndNoLocationMeansNoMap() throws Exception {
		// put returns the object, so both changes chain in one lambda: a single phone and an empty
		// location.
		TestSupport.server(data(c -> put(put(c, "phone", "0571-88888888"), "location", "")));
		Activity intro = openIntro();
		ViewGroup tele = intro.findViewById(R.id.layout_enterprise_tele);
		assertEquals(2, tele.getChildCount());
		assertEquals("0571-88888888", ((TextView) tele.getChildAt(1)).getText().toString());
		// A single number is a plain row with no click listener; only the main button dials it.
		assertFalse(tele.getChildAt(1).hasOnClickListeners());
		assertEquals("tel:0571-88888888", dial(intro, intro.findViewById(R.id.btn_enterprise_tele)));

		intro.findViewById(R.id.btn_enterprise_address).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertEquals("该企业无地图标注:(", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedFetchIsToldAndTheButtonsSayWhatIsMissing() throws Exception {
		// Without a phone field the fetch is reported as failed. fromMenu is used directly because
		// openIntro would demand the loaded name.
		TestSupport.server(data(c -> c.remove("phone")));
		Activity intro = TestSupport.fromMenu(R.id.menu_btn_intro);
		TestSupport.await(() -> "获取企业信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// The name keeps its unloaded text, and both buttons toast instead of starting anything.
		assertEquals("企业名称", text(intro, R.id.text_enterprise_name));
		intro.findViewById(R.id.btn_enterprise_tele).performClick();
		assertEquals("未获取到公司电话", ShadowToast.getTextOfLatestToast());
		intro.findViewById(R.id.btn_enterprise_address).performClick();
		assertEquals("未获取到公司地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void bottomTabsOpenTheQuestionsAndTheMap() throws Exception {
		TestSupport.server(null);
		Activity intro = openIntro();
		intro.findViewById(R.id.layout_nav_conse).performClick();
		assertEquals(WendaQuestionListActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		intro.findViewById(R.id.layout_nav_map).performClick();
		assertEquals(QiyeMapByServerActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLocationIsReadAsLongitudeCommaLatitude() throws Exception {
		TestSupport.server(null);
		Activity activity = TestSupport.start();
		// Each case gives location, expected longitude and expected latitude. A non-number part
		// becomes 0.0 on its own and an empty second part gives 0.0; three parts or an empty
		// string give 0.0 for both.
		String[][] cases = {{"120.1551,30.2741", "120.1551", "30.2741"}, {"x,30.2741", "0.0", "30.2741"},
				{"120.1551,", "120.1551", "0.0"}, {"1,2,3", "0.0", "0.0"}, {"", "0.0", "0.0"}};
		for (String[] c : cases) {
			// The server restarts for each case, and getQiyeContactInfo returns the parsed info
			// directly, so nothing has to be awaited.
			TestSupport.server(data(o -> put(o, "location", c[0])));
			ContactInfo ci = DealDataTool.getQiyeContactInfo(1, activity);
			assertEquals(c[0], c[1] + "," + c[2], ci.lon + "," + ci.lat);
		}
	}

	private static Activity openIntro() {
		Activity intro = TestSupport.fromMenu(R.id.menu_btn_intro);
		assertTrue(intro instanceof EnterpriseIntroActivity);
		// A gone progress view marks the end of loading; the name check then proves the data
		// arrived.
		TestSupport.await(() -> intro.findViewById(R.id.layout_loading_progress).getVisibility() == View.GONE);
		assertEquals("示范汽车服务公司", text(intro, R.id.text_enterprise_name));
		return intro;
	}

	private static String dial(Activity activity, View view) {
		view.performClick();
		// getNextStartedActivity removes the intent it returns, so each dial sees only its own
		// click. A click that starts nothing fails on the null intent.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject put(JSONObject o, String key, String value) {
		// Turns the checked JSONException into an AssertionError so put works inside a Consumer,
		// and returns o for chaining.
		try {
			return o.put(key, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A copy of the server's data file with the company changed. */
	private File data(Consumer<JSONObject> change) throws Exception {
		// change gets only the company object; the file is written under folder.
		return TestSupport.data(folder, d -> change.accept(d.getJSONObject("company")));
	}
}
