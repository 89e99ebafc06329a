/*
 * Wraps LocalBroadcastManager so that two in-app events each have a fixed action string and extra
 * key. A SEND method builds and posts the Intent, and a REGISTER method subscribes a receiver with
 * a filter for just that action. A receiver must be unregistered with the same instance.
 */
package com.renvovan.rainbowchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * APP内部广播（仅本APP内收发）的发送、注册和解除注册。
 */
public class BroadcastToolKits
{
	/** 广播：重置某个群的群头像缓存（群成员变动后群头像会变），附带"gid" */
	private final static String ACTION_RESET_GROUP_AVATAR_CACHE = "com.renvovan.rainbowchat.resetGroupAvatarCache";
	/** 广播：位置消息的地图预览图已保存好了，附带"fname"（预览图文件名） */
	private final static String ACTION_LOCATION_MSG_PREVIEW_IMG_UPLOADED = "com.renvovan.rainbowchat.locationMsgPreviewImgUploaded";

	//------------------------------------------------------------------------- 重置群头像缓存
	/**
	 * 通知各界面：该群的群头像缓存已失效，需要重新加载。
	 *
	 * @param context 上下文
	 * @param gid 群id
	 */
	public static void resetGroupAvatarCache_SEND(Context context, String gid)
	{
		Intent intent = new Intent(ACTION_RESET_GROUP_AVATAR_CACHE);
		// Receivers read the group from the "gid" extra, so this key string must be the same on
		// both sides.
		intent.putExtra("gid", gid);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void resetGroupAvatarCache_REGISTER(Context context, BroadcastReceiver receiver)
	{
		// The filter matches only this action, so the receiver gets the other event only if it is
		// registered for that one too.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_RESET_GROUP_AVATAR_CACHE));
	}

	public static void resetGroupAvatarCache_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		// Unregistering removes the receiver from every action it was registered for, not just
		// this one. The location variant below behaves the same way.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	//------------------------------------------------------------------------- 位置消息预览图已保存
	/**
	 * 通知聊天界面：位置消息的地图预览图已保存好了，可以刷新显示了。
	 *
	 * @param context 上下文
	 * @param fileName 预览图文件名
	 */
	public static void locationMsgPreviewImgUploaded_SEND(Context context, String fileName)
	{
		Intent intent = new Intent(ACTION_LOCATION_MSG_PREVIEW_IMG_UPLOADED);
		// Receivers read the preview file name from the "fname" extra.
		intent.putExtra("fname", fileName);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void locationMsgPreviewImgUploaded_REGISTER(Context context, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_LOCATION_MSG_PREVIEW_IMG_UPLOADED));
	}

	public static void locationMsgPreviewImgUploaded_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
