/*
 * Tells whether the default locale is Simplified Chinese: language zh with either country CN or
 * script Hans, so zh-Hant-TW gives false.
 */
package com.renvovan.rainbowchat.utils;

import java.util.Locale;

/**
 * 语言相关的工具方法（用于选择中文或英文版的网页等）。
 */
public class LaguageHelper
{
	/**
	 * 当前系统语言是否是简体中文。
	 *
	 * @return true表示是简体中文（中国大陆或简体字的中文）
	 */
	public static boolean isChinese_SimplifiedChinese()
	{
		Locale locale = Locale.getDefault();
		return "zh".equals(locale.getLanguage())
				&& ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()));
	}
}
