/*
 * Groups java.util.Observer implementations that screens register for IM events. Each one takes
 * its payload from update()'s data argument, usually a friend uid. The call observers go through
 * showBeCalling(), which shows a non-cancelable prompt and sets a call-event observer on
 * VVP2PProvider that closes the prompt when the caller cancels; accepting or rejecting clears that
 * observer first. An accepted video call then sets its own observer for the peer's hang-up.
 * getNickName() supplies display names and falls back to the uid.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.content.DialogInterface;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 各界面共用的IM事件观察者（好友在线状态、实时语音/视频请求、收到礼物）。
 * <p>
 * 实时语音/视频没有真正的音视频服务（见VVP2PProvider）：这里只处理呼叫信令（接听19、拒绝20，
 * 对方取消18、挂断14）及相应的提示界面。
 */
public class ObserverProvider
{
	/**
	 * 好友上下线观察者（设置到 RosterElementEntity.setLiveStatusChangeObs）：收到 update(null, 状态改变的好友)，
	 * 只处理当前聊天界面中的好友。
	 */
	public static class FriendLiveStatusChangeObs implements Observer
	{
		@Override
		public void update(Observable o, Object data)
		{
			// A null payload returns early. When no chat is in front, frontUid is null and
			// equals() fails, so only a change for the friend in front reaches the empty
			// fireOnline/fireOffline hooks meant for subclasses.
			RosterElementEntity friend = (RosterElementEntity)data;
			String frontUid = MyApplication.getInstance2().getIMClientManager().getCurrentFrontChattingUserUID();
			if(friend == null || !friend.getUser_uid().equals(frontUid))
				return;

			if(friend.isOnline())
				fireOnline(friend.getUser_uid(), friend.getNickname());
			else
				fireOffline(friend.getUser_uid(), friend.getNickname());
		}

		/**
		 * 好友上线了。
		 */
		protected void fireOnline(String friendUID, String nickName)
		{
		}

		/**
		 * 好友下线了。
		 */
		protected void fireOffline(String friendUID, String nickName)
		{
		}
	}

	/**
	 * 在好友聊天界面中收到该好友的实时语音请求：update(null, 好友uid)，提示接听或拒绝，接听后开始实时语音。
	 */
	public static class RealTimeVoiceChatRequestObserver implements Observer
	{
		private Activity activity = null;
		private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;

		/**
		 * @param layoutOfRealTimeVoiceOpr 实时语音操作面板（来电提示以对话框显示，本替身不使用）
		 * @param realTimeVoiceWrapper 接听后开始通话的实时语音包装对象
		 */
		public RealTimeVoiceChatRequestObserver(Activity activity, Object layoutOfRealTimeVoiceOpr, IRealTimeVoiceWrapper realTimeVoiceWrapper)
		{
			this.activity = activity;
			this.realTimeVoiceWrapper = realTimeVoiceWrapper;
		}

		@Override
		public void update(Observable o, Object data)
		{
			// The data is cast to String, so the payload must be the calling friend's uid.
			final String friendUid = (String)data;
			showBeCalling(activity, friendUid, VVP2PProvider.CALL_TYPE_VOICE
					, MessageFormat.format(activity.getString(R.string.real_time_voice_be_request), getNickName(friendUid))
					, R.string.real_time_chat_accept, new Runnable()
			{
				@Override
				public void run()
				{
					// 接听：告诉对方并开始通话
					MessageHelper.sendVideoAndVoiceRequest$Accept_to$a(activity, friendUid
							, VVP2PProvider.getRoomId(VVP2PProvider.CALL_TYPE_VOICE, friendUid));
					// Starts as the callee (isCaller false), so RealTimeVoiceWrapper keys the room
					// id on the friend's uid. That matches the id just sent in the accept. -1 is
					// the room number the interface documents.
					realTimeVoiceWrapper.start(false, friendUid, -1);
				}
			});
		}
	}

	/**
	 * 不在与该好友的聊天界面时收到实时语音请求（主界面中）：update(null, 好友uid)，提示后可打开与该好友的聊天界面
	 * 去接听（请求交给聊天界面处理），或直接拒绝。
	 */
	public static class RealTimeVoiceChatRequestForNotIntChatUIObserver implements Observer
	{
		private Activity activity = null;

		public RealTimeVoiceChatRequestForNotIntChatUIObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable o, Object data)
		{
			final String friendUid = (String)data;
			// Same prompt as the in-chat case, but the accept button reads "go answer" and sends
			// no accept itself; the chat screen handles that.
			showBeCalling(activity, friendUid, VVP2PProvider.CALL_TYPE_VOICE
					, MessageFormat.format(activity.getString(R.string.real_time_voice_be_request), getNickName(friendUid))
					, R.string.real_time_chat_go_answer, new Runnable()
			{
				@Override
				public void run()
				{
					// 聊天界面设置好它的实时语音请求观察者后，这个请求就交给它（在那里接听）
					MyApplication.getInstance(activity).getIMClientManager().getTransDataListener().setPendingRealTimeVoiceChatRequest(friendUid);
					activity.startActivity(IntentFactory.createChatIntent(activity, friendUid));
				}
			});
		}
	}

	/**
	 * 收到好友的实时视频请求：update(null, 好友uid)，提示接听或拒绝，接听后显示通话中（可挂断）。
	 */
	public static class ViodeoChatRequestObserver implements Observer
	{
		private Activity activity = null;

		public ViodeoChatRequestObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable o, Object data)
		{
			final String friendUid = (String)data;
			final String nickName = getNickName(friendUid);
			// The room id is computed once and shared by the accept and the later end message, so
			// both name the same call.
			final String roomId = VVP2PProvider.getRoomId(VVP2PProvider.CALL_TYPE_VIDEO, friendUid);
			showBeCalling(activity, friendUid, VVP2PProvider.CALL_TYPE_VIDEO
					, MessageFormat.format(activity.getString(R.string.video_call_be_request), nickName)
					, R.string.real_time_chat_accept, new Runnable()
			{
				@Override
				public void run()
				{
					// 接听：告诉对方，并显示通话中
					MessageHelper.sendVideoAndVoiceRequest$Accept_to$a(activity, friendUid, roomId);
					// Not cancelable, so back-press does not close it. It closes through the
					// hang-up button or the peer-end observer below.
					final android.app.AlertDialog talkingDialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.general_prompt)
							.setMessage(MessageFormat.format(activity.getString(R.string.video_call_talking), nickName)
									+ activity.getString(R.string.real_time_chat_no_media_hint))
							.setCancelable(false)
							.setPositiveButton(R.string.real_time_chat_hangup, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The observer is cleared before the end command is sent, so a
									// peer-end event arriving now triggers nothing more.
									VVP2PProvider.getInstance(activity).setCallEventObserver(null);
									MessageHelper.sendVideoAndVoice$EndChatting_from$a(activity, friendUid, roomId);
								}
							})
							.show();
					// 对方挂断
					VVP2PProvider.getInstance(activity).setCallEventObserver(new Observer()
					{
						@Override
						public void update(Observable o, Object data)
						{
							// Events are Object[]{code, uid}. Only code 14 from this friend ends
							// the call; for example, {14, otherUid} is ignored.
							Object[] event = (Object[])data;
							if((Integer)event[0] == 14 && friendUid.equals(event[1]))
							{
								VVP2PProvider.getInstance(activity).setCallEventObserver(null);
								talkingDialog.dismiss();
								WidgetUtils.showToast(activity, activity.getString(R.string.video_call_peer_end), WidgetUtils.ToastType.INFO);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 收到礼物时的提示（礼物窗口没打开时）：update(null, 送礼物的好友uid)。
	 */
	public static class ReceivedGiftObserverForCommonUI implements Observer
	{
		private Activity activity = null;

		public ReceivedGiftObserverForCommonUI(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable o, Object data)
		{
			// The payload is the sender's uid, and only a toast is shown.
			WidgetUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.chat_received_gift_hint)
					, getNickName((String)data)), WidgetUtils.ToastType.OK);
		}
	}

	/**
	 * 来电提示框：确认按钮执行onAccept，拒绝按钮给对方发拒绝指令；对方取消呼叫时提示框自动关闭。
	 *
	 * @param callType 呼叫类型，见VVP2PProvider
	 * @param acceptBtnResId 确认按钮的文字
	 */
	private static void showBeCalling(final Activity activity, final String friendUid, final String callType
			, String hint, int acceptBtnResId, final Runnable onAccept)
	{
		// Not cancelable: the prompt closes only through accept, reject, or the caller's cancel
		// event.
		final android.app.AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.general_prompt)
				.setMessage(hint)
				.setCancelable(false)
				.setPositiveButton(acceptBtnResId, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						// Clearing the cancel observer before onAccept runs lets the video path
						// set its hang-up observer inside onAccept without that observer being
						// wiped afterwards.
						VVP2PProvider.getInstance(activity).setCallEventObserver(null);
						onAccept.run();
					}
				})
				.setNegativeButton(R.string.real_time_chat_reject, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						VVP2PProvider.getInstance(activity).setCallEventObserver(null);
						// Reject uses the room id for this call type and the caller's uid, the
						// same formula the accept paths use.
						MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(activity, friendUid, VVP2PProvider.getRoomId(callType, friendUid));
					}
				})
				.show();

		// 对方取消了呼叫
		VVP2PProvider.getInstance(activity).setCallEventObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object data)
			{
				Object[] event = (Object[])data;
				// Only code 18 from the same uid closes the prompt; events for other calls are
				// ignored.
				if((Integer)event[0] == 18 && friendUid.equals(event[1]))
				{
					VVP2PProvider.getInstance(activity).setCallEventObserver(null);
					dialog.dismiss();
					WidgetUtils.showToast(activity, activity.getString(R.string.real_time_chat_peer_abort), WidgetUtils.ToastType.INFO);
				}
			}
		});
	}

	/**
	 * 好友的昵称（不在好友列表中时为uid）。
	 */
	private static String getNickName(String friendUid)
	{
		// Looks the uid up in the local friends list; a uid not in the list is shown as is.
		RosterElementEntity friend = MyApplication.getInstance2().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUid);
		return friend != null ? friend.getNickname() : friendUid;
	}
}
