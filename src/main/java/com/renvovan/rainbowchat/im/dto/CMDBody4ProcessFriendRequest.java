/*
 * Names who answers a friend request and whose request it is; whether it accepts or rejects is not
 * among these fields.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * B处理（同意或拒绝）加好友请求的指令（B发给服务端）。
 */
public class CMDBody4ProcessFriendRequest
{
	/** 处理请求的本地用户（B）uid */
	private String localUserUid = null;
	/** 发起请求的用户（A）uid */
	private String friendUserUid = null;

	public void setLocalUserUid(String localUserUid)
	{
		this.localUserUid = localUserUid;
	}

	public void setFriendUserUid(String friendUserUid)
	{
		this.friendUserUid = friendUserUid;
	}
}
