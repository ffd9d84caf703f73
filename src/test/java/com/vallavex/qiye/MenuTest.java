/*
 * Exercises the side menu shared by the app's screens: the automatic close after start, the head's
 * left and right buttons, the booking group, every menu entry, Back in each sliding state, About,
 * feedback and exit. Screens are reached the way a user would reach them, through go, which taps
 * an entry, launches the intent the tapped screen started, and asserts whether the old screen
 * finished. The tests read slidingView's state and getIsMoved directly; state 1 is seen with the
 * left menu out and 0 with the right panel out. BaseActivity.activities is the shared list of open
 * screens, and destroy and exit are checked against it.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.feedback.FeedbackActivity;
import com.vallavex.qiye.activity.About;
import com.vallavex.qiye.activity.ArticleListActivity;
import com.vallavex.qiye.activity.BaseActivity;
import com.vallavex.qiye.activity.BookQiyeActivity;
import com.vallavex.qiye.activity.EnterpriseIntroActivity;
import com.vallavex.qiye.activity.IndexActivity;
import com.vallavex.qiye.activity.LoginActivity;
import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.Constant;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Arrays;

/** The side menu, the head's buttons, Back in each sliding state, About, feedback and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * A fresh folder for each test; backOnTheArticlesFirstPage writes changed server data into it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void menuShowsAtStartAndEachEntryOpensItsScreen() {
		TestSupport.server(null);
		BaseActivity index = (BaseActivity) TestSupport.start();
		// The menu is out as soon as the first page starts.
		assertEquals(1, index.slidingView.getNowState());
		// Still open after 1.9 s of main-looper time but closed 0.2 s later, so the automatic
		// close falls between 1.9 and 2.1 s after start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(1, index.slidingView.getNowState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(index.slidingView.getIsMoved());

		// The head's left button shows and hides the menu; the current entry only closes it.
		View head = index.findViewById(R.id.newsSpecialOffers);
		// A first tap on the closed menu opens it (state 1), and the second tap closes it.
		head.findViewById(R.id.btn_plug_leftmenu).performClick();
		assertEquals(1, index.slidingView.getNowState());
		head.findViewById(R.id.btn_plug_leftmenu).performClick();
		assertFalse(index.slidingView.getIsMoved());
		// Reopens the menu, then taps the entry of the current screen, which only closes the menu
		// and starts nothing.
		head.findViewById(R.id.btn_plug_leftmenu).performClick();
		index.findViewById(R.id.menu_btn_index).performClick();
		assertFalse(index.slidingView.getIsMoved());
		assertNull(shadowOf(index).getNextStartedActivity());

		// The booking group opens and closes and turns its arrow.
		View group = index.findViewById(R.id.menu_layout_yuyue_child);
		ImageView arrow = index.findViewById(R.id.menu_yuyue_iv);
		// Each tap on the group's parent toggles the child list and swaps the arrow drawable: down
		// while open, right while closed.
		index.findViewById(R.id.menu_layout_yuyue_parent).performClick();
		assertEquals(View.VISIBLE, group.getVisibility());
		assertEquals(R.drawable.arrow_blue_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		index.findViewById(R.id.menu_layout_yuyue_parent).performClick();
		assertEquals(View.GONE, group.getVisibility());
		assertEquals(R.drawable.arrow_blue_right, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// Each entry opens its screen; the screen it came from closes unless it is the first page.
		Activity screen = go(index, R.id.menu_btn_article, ArticleListActivity.class, false);
		screen = go(screen, R.id.menu_btn_intro, EnterpriseIntroActivity.class, true);
		screen = go(screen, R.id.menu_btn_taolun, WendaQuestionListActivity.class, true);
		screen = go(screen, R.id.menu_btn_yuyue, BookQiyeActivity.class, true);
		screen = go(screen, R.id.menu_btn_login, LoginActivity.class, true);
		screen = go(screen, R.id.menu_btn_about, About.class, true);
		screen = go(screen, R.id.menu_btn_index, IndexActivity.class, true);
		// The map entry leaves the offers screen it came from open, even though that screen was
		// opened from the menu.
		go(screen, R.id.menu_btn_map, QiyeMapByServerActivity.class, false);
	}

	@Test
	public void backOnTheOffersFirstPageAndOnOtherScreens() {
		TestSupport.server(null);
		BaseActivity index = (BaseActivity) TestSupport.start();
		// First page: Back closes the open menu, then asks before leaving; 否 stays.
		back(index);
		assertFalse(index.slidingView.getIsMoved());
		// Closing the menu must not also raise the exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(index);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(ask).getMessage().toString());
		// The neutral button is 否; idling the looper lets the dismissal run before isShowing is
		// checked.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(index.isFinishing());

		// Elsewhere (BaseActivity): from the right panel Back returns to the page, else it closes it.
		ArticleListActivity list = (ArticleListActivity) go(index, R.id.menu_btn_article, ArticleListActivity.class, false);
		View right = list.findViewById(R.id.btn_plug__rightmenu);
		// Screens other than the first page show the right-menu button.
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		// The right button opens the panel (state 0), a second tap closes it, and the third opens
		// it again for the Back check.
		assertEquals(0, list.slidingView.getNowState());
		right.performClick();
		assertFalse(list.slidingView.getIsMoved());
		right.performClick();
		// From the open right panel, Back only returns to the page; a second Back finishes the
		// screen.
		back(list);
		assertFalse(list.slidingView.getIsMoved());
		assertFalse(list.isFinishing());
		back(list);
		assertTrue(list.isFinishing());
		// Destroy is driven by hand so the screen's removal from BaseActivity.activities can be
		// seen, which leaves only the first page.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(list);
		assertEquals(Arrays.asList(index), BaseActivity.activities);

		BaseActivity about = (BaseActivity) go(index, R.id.menu_btn_about, About.class, false);
		// With the left menu out rather than the right panel, Back finishes About straight away.
		about.findViewById(R.id.btn_plug_leftmenu).performClick();
		assertEquals(1, about.slidingView.getNowState());
		back(about);
		assertTrue(about.isFinishing());
	}

	@Test
	public void backOnTheArticlesFirstPage() throws Exception {
		// Empty current offers make the start open the article list as the first page, which
		// FIRSTPAGEFLAG then records.
		TestSupport.server(TestSupport.data(folder, d -> d.getJSONObject("offers").put("current", new JSONArray())));

		ArticleListActivity list = (ArticleListActivity) TestSupport.start();
		assertEquals(R.id.menu_btn_article, Constant.FIRSTPAGEFLAG);
		assertEquals(1, list.slidingView.getNowState());
		// Back first closes the start menu.
		back(list);
		assertFalse(list.slidingView.getIsMoved());
		list.findViewById(R.id.btn_plug__rightmenu).performClick();
		assertEquals(0, list.slidingView.getNowState());
		// On the first page, Back from the right panel asks to exit instead of returning to the
		// page, and the screen stays.
		back(list);
		assertEquals("是否退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(list.isFinishing());

		// The offers page opened from the menu is not the first page: Back closes it.
		IndexActivity index = (IndexActivity) go(list, R.id.menu_btn_index, IndexActivity.class, false);
		// The offers screen opened from the menu shows with its menu closed.
		assertFalse(index.slidingView.getIsMoved());
		back(index);
		assertTrue(index.isFinishing());
	}

	@Test
	public void aboutShowsNameDescriptionAndVersion() {
		TestSupport.server(null);
		Activity about = go(TestSupport.start(), R.id.menu_btn_about, About.class, false);
		// Joins all texts of the About layout with newlines in view order; they must read as the
		// name, the version line, then the name followed by the description string.
		String shown = String.join("\n", TestSupport.texts(about.findViewById(R.id.layout_about)));
		assertEquals("企业助手\nv1.0 for\n企业助手" + about.getString(R.string.app_about_desc), shown);
		assertEquals("关于", ((android.widget.TextView) about.findViewById(R.id.txt_china_title)).getText().toString());
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() {
		TestSupport.server(null);
		BaseActivity index = (BaseActivity) TestSupport.start();
		Activity about = go(index, R.id.menu_btn_about, About.class, false);
		// From About, the feedback entry starts FeedbackActivity and finishes About.
		about.findViewById(R.id.menu_btn_feedback).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(about.isFinishing());
		Activity feedback = TestSupport.launch(next);
		// The feedback screen opens with its dialog; the negative button closes the dialog and
		// then the screen, which finishes later, hence the wait.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("意见反馈", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.await(feedback::isFinishing);

		// On the first page the page stays under the feedback screen.
		index.findViewById(R.id.menu_btn_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// On the first page, the entry also closes the menu.
		assertFalse(index.isFinishing());
		assertFalse(index.slidingView.getIsMoved());
	}

	@Test
	public void exitAsksThenTellsTheServiceAndClosesEveryScreen() {
		TestSupport.server(null);
		BaseActivity index = (BaseActivity) TestSupport.start();
		Activity list = go(index, R.id.menu_btn_article, ArticleListActivity.class, false);
		// Drains every service start queued so far, so the checks below see only what exit sends.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the start's own message to the service
		}
		list.findViewById(R.id.menu_btn_exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(ask).getMessage().toString());
		// The neutral button is 否: nothing finishes and the service is not told.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing() || index.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		list.findViewById(R.id.menu_btn_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 是 tells the service through a started intent that carries the judge action, the service
		// class, and the closed flag set to true.
		Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Constant.HD_MSG_ACTION_JUDGE_NAME, told.getAction());
		assertEquals(Constant.HD_MSG_SERVICE_CLASS_NAME, told.getComponent().getClassName());
		assertTrue(told.getBooleanExtra(Constant.IS_APPLICATION_HAVE_CLOSED, false));
		// Every open screen finishes, and the shared list is cleared to null rather than emptied.
		assertTrue(list.isFinishing() && index.isFinishing());
		assertNull(BaseActivity.activities);
	}

	/** Taps a menu entry and opens the screen it starts, checking whether the tapped one closed. */
	private static Activity go(Activity from, int entry, Class<?> screen, boolean closes) {
		from.findViewById(entry).performClick();
		// The tap must have started the expected screen's class.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(closes, from.isFinishing());
		// Returns the newly launched screen, so calls can chain from it.
		return TestSupport.launch(next);
	}

	/**
	 * Sends a Back key-down and insists the screen reports it handled, which every Back case in
	 * these tests relies on.
	 */
	private static void back(Activity a) {
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
