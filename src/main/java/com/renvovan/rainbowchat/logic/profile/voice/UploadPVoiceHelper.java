/*
 * Static, stateless helpers that build the local storage path, the file name for a new recording
 * and the download URL for voice introductions.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.content.Context;
import android.os.Environment;

import com.renvovan.rainbowchat.MyApplication;

import java.io.File;

/**
 * 个人语音介绍的工具方法：本地保存目录、语音文件名、下载地址.
 */
public class UploadPVoiceHelper
{
	/**
	 * 返回语音介绍文件的本地保存目录（最后没有斜线），如：/storage/emulated/0/.rainbowchatx_pro/pvoice.
	 * 新录制的和下载的语音介绍都保存在此目录中，文件名即服务端的文件名.
	 *
	 * @return SD卡不可用时返回null
	 */
	public static String getSendVoiceSavedDir(Context context)
	{
		// The result depends only on the external storage root; when that is missing, both
		// directory helpers return null.
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null && sdDir.exists())
			return sdDir.getAbsolutePath() + "/.rainbowchatx_pro/pvoice";
		return null;
	}

	/**
	 * 返回语音介绍文件的本地保存目录（最后带一个斜线）.
	 *
	 * @return SD卡不可用时返回null
	 */
	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		String dir = getSendVoiceSavedDir(context);
		// The trailing slash lets callers append a file name directly.
		return dir != null ? dir + "/" : null;
	}

	/**
	 * 返回语音介绍文件在服务端的下载地址（下载即计一次收听）.
	 *
	 * @param fileName 语音文件名
	 */
	public static String getVoiceDownloadURL(Context context, String fileName)
	{
		// The uid in the query is the local user's, read from the IM client manager, and fileName
		// is appended unchanged.
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=pvoice_d&user_uid="
				+ MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
				+ "&file_name=" + fileName;
	}

	/**
	 * 构造新录制的语音介绍的文件名，时长（秒）记在文件名中：“uid_时间戳_时长.amr”.
	 *
	 * @param uid 录制者的uid
	 * @param durationSeconds 时长（秒）
	 */
	public static String constructVoiceFileName(String uid, int durationSeconds)
	{
		// The millisecond timestamp keeps names distinct for the same uid and duration; a
		// 12-second recording ends in "_12.amr".
		return uid + "_" + System.currentTimeMillis() + "_" + durationSeconds + ".amr";
	}
}
