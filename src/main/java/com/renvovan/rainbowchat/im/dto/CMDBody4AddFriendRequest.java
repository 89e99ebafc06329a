/*
 * The requesting uid, the target uid and the verification text are set through these setters; none
 * of them can be read back here.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 加好友请求指令（A发给服务端，由服务端转给B）。
 */
public class CMDBody4AddFriendRequest
{
	/** 发起请求的本地用户uid */
	private String localUserUid = null;
	/** 要加为好友的用户uid */
	private String friendUserUid = null;
	/** 验证信息 */
	private String desc = null;

	public void setLocalUserUid(String localUserUid)
	{
		this.localUserUid = localUserUid;
	}

	public void setFriendUserUid(String friendUserUid)
	{
		this.friendUserUid = friendUserUid;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
}
