/*
 * Holds one gift's strings and offers getters only; nothing in this class sets the fields.
 * gift_ident is the key used for package counts and GiftsMeta lookups.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

/**
 * 一种礼物的信息（来自服务端）。
 */
public class Gift
{
	/** 礼物标识（礼物消息的内容即此标识） */
	private String gift_ident = null;
	/** 价格 */
	private String price = null;
	/** 礼物图片的drawable资源名 */
	private String res_drawable_id = null;
	/** 索取礼物时显示的话术 */
	private String res_dialogue = null;

	public String getGift_ident()
	{
		return gift_ident;
	}

	public String getPrice()
	{
		return price;
	}

	public String getRes_drawable_id()
	{
		return res_drawable_id;
	}

	public String getRes_dialogue()
	{
		return res_dialogue;
	}
}
