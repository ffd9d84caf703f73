/*
 * Two UI helpers: the back key on the home tab defers to the activity's menu exit prompt, and the
 * app's closed state is handed to the push service.
 */
package com.vallavex.qiye.util;

import android.content.Context;
import android.content.Intent;

import com.vallavex.qiye.activity.BaseActivity;

/**
 * 界面相关工具类.
 */
public class UITool {

	/**
	 * 在首页按返回键：弹出退出确认.
	 */
	public static void onBackButtonPressedAtTabIndex(BaseActivity activity) {
		activity.menu.alertExit(activity);
	}

	/**
	 * 通知广告推送服务应用是否已退出.
	 */
	public static void sendBroadCastToService(Context context, boolean closed) {
		Intent intent = new Intent(Constant.HD_MSG_ACTION_JUDGE_NAME);
		intent.setClassName(context, Constant.HD_MSG_SERVICE_CLASS_NAME);
		intent.putExtra(Constant.IS_APPLICATION_HAVE_CLOSED, closed);
		// Delivered by starting the service with an explicit class name and the boolean extra, not
		// by a broadcast, so the service receives it as a start command.
		context.startService(intent);
	}
}
