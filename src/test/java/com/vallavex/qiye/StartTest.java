/*
 * Robolectric tests of the app's launch: TestSupport.start runs LoadImage and opens whatever it
 * starts next, and the server's data decides which screen that is. With current offers,
 * IndexActivity lists them; with offers.current emptied in a copied data file, ArticleListActivity
 * lists the latest articles.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vallavex.qiye.activity.ArticleListActivity;
import com.vallavex.qiye.activity.IndexActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start: LoadImage opens the offers when there are current offers, else the latest articles. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void withCurrentOffersTheOffersListOpens() {
		TestSupport.server(null);
		Activity screen = TestSupport.start();
		assertTrue(screen instanceof IndexActivity);
		// Titles arrive after the server replies, so the check waits; rows joins every text into
		// one string, so contains matches a title anywhere on screen.
		TestSupport.await(() -> rows(screen).contains("夏季保养八折优惠"));
		assertTrue(rows(screen).contains("新车试驾送好礼"));
	}

	@Test
	public void withoutOffersTheLatestArticlesOpen() throws Exception {
		TestSupport.server(TestSupport.data(folder, d -> d.getJSONObject("offers").put("current", new JSONArray())));

		Activity screen = TestSupport.start();
		assertEquals(ArticleListActivity.class, screen.getClass());
		TestSupport.await(() -> rows(screen).contains("夏季保养注意事项"));
		assertTrue(rows(screen).contains("本公司荣获年度服务奖"));
	}

	private static String rows(Activity screen) {
		List<String> texts = TestSupport.texts(screen.getWindow().getDecorView());
		return String.join("\n", texts);
	}
}
