/*
 * Plays one audio file at a time through a single MediaPlayer that is reset and reused across
 * plays and dropped only by release(). play() stops whatever is current, loads the new path,
 * prepares synchronously and starts; on natural completion the registered Observer receives that
 * file's path. After release() a later play() builds a fresh player.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Observer;

/**
 * 语音文件播放器（基于MediaPlayer），同一时间只播放一个文件。
 */
public class VoicePlayer
{
	protected Context context = null;
	protected MediaPlayer mediaPlayer = null;
	/** 一个文件正常播放完成时要通知的观察者（update的arg为该文件路径） */
	protected Observer onCompletionObserver = null;

	public VoicePlayer(Context context)
	{
		this.context = context;
	}

	/**
	 * 播放指定的语音文件（之前正在播放的会被停止）。
	 *
	 * @param filePath 语音文件的完整路径
	 * @throws Exception 文件无法播放时抛出
	 */
	public void play(final String filePath) throws Exception
	{
		// Resetting first returns a reused player to the idle state, which setDataSource requires.
		stop();
		if(mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(getAudioStreamType());
		mediaPlayer.setDataSource(filePath);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Each play installs a new listener that captures its own filePath, so the
				// observer is told which file just finished.
				if(onCompletionObserver != null)
					onCompletionObserver.update(null, filePath);
			}
		});
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	/**
	 * 播放使用的音频流类型，子类可改为听筒（STREAM_VOICE_CALL）等。
	 */
	protected int getAudioStreamType()
	{
		return AudioManager.STREAM_MUSIC;
	}

	/**
	 * 停止播放（播放器可继续用于下次播放）。
	 */
	public void stop()
	{
		if(mediaPlayer != null)
		{
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}

	/**
	 * 释放播放器，界面退出时调用。
	 */
	public void release()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void setOnCompletionObserver(Observer onCompletionObserver)
	{
		this.onCompletionObserver = onCompletionObserver;
	}
}
