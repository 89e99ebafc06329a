package com.renvovan.rainbowchat;

/**
 * APP全局常量定义。
 */
public class Const
{
	/** 会话类型：好友聊天 */
	public final static String CHAT_TYPE_FREIDN$CHAT = "0";
	/** 会话类型：陌生人（临时）聊天 */
	public final static String CHAT_TYPE_GUEST$CHAT = "1";
	/** 会话类型：群聊 */
	public final static String CHAT_TYPE_GROUP$CHAT = "2";
}
