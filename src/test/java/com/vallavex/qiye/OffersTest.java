/*
 * Exercises the offers first page against the stub server: paging by pulls, the past-offers panel,
 * empty and failing loads, taps on offers, and the offline settings prompt. Requests are checked
 * through asked, which collects one parameter from the recorded api.php calls of an action. Shown
 * offers are checked through the stored LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS value. The helpers are
 * static and package-visible so other tests can reuse them.
 */
package com.vallavex.qiye;

import static com.vallavex.qiye.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.vallavex.qiye.activity.IndexActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;

import org.json.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;

import stub.server.ApiServer;

/** The offers: pages and pulls, the past panel, taps, and what goes wrong. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	/**
	 * The m/a pair of the offers request, in the form asked matches.
	 */
	private static final String OFFERS = "app_promotion/get_image";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void currentOffersPageByPageWithPulls() {
		ApiServer api = server(null);
		IndexActivity index = (IndexActivity) start();
		View news = index.findViewById(R.id.index_pull_refresh_list);
		// The first page holds ten offers, and the menu must have closed so the list can be
		// reached.
		await(() -> count(news) == 10 && !index.slidingView.getIsMoved());
		assertEquals("夏季保养八折优惠 | 六月到店保养一律八折。 | 2013-06-01 09:00 | 320", texts(news).get(0));
		// The stored shown ids are those of the page just loaded.
		assertEquals("[1,2,3,4,5,6,7,8,9,10]", shownIds(index));
		// Pulling up by 150 px loads page 2, which adds two rows; the stored ids then hold only
		// page 2's.
		pull(news, -150);
		await(() -> count(news) == 12);
		assertEquals("[11,12]", shownIds(index));
		// an empty page 3 leaves the counter: page 3 again
		pull(news, -150);
		await(() -> "没有更多优惠信息!".equals(toast()));
		pull(news, -150);
		// Waits for the fifth offers request, which asks for page 3 again.
		await(() -> asked(api, OFFERS, "page").size() == 5);
		// Pulling down refreshes from page 1 and replaces the rows, back to ten.
		pull(news, 150);
		await(() -> count(news) == 10);
		// the first is the launcher's
		assertEquals("[1, 1, 2, 3, 3, 1]", asked(api, OFFERS, "page").toString());
	}

	@Test
	public void pastPanelAndEmptyLists() throws Exception {
		ApiServer api = server(null);
		Activity index = start();
		View current = index.findViewById(R.id.newsSpecialOffers), past = index.findViewById(R.id.overdueSpecialOffers);
		await(() -> count(current.findViewById(R.id.index_pull_refresh_list)) == 10);
		// The right button swaps to the past panel and hides the current one.
		current.findViewById(R.id.btn_plug__rightmenu).performClick();
		assertEquals(View.GONE, current.getVisibility());
		View grid = past.findViewById(R.id.index_pull_refresh_grid);
		await(() -> count(grid) == 3);
		assertTrue(texts(grid).get(2).contains("双十一官网秒杀"));
		assertEquals("[13,14,15]", shownIds(index));
		// back to the current offers, shown again without a new load
		past.findViewById(R.id.btn_plug__rightmenu).performClick();
		assertEquals(View.VISIBLE, current.getVisibility());
		// The two current requests carry no isexpired and the one past request sends 1; returning
		// to the current offers added no request.
		assertEquals("[null, null, 1]", asked(api, OFFERS, "isexpired").toString());

		// no offers: the launcher opens the articles, and the side menu's offers show the placeholders
		server(data(folder, d -> d.getJSONObject("offers").put("current", new JSONArray()).put("past", new JSONArray())));
		Activity articles = start();
		articles.findViewById(R.id.menu_btn_index).performClick();
		Activity empty = launch(shadowOf(articles).getNextStartedActivity());
		View none = empty.findViewById(R.id.newsSpecialOffers);
		await(() -> none.findViewById(R.id.layout_no_special_offers).isShown());
		assertEquals("暂无优惠信息!", toast());
		none.findViewById(R.id.btn_plug__rightmenu).performClick();
		await(() -> empty.findViewById(R.id.overdueSpecialOffers).findViewById(R.id.layout_no_special_offers).isShown());
		assertEquals("暂无往期优惠信息!", toast());
	}

	@Test
	public void tappingAnOfferOpensItsArticleOrItsLink() throws Exception {
		// the link's article id is null
		server(data(folder, d -> d.getJSONObject("offers").getJSONArray("current").getJSONObject(2).put("articleid", JSONObject.NULL)));
		Activity index = start();
		View news = index.findViewById(R.id.index_pull_refresh_list);
		await(() -> count(news) == 10);
		// A row with an article id opens the article view for that id.
		tap(news, 0);
		Activity view = launch(shadowOf(index).getNextStartedActivity());
		assertEquals("优惠详情", text(view, R.id.art_title_tv));
		assertTrue(shadowOf((WebView) view.findViewById(R.id.wv_art_show)).getLastLoadedUrl().endsWith("&article_id=101"));
		// A row whose article id is null opens its link in a VIEW intent instead.
		tap(news, 2);
		Intent link = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.vallavex.com/", link.getDataString());
	}

	@Test
	public void aServerErrorShowsTheNetworkTipAndNoNetworkOffersTheSettings() throws Exception {
		// Without the offers data the load fails, leaving a network toast and an empty list.
		server(data(folder, d -> d.remove("offers")));
		IndexActivity index = (IndexActivity) start();
		View news = index.findViewById(R.id.index_pull_refresh_list);
		await(() -> "网络连接错误".equals(toast()) && !index.slidingView.getIsMoved());
		assertEquals(0, count(news));
		// After swapping back to the full data, a pull down loads normally.
		ApiServer api = server(null);
		pull(news, 150);
		await(() -> count(news) == 10);

		// Offline, a pull offers the wireless settings instead of requesting, so the list keeps
		// its ten rows and the server saw only the one earlier pull.
		offline(index);
		pull(news, 150);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings(index).getAction());
		assertEquals(10, count(news));
		assertEquals(1, asked(api, OFFERS, "page").size());
	}

	static void tap(View v, int position) {
		// Passes the position both as the position and as the row id.
		list(v).performItemClick(list(v).getAdapter().getView(position, null, list(v)), position, position);
	}

	/** Accepts the offered network settings. */
	static Intent settings(Activity a) {
		// Accepts with the positive button; idling runs the click before the started activity is
		// read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** One parameter of the requests to an api.php m/a, in order. */
	static List<String> asked(ApiServer api, String action, String key) {
		List<String> out = new ArrayList<String>();
		// Copies the recorded requests before iterating, so requests still arriving cannot change
		// the list mid-scan; a matching request without the key adds null.
		for (Map<String, String> p : new ArrayList<>(api.requests)) {
			if (action.equals(p.get("m") + "/" + p.get("a"))) out.add(p.get(key));
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String shownIds(Context context) {
		// Drops any double quotes, so a stored value like ["11","12"] compares as [11,12].
		return CommonTool.getGlobal("Config", "LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS", context).replace("\"", "");
	}
}
