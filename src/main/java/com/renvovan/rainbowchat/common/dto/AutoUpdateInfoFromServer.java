/*
 * Read-only holder for the server's update answer: it has only getters, so each field keeps its
 * default, false or null, until something writes the private fields directly.
 */
package com.renvovan.rainbowchat.common.dto;

/**
 * 服务端返回的APP版本更新信息（登录时的update_info、检查更新时的返回值）。
 */
public class AutoUpdateInfoFromServer
{
	/** 是否有新版本需要更新 */
	private boolean needUpdate = false;
	/** 最新版本的版本号 */
	private String latestClientAPKVercionCode = null;
	/** 最新版本APK文件的大小（字节） */
	private String latestClientAPKFileSize = null;
	/** 最新版本APK文件的下载地址 */
	private String latestClientAPKURL = null;

	public boolean isNeedUpdate()
	{
		return needUpdate;
	}

	public String getLatestClientAPKVercionCode()
	{
		return latestClientAPKVercionCode;
	}

	/**
	 * The size arrives as a string and must be parsed before any arithmetic.
	 */
	public String getLatestClientAPKFileSize()
	{
		return latestClientAPKFileSize;
	}

	public String getLatestClientAPKURL()
	{
		return latestClientAPKURL;
	}
}
