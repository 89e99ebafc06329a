/*
 * Binds the shared chat-history logic to the chat_history table, with friend_uid as the
 * conversation column and no row limit, so findHistory returns a conversation's whole stored
 * history.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;

/**
 * 好友聊天（及临时聊天）记录表：每行一条消息，按“本地用户uid + 对方uid”区分会话。
 * <p>
 * 用法：getInstance(context) → open() → 增删查 → close()。
 */
public class ChatHistoryTable extends ChatHistoryTableRoot
{
	public final static String TABLE_NAME = "chat_history";

	public final static String CREATE_SQL = createSql(TABLE_NAME, "friend_uid");

	private ChatHistoryTable(Context context)
	{
		super(context, TABLE_NAME, "friend_uid", null);
	}

	/**
	 * 取得一个表操作对象（每次一个新对象，数据库连接由 {@link DBHelper} 共用）。
	 */
	public static ChatHistoryTable getInstance(Context context)
	{
		return new ChatHistoryTable(context);
	}
}
