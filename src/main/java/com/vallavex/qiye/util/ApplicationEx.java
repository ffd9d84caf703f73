/*
 * Application subclass that stores itself statically, holds the screen size and the map manager
 * shared across screens, and supplies the map SDK's network and key listener.
 */
package com.vallavex.qiye.util;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用程序对象: 保存屏幕尺寸与地图管理器.
 */
public class ApplicationEx extends Application {

	/**
	 * Set in onCreate; the static listener uses it as the Context for its toasts.
	 */
	private static ApplicationEx	instance;

	/**
	 * 屏幕宽度与高度(像素), 由 LoadImage 写入.
	 */
	public int						screenWidth;
	public int						screenHeight;

	/**
	 * 地图管理器, 由地图页面首次打开时创建并初始化.
	 */
	public BMapManager				mBMapMan	= null;

	/**
	 * 地图授权Key.
	 */
	public String					mStrKey		= "YOUR_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any MyGeneralListener callback, since the toasts use instance.
		instance = this;
	}

	/**
	 * 地图网络与授权事件监听器: 出错时提示用户.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			CommonTool.showToastTip(instance, "您的网络出错啦！");
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero code is treated as a key failure; 0 shows nothing.
			if (iError != 0) {
				CommonTool.showToastTip(instance, "地图授权Key无效，请在 ApplicationEx 中设置正确的Key");
			}
		}
	}
}
