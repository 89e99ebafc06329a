/*
 * Plays the device's default notification sound once for a new message; any exception while
 * looking up or playing it is logged as a warning and swallowed.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.util.Log;

/**
 * 新消息的声音提示。
 * <p>
 * 是否需要提示（APP及群的提示音开关）由调用者按 PreferencesToolkits 中的设置判断。
 */
public class PromtHelper
{
	private final static String TAG = PromtHelper.class.getSimpleName();

	/**
	 * 播放一次系统默认的通知提示音。
	 */
	public static void messagePromt(Context context)
	{
		try
		{
			// getRingtone may return null when no sound can be created, which the check below
			// skips.
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext()
					, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if(r != null)
				r.play();
		}
		catch (Exception e)
		{
			Log.w(TAG, "新消息提示音播放失败："+e.getMessage());
		}
	}
}
