package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.util.ArrayList;

/**
 * 好友聊天（及临时聊天）记录表：每行一条消息，按“本地用户uid + 对方uid”区分会话。
 * <p>
 * 用法：getInstance(context) → open() → 增删查 → close()。
 */
public class ChatHistoryTable
{
	public final static String TABLE_NAME = "chat_history";

	public final static String CREATE_SQL = "create table " + TABLE_NAME + "("
			+ "_id integer primary key autoincrement"
			+ ", acount_uid text not null"
			+ ", friend_uid text not null"
			+ ", msg_type integer"
			+ ", text text"
			+ ", date integer"
			+ ", sender_id text"
			+ ", sender_name text"
			+ ", outgoing integer"
			+ ", fp text"
			+ ", send_status integer)";

	/** 聊天记录的保存期限（天），超出的记录在读取历史时删除 */
	private final static int KEEP_DAYS = 30;

	private Context context = null;
	private SQLiteDatabase db = null;

	private ChatHistoryTable(Context context)
	{
		this.context = context;
	}

	/**
	 * 取得一个表操作对象（每次一个新对象，数据库连接由 {@link DBHelper} 共用）。
	 */
	public static ChatHistoryTable getInstance(Context context)
	{
		return new ChatHistoryTable(context);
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
	 * @param friendUid 聊天对方的uid
	 * @param m 消息
	 */
	public void insertHistory(String acountUid, String friendUid, Message m)
	{
		db.insert(TABLE_NAME, null, toValues(acountUid, "friend_uid", friendUid, m));
	}

	/**
	 * 查询与指定好友的聊天记录（最新的在前）。
	 */
	public ArrayList<Message> findHistory(String acountUid, String friendUid)
	{
		Cursor c = db.query(TABLE_NAME, null, "acount_uid=? and friend_uid=?"
				, new String[]{acountUid, friendUid}, null, null, "date desc, _id desc");
		try
		{
			return toMessages(c);
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * 删除与指定好友的全部聊天记录。
	 */
	public void deleteHistory(String acountUid, String friendUid)
	{
		db.delete(TABLE_NAME, "acount_uid=? and friend_uid=?", new String[]{acountUid, friendUid});
	}

	/**
	 * 删除与指定好友的超出保存期限的聊天记录。
	 *
	 * @return 删除的行数
	 */
	public long deleteOldHistory(String acountUid, String friendUid)
	{
		return db.delete(TABLE_NAME, "acount_uid=? and friend_uid=? and date<?"
				, new String[]{acountUid, friendUid, String.valueOf(keepFrom())});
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
		db.update(TABLE_NAME, v, "acount_uid=? and fp=?", new String[]{acountUid, fp});
	}

	/**
	 * 保存期限的起始时间（毫秒），早于它的记录已过期。
	 */
	static long keepFrom()
	{
		return System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000;
	}

	/**
	 * @param targetColumn 会话对象的列名（好友uid或群id）
	 */
	static ContentValues toValues(String acountUid, String targetColumn, String targetId, Message m)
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
		return v;
	}

	/**
	 * 把查询结果转成消息列表。上次运行时直到退出都没得到应答的发出消息显示为发送失败（可重发）。
	 */
	static ArrayList<Message> toMessages(Cursor c)
	{
		ArrayList<Message> list = new ArrayList<Message>();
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
			m.setSendStatus(m.isOutgoing() && sendStatus == 0 ? 2 : sendStatus);
			list.add(m);
		}
		return list;
	}
}
