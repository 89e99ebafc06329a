package com.renvovan.rainbowchat.im.dto;

/**
 * 群聊消息体。
 * <p>
 * 发出时由服务端转发给群内其它成员（IM消息的接收者为"0"），t为群id。
 */
public class MsgBody4Group
{
	/** 系统信息的发送者uid */
	private final static String SYSTEM_SENDER_UID = "0";

	/** 消息类型，见 {@link MsgType} */
	private int ty = 0;
	/** 发送者uid */
	private String f = null;
	/** 发送者在本群的昵称 */
	private String nickName = null;
	/** 群id */
	private String t = null;
	/** 消息内容 */
	private String m = null;

	/**
	 * 构造一个群聊消息体。
	 *
	 * @param msgType 消息类型，见 {@link MsgType}
	 * @param fromUid 发送者uid
	 * @param nickNameInGroup 发送者在本群的昵称
	 * @param gid 群id
	 * @param msg 消息内容
	 */
	public static MsgBody4Group constructGroupChatMsgBody(int msgType, String fromUid, String nickNameInGroup, String gid, String msg)
	{
		MsgBody4Group body = new MsgBody4Group();
		body.ty = msgType;
		body.f = fromUid;
		body.nickName = nickNameInGroup;
		body.t = gid;
		body.m = msg;
		return body;
	}

	/**
	 * 构造一个群系统信息消息体（本地生成，不发给服务端）。
	 *
	 * @param gid 群id
	 * @param systemInfo 系统信息文本
	 */
	public static MsgBody4Group constructGroupSystenMsgBody(String gid, String systemInfo)
	{
		return constructGroupChatMsgBody(MsgType.TYPE_SYSTEAM$INFO, SYSTEM_SENDER_UID, null, gid, systemInfo);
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
}
