/*
 * Binds the shared chat-history logic to group_chat_history, keyed by gid. Each findHistory read
 * is capped at the 50 newest rows by passing MAX_LOAD_COUNT as the limit.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;

/**
 * 群聊记录表：每行一条消息，按“本地用户uid + 群id”区分会话（世界频道的消息不保存）。
 * <p>
 * 用法：getInstance(context) → open() → 增删查 → close()。
 */
public class GroupChatHistoryTable extends ChatHistoryTableRoot
{
	public final static String TABLE_NAME = "group_chat_history";

	public final static String CREATE_SQL = createSql(TABLE_NAME, "gid");

	/** 每次读取的最多条数（与群聊内存中最多保留的消息数一致） */
	private final static int MAX_LOAD_COUNT = 50;

	private GroupChatHistoryTable(Context context)
	{
		// The limit is passed as text because the query's LIMIT parameter is a String.
		super(context, TABLE_NAME, "gid", String.valueOf(MAX_LOAD_COUNT));
	}

	/**
	 * 取得一个表操作对象（每次一个新对象，数据库连接由 {@link DBHelper} 共用）。
	 */
	public static GroupChatHistoryTable getInstance(Context context)
	{
		return new GroupChatHistoryTable(context);
	}
}
