/*
 * Writes friend-chat messages into the in-memory store held by the IM client manager. The incoming
 * path resolves the sender's name, optionally plays a sound, and shows a status-bar notification
 * only when that friend's chat is not in front. It then records an alarm entry whose unread flag
 * depends on the same test. The outgoing path only stores the message.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

/**
 * 好友聊天数据操作辅助类。
 *
 * @see com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper
 */
public class ChatDataHelper
{
	/**
	 * 本方法：专门用于向本地内存中添加接收到的好友聊天消息。
	 *
	 * @param con 用来获取各种服务对象的Context对象
	 * @param fromUid 发送者（好友）uid
	 * @param msg 消息内容
	 * @param msgType 消息类型
	 * @param commondTimeStamp 消息时间戳，小于等于0时使用当前时间
	 * @param withStatusCallBack 是否显示通知栏提示
	 * @param playPrompt 是否播放声音提示
	 */
	public static void addChatMessageData_incoming(Context con, String fromUid, String msg, int msgType
			, long commondTimeStamp, boolean withStatusCallBack, boolean playPrompt)
	{
		// 发送者在好友列表中的信息（昵称、头像）
		RosterElementEntity friend = MyApplication.getInstance(con).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(fromUid);
		// An unknown sender falls back to the uid as name and, in the alarm below, to a null
		// avatar.
		String nickName = (friend != null ? friend.getNickname() : fromUid);
		// A timestamp of 0 or less means now. The same time is used for both the stored message
		// and the alarm entry.
		long time = (commondTimeStamp <= 0 ? System.currentTimeMillis() : commondTimeStamp);

		// 更新内存中该好友的聊天记录
		Message cme = MessageExt.prepareChatMessageData_incoming(fromUid, nickName, msg, con, time, msgType);
		// The message is stored before any prompt, so it is already in memory when the sound or
		// notification appears.
		MyApplication.getInstance(con).getIMClientManager().getMessagesProvider().putMessage(con, fromUid, cme);

		// 声音提示
		if(playPrompt)
			PromtHelper.messagePromt(con);

		// 当前是否正处于与该好友的聊天界面
		String frontUid = MyApplication.getInstance(con).getIMClientManager().getCurrentFrontChattingUserUID();
		// frontUid is null when no chat is in front, which counts as not the current friend; the
		// alarm is then counted as unread.
		boolean isCurrentChattingFriendMessage = (frontUid != null && frontUid.equals(fromUid));

		// 仅当页面未处于与该好友的聊天界面时才显示通知条
		if(!isCurrentChattingFriendMessage && withStatusCallBack)
			NotificationPromptHelper.showAChatMsgNotivication(con, msgType, msg, fromUid, nickName);

		// 添加到聊天消息alarm表（最后一个参数：0表示不计未读，1表示计入未读）
		MyApplication.getInstance(con).getIMClientManager().getAlarmsProvider().addAChatMsgAlarm(msgType, fromUid, nickName
				, (friend != null ? friend.getUserAvatarFileName() : null), msg, time, (isCurrentChattingFriendMessage ? 0 : 1));
	}

	/**
	 * 添加一个输出到本地消息记录列表的实体.
	 *
	 * @param con 用来获取各种服务对象的Context对象
	 * @param friendUid 消息发给了谁
	 * @param content 消息实体对象
	 * @return 传入的消息实体对象
	 */
	public static Message addChatMessageData_outgoing(Context con, String friendUid, Message content)
	{
		// 同步到本地的内存消息列表中（消息就可直接显示在界面上）
		MyApplication.getInstance(con).getIMClientManager().getMessagesProvider().putMessage(con, friendUid, content);
		return content;
	}
}
