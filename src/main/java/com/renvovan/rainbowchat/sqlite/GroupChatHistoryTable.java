package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.util.ArrayList;

/**
 * 群聊记录表：每行一条消息，按“本地用户uid + 群id”区分会话（世界频道的消息不保存）。
 * <p>
 * 用法：getInstance(context) → open() → 增删查 → close()。
 */
public class GroupChatHistoryTable
{
	public final static String TABLE_NAME = "group_chat_history";

	public final static String CREATE_SQL = "create table " + TABLE_NAME + "("
			+ "_id integer primary key autoincrement"
			+ ", acount_uid text not null"
			+ ", gid text not null"
			+ ", msg_type integer"
			+ ", text text"
			+ ", date integer"
			+ ", sender_id text"
			+ ", sender_name text"
			+ ", outgoing integer"
			+ ", fp text"
			+ ", send_status integer)";

	/** 每次读取的最多条数（与群聊内存中最多保留的消息数一致） */
	private final static int MAX_LOAD_COUNT = 50;

	private Context context = null;
	private SQLiteDatabase db = null;

	private GroupChatHistoryTable(Context context)
	{
		this.context = context;
	}

	/**
	 * 取得一个表操作对象（每次一个新对象，数据库连接由 {@link DBHelper} 共用）。
	 */
	public static GroupChatHistoryTable getInstance(Context context)
	{
		return new GroupChatHistoryTable(context);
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
	 * 插入一条群聊记录。
	 *
	 * @param acountUid 本地用户uid
	 * @param gid 群id
	 * @param m 消息
	 */
	public void insertHistory(String acountUid, String gid, Message m)
	{
		db.insert(TABLE_NAME, null, ChatHistoryTable.toValues(acountUid, "gid", gid, m));
	}

	/**
	 * 查询本群最近的聊天记录（最新的在前，最多 {@link #MAX_LOAD_COUNT} 条）。
	 */
	public ArrayList<Message> findHistory(String acountUid, String gid)
	{
		Cursor c = db.query(TABLE_NAME, null, "acount_uid=? and gid=?"
				, new String[]{acountUid, gid}, null, null, "date desc, _id desc", String.valueOf(MAX_LOAD_COUNT));
		try
		{
			return ChatHistoryTable.toMessages(c);
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * 删除本群的全部聊天记录。
	 */
	public void deleteHistory(String acountUid, String gid)
	{
		db.delete(TABLE_NAME, "acount_uid=? and gid=?", new String[]{acountUid, gid});
	}

	/**
	 * 删除本群超出保存期限的聊天记录。
	 */
	public void deleteOldHistory(String acountUid, String gid)
	{
		db.delete(TABLE_NAME, "acount_uid=? and gid=? and date<?"
				, new String[]{acountUid, gid, String.valueOf(ChatHistoryTable.keepFrom())});
	}

	/**
	 * 更新一条发出的群聊消息的发送状态（收到QoS应答或发送失败时）。
	 *
	 * @param fp 消息指纹码
	 * @param sendStatus 见 {@link Message#getSendStatus()}
	 */
	public void updateSendStatus(String acountUid, String fp, int sendStatus)
	{
		ContentValues v = new ContentValues();
		v.put("send_status", sendStatus);
		db.update(TABLE_NAME, v, "acount_uid=? and fp=?", new String[]{acountUid, fp});
	}
}
