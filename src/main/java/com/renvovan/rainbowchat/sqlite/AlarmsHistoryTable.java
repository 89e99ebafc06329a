/*
 * Stores the home message-list entries as rows keyed by account uid, alarm type and data id, and
 * maps each column to and from an AlarmDto field. Each instance borrows the shared writable
 * database from DBHelper in open() and drops its reference in close(). Every data method
 * dereferences db, so calling one before open() or after close() throws NullPointerException.
 * Saving is an upsert done as update-then-insert.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;

import java.util.ArrayList;

/**
 * 首页“消息”列表（最近会话）表：每行一个 {@link AlarmDto}，以“本地用户uid + 类型 + 数据id”为键。
 * <p>
 * 用法：getInstance(context) → open() → 增删查 → close()。
 */
public class AlarmsHistoryTable
{
	public final static String TABLE_NAME = "alarms_history";

	public final static String CREATE_SQL = "create table " + TABLE_NAME + "("
			+ "_id integer primary key autoincrement"
			+ ", acount_uid text not null"
			+ ", alarm_type integer"
			+ ", data_id text not null"
			+ ", title text"
			+ ", alarm_content text"
			+ ", date integer"
			+ ", flag_num text"
			+ ", always_top integer"
			+ ", extra_string1 text)";

	/**
	 * This is the three-part key used by saveAlarm and deleteAlarm. keyArgs builds its arguments
	 * in this same order.
	 */
	private final static String KEY_WHERE = "acount_uid=? and alarm_type=? and data_id=?";

	private Context context = null;
	private SQLiteDatabase db = null;

	private AlarmsHistoryTable(Context context)
	{
		this.context = context;
	}

	/**
	 * 取得一个表操作对象（每次一个新对象，数据库连接由 {@link DBHelper} 共用）。
	 */
	public static AlarmsHistoryTable getInstance(Context context)
	{
		return new AlarmsHistoryTable(context);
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
	 * 查询本地用户的全部记录。
	 */
	public ArrayList<AlarmDto> findAlarms(String acountUid)
	{
		ArrayList<AlarmDto> list = new ArrayList<AlarmDto>();
		// Rows come back newest first by date, and rows of other accounts are never returned.
		Cursor c = db.query(TABLE_NAME, null, "acount_uid=?", new String[]{acountUid}, null, null, "date desc");
		try
		{
			while(c.moveToNext())
			{
				AlarmDto a = new AlarmDto();
				a.setAlarmType(c.getInt(c.getColumnIndexOrThrow("alarm_type")));
				a.setDataId(c.getString(c.getColumnIndexOrThrow("data_id")));
				a.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				a.setAlarmContent(c.getString(c.getColumnIndexOrThrow("alarm_content")));
				a.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
				a.setFlagNum(c.getString(c.getColumnIndexOrThrow("flag_num")));
				// always_top is stored as 1 or 0, so any stored value other than 1 reads back as
				// false.
				a.setAlwaysTop(c.getInt(c.getColumnIndexOrThrow("always_top")) == 1);
				a.setExtraString1(c.getString(c.getColumnIndexOrThrow("extra_string1")));
				list.add(a);
			}
		}
		finally
		{
			// The cursor is closed in finally, so it is released even if a column lookup throws.
			c.close();
		}
		return list;
	}

	/**
	 * 保存一条记录（已存在则更新，否则插入）。
	 */
	public void saveAlarm(String acountUid, AlarmDto a)
	{
		ContentValues v = new ContentValues();
		v.put("acount_uid", acountUid);
		v.put("alarm_type", a.getAlarmType());
		v.put("data_id", a.getDataId());
		v.put("title", a.getTitle());
		v.put("alarm_content", a.getAlarmContent());
		v.put("date", a.getDate());
		v.put("flag_num", a.getFlagNum());
		v.put("always_top", a.isAlwaysTop() ? 1 : 0);
		v.put("extra_string1", a.getExtraString1());
		// update returns the number of matched rows, and a new row is inserted only when none
		// matched. The schema has no unique index on the key columns, so this update-first check
		// is what avoids a second row for an existing key.
		if(db.update(TABLE_NAME, v, KEY_WHERE, keyArgs(acountUid, a.getAlarmType(), a.getDataId())) == 0)
			db.insert(TABLE_NAME, null, v);
	}

	/**
	 * 删除一条记录。
	 */
	public void deleteAlarm(String acountUid, int alarmType, String dataId)
	{
		db.delete(TABLE_NAME, KEY_WHERE, keyArgs(acountUid, alarmType, dataId));
	}

	private static String[] keyArgs(String acountUid, int alarmType, String dataId)
	{
		// alarmType becomes a decimal string because selection arguments are bound as text.
		// Integer affinity on alarm_type still lets '3' match a stored 3.
		return new String[]{acountUid, String.valueOf(alarmType), dataId};
	}
}
