/*
 * Static debug-log switch used by the stats reporter.
 */
package com.vallavex.qiye.tools;

import android.util.Log;

/**
 * AppConnect的日志开关.
 */
public class AppLog {

	/**
	 * Off by default; enableLogging turns it on for the whole process.
	 */
	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
