/*
 * Mutable holder for the login name, password, client version, device info and OS type, all null
 * by default. Only the name and password can be read back through getters.
 */
package com.selsatec.framework.dto;

/**
 * 提交到服务端的登陆信息。
 */
public class LoginInfo2
{
	private String loginName = null;
	private String loginPsw = null;
	private String clientVersion = null;
	private String deviceInfo = null;
	private String osType = null;

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	public String getLoginPsw()
	{
		return loginPsw;
	}

	public void setLoginPsw(String loginPsw)
	{
		this.loginPsw = loginPsw;
	}

	public void setClientVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	public void setDeviceInfo(String deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
	}
}
