/*
 * Holds the schema and the read/write logic shared by the friend and group chat-history tables.
 * Subclasses supply only the table name, the conversation column name and an optional row limit
 * through the constructor. Reads and deletes filter on account uid plus that column, while status
 * updates match by fingerprint. As with the other tables, open() must be called before any
 * operation, because each one uses the shared writable database held in db.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.util.ArrayList;

/**
 * 聊天记录表（好友聊天、群聊）共用的表结构和增删查改：每行一条消息，按“本地用户uid + 会话对象id”区分会话。
 * <p>
 * 用法：getInstance(context) → open() → 增删查 → close()。
 */
abstract class ChatHistoryTableRoot
{
	/** 聊天记录的保存期限（天），超出的记录在读取历史时删除 */
	private final static int KEEP_DAYS = 30;

	private Context context = null;
	private SQLiteDatabase db = null;
	private String tableName = null;
	/** 会话对象的列名（好友uid或群id） */
	private String targetColumn = null;
	/** 每次读取的最多条数（null表示不限） */
	private String limit = null;

	ChatHistoryTableRoot(Context context, String tableName, String targetColumn, String limit)
	{
		this.context = context;
		this.tableName = tableName;
		this.targetColumn = targetColumn;
		this.limit = limit;
	}

	/**
	 * 建表语句。
	 */
	static String createSql(String tableName, String targetColumn)
	{
		// targetColumn is spliced into the SQL text, so it must be a valid column name. The same
		// name is later used in every WHERE clause except the one in updateSendStatus.
		return "create table " + tableName + "("
				+ "_id integer primary key autoincrement"
				+ ", acount_uid text not null"
				+ ", " + targetColumn + " text not null"
				+ ", msg_type integer"
				+ ", text text"
				+ ", date integer"
				+ ", sender_id text"
				+ ", sender_name text"
				+ ", outgoing integer"
				+ ", fp text"
				+ ", send_status integer)";
	}

	public void open()
	{
		db = DBHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * 本对象不再使用数据库（共用的连接保持打开，供其它表继续使用）。
	 */
	public void close()
	{
		db = null;
	}

	/**
	 * 插入一条聊天记录。
	 *
	 * @param acountUid 本地用户uid
	 * @param targetId 会话对象的id（好友uid或群id）
	 * @param m 消息
	 */
	public void insertHistory(String acountUid, String targetId, Message m)
	{
		ContentValues v = new ContentValues();
		v.put("acount_uid", acountUid);
		v.put(targetColumn, targetId);
		v.put("msg_type", m.getMsgType());
		v.put("text", m.getText());
		v.put("date", m.getDate());
		v.put("sender_id", m.getSenderId());
		v.put("sender_name", m.getSenderDisplayName());
		v.put("outgoing", m.isOutgoing() ? 1 : 0);
		v.put("fp", m.getFingerPrintOfProtocal());
		v.put("send_status", m.getSendStatus());
		db.insert(tableName, null, v);
	}

	/**
	 * 查询本会话的聊天记录（最新的在前）。上次运行时直到退出都没得到应答的发出消息显示为发送失败（可重发）。
	 */
	public ArrayList<Message> findHistory(String acountUid, String targetId)
	{
		ArrayList<Message> list = new ArrayList<Message>();
		Cursor c = db.query(tableName, null, "acount_uid=? and " + targetColumn + "=?"
				, new String[]{acountUid, targetId}, null, null, "date desc, _id desc", limit);
		try
		{
			while(c.moveToNext())
			{
				Message m = new Message(
						c.getInt(c.getColumnIndexOrThrow("msg_type"))
						, c.getString(c.getColumnIndexOrThrow("text"))
						, c.getLong(c.getColumnIndexOrThrow("date"))
						, c.getString(c.getColumnIndexOrThrow("sender_id"))
						, c.getString(c.getColumnIndexOrThrow("sender_name"))
						, c.getInt(c.getColumnIndexOrThrow("outgoing")) == 1
						, c.getString(c.getColumnIndexOrThrow("fp")));
				int sendStatus = c.getInt(c.getColumnIndexOrThrow("send_status"));
				// An outgoing row whose stored status is 0 is returned as 2. For example, outgoing
				// with 0 gives 2, incoming with 0 stays 0, and outgoing with 1 stays 1. Only the
				// returned object changes; the stored row keeps its value.
				m.setSendStatus(m.isOutgoing() && sendStatus == 0 ? 2 : sendStatus);
				list.add(m);
			}
			// Returning inside try still runs the finally block, so the cursor is closed after the
			// list is built.
			return list;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * 删除本会话的全部聊天记录。
	 */
	public void deleteHistory(String acountUid, String targetId)
	{
		db.delete(tableName, "acount_uid=? and " + targetColumn + "=?", new String[]{acountUid, targetId});
	}

	/**
	 * 删除本会话超出保存期限的聊天记录。
	 *
	 * @return 删除的行数
	 */
	public long deleteOldHistory(String acountUid, String targetId)
	{
		// Thirty days in milliseconds is 30 × 24 × 3600 × 1000 = 2,592,000,000, which is beyond
		// int range; the 24L literal makes the whole product a long.
		long keepFrom = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000;
		// Deletes rows dated before the cutoff. The bound string is compared numerically against
		// the integer date column, and the int row count is widened to long.
		return db.delete(tableName, "acount_uid=? and " + targetColumn + "=? and date<?"
				, new String[]{acountUid, targetId, String.valueOf(keepFrom)});
	}

	/**
	 * 更新一条发出的消息的发送状态（收到QoS应答或发送失败时）。
	 *
	 * @param fp 消息指纹码
	 * @param sendStatus 见 {@link Message#getSendStatus()}
	 */
	public void updateSendStatus(String acountUid, String fp, int sendStatus)
	{
		ContentValues v = new ContentValues();
		v.put("send_status", sendStatus);
		// The match uses account uid and fingerprint only, not the conversation column, so every
		// row of this account in this table with that fp is updated.
		db.update(tableName, v, "acount_uid=? and fp=?", new String[]{acountUid, fp});
	}
}
