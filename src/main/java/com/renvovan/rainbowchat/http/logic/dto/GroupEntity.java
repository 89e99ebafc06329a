/*
 * Serializable record of one group with string-typed fields, including the member count and times.
 * isWorldChat recognises the world channel by its fixed gid. update copies every field from a
 * newer instance, so a cached object is refreshed in place and keeps its identity for anyone who
 * holds it.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 群（或讨论组）信息。
 * <p>
 * 字段名即服务端JSON的键名。
 */
public class GroupEntity implements Serializable
{
	/** “世界频道”的群id */
	private final static String WORLD_CHAT_GID = "-1";

	private String g_id = null;
	private String g_name = null;
	/** 群主uid */
	private String g_owner_user_uid = null;
	/** 群主昵称 */
	private String g_owner_name = null;
	/** 群成员数 */
	private String g_member_count = null;
	private String create_time = null;
	/** 群公告 */
	private String g_notice = null;
	/** 最后修改群公告的人的uid */
	private String g_notice_updateuid = null;
	/** 最后修改群公告的人的昵称 */
	private String g_notice_updatenick = null;
	/** 群公告最后修改时间 */
	private String g_notice_updatetime = null;
	/** 我在本群的昵称 */
	private String nickname_ingroup = null;

	/**
	 * 是否是“世界频道”。
	 *
	 * @param gid 群id
	 * @return true表示是
	 */
	public static boolean isWorldChat(String gid)
	{
		// Calling equals on the constant makes a null gid return false instead of throwing.
		return WORLD_CHAT_GID.equals(gid);
	}

	/**
	 * 用服务端返回的最新数据更新本对象的全部属性。
	 */
	public void update(GroupEntity fromServer)
	{
		// The id is copied too, so passing another group's data turns this object into that group;
		// a null argument throws NullPointerException.
		this.g_id = fromServer.g_id;
		this.g_name = fromServer.g_name;
		this.g_owner_user_uid = fromServer.g_owner_user_uid;
		this.g_owner_name = fromServer.g_owner_name;
		this.g_member_count = fromServer.g_member_count;
		this.create_time = fromServer.create_time;
		this.g_notice = fromServer.g_notice;
		this.g_notice_updateuid = fromServer.g_notice_updateuid;
		this.g_notice_updatenick = fromServer.g_notice_updatenick;
		this.g_notice_updatetime = fromServer.g_notice_updatetime;
		this.nickname_ingroup = fromServer.nickname_ingroup;
	}

	public String getG_id()
	{
		return g_id;
	}

	public void setG_id(String g_id)
	{
		this.g_id = g_id;
	}

	public String getG_name()
	{
		return g_name;
	}

	public void setG_name(String g_name)
	{
		this.g_name = g_name;
	}

	public String getG_owner_user_uid()
	{
		return g_owner_user_uid;
	}

	public void setG_owner_user_uid(String g_owner_user_uid)
	{
		this.g_owner_user_uid = g_owner_user_uid;
	}

	public String getG_owner_name()
	{
		return g_owner_name;
	}

	public void setG_owner_name(String g_owner_name)
	{
		this.g_owner_name = g_owner_name;
	}

	/**
	 * The count is kept as a string and must be parsed before comparing or adding.
	 */
	public String getG_member_count()
	{
		return g_member_count;
	}

	public void setG_member_count(String g_member_count)
	{
		this.g_member_count = g_member_count;
	}

	/**
	 * There is no setter; create_time changes only through update.
	 */
	public String getCreate_time()
	{
		return create_time;
	}

	public String getG_notice()
	{
		return g_notice;
	}

	public void setG_notice(String g_notice)
	{
		this.g_notice = g_notice;
	}

	public String getG_notice_updateuid()
	{
		return g_notice_updateuid;
	}

	public void setG_notice_updateuid(String g_notice_updateuid)
	{
		this.g_notice_updateuid = g_notice_updateuid;
	}

	public String getG_notice_updatenick()
	{
		return g_notice_updatenick;
	}

	public void setG_notice_updatenick(String g_notice_updatenick)
	{
		this.g_notice_updatenick = g_notice_updatenick;
	}

	public String getG_notice_updatetime()
	{
		return g_notice_updatetime;
	}

	public void setG_notice_updatetime(String g_notice_updatetime)
	{
		this.g_notice_updatetime = g_notice_updatetime;
	}

	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	public void setNickname_ingroup(String nickname_ingroup)
	{
		this.nickname_ingroup = nickname_ingroup;
	}
}
