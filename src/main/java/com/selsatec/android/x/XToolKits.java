/*
 * Adds or clears FLAG_TRANSLUCENT_STATUS on the activity's window so content can extend under the
 * status bar; repeating the same call changes nothing.
 */
package com.selsatec.android.x;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 界面相关的工具方法.
 */
public class XToolKits
{
	/**
	 * 设置是否使用沉浸式（半透明）状态栏：界面内容会延伸到状态栏下面。
	 * 须在Activity的super.onCreate之前（即setContentView之前）调用。
	 *
	 * @param activity 要设置的界面
	 * @param translucent true表示状态栏半透明，false表示恢复为普通状态栏
	 */
	public static void setStatusBarTranslucent(Activity activity, boolean translucent)
	{
		if(translucent)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
