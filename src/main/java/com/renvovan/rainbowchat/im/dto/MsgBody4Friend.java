package com.renvovan.rainbowchat.im.dto;

/**
 * 好友聊天消息体（以JSON格式作为IM消息内容发出）。
 */
public class MsgBody4Friend
{
	/** 消息类型，见 {@link MsgType} */
	private int ty = 0;
	/** 发送者uid */
	private String f = null;
	/** 接收者uid */
	private String t = null;
	/** 消息内容 */
	private String m = null;

	/**
	 * 构造一个好友聊天消息体。
	 *
	 * @param fromUid 发送者uid
	 * @param toUid 接收者uid
	 * @param msg 消息内容
	 * @param msgType 消息类型，见 {@link MsgType}
	 */
	public static MsgBody4Friend constructFriendChatMsgBody(String fromUid, String toUid, String msg, int msgType)
	{
		MsgBody4Friend body = new MsgBody4Friend();
		body.ty = msgType;
		body.f = fromUid;
		body.t = toUid;
		body.m = msg;
		return body;
	}
}
