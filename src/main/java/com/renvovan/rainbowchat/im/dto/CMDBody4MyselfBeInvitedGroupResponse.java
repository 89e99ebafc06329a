/*
 * Body of an invitation notice. groupInfo is cached or refreshed, and inviteNickName goes into the
 * system line; a null groupInfo makes that dispatch throw and be logged.
 */
package com.renvovan.rainbowchat.im.dto;

import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;

/**
 * 服务端通知：我被邀请加入了一个群。
 */
public class CMDBody4MyselfBeInvitedGroupResponse
{
	/** 邀请人uid */
	private String inviteUid = null;
	/** 邀请人昵称 */
	private String inviteNickName = null;
	/** 被加入的群 */
	private GroupEntity groupInfo = null;

	public String getInviteUid()
	{
		return inviteUid;
	}

	public String getInviteNickName()
	{
		return inviteNickName;
	}

	public GroupEntity getGroupInfo()
	{
		return groupInfo;
	}
}
