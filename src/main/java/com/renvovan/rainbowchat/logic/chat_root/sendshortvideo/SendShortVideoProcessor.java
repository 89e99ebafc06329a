/*
 * Sends a recorded short video as a chat message. doSend renames the recording to a random hex
 * name ending in its rounded length in seconds, hashes it off the UI thread, then passes the path
 * and MD5 to doSendLogic. doSendLogic is static, so a resend can call it directly with an existing
 * path and hash. It writes a preview frame, adds a preparing message of type 6 carrying the file
 * metadata as JSON, and starts the upload. When the upload's observer fires, the message goes out
 * through the friend, guest or group helper with the same fingerprint the preparing message was
 * added with.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.google.gson.Gson;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 短视频消息的发送处理：视频文件以带时长的文件名保存，生成其首帧预览图，消息先加入聊天界面的消息列表，
 * 视频（和预览图）上传完成后（{@link SendShortVideoHelper}）发出内容为{@link FileMeta} JSON的短视频消息（消息类型6）。
 */
public class SendShortVideoProcessor
{
	private final static String TAG = SendShortVideoProcessor.class.getSimpleName();

	private Activity parentActivity = null;
	/** 会话类型 */
	private String chatType = null;
	/** 好友uid、临时聊天对方uid或群id */
	private String toId = null;
	/** 临时聊天对方的昵称（其它会话类型为null） */
	private String toName = null;
	/** 录好的视频文件完整路径 */
	private String videoPath = null;
	/** 视频时长（毫秒） */
	private long duration = 0;
	/** true表示是录到最长时长后自动结束的 */
	private boolean reachedMaxRecordTime = false;

	/**
	 * @param parentActivity 聊天界面
	 * @param chatType 会话类型（见{@link Const}）
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param toName 临时聊天对方的昵称（其它会话类型可为null）
	 * @param videoPath 录好的视频文件完整路径
	 * @param duration 视频时长（毫秒）
	 * @param reachedMaxRecordTime true表示是录到最长时长后自动结束的
	 */
	public SendShortVideoProcessor(Activity parentActivity, String chatType, String toId, String toName
			, String videoPath, long duration, boolean reachedMaxRecordTime)
	{
		this.parentActivity = parentActivity;
		this.chatType = chatType;
		this.toId = toId;
		this.toName = toName;
		this.videoPath = videoPath;
		this.duration = duration;
		this.reachedMaxRecordTime = reachedMaxRecordTime;
	}

	/**
	 * 发送录好的视频：改为带时长的文件名，（在后台）计算MD5码后进入发送流程。
	 */
	public void doSend()
	{
		// Seconds are rounded and then raised to at least 1: 10000 ms gives "_10.mp4", 1499 ms
		// gives "_1", and 300 ms rounds to 0 but becomes 1, so a name never carries a zero length.
		File recorded = new File(videoPath);
		// 文件名中带上时长（秒），聊天列表据此显示视频时长
		final File video = new File(recorded.getParentFile()
				, UUID.randomUUID().toString().replaceAll("-", "") + "_" + Math.max(1, Math.round(duration / 1000.0)) + ".mp4");
		// isFile is checked first, so a missing recording skips the rename; either failure shows
		// the invalid-file dialog and nothing is queued.
		if(!recorded.isFile() || !recorded.renameTo(video))
		{
			WidgetUtils.showWithDialog(parentActivity, parentActivity.getString(R.string.general_prompt)
					, parentActivity.getString(R.string.chat_sendshortvideo_invalid_file));
			return;
		}
		// The max-time toast only informs the user; sending continues either way.
		if(reachedMaxRecordTime)
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendshortvideo_reached_max_time), WidgetUtils.ToastType.INFO);

		new DataLoadingAsyncTask<Object, Integer, String>(parentActivity, false)
		{
			@Override
			protected String doInBackground(Object... params)
			{
				// Hashing has to read the whole file, so it runs in the background task rather
				// than on the UI thread.
				return SendFileHelper.getFileMd5(video);
			}

			@Override
			protected void onPostExecuteImpl(Object fileMd5)
			{
				// A null hash is treated like an unreadable file: the dialog is shown and no
				// message is added to the list.
				if(fileMd5 != null)
					doSendLogic(parentActivity, toId, toName, chatType, video.getAbsolutePath(), (String)fileMd5);
				else
					WidgetUtils.showWithDialog(parentActivity, parentActivity.getString(R.string.general_prompt)
							, parentActivity.getString(R.string.chat_sendshortvideo_invalid_file));
			}
		}.execute();
	}

	/**
	 * 发送（或重发）一个短视频消息。
	 *
	 * @param context 聊天界面
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param toName 临时聊天对方的昵称（其它会话类型可为null）
	 * @param chatType 会话类型（见{@link Const}）
	 * @param videoPath 视频文件完整路径
	 * @param fileMd5 视频文件的MD5码
	 */
	public static void doSendLogic(final Context context, final String toId, final String toName, final String chatType
			, String videoPath, String fileMd5)
	{
		File video = new File(videoPath);
		final String fileName = video.getName();
		// The preview is written before the preparing message and the upload exist, so it is on
		// disk when the upload starts; if it fails, that is only logged and sending goes on.
		makeFirstFrameThumb(video);

		// The same FileMeta (name, hash, size, local path) is serialized into the preparing
		// message and later passed to the send helpers.
		final FileMeta fileMeta = new FileMeta(fileName, fileMd5, video.length(), videoPath);
		// This one fingerprint goes both to the message added to the list and to the send call in
		// the observer below.
		final String fingerPrint = Protocal.genFingerPrint();
		Message m = SendFileHelper.addPreparingMessage(context, toId, chatType, 6, new Gson().toJson(fileMeta), fingerPrint);

		SendShortVideoHelper.processShortVideoUpload(context, fileName, videoPath, fileMd5, m, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 视频已在服务端：发出短视频消息
				Activity activity = (Activity)context;
				// context is cast to Activity here, so callers must pass an Activity; any chat
				// type other than group or guest falls through to the friend helper.
				if(Const.CHAT_TYPE_GROUP$CHAT.equals(chatType))
					GMessageHelper.sendShortVideoMessageAsync(activity, toId, fileMeta, fingerPrint, null);
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(chatType))
					TMessageHelper.sendShortVideoMessageAsync(activity, toId, toName, fileMeta, fingerPrint, null);
				else
					MessageHelper.sendShortVideoMessageAsync(activity, toId, fileMeta, fingerPrint, null);
			}
		});
	}

	/**
	 * 生成视频的首帧预览图（已有时不再生成），上传视频时一起上传给接收方显示。
	 */
	private static void makeFirstFrameThumb(File video)
	{
		// The preview path is derived from the video's file name through the received-video
		// helper's directory and naming, so a resend of the same file finds it and returns early.
		File thumb = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash()
				+ ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(video.getName()));
		if(thumb.exists())
			return;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(video.getAbsolutePath());
			// The no-argument getFrameAtTime may return null when no frame can be decoded; then
			// nothing is written.
			Bitmap frame = retriever.getFrameAtTime();
			if(frame != null)
			{
				// The preview directory is created on demand just before the first write.
				thumb.getParentFile().mkdirs();
				BitmapHelper.saveBitmapToFile(frame, 80, thumb);
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged; the message is still sent, just without a preview file.
			Log.w(TAG, "【短视频发送】生成首帧预览图失败（" + video.getAbsolutePath() + "）", e);
		}
		finally
		{
			// release runs in finally so the native retriever is freed on every path; an error
			// from release itself is logged, not rethrown.
			try
			{
				retriever.release();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}
	}
}
