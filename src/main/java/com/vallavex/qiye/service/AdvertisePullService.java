/*
 * Background service for ad notifications, driven by two kinds of start intent. The judge action
 * saves whether the app has been closed to the "Config" store. Any other start checks that flag
 * and, if it is true, fetches ad messages on a worker thread. It posts a notification for each ad
 * not already seen. It then saves this fetch's ids as the last list. Each start is stopped by its
 * own startId.
 */
package com.vallavex.qiye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallavex.qiye.activity.LoadImage;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.Advertise;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告推送服务：记录应用是否已退出；定时运行时，应用已退出则拉取广告消息并通知未显示过的广告.
 */
public class AdvertisePullService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent goes to the else branches, so it acts like a scheduled run.
		if (intent != null && Constant.HD_MSG_ACTION_JUDGE_NAME.equals(intent.getAction())) {
			CommonTool.setGlobal("Config", Constant.IS_APPLICATION_HAVE_CLOSED,
					String.valueOf(intent.getBooleanExtra(Constant.IS_APPLICATION_HAVE_CLOSED, false)), this);
			stopSelf(startId);
		} else if (Boolean.parseBoolean(CommonTool.getGlobal("Config", Constant.IS_APPLICATION_HAVE_CLOSED, this))) {
			// The fetch runs off the main thread because onStartCommand is called on it.
			new Thread() {
				public void run() {
					pullAdvertise();
					// stopSelf with the startId stops the service only if no newer start has come
					// in meanwhile.
					stopSelf(startId);
				}
			}.start();
		} else {
			stopSelf(startId);
		}
		// The system does not restart the service after killing it; the next scheduled start runs
		// it again.
		return START_NOT_STICKY;
	}

	private void pullAdvertise() {
		List<Advertise> advertises = DealDataTool.getAdvertiseFromJsonData(DealDataTool.getAdvertisingMessageJsonData(this));
		// A failed or unparsable fetch returns without touching the saved id list.
		if (advertises == null) {
			return;
		}
		Set<String> known = readIds(Constant.LAST_ADVERTISE_SERIDS);
		// An ad is skipped if it was in the last fetch or is in the list of ads already shown.
		known.addAll(readIds(Constant.LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS));
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		JSONArray ids = new JSONArray();
		for (Advertise ad : advertises) {
			String id = String.valueOf(ad.noticeID);
			// Every fetched id is recorded, seen or not, so the saved list always mirrors the
			// latest fetch.
			ids.put(id);
			if (known.contains(id)) {
				continue;
			}
			Intent open = new Intent(this, LoadImage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The ad id is used as the request code, so each ad's PendingIntent is separate rather
			// than replacing another.
			PendingIntent pi = PendingIntent.getActivity(this, ad.noticeID, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.notice_icon)
					.setContentTitle(getString(R.string.app_name)).setContentText(ad.title)
					.setTicker(ad.title).setContentIntent(pi).setAutoCancel(true).build();
			// The same id as tag-free notify id means a repeated ad replaces its earlier
			// notification.
			nm.notify(ad.noticeID, n);
		}
		CommonTool.setGlobal("Config", Constant.LAST_ADVERTISE_SERIDS, ids.toString(), this);
	}

	/** 读取Config中以JSON数组保存的广告id. */
	private Set<String> readIds(String key) {
		// A missing value or invalid JSON gives an empty set, so every ad counts as new.
		Set<String> ids = new HashSet<String>();
		String json = CommonTool.getGlobal("Config", key, this);
		if (json != null) {
			try {
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					ids.add(ja.optString(i));
				}
			} catch (JSONException e) {
				// 格式不对时视为空
			}
		}
		return ids;
	}
}
