/*
 * Holds a contact card's uid and nickname as the JSON body of a card message; fromJSON parses it
 * with Gson and logs and returns null on malformed text.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 名片消息的内容（以JSON格式作为消息文本）。
 */
public class ContactMeta implements Serializable
{
	private final static String TAG = ContactMeta.class.getSimpleName();

	/** 名片用户的uid */
	private String uid = null;
	/** 名片用户的昵称 */
	private String nickName = null;

	public ContactMeta(String uid, String nickName)
	{
		this.uid = uid;
		this.nickName = nickName;
	}

	/**
	 * 从JSON文本解析出名片对象。
	 *
	 * @return 解析失败时返回null
	 */
	public static ContactMeta fromJSON(String json)
	{
		try
		{
			// Gson maps JSON keys to the field names uid and nickName, so renaming a field changes
			// the message format; missing keys leave the field null.
			return new Gson().fromJson(json, ContactMeta.class);
		}
		catch (Exception e)
		{
			Log.w(TAG, "名片消息内容解析失败："+json, e);
			return null;
		}
	}

	public String getUid()
	{
		return uid;
	}

	public String getNickName()
	{
		return nickName;
	}
}
