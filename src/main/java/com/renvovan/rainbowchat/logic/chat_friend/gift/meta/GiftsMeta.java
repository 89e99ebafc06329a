/*
 * Caches the full gift list and a loaded flag. GiftsToolsUIWraper appends to the live list
 * returned by getGiftsData() and then sets the flag. showGiftDrawable() maps a gift's drawable
 * name to an app resource at runtime.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 全部礼物的信息（从服务端加载一次后缓存）。
 */
public class GiftsMeta
{
	/** 是否已从服务端加载过 */
	private boolean hasLoaded = false;
	/** 全部礼物 */
	private ArrayList<Gift> giftsData = new ArrayList<Gift>();

	/**
	 * 显示礼物图片。
	 *
	 * @param resDrawableId 礼物图片的drawable资源名，本APP中没有此资源时不显示
	 */
	public static void showGiftDrawable(Context context, ImageView imageView, String resDrawableId)
	{
		// getIdentifier returns 0 when no drawable has that name, and then the ImageView is left
		// as it was.
		int resId = context.getResources().getIdentifier(resDrawableId, "drawable", context.getPackageName());
		if(resId != 0)
			imageView.setImageResource(resId);
	}

	/**
	 * 按礼物标识取得礼物。
	 *
	 * @return 没有此礼物时返回null
	 */
	public Gift getGift(String giftIdent)
	{
		// Linear scan by ident; if idents repeat, the first match wins.
		for(Gift g : giftsData)
		{
			if(g.getGift_ident().equals(giftIdent))
				return g;
		}
		return null;
	}

	public ArrayList<Gift> getGiftsData()
	{
		return giftsData;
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
