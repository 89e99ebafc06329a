/*
 * Stand-in for the real-time voice/video service: the voice call of the friend chat screen, shown as a
 * small panel; no audio is carried.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.view.View;

/**
 * 好友聊天界面中的实时语音聊天。
 */
public interface IRealTimeVoiceWrapper
{
	/**
	 * 实时语音操作面板（通话状态及挂断按钮）。
	 */
	View getLayoutOfRealTimeVoiceOpr();

	/**
	 * @return true表示正在实时语音中
	 */
	boolean isTalking();

	/**
	 * 开始实时语音（对方已接听或本方已接听之后）。
	 *
	 * @param isCaller true表示本方是主叫
	 * @param friendUid 对方uid
	 * @param roomNum 房间号（本替身不使用，传-1即可）
	 */
	void start(boolean isCaller, String friendUid, int roomNum);

	/**
	 * 不经确认立即结束实时语音（没有在通话中时什么也不做）。
	 *
	 * @param notifyPeer true表示要给对方发送挂断指令
	 */
	void stopNoConfirm(boolean notifyPeer);
}
