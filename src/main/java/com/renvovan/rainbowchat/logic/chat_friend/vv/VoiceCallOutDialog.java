/*
 * Stand-in for the real-time voice/video service: the caller's side of a voice call. It sends the
 * call request (typeu 17) the app already has, waits for the peer's answer (accept 19 / reject 20) and
 * can cancel (abort 18); no audio is carried.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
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
 * 发起实时语音时的呼叫对话框：显示后即向好友发出请求，好友接听后回调 {@link #fireWhenFriendAccept()}，
 * 好友拒绝或本方取消后回调 {@link #fireEndExtra()}。
 */
public abstract class VoiceCallOutDialog extends Dialog
{
	private Activity parentActivity = null;
	private String friendUid = null;
	private String roomId = null;

	/**
	 * The room id is fixed at construction as the voice type plus the local uid, e.g. "voice:100",
	 * and is reused for the request and the abort.
	 */
	public VoiceCallOutDialog(Activity parentActivity, String friendUid)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;
		this.roomId = VVP2PProvider.getRoomId(VVP2PProvider.CALL_TYPE_VOICE
				, MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.real_time_chat_call_panel);
		// Not cancelable, so the back key cannot close the dialog; its own code closes it only
		// through accept or end(), and both clear the observer.
		setCancelable(false);

		RosterElementEntity friend = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUid);
		((TextView)findViewById(R.id.real_time_chat_call_panel_hintView)).setText(MessageFormat.format(
				parentActivity.getString(R.string.real_time_chat_call_out_hint), friend != null ? friend.getNickname() : friendUid));
		Button btnCancel = (Button)findViewById(R.id.real_time_chat_call_panel_btn);
		btnCancel.setText(R.string.general_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 取消呼叫
				MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(parentActivity, friendUid, roomId);
				// The abort (18) is sent here because end() itself sends nothing; on reject or a
				// failed request no abort goes out.
				end();
			}
		});
	}

	@Override
	public void show()
	{
		// The observer is set on each show and replaces whatever observer the provider held, since
		// it keeps only one; it is set before the request so an immediate answer is not dropped.
		super.show();

		// 等待对方的应答
		VVP2PProvider.getInstance(parentActivity).setCallEventObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object data)
			{
				Object[] event = (Object[])data;
				// Events from any uid other than the called friend are ignored.
				if(!friendUid.equals(event[1]))
					return;
				int typeu = (Integer)event[0];
				// 对方接听
				if(typeu == 19)
				{
					// Accept clears the observer and dismisses without calling end(), so
					// fireEndExtra does not run; on each of these paths only one of the two
					// callbacks is reached.
					VVP2PProvider.getInstance(parentActivity).setCallEventObserver(null);
					dismiss();
					fireWhenFriendAccept();
				}
				// 对方拒绝
				else if(typeu == 20)
				{
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.real_time_voice_peer_reject), WidgetUtils.ToastType.INFO);
					// Reject ends the call without sending anything back to the peer.
					end();
				}
			}
		});

		// 发出呼叫请求
		if(MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(parentActivity, friendUid, roomId) != 0)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.real_time_chat_send_request_faild), WidgetUtils.ToastType.ERROR);
			// A non-zero return means the request was not sent; the dialog closes through end()
			// with no abort.
			end();
		}
	}

	/**
	 * Shared close path: the observer is cleared before dismissing so no further event reaches
	 * this dialog, then the subclass is told the call ended.
	 */
	private void end()
	{
		VVP2PProvider.getInstance(parentActivity).setCallEventObserver(null);
		dismiss();
		fireEndExtra();
	}

	/**
	 * 好友接听了呼叫。
	 */
	protected abstract void fireWhenFriendAccept();

	/**
	 * 呼叫结束（好友拒绝、本方取消或请求没能发出）。
	 */
	protected abstract void fireEndExtra();
}
