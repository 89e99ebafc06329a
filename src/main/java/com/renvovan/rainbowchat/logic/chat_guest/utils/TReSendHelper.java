/*
 * Resends an outgoing anonymous-chat message by reading its type and content from the stored
 * Message and replaying the matching send path. Text, card and location go back through
 * TMessageHelper's async send methods with no extra observer. Image, voice, file and short video
 * go through the shared send processors, passing the guest chat type constant. Any other type, or
 * a null or incoming message, only shows a prompt dialog.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

/**
 * 临时/空聊消息的重发辅助类。
 *
 */
public class TReSendHelper
{
	/**
	 * 通用的消息重发逻辑总调度方法。
	 * 
	 * @param activity
	 * @param m
	 * @param chatterUID 聊天对象ID
	 * @param chatterUserName 聊天对象昵称
	 */
	public static void reSend(Activity activity, Message m, String chatterUID
			, String chatterUserName)
	{
		// Only outgoing messages can be resent; a null message or a received one falls through to
		// the else branch.
		if(m != null && m.isOutgoing())
		{
			// The type codes match the ones TMessageHelper sends with: 0 text, 1 image, 2 voice, 5
			// file, 6 short video, 7 card, 8 location.
			switch(m.getMsgType())
			{
				case 0:
					// sendPlainTextMessageAsync generates a new fingerprint and, on success,
					// stores a fresh outgoing record under it.
					reSendTextMessage(activity, chatterUID, chatterUserName, m.getText());
					break;
				case 1:
					// For image and voice, the message text is passed as the file path argument to
					// the processor.
					reSendImageMessage(activity, chatterUID, m.getText());
					break;
				case 2:
					reSendVoiceMessage(activity, chatterUID, m.getText());
					break;
				case 5:
					// For types 5 and 6, getTextObject must return a FileMeta, or the cast throws;
					// only its path and MD5 are passed on.
					FileMeta fileMeta = (FileMeta)m.getTextObject();
					reSendFileMessage(activity, chatterUID, chatterUserName, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				case 6:
					FileMeta shortFileMeta = (FileMeta)m.getTextObject();
					reSendShortVideoMessage(activity, chatterUID, chatterUserName, shortFileMeta.getFilePath(), shortFileMeta.getFileMd5());
					break;
				case 7:
					reSendContactMessage(activity, chatterUID, chatterUserName, (ContactMeta) m.getTextObject());
					break;
				case 8:
					reSendLocationMessage(activity, chatterUID, chatterUserName, (LocationMeta) m.getTextObject());
					break;
				// Any code not listed above, 3 and 4 included, only gets a dialog that names the
				// type code.
				default:
					WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt)
							, "暂时不支持重发类型为"+m.getMsgType()+"的消息！");
					break;
			}
		}
		else
		{
			WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt)
					, "数据不完整，无法进行消息重发！");
		}
	}

	/**
	 * 重发文本消息.
	 * 
	 * @param chatterUID
	 * @param message
	 */
	private static void reSendTextMessage(Activity activity, String chatterUID, String chatterUserName, String message)
	{
		// A null observer means no caller callback runs after success.
		TMessageHelper.sendPlainTextMessageAsync(activity, chatterUID, chatterUserName, message, null);
	}
	
	/**
	 * 重发图片消息.
	 * 
	 */
	private static void reSendImageMessage(final Context context, String chatterUID, String imageFilePath)
	{
		PreviewAndSendActivity.doSendLogic(context, chatterUID, Const.CHAT_TYPE_GUEST$CHAT, imageFilePath);
	}
	
	/**
	 * 重发语音消息。
	 * @param context
	 * @param chatterUID
	 * @param voicePath
	 */
	private static void reSendVoiceMessage(final Context context, String chatterUID, String voicePath)
	{
		SendVoiceProcessor.doSendLogic(context, chatterUID, Const.CHAT_TYPE_GUEST$CHAT, voicePath);
	}
	
	/**
	 * 重发文件消息.
	 * 
	 */
	private static void reSendFileMessage(final Context context, String chatterUID, String chatterUserName, String filePath, String fileMd5)
	{
		SendFileProcessor.doSendLogic(context, chatterUID, chatterUserName, Const.CHAT_TYPE_GUEST$CHAT, filePath, fileMd5);
	}
	
	/**
	 * 重发短视频消息。
	 * 
	 */
	private static void reSendShortVideoMessage(final Context context, String chatterUID, String chatterUserName, String filePath, String fileMd5)
	{
		SendShortVideoProcessor.doSendLogic(context, chatterUID, chatterUserName, Const.CHAT_TYPE_GUEST$CHAT, filePath, fileMd5);
	}
	
	/**
	 * 重发名片消息。
	 * 
	 */
	private static void reSendContactMessage(Activity activity, String chatterUID, String chatterUserName, ContactMeta contactMeta)
	{
		// The stored ContactMeta is sent again; sendContactMessageAsync creates a new fingerprint
		// and local record for it.
		TMessageHelper.sendContactMessageAsync(activity, chatterUID, chatterUserName, contactMeta, null);
	}
	
	/**
	 * 重发位置消息。
	 * 
	 */
	private static void reSendLocationMessage(Activity activity, String chatterUID, String chatterUserName, LocationMeta locationMeta)
	{
		TMessageHelper.sendLocationMessageAsync(activity, chatterUID, chatterUserName, locationMeta, null);
	}
}
