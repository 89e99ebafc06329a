/*
 * Gets the device position through the platform LocationManager and stores each fix for
 * getCurrentLocation before calling the subclass's whenLocationSucess. startLocation reports the
 * newest cached fix from the enabled providers at once. It also registers for updates when in
 * continuous mode or when there is no cached fix. In one-shot mode the first fix removes the
 * listener, and missing providers or permission are reported through showHint.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.renvovan.rainbowchat.R;

import java.util.List;

/**
 * 获取“我的位置”：先取手机上最近一次已知的位置，再（按需）等待新的定位结果（系统的LocationManager）。
 * 每得到一个位置就调用{@link #whenLocationSucess()}，通过{@link #getCurrentLocation()}取得之。
 */
public abstract class GetMyselfLocationWrapper
{
	private final static String TAG = GetMyselfLocationWrapper.class.getSimpleName();

	protected Activity parentActivity = null;
	/** true表示只定位一次（得到一个位置后即停止），false表示持续定位直到{@link #stopLocation()} */
	private boolean onceLocation = false;
	private LocationManager locationManager = null;
	/** 最新得到的我的位置 */
	private AMapLocation currentLocation = null;

	/**
	 * One listener instance is registered for every provider, so removeUpdates(locationListener)
	 * stops all of them together.
	 */
	private LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			onGotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	/**
	 * @param parentActivity 所在界面
	 * @param onceLocation true表示只定位一次，false表示持续定位直到{@link #stopLocation()}
	 */
	public GetMyselfLocationWrapper(Activity parentActivity, boolean onceLocation)
	{
		this.parentActivity = parentActivity;
		this.onceLocation = onceLocation;
		this.locationManager = (LocationManager)parentActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 开始定位（须已有定位权限）。
	 */
	public void startLocation()
	{
		try
		{
			List<String> providers = locationManager.getProviders(true);
			// 先用最近一次已知的位置（取最新的那个）
			Location lastKnown = null;
			// Keeps the newest cached fix: if provider A has one at time 1000 and B at 1500, B's
			// fix wins.
			for(String provider : providers)
			{
				Location l = locationManager.getLastKnownLocation(provider);
				if(l != null && (lastKnown == null || l.getTime() > lastKnown.getTime()))
					lastKnown = l;
			}
			if(lastKnown != null)
				onGotLocation(lastKnown);

			// 再等待新的定位结果
			if(!onceLocation || lastKnown == null)
			{
				// Updates come on the main looper at most every 5000 ms and after 10 m of
				// movement, which is why whenLocationSucess runs on the UI thread.
				for(String provider : providers)
					locationManager.requestLocationUpdates(provider, 5000, 10, locationListener, Looper.getMainLooper());
			}

			// The hint appears only when no provider is enabled and nothing is cached; enabled
			// providers without a fix just keep waiting.
			if(providers.isEmpty() && lastKnown == null)
				showHint(parentActivity.getString(R.string.get_location_no_provider));
		}
		catch (SecurityException e)
		{
			Log.w(TAG, e);
			// getLastKnownLocation and requestLocationUpdates throw SecurityException without
			// location permission.
			showHint(parentActivity.getString(R.string.get_location_no_permission));
		}
	}

	private void onGotLocation(Location location)
	{
		// The platform Location is wrapped as an AMapLocation so callers get the map SDK's type.
		currentLocation = new AMapLocation(location);
		// Stopping happens before the callback, so in one-shot mode later fixes from other
		// providers are not delivered.
		if(onceLocation)
			stopLocation();
		whenLocationSucess();
	}

	/**
	 * 停止定位。
	 */
	public void stopLocation()
	{
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * 界面销毁时调用。
	 */
	public void onDestroy()
	{
		stopLocation();
		// Clearing the stored fix makes getCurrentLocation return null afterwards.
		currentLocation = null;
	}

	/**
	 * 返回最新得到的我的位置（还没有得到时返回null）。
	 */
	public AMapLocation getCurrentLocation()
	{
		return currentLocation;
	}

	/**
	 * 得到一个我的位置后被调用（在UI线程中）。
	 */
	protected abstract void whenLocationSucess();

	/**
	 * 无法定位等需要提示用户时被调用。
	 *
	 * @param hint 提示文字
	 */
	protected abstract void showHint(String hint);
}
