/*
 * Carries a location message body: place title, address, longitude, latitude and the server-side
 * preview image name; the constructor builds it for sending and fromJSON parses received JSON with
 * Gson, logging and returning null on malformed text.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 位置消息的内容（以JSON格式作为消息文本）。
 */
public class LocationMeta implements Serializable
{
	private final static String TAG = LocationMeta.class.getSimpleName();

	/** 位置名称 */
	private String locationTitle = null;
	/** 详细地址 */
	private String locationContent = null;
	/** 经度 */
	private double longitude = 0;
	/** 纬度 */
	private double latitude = 0;
	/** 位置预览图在服务端的文件名 */
	private String prewviewImgFileName = null;

	/**
	 * Longitude comes before latitude in the arguments; swapping them moves the point, e.g.
	 * (116.4, 39.9) would become (39.9, 116.4).
	 */
	public LocationMeta(String locationTitle, String locationContent, double longitude, double latitude, String prewviewImgFileName)
	{
		this.locationTitle = locationTitle;
		this.locationContent = locationContent;
		this.longitude = longitude;
		this.latitude = latitude;
		this.prewviewImgFileName = prewviewImgFileName;
	}

	/**
	 * 从JSON文本解析出位置对象。
	 *
	 * @return 解析失败时返回null
	 */
	public static LocationMeta fromJSON(String json)
	{
		try
		{
			// Missing coordinates parse as 0.0, so a body without them points at longitude 0,
			// latitude 0; the image name key is spelled prewviewImgFileName, as the field is.
			return new Gson().fromJson(json, LocationMeta.class);
		}
		catch (Exception e)
		{
			Log.w(TAG, "位置消息内容解析失败："+json, e);
			return null;
		}
	}

	public String getLocationTitle()
	{
		return locationTitle;
	}

	public String getLocationContent()
	{
		return locationContent;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public String getPrewviewImgFileName()
	{
		return prewviewImgFileName;
	}
}
