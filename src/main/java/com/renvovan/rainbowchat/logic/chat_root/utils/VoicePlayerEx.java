/*
 * Extends a base voice player so playback goes to the loudspeaker on the music stream or the
 * earpiece on the voice-call stream, and points the hosting Activity's volume keys at that same
 * stream.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Activity;
import android.media.AudioManager;

import com.selsatec.android.VoicePlayer;

/**
 * 语音播放器：可选择用扬声器（外放）或听筒播放，并让所在界面的音量键调节所用的声音通道。
 */
public class VoicePlayerEx extends VoicePlayer
{
	/** true表示用扬声器播放，false表示用听筒播放 */
	private boolean useSpeaker = true;

	/**
	 * @param activity 播放语音的界面
	 * @param useSpeaker true表示用扬声器播放，false表示用听筒播放
	 */
	public VoicePlayerEx(Activity activity, boolean useSpeaker)
	{
		super(activity);
		this.useSpeaker = useSpeaker;
		// 界面上的音量键调节的是播放语音所用的声音通道
		activity.setVolumeControlStream(getAudioStreamType());
	}

	@Override
	protected int getAudioStreamType()
	{
		// The choice is fixed once construction assigns the field; there is no setter, so
		// switching output means building a new player.
		return useSpeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
	}
}
