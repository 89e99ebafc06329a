package com.renvovan.rainbowchat.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON与Java对象之间的转换工具（基于Gson，JSON的键名即对象的字段名）。
 */
public class JsonUtil
{
	private final static Gson GSON = new Gson();

	/**
	 * 把JSON对象文本转换成指定类型的对象。
	 *
	 * @param json JSON文本
	 * @param clazz 目标类型
	 * @return 转换后的对象，json为null或空串时返回null
	 */
	public static <T> T StringToJson(String json, Class<T> clazz)
	{
		return GSON.fromJson(json, clazz);
	}

	/**
	 * 把JSON数组中的每个元素转换成指定类型的对象。
	 *
	 * @param jsonArray JSON数组
	 * @param clazz 元素的目标类型
	 * @return 对象列表（顺序同数组）
	 */
	public static <T> List<T> ListFromJsonArray(JsonArray jsonArray, Class<T> clazz)
	{
		List<T> list = new ArrayList<T>();
		for(JsonElement e : jsonArray)
			list.add(GSON.fromJson(e, clazz));
		return list;
	}
}
