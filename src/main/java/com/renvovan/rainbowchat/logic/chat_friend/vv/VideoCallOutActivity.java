/*
 * Stand-in for the real-time voice/video service: the caller's screen of a video call. It sends the
 * call request (typeu 17) the app already has and shows the peer's answer (accept 19 / reject 20 /
 * end 14); cancelling sends abort (18), hanging up sends end (14). No video or audio is carried.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 实时视频聊天主叫方的界面（由IntentFactory.createVideoCallOutIntent打开，好友uid在extra“friendUID”中）。
 */
public class VideoCallOutActivity extends ActivityRoot
{
	/** 传入好友uid的extra名 */
	public final static String EXTRA_FRIEND_UID = "friendUID";

	/**
	 * Peer uid read from the intent extra; each incoming call event is matched against it, so
	 * signalling from any other user is ignored.
	 */
	private String friendUid = null;
	private String friendNickName = null;
	/**
	 * Room id of this call, built as the video type plus the local uid; for local uid 100 it is
	 * "video:100". The same value goes with the request, the abort and the end message.
	 */
	private String roomId = null;

	/** true表示对方已接听（通话中），false表示正在呼叫 */
	private boolean talking = false;
	/** true表示本次呼叫已结束（不需再给对方发指令） */
	private boolean ended = false;

	private TextView viewHint = null;
	private Button btnCancelOrHangup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_chat_call_panel);

		friendUid = getIntent().getStringExtra(EXTRA_FRIEND_UID);
		RosterElementEntity friend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUid);
		// Falls back to the raw uid as the displayed name when the friend is not in the local
		// friends list.
		friendNickName = friend != null ? friend.getNickname() : friendUid;
		roomId = VVP2PProvider.getRoomId(VVP2PProvider.CALL_TYPE_VIDEO
				, MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid());

		viewHint = (TextView)findViewById(R.id.real_time_chat_call_panel_hintView);
		viewHint.setText(MessageFormat.format(getString(R.string.real_time_chat_call_out_hint), friendNickName));
		btnCancelOrHangup = (Button)findViewById(R.id.real_time_chat_call_panel_btn);
		btnCancelOrHangup.setText(R.string.general_cancel);
		btnCancelOrHangup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel and hang-up both just finish the screen; onDestroy then sends the abort
				// or end message, because ended is still false here.
				finish();
			}
		});

		// 对方的应答
		VVP2PProvider.getInstance(this).setCallEventObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object data)
			{
				// The observer is registered before the request is sent, so an answer arriving
				// straight after the send is not lost, since the provider drops events while no
				// observer is set; event[0] is the typeu and event[1] the sender uid.
				Object[] event = (Object[])data;
				if(friendUid.equals(event[1]))
					onPeerCallEvent((Integer)event[0]);
			}
		});

		// 发出呼叫请求
		if(MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(this, friendUid, roomId) != 0)
		{
			WidgetUtils.showToast(this, getString(R.string.real_time_chat_send_request_faild), WidgetUtils.ToastType.ERROR);
			// Marking the call ended before finish keeps onDestroy from sending an abort for a
			// request that never went out.
			ended = true;
			finish();
		}
	}

	/**
	 * Each answer is honoured only in a matching state: accept (19) and reject (20) only while
	 * still calling, end (14) only while talking, so a repeated accept or a late reject is
	 * ignored; any other typeu does nothing.
	 */
	private void onPeerCallEvent(int typeu)
	{
		// 对方接听
		if(typeu == 19 && !talking)
		{
			// From here on the same button hangs up, and onDestroy sends end instead of abort.
			talking = true;
			viewHint.setText(MessageFormat.format(getString(R.string.video_call_talking), friendNickName));
			btnCancelOrHangup.setText(R.string.real_time_chat_hangup);
		}
		// 对方拒绝
		else if(typeu == 20 && !talking)
		{
			WidgetUtils.showToast(this, getString(R.string.video_call_peer_reject), WidgetUtils.ToastType.INFO);
			// The peer already closed the call, so ended stops onDestroy from sending anything
			// back.
			ended = true;
			finish();
		}
		// 对方挂断
		else if(typeu == 14 && talking)
		{
			WidgetUtils.showToast(this, getString(R.string.video_call_peer_end), WidgetUtils.ToastType.INFO);
			ended = true;
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared first so later signalling for this call no longer reaches the destroyed screen.
		VVP2PProvider.getInstance(this).setCallEventObserver(null);
		// 本方结束：通话中则挂断，呼叫中则取消
		if(!ended)
		{
			// Talking picks end (14); still calling picks abort (18).
			if(talking)
				MessageHelper.sendVideoAndVoice$EndChatting_from$a(this, friendUid, roomId);
			else
				MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(this, friendUid, roomId);
		}
		super.onDestroy();
	}
}
