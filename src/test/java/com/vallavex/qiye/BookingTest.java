/*
 * Robolectric tests of the booking screen opened from the side menu entry menu_btn_yuyue. Every
 * test starts ApiServer through TestSupport.server before opening the screen, using either the
 * default data or a changed copy written into folder. The helpers drive the five date wheels
 * (pick) and the four form fields (submit). The checks read the date text, the latest toast,
 * started intents and the save requests the server recorded, which sent filters.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vallavex.qiye.datapicker.WheelView;
import com.vallavex.qiye.hengxin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stub.server.ApiServer;

/** The booking form (menu_btn_yuyue): the date picker, the checks, the post and the phone call. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/**
	 * Holds the changed data files that TestSupport.data writes; JUnit deletes the folder after
	 * each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The requests with a=action. */
	static List<Map<String, String>> sent(ApiServer api, String action) {
		// Copies the matching requests in arrival order while holding the list's own monitor.
		// Callers get the copy, so they can index it later without the lock; no match gives an
		// empty list.
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (api.requests) {
			for (Map<String, String> r : api.requests) {
				if (action.equals(r.get("a"))) out.add(r);
			}
		}
		return out;
	}

	private static WheelView wheel(Activity a, int id) {
		return (WheelView) a.findViewById(id);
	}

	private static void pick(Activity a, int... items) {
		// The wheels go year, month, day, hour, minute, so items needs at least five values. Each
		// value goes to setCurrentItem unchanged, which lets tests pass -1 or a value past the
		// end.
		int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.mins};
		for (int i = 0; i < 5; i++) wheel(a, ids[i]).setCurrentItem(items[i]);
	}

	private static String date(Activity a) {
		return ((TextView) a.findViewById(R.id.txt_book_date)).getText().toString();
	}

	/**
	 * All four fields are overwritten on every call, so an empty string clears what an earlier
	 * submit typed.
	 */
	private static void submit(Activity a, String name, String tel, String count, String note) {
		((TextView) a.findViewById(R.id.edittxt_book_name)).setText(name);
		((TextView) a.findViewById(R.id.edittxt_book_tel)).setText(tel);
		((TextView) a.findViewById(R.id.edittxt_book_person_count)).setText(count);
		((TextView) a.findViewById(R.id.edittxt_book_note)).setText(note);
		a.findViewById(R.id.btn_book_submit).performClick();
	}

	@Test
	public void datePickerSureWritesTheTimeCancelAndBackClose() throws Exception {
		TestSupport.server(null);
		Activity book = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		// The initial text is parsed with the pattern it is shown in and must lie within 120000
		// ms, two minutes, of now.
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date(book)).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 120000);
		int year = Integer.parseInt(date(book).substring(0, 4));
		View picker = book.findViewById(R.id.layout_datepicker), field = book.findViewById(R.id.txt_book_date);
		assertEquals(View.GONE, picker.getVisibility());
		field.performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		// Item 3 is the current year, so the year wheel starts three years back and item 4 below
		// is year + 1.
		assertEquals(3, wheel(book, R.id.year).getCurrentItem());
		// Month and day items are zero-based, so items 1 and 6 give February 7; hour 9 and minute
		// 5 are shown as they are.
		pick(book, 4, 1, 6, 9, 5);
		book.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals((year + 1) + "-02-07 09:05", date(book));

		field.performClick();
		// Reopening sets the wheels from the chosen date (month item 1, day item 6), not from the
		// clock.
		assertEquals("1 6", wheel(book, R.id.month).getCurrentItem() + " " + wheel(book, R.id.day).getCurrentItem());
		pick(book, 0, 0, 0, 0, 0);
		book.findViewById(R.id.btn_datetime_cancel).performClick();
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals((year + 1) + "-02-07 09:05", date(book));

		field.performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed by closing the open picker; only a second one finishes
		// the screen.
		assertTrue(book.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.GONE, picker.getVisibility());
		assertFalse(book.isFinishing());
		book.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(book.isFinishing());
	}

	@Test
	public void submitNeedsNameThenPhoneThenPostsAndCloses() {
		ApiServer api = TestSupport.server(null);
		Activity book = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		// A name of one space counts as empty, and the name is checked before the phone, so a
		// valid phone does not help.
		submit(book, " ", "13900000000", "", "");
		assertEquals("必须填写姓名", ShadowToast.getTextOfLatestToast());
		submit(book, "张三", "", "", "");
		assertEquals("必须填写手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(sent(api, "save").isEmpty());

		// The name's surrounding spaces are trimmed before posting, as the expected name shows.
		submit(book, " 张三 ", "13900000000", "3", "上午到店");
		// The save answer arrives later, so the test waits for the success toast before reading
		// the request.
		TestSupport.await(() -> "发布预约成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(book.isFinishing());
		Map<String, String> p = sent(api, "save").get(0);
		assertEquals("POST app_reserve 1 张三 13900000000 3 上午到店 " + date(book), String.join(" ", p.get("_method"),
				p.get("m"), p.get("baikeid"), p.get("name"), p.get("telephone"), p.get("count"), p.get("remark"), p.get("time")));
	}

	@Test
	public void aServerRefusalShowsItsMsg() throws Exception {
		// Only site.baike_id changes, to 2. The server then refuses, its message becomes the
		// toast, and the screen stays open.
		TestSupport.server(TestSupport.data(folder, d -> d.getJSONObject("site").put("baike_id", 2)));
		Activity book = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		submit(book, "李四", "13911111111", "", "");
		TestSupport.await(() -> "该企业不接受预约".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(book.isFinishing());
	}

	@Test
	public void phoneBookingAsksBeforeCallingOrSaysThereIsNoPhone() throws Exception {
		TestSupport.server(null);
		Activity book = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		// The button first asks through a dialog showing the whole phone text; no call starts
		// until OK is pressed.
		book.findViewById(R.id.btn_plug__rightmenu).performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打企业电话：\n0571-88888888,13800000000？", ((TextView) dialog.findViewById(R.id.txt_waring_info)).getText().toString());
		assertNull(shadowOf(book).getNextStartedActivity());
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(book).getNextStartedActivity();
		// Both numbers, comma included, form the tel: URI of a single ACTION_CALL, and OK also
		// dismisses the dialog.
		assertEquals(Intent.ACTION_CALL + " tel:0571-88888888,13800000000", call.getAction() + " " + call.getDataString());
		assertFalse(dialog.isShowing());

		TestSupport.server(TestSupport.data(folder, d -> d.getJSONObject("company").put("phone", "")));
		Activity none = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		none.findViewById(R.id.btn_plug__rightmenu).performClick();
		TestSupport.await(() -> "该企业暂无联系电话".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void daysFollowMonthAndLeapYearWheelsWrapAndDrag() {
		TestSupport.server(null);
		Activity book = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		// first is the year at item 0, three years before the current one.
		int first = Integer.parseInt(date(book).substring(0, 4)) - 3;
		book.findViewById(R.id.txt_book_date).performClick();
		WheelView year = wheel(book, R.id.year), month = wheel(book, R.id.month), day = wheel(book, R.id.day);
		for (int y = 0; y < 12; y++) {
			for (int m = 0; m < 12; m++) {
				// Day item -1 wraps to the month's last day, so day index + 1 must equal the month
				// length, for every month of twelve years.
				pick(book, y, m, -1, 0, 0);
				assertEquals(first + y + "/" + (m + 1), YearMonth.of(first + y, m + 1).lengthOfMonth(), day.getCurrentItem() + 1);
			}
		}
		// 31 January, then February of a leap year, then of a common year
		int leap = first + (4 - first % 4) % 4;
		// leap is the first year from first on that divides by 4; when first % 4 is 2 the offset
		// is (4 - 2) % 4 = 2. Day 30 is the 31st, hour 24 wraps to 0 and minute -1 to 59.
		pick(book, leap - first, 0, 30, 24, -1);
		// Moving to February clamps the 31st to the last day: item 28 in the leap year, item 27 in
		// the year after.
		month.setCurrentItem(1);
		assertEquals(28, day.getCurrentItem());
		year.setCurrentItem(leap + 1 - first);
		assertEquals(27, day.getCurrentItem());
		// month, day, hour and minute wrap; the year stops at its ends
		pick(book, 20, 12, 31, 24, -1);
		assertEquals("11 0 0 0 59", year.getCurrentItem() + " " + month.getCurrentItem() + " " + day.getCurrentItem()
				+ " " + wheel(book, R.id.hour).getCurrentItem() + " " + wheel(book, R.id.mins).getCurrentItem());
		year.setCurrentItem(-1);
		// a drag of three and a half items down shows the third item before, round the end
		TestSupport.await(() -> month.getHeight() > 0);
		// height * 7 / 6 is three and a half items of height / 3 each; from January (0), three
		// back with wrapping gives 9.
		drag(month, month.getHeight() * 7 / 6);
		assertEquals(9, month.getCurrentItem());
		// The same drag upward returns to January, so sure writes January 1 of the first year with
		// the 00:59 set above.
		drag(month, -month.getHeight() * 7 / 6);
		book.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(first + "-01-01 00:59", date(book));
	}

	/**
	 * Sends a down at y 10, then a move and an up at y 10 + dy, all at x 10 and time 0; a positive
	 * dy drags downward.
	 */
	private static void drag(View v, int dy) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 10 + dy, 0));
		}
	}

	@Test
	public void aSecondBookingSendsItsOwnTimeCountZeroAndNoRemark() {
		ApiServer api = TestSupport.server(null);
		Activity book = TestSupport.fromMenu(R.id.menu_btn_yuyue);
		book.findViewById(R.id.txt_book_date).performClick();
		// Year item 5 is the current year + 2; month 11 and day 30 give December 31, at 23:59.
		pick(book, 5, 11, 30, 23, 59);
		book.findViewById(R.id.btn_datetime_sure).performClick();
		// An empty count is sent as 0, and an empty note leaves remark out of the request
		// entirely.
		submit(book, "李四", "13911111111", "", "");
		TestSupport.await(book::isFinishing);
		Map<String, String> p = sent(api, "save").get(0);
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 2) + "-12-31 23:59 0", p.get("time") + " " + p.get("count"));
		assertFalse(p.containsKey("remark"));
	}
}
