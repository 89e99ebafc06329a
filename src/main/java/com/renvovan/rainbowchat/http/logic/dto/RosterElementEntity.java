/*
 * Serializable user record for roster entries, the logged-in user and search results. The online
 * flag changes only through online() and offline(). They call the single static observer with this
 * object, and only when the value actually flips. Because the observer is static, setting it
 * replaces the previous one for every instance.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;
import java.util.Observer;

/**
 * 用户信息（好友列表元素、本地登录用户、查找好友结果等）。
 * <p>
 * 字段名即服务端JSON的键名。
 */
public class RosterElementEntity implements Serializable
{
	/**
	 * 好友在线状态改变时的观察者（全局只有一个，由当前的聊天界面设置）。
	 * <p>
	 * 状态改变时调用 update(null, 本对象)，观察者从中取uid、昵称和 {@link #isOnline()}。
	 */
	private static Observer liveStatusChangeObs = null;

	private String user_uid = null;
	private String nickname = null;
	private String user_mail = null;
	/** 性别："1"男，"0"女 */
	private String user_sex = null;
	private String userAvatarFileName = null;
	/** 个性签名 */
	private String whatsUp = null;
	/** 允许的最大好友数 */
	private String maxFriend = null;
	/** 是否在线 */
	private boolean online = false;
	/** 登录成功后服务端发放的token（用于IM登录和moyu接口鉴权） */
	private String token = null;
	/** Android端必须升级到的最低版本号 */
	private String mustVersion4A = null;
	/** Android端必须升级时的提示文字 */
	private String mustVersionDesc4A = null;

	/**
	 * A null value switches off notifications for every instance.
	 */
	public static void setLiveStatusChangeObs(Observer liveStatusChangeObs)
	{
		RosterElementEntity.liveStatusChangeObs = liveStatusChangeObs;
	}

	/**
	 * 设置为在线状态（状态有变化时通知观察者）。
	 */
	public void online()
	{
		changeLiveStatus(true);
	}

	/**
	 * 设置为离线状态（状态有变化时通知观察者）。
	 */
	public void offline()
	{
		changeLiveStatus(false);
	}

	private void changeLiveStatus(boolean online)
	{
		// Example: a friend that is offline gets online(), the flag flips and the observer is
		// called; a second online() finds no change and stays silent.
		if(this.online != online)
		{
			this.online = online;
			if(liveStatusChangeObs != null)
				liveStatusChangeObs.update(null, this);
		}
	}

	public boolean isOnline()
	{
		return online;
	}

	public boolean isMan()
	{
		// Only "1" counts as male; "0", null or any other value returns false.
		return "1".equals(user_sex);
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

	public String getUser_mail()
	{
		return user_mail;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}

	public String getWhatsUp()
	{
		return whatsUp;
	}

	public String getMaxFriend()
	{
		return maxFriend;
	}

	public String getToken()
	{
		return token;
	}

	public String getMustVersion4A()
	{
		return mustVersion4A;
	}

	public String getMustVersionDesc4A()
	{
		return mustVersionDesc4A;
	}
}
