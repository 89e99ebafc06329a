/*
 * Collects the device's maker, model, Android release string and screen size in pixels once, in
 * the constructor, and exposes them through getters only, so the values stay as they were when the
 * object was built.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 当前移动设备的相关数据（登录时以JSON格式提交给服务端，各getter即JSON的字段）。
 */
public class BusinessIntelligence
{
	/** 设备厂商 */
	private String manufacturer = null;
	/** 设备型号 */
	private String model = null;
	/** 系统版本 */
	private String osVersion = null;
	/** 屏幕宽度（像素） */
	private int screenWidth = 0;
	/** 屏幕高度（像素） */
	private int screenHeight = 0;

	public BusinessIntelligence(Activity activity)
	{
		this.manufacturer = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.osVersion = Build.VERSION.RELEASE;
		// Pixel sizes follow the orientation at construction time: a 1080x2340 screen read in
		// landscape gives width 2340 and height 1080.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getModel()
	{
		return model;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}
}
