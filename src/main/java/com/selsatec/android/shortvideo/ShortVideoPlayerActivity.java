/*
 * Screen that plays one video, taking a local path from the intent or, when none is given, first
 * downloading from a URL into a save directory. Playback needs two independent events, the
 * SurfaceView surface being created and the file path becoming known, and autoPlay() runs after
 * each so whichever comes last starts playback, once only. Pausing the screen pauses playback;
 * destroying it cancels a pending download and stops the player.
 */
package com.selsatec.android.shortvideo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.IntentFactory;

/**
 * 短视频播放界面：播放一个本地视频文件，或先把网络视频下载到指定目录再播放。
 * 参数见{@link IntentFactory#createShortVideoPlayerActivityIntent_fromFile}和
 * {@link IntentFactory#createShortVideoPlayerActivityIntent_fromUrl}。
 */
public class ShortVideoPlayerActivity extends AppCompatActivity
{
	private VideoPlayWrapper videoPlayWrapper = null;
	/** 要播放的本地视频文件（下载完成前为null） */
	private String videoFilePath = null;
	/** 播放画面是否已可用 */
	private boolean surfaceReady = false;
	/** 是否已自动开始过播放（之后的播放由用户点击控制） */
	private boolean autoPlayed = false;

	private HttpFileDownloadHelper.DownloadWithProgressDialog downloadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_short_video_player_activity);
		videoPlayWrapper = new VideoPlayWrapper(this);

		// 播放画面可用后才开始播放
		SurfaceView sv = (SurfaceView)findViewById(R.id.common_short_video_player_ac_videoView);
		sv.getHolder().addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				surfaceReady = true;
				// When the surface is recreated, for example after returning to this screen,
				// autoPlayed is already true, so playback does not restart by itself.
				autoPlay();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				surfaceReady = false;
			}
		});

		videoFilePath = getIntent().getStringExtra(IntentFactory.EXTRA_FILE_PATH);
		// A null path means the URL variant was used; the surface callback may fire before or
		// after the download completes.
		if(videoFilePath == null)
			download(getIntent().getStringExtra(IntentFactory.EXTRA_URL), getIntent().getStringExtra(IntentFactory.EXTRA_SAVE_DIR));
	}

	/**
	 * 视频文件和播放画面都准备好后，自动播放一次。
	 */
	private void autoPlay()
	{
		if(surfaceReady && videoFilePath != null && !autoPlayed)
		{
			// Setting the flag before play keeps the surface callback and the download result from
			// both starting playback.
			autoPlayed = true;
			videoPlayWrapper.play(videoFilePath);
		}
	}

	/**
	 * 下载视频，完成后播放之。
	 */
	private void download(String url, String saveDir)
	{
		downloadTask = new HttpFileDownloadHelper.DownloadWithProgressDialog(this, url, saveDir
				, null, getString(R.string.common_short_video_player_downloading))
		{
			// 按返回键取消下载并关闭界面
			@Override
			protected void onProgressDialogCancel()
			{
				// Cancelling the progress dialog leaves nothing to play, so the screen closes.
				finish();
			}

			@Override
			protected void onPostExecute_onSucess(String savedFilePath)
			{
				videoFilePath = savedFilePath;
				autoPlay();
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				Toast.makeText(context, R.string.common_short_video_player_download_faild, Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		downloadTask.execute();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		videoPlayWrapper.pause();
	}

	@Override
	protected void onDestroy()
	{
		// downloadTask stays null when a local file path was supplied.
		if(downloadTask != null)
			downloadTask.cancelAndDismiss();
		videoPlayWrapper.stop();
		super.onDestroy();
	}
}
