/*
 * Records anonymous or temporary chat messages in the in-memory message store held by the IM
 * client manager, in both directions. For incoming messages it also plays the sound prompt, may
 * show a status-bar notification and writes an alarm entry. Whether to notify depends on comparing
 * the sender with the temp-chat user whose page is currently in front. Outgoing messages are only
 * stored; TMessageHelper calls the outgoing method from its success observers once a send has
 * returned code zero.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 匿名/临时聊天数据操作辅助类。
 * 
 * */
public class TChatDataHelper
{
	private static final String TAG = TChatDataHelper.class.getSimpleName();

	/**
	 * 本方法：专门用于向本地内存中添加接收到的匿名聊天消息。
	 * 
	 * @param con 用来获取各种服务对象的Context对象
	 * @param content 收到的消息对象数据
	 * @param commondTimeStamp 消息时间戳，小于等于0时使用当前时间
	 * @param withStatusCallBack 是否显示通知栏提示
	 * @param playPrompt 是否播放声音提示
	 * 
	 * @see MsgBody4Guest
	 */
	public static void addChatMessageData_incoming(Context con, MsgBody4Guest content, long commondTimeStamp, boolean withStatusCallBack, boolean playPrompt)
	{
		// 从接收到的json串中提取所有参数并打包成ChatMessageEntity对象
		Message cme = MessageExt.prepareChatMessageData_incoming(
				content.getF(), content.getNickName(), 
				content.getM(), con, commondTimeStamp <= 0?ToolKits.getTimeStamp():commondTimeStamp, content.getTy());

		// prepareChatMessageData_incoming may return null; the message is then not stored, but the
		// sound, notification and alarm steps below still run. For example, a commondTimeStamp of
		// 0 stamps the stored message with ToolKits.getTimeStamp().
		if (cme != null)
		{
			// 更新内存中该用户的聊天记录
			MyApplication.getInstance(con).getIMClientManager().getMessagesProvider()
					.putMessage(con, content.getF(), cme);
		}
			
		// 声音提示
		if(playPrompt)
			PromtHelper.messagePromt(con);

		// 本地通知栏处理
		boolean isCurrentChattingFriendMessage = (MyApplication.getInstance(con)
				.getIMClientManager().getCurrentFrontTempChattingUserUID() != null)
				&& (MyApplication.getInstance(con).getIMClientManager()
						.getCurrentFrontTempChattingUserUID().equals(content.getF()));

		// 仅当页面未处于与该用户的临时聊天页面时才显示通知条
		if (!isCurrentChattingFriendMessage)
		{
			// The notification appears only when the sender is not the front temp-chat user and
			// the caller asked for one. A null front UID counts as "not in front", so the null
			// check above also keeps the comparison from throwing.
			if(withStatusCallBack)
				NotificationPromptHelper.showATempChatMsgNotivication(con, content.getTy(),
						content.getM(), content.getF(), content.getNickName());
		}

		// 添加到聊天消息alarm表（最后一个参数：0表示不显示更新提示，1表示需要显示）
		MyApplication.getInstance(con).getIMClientManager().getAlarmsProvider()
				.addATempChatMsgAlarm(
						con
						, content.getTy()
						, content.getF()
						, content.getNickName()
						, content.getUserAvatarFileName()
						, content.getM()
						, commondTimeStamp
						, (isCurrentChattingFriendMessage ? 0 : 1));
	}

	/**
	 * 添加一个输出到本地消息记录列表的实体.
	 * 
	 * @param con 用来获取各种服务对象的Context对象
	 * @param guest_or_temp_user 消息发给了谁
	 * @param content 消息实体对象
	 * @return 传入的消息实体对象
	 * */
	public static Message addChatMessageData_outgoing(Context con, String guest_or_temp_user
		, Message content)
	{
		// 同步到本地的内存消息列表中（消息就可直接显示在界面上）
		MyApplication.getInstance(con).getIMClientManager().getMessagesProvider()
				.putMessage(con, guest_or_temp_user, content);
		
		// Returns the same instance it was given, so a caller can build, store and keep the
		// message in one expression.
		return content;
	}
}
