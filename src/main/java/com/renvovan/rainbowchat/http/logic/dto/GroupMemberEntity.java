/*
 * Plain holder for one group member's ids, names and avatar file. Unlike GroupEntity it is not
 * Serializable, and the transient selected flag holds only the screen's selection state, which
 * starts as false.
 */
package com.renvovan.rainbowchat.http.logic.dto;

/**
 * 群成员信息。
 * <p>
 * 字段名即服务端JSON的键名。
 */
public class GroupMemberEntity
{
	private String g_id = null;
	private String user_uid = null;
	private String nickname = null;
	/** 在本群的昵称 */
	private String nickname_ingroup = null;
	private String userAvatarFileName = null;

	/** 列表中是否被选中（仅界面使用，不序列化） */
	private transient boolean selected = false;

	public String getG_id()
	{
		return g_id;
	}

	public void setG_id(String g_id)
	{
		this.g_id = g_id;
	}

	public String getUser_uid()
	{
		return user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	/**
	 * There is no setter, so the in-group nickname can only be read here.
	 */
	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
