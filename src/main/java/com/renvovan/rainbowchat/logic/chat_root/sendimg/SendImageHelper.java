/*
 * Builds the chat image folder paths and the image download URL, and starts image uploads.
 * processImageUpload picks both the local path and the upload endpoint from forPhoto: chat images
 * are given by file name, album photos by full path.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;
import android.os.Environment;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

/**
 * 图片文件（聊天图片消息、个人相册照片）的保存目录、上传和下载地址。
 */
public class SendImageHelper
{
	/**
	 * 返回聊天图片的保存目录（最后带斜线），发出的和下载的聊天图片、位置预览图、短视频首帧图都在此目录中。
	 */
	public static String getSendPicSavedDirHasSlash(Context context)
	{
		// The slash form is for appending a bare file name, as processImageUpload does.
		return getSendPicSavedDir(context) + "/";
	}

	/**
	 * 返回聊天图片的保存目录（最后没有斜线），如：/storage/emulated/0/.rainbowchatx_pro/img
	 */
	public static String getSendPicSavedDir(Context context)
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.rainbowchatx_pro/img";
	}

	/**
	 * 返回聊天图片的下载地址（缩略图的文件名为“th_”加原图文件名）。
	 *
	 * @param fileName 图片文件名
	 * @param needDump true表示要求服务端以附件方式返回
	 * @return 下载地址，本地用户未登录时返回null
	 */
	public static String getImageDownloadURL(Context context, String fileName, boolean needDump)
	{
		// Without a logged-in user there is no uid for the URL, so null is returned.
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(u == null)
			return null;
		// The query carries action=image_d, the local uid, the file name as given, and need_dump
		// as "1" or "0".
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=image_d&user_uid=" + u.getUser_uid()
				+ "&file_name=" + fileName + "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * 异步上传图片文件，上传的各阶段通过css回调（均在UI线程中）。
	 *
	 * @param context 上下文
	 * @param imageFile forPhoto为false时是聊天图片目录中的文件名（聊天图片消息），否则是图片文件的完整路径（个人相册照片）
	 * @param css 上传过程的回调
	 * @param forPhoto true表示上传的是个人相册照片，否则是聊天图片消息
	 */
	public static void processImageUpload(Context context, String imageFile
			, Message.SendStatusSecondaryResult css, boolean forPhoto)
	{
		// For example, a chat image "ab12.jpg" becomes the image folder path plus "/ab12.jpg" and
		// goes to the message-image endpoint, while an album photo keeps its full path and uses
		// the photo endpoint.
		HttpFileUploadHelper.processUpload(context, forPhoto ? imageFile : getSendPicSavedDirHasSlash(context) + imageFile
				, forPhoto ? MyApplication.MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT : MyApplication.MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT, css);
	}
}
