/*
 * Sends and receives friend chat messages and commands over the IM connection. Outgoing chat
 * content of every kind goes through sendMessageAsync. It checks that the target is in the friends
 * list, sends on a background AsyncTask, and on success runs an Observer chain on the UI thread
 * and adds a local chat alarm. For text, gift, contact and location messages, a fingerprint is
 * generated and the outgoing record is written to local chat history. Friend-request and
 * video/voice commands are sent synchronously through SendDataHelper.sendMessageImpl with a
 * numeric type code. The parse methods turn incoming content into a RosterElementEntity through
 * Gson, or pass the string back unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 业务消息封装助手类.
 * 
 */
public class MessageHelper
{
	/**
	 * Log tag used when a chat message send returns a non-zero code.
	 */
	private final static String TAG = MessageHelper.class.getSimpleName();
	
	/*************************************************************************************/
	// 该场景下：走IM服务器来转发(从客户端a->服务器->客户端b ）
	/*************************************************************************************/
	/**
	 * 转发过来的好友被拒请求消息解析并构造为一个{@link RosterElementEntity}对象并返回。
	 * 
	 * @param content
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String content)
	{
		// The content is logged to standard output before it is parsed.
		System.out.println("!!!!!!收到服务端发过来的好加友被拒信息："+content);
		// Gson maps the JSON fields onto a new RosterElementEntity; fields missing from the JSON
		// keep their Java defaults, and a null content gives null.
		return new Gson().fromJson(content, RosterElementEntity.class);
	}
	/**
	 * 推送过来的新好友信息消息解析并构造为一个{@link RosterElementEntity}对象并返回。
	 *
	 * @param content
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String content)
	{
		// Same Gson parsing as the reject-result parser; only the log text differs.
		System.out.println("!!!!!!收到服务端发过来的新好友信息："+content);
		return new Gson().fromJson(content, RosterElementEntity.class);
	}
	/**
	 * 转发过来的好友加请求消息解析并构造为一个{@link RosterElementEntity}对象并返回。
	 * 
	 * @param content 来自IM server中转过来的加友消息内容
	 * @return
	 */
	public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String content)
	{
		// Same Gson parsing; the content is the add-friend request forwarded by the server.
		System.out.println("!!!!!!收到服务端转发的加好友请求："+content);
		return new Gson().fromJson(content, RosterElementEntity.class);
	}
	
	/**
	 * 好友的在线通知。
	 * 
	 * @param content
	 */
	public static String pareseRecieveOnlineNotivication(String content)
	{
		// The content is the friend's uid as sent; nothing is parsed.
		System.out.println("!!!!!!!!!!!!》》收到用户"+content+"的上线通知！");
		return content;
	}
	
	/**
	 * 好友的下线通知。
	 * 
	 * @param content
	 */
	public static String pareseRecieveOfflineNotivication(String content)
	{
		System.out.println("!!!!!!!!!!!!《《收到用户"+content+"的下线通知！");
		
		// Returned unchanged, the same as the online notice.
		return content;
	}
	
	/**
	 * 发送文本消息的逻辑集中处理实现。
	 * <p>
	 * 本方法会自动将消息存入本地聊天记录（数据库）中。

	 * </p>
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param message 消息正文内容
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendPlainTextMessageAsync(final Activity activity, final String friendUID, final String message, final Observer sucessObsExtra)
	{
		// One fingerprint is generated here and used for both the sent message and the local chat
		// record, so the two share the same id.
		final String fingerPring = Protocal.genFingerPrint();
		// Type code 0 is the code this class uses for plain text; it is passed through to
		// MsgBody4Friend and to the alarm.
		sendMessageAsync(activity, 0, friendUID, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// ** 本地数据库更新：加入新消息到聊天记录中
				ChatDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring));

				// The caller's observer runs only after the local record has been added, so UI
				// code it triggers can already see the new message in history.
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 发送图片消息的逻辑集中处理实现。
	 *
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param fileName 文件存储在服务器上的名称
	 * @param fingerPring 消息的指纹码
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendImageMessageAsync(final Activity activity, final String friendUID, final String fileName, final String fingerPring, final Observer sucessObsExtra)
	{
		// The fingerprint comes from the caller, and this wrapper writes no local chat record; it
		// only forwards success to the extra observer. The file name must be non-empty or nothing
		// is sent.
		sendMessageAsync(activity, 1, friendUID, fileName, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 发送语音消息的逻辑集中处理实现。
	 *
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param fileName 文件存储在服务器上的名称
	 * @param fingerPring 消息的指纹码
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendVoiceMessageAsync(final Activity activity, final String friendUID, final String fileName, final String fingerPring, final Observer sucessObsExtra)
	{
		// Works like the image sender but with type code 2; no local record is written here.
		sendMessageAsync(activity, 2, friendUID, fileName, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 发送礼物请求消息的逻辑集中处理实现。
	 * <p>
	 * 本方法会自动将消息存入本地聊天记录（数据库）中。

	 * </p>
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param giftIdent 礼物ID
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendGift$For$SendMessageAsync(final Activity activity, final String friendUID, final String giftIdent, final Observer sucessObsExtra)
	{
		// Fingerprint is generated locally, as in the text sender, and reused for the gift-send
		// record.
		final String fingerPring = Protocal.genFingerPrint();
		sendMessageAsync(activity, 3, friendUID, giftIdent, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// ** 本地数据库更新：加入新消息到聊天记录中
				ChatDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$SEND(giftIdent, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 发送索要礼物消息的逻辑集中处理实现。
	 *
	 * <p>
	 * 本方法会自动将消息存入本地聊天记录（数据库）中。

	 * </p>
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param giftIdent 礼物ID
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendGift$For$GetMessageAsync(final Activity activity, final String friendUID, final String giftIdent, final Observer sucessObsExtra)
	{
		// The same pattern as the gift-send method, with type code 4 and a gift-get record.
		final String fingerPring = Protocal.genFingerPrint();
		sendMessageAsync(activity, 4, friendUID, giftIdent, fingerPring, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// ** 本地数据库更新：加入新消息到聊天记录中
				ChatDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$GET(giftIdent, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}

	/**
	 * 发送文件类消息的逻辑集中处理实现。
	 *
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param fileMeta 文件服务器上的相关信息
	 * @param fingerPring 消息的指纹码
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendFileMessageAsync(final Activity activity, final String friendUID, final FileMeta fileMeta, final String fingerPring, final Observer sucessObsExtra)
	{
		// The FileMeta is serialized to JSON and sent as the message body, so the empty-message
		// guard in sendMessageAsync only skips the send when serialization yields an empty string.
		final String message = new Gson().toJson(fileMeta);

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};

		// No local record is written here; the caller supplies the fingerprint and handles history
		// itself.
		sendMessageAsync(activity, 5, friendUID, message, fingerPring, o);
	}

	/**
	 * 发送小视频消息的逻辑集中处理实现。
	 *
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param fileMeta 文件服务器上的相关信息
	 * @param fingerPring 消息的指纹码
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendShortVideoMessageAsync(final Activity activity, final String friendUID, final FileMeta fileMeta, final String fingerPring, final Observer sucessObsExtra)
	{
		// Short video uses the same FileMeta JSON form as file messages but type code 6.
		final String message = new Gson().toJson(fileMeta);

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		sendMessageAsync(activity, 6, friendUID, message, fingerPring, o);
	}

	/**
	 * 发送名片消息的逻辑集中处理实现。
	 *
	 * <p>
	 * 本方法会自动将消息存入本地聊天记录（数据库）中。

	 * </p>
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param content 名片内容
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendContactMessageAsync(final Activity activity, final String friendUID, final ContactMeta content, final Observer sucessObsExtra)
	{
		// Fingerprint shared between the sent JSON and the local contact record.
		final String fingerPring = Protocal.genFingerPrint();

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// ** 本地数据库更新：加入新消息到聊天记录中
				ChatDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// The wire body is the ContactMeta as JSON, while the local record is built from the
		// ContactMeta object itself.
		sendMessageAsync(activity, 7, friendUID, new Gson().toJson(content), fingerPring, o);
	}

	/**
	 * 发送位置消息的逻辑集中处理实现。
	 *
	 * <p>
	 * 本方法会自动将消息存入本地聊天记录（数据库）中。

	 * </p>
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param content 位置内容
	 * @param sucessObsExtra 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	public static void sendLocationMessageAsync(final Activity activity, final String friendUID, final LocationMeta content, final Observer sucessObsExtra)
	{
		// Fingerprint shared between the sent JSON and the local location record.
		final String fingerPring = Protocal.genFingerPrint();

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// ** 本地数据库更新：加入新消息到聊天记录中
				ChatDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fingerPring));

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// LocationMeta is sent as JSON with type code 8 and stored locally as the object.
		sendMessageAsync(activity, 8, friendUID, new Gson().toJson(content), fingerPring, o);
	}

	/**
	 * 发送消息的逻辑集中处理实现。<b>此实现将在新线程中处理，所以不会阻塞UI线程。</b>
	 * 
	 * @param friendUID 发送给聊天对对象好友的UID
	 * @param messageType 消息类型
	 * @param message 消息正文内容
	 * @param fingerPring 消息的指纹码
	 * @param observer 消息发送成功后的UI逻辑处理扩展对象{@link Observer}，<b>此Observer实现中代码将在UI线程中调用。</b>
	 */
	private static void sendMessageAsync(final Activity activity, final int messageType, final String friendUID, final String message, final String fingerPring, final Observer observer)
	{
		// A null or empty message makes the method return silently: nothing is sent, no toast is
		// shown and no observer is called.
		if(message != null && message.length()>0)
		{
			// 当前正在聊天的用户在自已好友列表中的信息
			final RosterElementEntity currentChattingUser = MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
			
			// * 如果你要发信息的人不在好友列表中，则不允许发送消息
			if(currentChattingUser == null)
			{
				// The send is refused when the uid is not in the local friends list; only a
				// warning toast is shown and the observer is never called.
				WidgetUtils.showToastLong(activity, "ID:"+friendUID+" is not your lover, please check it!", WidgetUtils.ToastType.WARN);
				return;
			}

			// The observer goes in through execute() and is kept in a field, so doInBackground can
			// read it and onPostExecute, which AsyncTask runs on the UI thread, can call it.
			new AsyncTask<Object, Integer, Integer>()
			{
				// Holds the observer taken from params[0]; it stays null when the caller passed
				// none.
				private Observer sucessObs = null;
				
				@Override
				protected Integer doInBackground(Object... params)
				{
					// params is the one-element array built from execute(observer); its element
					// may be null.
					if(params != null)
						sucessObs = (Observer)params[0];
					
					// * 构造Msg协议内容
					String cm = MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid();
					// The body carries sender, receiver, content and type code. It is sent to the
					// uid stored in the friends-list entry rather than the raw friendUID argument.
					MsgBody4Friend cme = MsgBody4Friend.constructFriendChatMsgBody(cm, friendUID, message, messageType);
					// * 发送Msg协议
					return MessageHelper.sendChatMessage(activity, currentChattingUser.getUser_uid(), cme, fingerPring);
		        }
				
				
				@Override
				protected void onPostExecute(Integer code)
				{
					// * 发送成功
					if(code == 0)
					{
						// On success the observer chain runs first, which writes the local record
						// for text, gift, contact and location messages. A chat alarm is then
						// added using the friend's nickname, avatar, message and type.
						if(sucessObs != null)
							sucessObs.update(null, null);
						
						// * 消息已成功发出，更新通知面板
						AlarmsProvider.addChatMsgAlarmForLocal(activity
								, currentChattingUser.getUser_uid()
								, currentChattingUser.getNickname()
								, currentChattingUser.getUserAvatarFileName()
								, message, messageType);
					}
					else
					{
						// On any non-zero code the error is logged and a toast shown; the observer
						// is skipped, so no local history record is written.
						Log.e(TAG, "网络发送数据失败，错误码：code="+code);
						WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					}
				}
			}.execute(observer);
		}
	}
	
	/***
	 * 发送指定的Chat 聊天信息数据，根据toId判断聊天的人是谁。
	 * 
	 * @param toId 发送给谁
	 * @param cme {@link MsgBody4Friend}聊天消息体，将以json格式发出
	 * @param fingerPring 消息的指纹码
	 * @return 0表示发送数据完成且成功，否则是错误码。
	 */
	public static int sendChatMessage(Context context, String toId, MsgBody4Friend cme, String fingerPring)
	{
		// The MsgBody4Friend is sent as JSON with type code 3 and the given fingerprint. The int
		// result is returned as is, and sendMessageAsync treats 0 as success.
		return SendDataHelper.sendMessageImpl(context, toId, new Gson().toJson(cme), true, fingerPring, 3);
	}

	/**
	 * 构建一个添加好友请求命令包并发送给IM server，以便能即时发给好友。
	 *
	 * <p></p>
	 *
	 * @param context
	 * @param cm 一个{@link CMDBody4AddFriendRequest}对象，此对象对包含了本条好友请求的必要信息
	 */
	public static int sendAddFriendRequestToServerMessage(Context context, CMDBody4AddFriendRequest cm)
	{
		// The command is addressed to id "0", not to a friend uid, uses the overload without a
		// fingerprint, and has type code 5.
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(cm), true, 5);
	}
	
	/**
	 * 构建一个添加好友请求命令包并发送给IM server，以便能即时发给好友。
	 * @see #sendAddFriendRequestToServerMessage(Context, CMDBody4AddFriendRequest)
	 * 
	 * @param context
	 * @param friendUserUid 好友的user_uid
	 * @param desc 验证信息原文
	 * @return
	 */
	public static int sendAddFriendRequestToServerMessage(Context context, String friendUserUid, String desc)
	{
		// * 构造命令内容
		CMDBody4AddFriendRequest cm = new CMDBody4AddFriendRequest();
		// The request body is filled with the logged-in user's uid, the target uid and the
		// verification text before it is passed to the overload above.
		cm.setLocalUserUid(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
		cm.setFriendUserUid(friendUserUid);
		cm.setDesc(desc);
		
		// * 发送Cmd协议
		return sendAddFriendRequestToServerMessage(context, cm);
	}
	
	/**
	 * 构建一个好友加请求的被同意确认命令包（B->server）并发送给IM server。
	 * 
	 * <p></p>
	 *
	 * @param context
	 * @param cm 一个{@link CMDBody4ProcessFriendRequest}对象
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context context, CMDBody4ProcessFriendRequest cm)
	{
		// Agree and reject are sent the same way; only the type code differs, 8 here and 9 for
		// reject.
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(cm), true, 8);
	}
	
	/**
	 * 构建一个好友加请求的被拒绝确认命令包（B->server）并发送给IM server。
	 * 
	 * <p></p>
	 * 
	 * @param context
	 * @param cm 一个{@link CMDBody4ProcessFriendRequest}对象
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context context, CMDBody4ProcessFriendRequest cm)
	{
		// Reject command with type code 9, addressed to "0" like the agree command.
		return SendDataHelper.sendMessageImpl(context, "0", new Gson().toJson(cm), true, 9);
	}


	/**
	 * 从a发送一个结束视频、语音命令（b会收到这个命令）.
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoice$EndChatting_from$a(Context context, String anotherSide, String switchRoomId)
	{
		// The video/voice commands send the room id as a raw string, not JSON, directly to the
		// other side's uid, without a fingerprint; type codes run from 14 to 20.
		return SendDataHelper.sendMessageImpl(context, anotherSide, switchRoomId, true, 14);
	}

	/**
	 * 从a发送一个无条件从音视频切换到纯语音，b也会无条件跟着切换命令（b会收到这个命令）.
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(Context context, String anotherSide, String switchRoomId)
	{
		// Same send as the end-chat command, with type code 15.
		return SendDataHelper.sendMessageImpl(context, anotherSide, switchRoomId, true, 15);
	}

	/**
	 * 从a发送一个无条件从纯语音切换到音视频，b也会无条件跟着切换命令（b会收到这个命令）.
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(Context context, String anotherSide, String switchRoomId)
	{
		// Same send, with type code 16.
		return SendDataHelper.sendMessageImpl(context, anotherSide, switchRoomId, true, 16);
	}


	/**
	 * 从a或b获取（请求）视频、语音房间号的请求命令.
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoiceRequest$Requestting_from$a(Context context, String anotherSide, String fromId)
	{
		// Here the payload is the fromId argument rather than a room id; type code 17.
		return SendDataHelper.sendMessageImpl(context, anotherSide, fromId, true, 17);
	}

	/**
	 * 从a或b取消视频、语音对话的取消命令（通常是请求方取消对方未回应前使用）
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, String anotherSide, String switchRoomId)
	{
		// Same send as the other video/voice commands, with type code 18.
		return SendDataHelper.sendMessageImpl(context, anotherSide, switchRoomId, true, 18);
	}

	/**
	 * 从a或b同意视频、语音服务器同意命令（通常是b收到a的视频、语音请求后同意）
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoiceRequest$Accept_to$a(Context context, String anotherSide, String switchRoomId)
	{
		// Same send, with type code 19.
		return SendDataHelper.sendMessageImpl(context, anotherSide, switchRoomId, true, 19);
	}

	/**
	 * 从a或b拒绝视频、语音对话命令（通常是b收到a的视频、语音请求后拒绝）
	 * @param context
	 * @param anotherSide 表示a在和谁视频、语音对话
	 */
	public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, String anotherSide, String switchRoomId)
	{
		// Same send, with type code 20.
		return SendDataHelper.sendMessageImpl(context, anotherSide, switchRoomId, true, 20);
	}


	/**
	 * 从server收到一个结束视频、语音命令（a会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoice$EndChatting_from$a(String content)
	{
		// The received command content is passed back unchanged; callers interpret the raw string
		// themselves.
		return content;
	}

	/**
	 * 从server收到一个无条件从纯语音切换到音视频，b也会无条件跟着切换命令（a会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String content)
	{
		// Returns the content unchanged, like the other video/voice receive methods.
		return content;
	}

	/**
	 * 从server收到一个无条件从音视频切换到纯语音，b也会无条件跟着切换命令（a会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String content)
	{
		// Returns the content unchanged.
		return content;
	}

	/**
	 * 从server收到一个无条件取消视频、语音命令（a会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoiceRequest$Abort_from$a(String content)
	{
		// Returns the content unchanged.
		return content;
	}

	/**
	 * 从server收到一个同意视频、语音房间服务器命令（b会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoiceRequest$Accept_to$a(String content)
	{
		// Returns the content unchanged.
		return content;
	}
	/**
	 * 从server收到一个拒绝对方发起视频、语音服务请求（b会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoiceRequest$Reject_to$a(String content)
	{
		// Returns the content unchanged.
		return content;
	}
	/**
	 * 从server收到发起视频、语音房间分配请求（a会收到这个命令）.
	 * @param content
	 */
	public static String pareseVideoAndVoiceRequest$Requestting_from$a(String content)
	{
		// Returns the content unchanged.
		return content;
	}
	/**
	 * 从server收到加好友请求的出错返回（a会收到这个命令）.
	 * @param content
	 */
	public static String parseAddFriendRequestResponse_for$error_server$to$a(String content)
	{
		// The error response for an add-friend request is returned unchanged, without parsing or
		// logging.
		return content;
	}
}
