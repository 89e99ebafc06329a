/*
 * Re-sends one of the user's own friend-chat messages by switching on its type code to the
 * matching send routine. Text, image, voice and gift types take their payload from getText(): the
 * text itself, a local file path, or a gift ident. File, short-video, contact and location types
 * cast getTextObject() to their meta class. A null message, an incoming message or an unknown type
 * ends in a prompt dialog instead.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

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
 * 好友聊天消息的重发辅助类。
 *
 * @see com.renvovan.rainbowchat.logic.chat_guest.utils.TReSendHelper
 */
public class ReSendHelper
{
	/**
	 * 通用的消息重发逻辑总调度方法。
	 *
	 * @param activity
	 * @param m 要重发的消息
	 * @param friendUID 聊天好友的uid
	 */
	public static void reSend(Activity activity, Message m, String friendUID)
	{
		// 只有自己发出的消息才能重发
		if(m != null && m.isOutgoing())
		{
			// 类型与MessageHelper发送时的一致：0 文本，1 图片，2 语音，3 赠送礼物，4 索要礼物，5 文件，6 短视频，7 名片，8 位置
			switch(m.getMsgType())
			{
				case 0:
					MessageHelper.sendPlainTextMessageAsync(activity, friendUID, m.getText(), null);
					break;
				case 1:
					reSendImageMessage(activity, friendUID, m.getText());
					break;
				case 2:
					reSendVoiceMessage(activity, friendUID, m.getText());
					break;
				case 3:
					// For gift types, getText() holds the gift ident, which goes out again as a
					// send (3) or a request (4).
					MessageHelper.sendGift$For$SendMessageAsync(activity, friendUID, m.getText(), null);
					break;
				case 4:
					MessageHelper.sendGift$For$GetMessageAsync(activity, friendUID, m.getText(), null);
					break;
				case 5:
					// File and short-video resends take the local path and MD5 stored in the
					// FileMeta, not getText().
					FileMeta fileMeta = (FileMeta)m.getTextObject();
					SendFileProcessor.doSendLogic(activity, friendUID, null, Const.CHAT_TYPE_FREIDN$CHAT, fileMeta.getFilePath(), fileMeta.getFileMd5());
					break;
				case 6:
					FileMeta shortFileMeta = (FileMeta)m.getTextObject();
					SendShortVideoProcessor.doSendLogic(activity, friendUID, null, Const.CHAT_TYPE_FREIDN$CHAT, shortFileMeta.getFilePath(), shortFileMeta.getFileMd5());
					break;
				case 7:
					MessageHelper.sendContactMessageAsync(activity, friendUID, (ContactMeta)m.getTextObject(), null);
					break;
				case 8:
					MessageHelper.sendLocationMessageAsync(activity, friendUID, (LocationMeta)m.getTextObject(), null);
					break;
				default:
					// Any type outside 0–8 gets a dialog naming it; for example, type 9 is
					// reported as unsupported.
					WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt)
							, "暂时不支持重发类型为"+m.getMsgType()+"的消息！");
					break;
			}
		}
		else
		{
			// Reached both for a null message and for an incoming one.
			WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt)
					, "数据不完整，无法进行消息重发！");
		}
	}

	/**
	 * 重发图片消息（getText()为图片文件的本地路径）.
	 */
	private static void reSendImageMessage(Context context, String friendUID, String imageFilePath)
	{
		// The path comes straight from the message's getText().
		PreviewAndSendActivity.doSendLogic(context, friendUID, Const.CHAT_TYPE_FREIDN$CHAT, imageFilePath);
	}

	/**
	 * 重发语音消息（getText()为语音文件的本地路径）。
	 */
	private static void reSendVoiceMessage(Context context, String friendUID, String voicePath)
	{
		// The voice file's local path comes from the message's getText().
		SendVoiceProcessor.doSendLogic(context, friendUID, Const.CHAT_TYPE_FREIDN$CHAT, voicePath);
	}
}
