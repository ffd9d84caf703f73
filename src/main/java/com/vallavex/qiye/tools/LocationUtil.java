/*
 * Wraps Android's LocationManager to check, subscribe to and read location providers.
 * startLocationService registers the shared static mLocationListener with both the GPS and network
 * providers, and stopLocationService removes that same instance. Reassigning the field between the
 * two calls therefore leaves the earlier listener registered. The getter methods return the last
 * cached fix without requesting a new one, so they can return null until a provider has produced a
 * fix.
 */
package com.vallavex.qiye.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 地理信息操作辅助类.
 */
public class LocationUtil {

	/**
	 * 位置更新监听器
	 */
	public static LocationListener mLocationListener = null;
	
	/**
	 * 判断是否打开GPS或者网络定位功能
	 *
	 * @param context 应用程序上下文对象
	 * @return  
	 * 		  <p>
	            boolean 返回true:打开	<br/>
	            返回false:关闭
	       </p>
	 */
	public static boolean isEnabled(Context context)
	{
		LocationManager mLocationManager = 
				(LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
		// GPS is checked first, and the network provider only when GPS is off. Either one being
		// enabled gives true.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{
			return true;
		}
		else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
		{  
			return true;
		}
		return false;
	}
	
	/**
	 * 开启定位监听服务
	 *
	 * @param context 应用程序上下文对象
	 */
	public static void startLocationService(Context context)
	{
		LocationManager mLocationManager = 
				(LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
		// Updates come at least 1000 ms and 10 m apart. LocationManager rejects a null listener,
		// so mLocationListener must be assigned before this call.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 
				10, mLocationListener);
		
		// The same listener also receives network fixes, so its callbacks can arrive from either
		// provider.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
				10, mLocationListener);
	}
	
	/**
	 * 关闭定位监听服务
	 *
	 * @param context 应用程序上下文对象
	 */
	public static void stopLocationService(Context context)
	{
		LocationManager mLocationManager = 
				(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Removes every registration of this listener, covering both providers added in
		// startLocationService.
		mLocationManager.removeUpdates(mLocationListener);
	}
	
	/**
	 * 获取地理位置信息：利用GPS定位。
	 *
	 * @param context 应用程序上下文对象
	 */
	public static Location getLocationByGPS(Context context)
	{
		LocationManager mLocationManager = 
				(LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
		// Null if the GPS provider has no cached fix.
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 获取最佳可用位置提供者的最后已知地理位置信息
	 *
	 * @param context 应用程序上下文对象
	 */
	public static Location getBestLocation(Context context)
	{
		Criteria criteria = new Criteria();
		//粗略定位精度 
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); 
		//低功耗 
		criteria.setPowerRequirement(Criteria.POWER_LOW); 
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		String provider = "";
		LocationManager mLocationManager = 
				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		// Passing true limits the choice to enabled providers. The result is null when none is
		// enabled or none fits the criteria.
		provider = mLocationManager.getBestProvider(criteria, true); 
		// 没有可用的位置提供者时没有位置
		return provider == null ? null : mLocationManager.getLastKnownLocation(provider);
	}

	/**
	 * 利用基站或WIFI定位获取地理位置信息
	 * 
	 * @param context 应用程序上下文对象
	 */
	public static Location getLocationByNetwork(Context context)
	{
		LocationManager mLocationManager = 
				(LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
		// Null if the network provider has no cached fix.
		return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	
	
	/**
	 * 手动打开地理信息设置功能
	 *
	 * @param act activity对象
	 * @param requestCode  请求码，如：100 
	 */
	public static void openLocationSetting(Activity act, int requestCode)
	{
		Intent intent = 
				new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		// The result comes back to act's onActivityResult with the same requestCode, for example
		// 100.
		act.startActivityForResult(intent, requestCode);	
	}
}
