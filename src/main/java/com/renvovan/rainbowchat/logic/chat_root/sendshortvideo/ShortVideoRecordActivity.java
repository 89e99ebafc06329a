/*
 * A camera recording screen. surfaceCreated opens the camera and starts a portrait preview, the
 * record button toggles between startRecord and stopRecord depending on whether recorder is set,
 * and surfaceDestroyed frees recorder and camera. startRecord unlocks the camera to MediaRecorder
 * and writes a fixed recording.mp4 in the short-video directory. stopRecord gives the camera back
 * through releaseRecorder, deletes failed or too-short takes, and otherwise returns path, duration
 * and the max-time flag as a RESULT_OK intent. Leaving the screen mid-recording through onPause
 * discards the take.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import java.io.File;

/**
 * 短视频录制界面：摄像头预览，点按钮开始录制（MediaRecorder），再点一次或录满最长时长时结束，
 * 把视频文件路径"path"、时长"duration"（毫秒）和是否录满最长时长"reachedMaxRecordTime"返回给调用者。
 */
public class ShortVideoRecordActivity extends ActivityRoot implements SurfaceHolder.Callback
{
	private final static String TAG = ShortVideoRecordActivity.class.getSimpleName();

	/** 最长录制时长（毫秒） */
	private final static int MAX_RECORD_TIME = 10 * 1000;
	/** 最短录制时长（毫秒），短于此的视频不发送 */
	private final static int MIN_RECORD_TIME = 1000;

	private SurfaceView surfaceView = null;
	private TextView viewTime = null;
	private Button btnRecord = null;

	private Camera camera = null;
	private MediaRecorder recorder = null;
	/** 录制中的视频文件 */
	private File videoFile = null;
	/**
	 * Wall-clock time taken right after start succeeds; both the on-screen timer and a manual stop
	 * measure against it.
	 */
	private long recordStartTime = 0;
	/**
	 * Bound to the main looper so the timer runnable may touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 每秒刷新一次录制时长显示 */
	private Runnable timeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Elapsed time is floored to whole seconds (2999 ms shows 2 s); the runnable reposts
			// itself every second until releaseRecorder removes it.
			viewTime.setText(ToolKits.durationFormatToString((int)((System.currentTimeMillis() - recordStartTime) / 1000)));
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 返回录制的短视频的保存目录（最后带斜线），如：/storage/emulated/0/.rainbowchatx_pro/shortvideo/
	 */
	private static String getShortVideoSavedDirHasSlash()
	{
		// Built from the external storage root plus a fixed hidden subdirectory.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.rainbowchatx_pro/shortvideo/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_shortvideo_record);
		surfaceView = (SurfaceView)findViewById(R.id.chatting_shortvideo_record_surfaceView);
		viewTime = (TextView)findViewById(R.id.chatting_shortvideo_record_timeView);
		btnRecord = (Button)findViewById(R.id.chatting_shortvideo_record_recordBtn);

		// 摄像头是设备：没有时无法录制
		if(Camera.getNumberOfCameras() <= 0)
		{
			WidgetUtils.showToast(this, $$(R.string.chat_shortvideo_record_no_camera), WidgetUtils.ToastType.WARN);
			finish();
			return;
		}

		// The callback is registered only after the camera check, so the camera is opened once the
		// surface exists.
		surfaceView.getHolder().addCallback(this);
		btnRecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A non-null recorder means a take is running, so the same button either starts or
				// stops it.
				if(recorder == null)
					startRecord();
				else
					stopRecord(false);
			}
		});
		findViewById(R.id.chatting_shortvideo_record_cancelBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 离开界面：放弃正在录制的视频
		if(recorder != null)
		{
			// releaseRecorder stops the timer and relocks the camera; the partial file is then
			// deleted.
			releaseRecorder();
			videoFile.delete();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// Camera.open returns null on a device without a back-facing camera; the next call
			// then throws, which lands in the catch below and closes the screen.
			camera = Camera.open();
			// Rotates the preview to portrait; setOrientationHint(90) in startRecord matches it
			// for the saved file.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			WidgetUtils.showToast(this, $$(R.string.chat_shortvideo_record_no_camera), WidgetUtils.ToastType.WARN);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The recorder is released first because releaseRecorder relocks the camera, which must
		// still be open at that point.
		releaseRecorder();
		if(camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 开始录制。
	 */
	private void startRecord()
	{
		try
		{
			File dir = new File(getShortVideoSavedDirHasSlash());
			dir.mkdirs();
			// Every take reuses this name and overwrites the previous one; SendShortVideoProcessor
			// later renames the kept file.
			videoFile = new File(dir, "recording.mp4");

			// unlock must come before setCamera so MediaRecorder can use the camera;
			// releaseRecorder calls lock to take it back.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// MediaRecorder requires this order: sources, then output format, then encoders and
			// other settings, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 640×480 at 1048576 bit/s (1024 × 1024), with the orientation hint marking the file
			// as rotated by 90 degrees.
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			recorder.setOrientationHint(90);
			recorder.setMaxDuration(MAX_RECORD_TIME);
			recorder.setOutputFile(videoFile.getAbsolutePath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra)
				{
					// 录满最长时长：自动结束
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
						stopRecord(true);
				}
			});
			recorder.prepare();
			recorder.start();

			recordStartTime = System.currentTimeMillis();
			btnRecord.setText(R.string.chat_shortvideo_record_stop);
			handler.post(timeRunnable);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			// Releasing here also resets the button and timer, so the next tap tries startRecord
			// again.
			releaseRecorder();
			WidgetUtils.showToast(this, $$(R.string.chat_shortvideo_record_faild), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 结束录制，视频有效时返回给调用者。
	 *
	 * @param reachedMaxRecordTime true表示是录满最长时长后自动结束的
	 */
	private void stopRecord(boolean reachedMaxRecordTime)
	{
		boolean recordOK = true;
		try
		{
			// stop throws when no valid data was recorded, for example when stopped right after
			// starting; that counts as a failed take.
			recorder.stop();
		}
		catch (Exception e)
		{
			// 刚开始就结束时stop会出错（没有录到数据）
			Log.w(TAG, e);
			recordOK = false;
		}
		releaseRecorder();
		// A max-time stop reports exactly 10000 ms instead of the measured time; a manual stop
		// uses wall time since start.
		long duration = reachedMaxRecordTime ? MAX_RECORD_TIME : System.currentTimeMillis() - recordStartTime;

		// E.g. a stop after 800 ms is under 1000 ms, so the file is deleted, a toast is shown, and
		// the screen stays open for another try.
		if(!recordOK || duration < MIN_RECORD_TIME)
		{
			videoFile.delete();
			WidgetUtils.showToast(this, $$(R.string.chat_shortvideo_record_too_short), WidgetUtils.ToastType.WARN);
			return;
		}

		Intent result = new Intent();
		result.putExtra("path", videoFile.getAbsolutePath());
		result.putExtra("duration", duration);
		result.putExtra("reachedMaxRecordTime", reachedMaxRecordTime);
		setResult(RESULT_OK, result);
		finish();
	}

	private void releaseRecorder()
	{
		// The timer is removed first; button and time labels are reset even when no recorder
		// exists.
		handler.removeCallbacks(timeRunnable);
		if(recorder != null)
		{
			recorder.release();
			recorder = null;
			camera.lock();
		}
		btnRecord.setText(R.string.chat_shortvideo_record_start);
		viewTime.setText(ToolKits.durationFormatToString(0));
	}
}
