/*
 * Runs one login session of the IM client. It sets up the IM library with an event listener and
 * keeps the logged-in user, the five data providers and the ids of the chat screens in front. Each
 * received packet is dispatched by its typeu into provider updates, stored chat rows, prompts or
 * observer callbacks. After a login result of 0 it fetches the roster and group list over HTTP.
 * Every packet that arrives during that fetch is held in receivedWhileLoading and replayed in
 * arrival order once both lists are cached. doLogoutIMServer sends the logout command off the UI
 * thread, then resetAll rebuilds the library and providers so a new login can start.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsMessagesProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.event.IMEventListener;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * IM核心管理类：初始化IM库、处理IM事件（登录结果、断线、收到的各种消息、QoS送达结果），
 * 并持有当前登录用户、各数据提供者（好友、消息、群、群消息、首页“消息”列表）以及当前在前台的聊天对象。
 * <p>
 * 收到的数据按typeu分发（见IM库ClientCoreSDK的说明）：3 好友消息，6/7/10/11 好友请求相关，12/13 好友上下线，
 * 14~20 实时音视频信令，43 陌生人消息，45 群消息，46~49 群通知，50 群系统信息。
 */
public class IMClientManager
{
	private final static String TAG = IMClientManager.class.getSimpleName();

	/**
	 * Context handed to the IM library, the providers, the sqlite tables and the toast and prompt
	 * helpers; it is kept for the manager's whole lifetime.
	 */
	private Context context = null;

	/** 当前登录用户的信息，null表示未登录 */
	private RosterElementEntity localUserInfo = null;

	/**
	 * Session caches; resetProviders replaces all five together, so callers should fetch them
	 * through the getters after a logout instead of holding old references.
	 */
	private FriendsListProvider friendsListProvider = null;
	private MessagesProvider messagesProvider = null;
	private GroupsProvider groupsProvider = null;
	private GroupsMessagesProvider groupsMessagesProvider = null;
	private AlarmsProvider alarmsProvider = null;

	/** 当前在前台的好友聊天界面的好友uid（收到其消息时不弹通知、不计未读） */
	private String currentFrontChattingUserUID = null;
	/** 当前在前台的陌生人聊天界面的对方uid */
	private String currentFrontTempChattingUserUID = null;
	/** 当前在前台的群聊界面的群id */
	private String currentFrontGroupChattingGroupID = null;

	/**
	 * Both holders outlive a logout: resetAll clears only the login observer and the pending voice
	 * request inside them, so the other observers set by screens stay registered.
	 */
	private BaseEventListener baseEventListener = new BaseEventListener();
	private TransDataListener transDataListener = new TransDataListener();

	/**
	 * 登录成功后正在取好友列表和群列表时收到的数据（取完后再处理：离线消息在登录后马上就到，处理时要用到昵称、群名）。
	 * null表示没有在取。元素为 {fromUid, dataContent, typeu}。
	 */
	private List<Object[]> receivedWhileLoading = null;

	/**
	 * The library is initialised with the server address from MyApplication before the providers
	 * are built; localUserInfo stays null until setLocalUserInfo is called.
	 */
	public IMClientManager(Context context)
	{
		this.context = context;
		initIMCore();
		resetProviders();
	}

	/**
	 * 初始化IM库并设置IM事件监听者。
	 */
	private void initIMCore()
	{
		ClientCoreSDK.getInstance().init(context, MyApplication.IM_SERVER_IP, MyApplication.IM_SERVER_PORT);
		// A new listener is installed on every init, including the one in resetAll after release.
		ClientCoreSDK.getInstance().setEventListener(new IMEventListenerImpl());
	}

	private void resetProviders()
	{
		friendsListProvider = new FriendsListProvider();
		messagesProvider = new MessagesProvider();
		groupsProvider = new GroupsProvider();
		groupsMessagesProvider = new GroupsMessagesProvider();
		// AlarmsProvider is the only provider built with the context.
		alarmsProvider = new AlarmsProvider(context);
	}

	/**
	 * 退出登录后清空本次登录的全部数据，IM库回到初始状态（可以再次登录）。
	 */
	private void resetAll()
	{
		// Releasing first and then initialising again returns the library to a state that accepts
		// a new login.
		ClientCoreSDK.getInstance().release();
		initIMCore();

		localUserInfo = null;
		currentFrontChattingUserUID = null;
		currentFrontTempChattingUserUID = null;
		currentFrontGroupChattingGroupID = null;
		// Clearing the queue also makes a roster load that is still running discard its result,
		// because onPostExecute returns early when the queue is null.
		receivedWhileLoading = null;
		baseEventListener.loginOkForLaunchObserver = null;
		transDataListener.pendingRealTimeVoiceChatRequest = null;
		resetProviders();
		VVP2PProvider.getInstance(context).logout();
	}

	/**
	 * 注销IM登录（异步发出注销指令），然后清空本次登录的数据，最后在UI线程中回调观察者。
	 *
	 * @param obsAfterLogout 注销完成后的回调（update(null, 注销指令的发送结果码)），可为null
	 */
	public static void doLogoutIMServer(final Context context, final Observer obsAfterLogout)
	{
		// sendLogout runs in doInBackground; onPostExecute runs on the UI thread, so resetAll and
		// the observer are called there.
		new AsyncTask<Object, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Object... params)
			{
				return LocalUDPDataSender.getInstance().sendLogout();
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				Log.d(TAG, "IM注销指令已发出，code="+code);
				// The reset happens whatever code sendLogout returned, so local data is cleared
				// even when the command could not be sent.
				MyApplication.getInstance(context).getIMClientManager().resetAll();
				// The observer is optional and receives the send result code as its argument.
				if(obsAfterLogout != null)
					obsAfterLogout.update(null, code);
			}
		}.execute();
	}

	//------------------------------------------------------------------------------------- 收到的数据

	/**
	 * 按typeu分发处理一条收到的数据。
	 */
	private void dispatchReceivedData(String fromUid, String dataContent, int typeu)
	{
		// Exceptions from JSON parsing, the parsers or a null result are caught and logged, so one
		// bad packet does not stop later ones; any work already done for that packet is not
		// undone.
		try
		{
			switch (typeu)
			{
				// 好友聊天消息
				case 3:
				{
					JSONObject body = new JSONObject(dataContent);
					// The body's f key gives the friend uid; when f is absent the sender uid from
					// the library is used.
					String friendUid = body.optString("f", fromUid);
					// optInt returns 0 when ty is missing.
					int msgType = body.optInt("ty");
					// The message is stored before the gift observer fires, and the tone flag
					// follows the user's preference.
					ChatDataHelper.addChatMessageData_incoming(context, friendUid, body.optString("m"), msgType
							, 0, true, PreferencesToolkits.isAPPMsgToneOpen(context));
					// 收到礼物
					if(msgType == 3 && transDataListener.receivedGiftObserverForCommonUI != null)
						transDataListener.receivedGiftObserverForCommonUI.update(null, friendUid);
					break;
				}
				// 有人请求加我为好友
				case 6:
				{
					// The packet is parsed twice: the helper builds the requester, and the
					// verification text is read directly from desc, which becomes an empty string
					// when the key is absent.
					RosterElementEntity requester = MessageHelper.parseAddFriendRequestInfo_server$to$b(dataContent);
					alarmsProvider.addFriendRequest(requester, new JSONObject(dataContent).optString("desc"));
					// The prompt plays only when the app message tone is switched on.
					if(PreferencesToolkits.isAPPMsgToneOpen(context))
						PromtHelper.messagePromt(context);
					break;
				}
				// 我发出的好友请求出错了
				case 7:
					// The parser turns the error packet into the text shown in the warning toast.
					WidgetUtils.showToastLong(context, MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(dataContent)
							, WidgetUtils.ToastType.WARN);
					break;
				// 新好友（好友请求被同意后，双方都会收到）
				case 10:
				{
					// The new friend is cached first. Any stored request alarm from that uid is
					// then dropped before the accepted-result alarm is added.
					RosterElementEntity friend = MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(dataContent);
					friendsListProvider.putFriend(friend);
					alarmsProvider.removeFriendRequest(friend.getUser_uid());
					alarmsProvider.addFriendRequestResult(friend, true);
					break;
				}
				// 我的好友请求被拒绝了
				case 11:
					// Unlike case 10, a rejection records only a result alarm with false and does
					// not touch the roster.
					alarmsProvider.addFriendRequestResult(MessageHelper.parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(dataContent), false);
					break;
				// 好友上线、下线
				case 12:
					// Both parsers yield a friend uid; setFriendLiveStatus ignores uids that are
					// not in the roster.
					setFriendLiveStatus(MessageHelper.pareseRecieveOnlineNotivication(dataContent), true);
					break;
				case 13:
					setFriendLiveStatus(MessageHelper.pareseRecieveOfflineNotivication(dataContent), false);
					break;
				// 实时音视频信令
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					// The whole dataContent is passed as the roomId argument of
					// receivedCallSignal.
					receivedCallSignal(fromUid, dataContent, typeu);
					break;
				// 陌生人聊天消息
				case 43:
					// Stranger messages follow the tone preference, as friend messages do.
					TChatDataHelper.addChatMessageData_incoming(context, TMessageHelper.parseTempChatMsg_SERVER$TO$B_Message(dataContent)
							, 0, true, PreferencesToolkits.isAPPMsgToneOpen(context));
					break;
				// 群聊消息、群系统信息
				case 45:
				case 50:
				{
					// Both group messages and group system info carry the group id in t.
					// getGroupName returns null for a group not yet cached, which is why packets
					// are held back during loading.
					String gid = new JSONObject(dataContent).optString("t");
					// Unlike cases 3 and 43, the last argument here is a fixed true rather than
					// the tone preference.
					GChatDataHelper.addChatMessageData_incoming(context, gid, getGroupName(gid)
							, GMessageHelper.parseGroupChatMsg_SERVER$TO$B_Message(dataContent), 0, true, true);
					break;
				}
				// 我被加入了一个群
				case 46:
				{
					CMDBody4MyselfBeInvitedGroupResponse r = GMessageHelper.parseResponse4GroupSysCMD4MyselfBeInvited(dataContent);
					GroupEntity g = r.getGroupInfo();
					// isInGroupList chooses between refreshing the cached entry and adding a new
					// one for the same gid.
					if(groupsProvider.isInGroupList(g.getG_id()))
						groupsProvider.updateGroup(g);
					else
						groupsProvider.putGroup(g);
					// The inviter's nickname is wrapped in quotes inside the system line.
					GChatDataHelper.addSystemInfoData(context, g.getG_id(), g.getG_name()
							, "\"" + r.getInviteNickName() + "\"邀请你加入了群聊", 0, true, true);
					break;
				}
				// 群名被修改了
				case 47:
				{
					CMDBody4GroupNameChangedNotification n = GMessageHelper.parseResponse4GroupSysCMD4GroupNameChanged(dataContent);
					GroupEntity g = groupsProvider.getGroupInfoByGid(n.getGid());
					// When the group is not cached, only the system line is recorded. Otherwise
					// the cached entity is renamed in place and the group-list observers get an
					// unknow-type update that carries it.
					if(g != null)
					{
						g.setG_name(n.getNewGroupName());
						groupsProvider.getGroupsListData(context, false).notifyObservers(
								new ArrayListObservable.UpdateDataToObserver<GroupEntity>(ArrayListObservable.UpdateTypeToObserver.unknow, g));
					}
					// The system line uses the new name from the notice, so it is written even for
					// an uncached group.
					GChatDataHelper.addSystemInfoData(context, n.getGid(), n.getNewGroupName()
							, "\"" + n.getChangedByNickName() + "\"将群名修改为\"" + n.getNewGroupName() + "\"", 0, true, true);
					break;
				}
				// 我被移出了群、群被解散了
				case 48:
				case 49:
				{
					JSONObject n = new JSONObject(dataContent);
					String gid = n.optString("gid");
					// The group is removed from the cache before the system line is written. Its
					// name therefore comes from g_name in the packet rather than from the cache.
					groupsProvider.remove(gid);
					GChatDataHelper.addSystemInfoData(context, gid, n.optString("g_name")
							, typeu == 48 ? "你已被\"" + n.optString("opNickName") + "\"移出本群"
									: "本群已被群主\"" + n.optString("opNickName") + "\"解散", 0, true, true);
					break;
				}
				// Unknown typeu values are only logged and change no state.
				default:
					Log.w(TAG, "收到了未知typeu="+typeu+"的数据："+dataContent);
					break;
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "处理收到的数据（typeu="+typeu+"）时出错："+dataContent, e);
		}
	}

	/**
	 * 群名称（世界频道为其默认名称，不在群列表中时为null）。
	 */
	private String getGroupName(String gid)
	{
		// The world channel (gid "-1") uses the default entity instead of the cache, so its name
		// resolves even when the group list has not loaded.
		GroupEntity g = GroupEntity.isWorldChat(gid) ? GroupsProvider.getDefaultWordChatEntity() : groupsProvider.getGroupInfoByGid(gid);
		return g != null ? g.getG_name() : null;
	}

	/**
	 * 好友上线或下线：更新好友列表中的在线状态（好友对象会通知在线状态观察者）。
	 */
	private void setFriendLiveStatus(String friendUid, boolean online)
	{
		RosterElementEntity friend = friendsListProvider.getFriendInfoByUid(friendUid);
		// A notice for a uid not in the roster, for example a stranger, is dropped.
		if(friend == null)
			return;

		// online() and offline() notify the live-status observer only when the flag actually
		// flips.
		if(online)
			friend.online();
		else
			friend.offline();
		// The roster list observers are notified whether or not the flag changed.
		friendsListProvider.getRosterData(context, false).notifyObservers(
				new ArrayListObservable.UpdateDataToObserver<RosterElementEntity>(ArrayListObservable.UpdateTypeToObserver.unknow, friend));
	}

	/**
	 * 收到实时音视频信令：呼叫请求（17）交给当前界面设置的请求观察者（没有能提示的界面时回复拒绝），
	 * 其余信令交给当前的呼叫界面。
	 */
	private void receivedCallSignal(String fromUid, String roomId, int typeu)
	{
		// Routing of a call request (17): a video request goes only to the video observer. A voice
		// request goes to the in-chat observer only when the caller is the friend in the front
		// chat screen; otherwise it goes to the not-in-chat observer. For example, a voice request
		// from u1 while the chat with u2 is in front goes to the not-in-chat observer.
		if(typeu == 17)
		{
			Observer obs = null;
			if(VVP2PProvider.isVideoCall(roomId))
				obs = transDataListener.viodeoChatRequestObserver;
			else if(transDataListener.realTimeVoiceChatRequestObserver != null && fromUid.equals(currentFrontChattingUserUID))
				obs = transDataListener.realTimeVoiceChatRequestObserver;
			else
				obs = transDataListener.realTimeVoiceChatRequestForNotIntChatUIObserver;

			// When the chosen observer is null, a reject is sent at once, even if a different
			// observer is set.
			if(obs != null)
				obs.update(null, fromUid);
			else
				MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(context, fromUid, roomId);
		}
		else
		{
			// 对方取消了还没交给聊天界面的请求
			if(typeu == 18 && fromUid.equals(transDataListener.pendingRealTimeVoiceChatRequest))
				transDataListener.pendingRealTimeVoiceChatRequest = null;
			// Every signal other than 17, including 18, goes on to VVP2PProvider.
			VVP2PProvider.getInstance(context).fireCallEvent(typeu, fromUid);
		}
	}

	/**
	 * 登录成功后取好友列表和群列表（网络请求在后台，结果在UI线程中放入缓存），取完后处理这期间收到的数据。
	 */
	private void loadRosterAndGroups()
	{
		// A load that is already running, or a login result that arrives before setLocalUserInfo,
		// starts nothing; in the latter case packets are dispatched at once without being queued.
		if(receivedWhileLoading != null || localUserInfo == null)
			return;
		// From here until onPostExecute, onReceiveData adds packets to this list instead of
		// dispatching them.
		receivedWhileLoading = new ArrayList<Object[]>();

		new AsyncTask<Object, Integer, DataFromServer[]>()
		{
			@Override
			protected DataFromServer[] doInBackground(Object... params)
			{
				// The two requests run one after the other on the background thread; either entry
				// may be null.
				return new DataFromServer[]{
						HttpRestHelper.submitGetRosterToServer(localUserInfo.getUser_uid())
						, HttpRestHelper.submitGetGroupsListFromServer(localUserInfo.getUser_uid())};
			}

			@Override
			protected void onPostExecute(DataFromServer[] result)
			{
				// 期间已退出登录
				if(receivedWhileLoading == null)
					return;

				// A failed list is only logged: the other list is still cached and the queued
				// packets are still replayed.
				if(result[0] != null && result[0].isSuccess())
					friendsListProvider.putFriends(HttpRestHelper.parseGetRosterFromServer((String)result[0].getReturnValue()));
				else
					Log.w(TAG, "好友列表获取失败！");
				if(result[1] != null && result[1].isSuccess())
					groupsProvider.putGroups(HttpRestHelper.parseGetGroupsListFromServer((String)result[1].getReturnValue()));
				else
					Log.w(TAG, "群列表获取失败！");

				// The queue is detached before the replay, so packets that arrive later are
				// dispatched directly instead of being added to a list no one reads.
				List<Object[]> received = receivedWhileLoading;
				receivedWhileLoading = null;
				// Replay keeps arrival order, with typeu unboxed from the stored Integer.
				for(Object[] d : received)
					dispatchReceivedData((String)d[0], (String)d[1], (Integer)d[2]);
			}
		}.execute();
	}

	/**
	 * 发出的消息收到了QoS应答（received为true）或发送失败：更新该消息的发送状态（内存、sqlite）并刷新界面。
	 */
	private void updateSendStatus(String fingerPrint, boolean received)
	{
		// The numeric status stored on the message and in sqlite: 1 when the QoS answer arrived, 2
		// when sending failed.
		int sendStatus = received ? 1 : 2;
		// With no logged-in user, only the in-memory state is updated and sqlite is skipped.
		String acountUid = (localUserInfo != null ? localUserInfo.getUser_uid() : null);

		// 好友聊天、陌生人聊天的消息
		Message m = messagesProvider.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
		if(m != null)
		{
			m.setSendStatus(sendStatus);
			if(received)
				messagesProvider.friendReceivedMessage(fingerPrint);
			else
				messagesProvider.sendToFriendFaild(fingerPrint);
			messagesProvider.notifyAllObserver();

			if(acountUid != null)
			{
				ChatHistoryTable table = ChatHistoryTable.getInstance(context);
				// close runs in finally, so the table is closed even when open or the update
				// throws.
				try
				{
					table.open();
					table.updateSendStatus(acountUid, fingerPrint, sendStatus);
				}
				finally
				{
					table.close();
				}
			}
			// Returning here stops the group lookup for a fingerprint already handled.
			return;
		}

		// 群聊消息
		m = groupsMessagesProvider.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
		// A fingerprint that is in neither map changes nothing.
		if(m != null)
		{
			m.setSendStatus(sendStatus);
			if(received)
				groupsMessagesProvider.friendReceivedMessage(fingerPrint);
			else
				groupsMessagesProvider.sendToFriendFaild(fingerPrint);
			groupsMessagesProvider.notifyAllObserver();

			if(acountUid != null)
			{
				GroupChatHistoryTable table = GroupChatHistoryTable.getInstance(context);
				try
				{
					table.open();
					table.updateSendStatus(acountUid, fingerPrint, sendStatus);
				}
				finally
				{
					table.close();
				}
			}
		}
	}

	/**
	 * IM库的事件监听者（所有回调都在UI线程中）。
	 */
	private class IMEventListenerImpl implements IMEventListener
	{
		@Override
		public void onLoginResponse(int code)
		{
			Log.i(TAG, "IM服务器登录结果：code="+code);
			// Only code 0 starts loading the roster and groups; any other code is still reported
			// to both observers.
			if(code == 0)
				loadRosterAndGroups();

			// 登录界面等待的是本次登录的结果，只通知一次（之后断线重连的结果不再通知它）
			Observer loginOkObs = baseEventListener.loginOkForLaunchObserver;
			baseEventListener.loginOkForLaunchObserver = null;
			if(loginOkObs != null)
				loginOkObs.update(null, code);

			// The network observer gets every login code, success or failure.
			baseEventListener.fireNetworkStatus(code);
		}

		@Override
		public void onLinkLost(int errorCode)
		{
			Log.w(TAG, "与IM服务器的连接断开了，errorCode="+errorCode+"（IM库会自动重新登录）");
			// 断线期间好友的在线状态未知，重新登录成功后会重新获取
			friendsListProvider.offlineAll();
			// The same observer receives the link-lost error code, so codes from both callbacks
			// reach one handler.
			baseEventListener.fireNetworkStatus(errorCode);
		}

		@Override
		public void onReceiveData(String fingerPrint, String fromUid, String dataContent, int typeu)
		{
			// While a load is running, every packet is queued whatever its typeu.
			if(receivedWhileLoading != null)
				receivedWhileLoading.add(new Object[]{fromUid, dataContent, typeu});
			else
				dispatchReceivedData(fromUid, dataContent, typeu);
		}

		@Override
		public void onErrorResponse(int errorCode, String errorMsg)
		{
			// Error responses are only logged.
			Log.w(TAG, "IM服务器返回错误：errorCode="+errorCode+", errorMsg="+errorMsg);
		}

		@Override
		public void onMessagesBeReceived(String fingerPrint)
		{
			updateSendStatus(fingerPrint, true);
		}

		@Override
		public void onMessagesLost(List<Protocal> lostMessages)
		{
			// Each lost message is marked failed one at a time with its own fingerprint.
			for(Protocal p : lostMessages)
				updateSendStatus(p.getFp(), false);
		}
	}

	//------------------------------------------------------------------------------------- getter、setter

	public RosterElementEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	/**
	 * Must be set before a login result of 0 arrives, or loadRosterAndGroups returns without
	 * loading.
	 */
	public void setLocalUserInfo(RosterElementEntity localUserInfo)
	{
		this.localUserInfo = localUserInfo;
	}

	public FriendsListProvider getFriendsListProvider()
	{
		return friendsListProvider;
	}

	public MessagesProvider getMessagesProvider()
	{
		return messagesProvider;
	}

	public GroupsProvider getGroupsProvider()
	{
		return groupsProvider;
	}

	public GroupsMessagesProvider getGroupsMessagesProvider()
	{
		return groupsMessagesProvider;
	}

	public AlarmsProvider getAlarmsProvider()
	{
		return alarmsProvider;
	}

	public String getCurrentFrontChattingUserUID()
	{
		return currentFrontChattingUserUID;
	}

	/**
	 * This uid is compared in receivedCallSignal and setRealTimeVoiceChatRequestObserver; the
	 * stranger and group ids are only stored here and cleared by resetAll.
	 */
	public void setCurrentFrontChattingUserUID(String currentFrontChattingUserUID)
	{
		this.currentFrontChattingUserUID = currentFrontChattingUserUID;
	}

	public String getCurrentFrontTempChattingUserUID()
	{
		return currentFrontTempChattingUserUID;
	}

	public void setCurrentFrontTempChattingUserUID(String currentFrontTempChattingUserUID)
	{
		this.currentFrontTempChattingUserUID = currentFrontTempChattingUserUID;
	}

	public String getCurrentFrontGroupChattingGroupID()
	{
		return currentFrontGroupChattingGroupID;
	}

	public void setCurrentFrontGroupChattingGroupID(String currentFrontGroupChattingGroupID)
	{
		this.currentFrontGroupChattingGroupID = currentFrontGroupChattingGroupID;
	}

	public BaseEventListener getBaseEventListener()
	{
		return baseEventListener;
	}

	public TransDataListener getTransDataListener()
	{
		return transDataListener;
	}

	/**
	 * 与IM服务器连接状态有关的观察者。
	 */
	public class BaseEventListener
	{
		/** 登录界面等待登录结果的观察者：update(null, Integer 错误码)，0表示登录成功 */
		private Observer loginOkForLaunchObserver = null;
		/** 网络（与IM服务器的连接）状态改变的观察者：update(null, Integer 登录结果码或断线错误码) */
		private Observer networkStatusObserver = null;

		/**
		 * One-shot: onLoginResponse clears it before calling it, so a later reconnect result does
		 * not reach it.
		 */
		public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver)
		{
			this.loginOkForLaunchObserver = loginOkForLaunchObserver;
		}

		public void setNetworkStatusObserver(Observer networkStatusObserver)
		{
			this.networkStatusObserver = networkStatusObserver;
		}

		/**
		 * Calls the network status observer with the code when one is set; with none set the code
		 * is dropped.
		 */
		private void fireNetworkStatus(int code)
		{
			if(networkStatusObserver != null)
				networkStatusObserver.update(null, code);
		}
	}

	/**
	 * 界面关心的收到数据的观察者（实时音视频请求、收到礼物）。各观察者收到 update(null, 对方uid)。
	 */
	public class TransDataListener
	{
		/**
		 * Each observer is replaced by its setter; a null value disables that route.
		 */
		private Observer viodeoChatRequestObserver = null;
		private Observer realTimeVoiceChatRequestObserver = null;
		private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = null;
		private Observer receivedGiftObserverForCommonUI = null;

		/** 在主界面选择了“去接听”、等待交给聊天界面的实时语音请求（对方uid） */
		private String pendingRealTimeVoiceChatRequest = null;

		/**
		 * 收到实时视频请求的观察者。
		 */
		public void setViodeoChatRequestObserver(Observer viodeoChatRequestObserver)
		{
			this.viodeoChatRequestObserver = viodeoChatRequestObserver;
		}

		/**
		 * 好友聊天界面中收到该好友实时语音请求的观察者；设置时如有在主界面选择了“去接听”的该好友的请求，马上交给它。
		 */
		public void setRealTimeVoiceChatRequestObserver(Observer realTimeVoiceChatRequestObserver)
		{
			// The observer is stored first. A pending request from the friend in the front chat is
			// then cleared and handed over, so it is delivered only once. Setting null keeps the
			// pending request.
			this.realTimeVoiceChatRequestObserver = realTimeVoiceChatRequestObserver;

			String pending = pendingRealTimeVoiceChatRequest;
			if(realTimeVoiceChatRequestObserver != null && pending != null && pending.equals(currentFrontChattingUserUID))
			{
				pendingRealTimeVoiceChatRequest = null;
				realTimeVoiceChatRequestObserver.update(null, pending);
			}
		}

		/**
		 * 不在该好友聊天界面时收到实时语音请求的观察者。
		 */
		public void setRealTimeVoiceChatRequestForNotIntChatUIObserver(Observer realTimeVoiceChatRequestForNotIntChatUIObserver)
		{
			this.realTimeVoiceChatRequestForNotIntChatUIObserver = realTimeVoiceChatRequestForNotIntChatUIObserver;
		}

		/**
		 * 收到礼物的观察者。
		 */
		public void setReceivedGiftObserverForCommonUI(Observer receivedGiftObserverForCommonUI)
		{
			this.receivedGiftObserverForCommonUI = receivedGiftObserverForCommonUI;
		}

		/**
		 * 记下一个要交给聊天界面接听的实时语音请求。
		 *
		 * @param friendUid 请求者uid
		 */
		public void setPendingRealTimeVoiceChatRequest(String friendUid)
		{
			// A new request overwrites the previous one. It is cleared by delivery, by a cancel
			// signal 18 from the same uid, or by resetAll.
			this.pendingRealTimeVoiceChatRequest = friendUid;
		}
	}
}
