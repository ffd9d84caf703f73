/*
 * Reports a start to the stats endpoint once per process: the first getInstance creates the
 * singleton, whose constructor posts uid, device uuid and product code on a new thread.
 */
package com.vallavex.qiye.tools;

import android.content.Context;

import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;

/**
 * 应用启动统计：每个进程一个实例，创建时在后台上报uid、uuid与product_code.
 */
public class AppConnect {

	private static final String TAG = "AppConnect";

	private static AppConnect instance;

	/**
	 * Synchronized so that concurrent first calls create one instance; the uid of later calls is
	 * ignored.
	 */
	public static synchronized AppConnect getInstance(Context context, String uid) {
		if (instance == null) {
			// Keeps the application context, so the reporting thread holds no Activity.
			instance = new AppConnect(context.getApplicationContext(), uid);
		}
		return instance;
	}

	private AppConnect(final Context context, final String uid) {
		new Thread() {
			public void run() {
				// A null uid is sent as an empty value.
				String argument = "uid=" + (uid == null ? "" : uid) + "&uuid=" + CommonTool.getUUID(context)
						+ "&product_code=" + Constant.PRODUCT_CODE;
				AppLog.d(TAG, "start report: " + argument);
				new AppURLConnection().connectPostToURL(Constant.URL_BAIKE_STAT_INFO_INTERFACE, argument);
			}
		}.start();
	}
}
