/*
 * Stand-in for the real-time voice/video service: the voice call of the friend chat screen is a small
 * panel (who, and a hang-up button) shown while the call lasts; no audio is carried. Hanging up sends
 * the end command (typeu 14) the app already has; the peer's end command closes the panel.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 好友聊天界面中的实时语音（替身：显示通话面板，不传送声音）。
 */
public class RealTimeVoiceWrapper implements IRealTimeVoiceWrapper
{
	private Activity parentActivity = null;

	private View layoutOfRealTimeVoiceOpr = null;
	private TextView viewHint = null;
	private Dialog dialog = null;

	/**
	 * Guards stopNoConfirm(), so a second stop (button, then peer end) does nothing.
	 */
	private boolean talking = false;
	private String friendUid = null;
	/**
	 * Computed in start() and reused by the end message, so the hang-up names the same call.
	 */
	private String roomId = null;

	public RealTimeVoiceWrapper(Activity parentActivity)
	{
		this.parentActivity = parentActivity;

		// The panel is inflated once and reused as the content of one title-less, non-cancelable
		// dialog for every call.
		layoutOfRealTimeVoiceOpr = LayoutInflater.from(parentActivity).inflate(R.layout.real_time_chat_call_panel, null);
		viewHint = (TextView)layoutOfRealTimeVoiceOpr.findViewById(R.id.real_time_chat_call_panel_hintView);
		Button btnHangup = (Button)layoutOfRealTimeVoiceOpr.findViewById(R.id.real_time_chat_call_panel_btn);
		btnHangup.setText(R.string.real_time_chat_hangup);
		btnHangup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A local hang-up notifies the peer. The peer-end path passes false, so no end
				// command is echoed back.
				stopNoConfirm(true);
			}
		});

		dialog = new Dialog(parentActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutOfRealTimeVoiceOpr);
		dialog.setCancelable(false);
	}

	@Override
	public View getLayoutOfRealTimeVoiceOpr()
	{
		return layoutOfRealTimeVoiceOpr;
	}

	@Override
	public boolean isTalking()
	{
		return talking;
	}

	@Override
	public void start(boolean isCaller, String friendUid, int roomNum)
	{
		this.friendUid = friendUid;
		// The room id is keyed on the caller's uid: the local uid when this side calls, the
		// friend's uid when answering. So both sides build the same id, and it equals the one
		// ObserverProvider sends on accept.
		this.roomId = VVP2PProvider.getRoomId(VVP2PProvider.CALL_TYPE_VOICE, isCaller
				? MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid() : friendUid);
		// Set before the observer and dialog, so a stop arriving at any point afterwards takes
		// effect.
		this.talking = true;

		RosterElementEntity friend = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUid);
		viewHint.setText(MessageFormat.format(parentActivity.getString(R.string.real_time_voice_talking)
				, friend != null ? friend.getNickname() : friendUid));

		// 对方挂断时结束本方的通话
		VVP2PProvider.getInstance(parentActivity).setCallEventObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object data)
			{
				Object[] event = (Object[])data;
				// Only code 14 from the current friend ends the call; events carrying other uids
				// are ignored.
				if((Integer)event[0] == 14 && RealTimeVoiceWrapper.this.friendUid.equals(event[1]))
				{
					stopNoConfirm(false);
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.real_time_voice_peer_end), WidgetUtils.ToastType.INFO);
				}
			}
		});

		// The dialog is skipped on a finishing activity, but talking stays true, so a later stop
		// still clears the observer and can notify the peer.
		if(!parentActivity.isFinishing())
			dialog.show();
	}

	@Override
	public void stopNoConfirm(boolean notifyPeer)
	{
		if(!talking)
			return;

		// The flag is cleared and the observer removed first, so a peer event arriving during the
		// send cannot run a second stop.
		talking = false;
		VVP2PProvider.getInstance(parentActivity).setCallEventObserver(null);
		// 给对方发送挂断指令
		if(notifyPeer)
			MessageHelper.sendVideoAndVoice$EndChatting_from$a(parentActivity, friendUid, roomId);
		// Checked because start() may have skipped show() on a finishing activity.
		if(dialog.isShowing())
			dialog.dismiss();
	}
}
