package com.renvovan.rainbowchat.im.dto;

/**
 * 陌生人（临时）聊天消息体。
 * <p>
 * 发出时由服务端转发（IM消息的接收者为"0"），真正的接收者在t中；收到时服务端会带上发送者的头像文件名。
 */
public class MsgBody4Guest
{
	/** 消息类型，见 {@link MsgType} */
	private int ty = 0;
	/** 发送者uid */
	private String f = null;
	/** 发送者昵称 */
	private String nickName = null;
	/** 接收者uid */
	private String t = null;
	/** 消息内容 */
	private String m = null;
	/** 发送者的头像文件名 */
	private String userAvatarFileName = null;

	/**
	 * 构造一个临时聊天消息体。
	 *
	 * @param msgType 消息类型，见 {@link MsgType}
	 * @param fromUid 发送者uid
	 * @param fromNickName 发送者昵称
	 * @param toUid 接收者uid
	 * @param msg 消息内容
	 */
	public static MsgBody4Guest constructGuestChatMsgBody(int msgType, String fromUid, String fromNickName, String toUid, String msg)
	{
		MsgBody4Guest body = new MsgBody4Guest();
		body.ty = msgType;
		body.f = fromUid;
		body.nickName = fromNickName;
		body.t = toUid;
		body.m = msg;
		return body;
	}

	public int getTy()
	{
		return ty;
	}

	public String getF()
	{
		return f;
	}

	public String getNickName()
	{
		return nickName;
	}

	public String getM()
	{
		return m;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}
}
