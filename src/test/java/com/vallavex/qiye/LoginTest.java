/*
 * Robolectric tests of login, registration and logout against the passport hosts of ApiServer. The
 * user lives in CommonTool's global "User" values, which user() reads and the menu label reflects.
 * Checks that stay on the device are read at once with toastAfter. Server answers go through
 * replyAfter, which also proves the click did not block. type, click and tap drive the views,
 * while menuLogin and last return the started intent and the latest request.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.vallavex.qiye.activity.LoginActivity;
import com.vallavex.qiye.activity.RegisterActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.server.ApiServer;

/** Login, registration and logout from the side menu, against the passport of the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWithSuggestionsStoresTheUserAndRemembersTheEmail() {
		TestSupport.server(null);
		// The account is created by a direct post first, so login has something to accept.
		register("Tom@qq.com", "tom", "secret");
		Activity index = TestSupport.start();
		Intent open = menuLogin(index);
		LoginActivity login = TestSupport.launch(open);

		type(login, R.id.login_email_edittext, "Tom");
		// Text without @ lists all seven domain suggestions; once the typed part matches a single
		// domain, only that one is left.
		assertEquals(7, suggestions(login, R.id.emaillist).size());
		type(login, R.id.login_email_edittext, "Tom@qq");
		assertEquals(Arrays.asList("Tom@qq.com"), suggestions(login, R.id.emaillist));
		tap(login, R.id.emaillist, 0);
		assertEquals("Tom@qq.com", text(login, R.id.login_email_edittext));
		assertEquals(View.GONE, login.findViewById(R.id.emaillist).getVisibility());

		((CheckBox) login.findViewById(R.id.cb_email_remember)).setChecked(true);
		type(login, R.id.login_pass_edittext, "secret");
		assertEquals("登录成功！", replyAfter(login, R.id.login_button));
		assertTrue(login.isFinishing());
		assertEquals("tom", user("userNick"));
		assertNotNull(user("userId"));
		assertEquals("Tom@qq.com", user("userEmail"));
		assertEquals(16, user("userIden").length());
		assertTrue(CommonTool.isLogin(index));

		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming the start screen refreshes its menu entry, which then offers logout
		// with the nick.
		ins.callActivityOnPause(index);
		ins.callActivityOnResume(index);
		assertEquals("注销(tom)", text(index, R.id.menu_btn_login));

		// Launching the same intent again shows the remembered email, because the box was checked.
		LoginActivity again = TestSupport.launch(open);
		assertEquals("Tom@qq.com", text(again, R.id.login_email_edittext));
	}

	@Test
	public void registrationInsideLoginStoresTheUserAndReturnsToLogin() {
		ApiServer api = TestSupport.server(null);
		LoginActivity login = TestSupport.launch(menuLogin(TestSupport.start()));
		type(login, R.id.login_email_edittext, "ann");
		click(login, R.id.register_button);
		// The email typed for login is carried into the registration panel.
		assertEquals("ann", text(login, R.id.reg_email_edittext));
		type(login, R.id.reg_email_edittext, "ann@16");
		assertEquals(Arrays.asList("ann@163.com"), suggestions(login, R.id.reg_emaillist));
		tap(login, R.id.reg_emaillist, 0);
		type(login, R.id.reg_nick_edittext, "ann");
		type(login, R.id.reg_pass_edittext, "pw1");
		assertEquals("注册成功！", replyAfter(login, R.id.reg_button));
		// Registration inside LoginActivity goes to passport.service.example, while
		// RegisterActivity below uses passport.example.
		assertEquals("passport.service.example", last(api).get("_host"));
		assertEquals("ann", user("userNick"));
		assertEquals("ann@163.com", user("userEmail"));
		// After success the login field takes the new email and the screen stays open for logging
		// in.
		assertEquals("ann@163.com", text(login, R.id.login_email_edittext));
		assertFalse(login.isFinishing());

		// the account logs in with its password
		type(login, R.id.login_pass_edittext, "pw1");
		assertEquals("登录成功！", replyAfter(login, R.id.login_button));
	}

	@Test
	public void registerActivityRegistersAgainstItsOwnPassportAndOpensLogin() {
		ApiServer api = TestSupport.server(null);
		RegisterActivity reg = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
				.putExtra("content", "bob@sina.com"));
		assertEquals("bob@sina.com", text(reg, R.id.reg_email_edittext));
		// The content extra prefills the email; an empty nick and password are refused on the
		// device.
		assertEquals("请输入邮箱、昵称或密码", toastAfter(reg, R.id.reg_button));
		type(reg, R.id.reg_nick_edittext, "bob");
		type(reg, R.id.reg_pass_edittext, "pw2");
		assertEquals("注册成功！", replyAfter(reg, R.id.reg_button));
		assertEquals("passport.example", last(api).get("_host"));
		assertEquals("bob", user("userNick"));
		// Success opens LoginActivity and finishes this screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());

		// The same email in other letter case counts as taken.
		RegisterActivity taken = TestSupport.launch(new Intent(reg, RegisterActivity.class).putExtra("content", "BOB@sina.com"));
		type(taken, R.id.reg_nick_edittext, "bobby");
		type(taken, R.id.reg_pass_edittext, "pw2");
		assertEquals("该邮箱已被注册", replyAfter(taken, R.id.reg_button));
		assertFalse(taken.isFinishing());
	}

	@Test
	public void logoutFromTheMenuClearsTheUser() {
		TestSupport.server(null);
		Context app = RuntimeEnvironment.getApplication();
		// hduser, userNick and userEmail are enough for the start screen to count as logged in, as
		// its label shows.
		CommonTool.setGlobal("User", "hduser", "cookie", app);
		CommonTool.setGlobal("User", "userNick", "tom", app);
		CommonTool.setGlobal("User", "userEmail", "tom@qq.com", app);
		Activity index = TestSupport.start();
		assertEquals("注销(tom)", text(index, R.id.menu_btn_login));
		// While logged in, the entry logs out on the spot: the label resets, the values are
		// cleared and nothing is started.
		click(index, R.id.menu_btn_login);
		assertEquals("登录注册", text(index, R.id.menu_btn_login));
		assertFalse(CommonTool.isLogin(app));
		assertNull(user("userNick"));
		assertNull(user("userEmail"));
		assertNull(shadowOf(index).getNextStartedActivity());
		// logged out, the entry opens the login page again
		assertEquals(LoginActivity.class.getName(), menuLogin(index).getComponent().getClassName());
	}

	@Test
	public void suggestionListNarrowsAfterTheAt() {
		TestSupport.server(null);
		LoginActivity login = TestSupport.launch(menuLogin(TestSupport.start()));
		type(login, R.id.login_email_edittext, "a");
		// The seven domains come in this order. After the @ the typed part filters them by prefix,
		// so 1 keeps 163 and 126, and a prefix matching none hides both the list and ll_tianchong.
		assertEquals(Arrays.asList("a@163.com", "a@sina.com", "a@qq.com", "a@126.com", "a@yahoo.com.cn", "a@gmail.com",
				"a@hotmail.com"), suggestions(login, R.id.emaillist));
		type(login, R.id.login_email_edittext, "a@");
		assertEquals(7, suggestions(login, R.id.emaillist).size());
		type(login, R.id.login_email_edittext, "a@1");
		assertEquals(Arrays.asList("a@163.com", "a@126.com"), suggestions(login, R.id.emaillist));
		type(login, R.id.login_email_edittext, "a@yahoo.com.c");
		assertEquals(Arrays.asList("a@yahoo.com.cn"), suggestions(login, R.id.emaillist));
		type(login, R.id.login_email_edittext, "a@x");
		assertEquals(View.GONE, login.findViewById(R.id.emaillist).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.ll_tianchong).getVisibility());
	}

	@Test
	public void refusedLoginAndRegistration() {
		ApiServer api = TestSupport.server(null);
		register("tom@qq.com", "tom", "secret");
		LoginActivity login = TestSupport.launch(menuLogin(TestSupport.start()));
		assertEquals("请输入邮箱或密码", toastAfter(login, R.id.login_button));
		type(login, R.id.login_pass_edittext, "secret");
		for (String bad : new String[] {"tom@qq", "tom..x@qq.com", "tom qq.com", "@qq.com"}) {
			type(login, R.id.login_email_edittext, bad);
			assertEquals(bad, "邮箱格式不正确，请重新输入", toastAfter(login, R.id.login_button));
		}
		// Only the one passport request made by register exists, so none of the malformed emails
		// was sent.
		assertEquals(1, api.requests.stream().filter(r -> r.get("_host").startsWith("passport")).count());
		type(login, R.id.login_email_edittext, " tom@qq.com ");
		type(login, R.id.login_pass_edittext, "wrong");
		assertEquals("邮箱或密码错误", replyAfter(login, R.id.login_button));
		assertEquals("/mobile/login.do", last(api).get("_path"));
		// The email is trimmed before it is sent.
		assertEquals("tom@qq.com", last(api).get("email"));
		assertFalse(login.isFinishing());
		assertFalse(CommonTool.isLogin(login));

		click(login, R.id.register_button);
		// Registration checks empty fields first, then the email format; after that the server
		// refuses a taken email, then a taken nick.
		assertEquals("请输入邮箱、昵称或密码", toastAfter(login, R.id.reg_button));
		type(login, R.id.reg_nick_edittext, "tom");
		type(login, R.id.reg_pass_edittext, "pw");
		type(login, R.id.reg_email_edittext, "tom@qq");
		assertEquals("邮箱格式不正确，请重新输入", toastAfter(login, R.id.reg_button));
		type(login, R.id.reg_email_edittext, "tom@qq.com");
		type(login, R.id.reg_nick_edittext, "tom2");
		assertEquals("该邮箱已被注册", replyAfter(login, R.id.reg_button));
		type(login, R.id.reg_email_edittext, "sam@qq.com");
		type(login, R.id.reg_nick_edittext, "tom");
		assertEquals("该昵称已被使用", replyAfter(login, R.id.reg_button));
		assertFalse(CommonTool.isLogin(login));
	}

	@Test
	public void noNetworkAndFailedRequestMessages() throws Exception {
		TestSupport.server(null);
		LoginActivity login = TestSupport.launch(menuLogin(TestSupport.start()));
		RegisterActivity reg = TestSupport.launch(new Intent(login, RegisterActivity.class).putExtra("content", "x@qq.com"));
		type(login, R.id.login_email_edittext, "x@qq.com");
		type(login, R.id.login_pass_edittext, "pw");
		type(reg, R.id.reg_nick_edittext, "x");
		type(reg, R.id.reg_pass_edittext, "pw");
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is the offline case for all three paths.
		shadowOf(cm).setActiveNetworkInfo(null);
		expectEach(login, reg, "无网络连接，请稍后再登录！");
		// online again, but the server answers every request with 404
		shadowOf(cm).setActiveNetworkInfo(online);
		((HttpServer) System.getProperties().get("stub.server.http")).removeContext("/");
		expectEach(login, reg, "网络连接错误，请稍后再登录！");
		assertFalse(CommonTool.isLogin(login));
	}

	/** The login button, the registration inside LoginActivity, and RegisterActivity each show the message. */
	private static void expectEach(LoginActivity login, RegisterActivity reg, String message) {
		// Tries the three paths in turn. The registration panel is opened by register_button and
		// left by login_tip_textview, and the password is typed again so the helper can run a
		// second time.
		assertEquals(message, replyAfter(login, R.id.login_button));
		assertFalse(login.isFinishing());
		assertEquals(message, replyAfter(reg, R.id.reg_button));
		click(login, R.id.register_button);
		type(login, R.id.reg_nick_edittext, "x");
		type(login, R.id.reg_pass_edittext, "pw");
		assertEquals(message, replyAfter(login, R.id.reg_button));
		click(login, R.id.login_tip_textview);
		type(login, R.id.login_pass_edittext, "pw");
	}

	/** Taps the side menu's login entry and returns the intent it starts. */
	private static Intent menuLogin(Activity screen) {
		// Returns null if the tap started nothing, as when it logs out.
		click(screen, R.id.menu_btn_login);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void register(String email, String nick, String pass) {
		// Posts straight to registerAndLogin.do, bypassing the screens. It fails with the reply
		// text unless the reply holds "status":1.
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("email", email),
				new BasicNameValuePair("nick", nick), new BasicNameValuePair("password", pass));
		String reply = CommonTool.postDataToUrl("http://passport.service.example/mobile/registerAndLogin.do",
				RuntimeEnvironment.getApplication(), form, null);
		assertTrue(reply, reply.contains("\"status\":1"));
	}

	private static String user(String key) {
		return CommonTool.getGlobal("User", key, RuntimeEnvironment.getApplication());
	}

	private static java.util.Map<String, String> last(ApiServer api) {
		// The most recent request of any kind; an empty list throws.
		return api.requests.get(api.requests.size() - 1);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toastAfter(Activity a, int id) {
		// Resetting first means a null result shows the click made no toast at all.
		ShadowToast.reset();
		click(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A tap that asks the server returns at once; its message comes when the reply is back. */
	private static String replyAfter(Activity a, int id) {
		ShadowToast.reset();
		click(a, id);
		// A toast already present right after the click would mean the reply had been awaited on
		// the main thread.
		assertNull("the reply was awaited on the main thread", ShadowToast.getTextOfLatestToast());
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(((Button) a.findViewById(id)).performClick());
	}

	private static List<String> suggestions(Activity a, int id) {
		View list = a.findViewById(id);
		assertEquals(View.VISIBLE, list.getVisibility());
		return TestSupport.texts(list);
	}

	private static void tap(Activity a, int id, int row) {
		ListView list = (ListView) a.findViewById(id);
		// Builds the row's view from the adapter and passes row as both position and id to the
		// item click listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}
}
