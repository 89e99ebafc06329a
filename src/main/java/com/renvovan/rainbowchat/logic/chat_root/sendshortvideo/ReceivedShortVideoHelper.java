/*
 * Derives the file names, the thumbnail directory and the download URLs for a short video message
 * and its first-frame thumbnail. The local thumbnail name follows the video file name, while the
 * server name is keyed by the video's MD5. Both URL builders need the logged-in user's uid and
 * return null without one.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Context;
import android.os.Environment;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

/**
 * 短视频消息的下载地址和首帧预览图（缩略图）的命名、保存目录。
 * <p>
 * 首帧预览图在服务端以“视频MD5码.jpg”命名；在本地以“th_”加视频文件名（扩展名改为.jpg）命名，
 * 保存在聊天图片目录中（与聊天图片一起由聊天列表加载显示）。
 */
public class ReceivedShortVideoHelper
{
	/**
	 * 返回短视频首帧预览图在本地保存的文件名。
	 *
	 * @param videoFileName 短视频文件名
	 * @return 如：视频文件名为“a_5.mp4”时返回“th_a_5.jpg”
	 */
	public static String constructShortVideoThumbName_localSaved(String videoFileName)
	{
		int dot = videoFileName.lastIndexOf('.');
		// Only the last extension is replaced: "a.b.mp4" gives "th_a.b.jpg", and a name with no
		// dot such as "clip" gives "th_clip.jpg".
		return "th_" + (dot >= 0 ? videoFileName.substring(0, dot) : videoFileName) + ".jpg";
	}

	/**
	 * 返回短视频首帧预览图在服务端的文件名。
	 *
	 * @param videoFileMd5 短视频文件的MD5码
	 */
	public static String constructShortVideoThumbName_toServer(String videoFileMd5)
	{
		return videoFileMd5 + ".jpg";
	}

	/**
	 * 返回短视频首帧预览图在本地的保存目录（最后带斜线，即聊天图片目录）。
	 */
	public static String getReceivedShortVideoPreviewSavedDirHasSlash()
	{
		// Rooted at external storage, in a directory whose name starts with a dot.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.rainbowchatx_pro/img/";
	}

	/**
	 * 返回短视频文件的下载地址。
	 *
	 * @return 下载地址，本地用户未登录时返回null
	 */
	public static String getShortVideoDownloadURL(Context context, String fileName, String fileMd5)
	{
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(u == null)
			return null;
		// The parameter values are appended as given, without URL encoding.
		return MyApplication.SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT + "?user_uid=" + u.getUser_uid()
				+ "&file_name=" + fileName + "&file_md5=" + fileMd5;
	}

	/**
	 * 返回短视频首帧预览图的下载地址（服务端按视频的MD5码找到预览图）。
	 *
	 * @param thumbFileName 预览图在本地保存的文件名（本地缓存用，见{@link #constructShortVideoThumbName_localSaved(String)}）
	 * @param fileMd5 短视频文件的MD5码
	 * @return 下载地址，本地用户未登录时返回null
	 */
	public static String getShortVideoThumbDownloadURL(Context context, String thumbFileName, String fileMd5)
	{
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(u == null)
			return null;
		// file_name is the MD5-based server name: an MD5 of "abc" asks for "abc.jpg".
		return MyApplication.SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT + "?user_uid=" + u.getUser_uid()
				+ "&file_name=" + constructShortVideoThumbName_toServer(fileMd5) + "&file_md5=" + fileMd5;
	}
}
