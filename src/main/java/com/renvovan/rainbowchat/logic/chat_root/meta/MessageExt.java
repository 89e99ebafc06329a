package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 聊天消息对象 {@link Message} 的构造方法集合。
 */
public class MessageExt
{
	/**
	 * 构造一条发出的文本消息。
	 *
	 * @param text 文本内容
	 * @param fingerPrint 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_TEXT(String text, String fingerPrint)
	{
		return createChatMsgEntity_OUTGO(0, text, fingerPrint);
	}

	/**
	 * 构造一条发出的“赠送礼物”消息。
	 *
	 * @param giftIdent 礼物标识
	 * @param fingerPrint 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String giftIdent, String fingerPrint)
	{
		return createChatMsgEntity_OUTGO(3, giftIdent, fingerPrint);
	}

	/**
	 * 构造一条发出的“索取礼物”消息。
	 *
	 * @param giftIdent 礼物标识
	 * @param fingerPrint 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$GET(String giftIdent, String fingerPrint)
	{
		return createChatMsgEntity_OUTGO(4, giftIdent, fingerPrint);
	}

	/**
	 * 构造一条发出的名片消息（消息内容为名片的JSON）。
	 *
	 * @param contact 名片
	 * @param fingerPrint 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_CONTACT(ContactMeta contact, String fingerPrint)
	{
		return createChatMsgEntity_OUTGO(7, new Gson().toJson(contact), fingerPrint);
	}

	/**
	 * 构造一条发出的位置消息（消息内容为位置的JSON）。
	 *
	 * @param location 位置
	 * @param fingerPrint 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_LOCATION(LocationMeta location, String fingerPrint)
	{
		return createChatMsgEntity_OUTGO(8, new Gson().toJson(location), fingerPrint);
	}

	private static Message createChatMsgEntity_OUTGO(int msgType, String text, String fingerPrint)
	{
		return new Message(msgType, text, System.currentTimeMillis(), null, null, true, fingerPrint);
	}

	/**
	 * 把收到的一条消息构造为聊天消息对象。
	 *
	 * @param senderId 发送者uid
	 * @param senderDisplayName 发送者的昵称
	 * @param text 消息内容
	 * @param context Context
	 * @param time 消息时间（毫秒）
	 * @param msgType 消息类型
	 */
	public static Message prepareChatMessageData_incoming(String senderId, String senderDisplayName, String text
			, Context context, long time, int msgType)
	{
		return new Message(msgType, text, time, senderId, senderDisplayName, false, null);
	}
}
