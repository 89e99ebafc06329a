package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * 由定位结果（或逆地址解析结果）转成的位置点：在地图SDK的{@link PoiItem}之上多了一个用于显示的详细地址。
 */
public class GetLocationPOIEntity extends PoiItem
{
	/** 用于显示的详细地址 */
	private String contentForShow = null;

	/**
	 * @param id 位置点id（可为空）
	 * @param point 经纬度
	 * @param title 位置名称
	 * @param snippet 地址
	 */
	public GetLocationPOIEntity(String id, LatLonPoint point, String title, String snippet)
	{
		super(id, point, title, snippet);
	}

	public String getContentForShow()
	{
		return contentForShow;
	}

	public void setContentForShow(String contentForShow)
	{
		this.contentForShow = contentForShow;
	}
}
