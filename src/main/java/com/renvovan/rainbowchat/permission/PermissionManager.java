/*
 * Runs Android runtime permission requests through RxPermissions and turns the single combined
 * result into calls on java.util.Observer callbacks. Each of the four public entry points fixes a
 * permission set and decides whether a denial hint is shown, then delegates to one private method.
 * That method subscribes to the request. On grant it calls the grant observer with update(null,
 * null). Otherwise it rechecks every requested permission, may show a long warning toast naming
 * the denied ones, and passes the denied list to the deny observer. The Activity is cast to
 * FragmentActivity, so any other Activity type fails with ClassCastException.
 */
package com.renvovan.rainbowchat.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import io.reactivex.functions.Consumer;

/**
 * 运行时权限的申请：已全部授予（或用户同意授予）时回调“授予”的观察者，
 * 否则回调“拒绝”的观察者（参数为被拒绝的权限名列表List&lt;String&gt;）。
 * <p>
 * 传入的Activity须是FragmentActivity（本APP的界面都是）。
 */
public class PermissionManager
{
	/**
	 * 申请存储（读、写外部存储）权限。
	 *
	 * @param activity 当前界面
	 * @param obsForGranted 权限已授予时的回调，可为null
	 * @param obsForDenied 权限被拒绝时的回调（参数为被拒绝的权限列表），可为null
	 * @param showDeniedHint true表示被拒绝时先显示一个“请在系统设置中开启”的提示
	 */
	public static void requestPermission_STORAGE(Activity activity, Observer obsForGranted, Observer obsForDenied, boolean showDeniedHint)
	{
		// Storage is the only entry point whose hint flag comes from the caller rather than from
		// whether a deny observer was given.
		requestPermissions(activity, obsForGranted, obsForDenied, showDeniedHint
				, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 申请录音权限（没有“拒绝”的回调时，被拒绝后显示一个“请在系统设置中开启”的提示）。
	 */
	public static void requestPermission_RECORD_AUDIO(Activity activity, Observer obsForGranted, Observer obsForDenied)
	{
		// The hint is shown exactly when obsForDenied is null, so a caller with no denial handling
		// still gives the user feedback, and a caller with a deny observer handles the message
		// itself.
		requestPermissions(activity, obsForGranted, obsForDenied, obsForDenied == null
				, Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * 申请相机和录音权限（拍照、录像、实时音视频用；没有“拒绝”的回调时，被拒绝后显示一个“请在系统设置中开启”的提示）。
	 */
	public static void requestPermission_CAMERA_$_RECORD_AUDIO(Activity activity, Observer obsForGranted, Observer obsForDenied)
	{
		requestPermissions(activity, obsForGranted, obsForDenied, obsForDenied == null
				, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * 申请定位权限（没有“拒绝”的回调时，被拒绝后显示一个“请在系统设置中开启”的提示）。
	 */
	public static void requestPermission_LOCATION(Activity activity, Observer obsForGranted, Observer obsForDenied)
	{
		requestPermissions(activity, obsForGranted, obsForDenied, obsForDenied == null
				, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static void requestPermissions(final Activity activity, final Observer obsForGranted, final Observer obsForDenied
			, final boolean showDeniedHint, final String... permissions)
	{
		// RxPermissions emits one Boolean for the whole array, and it is true only when every
		// listed permission is granted.
		new RxPermissions((FragmentActivity)activity).request(permissions).subscribe(new Consumer<Boolean>()
		{
			@Override
			public void accept(Boolean granted)
			{
				if(granted)
				{
					// The observable argument is null and no data is passed, because a grant needs
					// none.
					if(obsForGranted != null)
						obsForGranted.update(null, null);
					return;
				}

				// 找出未被授予的权限
				List<String> deniedPermissions = new ArrayList<String>();
				// The combined Boolean does not say which permission failed, so each one is
				// rechecked. For example, with CAMERA and RECORD_AUDIO where only audio is
				// granted, the list is [android.permission.CAMERA].
				for(String permission : permissions)
				{
					if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
						deniedPermissions.add(permission);
				}

				if(showDeniedHint)
				{
					// The message pattern gets the app name as {0} and the denied list as {1}.
					// MessageFormat renders the list through its toString, e.g.
					// "[android.permission.RECORD_AUDIO]".
					WidgetUtils.showToastLong(activity
							, MessageFormat.format(activity.getString(R.string.rb_permission_setting_content), ToolKits.getAppName(activity), deniedPermissions)
							, WidgetUtils.ToastType.WARN);
				}
				if(obsForDenied != null)
					obsForDenied.update(null, deniedPermissions);
			}
		});
	}
}
