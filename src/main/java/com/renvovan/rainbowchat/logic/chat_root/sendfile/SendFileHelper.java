/*
 * Shared helpers for file messages: opening the file chooser, picking a type icon, hashing a file
 * with MD5, naming the received-files directory, and adding an outgoing message in its preparing
 * state. addPreparingMessage sends the message to the group, guest or friend message store by chat
 * type, and both file and image sending call it.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件消息的公用方法：选择文件、按文件类型取图标、文件MD5码、收到的文件的保存目录，
 * 以及带文件的消息（图片、语音、文件、短视频）加入消息列表。
 */
public class SendFileHelper
{
	/** 请求码：选择要发送的文件（结果中的"paths"为选中文件的完整路径列表） */
	private final static int REQUEST_CODE_CHOOSE_FILE = 1004;

	/**
	 * 打开文件选择界面（{@link FileChooserActivity}），选择结果回到父界面的onActivityResult（请求码1004）。
	 */
	public static void openFileChooser(Activity parentActivity)
	{
		parentActivity.startActivityForResult(new Intent(parentActivity, FileChooserActivity.class), REQUEST_CODE_CHOOSE_FILE);
	}

	/**
	 * 把一条带文件的发出消息加入会话的消息列表，其二级发送状态为“准备中”：文件上传完成前消息不发出。
	 *
	 * @param context 聊天界面
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param chatType 会话类型（见{@link Const}）
	 * @param msgType 消息类型
	 * @param text 消息内容
	 * @param fingerPrint 消息指纹码
	 * @return 加入的消息
	 */
	public static Message addPreparingMessage(Context context, String toId, String chatType, int msgType, String text, String fingerPrint)
	{
		Message m = new Message(msgType, text, System.currentTimeMillis(), null, null, true, fingerPrint);
		m.setSendStatusSecondary(1);
		// Any chat type other than group or guest, including null, is stored as a friend chat.
		if(Const.CHAT_TYPE_GROUP$CHAT.equals(chatType))
			GChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(chatType))
			TChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		else
			ChatDataHelper.addChatMessageData_outgoing(context, toId, m);
		return m;
	}

	/**
	 * 按文件扩展名返回文件类型的图标。
	 */
	public static int getFileIconDrawableId(String fileName)
	{
		// A null name becomes empty and falls through to the generic icon.
		String name = (fileName == null ? "" : fileName.toLowerCase());
		// The extension is everything after the last dot. With no dot, lastIndexOf gives -1, so
		// the whole name is used: "readme" matches no case and gets the other icon, while
		// "Photo.JPG" gives "jpg" and the media icon.
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext)
		{
			case "doc":
			case "docx":
				return R.drawable.chatting_file_icon_doc;
			case "xls":
			case "xlsx":
				return R.drawable.chatting_file_icon_xls;
			case "ppt":
			case "pptx":
				return R.drawable.chatting_file_icon_ppt;
			case "pdf":
				return R.drawable.chatting_file_icon_pdf;
			case "zip":
			case "rar":
			case "7z":
				return R.drawable.chatting_file_icon_zip;
			case "txt":
				return R.drawable.chatting_file_icon_txt;
			case "jpg":
			case "jpeg":
			case "png":
			case "gif":
			case "mp3":
			case "amr":
			case "wav":
			case "mp4":
			case "avi":
				return R.drawable.chatting_file_icon_media;
			default:
				return R.drawable.chatting_file_icon_other;
		}
	}

	/**
	 * 计算文件的MD5码（大文件较耗时，请在后台线程中调用）。
	 *
	 * @return 32位小写16进制的MD5码，出错时返回null
	 */
	public static String getFileMd5(File file)
	{
		// try-with-resources closes the stream, and any failure, such as a missing or unreadable
		// file, returns null.
		try (InputStream in = new FileInputStream(file))
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Reads in 64 KiB blocks, so large files are hashed without being loaded whole.
			byte[] buf = new byte[64 * 1024];
			int len;
			while((len = in.read(buf)) != -1)
				md.update(buf, 0, len);
			// BigInteger with signum 1 treats the digest as positive, and %032x restores leading
			// zeros, so a digest that starts with a zero byte still gives 32 hex characters.
			return String.format("%032x", new BigInteger(1, md.digest()));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 返回收到的文件的保存目录（最后带斜线），如：/storage/emulated/0/.rainbowchatx_pro/file/
	 */
	public static String getReceivedFileSavedDirHasSlash()
	{
		// The path is rebuilt from external storage on each call. The directory is not created
		// here; BigFileViewerActivity.download creates it before saving.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.rainbowchatx_pro/file/";
	}
}
