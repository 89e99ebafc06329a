/*
 * Drives playback of one local video file in an activity's layout, tying a MediaPlayer to a
 * SurfaceView, a progress bar, two time labels and a "continue" icon. A tap on the surface or the
 * icon moves a three-state machine (NONE, PLAYING, PAUSED) by calling play, pause or resume. play
 * loads the file asynchronously and starts it in the prepared callback, and the completion, error
 * and setup-failure paths all end in playComplete. While playing, a Handler re-posts a runnable
 * that copies the player's position into the progress bar and label. When the surface is
 * destroyed, the player is released, and the next play builds a new one.
 */
package com.selsatec.android.shortvideo;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.ToolKits;
import com.renvovan.rainbowchat.R;

import java.io.File;

/**
 * Must be built after the activity's content view holds the ids read in initViews, since the views
 * are looked up once in the constructor.
 */
public class VideoPlayWrapper
{
	private static final String TAG = VideoPlayWrapper.class.getSimpleName(); 
	
	/**
	 * Becomes null after stop() releases it; play() creates a new one in that case.
	 */
	private MediaPlayer mediaPlayer; 
	
	private Activity parentActivity = null;
	// 视频文件完整绝对路径
	private String videoFilePath = null;
	// 播放进度条
	private ProgressBar seekBar;
	// 播放视频的surfaceView
	private SurfaceView sv;
	// 已播放时长
	private TextView viewCurrentPlayedTime;
	// 视频时长显示view
	private TextView viewVideoDuration;
	// 继续播放图标
	private ImageView viewContinuePlayIcon;
	// 播放进度刷新用Handler
	private Handler progressRefreshHandler = null;
	// 用于定时刷新播放进度条和当前播放时长用
	private Runnable progressRefreshRunnable = null;
	// 定时刷新任务是否已start
	private boolean progressRefreshExcuting = false;
	
	/** 整个视频播放流程的3种状态 */
	enum PlayStatus
	{
		// 刚刚进入页面时
		NONE,
		// 播放中
		PLAYING,
		// 暂停播放
		PAUSED
	}
	/** 当前播放状态（刚进入页面时视频未被播放，当处于3种状态之一） */
	private PlayStatus playStatus = PlayStatus.NONE;
	
	// surfaceHolder监听器
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		// Destroying the surface releases the player, so later playback from the NONE state goes
		// through play() again and makes a fresh MediaPlayer.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[callback]SurfaceHolder \u88ab\u9500\u6bc1\u30103\u3011!");
			stop();
		}
		
		// Playback is left to the user's tap, so nothing starts here.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[callback]SurfaceHolder \u88ab\u521b\u5efa\u30101\u3011.");
			// 此处不开始播放，交给用户点击后播放
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
			Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[callback]SurfaceHolder \u5927\u5c0f\u88ab\u6539\u53d8\u30102\u3011.");
		}
	};  
    
    /**
     * initViews must run first, because initListeners attaches listeners to the views it finds.
     */
    public VideoPlayWrapper(Activity parentActivity)
    {
    	this.parentActivity = parentActivity;

    	initViews();
    	initListeners();
    }
    
    /**
     * 初始化界面UI，包括控件等。
     */
	private void initViews()
	{
		// The Handler created below takes the looper of the thread that runs this constructor, so
		// the refresh runnable runs on that thread.
		mediaPlayer = new MediaPlayer();
		
		seekBar = parentActivity.findViewById(R.id.common_short_video_player_ac_progressView);
		sv = parentActivity.findViewById(R.id.common_short_video_player_ac_videoView);
		viewCurrentPlayedTime = parentActivity.findViewById(R.id.common_short_video_player_ac_currentPlayTimeView);
		viewVideoDuration = parentActivity.findViewById(R.id.common_short_video_player_ac_videoDurationView);
		viewContinuePlayIcon = parentActivity.findViewById(R.id.common_short_video_player_ac_continuePlayImageView);
		sv.getHolder().addCallback(callback);
		sv.getHolder().setKeepScreenOn(true);  
		
		// 仅需初始化一次的东西放在这里
		progressRefreshHandler = new Handler();
		// Each run copies the current position in milliseconds into the bar and the position in
		// whole seconds into the label, then posts itself again 500 ms later.
		progressRefreshRunnable = new Runnable() {
			@Override  
		    public void run() { 
				// The player is null between stop() and the next play(), so a run left pending in
				// that window does nothing.
				if (mediaPlayer == null)
					return;
		         
		        // Once the player is no longer playing, the run neither updates nor re-posts,
		        // which ends the chain until start_progressRefresh is called again.
		        if (mediaPlayer.isPlaying()) 
		        {  
		        	// 当前播放的时间点（单位毫秒）
		            int position = mediaPlayer.getCurrentPosition();  
		            
		            // 更新当前播放时长view
		            viewCurrentPlayedTime.setText(ToolKits.durationFormatToString(position / 1000));
		            // 设置SeekBar位置值
		            seekBar.setProgress(position); 
		            
		            // Nothing shown sets the flag to true, so in practice every run while playing
		            // schedules the next one.
		            if(!progressRefreshExcuting)
		            {
		            	progressRefreshExcuting = false;
		            	progressRefreshHandler.postDelayed(progressRefreshRunnable, 500);
		            }
		         }
		     }
		};
	}
	
	/**
	 * 初始化各种监听器。
	 */
	private void initListeners()
	{
		// sv的点击监听器
		View.OnClickListener surfaceViewClickLisenter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011\u6b63\u5728\u70b9\u51fbsurfaceView\uff0c\u5f53\u524dplayStatus=" + playStatus);
				// One tap cycles the state: NONE starts from the saved path, PLAYING pauses and
				// PAUSED resumes.
				switch (playStatus)
				{
					// 刚刚进入界面时
					case NONE:
						// 还有地址，就真正开始播放视频
						if(videoFilePath != null)
						{
							// The path is only set by play(), so a tap in NONE can restart the
							// last file but cannot start a first playback.
							play(videoFilePath);
						}
						// 无视频文件地址，不知如何播放
						else
						{
							Log.d(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011\u6b63\u5728\u70b9\u51fbsurfaceView\uff0c\u4e14playStatus=NONE\uff0c\u4f46videoFilePath==null\uff0c\u65e0\u6cd5\u64ad\u653e\u89c6\u9891\uff01");
						}
						break;
					// 暂停播放状态
					case PAUSED:
						resume();
						break;
					// 播放中状态
					case PLAYING:
						pause();
						break;
					default:
						break;
				};
			}
		};
		// 设置sv的点击监听器
		sv.setOnClickListener(surfaceViewClickLisenter);
		// The icon shares the surface's listener, so tapping either one has the same effect.
		viewContinuePlayIcon.setOnClickListener(surfaceViewClickLisenter);
	}
	
	/**
	 * 刷新UI界面显示。
	 */
	private void regreshUI()
	{
		// The continue icon is shown whenever the video is not playing, whether it has not yet
		// started, has finished or has failed (NONE), or is paused.
		switch (playStatus)
		{
			// 刚刚进开始播放状态时（还未调play()方法前）
			case NONE:
			// 暂停播放状态
			case PAUSED:
				viewContinuePlayIcon.setVisibility(View.VISIBLE);
				break;
			// 播放中状态
			case PLAYING:
				viewContinuePlayIcon.setVisibility(View.GONE);
				break;
			default:
				break;
		};
	}
	
	/**
	 * 停止播放。
	 */
	public void stop()
	{
		// 停止定时刷新进度条
    	stop_progressRefresh();
    		
    	// 停止mediaPlayer
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
		// Releasing the player here means any later call must go through play(), which recreates
		// it.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Setting NONE rather than PAUSED sends the next tap or resume() to play(), which restarts
		// from the beginning.
		playStatus = PlayStatus.NONE;
		regreshUI();
	}
	
	/**
	 * 暂停播放。
	 */
	public void pause()
	{
		// A call while the video is not playing does nothing and leaves the state as it is.
		if(mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			playStatus = PlayStatus.PAUSED;
			stop_progressRefresh();
			regreshUI();
			Log.d(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011\u64ad\u653e\u5df2\u88ab\u6682\u505c\u3002");
		}
	}
	
	/**
	 * 继续播放。
	 */
	public void resume()
	{
		// PAUSED is only set by pause() on a live player, and stop() resets the state to NONE, so
		// the player is non-null in this branch.
		if(playStatus == PlayStatus.PAUSED)
		{
			mediaPlayer.start();
			playStatus = PlayStatus.PLAYING;
			start_progressRefresh();
			Log.d(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011\u64ad\u653e\u5df2\u88ab\u6062\u590d\u3002\u3002");
		}
		else 
		{
			// 重新播放
			play(videoFilePath);
			// With a null path, new File throws inside play's try block, and this ends in
			// playComplete(true).
			Log.d(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011\u64ad\u653e\u5df2\u91cd\u65b0\u5f00\u59cb\u3002\u3002\u3002");
		}
		regreshUI();
	}
	
	/** 播放视频文件 */
	public void play(String videoFilePath)
	{
		// The path is saved before any check, so even a failed attempt leaves it for later taps to
		// retry.
		this.videoFilePath = videoFilePath;
		try
		{
			// 初始化播放控制器并开始播放
			final File file = new File(this.videoFilePath);
			if(file == null)
			{
				Log.w(TAG, "\u6ca1\u6709\u8bfb\u53d6\u5230\u89c6\u9891\u6587\u4ef6" + this.videoFilePath +"\u7684\u4fe1\u606f\uff01");
				throw new Exception("\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play]\u6ca1\u6709\u8bfb\u53d6\u5230\u89c6\u9891\u6587\u4ef6\u4fe1\u606f\uff0c\u672c\u6b21\u64ad\u653e\u4e0d\u80fd\u7ee7\u7eed\uff01(file=null)");
			}
			if(!file.exists())
			{
				Log.w(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011\u89c6\u9891\u6587\u4ef6" + this.videoFilePath +"\u4e0d\u5b58\u5728!");
				throw new Exception("\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play]\u89c6\u9891\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u672c\u6b21\u64ad\u653e\u4e0d\u80fd\u7ee7\u7eed\uff01(file="+file.getAbsolutePath()+")");
			}
			
			// An existing player is reset so that setDataSource is called in the idle state that
			// MediaPlayer requires.
			if(mediaPlayer == null)
			{
				Log.w(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play]mediaPlayer\u5c45\u7136=null\uff0c\u5b83\u4e0d\u662f\u5728initViews\u91cc\u5c31\u5b9e\u5316\u597d\u4e86\u5417\uff1f");
				mediaPlayer = new MediaPlayer();
			}
			else
				mediaPlayer.reset();
			
			// The old progress is cleared before loading, so a previous run's position does not
			// show while the new file prepares.
			seekBar.setProgress(0);
			
			// 构造MediaPlay之setDataSource的合理参数
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(file.getAbsolutePath());
			Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play]mediaPlayer\u5f00\u59cb\u88c5\u8f7d\u89c6\u9891\u6587\u4ef6\""+file.getAbsolutePath()+"\"");
			// prepareAsync returns at once, and the listeners set below do the rest of the work
			// once the player reports back.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					public void onPrepared(MediaPlayer mp)
					{
						try
						{
							// The display is attached only after preparation, and the surface must
							// still exist at this point.
							Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onPrepared]mediaPlayer\u88c5\u8f7d\u89c6\u9891\u6587\u4ef6\""+file.getAbsolutePath()+"\" \u5b8c\u6210.");

							// 将视频画面绑定到surfaceView上
							mediaPlayer.setDisplay(sv.getHolder());

							Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onPrepared]mediaPlayer\u88c5\u8f7d\u89c6\u9891\u6587\u4ef6\""+file.getAbsolutePath()+"\" \u9a6c\u4e0a\u5f00\u59cb\u64ad\u653e(\u8d77\u59cb\u4f4d\u7f6e0ms)...");
							// 开始播放
							mediaPlayer.start();
							// 标识当前播放器状态
							playStatus = PlayStatus.PLAYING;
							// Hides the continue icon now that the state is PLAYING.
							regreshUI();
							// 更新seekBar当前位置
							mediaPlayer.seekTo(0);
							// The bar's maximum is the duration in milliseconds, the same unit the
							// refresh runnable uses for progress. For example, 65432 ms gives a
							// maximum of 65432, and the label gets 65 seconds.
							seekBar.setMax(mediaPlayer.getDuration());
							
							Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011>>>>>>>>>>> mediaPlayer.getDuration()=" + mediaPlayer.getDuration());
							// 视频文件时长为0，可能是个错误的媒体
							if(mediaPlayer.getDuration()<=0)
							{
								// A duration of zero or less is handled as an error, so the bar
								// and label are not set up and the refresh is never started.
								Log.e(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onPrepared]\u672c\u6b21\u7adf\u7136mediaPlayer.getDuration()=" + mediaPlayer.getDuration() + "\uff01\u8d76\u7d27\u8c03\u7528delayToPlayForErrorEtc()\uff0c\u4e0d\u7136\u89c6\u9891\u5c31\u4e0d\u5f80\u4e0b\u64ad\u653e\u4e86\uff01");
								playComplete(true);
								return;
							}
							// 视频时长 (单位：毫秒)
							viewVideoDuration.setText(ToolKits.durationFormatToString(mediaPlayer.getDuration() / 1000));
							
							// 开始定时刷新播放进度
							start_progressRefresh();
						}
						catch (Exception ex)
						{
							Log.e(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onPrepared]\u51fa\u9519\u4e86\uff0c", ex);
							playComplete(true);
						}
					}
				});
			// On a normal end, the player is stopped but not released, and playComplete(false)
			// fills the bar.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				// 此方法只有在MediaPlayer参数未显示调用setLooping时才有回调，否则永远不回触发。
				public void onCompletion(MediaPlayer mp) 
				{
					try
					{
						Log.i(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onCompletion]\u89c6\u9891\u6587\u4ef6\""+file.getAbsolutePath()+"\" \u64ad\u653e\u5b8c\u6bd5.");
						// Guards against the player having been released by stop() before this
						// callback arrives.
						if(mediaPlayer != null)
						{
							mediaPlayer.stop();
						}
						// 按正常播放结束对待
						playComplete(false);
					}
					catch (Exception ex)
					{
						Log.e(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onCompletion]\u51fa\u9519\u4e86\uff0c", ex);
						playComplete(true);
					}
				}
			});
			// Returning false makes MediaPlayer also call the completion listener, so an error
			// runs playComplete(true) first and then the completion path.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{   
					// 播放出错，按出错结束处理
				   Log.e(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play_onError]onError\u4e2d\u7684\u56de\u8c03\uff1a\u64ad\u653e\u51fa\u9519\uff0c\u9a6c\u4e0a\u81ea\u52a8\u91cd\u64ad\uff0cwhat="+what+",extra="+extra);
				   playComplete(true);
				   return false;   
				}   
			}); 
		}
		catch (Exception e)
		{
			Log.e(TAG, "\u3010\u89c6\u9891\u64ad\u653e\u5668\u3011[play]\u64ad\u653e\u89c6\u9891\u5e7f\u544a\u65f6\u53d1\u751f\u4e86\u672a\u77e5\u9519\u8bef\uff0c" + e.getMessage(), e);
			// Any exception from the checks, setDataSource or prepareAsync sends the player to
			// NONE with the continue icon shown.
			playComplete(true);
		}
	}
	
	/** 
	 * 播放完成和播放出错时的回调处理。
	 * 
	 * @param playOnError true表示发生播放出错情况时的调用，否则表示播放正常结束
	 */
	protected void playComplete(boolean playOnError)
	{
		// All playback endings meet here. They reset the state to NONE, stop the refresh and show
		// the icon, and only a normal end moves the bar to its maximum.
		Log.d(TAG, "\u64ad\u653e\u5b8c\u6210\uff0c\u5230\u8fd9\u91cc\u6765\u4e86\u5417\uff1f\uff1f\uff1fwithError="+playOnError);

		// 标识当前播放状态
		playStatus = PlayStatus.NONE;
		
		// 停止定时刷新进度条
    	stop_progressRefresh();
		// 刷新界面UI
    	regreshUI();
		
		// 不是播放出错情况，就当成正常播放结束处理，模拟一次最大进度
		if(!playOnError)
			seekBar.setProgress(seekBar.getMax());
	}
	
	/**
	 * Removes any pending run, so no refresh happens until start_progressRefresh posts one again.
	 */
	public void stop_progressRefresh()
	{
		progressRefreshHandler.removeCallbacks(progressRefreshRunnable);
		progressRefreshExcuting = false; 
	}
	
	public void start_progressRefresh()
	{
		// Clearing first keeps at most one refresh chain pending, even when start is called
		// repeatedly, for example by resume after pause.
		stop_progressRefresh();
		// A zero delay still runs the update on a later pass of the handler's looper, not inside
		// this call.
		progressRefreshHandler.postDelayed(progressRefreshRunnable, 0);
	}
}
