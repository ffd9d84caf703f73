// A plain stand-in of the analytics SDK for this build: nothing is sent anywhere, each call is only logged.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	/**
	 * The SDK's onError hooks uncaught exceptions to report them; this one hooks nothing.
	 */
	public static void onError(Context context) {
		Log.d(TAG, "onError: crash reports are not collected");
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: no online config here");
	}
}
