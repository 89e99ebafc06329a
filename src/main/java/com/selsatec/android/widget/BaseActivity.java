/*
 * Base AppCompatActivity that, on creation on Android 6.0 or later, colours the status bar with
 * the title bar background and switches its icons to dark.
 */
package com.selsatec.android.widget;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.renvovan.rainbowchat.R;

/**
 * 最基础的Activity：创建时设置状态栏（浅色底、深色文字）。
 */
public class BaseActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		configStatusBarTextColorDark();
	}

	/**
	 * 把状态栏设为与标题栏一样的浅色底、深色文字（Android 6.0及以上才支持深色状态栏文字）。
	 * 不需要此设置的界面（如启动页、使用沉浸式状态栏的登录页）可重写为空方法。
	 */
	protected void configStatusBarTextColorDark()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.widget_title_bar_bg));
			View decorView = window.getDecorView();
			// OR-ing into the current flags keeps any system UI flags already set.
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
