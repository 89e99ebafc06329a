/*
 * Records a voice introduction with MediaRecorder into a fixed temporary file, then renames it to
 * a name carrying the uid and duration and hands the path to the subclass. One button toggles:
 * with no recorder it calls startRecord, otherwise finishRecord. A Handler runs durationUpdater
 * once a second to update the hint and end the recording at the limit. The recorder, temporary
 * file and start time are shared state, and releaseRecorder is the one place that stops the
 * updater and nulls the recorder, so a null recorder means idle. hide() and onStop() both discard
 * an unfinished recording through cancelRecord.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;

import java.io.File;
import java.text.MessageFormat;

/**
 * 录制新的个人语音介绍的对话框：点“开始录音”录音，点“完成”结束（最长{@link #MAX_DURATION}秒，到时自动结束），
 * 录好的语音文件（保存在{@link UploadPVoiceHelper#getSendVoiceSavedDir}中，文件名含时长）交给
 * {@link #processUploadVoice(String)}上传.
 * <p>
 * 对话框被隐藏或关闭时，正在进行的录音被放弃。
 */
public abstract class UploadPVoiceDialog extends Dialog
{
	private final static String TAG = UploadPVoiceDialog.class.getSimpleName();
	/** 最长录音时长（秒） */
	private final static int MAX_DURATION = 60;
	/** 最短录音时长（秒） */
	private final static int MIN_DURATION = 1;

	private Activity parentActivity = null;
	private TextView viewHint = null;
	private Button btnRecord = null;

	private MediaRecorder recorder = null;
	/** 正在录制的临时文件 */
	private File recordingFile = null;
	/** 录音开始的时间 */
	private long recordStartTime = 0;
	/** 每秒刷新一次录音时长 */
	private Handler handler = new Handler();
	/**
	 * Reschedules itself each second while recording; once 60 seconds have passed it calls
	 * finishRecord and returns without reposting.
	 */
	private Runnable durationUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Whole seconds since start: at 59.9 s this is 59, so the limit fires on the first
			// tick at or after 60 s.
			int duration = getRecordingDuration();
			if(duration >= MAX_DURATION)
			{
				finishRecord();
				return;
			}
			viewHint.setText(MessageFormat.format(parentActivity.getString(R.string.main_more_profile_pvoice_upload_recording), duration));
			handler.postDelayed(this, 1000);
		}
	};

	public UploadPVoiceDialog(Activity parentActivity)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_more_profile_pvoice_upload_dialog);

		viewHint = (TextView)findViewById(R.id.main_more_profile_pvoice_upload_dialog_hintView);
		btnRecord = (Button)findViewById(R.id.main_more_profile_pvoice_upload_dialog_recordBtn);
		btnRecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The recorder field doubles as the recording flag; releaseRecorder nulls it, so
				// the next click starts a fresh recording.
				if(recorder == null)
					startRecord();
				else
					finishRecord();
			}
		});
		findViewById(R.id.main_more_profile_pvoice_upload_dialog_cancelBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Restores the idle hint and start label every time the dialog is shown, since an earlier
		// session may have left the finish label.
		resetUI();
	}

	@Override
	public void hide()
	{
		// Cancels before hiding so the microphone is released and the partial file is deleted.
		cancelRecord();
		super.hide();
	}

	@Override
	protected void onStop()
	{
		cancelRecord();
		super.onStop();
	}

	private void resetUI()
	{
		// The hint template receives MAX_DURATION, i.e. 60, as its argument.
		viewHint.setText(MessageFormat.format(parentActivity.getString(R.string.main_more_profile_pvoice_upload_hint), MAX_DURATION));
		btnRecord.setText(R.string.main_more_profile_pvoice_upload_start);
	}

	private void startRecord()
	{
		String dir = UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity);
		// Null means external storage is unavailable, so recording is refused with a toast and
		// nothing changes.
		if(dir == null)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.main_more_profile_pvoice_upload_faild), WidgetUtils.ToastType.WARN);
			return;
		}
		new File(dir).mkdirs();
		// Every recording reuses this fixed name, overwriting any leftover; it is renamed only
		// once it is accepted.
		recordingFile = new File(dir + "recording.amr");

		try
		{
			// MediaRecorder requires this order: source, format, encoder, output file, prepare,
			// start. Calling them out of order throws IllegalStateException, which the catch below
			// handles.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordingFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			Log.w(TAG, "录音无法开始", e);
			// Releases the half-configured recorder and nulls the field, so the next button press
			// tries again from scratch.
			releaseRecorder();
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.main_more_profile_pvoice_upload_faild), WidgetUtils.ToastType.WARN);
			return;
		}

		// The start time is taken only after start() succeeds, so setup time is not counted in the
		// duration.
		recordStartTime = System.currentTimeMillis();
		btnRecord.setText(R.string.main_more_profile_pvoice_upload_finish);
		// The first tick runs immediately and shows 0 seconds.
		handler.post(durationUpdater);
	}

	/**
	 * 结束录音：时长足够时把语音文件改为正式文件名并交给processUploadVoice，然后关闭对话框.
	 */
	private void finishRecord()
	{
		// The duration is read before releasing, so it reflects the moment the user finished.
		int duration = getRecordingDuration();
		boolean stopped = releaseRecorder();

		// A failed stop or a recording under 1 second (e.g. 0 after 0.8 s) deletes the file and
		// returns to the idle state without closing the dialog.
		if(!stopped || duration < MIN_DURATION)
		{
			recordingFile.delete();
			resetUI();
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.main_more_profile_pvoice_upload_tooshort), WidgetUtils.ToastType.WARN);
			return;
		}

		// The final name comes from constructVoiceFileName in the same directory; e.g. uid 400070
		// and 12 s give "400070_<millis>_12.amr".
		File voiceFile = new File(UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) + UploadPVoiceHelper.constructVoiceFileName(
				MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid(), duration));
		recordingFile.renameTo(voiceFile);
		// The dialog is dismissed before the callback runs. Its onStop then calls cancelRecord,
		// but the recorder is already null, so the renamed file is kept.
		dismiss();
		processUploadVoice(voiceFile.getAbsolutePath());
	}

	/**
	 * 放弃正在进行的录音.
	 */
	private void cancelRecord()
	{
		// Acts only while recording, so after finishRecord has run the accepted file is left
		// alone.
		if(recorder != null)
		{
			releaseRecorder();
			recordingFile.delete();
		}
	}

	/**
	 * 停止并释放录音器.
	 *
	 * @return true表示录音正常结束（得到了有效的语音文件）
	 */
	private boolean releaseRecorder()
	{
		// The pending tick is removed first, so it cannot call finishRecord on a recorder being
		// released.
		handler.removeCallbacks(durationUpdater);
		boolean stopped = false;
		if(recorder != null)
		{
			try
			{
				recorder.stop();
				stopped = true;
			}
			catch (Exception e)
			{
				// 录音时间太短时stop会出错，此时没有有效的语音文件
				Log.w(TAG, e);
			}
			// Release happens whether or not stop succeeded, and nulling the field puts every
			// later check into the idle state.
			recorder.release();
			recorder = null;
		}
		return stopped;
	}

	/**
	 * @return 当前录音已进行的秒数
	 */
	private int getRecordingDuration()
	{
		// Integer division truncates, e.g. 2999 ms gives 2.
		return (int)((System.currentTimeMillis() - recordStartTime) / 1000);
	}

	/**
	 * 录好一条语音介绍后被调用，由使用者实现上传.
	 *
	 * @param vPathName 语音文件的完整路径
	 */
	protected abstract void processUploadVoice(String vPathName);
}
