package com.renvovan.rainbowchat.logic.sns_friend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;

/**
 * 待处理的加好友请求（“验证提醒”）的本地存储：IM收到服务端转来的加好友请求（typeu 6）时调用
 * {@link #addFriendRequest(Context, String)}存入，{@link VerificationRemindersActivity}列出并处理（同意/拒绝）。
 * <p>
 * 请求按接收者（当前登录用户）分别保存在本地SQLite表中，同一请求者的新请求替换旧的。
 */
public class VerificationRemindersProvider
{
	private final static String DB_NAME = "verification_reminders.db";
	private final static String TABLE_NAME = "friend_request";

	private static DBHelper dbHelper = null;

	/**
	 * 一条加好友请求.
	 */
	public static class FriendRequest
	{
		/** 请求者的信息 */
		private RosterElementEntity requester = null;
		/** 请求者填写的验证信息 */
		private String desc = null;

		public RosterElementEntity getRequester()
		{
			return requester;
		}

		public String getDesc()
		{
			return desc;
		}
	}

	/**
	 * 保存一条收到的加好友请求（由IM收到typeu 6的消息时调用）.
	 *
	 * @param context 上下文
	 * @param content 消息内容：请求者的RosterElementEntity JSON，另含验证信息字段“desc”
	 */
	public static synchronized void addFriendRequest(Context context, String content)
	{
		RosterElementEntity requester = new Gson().fromJson(content, RosterElementEntity.class);
		if(requester == null || requester.getUser_uid() == null)
			return;

		SQLiteDatabase db = getDB(context);
		String owner = PreferencesToolkits.getUserId(context);
		db.delete(TABLE_NAME, "owner_uid=? and requester_uid=?", new String[]{owner, requester.getUser_uid()});

		ContentValues values = new ContentValues();
		values.put("owner_uid", owner);
		values.put("requester_uid", requester.getUser_uid());
		values.put("content", content);
		values.put("receive_time", System.currentTimeMillis());
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 返回当前登录用户的全部待处理请求（最新的在前）.
	 */
	public static synchronized ArrayList<FriendRequest> getFriendRequests(Context context)
	{
		ArrayList<FriendRequest> requests = new ArrayList<FriendRequest>();
		Cursor c = getDB(context).query(TABLE_NAME, new String[]{"content"}, "owner_uid=?"
				, new String[]{PreferencesToolkits.getUserId(context)}, null, null, "receive_time desc");
		try
		{
			while(c.moveToNext())
			{
				String content = c.getString(0);
				FriendRequest fr = new FriendRequest();
				fr.requester = new Gson().fromJson(content, RosterElementEntity.class);
				JsonElement desc = JsonParser.parseString(content).getAsJsonObject().get("desc");
				fr.desc = (desc == null || desc.isJsonNull()) ? "" : desc.getAsString();
				requests.add(fr);
			}
		}
		finally
		{
			c.close();
		}
		return requests;
	}

	/**
	 * 删除来自指定用户的请求（已同意或已拒绝）.
	 */
	public static synchronized void removeFriendRequest(Context context, String requesterUid)
	{
		getDB(context).delete(TABLE_NAME, "owner_uid=? and requester_uid=?"
				, new String[]{PreferencesToolkits.getUserId(context), requesterUid});
	}

	private static SQLiteDatabase getDB(Context context)
	{
		if(dbHelper == null)
			dbHelper = new DBHelper(context.getApplicationContext());
		return dbHelper.getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper
	{
		DBHelper(Context context)
		{
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table " + TABLE_NAME + "(owner_uid text, requester_uid text, content text, receive_time integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
