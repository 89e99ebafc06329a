/*
 * Posts system notifications for incoming friend, guest and group messages. Each show method
 * builds a title and text and calls notify with a tag unique to its conversation. With the fixed
 * id 0, a new message replaces the earlier notification of the same conversation instead of
 * stacking. getMessageContentForShow turns non-text types into bracketed labels, and
 * cancalAllNotification clears everything this app posted.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 新消息的系统通知栏提示（聊天界面不在前台时由调用者决定是否显示）。
 * <p>
 * 每个会话（好友、陌生人、群）一条通知，点击后回到APP；退出登录时全部清除。
 */
public class NotificationPromptHelper
{
	/**
	 * Registered as a channel on API 26+ and passed to the builder on every version.
	 */
	private final static String CHANNEL_ID = "chat_message";

	/**
	 * 显示一条好友聊天消息的通知。
	 *
	 * @param msgType 消息类型
	 * @param msg 消息内容
	 * @param fromUid 发送者uid
	 * @param nickName 发送者昵称
	 */
	public static void showAChatMsgNotivication(Context context, int msgType, String msg, String fromUid, String nickName)
	{
		// Falls back to the uid when no nickname is given.
		notify(context, "friend_" + fromUid, nickName != null ? nickName : fromUid, getMessageContentForShow(msgType, msg));
	}

	/**
	 * 显示一条陌生人（临时）聊天消息的通知。
	 *
	 * @param msgType 消息类型
	 * @param msg 消息内容
	 * @param fromUid 发送者uid
	 * @param nickName 发送者昵称
	 */
	public static void showATempChatMsgNotivication(Context context, int msgType, String msg, String fromUid, String nickName)
	{
		// The "guest_" prefix keeps a guest's notification separate from a friend notification
		// with the same uid.
		notify(context, "guest_" + fromUid, (nickName != null ? nickName : fromUid) + "（陌生人）"
				, getMessageContentForShow(msgType, msg));
	}

	/**
	 * 显示一条群聊消息的通知。
	 *
	 * @param isWorldChat true表示是世界频道的消息
	 * @param msgType 消息类型
	 * @param msg 消息内容
	 * @param nickName 发送者在群中的昵称
	 * @param gid 群id
	 * @param gName 群名称
	 */
	public static void showAGroupChatMsgNotivication(Context context, boolean isWorldChat, int msgType, String msg
			, String nickName, String gid, String gName)
	{
		String content = getMessageContentForShow(msgType, msg);
		// 系统信息不显示发送者
		if(msgType != 90 && nickName != null)
			content = nickName + "：" + content;
		// The title is the world-channel label, else the group name, else a generic group label.
		notify(context, "group_" + gid, isWorldChat ? "世界频道" : (gName != null ? gName : "群聊"), content);
	}

	/**
	 * 清除本APP显示的全部通知。
	 */
	public static void cancalAllNotification(Context context)
	{
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * 消息内容的显示文本：文字消息和系统信息显示原文，其它类型显示类型名称。
	 *
	 * @param msgType 消息类型（见MsgType）
	 * @param msg 消息内容
	 */
	public static String getMessageContentForShow(int msgType, String msg)
	{
		// E.g. type 6 gives "[短视频]"; any type outside 1–8 shows msg itself, or an empty string
		// when msg is null.
		switch (msgType)
		{
			case 1:
				return "[图片]";
			case 2:
				return "[语音]";
			case 3:
				return "[礼物]";
			case 4:
				return "[索要礼物]";
			case 5:
				return "[文件]";
			case 6:
				return "[短视频]";
			case 7:
				return "[个人名片]";
			case 8:
				return "[位置]";
			default:
				return msg != null ? msg : "";
		}
	}

	private static void notify(Context context, String tag, String title, String content)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every notify on API 26+; creating a channel whose id already exists leaves its
		// importance unchanged.
		if(Build.VERSION.SDK_INT >= 26)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));

		// 点击通知：把APP（已在运行的任务）带回前台
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pi = null;
		if(launch != null)
		{
			// NEW_TASK is needed to start an activity from a non-activity context;
			// RESET_TASK_IF_NEEDED brings the existing task forward.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one
			// PendingIntent; FLAG_IMMUTABLE is added only where the platform has it (API 23+).
			pi = PendingIntent.getActivity(context, 0, launch
					, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		}

		// Auto-cancel removes the notification once it is tapped.
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title + "：" + content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi);
		// Tag plus the fixed id 0 is the key: a later message with the same tag overwrites this
		// notification.
		nm.notify(tag, 0, b.build());
	}
}
