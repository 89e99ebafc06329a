/*
 * Reads and writes the app's settings in one private SharedPreferences file: the saved login
 * record as JSON, the token, the user id, caller-keyed user fields and cookies, and boolean tone
 * and nickname switches. Every write goes through put or putBoolean, which commit synchronously,
 * so a value is on disk when the setter returns. Group switches are stored per group by appending
 * the group id to a fixed prefix.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;

/**
 * 本地设置（SharedPreferences）的存取工具类：登陆信息、token、用户id、用户资料、cookie、消息提示音等。
 */
public class PreferencesToolkits
{
	/** 存放设置的SharedPreferences文件名 */
	private static final String SHARED_PREFERENCES_NAME = "__app_settings__";

	/** 登陆信息（LoginInfoToSave的JSON） */
	private static final String KEY_DEFAULT_LOGIN_NAME = "__D_E_F_A_U_L_T_L_O_G_I_N";
	/** 登陆成功后服务端发回的token */
	private static final String KEY_TOKEN = "__T_O_K_E_N";
	/** 登陆成功后服务端发回的用户id（与用户资料存在一起，"我的"界面用getUserInfo按此key读取） */
	private static final String KEY_USER_ID = "__U_S_E_R_I_D";
	/** APP全局消息提示音开关 */
	private static final String KEY_APP_MSG_TONE_OPEN = "__A_P_P_M_S_G_T_O_N_E";
	/** 群消息提示音开关（后接群id） */
	private static final String KEY_GROUP_MSG_TONE_OPEN_PREFIX = "__G_M_S_G_T_O_N_E_";
	/** 群聊中是否显示成员昵称（后接群id） */
	private static final String KEY_GROUP_SHOW_NICK_PREFIX = "__G_S_H_O_W_N_I_C_K_";

	/**
	 * Each call looks the file up again by name. All getters and setters share this one file, so
	 * caller-chosen keys for cookies and user fields must not collide with the fixed keys.
	 */
	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String get(Context context, String key, String defaultValue)
	{
		return getPreferences(context).getString(key, defaultValue);
	}

	private static void put(Context context, String key, String value)
	{
		// commit() blocks until the value is written, unlike apply(), and its boolean result is
		// ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value)
	{
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void saveCookies(Context context, String key, String cookies)
	{
		put(context, key, cookies);
	}

	public static void saveDefaultLoginName(Context context, LoginInfoToSave loginInfo)
	{
		put(context, KEY_DEFAULT_LOGIN_NAME, LoginInfoToSave.toJSON(loginInfo));
	}

	/**
	 * 读取上次成功登陆时保存的登陆信息，没有时返回null。
	 */
	public static LoginInfoToSave getDefaultLoginName(Context context)
	{
		// A null default separates "no saved login" from a stored record, and only stored JSON
		// text is parsed.
		String json = get(context, KEY_DEFAULT_LOGIN_NAME, null);
		return json == null ? null : LoginInfoToSave.fromJSON(json);
	}

	/**
	 * 设置是否自动登陆（保存在已存的登陆信息中）。
	 */
	public static void setAutoLogin(Context context, boolean autoLogin)
	{
		// Read-modify-write: with no saved login nothing is stored, so auto-login can only be set
		// after saveDefaultLoginName.
		LoginInfoToSave lits = getDefaultLoginName(context);
		if(lits != null)
		{
			lits.setAutoLogin(autoLogin);
			saveDefaultLoginName(context, lits);
		}
	}

	public static void saveToken(Context context, String token)
	{
		put(context, KEY_TOKEN, token);
	}

	public static String getToken(Context context)
	{
		// Returns an empty string, not null, when no token was saved.
		return get(context, KEY_TOKEN, "");
	}

	public static void saveUserId(Context context, String userId)
	{
		put(context, KEY_USER_ID, userId);
	}

	public static String getUserId(Context context)
	{
		return get(context, KEY_USER_ID, "");
	}

	public static void saveUserInfo(Context context, String key, String value)
	{
		put(context, key, value);
	}

	public static String getUserInfo(Context context, String key)
	{
		return get(context, key, "");
	}

	public static boolean isAPPMsgToneOpen(Context context)
	{
		return getPreferences(context).getBoolean(KEY_APP_MSG_TONE_OPEN, true);
	}

	public static void setAPPMsgToneOpen(Context context, boolean open)
	{
		putBoolean(context, KEY_APP_MSG_TONE_OPEN, open);
	}

	public static boolean isGroupMsgToneOpen(Context context, String gid)
	{
		// Unset switches default to on; for group id 1001 the key is __G_M_S_G_T_O_N_E_1001.
		return getPreferences(context).getBoolean(KEY_GROUP_MSG_TONE_OPEN_PREFIX + gid, true);
	}

	public static void setGroupMsgToneOpen(Context context, boolean open, String gid)
	{
		putBoolean(context, KEY_GROUP_MSG_TONE_OPEN_PREFIX + gid, open);
	}

	public static boolean isGroupShowNick(Context context, String gid)
	{
		return getPreferences(context).getBoolean(KEY_GROUP_SHOW_NICK_PREFIX + gid, true);
	}

	public static void setGroupShowNick(Context context, boolean show, String gid)
	{
		putBoolean(context, KEY_GROUP_SHOW_NICK_PREFIX + gid, show);
	}
}
