/*
 * Body of a group-rename notice. The rename dispatch reads the gid, the new name and the changer's
 * nickname; changedByUid is not read there.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 服务端通知：群名被修改了。
 */
public class CMDBody4GroupNameChangedNotification
{
	/** 群id */
	private String gid = null;
	/** 新群名 */
	private String newGroupName = null;
	/** 修改人uid */
	private String changedByUid = null;
	/** 修改人昵称 */
	private String changedByNickName = null;

	public String getGid()
	{
		return gid;
	}

	public String getNewGroupName()
	{
		return newGroupName;
	}

	public String getChangedByUid()
	{
		return changedByUid;
	}

	public String getChangedByNickName()
	{
		return changedByNickName;
	}
}
