/*
 * Holds the uid, device info and OS type for a logout, each null by default; the class has setters
 * but no getters.
 */
package com.selsatec.framework.dto;

/**
 * 提交到服务端的注销信息。
 */
public class LogoutInfo
{
	private String uid = null;
	private String deviceInfo = null;
	private String osType = null;

	public void setUid(String uid)
	{
		this.uid = uid;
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
