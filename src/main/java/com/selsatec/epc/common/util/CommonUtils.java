package com.selsatec.epc.common.util;

import java.util.Locale;

/**
 * 通用工具方法。
 */
public class CommonUtils
{
	/**
	 * 把字节数转换成便于阅读的文件大小，如：“512 B”、“1.50 KB”、“2.35 MB”、“1.02 GB”。
	 *
	 * @param size 字节数
	 * @param scale 保留的小数位数（B为单位时不保留小数）
	 * @return 便于阅读的文件大小文字
	 */
	public static String getConvenientFileSize(long size, int scale)
	{
		if(size < 1024)
			return size + " B";

		String[] units = new String[]{"KB", "MB", "GB"};
		double value = size / 1024d;
		int unitIndex = 0;
		while(value >= 1024 && unitIndex < units.length - 1)
		{
			value = value / 1024;
			unitIndex++;
		}
		return String.format(Locale.US, "%." + scale + "f", value) + " " + units[unitIndex];
	}

	/**
	 * 把字符串转换成int，无法转换时返回0。
	 *
	 * @see #getIntValue(String, int)
	 */
	public static int getIntValue(String str)
	{
		return getIntValue(str, 0);
	}

	/**
	 * 把字符串（前后的空白将被忽略）转换成int。
	 *
	 * @param str 要转换的字符串
	 * @param defaultValue 为null或无法转换时返回的值
	 * @return 转换结果
	 */
	public static int getIntValue(String str, int defaultValue)
	{
		if(str == null)
			return defaultValue;

		try
		{
			return Integer.parseInt(str.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * 字符串是否为null或空串。
	 */
	public static boolean isStringEmpty(String str)
	{
		return isStringEmpty(str, false);
	}

	/**
	 * 字符串是否为null或空串。
	 *
	 * @param str 要判断的字符串
	 * @param trim true表示先去掉前后的空白再判断（即只含空白的字符串也视为空）
	 */
	public static boolean isStringEmpty(String str, boolean trim)
	{
		if(str == null)
			return true;
		return (trim ? str.trim() : str).length() == 0;
	}

	/**
	 * 截断字符串：超过指定长度时只保留前面maxLength个字符。
	 *
	 * @param str 要截断的字符串（为null时返回null）
	 * @param maxLength 最大长度
	 * @return 截断后的字符串
	 */
	public static String truncString(String str, int maxLength)
	{
		if(str != null && str.length() > maxLength)
			return str.substring(0, maxLength);
		return str;
	}
}
