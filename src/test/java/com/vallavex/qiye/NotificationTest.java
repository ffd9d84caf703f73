/*
 * Runs AdvertisePullService as its alarm would, through started intents, and checks which offer
 * notifications it posts. It posts none while the app is open, each advert once after exit, and
 * none for adverts already on the offers list, already notified, or while offline. The app's open
 * or closed state reaches the service only as messages: start and exit queue service intents, and
 * deliverToService runs them before the next check. A last test checks that the first page reports
 * the start to the server with the stored user.
 */
package com.vallavex.qiye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.vallavex.qiye.activity.LoadImage;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.service.AdvertisePullService;
import com.vallavex.qiye.tools.AppConnect;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import stub.server.ApiServer;

/** Offer notifications of AdvertisePullService, and the start report. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		// References are taken fresh for each test, because each test runs with its own
		// application.
		app = RuntimeEnvironment.getApplication();
		nm = app.getSystemService(NotificationManager.class);
	}

	@Test
	public void offersAreNotifiedOnceWhileTheAppIsClosed() {
		TestSupport.server(null);
		Activity index = TestSupport.start();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm repeats every HD_MSG_ACTION_RUN_INTERVAL seconds, converted to milliseconds,
		// so an interval of 60 would give 60000.
		assertEquals(Constant.HD_MSG_ACTION_RUN_INTERVAL * 1000L, alarm.interval);
		Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AdvertisePullService.class.getName(), scheduled.getComponent().getClassName());

		deliverToService(); // the start tells the service the app is open
		// With the app open, the run posts nothing.
		run(scheduled);
		assertArrayEquals(new int[0], posted());

		exit(index);
		run(scheduled);
		// After exit, every advert in the default data is notified, ids 201 to 203.
		assertArrayEquals(new int[] { 201, 202, 203 }, posted());
		Notification n = shadowOf(nm).getNotification(202);
		assertEquals("新款轿车到店，欢迎试驾", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notice_icon, n.getSmallIcon().getResId());
		assertEquals(LoadImage.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// After the shown notifications are cancelled, another run posts none, so an advert is
		// notified once even if it was dismissed.
		nm.cancelAll();
		run(scheduled);
		assertArrayEquals(new int[0], posted());
	}

	@Test
	public void advertsShownInTheOffersOrNotifiedBeforeAreSkipped() throws Exception {
		TestSupport.server(adverts(2, 201)); // offer 2 is on the offers list
		Activity index = TestSupport.start();
		// Waits for an offer's title on the first page, so the shown offers are recorded before
		// exit.
		TestSupport.await(() -> TestSupport.texts(index.getWindow().getDecorView()).toString().contains("新车试驾送好礼"));
		exit(index);
		Intent scheduled = new Intent().setClassName(app, Constant.HD_MSG_SERVICE_CLASS_NAME);

		// Offline nothing is fetched, posted or stored.
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the run must post nothing; the next online run still posts 201,
		// so nothing was stored either.
		shadowOf(cm).setActiveNetworkInfo(null);
		run(scheduled);
		assertArrayEquals(new int[0], posted());
		shadowOf(cm).setActiveNetworkInfo(online);

		run(scheduled);
		// Offer 2 is skipped because it was shown in the offers list.
		assertArrayEquals(new int[] { 201 }, posted());
		nm.cancelAll();
		TestSupport.server(adverts(2, 201, 202));
		run(scheduled);
		// 201 was notified before, so only the new 202 is posted.
		assertArrayEquals(new int[] { 202 }, posted());
	}

	@Test
	public void theFirstPageReportsTheStartWithTheStoredUser() throws Exception {
		ApiServer server = TestSupport.server(null);
		Field instance = AppConnect.class.getDeclaredField("instance"); // a new process
		instance.setAccessible(true);
		// Clears the static AppConnect instance by reflection, so this start behaves like the
		// first one.
		instance.set(null, null);
		// The stored user id is what the report must carry as uid.
		CommonTool.setGlobal("User", "userId", "42", app);
		TestSupport.start();
		// The report arrives asynchronously, so the test polls the recorded requests.
		TestSupport.await(() -> report(server) != null);
		Map<String, String> r = report(server);
		assertEquals("42", r.get("uid"));
		assertEquals(CommonTool.getUUID(app), r.get("uuid"));
		assertEquals(Constant.PRODUCT_CODE, r.get("product_code"));
		assertEquals("POST", r.get("_method"));
		assertEquals("www1.portal.example", r.get("_host"));
	}

	private static Map<String, String> report(ApiServer server) {
		// Holds the lock of the server's request list while scanning it, and returns the first
		// request whose a is baike_key_factor_statistics, or null.
		synchronized (server.requests) {
			for (Map<String, String> r : server.requests) {
				if ("baike_key_factor_statistics".equals(r.get("a"))) {
					return r;
				}
			}
		}
		return null;
	}

	/** The menu's exit with 是, its message then handed to the service. */
	private void exit(Activity screen) {
		screen.findViewById(R.id.menu_btn_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the exit click take effect before the exit message is handed to the service.
		shadowOf(Looper.getMainLooper()).idle();
		deliverToService();
	}

	private void deliverToService() {
		Intent told;
		// Runs each queued service intent in order, one service run each, until none remain.
		while ((told = shadowOf(app).getNextStartedService()) != null) {
			run(told);
		}
	}

	/** Runs the service as the system does for a started intent, until it stops itself. */
	private static void run(Intent intent) {
		// Creates the service with the intent and starts it with flags 0 and start id 1, as for a
		// first start.
		ServiceController<AdvertisePullService> c = Robolectric.buildService(AdvertisePullService.class, intent).create()
				.startCommand(0, 1);
		// The service stops itself only when its work is done, so the test waits for that before
		// destroying it.
		TestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
	}

	private int[] posted() {
		// Returns the ids of the shown notifications, sorted so that posting order does not
		// matter, or an empty array when none are shown.
		return Arrays.stream(nm.getActiveNotifications()).mapToInt(StatusBarNotification::getId).sorted().toArray();
	}

	/** The replacement server's data with adverts of these ids. */
	private File adverts(int... ids) throws Exception {
		JSONArray list = new JSONArray();
		for (int id : ids) {
			// Each advert gets the app's own package name and a title built from its id, such as
			// 广告201.
			list.put(new JSONObject().put("id", id).put("title", "广告" + id).put("packagename", "com.vallavex.qiye.hengxin"));
		}
		// Replaces the adverts in the data file with this list.
		return TestSupport.data(folder, d -> d.put("adverts", list));
	}
}
