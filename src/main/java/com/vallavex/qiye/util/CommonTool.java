/*
 * Static helpers shared across the app: private SharedPreferences access by store name, with
 * login, refresh and UUID flags built on it, connectivity checks, and HTTP GET and POST that
 * return either the body or one of two marker strings from Constant. Callers are expected to pass
 * each network result through dealNetworkError or judgeNetworkError, which turn a marker into a
 * user message and return null for real content. The remaining helpers cover toasts, sharing, the
 * close animation and scheduling of the push service. The network calls block, so they belong off
 * the main thread.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.tools.AppURLConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 通用工具类.
 */
public class CommonTool {

	private static final String TAG = "CommonTool";

	public static void showToastTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLongTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * @return 为null或去空格后为空时返回true
	 */
	public static boolean isEmpty(String str) {
		// Blank counts as empty: a string of spaces trims to length 0 and gives true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Each store is a separate private preferences file named by store, so the same key in "User"
	 * and "Config" never collides.
	 */
	private static SharedPreferences getStore(String store, Context context) {
		return context.getSharedPreferences(store, Context.MODE_PRIVATE);
	}

	/**
	 * 读取本地存储（store为Preferences名称，如User、Config），不存在时返回null.
	 */
	public static String getGlobal(String store, String key, Context context) {
		return getStore(store, context).getString(key, null);
	}

	public static void setGlobal(String store, String key, String value, Context context) {
		// commit() writes to disk before returning, unlike apply().
		getStore(store, context).edit().putString(key, value).commit();
	}

	public static void removeGlobal(String store, String key, Context context) {
		getStore(store, context).edit().remove(key).commit();
	}

	/**
	 * 是否已登录（本地存有hduser）.
	 */
	public static boolean isLogin(Context context) {
		// Logged in means the value under COOKIE_HD_USER_KEY is non-blank, so removing that key is
		// enough to make this return false.
		return !isEmpty(getGlobal("User", Constant.COOKIE_HD_USER_KEY, context));
	}

	/**
	 * 设置是否刷新首页.
	 */
	public static void setIsRefreshIndex(boolean isRefresh, Context context) {
		// Stored as the text "true" or "false", so readers must parse it back.
		setGlobal("Config", Constant.IS_REFRESH_INDEX_KEY, String.valueOf(isRefresh), context);
	}

	/**
	 * 本机唯一标识：首次生成后保存在Config中.
	 */
	public static synchronized String getUUID(Context context) {
		// synchronized keeps two first-time callers in this process from each saving a different
		// id; after that the stored value is returned unchanged, so the id lasts until app data is
		// cleared.
		String uuid = getGlobal("Config", "uuid", context);
		if (isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			setGlobal("Config", "uuid", uuid, context);
		}
		return uuid;
	}

	/**
	 * @return 本机非回环IPv4地址，没有时返回null
	 */
	public static String getIp() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order, so with
			// several active interfaces that order decides; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getIp", e);
		}
		return null;
	}

	/**
	 * @return 小写十六进制MD5
	 */
	public static String getMD5Str(String str) {
		try {
			// A null str throws inside the try, so the caller gets null rather than an exception.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff"
				// and byte 10 as "0a"; the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "getMD5Str", e);
			return null;
		}
	}

	/**
	 * 是否有网络连接（不提示设置网络）.
	 */
	public static boolean checkNetWorkStatusWithoutNetSetting(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否有网络连接，没有时弹出对话框提示设置网络.
	 * @param requestCode context为Activity时打开网络设置所用的请求码
	 */
	public static boolean checkNetWorkStatus(final Context context, final int requestCode) {
		if (checkNetWorkStatusWithoutNetSetting(context)) {
			return true;
		}
		// Only reached when offline; the method returns false right after showing the dialog, so
		// the caller does not wait for the user's choice.
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("网络设置")
				.setMessage("网络未连接，是否设置网络？");
		b.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				// An Activity gets the result back under requestCode; any other context needs
				// FLAG_ACTIVITY_NEW_TASK to start an activity at all.
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, requestCode);
				} else {
					context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		}).setNegativeButton("取消", null);
		try {
			b.show();
		} catch (WindowManager.BadTokenException e) {
			// 非Activity的context无法弹出对话框
			showToastTip(context, dealNetworkError(Constant.NETWORK_NOT_CONNECT_TIP));
		}
		return false;
	}

	/**
	 * GET请求url.
	 * @return 返回内容；未联网时为Constant.NETWORK_NOT_CONNECT_TIP，请求失败时为Constant.NETWORK_ERROR_TIP
	 */
	public static String getDataFromUrl(String url, Context context) {
		// Checked first, so an offline call returns the not-connected marker without touching the
		// network.
		if (!checkNetWorkStatusWithoutNetSetting(context)) {
			return Constant.NETWORK_NOT_CONNECT_TIP;
		}
		String data = null;
		try {
			data = new AppURLConnection().connectToURL(url, "");
		} catch (Exception e) {
			Log.e(TAG, "getDataFromUrl " + url, e);
		}
		// A thrown exception and a null result both become the error marker, so callers only ever
		// see body text or one of the two markers.
		return data == null ? Constant.NETWORK_ERROR_TIP : data;
	}

	/**
	 * 以UTF-8表单POST到url，cookie不为null时放入Cookie头.
	 * @return 返回内容；未联网时为Constant.NETWORK_NOT_CONNECT_TIP，请求失败时为Constant.NETWORK_ERROR_TIP
	 */
	public static String postDataToUrl(String url, Context context, List<NameValuePair> nvps, String cookie) {
		if (!checkNetWorkStatusWithoutNetSetting(context)) {
			return Constant.NETWORK_NOT_CONNECT_TIP;
		}
		HttpParams params = new BasicHttpParams();
		// A 10 second limit for connecting and another for each wait on data.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			if (cookie != null) {
				post.setHeader("Cookie", cookie);
			}
			HttpResponse response = client.execute(post);
			// Any status other than 200 falls through to the error marker. The body is read inside
			// the try because the return value is evaluated before the finally block shuts the
			// connection manager down.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "postDataToUrl " + url, e);
		} finally {
			// 释放连接（连同未读的响应），与AppURLConnection.post相同
			client.getConnectionManager().shutdown();
		}
		return Constant.NETWORK_ERROR_TIP;
	}

	/**
	 * @return 返回内容为网络错误标识时给用户的提示，否则为null
	 */
	public static String dealNetworkError(String data) {
		// Compared by content, so any string equal to a marker counts as that error; other text,
		// and null, give null.
		if (Constant.NETWORK_NOT_CONNECT_TIP.equals(data)) {
			return "网络未连接，请检查网络设置";
		} else if (Constant.NETWORK_ERROR_TIP.equals(data)) {
			return "网络连接错误";
		}
		return null;
	}

	/**
	 * 同dealNetworkError：为null时表示网络正常.
	 */
	public static String judgeNetworkError(String data) {
		return dealNetworkError(data);
	}

	/**
	 * 下载并解析图片，失败时返回null.
	 */
	public static Bitmap getBitmapFromUrl(String url, Activity activity) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which reaches the caller as
				// the same null as a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs after decoding has read the stream, whether decoding succeeded or not.
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBitmapFromUrl " + url, e);
			return null;
		}
	}

	/**
	 * 关闭Activity时的退出动画.
	 */
	public static void closeAnimation(Activity activity) {
		activity.overridePendingTransition(0, R.anim.slide_right_out);
	}

	/**
	 * 通过选择器启动分享等动作；imageUrl不为空时附在文字后.
	 */
	public static void startActivityAction(String action, String chooserTitle, Activity activity,
			String subject, String text, String mimeType, String imageUrl) {
		Intent intent = new Intent(action);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// For example, text "Read this" with imageUrl "img.jpg" becomes "Read this img.jpg"; a
		// null or blank imageUrl leaves text as it is.
		intent.putExtra(Intent.EXTRA_TEXT, isEmpty(imageUrl) ? text : text + " " + imageUrl);
		intent.setType(mimeType);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/**
	 * 保证栏目列表集合不为null.
	 */
	public static void initArray() {
		// Can be called repeatedly: existing lists keep their contents, and only null ones are
		// replaced by empty lists.
		if (Constant.right_group == null) {
			Constant.right_group = new ArrayList<>();
		}
		if (Constant.right_child == null) {
			Constant.right_child = new ArrayList<>();
		}
	}

	/**
	 * 定时（每Constant.HD_MSG_ACTION_RUN_INTERVAL秒）启动广告推送服务.
	 */
	public static void handleAdvertisePullService(Context context) {
		Intent intent = new Intent().setClassName(context, Constant.HD_MSG_SERVICE_CLASS_NAME);
		// The same request code and component give the same PendingIntent on each call, and
		// AlarmManager cancels an existing alarm for that PendingIntent before setting the new
		// one, so repeated calls reschedule rather than stack.
		PendingIntent pi = PendingIntent.getService(context, Constant.REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the first start is now and then one every interval.
		// Multiplying by 1000L keeps the milliseconds in long arithmetic, so large intervals
		// cannot overflow int.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				Constant.HD_MSG_ACTION_RUN_INTERVAL * 1000L, pi);
	}
}
