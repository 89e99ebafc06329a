/*
 * Stateless static helpers that wrap Android system services and package data for clipboard, time
 * text, app info, keyboard and browser tasks. Each method works on its own and calls straight into
 * the Context or Activity it is given, so the caller must pass a live one.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * 与Android系统相关的通用工具方法。
 */
public class ToolKits
{
	private final static String TAG = ToolKits.class.getSimpleName();

	/**
	 * 把文字复制到系统剪贴板。
	 *
	 * @param context 上下文
	 * @param text 要复制的文字
	 */
	public static void copyTextToClipborad(Context context, String text)
	{
		// The clip gets a null label, so only the text itself is carried.
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 把时长（秒）格式化成“分:秒”的形式，如：65秒为“01:05”。
	 *
	 * @param durationSeconds 时长，单位：秒
	 * @return 格式化后的文字
	 */
	public static String durationFormatToString(int durationSeconds)
	{
		// Minutes are not folded into hours: 3725 seconds gives 62 and 5, shown as "62:05".
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return String.format(Locale.US, "%02d:%02d", durationSeconds / 60, durationSeconds % 60);
	}

	/**
	 * 取得本APP的名称（即application的label）。
	 */
	public static String getAppName(Context context)
	{
		// loadLabel falls back to the package name when the application declares no label, and
		// toString turns the CharSequence into a String.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 读取AndroidManifest.xml中application节点下的一个meta-data值。
	 *
	 * @param context 上下文
	 * @param key meta-data的name
	 * @return meta-data的value，不存在时返回null
	 */
	public static String getApplicationMetaData(Context context, String key)
	{
		try
		{
			// GET_META_DATA is required; without it ai.metaData is not filled in and every lookup
			// would return null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// 纯数字的value会被存为数值类型，所以此处不用getString()
			Object value = (metaData == null ? null : metaData.get(key));
			// A numeric value such as 1001 comes back as "1001"; a missing key or an absent
			// meta-data Bundle gives null.
			return value == null ? null : String.valueOf(value);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Looking up the app's own package should not fail; if it does, the caller sees the
			// same null as for a missing key.
			Log.w(TAG, e);
			return null;
		}
	}

	/**
	 * 隐藏输入法。
	 *
	 * @param activity Activity引用
	 * @param editText 当前获得输入焦点的输入框
	 */
	public static void hideInputMethod(Activity activity, EditText editText)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText's window token picks the window, and flag 0 hides the keyboard whether it
		// was shown implicitly or explicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 用系统浏览器打开指定的网址。
	 *
	 * @param activity Activity引用
	 * @param url 要打开的网址
	 */
	public static void openWithSystemBrowsers(Activity activity, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		activity.startActivity(intent);
	}
}
