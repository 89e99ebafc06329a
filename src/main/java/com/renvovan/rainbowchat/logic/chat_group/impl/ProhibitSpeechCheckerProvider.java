/*
 * Keeps one speech-rate checker per group id for the life of the process: getChecker creates it on
 * first request, stores it in the singleton's map and returns that same object on every later
 * call, and nothing here removes it.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import java.util.HashMap;

/**
 * 群聊发言频率检测器的提供者：每个群（按群id）一个 {@link ProhibitSpeechChecker}，
 * 在整个APP运行期间保留，这样离开再进入群聊界面时禁言状态依然有效。
 */
public class ProhibitSpeechCheckerProvider
{
	private static ProhibitSpeechCheckerProvider instance = null;

	/** 键是群id */
	private HashMap<String, ProhibitSpeechChecker> checkers = new HashMap<String, ProhibitSpeechChecker>();

	public static synchronized ProhibitSpeechCheckerProvider getInstance()
	{
		if(instance == null)
			instance = new ProhibitSpeechCheckerProvider();
		return instance;
	}

	/**
	 * 取得指定群的发言检测器（没有时新建一个）。
	 *
	 * @param gid 群id
	 */
	public ProhibitSpeechChecker getChecker(String gid)
	{
		ProhibitSpeechChecker checker = checkers.get(gid);
		if(checker == null)
		{
			// The checker is named "群" plus the group id, e.g. gid "8" gives "群8".
			checker = new ProhibitSpeechChecker("群"+gid);
			checkers.put(gid, checker);
		}
		return checker;
	}
}
