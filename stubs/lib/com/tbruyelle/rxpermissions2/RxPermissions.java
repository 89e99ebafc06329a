// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry serves: only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 以 Observable 的方式申请 Android 运行时权限：订阅时若都已授予就直接发出 true，
 * 否则通过一个不可见的 Fragment 弹出系统的权限申请，用户答复后发出“是否全部授予”，然后结束。
 */
public class RxPermissions
{
	private static final String FRAGMENT_TAG = "RxPermissions";

	private final Context context;
	/** 承载申请权限用的 Fragment */
	private final FragmentManager fragmentManager;

	public RxPermissions(FragmentActivity activity)
	{
		this.context = activity;
		this.fragmentManager = activity.getSupportFragmentManager();
	}

	/**
	 * fragment 须已 attach 到 Activity。
	 */
	public RxPermissions(Fragment fragment)
	{
		this.context = fragment.getActivity();
		this.fragmentManager = fragment.getChildFragmentManager();
	}

	/**
	 * 申请这些权限，发出一个 Boolean：全部授予为 true，否则为 false。
	 */
	public Observable<Boolean> request(final String... permissions)
	{
		return Observable.create(new ObservableOnSubscribe<Boolean>()
		{
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter)
			{
				// With no permissions given, this check passes and true is emitted, unlike
				// RxPermissions, which throws IllegalArgumentException when a request names no
				// permission.
				if (isGranted(permissions))
				{
					emitter.onNext(true);
					emitter.onComplete();
					return;
				}
				PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
				if (fragment == null)
				{
					fragment = new PermissionsFragment();
					fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
				}
				fragment.request(permissions, emitter);
			}
		});
	}

	private boolean isGranted(String[] permissions)
	{
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * 不可见的 Fragment，代为申请权限并接收结果。
	 */
	public static class PermissionsFragment extends Fragment
	{
		private static final int REQUEST_CODE = 42;
		/** 等待本次申请结果的订阅 */
		private ObservableEmitter<Boolean> emitter;

		void request(String[] permissions, ObservableEmitter<Boolean> emitter)
		{
			// Only one pending subscriber is kept here, so a second request made before the first
			// is answered replaces it and the first never completes; RxPermissions tracks pending
			// requests per permission.
			this.emitter = emitter;
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
		{
			if (requestCode != REQUEST_CODE || emitter == null)
				return;
			// 申请被打断时 grantResults 为空，算作未授予
			boolean granted = grantResults.length > 0;
			for (int result : grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
					granted = false;
			}
			ObservableEmitter<Boolean> e = emitter;
			emitter = null;
			e.onNext(granted);
			e.onComplete();
		}
	}
}
