/*
 * Finishes the given activity, with the slide-out animation, when a fling moves the finger right
 * by more than 120 px and farther horizontally than vertically.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 从左向右滑动时关闭当前Activity.
 */
public class OverrideGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int FLING_MIN_DISTANCE = 120;

	private Activity activity;

	public OverrideGestureListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The platform can report a fling without its down event; such flings are ignored.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// For example, dx 150 with dy 40 closes the activity; dx 150 with dy 200, or dx -150, does
		// not.
		if (dx > FLING_MIN_DISTANCE && dx > Math.abs(e2.getY() - e1.getY())) {
			activity.finish();
			CommonTool.closeAnimation(activity);
			return true;
		}
		return false;
	}
}
