/*
 * Robolectric tests of the latest-articles list, the category side panel and a single category's
 * list, run against the stub API server, whose recorded requests are read back through asked. Some
 * tests edit the served data with data(folder, ...) before starting the server, and one calls
 * server again partway through to replace it. open, panel and click are the navigation helpers;
 * ArticleViewTest also uses open.
 */
package com.vallavex.qiye;

import static com.vallavex.qiye.OffersTest.*;
import static com.vallavex.qiye.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.vallavex.qiye.activity.*;
import com.vallavex.qiye.adapter.SiteCategoryListApater.TreeNode;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.*;
import com.vallavex.qiye.util.Constant;

import org.json.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import stub.server.ApiServer;

/** The latest articles, the category panel and a category's articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	/**
	 * Per-test scratch folder passed to data(...); JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void latestArticlesPageByPageWithPulls() {
		ApiServer api = server(null);
		View list = open().findViewById(R.id.article_list_listview);
		await(() -> count(list) == 10);
		assertEquals("夏季保养注意事项 | 高温天气要重点检查冷却液和空调。", texts(list).get(0));
		// Negative pulls load the next page and positive ones reload from the start, as the
		// recorded start values show.
		pull(list, -150);
		await(() -> count(list) == 20);
		pull(list, -150);
		// 26 articles in all, so the third page adds only 6.
		await(() -> count(list) == 26);
		// an empty page leaves the counter: 30 again
		pull(list, -150);
		await(() -> "没有更多数据!".equals(toast()));
		pull(list, -150);
		// The extra pull asks again from start 30.
		await(() -> asked(api, "article/new", "start").size() == 5);
		pull(list, 150);
		await(() -> count(list) == 10);
		assertEquals("[0, 10, 20, 30, 30, 0]", asked(api, "article/new", "start").toString());
		// Every request, whether paging or reloading, asks for 10.
		assertEquals(6, Collections.frequency(asked(api, "article/new", "limit"), "10"));
	}

	@Test
	public void theCategoryPanelExpandsOneGroupAndOpensACategory() {
		server(null);
		ArticleListActivity articles = open();
		ExpandableListView cats = panel(articles);
		assertEquals("[企业动态, 产品服务, 品牌故事]", texts(cats).toString());
		// After taps on groups 0 and 1, only group 1's two children are listed, between their
		// group and the next one.
		click(cats, 0, -1);
		click(cats, 1, -1);
		assertEquals("[企业动态, 产品服务, 热门车型, 售后服务, 品牌故事]", texts(cats).toString());
		// Tapping the expanded group again collapses it back to three rows.
		click(cats, 1, -1);
		assertEquals(3, texts(cats).size());
		// Group 2 opens the category list directly, passing the category id as query text, the
		// category name, and the site id and name.
		click(cats, 2, -1);
		Intent brand = shadowOf(articles).getNextStartedActivity();
		assertEquals("category_id=3 品牌故事 1 企业助手", brand.getStringExtra("artListPara") + " " + brand.getStringExtra("artCatName")
				+ " " + brand.getStringExtra("baike_id") + " " + brand.getStringExtra("baike_name"));
		// -1 is STATE_MAIN: the panel closes once a category is opened.
		assertEquals(-1, articles.slidingView.getNowState());
	}

	@Test
	public void aCategorysArticlesPageByPage() throws Exception {
		ApiServer api = server(data(folder, d -> {
			JSONArray all = d.getJSONArray("articles");
			// Every article is moved to category 22, the id that the second group's second child
			// is expected to send.
			for (int i = 0; i < all.length(); i++) all.getJSONObject(i).put("cid", 22);
		}));
		ArticleListActivity articles = open();
		click(panel(articles), 1, 1);
		Activity cat = launch(shadowOf(articles).getNextStartedActivity());
		assertEquals("售后服务", text(cat, R.id.txt_china_title));
		View list = cat.findViewById(R.id.art_list);
		await(() -> count(list) == 10);
		pull(list, -150);
		await(() -> count(list) == 20);
		pull(list, 150);
		// Waits for both the third request and the list shrinking back to a single page.
		await(() -> asked(api, "article/list", "start").size() == 3 && count(list) == 10);
		assertEquals("[0, 10, 0]", asked(api, "article/list", "start").toString());
		assertEquals("[22, 22, 22]", asked(api, "article/list", "category_id").toString());
		tap(list, 1);
		Intent show = shadowOf(cat).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), show.getComponent().getClassName());
		// Tapping row 1 passes that article, id 102, and its position.
		assertEquals(102, ((Article) ((AppParcelable) show.getParcelableExtra("ART_PARCELABLE")).getInfo()).art_id);
		assertEquals(1, show.getIntExtra("ART_POSITION", -1));
	}

	@Test
	public void theCategoryTreeIsBuiltFromTheFlatList() throws Exception {
		// Flat input out of order: a child listed before its parent, a third-level entry and two
		// top-level ones.
		server(data(folder, d -> d.put("categories", new JSONArray("[{id:12,parent_id:1,category_name:行业资讯},"
				+ "{id:1,parent_id:0,category_name:企业动态},{id:121,parent_id:12,category_name:三级},{id:3,parent_id:0,category_name:品牌故事}]"))));
		panel(open());
		// built anew when opened again
		panel(open());
		// Only parent_id 0 entries become groups, in input order; id 121 sits two levels down and
		// appears nowhere.
		assertEquals("[企业动态, 品牌故事]", names(Constant.right_group));
		assertEquals("[行业资讯]", names(Constant.right_child.get(0)));
		// A group without children gets a null entry, which keeps right_child aligned by index
		// with right_group.
		assertNull(Constant.right_child.get(1));
		assertEquals(2, Constant.right_child.size());
	}

	@Test
	public void serverErrorNoNetworkAndAnArticleIdOfMinusOne() throws Exception {
		// Without the articles key the load fails and the error marker's message is shown.
		server(data(folder, d -> d.remove("articles")));
		ArticleListActivity articles = open();
		View list = articles.findViewById(R.id.article_list_listview);
		await(() -> "网络连接错误".equals(toast()));
		assertEquals(0, count(list));
		// A new server whose first article has id -1; tapping that row must start nothing.
		ApiServer api = server(data(folder, d -> d.getJSONArray("articles").getJSONObject(0).put("id", -1)));
		pull(list, 150);
		await(() -> count(list) == 10);
		tap(list, 0);
		assertNull(shadowOf(articles).getNextStartedActivity());

		// Offline, the reload makes no request, since the new server records only one start, and
		// the settings screen opens instead of an article, while the old 10 rows stay.
		offline(articles);
		pull(list, 150);
		tap(list, 1);
		assertNull(shadowOf(articles).getNextStartedActivity());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings(articles).getAction());
		assertEquals(10, count(list));
		assertEquals(1, asked(api, "article/new", "start").size());
		// opened offline, the categories' fetch gives the not-connected marker
		ArticleListActivity again = open();
		await(() -> "网络未连接，请检查网络设置".equals(toast()));
		assertNull(((ExpandableListView) again.findViewById(R.id.article_category_expandableListView)).getExpandableListAdapter());
	}

	/** The latest articles, from the offers' side menu. */
	static ArticleListActivity open() {
		// start() opens the offers home, whose side-menu article button starts the latest-articles
		// activity.
		Activity index = start();
		index.findViewById(R.id.menu_btn_article).performClick();
		return launch(shadowOf(index).getNextStartedActivity());
	}

	/** The head's right button: the category panel, loaded. */
	private static ExpandableListView panel(ArticleListActivity articles) {
		articles.findViewById(R.id.layout_nav).findViewById(R.id.btn_plug__rightmenu).performClick();
		// 0 is STATE_RIGHT: the category panel is the right-hand panel.
		assertEquals(0, articles.slidingView.getNowState());
		ExpandableListView cats = articles.findViewById(R.id.article_category_expandableListView);
		// Polled until the categories have loaded and the list is on screen.
		await(() -> cats.getExpandableListAdapter() != null && cats.isShown());
		return cats;
	}

	/** Taps a group (child -1) or a child, its group expanded first. */
	private static void click(ExpandableListView cats, int group, int child) {
		// A child tap first expands its group through the same path, so that the child's row
		// exists.
		if (child >= 0 && !cats.isGroupExpanded(group)) click(cats, group, -1);
		// Packed group or child positions become flat list positions, which index the flattened
		// adapter that ExpandableListView exposes.
		int flat = cats.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		// The row view comes fresh from the adapter, so the tap does not depend on what is laid
		// out on screen.
		cats.performItemClick(cats.getAdapter().getView(flat, null, cats), flat, flat);
	}

	private static String names(List<TreeNode> nodes) {
		List<String> out = new ArrayList<String>();
		for (TreeNode n : nodes) out.add(n.catname);
		return out.toString();
	}
}
