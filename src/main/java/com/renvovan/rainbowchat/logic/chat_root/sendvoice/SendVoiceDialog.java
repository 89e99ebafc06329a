/*
 * A hold-to-talk dialog. A touch listener on the button drives recording: ACTION_DOWN starts
 * MediaRecorder into a fixed recording.amr in the chat voice directory, ACTION_MOVE switches the
 * hint by whether the finger is above the button, and ACTION_UP or ACTION_CANCEL ends it.
 * stopRecord either deletes the take or renames it to a name carrying its rounded seconds, passes
 * that name to SendVoiceProcessor and dismisses the dialog. Reaching 60 s ends and sends without
 * the finger lifting, so the later UP finds recorder null and returns.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import java.io.File;

/**
 * 发送语音消息的对话框：按住按钮说话（MediaRecorder录音），松开即发送，按住时手指上滑再松开则取消。
 */
public class SendVoiceDialog extends Dialog
{
	private final static String TAG = SendVoiceDialog.class.getSimpleName();

	/** 最长录音时长（秒），到达后自动结束并发送 */
	private final static int MAX_RECORD_SECONDS = 60;
	/** 最短录音时长（毫秒），短于此的录音不发送 */
	private final static int MIN_RECORD_TIME = 1000;

	private Activity parentActivity = null;
	/** 语音发给谁：好友uid、临时聊天对方uid或群id */
	private String toId = null;
	/** 会话类型 */
	private String chatType = null;

	private TextView viewTime = null;
	private TextView viewHint = null;
	private Button btnHoldToTalk = null;

	private MediaRecorder recorder = null;
	/** 录音中的临时文件 */
	private File recordingFile = null;
	private long recordStartTime = 0;
	/**
	 * Bound to the main looper so the timer can update views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 每秒刷新一次录音时长显示 */
	private Runnable timeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Elapsed time floored to whole seconds, reposted every second until releaseRecorder
			// removes it.
			viewTime.setText(ToolKits.durationFormatToString((int)((System.currentTimeMillis() - recordStartTime) / 1000)));
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * @param parentActivity 聊天界面
	 * @param toId 语音发给谁：好友uid、临时聊天对方uid或群id
	 * @param chatType 会话类型（见{@link com.renvovan.rainbowchat.Const}）
	 */
	public SendVoiceDialog(Activity parentActivity, String toId, String chatType)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.toId = toId;
		this.chatType = chatType;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatting_send_voice_dialog);
		setCanceledOnTouchOutside(true);
		viewTime = (TextView)findViewById(R.id.chatting_send_voice_dialog_timeView);
		viewHint = (TextView)findViewById(R.id.chatting_send_voice_dialog_hintView);
		btnHoldToTalk = (Button)findViewById(R.id.chatting_send_voice_dialog_holdBtn);

		btnHoldToTalk.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 手指上滑出按钮上方即为“取消发送”
				boolean toCancel = event.getY() < 0;
				// getY is relative to the button, so a negative value means the finger is above
				// its top edge; this decides cancel on UP.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						startRecord();
						break;
					case MotionEvent.ACTION_MOVE:
						// The hint only changes while a take is running.
						if(recorder != null)
							viewHint.setText(toCancel ? R.string.chat_sendvoice_release_to_cancel : R.string.chat_sendvoice_release_to_send);
						break;
					case MotionEvent.ACTION_UP:
						stopRecord(toCancel);
						break;
					case MotionEvent.ACTION_CANCEL:
						// A gesture cancelled by the system always discards the take.
						stopRecord(true);
						break;
				}
				// Returning true consumes ACTION_DOWN, which is what makes the MOVE and UP events
				// of the same gesture arrive here.
				return true;
			}
		});
	}

	/**
	 * 开始录音。
	 */
	private void startRecord()
	{
		try
		{
			File dir = new File(SendVoiceHelper.getSendVoiceSavedDir(parentActivity));
			dir.mkdirs();
			// Fixed temporary name; a kept take is renamed away, so the next recording can reuse
			// it.
			recordingFile = new File(dir, "recording.amr");

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordingFile.getAbsolutePath());
			// 60 × 1000 = 60000 ms; reaching it fires the info callback below.
			recorder.setMaxDuration(MAX_RECORD_SECONDS * 1000);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra)
				{
					// 到达最长录音时长：自动结束并发送
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
						stopRecord(false);
				}
			});
			recorder.prepare();
			recorder.start();

			recordStartTime = System.currentTimeMillis();
			btnHoldToTalk.setText(R.string.chat_sendvoice_release_to_end);
			viewHint.setText(R.string.chat_sendvoice_release_to_send);
			handler.post(timeRunnable);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			// After this, recorder is null, so the following UP hits the guard in stopRecord and
			// does nothing.
			releaseRecorder();
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_record_faild), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 结束录音，不取消时把录音作为语音消息发出。
	 *
	 * @param cancel true表示取消（录音不发送）
	 */
	private void stopRecord(boolean cancel)
	{
		// Covers an UP after a failed start and the UP that follows an automatic stop at the time
		// limit.
		if(recorder == null)
			return;

		boolean recordOK = true;
		try
		{
			recorder.stop();
		}
		catch (Exception e)
		{
			// 刚开始就结束时stop会出错（没有录到数据）
			Log.w(TAG, e);
			recordOK = false;
		}
		releaseRecorder();
		// Measured from wall time even for the automatic stop, which lands at about 60000 ms.
		long duration = System.currentTimeMillis() - recordStartTime;

		// Cancel deletes silently, with no toast, however long the take was.
		if(cancel)
		{
			recordingFile.delete();
		}
		else if(!recordOK || duration < MIN_RECORD_TIME)
		{
			recordingFile.delete();
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_too_short), WidgetUtils.ToastType.WARN);
		}
		else
		{
			// 文件名中带上时长（秒）
			File voiceFile = new File(recordingFile.getParentFile()
					, SendVoiceHelper.constructVoiceFileName((int)Math.max(1, Math.round(duration / 1000.0))));
			// E.g. 12400 ms gives 12.4, rounded to 12, so the name ends in "_12.amr". If the
			// rename fails, the dialog stays open and the recording file is left in place.
			if(recordingFile.renameTo(voiceFile))
			{
				// Only the bare file name is passed on; the dialog is dismissed only after the
				// message has been handed over.
				SendVoiceProcessor.doSendLogic(parentActivity, toId, chatType, voiceFile.getName());
				dismiss();
			}
			else
			{
				WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_record_faild), WidgetUtils.ToastType.WARN);
			}
		}
	}

	private void releaseRecorder()
	{
		// Labels are reset whether or not a recorder existed.
		handler.removeCallbacks(timeRunnable);
		if(recorder != null)
		{
			recorder.release();
			recorder = null;
		}
		btnHoldToTalk.setText(R.string.chat_sendvoice_hold_to_talk);
		viewHint.setText(R.string.chat_sendvoice_hint);
		viewTime.setText(ToolKits.durationFormatToString(0));
	}
}
