/*
 * Plays the voice messages of a chat list one at a time. The subclass holds which Message is
 * current; setPlayingStatus stores it and refreshes the list adapter, and playVoice then plays
 * that message's file from the voice folder or first downloads it, marking download progress on
 * the message. Callers set the current message before playVoice, since playVoice does nothing
 * while none is set. Playback completion, stopVoice and download or late-play failures clear the
 * current message so the list stops showing it as playing.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.util.Log;

import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.VoicePlayerEx;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天消息列表中的语音消息播放控制：同一时间只播放一条语音，并记录是哪一条在播放（列表据此显示播放动画）。
 * <p>
 * 正在播放的消息由使用者保存（{@link #getCurrentVoicePlayingCME()}、{@link #setCurrentVoicePlayingCME(Message)}），
 * 本地没有的语音文件先下载到语音目录再播放。
 */
public abstract class VoicePlayerWrapper
{
	private final static String TAG = VoicePlayerWrapper.class.getSimpleName();

	private Activity context = null;
	/** 消息列表的adapter（播放状态改变时刷新之） */
	private AListAdapter2 listAdapter = null;
	private VoicePlayer voicePlayer = null;

	public VoicePlayerWrapper(Activity context, AListAdapter2 listAdapter)
	{
		this.context = context;
		this.listAdapter = listAdapter;
		this.voicePlayer = new VoicePlayerEx(context, true);
		// When playback of a file completes, the current message is cleared and the list redrawn.
		this.voicePlayer.setOnCompletionObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 播放完毕：清除播放状态（播放动画随之停止）
				clearPlayingStatus(true);
			}
		});
	}

	/**
	 * 返回当前正在播放的语音消息（没有时返回null）。
	 */
	protected abstract Message getCurrentVoicePlayingCME();

	/**
	 * 保存当前正在播放的语音消息（null表示没有在播放）。
	 */
	protected abstract void setCurrentVoicePlayingCME(Message currentVoicePlayingCME);

	/**
	 * 判断指定的语音消息是否正在播放。
	 */
	public boolean isEntityVoicePlaying(Message entity)
	{
		Message current = getCurrentVoicePlayingCME();
		// Reference comparison: only the very Message object that was stored counts as playing,
		// not another object with the same content.
		return current != null && current == entity;
	}

	/**
	 * 清除播放状态。
	 *
	 * @param toUpdateUIIfPossible true表示同时刷新列表
	 */
	public void clearPlayingStatus(boolean toUpdateUIIfPossible)
	{
		setPlayingStatus(null, toUpdateUIIfPossible);
	}

	/**
	 * 设置当前正在播放的语音消息。
	 *
	 * @param entity 正在播放的消息，null表示没有在播放
	 * @param toUpdateUIIfPossible true表示同时刷新列表
	 */
	public void setPlayingStatus(Message entity, boolean toUpdateUIIfPossible)
	{
		setCurrentVoicePlayingCME(entity);
		// Passing false updates the stored message without redrawing the list.
		if(toUpdateUIIfPossible)
			listAdapter.notifyDataSetChanged();
	}

	/**
	 * 播放一条语音消息：本地有语音文件时直接播放，否则先下载（下载完成后自动播放）。
	 * 调用前须先以{@link #setPlayingStatus(Message, boolean)}把它设为正在播放的消息。
	 *
	 * @param entity 语音消息（消息内容为语音文件名）
	 * @param needDump 下载时是否要求服务端以附件方式返回
	 * @return true表示已直接开始播放，否则未开始（需下载或播放失败）
	 */
	public boolean playVoice(final Message entity, boolean needDump)
	{
		boolean beginOK = false;
		// With no current message or a null text nothing is played and false is returned.
		if(getCurrentVoicePlayingCME() != null && entity.getText() != null)
		{
			// 只取文件名本身，防止带路径的消息内容指到语音目录之外
			String fileName = new File(entity.getText()).getName();
			// For text "a/b/x.amr" only "x.amr" is used, appended to the voice folder path that
			// already ends with a slash.
			String voiceFilePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(context) + fileName;
			if(new File(voiceFilePath).exists())
			{
				try
				{
					voicePlayer.play(voiceFilePath);
					// True only on this direct path; the download path returns false even though
					// playback may start once the download finishes.
					beginOK = true;
				}
				catch (Exception e)
				{
					Log.w(TAG, e);
					WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
				}
			}
			// 本地没有：先下载到语音目录
			else
			{
				// The file is fetched into the voice folder; the callbacks below record the state
				// on the message's DownloadStatus (1 while downloading, 2 done, 3 failed) and
				// redraw the list after each change.
				new HttpFileDownloadHelper.DownloadAsyncRoot(context
						, SendVoiceHelper.getVoiceDownloadURL(context, fileName, needDump)
						, SendVoiceHelper.getSendVoiceSavedDir(context))
				{
					@Override
					protected void onPreExecute()
					{
						entity.getDownloadStatus().setStatus(1);
						listAdapter.notifyDataSetChanged();
					}

					@Override
					protected void onProgressUpdate(Integer... progress)
					{
						// progress[0] is stored as the percentage shown on the item.
						entity.getDownloadStatus().setProgress(progress[0]);
						listAdapter.notifyDataSetChanged();
					}

					@Override
					protected void onPostExecute_onSucess(String savedFilePath)
					{
						entity.getDownloadStatus().setStatus(2);
						try
						{
							voicePlayer.play(savedFilePath);
							// After this late start the downloaded message is stored as current
							// again and the list redrawn.
							setPlayingStatus(entity, true);
						}
						catch (Exception e)
						{
							Log.w(TAG, e);
							WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild3), WidgetUtils.ToastType.WARN);
							// A failed late play clears the current message so the list no longer
							// shows it as playing; a failed download does the same below.
							clearPlayingStatus(true);
						}
					}

					@Override
					protected void onPostExecute_onException(Exception e)
					{
						Log.w(TAG, e);
						WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild4), WidgetUtils.ToastType.WARN);
						entity.getDownloadStatus().setStatus(3);
						clearPlayingStatus(true);
					}
				}.execute();
			}
		}
		return beginOK;
	}

	/**
	 * 停止播放。
	 */
	public void stopVoice()
	{
		// State is cleared before stopping, so the list stops showing playback even if stop
		// throws; that exception is only logged.
		clearPlayingStatus(true);
		try
		{
			voicePlayer.stop();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
	}

	/**
	 * 释放播放器（界面退出时调用）。
	 */
	public void release()
	{
		voicePlayer.release();
	}
}
