/*
 * Lazily creates one process-wide SQLiteOpenHelper for im_local_data.db, so the table classes
 * share its cached connection. The first open of a new database creates all three tables in one
 * onCreate. Version 1 has no upgrade steps.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（好友/临时聊天记录、群聊记录、首页“消息”列表）的建库辅助类。
 * <p>
 * 整个进程共用这一个实例及其数据库连接（由SQLiteOpenHelper缓存），各表操作类按需取用。
 */
public class DBHelper extends SQLiteOpenHelper
{
	private final static String DB_NAME = "im_local_data.db";
	private final static int DB_VERSION = 1;

	private static DBHelper instance = null;

	private DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context)
	{
		if(instance == null)
			instance = new DBHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(ChatHistoryTable.CREATE_SQL);
		db.execSQL(GroupChatHistoryTable.CREATE_SQL);
		db.execSQL(AlarmsHistoryTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// 目前只有第1版，无需升级
	}
}
