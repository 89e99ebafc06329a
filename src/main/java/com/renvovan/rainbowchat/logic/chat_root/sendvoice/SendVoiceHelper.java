/*
 * Naming and location rules for voice files. It covers the chat voice directory under external
 * storage and names made of 32 hex characters, an underscore and the rounded seconds. It also
 * parses that number back and builds the upload and download addresses. processVoiceUpload expects
 * a bare name inside the chat voice directory for chat messages but a full path for personal
 * voice.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.content.Context;
import android.os.Environment;

import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.UUID;

/**
 * 语音文件（聊天语音消息、个人介绍语音）的保存目录、命名、上传和下载地址。
 * <p>
 * 语音文件名中带有语音的时长（秒）：形如“5abacf1130394ff4996a04ee91092e4a_12.amr”，
 * 最后一个“_”之后、扩展名之前的数字即时长。
 */
public class SendVoiceHelper
{
	/**
	 * 返回聊天语音文件的保存目录（最后带斜线）。
	 */
	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		// This slash-terminated form is what processVoiceUpload joins bare chat file names onto.
		return getSendVoiceSavedDir(context) + "/";
	}

	/**
	 * 返回聊天语音文件的保存目录（最后没有斜线），如：/storage/emulated/0/.rainbowchatx_pro/voice
	 */
	public static String getSendVoiceSavedDir(Context context)
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.rainbowchatx_pro/voice";
	}

	/**
	 * 生成一个带时长的语音文件名。
	 *
	 * @param durationSeconds 语音时长（秒）
	 * @return 形如：5abacf1130394ff4996a04ee91092e4a_12.amr
	 */
	public static String constructVoiceFileName(int durationSeconds)
	{
		// A UUID with its dashes removed is 32 hex characters, so the only underscore in the name
		// is the one before the duration.
		return UUID.randomUUID().toString().replaceAll("-", "") + "_" + durationSeconds + ".amr";
	}

	/**
	 * 从语音（或短视频）文件名中取出时长。
	 *
	 * @param fileName 文件名（可带路径）
	 * @return 时长（秒），文件名中没有时长时返回0
	 */
	public static int getDurationFromVoiceFileName(String fileName)
	{
		String name = new File(fileName).getName();
		// Only the last extension is stripped, so it works for ".mp4" names as well: "a/b_7.amr"
		// becomes "b_7", then "7", then 7. Without any underscore, lastIndexOf gives -1 and the
		// whole base name is parsed with default 0.
		int dot = name.lastIndexOf('.');
		if(dot >= 0)
			name = name.substring(0, dot);
		return CommonUtils.getIntValue(name.substring(name.lastIndexOf('_') + 1), 0);
	}

	/**
	 * 返回聊天语音文件的下载地址。
	 *
	 * @param fileName 语音文件名
	 * @param needDump true表示要求服务端以附件方式返回
	 * @return 下载地址，本地用户未登录时返回null
	 */
	public static String getVoiceDownloadURL(Context context, String fileName, boolean needDump)
	{
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// With no logged-in user there is no uid for the query, so null is returned and callers
		// must handle it.
		if(u == null)
			return null;
		// The query is built by plain concatenation; need_dump is sent as "1" or "0".
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=voice_d&user_uid=" + u.getUser_uid()
				+ "&file_name=" + fileName + "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * 异步上传语音文件，上传的各阶段通过css回调（均在UI线程中）。
	 *
	 * @param context 上下文
	 * @param voiceFile forPVoice为false时是聊天语音目录中的文件名（聊天语音消息），否则是语音文件的完整路径（个人介绍语音）
	 * @param css 上传过程的回调
	 * @param forPVoice true表示上传的是个人介绍语音，否则是聊天语音消息
	 */
	public static void processVoiceUpload(Context context, String voiceFile
			, Message.SendStatusSecondaryResult css, boolean forPVoice)
	{
		// forPVoice selects both the path form (full path versus name joined to the voice
		// directory) and the upload endpoint.
		HttpFileUploadHelper.processUpload(context, forPVoice ? voiceFile : getSendVoiceSavedDirHasSlash(context) + voiceFile
				, forPVoice ? MyApplication.MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT : MyApplication.VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT, css);
	}
}
