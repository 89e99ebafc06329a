/*
 * Holds a login name, password and auto-login flag, and converts to and from JSON with Gson for
 * storage in preferences.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 登陆信息保存类（用于用户在登陆界面勾选了“记住密码”）。
 */
public class LoginInfoToSave implements Serializable
{
	/** Log tag */
	public static final String TAG = LoginInfoToSave.class.getSimpleName();
	
	/** 用户登陆帐号 */
	private String loginName = null;
	/** 登陆时输入的密码 */
	private String loginPsw = null;
	/** 是否记住用户的登陆信息（现在是登陆时用密码的，所以这里其实是“记住密码”功能） */
	private boolean autoLogin = true;
	
	/**
	 * autoLogin stays true unless setAutoLogin changes it.
	 */
	public LoginInfoToSave(String loginName, String loginPsw)
	{
		this.loginName = loginName;
		this.loginPsw = loginPsw;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	public void setLoginPsw(String loginPsw)
	{
		this.loginPsw = loginPsw;
	}

	public void setAutoLogin(boolean autoLogin)
	{
		this.autoLogin = autoLogin;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public String getLoginPsw()
	{
		return loginPsw;
	}

	public boolean isAutoLogin()
	{
		return autoLogin;
	}
	
	public static String toJSON(LoginInfoToSave obj)
	{
		return new Gson().toJson(obj);
	}
	
	/**
	 * Any Gson parse error is logged as a warning and returns null, so callers must handle null.
	 */
	public static LoginInfoToSave fromJSON(String json)
	{
		try
		{
			return new Gson().fromJson(json, LoginInfoToSave.class);
		}
		catch(Exception e)
		{
			Log.w(TAG, e);
		}
		return null;
	}
}
