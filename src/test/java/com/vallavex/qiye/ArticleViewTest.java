/*
 * Robolectric tests of the article screen and its image screen, run against the stub API server.
 * They open the first article from the latest list, load the article page into the WebView and
 * replay the page's JavaScript bridge calls. They then check sharing, the menu, leaving by back
 * key or drag, the image view, and bridge calls that arrive off the main thread. js and
 * fromBridgeThread reach the object registered as artShowAction by reflection.
 */
package com.vallavex.qiye;

import static com.vallavex.qiye.OffersTest.*;
import static com.vallavex.qiye.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vallavex.qiye.activity.*;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AppParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.regex.*;

/** The article view and its image screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleViewTest {

	/**
	 * The article page the view is expected to load for article 101.
	 */
	private static final String PAGE = "http://www.vallavex.com/api.php?m=article&a=view2&baike_id=1&article_id=101";

	@Test
	public void thePageItsScriptShareTheMenuBackAndFling() throws Exception {
		server(null);
		Intent intent = openFirstArticle();
		// the loaded page's article ids go along with the article
		assertEquals(10, ((List<?>) ((AppParcelable) intent.getParcelableExtra("ART_ID_LIST")).getInfo()).size());
		// Two activities from the same intent: the back key finishes one and the drag checks use
		// the other, since a finished activity cannot be reused.
		Activity view = launch(intent), again = launch(intent);
		assertEquals("文章详情", text(view, R.id.art_title_tv));
		WebView web = view.findViewById(R.id.wv_art_show);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		view.findViewById(R.id.art_toolbar_share_button).performClick();
		// Before the page's script has supplied the article data, sharing fails with a toast.
		assertEquals("分享出错", toast());

		// the page's script as the server serves it
		String html = new String(new URL(PAGE).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("onclick=\"window.artShowAction.showImg(this.src)\""));
		// Finds each a.getArticleSomething('value') call in the page and replays it with its
		// single string argument, as the page would.
		Matcher call = Pattern.compile("a\\.(getArticle\\w+)\\('([^']*)'\\)").matcher(html);
		int calls = 0;
		for (; call.find(); calls++) js(web, call.group(1), call.group(2));
		// Exactly four such calls are expected in the served page.
		assertEquals(4, calls);
		view.findViewById(R.id.art_toolbar_share_button).performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the image URL after a space, the form
		// CommonTool.startActivityAction builds when imageUrl is not blank.
		assertEquals("【分享】夏季保养注意事项  http://company.vallavex.com/article-101.html【来自企业助手 Android App】"
				+ " http://att.hudong.com/art/a101_s.jpg", send.getStringExtra(Intent.EXTRA_TEXT));

		Menu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		assertEquals("刷新", menu.getItem(0).getTitle());
		// The WebView stays hidden until a load has been reported and the refresh's posted work
		// has run on the main looper.
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		view.onOptionsItemSelected(menu.getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, vis(view, R.id.art_show_loading_pb));
		// Item 1 toggles a mode that hides the navigation bar and the toolbar and renames itself;
		// selecting it again brings both back.
		view.onOptionsItemSelected(menu.getItem(1));
		assertEquals(View.GONE, vis(view, R.id.layout_nav));
		assertEquals(View.GONE, vis(view, R.id.art_toolbar_layout));
		assertEquals("正常模式", menu.getItem(1).getTitle());
		view.onOptionsItemSelected(menu.getItem(1));
		assertEquals(View.VISIBLE, vis(view, R.id.layout_nav));
		assertEquals(View.VISIBLE, vis(view, R.id.art_toolbar_layout));

		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinishing());
		// The negative horizontal drag leaves the activity open, while the positive one of the
		// same length finishes it, matching the OverrideGestureListener rule.
		drag(again.findViewById(R.id.wv_art_show), 300, 100, -280, 0);
		assertFalse(again.isFinishing());
		drag(again.findViewById(R.id.wv_art_show), 20, 100, 280, 0);
		assertTrue(again.isFinishing());
	}

	@Test
	public void showImgOpensTheImageScreenAndAMissingImageCloses() throws Exception {
		server(null);
		Activity view = launch(openFirstArticle());
		WebView web = view.findViewById(R.id.wv_art_show);
		// A URL that is not of the article image form starts nothing; the final null check on
		// started activities confirms that only one was started.
		js(web, "showImg", "http://www.vallavex.com/logo.png");
		js(web, "showImg", "http://att.hudong.com/art/a101.jpg");
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(view).getNextStartedActivity()) != null);
		// Polled above because the start may follow background work; the image screen gets a
		// larger variant of the image, with _950 before the extension.
		assertEquals("http://att.hudong.com/art/a101_950.jpg", next[0].getStringExtra("imgURL"));
		Activity image = launch(next[0]);
		ImageView iv = image.findViewById(R.id.art_show_iv);
		await(() -> iv.getVisibility() == View.VISIBLE && iv.getDrawable() != null);
		assertEquals(View.GONE, vis(image, R.id.art_show_iv_loading_pb));
		assertNull(shadowOf(view).getNextStartedActivity());

		// Without an imgURL extra the image screen shows an error toast and finishes itself.
		Activity missing = launch(new Intent(view, SiteArticleImageShowActivity.class));
		assertEquals("读取图片出错,请稍后再试:(", toast());
		assertTrue(missing.isFinishing());
	}

	@Test
	public void loadPageAndBackLastFromThePagesScriptRunOnTheMainThread() throws Exception {
		server(null);
		Activity view = launch(openFirstArticle());
		WebView web = view.findViewById(R.id.wv_art_show);
		// Called off the main thread, backLast has no effect until the main looper runs, so the
		// activity must post its work there.
		fromBridgeThread(web, "backLast");
		assertFalse(view.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());

		// Loading a blank page first makes the later reload of PAGE observable.
		web.loadUrl("about:blank");
		fromBridgeThread(web, "loadPage");
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
	}

	/** The intent that a tap on the first latest article starts. */
	private static Intent openFirstArticle() {
		ArticleListActivity articles = ArticlesTest.open();
		View list = articles.findViewById(R.id.article_list_listview);
		await(() -> count(list) == 10);
		tap(list, 0);
		return shadowOf(articles).getNextStartedActivity();
	}

	/** Calls the page's JavaScript interface on another thread, as WebView's bridge does. */
	private static void fromBridgeThread(WebView web, String method) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("artShowAction");
		// getMethod finds only public methods; setAccessible still lets the call through when the
		// bridge class itself is not public.
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		Thread bridgeThread = new Thread(() -> {
			try {
				m.invoke(bridge);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		bridgeThread.start();
		// join lets the call finish before the assertions, which then see only what it posted to
		// the main looper.
		bridgeThread.join();
	}

	/** Calls the page's JavaScript interface as its script does. */
	private static void js(WebView web, String method, String arg) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("artShowAction");
		Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}
}
