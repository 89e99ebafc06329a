/*
 * Sends anonymous or temporary chat messages of each kind and parses the ones pushed by the
 * server. Every public async send method funnels into sendMessageAsync with a type code: 0 text, 1
 * image, 2 voice, 5 file, 6 short video, 7 contact card, 8 location. sendMessageAsync refuses
 * users already in the friends roster and otherwise sends on an AsyncTask through sendChatMessage.
 * sendChatMessage builds a MsgBody4Guest with the local user as sender and hands its JSON to
 * SendDataHelper. On result zero the success observer runs and an alarm entry is written; only the
 * text, card and location observers also store a local outgoing record. Call the async methods on
 * the UI thread.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 匿名/临时聊天消息发送和接收处理辅助类。
 * 
 * */
public class TMessageHelper
{
	private final static String TAG = TMessageHelper.class.getSimpleName();

	/**
	 * Deserializes a server-delivered temp-chat payload with a new Gson instance; a null string
	 * yields null, and malformed JSON throws a JsonSyntaxException that is not caught here. The
	 * raw payload is also printed to standard output.
	 */
	public static MsgBody4Guest parseTempChatMsg_SERVER$TO$B_Message(String message)
	{
		System.out.println("!!!!!!收到服务端发过来的临时聊天信息："+message);
		Gson gson = new Gson();
		return gson.fromJson(message, MsgBody4Guest.class);
	}
	
	/**
	 * 临时聊天：使用异步方式发送普通消息。
	 * <p>
	 * 本方法只是一个在普通打字聊天情况下发送消息的封装，内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param message
	 * @param sucessObsExtra
	 */
	public static void sendPlainTextMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, final String message, final Observer sucessObsExtra)
	{
		// 指纹只生成一次，发送的消息与本地记录的消息共用同一个指纹
		final String fingerPring = Protocal.genFingerPrint();

		// Type 0 is plain text. The observer runs only after a successful send, so a failed text
		// send leaves no local record at all.
		sendMessageAsync(activity, 0, tempChatUIDForInit, tempChatFriendName, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				TChatDataHelper.addChatMessageData_outgoing(activity, tempChatUIDForInit
						, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring));

				// sucessObsExtra is optional, and in every call in this class it receives null for
				// both arguments.
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	/**
	 * 临时聊天：使用异步方式发送图片消息。
	 * <p>
	 * 内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param message
	 * @param fingerPring
	 * @param sucessObsExtra
	 */
	public static void sendImageMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, final String message, final String fingerPring, final Observer sucessObsExtra)
	{
		// Type 1 is image. Unlike the text path, no fingerprint is generated here (the caller
		// supplies it), and this observer writes no local record; it only forwards to
		// sucessObsExtra.
		sendMessageAsync(activity, 1, tempChatUIDForInit, tempChatFriendName, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	/**
	 * 临时聊天：使用异步方式发送语音消息。
	 * <p>
	 * 内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param message
	 * @param fingerPring
	 * @param sucessObsExtra
	 */
	public static void sendVoiceMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, final String message, final String fingerPring, final Observer sucessObsExtra)
	{
		// Type 2 is voice, built the same way as the image path: the caller's fingerprint, and no
		// local record written here.
		sendMessageAsync(activity, 2, tempChatUIDForInit, tempChatFriendName, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	
	/**
	 * 临时聊天：使用异步方式发送文件消息。
	 * <p>
	 * 内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param fileMeta
	 * @param fingerPring
	 * @param sucessObsExtra
	 */
	public static void sendFileMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, FileMeta fileMeta, final String fingerPring, final Observer sucessObsExtra)
	{
		final Observer observer = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
    	// Type 5 is file. The FileMeta is serialized to JSON and that string becomes the message
    	// content, so the alarm entry written after success also receives this JSON rather than
    	// readable text.
    	sendMessageAsync(activity, 5
    			, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(fileMeta), fingerPring, observer);
	}

	/**
	 * 临时聊天：使用异步方式发送短视频消息。
	 * <p>
	 * 内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param fileMeta
	 * @param fingerPring
	 * @param sucessObsExtra
	 */
	public static void sendShortVideoMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, FileMeta fileMeta, final String fingerPring, final Observer sucessObsExtra)
	{
		final Observer observer = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
    	// Type 6 is short video, sent like a file: FileMeta as JSON, the caller's fingerprint, and
    	// no local record written here.
    	sendMessageAsync(activity, 6, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(fileMeta), fingerPring, observer);
	}

	/**
	 * 临时聊天：使用异步方式发送名片消息。
	 * <p>
	 * 内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param content
	 * @param sucessObsExtra
	 */
	public static void sendContactMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, final ContactMeta content, final Observer sucessObsExtra)
	{
		// Card and location messages create their own fingerprint, as the text path does, and
		// store the local record only after a successful send. Type 7 carries the ContactMeta as
		// JSON.
		final String fingerPring = Protocal.genFingerPrint();

		final Observer observer = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// ui数据更新：存入本地消息记录
				TChatDataHelper.addChatMessageData_outgoing(activity, tempChatUIDForInit
				, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
		sendMessageAsync(activity, 7, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(content), fingerPring, observer);
	}
	
	/**
	 * 临时聊天：使用异步方式发送位置消息。
	 * <p>
	 * 内部已自动发送过程的异步 处理，请在UI线程中调用本方法。
	 * 
	 * @param activity
	 * @param tempChatUIDForInit
	 * @param tempChatFriendName
	 * @param content
	 * @param sucessObsExtra
	 */
	public static void sendLocationMessageAsync(final Activity activity, final String tempChatUIDForInit, final String tempChatFriendName
		, final LocationMeta content, final Observer sucessObsExtra)
	{
		final String fingerPring = Protocal.genFingerPrint();

		final Observer observer = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				TChatDataHelper.addChatMessageData_outgoing(activity, tempChatUIDForInit
						, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
		// Type 8 carries the LocationMeta as JSON, and the same fingerprint goes into both the
		// packet and the local record.
		sendMessageAsync(activity, 8, tempChatUIDForInit, tempChatFriendName, new Gson().toJson(content), fingerPring, observer);
	}
	
	/**
	 * 临时聊天：以异步方式发送消息。
	 * 
	 * @param activity
	 * @param messageType
	 * @param tempChatFriendUID
	 * @param tempChatFriendName
	 * @param message
	 * @param fingerPring
	 * @param observer
	 */
	private static void sendMessageAsync(final Activity activity, final int messageType
			, final String tempChatFriendUID, final String tempChatFriendName, final String message, final String fingerPring, final Observer observer)
	{
		// A null or empty message returns at once with no toast, no send and no callback, so the
		// caller's observer never runs.
		if (message != null && message.length() > 0)
		{
			// 对方已是好友时，只给出提示而不再以临时聊天方式发送
			if(MyApplication.getInstance(activity).getIMClientManager()
					.getFriendsListProvider().isUserInRoster(tempChatFriendUID))
			{
				// The toast names the friend, falling back to the fixed text "He/She" when
				// tempChatFriendName is null; nothing is sent and the observer is not called.
				WidgetUtils.showToastLong(activity
						, MessageFormat.format(activity.getString(R.string.temp_chat_has_already_be_friend)
								, tempChatFriendName == null?"He/She":tempChatFriendName)
					, WidgetUtils.ToastType.WARN);
			}
			else
			{
				// The Integer result is the code returned by sendChatMessage. doInBackground runs
				// on a worker thread and onPostExecute runs back on the UI thread, so the
				// observers and toasts run on the UI thread.
				new AsyncTask<Object, Integer, Integer>()
				{
					// Holds the observer passed to execute(observer) below, so that onPostExecute
					// can reach it.
					private Observer sucessObs = null;

					@Override
					protected Integer doInBackground(Object... params)
					{
						// params[0] is the observer given to execute.
						if(params != null)
							sucessObs = (Observer)params[0];

						// 开始真正发送消息
						return sendChatMessage(activity, messageType, tempChatFriendUID, message, fingerPring);
					}

					@Override
					protected void onPostExecute(Integer resultCode)
					{
						// Zero means success; any other code skips both the observer and the alarm
						// and shows an error toast. The observer runs before the alarm is written,
						// so for the types that store a local record, that record exists first.
						if(resultCode == 0)
						{
							if(sucessObs != null)
								sucessObs.update(null, null);

							// 保存到alarm表（自己发出的消息没有头像）
							AlarmsProvider.addATempChatMsgAlarmForLocal(activity, messageType, tempChatFriendUID, tempChatFriendName, null
									, message);
						}
						else
						{
							Log.e(TAG, "网络发送数据失败，错误码：code="+resultCode);
							
							WidgetUtils.showToast(activity
									, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
						}
					}

				}.execute(observer);
			}
		}
	}

	/** 具体的发送逻辑请务必异步执行调用本方法 */
	public static int sendChatMessage(final Context context, final int messageType
			, final String tempChatFriendUID, final String message, String fingerPring)
	{
		// Always passes consumeCache as true.
		return sendTempChatMsg_A$TO$SERVER_Message(context, messageType, tempChatFriendUID, message, true, fingerPring);
	}

	/**
	 * Builds the body with the local user as sender, then serializes and sends it through the
	 * overload below.
	 */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, int messageType, String friendUID, String message, boolean consumeCache, String fingerPring)
	{
		MsgBody4Guest content = constructTempChatMsgDTOForSend(context, messageType, friendUID, message);

		return sendTempChatMsg_A$TO$SERVER_Message(context, content, consumeCache, fingerPring);
	}

	/**
	 * The returned int is whatever SendDataHelper.sendMessageImpl reports, and sendMessageAsync
	 * treats zero as success. The fixed string "0" is passed as the second argument, along with
	 * the caller's fingerprint.
	 */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, MsgBody4Guest content, boolean consumeCache, String fingerPring)
	{
		// 42：临时聊天消息的协议类型
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(content), consumeCache
				, fingerPring, 42);
	}
	
	/**
	 * 发送消息前的构造数据包方法。
	 * @param context
	 * @param messageType 消息类型
	 * @param toUID 给谁发
	 * @param message 消息内容
	 * @return 以本地用户为发送者构造的消息体
	 */
	private static MsgBody4Guest constructTempChatMsgDTOForSend(Context context, int messageType
			, String toUID, String message)
	{
		// Sender UID and nickname are read from the local user info at call time; getLocalUserInfo
		// must return non-null here or the call throws.
		return MsgBody4Guest.constructGuestChatMsgBody(
				messageType
				, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo()
					.getUser_uid(), MyApplication.getInstance(context).getIMClientManager()
						.getLocalUserInfo().getNickname(), toUID, message);
	}
	
	/**
	 * 独立的临时聊天消息对象的构造封装。
	 * @param messageType 消息类型
	 * @param fromUID 谁发的
	 * @param fromNickname 发送者昵称
	 * @param toUID 给谁发的
	 * @param message 消息内容
	 */
	public static MsgBody4Guest constructTempChatMsgDTO(int messageType
			, String fromUID, String fromNickname, String toUID, String message)
	{
		// Same body construction as above, but with the sender given explicitly instead of read
		// from the local user.
		return MsgBody4Guest.constructGuestChatMsgBody(
				messageType, fromUID, fromNickname, toUID, message);
	}
}
