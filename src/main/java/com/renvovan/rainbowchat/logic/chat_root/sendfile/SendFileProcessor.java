/*
 * Sends one local file as a file message. The message is added to the chat at once in a preparing
 * state, the file is uploaded in chunks, and the IM message carrying FileMeta JSON is sent only
 * after the upload. doSend checks the file and computes its MD5 in the background; doSendLogic
 * then builds the message and a listener and hands both to uploadFile. uploadFile first asks the
 * server about the MD5: a file the server already has counts as uploaded at once, a partial one
 * resumes at the chunk the server names, and any other starts at chunk 1. The listener updates the
 * shared Message object's status and progress and notifies the chat screen's observer after each
 * change.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTask;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTaskListener;

import java.io.File;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 文件消息（大文件）的发送处理：消息先加入聊天界面的消息列表，文件分块上传到服务端（已传过的续传，
 * 服务端已有的不再上传），上传成功后发出内容为{@link FileMeta} JSON的文件消息（消息类型5）。
 */
public class SendFileProcessor
{
	private final static String TAG = SendFileProcessor.class.getSimpleName();

	private Activity parentActivity = null;
	/** 会话类型 */
	private String chatType = null;
	/** 好友uid、临时聊天对方uid或群id */
	private String toId = null;
	/** 临时聊天对方的昵称（其它会话类型为null） */
	private String toName = null;
	/** 要发送的文件完整路径 */
	private String filePath = null;

	/**
	 * @param parentActivity 聊天界面
	 * @param chatType 会话类型（见{@link Const}）
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param toName 临时聊天对方的昵称（其它会话类型可为null）
	 * @param filePath 要发送的文件完整路径
	 */
	public SendFileProcessor(Activity parentActivity, String chatType, String toId, String toName, String filePath)
	{
		this.parentActivity = parentActivity;
		this.chatType = chatType;
		this.toId = toId;
		this.toName = toName;
		this.filePath = filePath;
	}

	/**
	 * 发送文件：先（在后台）计算文件的MD5码，再进入发送流程。
	 */
	public void doSend()
	{
		final File file = new File(filePath);
		// Folders, missing paths and zero-length files are rejected with a dialog before hashing
		// starts.
		if(!file.isFile() || file.length() <= 0)
		{
			WidgetUtils.showWithDialog(parentActivity, parentActivity.getString(R.string.general_prompt)
					, parentActivity.getString(R.string.chat_sendfile_invalid_file));
			return;
		}

		// Hashing runs off the UI thread in doInBackground, and onPostExecuteImpl continues with
		// its result.
		new DataLoadingAsyncTask<Object, Integer, String>(parentActivity, parentActivity.getString(R.string.chat_sendfile_preparing))
		{
			@Override
			protected String doInBackground(Object... params)
			{
				return SendFileHelper.getFileMd5(file);
			}

			@Override
			protected void onPostExecuteImpl(Object fileMd5)
			{
				// A null MD5 means hashing failed, which is reported with the same invalid-file
				// dialog.
				if(fileMd5 != null)
					doSendLogic(parentActivity, toId, toName, chatType, filePath, (String)fileMd5);
				else
					WidgetUtils.showWithDialog(parentActivity, parentActivity.getString(R.string.general_prompt)
							, parentActivity.getString(R.string.chat_sendfile_invalid_file));
			}
		}.execute();
	}

	/**
	 * 发送（或重发）一个文件消息。
	 *
	 * @param context 聊天界面
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param toName 临时聊天对方的昵称（其它会话类型可为null）
	 * @param chatType 会话类型（见{@link Const}）
	 * @param filePath 文件完整路径
	 * @param fileMd5 文件的MD5码
	 */
	public static void doSendLogic(final Context context, final String toId, final String toName, final String chatType
			, final String filePath, final String fileMd5)
	{
		File file = new File(filePath);
		// FileMeta carries the name, MD5, size and full local path; its JSON becomes the message
		// text for message type 5.
		final FileMeta fileMeta = new FileMeta(file.getName(), fileMd5, file.length(), filePath);
		// One fingerprint is shared by the list entry and the IM message sent after the upload,
		// tying the two together.
		final String fingerPrint = Protocal.genFingerPrint();
		final Message m = SendFileHelper.addPreparingMessage(context, toId, chatType, 5, new Gson().toJson(fileMeta), fingerPrint);

		// The callbacks change the Message added above in place; the chat list sees the new values
		// after the observer is notified.
		BigFileUploadTaskListener listener = new BigFileUploadTaskListener()
		{
			@Override
			public void onUploading(String fileName, String fileMd5, String localFilePath, int percentage, int ongoingChunk, int chunkCount)
			{
				// Each progress report sets secondary status 2 along with the percentage.
				m.setSendStatusSecondary(2);
				m.setSendStatusSecondaryProgress(percentage);
				notifyFileStatusChanged(context, fileName, fileMd5, localFilePath);
			}

			@Override
			public void onUploadSuccess(String fileName, String fileMd5, String localFilePath, int ongoingChunk, int chunkCount)
			{
				Log.i(TAG, "【文件发送】文件" + localFilePath + "已上传完成，马上发出文件消息。");
				m.setSendStatusSecondaryProgress(100);
				m.setSendStatusSecondary(3);
				notifyFileStatusChanged(context, fileName, fileMd5, localFilePath);

				// 文件已在服务端：发出文件消息
				Activity activity = (Activity)context;
				// The same chat-type routing as in addPreparingMessage picks the group, guest or
				// friend sender, passing fileMeta and the shared fingerprint.
				if(Const.CHAT_TYPE_GROUP$CHAT.equals(chatType))
					GMessageHelper.sendFileMessageAsync(activity, toId, fileMeta, fingerPrint, null);
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(chatType))
					TMessageHelper.sendFileMessageAsync(activity, toId, toName, fileMeta, fingerPrint, null);
				else
					MessageHelper.sendFileMessageAsync(activity, toId, fileMeta, fingerPrint, null);
			}

			@Override
			public void onError(String fileName, String fileMd5, String localFilePath, int errorCode, int ongoingChunk, int chunkCount)
			{
				Log.w(TAG, "【文件发送】文件" + filePath + "上传失败，errorCode=" + errorCode);
				// An error marks the message at both levels: secondary status 4 and send status 2.
				m.setSendStatusSecondary(4);
				m.setSendStatus(2);
				notifyFileStatusChanged(context, fileName, fileMd5, localFilePath);
			}

			@Override
			public void onPause(String fileName, String fileMd5, String localFilePath, int ongoingChunk, int chunkCount)
			{
				// A pause only logs, and the message keeps its last progress.
				Log.i(TAG, "【文件发送】文件" + filePath + "的上传已暂停。");
			}
		};

		uploadFile(context, file.getName(), fileMd5, filePath, listener);
	}

	/**
	 * 上传文件：先从服务端查询该文件的上传情况，服务端已有的不再上传，传过一部分的从断点续传，否则从头上传。
	 */
	private static void uploadFile(Context context, final String fileName, final String fileMd5, final String filePath
			, final BigFileUploadTaskListener listener)
	{
		final BigFileUploadManager um = MyApplication.getInstance(context).getBigFileUploadManager();
		final RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// A second upload of the same MD5 while one is running, or having no logged-in user, fails
		// at once through onError, with -1 for the code and both chunk numbers.
		if(um.isUploading(fileMd5) || localUser == null)
		{
			listener.onError(fileName, fileMd5, filePath, -1, -1, -1);
			return;
		}

		new AsyncTask<Object, Integer, DataFromServer>()
		{
			@Override
			protected DataFromServer doInBackground(Object... params)
			{
				// Asks the server what it holds for this MD5 under the local user's uid.
				return HttpRestHelper.queryBigFileInfoFromServer(fileMd5, localUser.getUser_uid(), 0);
			}

			@Override
			protected void onPostExecute(DataFromServer result)
			{
				// A missing, unsuccessful or empty reply is treated as an upload error.
				if(result == null || !result.isSuccess() || result.getReturnValue() == null)
				{
					listener.onError(fileName, fileMd5, filePath, -1, -1, -1);
					return;
				}

				JSONObject jso = HttpRestHelper.parseBigFileInfoFromServer((String)result.getReturnValue());
				String retCode = jso.getString("retCode");
				// 服务端已有此文件：不需要再上传
				if("1".equals(retCode))
				{
					// Instant completion: no bytes are sent, and onUploadSuccess receives -1 for
					// both chunk numbers.
					listener.onUploadSuccess(fileName, fileMd5, filePath, -1, -1);
				}
				else
				{
					// 可以续传时从服务端告知的块开始，否则从第1块开始
					int chunk = "2".equals(retCode) ? CommonUtils.getIntValue(jso.getString("chunkCount"), 1) : 1;
					um.addUploadTask(new BigFileUploadTask.Builder()
							.setId(fileMd5)
							.setUrl(MyApplication.BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT)
							.setFilePath(filePath)
							.setFileName(fileName)
							.setFileMd5(fileMd5)
							.setChunck(chunk)
							.setListener(listener)
							.build());
				}
			}
		}.execute();
	}

	/**
	 * 通知聊天界面（如果在前台）文件的上传状态已改变。
	 */
	private static void notifyFileStatusChanged(Context context, String fileName, String fileMd5, String localFilePath)
	{
		// The observer is optional; with none registered, the change is not reported. It receives
		// the name, MD5 and local path as an Object array.
		Observer obs = MyApplication.getInstance(context).getBigFileUploadManager().getFileStatusChangedObserver();
		if(obs != null)
			obs.update(null, new Object[]{fileName, fileMd5, localFilePath});
	}
}
