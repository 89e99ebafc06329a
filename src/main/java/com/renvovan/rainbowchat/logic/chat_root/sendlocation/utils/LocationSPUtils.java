/*
 * Reads and writes string values in one private SharedPreferences file. getString returns null for
 * a key never written.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import android.content.Context;

/**
 * 位置功能的本地保存（SharedPreferences），如最近一次定位到的位置（{@link LocationUtils#LOCATION_INFO}）。
 */
public class LocationSPUtils
{
	/** SharedPreferences文件名 */
	private final static String SP_NAME = "rainbowchat_location";

	/**
	 * 读取一个保存的值。
	 *
	 * @return 没有保存过时返回null
	 */
	public static String getString(Context context, String key)
	{
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * 保存一个值。
	 */
	public static void putString(Context context, String key, String value)
	{
		// apply() updates memory at once and writes to disk in the background.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
