/*
 * Assigns ListView item view types to chat messages by reflection. The constructor maps each field
 * value declared in MsgType to its declaration index. getItemViewType() returns that index for
 * sent rows and adds the map size for received rows, which gives twice the map size in total. A
 * single instance is created lazily by getInstance().
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.util.Log;

import com.renvovan.rainbowchat.im.dto.MsgType;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 聊天列表Adapter中需要的工具类。
 * 本类的职责：完成聊天消息的type管理。
 *
 */
public class ChattingListItemTypeManager
{
	private static final String TAG = ChattingListItemTypeManager.class.getSimpleName();

	/**
	 * Maps each MsgType constant's value to its index. If two constants share a value, the later
	 * index replaces the earlier one, so each value must be distinct for the indices to stay below
	 * size().
	 */
	private HashMap<Integer, Integer> fildsIndexForValue = new HashMap<Integer, Integer>();

	/** instance(实例对象). */
	private static ChattingListItemTypeManager instance = null;


	public ChattingListItemTypeManager()
	{
		try
		{
			MsgTypeClass mtc = new MsgTypeClass();
			Field[] fields = MsgType.class.getDeclaredFields();
			// 注意：索引值从【0】开始，getItemViewType()和getViewTypeCount()依此计算type
			for (int i = 0; i < fields.length; i++)
			{
				Field f = fields[i];
				fildsIndexForValue.put(f.getInt(mtc), i);
				Log.i(TAG, "【聊天列表type管理器】>>>> 聊天消息类型常量名="+f.getName()+", 常量值="+f.getInt(mtc)+", 索引值="+i);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "【聊天列表type管理器】【致命错误！】在自动计算聊天列表itemType和itemCount过程中发生错误，请检查您的 com.renvovan.rainbowchat.im.dto.MsgType 接口中定义的常量值！", e);
		}
	}
	
	public class MsgTypeClass implements MsgType
	{
	}

	/**
	 * the instance(single instance).
	 *
	 * @return ChattingListItemTypeManager
	 */
	public static ChattingListItemTypeManager getInstance()
	{
		if (instance == null)
		{
			instance = new ChattingListItemTypeManager();
		}
		return instance;
	}
	
	public int getItemViewType(int commeMsgType, boolean isComMsg)
	{
		try
		{
			// With 10 constants and a value at index 2, a sent row gets type 2 and a received row
			// (isComMsg true) gets 12. An unmapped value makes get() return null, and the
			// NullPointerException from unboxing it is caught, so 0 is returned.
			return isComMsg?(fildsIndexForValue.get(commeMsgType) + fildsIndexForValue.size()):fildsIndexForValue.get(commeMsgType);
		}
		catch (Exception e)
		{
			Log.e(TAG, "【聊天列表type管理器】【致命错误！】getItemViewType()时发生错误，请检查您的 com.renvovan.rainbowchat.im.dto.MsgType 接口中定义的常量值！", e);
		}
		return 0;
	}
	
	public int getViewTypeCount()
	{
		// Sent and received rows each have their own range of types; 10 constants give 20 view
		// types.
		return fildsIndexForValue.size()*2;
	}
}
