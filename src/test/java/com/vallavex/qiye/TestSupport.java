/*
 * Helpers the Robolectric tests share. start clears the app's static screen list, builds
 * LoadImage, waits until it starts its next activity and builds that one from the intent; fromMenu
 * goes one step further through the side menu. Replies come on server and app threads, so waitFor
 * and await advance the main looper in 20 ms steps while real time passes. texts flattens what a
 * screen shows into strings, pull and drag feed touch events to a PullToRefreshListView, and data
 * and server give ApiServer a fresh state from the default or an edited data file.
 */
package com.vallavex.qiye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.activity.BaseActivity;
import com.vallavex.qiye.activity.LoadImage;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;

/**
 * What the tests and the launcher share: the host's part of starting the app, waiting on the app's
 * own threads, and reading what a screen shows.
 */
public final class TestSupport {

	/**
	 * Only static helpers; no instances.
	 */
	private TestSupport() {
	}

	/**
	 * Runs the main looper, where the app's threads and tasks post back, with its clock going on as
	 * real time does, until the condition holds.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Each pass moves the looper's clock 20 ms and runs what is due, so delayed posts fire
			// before the check; the condition is checked at least once even when millis is 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The real sleep lets the server and the app's background threads make progress
				// between passes; an interrupt fails the test.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void await(BooleanSupplier condition) {
		// The failure message names no condition, so the stack trace shows which await timed out
		// after its 15 seconds.
		if (!waitFor(condition, 15000)) {
			throw new AssertionError("timed out");
		}
	}

	/** Starts the replacement server with the given data, or its own data file when null. */
	public static ApiServer server(File data) {
		// ApiServer.start() reads the file named by the stub.data system property, or
		// stubs/server/data.json.
		return data == null ? ApiServer.start() : ApiServer.start(data);
	}

	/** A change to the server's data. */
	public interface Edit {
		/**
		 * Unlike Consumer, apply may throw, so an edit can call JSONObject methods that throw
		 * JSONException.
		 */
		void apply(JSONObject data) throws Exception;
	}

	/** A copy of the server's data file with a change, in the folder. */
	public static File data(TemporaryFolder folder, Edit edit) throws Exception {
		// The path is relative to the working directory, so tests must run from the project root;
		// the default file itself is never changed.
		JSONObject d = new JSONObject(Files.readString(Paths.get("stubs/server/data.json")));
		edit.apply(d);
		// newFile gives an empty file with a unique name, which JUnit removes after the test.
		File f = folder.newFile();
		Files.writeString(f.toPath(), d.toString());
		return f;
	}

	/** A pull from the top (dy > 0) or the bottom (dy < 0), scrolled there first. */
	public static void pull(View v, int dy) {
		// Scrolls to the first row for a pull down or the last for a pull up; the 100 ms idle lets
		// the list settle before the gesture.
		list(v).setSelection(dy > 0 ? 0 : count(v) - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag starts at x 100, half way down the view.
		drag(v, 100, v.getHeight() / 2, 0, dy);
	}

	/** A finger put down, moved by (dx, dy) in 80 ms and lifted. */
	public static void drag(View v, int x, int y, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// Events come at 0, 40 and 80 ms, at the start, half way (integer division) and the
			// full distance: with y 300 and dy 200, at 300, 400 and 500.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, action[i], x + dx * i / 2, y + dy * i / 2, 0));
		}
	}

	public static ListView list(View v) {
		// Throws ClassCastException for any other kind of view.
		return ((PullToRefreshListView) v).getRefreshableView();
	}

	public static int count(View v) {
		return list(v).getCount();
	}

	/** The device reports no network. */
	public static void offline(Context context) {
		// With no active network set, the ConnectivityManager reports none to the app.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Launches LoadImage as the host does and returns the screen it goes on to. */
	public static Activity start() {
		// The app keeps its open screens in statics; a new start begins without them.
		BaseActivity.activities = null;
		BaseActivity.mArticleListActivity = null;
		// setup() takes the activity through create, start and resume, so its startup code has
		// run.
		final Activity splash = Robolectric.buildActivity(LoadImage.class).setup().get();
		final Intent[] next = new Intent[1];
		// The intent is kept in an array because the lambda cannot assign a local; the wait ends
		// when LoadImage starts its next screen.
		await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return launch(next[0]);
	}

	/** Taps a side-menu entry on the first screen, as a user does, and opens the screen it starts. */
	public static <T extends Activity> T fromMenu(int entry) {
		BaseActivity first = (BaseActivity) start();
		// Entries inside menu_layout_yuyue_child need their parent, menu_layout_yuyue_parent,
		// tapped first.
		if (first.menuView.findViewById(R.id.menu_layout_yuyue_child).findViewById(entry) != null) {
			first.menuView.findViewById(R.id.menu_layout_yuyue_parent).performClick();
		}
		first.menuView.findViewById(entry).performClick();
		// getNextStartedActivity gives null if the tap started nothing, and launch then fails with
		// a NullPointerException.
		return launch(shadowOf(first).getNextStartedActivity());
	}

	/** Creates, starts and shows the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name its component; the cast to T is unchecked, so a wrong T fails
			// only where the caller uses the result.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The intent is passed on so the activity sees its extras.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts shown under a view; a list gives one line a row, its texts joined by " | ". */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden or gone views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Rows are built fresh from the adapter with no convertView rather than read from the
		// on-screen children, so every row counts, scrolled out of sight or not.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(adapter.getView(i, null, (ViewGroup) view), row);
				// A row with no texts still adds an empty string.
				out.add(String.join(" | ", row));
			}
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out, since createBitmap throws for a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
