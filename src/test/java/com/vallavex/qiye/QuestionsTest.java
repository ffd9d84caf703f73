/*
 * Robolectric tests that open the question screen through the side menu, as a user would, and
 * drive it against the stub ApiServer: paging by pull gestures, the empty-state layout, posting a
 * question, the three buttons and the question-list parser. Each test first gives the server a
 * fresh state with TestSupport.server, because TestSupport.fromMenu then launches the whole app
 * against it. Replies arrive on other threads, so every check of the screen goes through
 * TestSupport.await, which runs the main looper until the condition holds. What the app sent is
 * read back from the server's record through sent, by action name.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.vallavex.qiye.BookingTest.sent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.vallavex.qiye.activity.BookQiyeActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.server.ApiServer;

/** The questions (menu_btn_taolun): the paged list, asking, and the three buttons. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	/**
	 * Holds the edited data files that TestSupport.data writes; JUnit removes them after each
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One string per list row, its texts joined by " | ", e.g. "停车方便吗？ | 小刘 | 2013-05-08 09:50 |
	 * 1条回复"; rows come from the adapter, so the count is the adapter's, off-screen rows included.
	 */
	private static List<String> rows(Activity a) {
		return TestSupport.texts(((PullToRefreshListView) a.findViewById(R.id.listview_question_list)).getRefreshableView());
	}

	/** A pull down from the top, or up from the bottom (scrolled there first). */
	private static void pull(Activity a, boolean fromTop) {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview_question_list);
		// The sign picks the end: 200 drags down from the first row, -200 drags up from the last.
		TestSupport.pull(ptr, fromTop ? 200 : -200);
	}

	/**
	 * Sets the text and taps ask without waiting, so callers await the toast or list change that
	 * the reply brings.
	 */
	private static void ask(Activity a, String question) {
		((TextView) a.findViewById(R.id.edit_question_content)).setText(question);
		a.findViewById(R.id.btn_ask).performClick();
	}

	/**
	 * With the default data, page 1 shows 10 rows, a pull from the bottom adds page 2's 2 rows for
	 * 12, and a further pull gets an empty page 3, which the app reports with a toast; a pull from
	 * the top reloads page 1 and replaces the rows, back to 10.
	 */
	@Test
	public void listComesPageByPageWithPulls() {
		ApiServer api = TestSupport.server(null);
		Activity q = TestSupport.fromMenu(R.id.menu_btn_taolun);
		TestSupport.await(() -> rows(q).size() == 10);
		assertEquals("周末可以到店保养吗？ | 小王 | 2013-06-02 10:12 | 2条回复", rows(q).get(0));
		pull(q, false);
		TestSupport.await(() -> rows(q).size() == 12);
		assertEquals("停车方便吗？ | 小刘 | 2013-05-08 09:50 | 1条回复", rows(q).get(11));
		pull(q, false);
		TestSupport.await(() -> "没有更多预约咨询列表".equals(ShadowToast.getTextOfLatestToast()));
		pull(q, true);
		TestSupport.await(() -> rows(q).size() == 10);
		String pages = "";
		// Each request adds page, count and baikeid run together, so "1101" is page 1, count 10,
		// baikeid 1; the four requests are pages 1, 2, 3 and then 1 again.
		for (Map<String, String> r : sent(api, "question_list")) pages += r.get("page") + r.get("count") + r.get("baikeid") + " ";
		assertEquals("1101 2101 3101 1101 ", pages);
	}

	/**
	 * With the questions array emptied in a copy of the data, the list stays empty and
	 * layout_no_content shows; the first question asked is added by the server and, once listed,
	 * hides that layout.
	 */
	@Test
	public void noQuestionsShowNoContentUntilOneIsAsked() throws Exception {
		TestSupport.server(TestSupport.data(folder, d -> d.put("questions", new JSONArray())));
		Activity q = TestSupport.fromMenu(R.id.menu_btn_taolun);
		TestSupport.await(() -> q.findViewById(R.id.layout_no_content).getVisibility() == View.VISIBLE);
		ask(q, "有儿童座椅吗？");
		TestSupport.await(() -> rows(q).size() == 1);
		assertEquals(View.GONE, q.findViewById(R.id.layout_no_content).getVisibility());
	}

	@Test
	public void askingPostsAndTheListShowsItButEmptyIsRefused() {
		ApiServer api = TestSupport.server(null);
		Activity q = TestSupport.fromMenu(R.id.menu_btn_taolun);
		TestSupport.await(() -> rows(q).size() == 10);
		// An empty question is refused on the device: the toast shows at once and no question_add
		// request reaches the server.
		ask(q, "");
		assertEquals("请输入要咨询的问题！", ShadowToast.getTextOfLatestToast());
		assertTrue(sent(api, "question_add").isEmpty());

		ask(q, "可以开发票吗？");
		TestSupport.await(() -> "发表咨询成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server puts a new question first and names its asker "网友" when no userid matches a
		// registered account.
		TestSupport.await(() -> rows(q).get(0).startsWith("可以开发票吗？ | 网友"));
		// The input box is cleared after a successful post.
		assertEquals("", ((TextView) q.findViewById(R.id.edit_question_content)).getText().toString());
		ask(q, "周日营业吗？");
		// The later question comes before the earlier one, as the server lists the newest added
		// first.
		TestSupport.await(() -> rows(q).get(0).startsWith("周日营业吗？"));
		assertTrue(rows(q).get(1).startsWith("可以开发票吗？"));

		Map<String, String> posted = sent(api, "question_add").get(0);
		// The fields are joined so one comparison covers them all: "POST|ask|可以开发票吗？|企业助手|1|3003|"
		// followed by CommonTool.getUUID's value as sid.
		assertEquals("POST|ask|可以开发票吗？|企业助手|1|3003|" + CommonTool.getUUID(q),
				String.join("|", posted.get("_method"), posted.get("m"), posted.get("question"), posted.get("tags"),
						posted.get("baikeid"), posted.get("product_code"), posted.get("sid")));
		// No user is logged in here, so userid is left out of the form rather than sent empty.
		assertFalse(posted.containsKey("userid"));
	}

	@Test
	public void aLoggedInUsersIdGoesWithTheQuestion() {
		ApiServer api = TestSupport.server(null);
		Activity q = TestSupport.fromMenu(R.id.menu_btn_taolun);
		// With hduser and userId stored under the "User" globals, the next question carries userId
		// as its userid parameter.
		CommonTool.setGlobal("User", "hduser", "cookie", q);
		CommonTool.setGlobal("User", "userId", "10007", q);
		ask(q, "能预约周六吗？");
		TestSupport.await(() -> sent(api, "question_add").size() == 1);
		assertEquals("10007", sent(api, "question_add").get(0).get("userid"));
	}

	@Test
	public void buttonsOpenBookingAskBeforeCallingShowQuestionBox() {
		TestSupport.server(null);
		Activity q = TestSupport.fromMenu(R.id.menu_btn_taolun);
		// btnWoYaoYuYue starts BookQiyeActivity directly, with no dialog.
		q.findViewById(R.id.btnWoYaoYuYue).performClick();
		assertEquals(BookQiyeActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());

		q.findViewById(R.id.btnDianHuaYuYue).performClick();
		// btnDianHuaYuYue shows a confirmation dialog, and no activity starts until its OK button
		// is tapped.
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txt_waring_info)).getText().toString().startsWith("是否拨打企业电话"));
		assertNull(shadowOf(q).getNextStartedActivity());
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(q).getNextStartedActivity();
		// OK starts an ACTION_CALL intent with a tel: URI; action and data are compared as one
		// string so a failure shows both.
		assertEquals(Intent.ACTION_CALL + " tel:0571-88888888,13800000000", call.getAction() + " " + call.getDataString());

		InputMethodManager imm = (InputMethodManager) q.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, so the check after btnZaiXianZiXun proves that this tap is
		// what shows it, along with layout_ask_keyboard.
		imm.hideSoftInputFromWindow(q.findViewById(R.id.edit_question_content).getWindowToken(), 0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		q.findViewById(R.id.btnZaiXianZiXun).performClick();
		assertEquals(View.VISIBLE, q.findViewById(R.id.layout_ask_keyboard).getVisibility());
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void questionParseSplitsTagsAndFailsOnBadReplies() {
		// A row in org.json's lenient syntax (unquoted keys, single quotes), left open at tags so
		// each use appends its own tags value and closing brace.
		String row = "{id:3,question:'q',usernick:'n',question_time:'t',reply_total:2,referer:'r',sid:'s',tags:";
		List<WendaQuestion> l = DealDataTool.getBaikeWendaQuestionListFromJsonData(
				"{status:1,msg:'',value:{list:[" + row + "' 门店 , 保养'}," + row + "''}]}}");
		assertEquals(2, l.size());
		WendaQuestion w = l.get(0);
		// Fields run together as "3"+"q"+"n"+"t"+"2"+"r"+"s", then the tags, which " 门店 , 保养"
		// turns into two maps keyed TAG with the spaces trimmed.
		assertEquals("3qnt2rs[{TAG=门店}, {TAG=保养}]", w.id + w.question + w.usernick + w.question_time + w.reply_total + w.referer + w.sid + w.tags);
		// An empty tags string gives null, not an empty list.
		assertNull(l.get(1).tags);
		// status 0 or an empty list gives an empty result, while a row missing fields or a reply
		// that is not JSON gives null, so callers must tell "nothing" from "failed".
		assertTrue(DealDataTool.getBaikeWendaQuestionListFromJsonData("{status:0,msg:'x'}").isEmpty());
		assertTrue(DealDataTool.getBaikeWendaQuestionListFromJsonData("{status:1,msg:'',value:{list:[]}}").isEmpty());
		assertNull(DealDataTool.getBaikeWendaQuestionListFromJsonData("{status:1,msg:'',value:{list:[{id:1}]}}"));
		assertNull(DealDataTool.getBaikeWendaQuestionListFromJsonData("NETWORK_ERROR"));
	}
}
