/*
 * Wraps an Activity so callers can set its enter and exit transition animations.
 */
package com.vallavex.qiye.model;

import android.app.Activity;

/**
 * 为指定Activity设置切换动画.
 */
public class AnimationModel {

	private final Activity activity;

	public AnimationModel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param enterAnim 进入动画
	 * @param exitAnim 退出动画
	 */
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Forwards to the Activity; the call affects the transition that was just started or
		// finished.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
