/*
 * Caches one user's gift counts keyed by gift ident, plus a flag that tells loaders whether the
 * server copy was fetched. getGiftCounts() returns the live map, which GiftsToolsUIWraper clears
 * and refills in place.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import java.util.HashMap;

/**
 * 一个用户礼物包中的礼物（礼物标识 -> 数量，从服务端加载一次后缓存）。
 */
public class GiftInPackageMeta
{
	/** 礼物包所属用户的uid */
	private String uid = null;
	/** 是否已从服务端加载过 */
	private boolean hasLoaded = false;
	/** 礼物标识 -> 拥有的数量 */
	private HashMap<String, Integer> giftCounts = new HashMap<String, Integer>();

	public GiftInPackageMeta(String uid)
	{
		this.uid = uid;
	}

	/**
	 * 返回拥有的某礼物的数量（没有时为0）.
	 */
	public int getGiftCount(String giftIdent)
	{
		// A missing ident counts as 0, so callers can test "> 0" without a null check.
		Integer count = giftCounts.get(giftIdent);
		return count == null ? 0 : count;
	}

	public HashMap<String, Integer> getGiftCounts()
	{
		return giftCounts;
	}

	public String getUid()
	{
		return uid;
	}

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	public void setHasLoaded(boolean hasLoaded)
	{
		this.hasLoaded = hasLoaded;
	}
}
