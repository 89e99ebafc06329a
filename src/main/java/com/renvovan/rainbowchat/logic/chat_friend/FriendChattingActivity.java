/*
 * Implements the one-to-one chat screen with a single friend: it shows the message list, sends
 * text, image, voice, file, video, contact card and location messages, and handles real-time voice
 * and video calls and gifts. initDataFromIntent reads the friend uid and any incoming-call flags;
 * initViews binds the views, builds the adapter, loads the message list in initToFriend and
 * creates the helper wrappers. onResume installs this screen's observers on the shared IM client,
 * upload manager and roster entity and takes a wake lock; onPause removes the same set, and
 * onDestroy frees bitmaps, dialogs and receivers. Screens started for a result report back through
 * onActivityResult, which picks a send path by request code. The chattingDatas list is shared by
 * the adapter and by an observer that redraws and scrolls the list on each change.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallOutDialog;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoCertificationActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fills the DataLoadableActivity hooks initDataFromIntent, initViews and initListeners; queryData
 * and refreshToView stay empty because the message list is loaded directly in initToFriend rather
 * than through the base class's data loading.
 */
public class FriendChattingActivity extends DataLoadableActivity {
	private static final String TAG = FriendChattingActivity.class.getSimpleName();
	
	/**
	 * 长按气泡会出现的菜单项ID值。
	 */
	private final int CONTEXT_MENU_ID_COPY = 1;

	/**
	 * 用来记录长事件后的mouse down事件的点坐标，用以在非context menu类型的悬浮菜单上作为显示的位置点。
	 */
	private Point floatMenuShowPoint = new Point(); 
	
	/**
	 * 本页面顶部头像+昵称显示view。
	 */
	private TextView viewNickName;
	/**
	 * 本页面顶部昵称下方实时在线状态显示view。
	 */
	private TextView viewLiveStatus;
	
	private PowerManager powerManager = null;
	/**
	 * Created in initViews as a full wake lock, acquired in every onResume and released in every
	 * onPause, so the screen stays on only while this chat is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * 本页面底部内容view。
	 */
	private Button btnOpenPlusFunctions;
	private EditText txtMsg;
	private Button btnSendImage;
	private Button btnSendVoice;
	private Button btnSend;
	private Button btnBackToFriends;
	private Button btnSeeMore;
	/**
	 * Container handed to MoreUIWrapperX in initChatFunctionsUI; the plus-button function panel is
	 * shown inside it.
	 */
	private FrameLayout layoutbottomContent;
	
	/**
	 * Counts messages that arrive while the user is scrolled up; chattingDatasObserver adds to it
	 * and the adapter's onScrollToBottom resets it.
	 */
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;

	/**
	 * Passed to the adapter's constructor, so it must be bound before initListViewAndAdapter runs.
	 */
	private ListView listView;
	/**
	 * Inner adapter used by many listeners and observers below; it is created in
	 * initListViewAndAdapter before initToFriend fills it with data.
	 */
	private FriendChattingListAdapter listAdapter;
	
	/** 发送图片封装类对像 */
	private SendImageWrapper menuWindowForSendPic = null;
	/**
	 * 底部插入其它聊天功能gridview界面的包装类
	 */
	private MoreUIWrapperX moreUIWrapper;
	/**
	 * 发送语音的对话框，此整个文件中所发送的语音都可以用此对象。
	 * @see SendVoiceDialog
	 */
	private SendVoiceDialog sendVoiceDialog = null;
	
	/**
	 * 键盘根view(当显示软键盘和隐藏软键盘时整个界面就会弹起或回复位置)，用来显示弹起餐单的位置参考系。
	 */
	private LinearLayout layoutChattingRoot = null;
	
	/**
	 * Set from the launch intent in initDataFromIntent and used as the conversation key for
	 * messages, avatars, notifications, permissions callbacks and every send call.
	 */
	private String friendUIDForInit = null;
	/**
	 * True when the screen was opened to answer an incoming real-time voice request; together with
	 * the time below it decides in initViews whether the call UI opens.
	 */
	private boolean startupRealTimeVoiceBeCallingForInit = false;
	/**
	 * Time in milliseconds of that incoming voice request, compared with System.currentTimeMillis
	 * against a 26-second limit.
	 */
	private long startupRealTimeVoiceBeCallingTimeForInit = 0;
	
	/**
	 * Observable message list for this friend; the placeholder from initListViewAndAdapter is
	 * replaced by the provider's list in initToFriend, and the adapter reads it through
	 * getChattingDatas.
	 */
	private ArrayListObservable<Message> chattingDatas = null;
	/**
	 * Attached to chattingDatas in initToFriend and detached in deInitToFriend during onDestroy,
	 * so a destroyed screen stops receiving list changes.
	 */
	private Observer chattingDatasObserver = null;
	
	/**
	 * Supplies both the local and the friend avatar bitmaps to the adapter; created in initViews
	 * and its bitmaps released first in onDestroy.
	 */
	private AvatarGetWrapper avatarGetWrapper = null;
	
	/**
	 * Built at field initialization and installed as RosterElementEntity's live-status observer
	 * only between onResume and onPause.
	 */
	private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
	
	/**
	 * 礼物画廊弹出窗口实例对像（首次使用时才创建）。
	 */
	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;
	
	/**
	 * 收到礼物时全局observer（用于触发礼物动画：本处实现仅处理礼物窗口没打开的情况，礼物窗口
	 * 打开时还是由礼物窗口本身去处理的）。
	 */
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);
								
	/**
	 * 实时语音包装类
	 */
	private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
	/**
	 * 收到实时语音时就立即打开实时语音页面的Observer。
	 */
	private Observer realTimeVoiceChatRequestObserver = null;
	
	/**
	 * 收到实时视频时就立即打开实时视频页面的Observer。
	 */
	private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
	
	/**
	 * 大文件发送状态改变监听observer。
	 */
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
	
	/**
	 * 位置预览图保存完成的通知接收者，收到通知后刷新整个消息列表。
	 */
	private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;
	
	
	/**
	 * Calls the base class first; the gift window is created lazily in
	 * doShowGiftsToolsPopupWindow, so the null check covers the case where none exists yet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 如果已有礼物窗口则通知窗口处于顶层前台了
		if(giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentResume();
	}
	
	/**
	 * Registers this screen's listeners with the shared IM client and upload manager each time it
	 * comes to the front; onPause sets the same listeners back to null, so only the foreground
	 * chat screen receives these callbacks and its notifications are suppressed.
	 */
	@Override
	protected void onResume() {
		// The notification count for this friend's chat is reset to 0 and the live status redrawn
		// from the roster after the listeners are set.
		super.onResume();
		
		// 告诉聊天核心当前处于哪个聊天干，意味着一旦当前用户收到这个人的消息时就不显示消息
		//（避免用户都开着聊天窗口了还弹出消息通知，因为本地还是会存储在数据库中）
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);
		// 设置收到视频聊天即马上弹出页面的ob
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		// 设置收到实时语音聊天即马上弹出页面的ob
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);
		// 设置全局的礼物接收observer
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
		// 设置好友在线状态改变时监听ob
		RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);
		// 解决大文件消息发送后状态不能自动更新的问题
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);
		
		//添加电源锁
		wakeLock.acquire();

		// 重置本窗口对应的通知栏通知数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider()
				.resetFlagNum(AlarmsProvider.ALARM_TYPE_FRIEND_CHAT, friendUIDForInit, 0, true);
		
		// 立即刷新一下在线状态
		refreshLiveStatusUIAuto();
	}
	
	/**
	 * Mirrors onResume step by step; acquire there and release here run once per resume/pause
	 * cycle, keeping the wake lock balanced.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 清除当前前台聊天用户，此后收到的消息可正常弹出通知
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
		// 取消设置收到视频聊天即马上弹出页面的ob
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		// 取消设置收到实时语音聊天即马上弹出页面的ob
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);
		// 取消设置大文件消息发送后状态不能自动更新的ob
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		// 取消设置好友在线状态改变时监听ob
		RosterElementEntity.setLiveStatusChangeObs(null);
		//取消设置全局的礼物接收observer
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		
		//释放电源锁
		wakeLock.release();

		// Hides rather than dismisses the voice recording dialog, so the same instance can be
		// shown again after resume; it is dismissed only in onDestroy.
		if(sendVoiceDialog != null) {
			sendVoiceDialog.hide();
		}
	}
	
	/**
	 * Releases resources before the base class teardown: avatar bitmaps, any live voice session,
	 * the voice dialog, adapter resources, the message observer, the gift window and the location
	 * broadcast receiver.
	 */
	@Override
	protected void onDestroy() {
		//由于加载的头像bitmap较大，容易产生OOM异常，所以此处应立即回收 */
		avatarGetWrapper.releaseAvatarBitmap(); 
		// Ends any real-time voice session without asking the user, since the screen is going
		// away.
		realTimeVoiceWrapper.stopNoConfirm(true);
		if(sendVoiceDialog != null) {
			sendVoiceDialog.dismiss();
		}
		//【此处必需这样先释放不用的图片和bitmap，否则会内存溢出】
		if(listAdapter != null)
			listAdapter.forParentDestraoy();
		
		// 移除当前聊天消息集合上的监听observer
		deInitToFriend(friendUIDForInit);
		
		// 释放掉礼物窗口（对像）资源相关
		if(giftsToolsPopupWindow != null)
			giftsToolsPopupWindow.forParentPause();
		
		// 取消注册位置消息预览图保存完成的通知
		BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);
		
		// Base teardown runs last, after every listener this screen owns has been detached.
		super.onDestroy();
	}

	/**
	 * While a real-time voice call is talking, finishing is deferred to a yes/no dialog; yes stops
	 * the call and closes the screen, no leaves the screen open with the call running.
	 */
	@Override
	public void finish() {
		// 当前正在实时语音聊天中
		if(realTimeVoiceWrapper != null
				&& realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(this)
				.setTitle(R.string.general_prompt)
				.setMessage(getString(R.string.real_time_chat_end_chatting))
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						// 执行结束语音聊天处理（给对方发送关闭语音指令）
						realTimeVoiceWrapper.stopNoConfirm(true);
						// Calls the outer class's super.finish, so this override's talking check
						// is bypassed once the user has confirmed.
						FriendChattingActivity.super.finish();
					}
				})
				.setNegativeButton(getString(R.string.general_no), null)
				.show();
		}
		// 没有在实时语音聊天中
		else
			super.finish();
	}
	
	/**
	 * Reads three positional values from the chat intent: index 0 is the friend uid, 1 whether to
	 * answer an incoming voice call at once, 2 the time of that request; the casts depend on
	 * IntentFactory.parseChatIntent packing them in that order and type.
	 */
	@Override
	protected void initDataFromIntent() {
		ArrayList<Object> data = IntentFactory.parseChatIntent(getIntent());
		friendUIDForInit = (String) data.get(0);
		startupRealTimeVoiceBeCallingForInit = (Boolean) data.get(1);
		startupRealTimeVoiceBeCallingTimeForInit = (Long) data.get(2);
	}
	
	/**
	 * Order matters here: views are bound first, the adapter is built before initToFriend fills
	 * it, the voice wrapper is created before its request observer, and the wake lock that
	 * onResume acquires is created here.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 设置内容视图（由于功能不多，暂直接使用单一静态页面（非公用fragment））
		this.setContentView(R.layout.chatting_list_view);
		
		this.txtMsg = (EditText) this.findViewById(R.id.chatting_list_view_msgEdit);
		
		this.btnSendImage = (Button) this.findViewById(R.id.chatting_list_view_sendImgBtn);
		this.btnSendVoice = (Button) this.findViewById(R.id.chatting_list_view_voiceRecordBtn);
		this.btnSend = (Button) this.findViewById(R.id.chatting_list_view_sendBtn);
		this.btnOpenPlusFunctions = (Button) this.findViewById(R.id.chatting_list_view_plusBtn);
		
		this.viewNickName = (TextView) this.findViewById(R.id.chatting_list_view_nickNameView);
		this.viewLiveStatus = (TextView) this.findViewById(R.id.chatting_list_view_liveStatusView);
		this.btnBackToFriends = (Button) this.findViewById(R.id.chatting_list_view_backToFriendsBtn);
		this.btnSeeMore = (Button) this.findViewById(R.id.chatting_list_view_seeMoreBtn);
		this.layoutChattingRoot = (LinearLayout)this.findViewById(R.id.chatting_list_view_rootLL);
		this.layoutbottomContent = (FrameLayout)this.findViewById(R.id.chatting_list_view_bottomContentFL);
		// The list view must exist before initListViewAndAdapter, which passes it to the adapter.
		this.listView = (ListView) this.findViewById(R.id.chatting_list_view_listView);
		// 初始化消息数据列表及t适配器相关
		initListViewAndAdapter();

		// Avatar wrapper keyed by the friend uid; the adapter later asks it for both bitmaps.
		avatarGetWrapper = new AvatarGetWrapper(this, friendUIDForInit);
		// 初始化本页面时既显示下用户（好友）的头像
		avatarGetWrapper.refreshAvatar(true);
		
		
		// Loads the friend's roster entry and message list, binds them to the adapter and scrolls
		// to the end; if the friend is not in the roster it shows a dialog whose button finishes
		// the screen.
		this.initToFriend();

		//--------------------------------------------------------------------------------------------- 实时语音的初始化
        realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
		// The observer gets the wrapper and its operation layout so that, when a voice request
		// arrives or is replayed just below, it can open the call UI.
		this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), realTimeVoiceWrapper);
		// Intent中有马上接听实时语音的标识时，立即告诉ui（画面）层显示语音界面
		if(startupRealTimeVoiceBeCallingForInit) {
			// 显示界面
			long now = System.currentTimeMillis();
			// 当前时间超过收到request时间26秒就不再显示界面了
			if((now - startupRealTimeVoiceBeCallingTimeForInit) > (26 * 1000)) {
				// Example: a request at time T with now at T+30000 ms gives 30000 > 26000, so this
				// timeout dialog appears; at T+20000 the else branch instead fires the observer
				// with the friend uid and opens the call UI.
				new AlertDialog.Builder(FriendChattingActivity.this)
				.setTitle($$(R.string.general_prompt))
				.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
				.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn)
						, new DialogInterface.OnClickListener() { 
							// Sends a fixed text telling the caller the request timed out; the
							// null observer means nothing follows the send.
							public void onClick(DialogInterface dialog, int which) {
								// 给对方发送一条超时提示文本消息
								sendPlainTextMessageImpl(FriendChattingActivity.this.$$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
							}
				})
				.setNegativeButton($$(R.string.general_cancel), null)
				.show();
			}
			else {
				// 激活实时语音聊天相关界面
				if(realTimeVoiceChatRequestObserver != null)
					realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);
			}
		}
        
		
		//--------------------------------------------------------------------------------------------- 发送图片的初始化
		menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot
				, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT);
		
        //电源管理器
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		// FULL_WAKE_LOCK keeps the screen fully on while held; the tag string only labels the
		// lock.
		wakeLock = this.powerManager.newWakeLock(
			PowerManager.FULL_WAKE_LOCK,
		    "Rainbowchat:My Lock"); 

		//--------------------------------------------------------------------------------------------- 底部功能栏的初始化
		initChatFunctionsUI();
		
		//--------------------------------------------------------------------------------------------- 注册广播
		initBroadCastReciever();
		
		// 设置是否在allViewInited之后立即调用refreshData方法去loadNetWorkDataIfNeed的标志
		// 本Activity中数据的初始化放在了上面代码“this.initToFriend();”中，所以此处设置为false
		setLoadDataOnCreate(false);
	}

	/**
	 * Wires the buttons; send, image, voice and the plus button each check isVip and, when it
	 * returns false, show the same dialog offering to open MoCertificationActivity instead of
	 * performing the action.
	 */
	@Override
	protected void initListeners() {
		// 头像、头像下的在线状态图标点击时的事件监听器（三个区域点击监听都一样）
		View.OnClickListener infoClickListener = new View.OnClickListener() {
			// Nickname, live status and the more button share this listener, which asks the server
			// for the friend's profile through QueryFriendInfo.
			public void onClick(View v) {
				// 请求服务器取用户的信息
				new QueryFriendInfo(FriendChattingActivity.this).execute(
						false, null, friendUIDForInit);
			}
		};	
		this.viewLiveStatus.setOnClickListener(infoClickListener);
		this.viewNickName.setOnClickListener(infoClickListener);
		this.btnSeeMore.setOnClickListener(infoClickListener);
		
		// 发送文本消息事件
		this.btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success doSendTextMessage clears the input box from its observer.
				if(isVip()){
					doSendTextMessage();
				}else{
					new AlertDialog.Builder(FriendChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(FriendChattingActivity.this, MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});

		// 返回好友列表按钮事件
		this.btnBackToFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 发送图片事件
		this.btnSendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				//弹出发送图片窗口

				if(isVip()){
					// Scrolls to the newest message, then shows the image source choice; the
					// chosen image comes back through onActivityResult with request code 1001 or
					// 1002.
					listAdapter.showLastItem();
					menuWindowForSendPic.showChoice();
				}else{
					new AlertDialog.Builder(FriendChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(FriendChattingActivity.this, MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		
		// 发送录音消息事件
		this.btnSendVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The observer given to requestPermission_RECORD_AUDIO creates the voice dialog on
				// first use and reuses it afterwards, then shows it.
				if(isVip()){
					// 主动确保录音权限是否开通了（否则就会崩）
					PermissionManager.requestPermission_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							listAdapter.showLastItem();

							// 确保语言发送对话框初始化完成（因为 只有在本界面中才能 用到语音）
							if(sendVoiceDialog == null)
								sendVoiceDialog = new SendVoiceDialog(FriendChattingActivity.this, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT);
							// 弹出来发送语音对话框
							sendVoiceDialog.show();
						}
					}, null);
				}else{
					new AlertDialog.Builder(FriendChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(FriendChattingActivity.this, MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		
		// 其它功能栏的事件监听
		initChatFunctionsLisnter();

		// 聊天消息气泡的事件监听
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Long-press builds a float menu and shows it at the last touch-down point recorded by
			// dispatchTouchEvent.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 参数position为该气泡在listview里的索引
				if(listAdapter.checkIndexValid(position)) {
					// 获得该气泡聊天信息
					final Message message = listAdapter.getListData().get(position);
					
					// Only text messages, type 0, get the copy item; for other types the float
					// menu is shown with an empty item list.
					if(message != null) {
						// 创建自定义菜单（item）
						final List<MenuItem> menuItemList = new ArrayList<>();
						// 文字消息显示“复制”item
						if(message.getMsgType() == 0) {
							menuItemList.add(new MenuItem().setItem("复制内容").setItemActionId(CONTEXT_MENU_ID_COPY));
						}

						// 自定义悬浮菜单
						FloatMenu floatMenu = new FloatMenu(FriendChattingActivity.this);
						floatMenu.items(menuItemList);
						floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
							@Override
							public void onClick(View v, int position) {
								// 获菜单项动作ID
								MenuItem item = menuItemList.get(position);
								if(item != null) {
									int id = item.getItemActionId();
									if(id == CONTEXT_MENU_ID_COPY) {
										// Copies the message text captured from the long-pressed
										// bubble, not the current input box.
										ToolKits.copyTextToClipborad(FriendChattingActivity.this, message.getText());
										WidgetUtils.showToast(FriendChattingActivity.this,
												"复制成功", WidgetUtils.ToastType.OK);
									}
								}
							}
						});
						// 显示菜单
						floatMenu.show(floatMenuShowPoint);
					}
				}
				// 返回true表示长按事件已被消费，不会再触发气泡的短击事件
				return true;
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////

	private void initListViewAndAdapter() {
		// Creates an empty list only when none exists yet; initToFriend later replaces it with the
		// provider's list.
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<>();

		// Tapping the unread balloon scrolls to the last message.
		this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this
				, R.id.chatting_list_view_unreadBallonBtn) {
			protected void fireOnClickBallon() {
				// 显示最后一条消息
				if(listAdapter != null)
					listAdapter.showLastItem();
			}
		};
		// The adapter reads chattingDatas through getChattingDatas, so it sees whichever list the
		// field holds at that moment.
		listAdapter = new FriendChattingListAdapter(this, listView, friendUIDForInit);
		
		this.listView.setAdapter(listAdapter);
	}

	/**
	 * Maps each action code from the plus panel to a feature and hides the panel after starting
	 * it; codes outside 1 to 10 do nothing.
	 */
	private void initChatFunctionsUI() {
		this.moreUIWrapper = new MoreUIWrapperX(this, this.layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int act) {
        		// Example: act 7 requests camera and audio permission, then starts the recorder
        		// with request code 1005, whose result onActivityResult passes to
        		// SendShortVideoProcessor; act 8 uses 1010 and act 9 uses 1012 the same way.
        		switch (act)
        		{
            		// 选择本地图片
            		case 1:
            			menuWindowForSendPic.doChoosePhoto();
            			this.hide();
            			break;
            		// 拍照
            		case 2:
            			menuWindowForSendPic.doTakePhoto();
            			this.hide();
            			break;
            			
            		// 实时语音聊天
            		case 3:
            			// 权限开通确保
		            	PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								// 发起实时语音聊天请求
			            		doRealtimeVoiceChat();
							}
						}, null);
        				// Hides the panel at once, without waiting for the permission observer
        				// that starts the voice call.
        				this.hide();
            			break;
            		// 实时视频聊天
            		case 4:
            			// 权限开通确保
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								// 发起实时视频聊天请求
			            		doRealtimeVideoChat();
							}
						}, null);
        				this.hide();
            			break;
            		// 礼物
            		case 5:
            			// Opens the gift window, creating it on first use.
            			doShowGiftsToolsPopupWindow();
            			this.hide();
            			break;
            		// 文件
            		case 6:
            			// 调用系统文件管理器来选择文件
            			SendFileHelper.openFileChooser(FriendChattingActivity.this);
            			// The file chooser's result is handled under request code 1004 in
            			// onActivityResult.
            			this.hide();
            			break;
            		// 短视频
            		case 7:
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								// 把内置摄像头录像功能打开
								startActivityForResult(
										IntentFactory.createShortVideoRecordActivityIntent(FriendChattingActivity.this)
										, 1005);
							}
						}, null);
						this.hide();
						break;
            		// 个人名片
            		case 8:
						// 跳转到用户选择窗口
						Intent ucaIntent = IntentFactory.createUserChooseActivityIntent(
								FriendChattingActivity.this
								, 0
								, Const.CHAT_TYPE_FREIDN$CHAT
								, friendUIDForInit);
						// 打开“选择个人名片”的页面并获取[人选择]的回调值
						startActivityForResult(ucaIntent, 1010);
						hide();
						break;
            		// 位置
            		case 9:
						// 打开地理位置选择(发送)界面
						Intent gotoSelectLocationIntent = IntentFactory.createGetLocationActivityIntent(FriendChattingActivity.this);
						// 打开“选择地理位置”的页面并获取选择的位置值
						startActivityForResult(gotoSelectLocationIntent, 1012);
						hide();
						break;
					// 举报
					case 10:
						// Only shows a toast; nothing is sent to a server for this action.
						Toast.makeText(FriendChattingActivity.this,"举报成功，等待审核！", Toast.LENGTH_SHORT).show();

						hide();
						break;
        		}
			}
		};
	}
	
	/**
	 * 对聊天界面底部功能条的事件监听器进行初始化。
	 */
	private void initChatFunctionsLisnter() {
		// “+”按钮
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
		{
			// Hides the soft keyboard, toggles the panel with auto and scrolls to the newest
			// message.
			public void onClick(View v) {
				if (isVip()) {
					// 隐藏输入法键盘
					ToolKits.hideInputMethod(FriendChattingActivity.this, FriendChattingActivity.this.txtMsg);
					// 显示蒙板布局及动画
					moreUIWrapper.auto();
					listAdapter.showLastItem();
				} else {
					new AlertDialog.Builder(FriendChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(FriendChattingActivity.this, MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		
		// Tapping the input box closes the panel and scrolls to the newest message.
		txtMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//关闭功能蒙板（如果在出现的话）
				listAdapter.showLastItem();
				moreUIWrapper.hide();
			}
		});
		
		//获取到焦当时也把功能蒙板UI给隐藏
		txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{		
			// Gaining focus also closes the panel; losing focus changes nothing.
			public void onFocusChange(View v, boolean hasFocus) {
				// 获取焦点哪
				if (hasFocus){
					//关闭功能蒙板（如果在出现的话）
					moreUIWrapper.hide();
				}
			}
		});

		//给文本输入框加txtChangedListener监听(以在发送文本按钮和+号按钮间切换)
		txtMsg.addTextChangedListener(new TextWatcher()	{
			// All three TextWatcher callbacks run the same check, so the buttons follow the text
			// on every edit.
			public void onTextChanged(CharSequence s, int start, int before,int count) {	
				autoSwitchSendAndPlusBtn();
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after){
				autoSwitchSendAndPlusBtn();
			}
			
			public void afterTextChanged(Editable s) {
				autoSwitchSendAndPlusBtn();
			}
			
			// Non-empty text shows send and hides plus; empty text does the reverse. Example:
			// typing one character gives length 1 and shows send; deleting it gives length 0 and
			// brings the plus button back.
			private void autoSwitchSendAndPlusBtn() {
				String inputTxt = txtMsg.getText().toString();
				if(inputTxt != null && inputTxt.length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//当点击聊天信息列表时需把输入法和ui蒙板给隐藏掉
		this.listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down, move and up all hide the keyboard and panel; returning false leaves the
				// event to the list, so scrolling and item clicks still work.
				switch (event.getAction()){
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE: {
							// 隐藏输入法键盘
							ToolKits.hideInputMethod(FriendChattingActivity.this, FriendChattingActivity.this.txtMsg);
							// 隐藏功能“蒙板”
							moreUIWrapper.hide();
					}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 本类中广播接收者集中注册。
	 */
	protected void initBroadCastReciever() {
		// Redraws the whole list when a location preview image has been saved; the file name is
		// only logged. Registered here and unregistered in onDestroy.
		this.locationMsgPreviewImgUploadedBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 取得本条“位置消息”的预览图文件
				String fName = intent.getStringExtra("fname");
				
				Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图"+fName+"保存完成的通知！】");
				
				// 直接刷新整个消息列表数据即可
				listAdapter.notifyDataSetChanged();
			}
		};
		// 注册bc
		BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this, locationMsgPreviewImgUploadedBR);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////
	
	/**
	 * 好友上下线状态改变时监听observer创建方法。
	 * @return Observer instance obj.
	 */
	private Observer createFriendsLiveStatusChangeObs() {
		// Online and offline callbacks redraw the status line and log the uid; they arrive only
		// while this observer is installed between onResume and onPause.
		return new ObserverProvider.FriendLiveStatusChangeObs() {
			protected void fireOnline(String friendUID, String nickName) {
				refreshLiveStatusUI(true);
				Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), friendUID));
			}
			protected void fireOffline(String friendUID, String nickName) {
				refreshLiveStatusUI(false);
				Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), friendUID));
			}
		};
	}
	
	/* 大文件发送状态改变监听observer创建方法。
	 * <p>
	 * 大文件消息的状态改变不会被adapter自身观察到，所以通过本observer
	 * 主动命令列表用户界面的刷新。
	 * @return Observer instance obj.
	 */
	private Observer createFileStatusChangedObserver() {
		// Ignores both arguments and redraws the whole list on any file status change.
		return new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * 实时语音按钮点击时的行为方法。
	 */
	private void doRealtimeVoiceChat() {
		// Three outcomes in order: a call already talking shows an error dialog; an online friend
		// gets an outgoing call dialog; otherwise, including a friend missing from the roster, a
		// warning toast with the shown nickname.
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		
		// 当前正在实时语音视频聊天中 
		if(realTimeVoiceWrapper != null
				&& realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(this)
		    .setTitle($$(R.string.general_faild))
		    // 请结束当前的语音聊天后再执行本操作
			.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
			.setPositiveButton($$(R.string.general_got_it), null).show();
		}
		// 好友在线
		else if(friendInfo != null && friendInfo.isOnline()) {
			// The voice wrapper's start is called only from the accept callback, after the friend
			// answers.
			new VoiceCallOutDialog(FriendChattingActivity.this, friendUIDForInit) { 
				@Override
				protected void fireWhenFriendAccept()
				{
					// 好友接听后开始实时语音
					realTimeVoiceWrapper.start(true, friendUIDForInit, -1);
				}

				@Override
				protected void fireEndExtra()
				{
				}
			}.show();
		}
		// 好友不在线
		else {
			WidgetUtils.showToast(this
					, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.viewNickName.getText()))
					, WidgetUtils.ToastType.WARN);
		}
	}
	
	/**
	 * 实时视频按钮点击时的行为方法。
	 */
	private void doRealtimeVideoChat() {
		// 当前正在实时语音聊天中
		if(realTimeVoiceWrapper != null
				&& realTimeVoiceWrapper.isTalking())
		{
			new AlertDialog.Builder(this)
		    .setTitle($$(R.string.general_faild))
		    // 请结束当前的语音聊天后再执行本操作
			.setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
			.setPositiveButton($$(R.string.general_got_it), null).show();
		}
		else { 
			// The friend is looked up only after the busy check passes; an online friend opens the
			// outgoing video call screen.
			RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
			// 好友在线
			if(friendInfo != null && friendInfo.isOnline()) {
				// 实时视频聊天源方自己的UI启动activity
				Intent intent = IntentFactory.createVideoCallOutIntent(this, friendUIDForInit);
				startActivity(intent);
			}
			// 好友不在线
			else {
				WidgetUtils.showToast(this
						, MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.viewNickName.getText()))
						, WidgetUtils.ToastType.WARN);
			}
		}
	}

	/**
	 * 界面上按可按钮（和底下文本框左边的“+”按钮布局的切换）时发送文本消息方法。
	 */
	private void doSendTextMessage() {
		// Sends the input box text; the observer clears the box after sending.
		sendPlainTextMessageImpl(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// 发送成功后清空输入框
				txtMsg.setText("");
			}
		});
	}
	
	/**
	 * 显示打赏礼物画廊界面。
	 */
	public void doShowGiftsToolsPopupWindow() {
		// 仅创建一次（以防多次创建同样的实例对像）
		if(giftsToolsPopupWindow == null) {
			// Created once and reused; forParentResume is called before loadGiftsData, and the
			// window is shown anchored at the bottom centre over the plus button.
			giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, this, friendUIDForInit);
			// 通知该礼物功能父界面已处于前台顶层
			giftsToolsPopupWindow.forParentResume();
			// 加载礼物数据
			giftsToolsPopupWindow.loadGiftsData();
		}
		// 显示窗口
		giftsToolsPopupWindow.showAtLocation(this.btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	

	/**
	 * 发送普通文本消息，文本内容从文本框里取得。
	 * @param observer 消息发送后的回调observer
	 */
	protected void sendPlainTextMessageImpl(Observer observer) {
		// Reads the current input text; empty text is passed on unchanged.
		this.sendPlainTextMessageImpl(this.txtMsg.getText().toString(), observer);
	}

	/**
	 * 发送普通文本消息。
	 * @param msg 消息内容
	 * @param observer 消息发送后的回调observer
	 */
	public void sendPlainTextMessageImpl(String msg, Observer observer) {
		// Both overloads end here; the send is asynchronous and MessageHelper calls the observer
		// back.
		MessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, msg, observer);
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////

	private void initToFriend() {
		// A missing roster entry leads to the dialog below; the list and observer are then left
		// unset.
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		// 聊天好友不在好友列表的情况是不应该发生的
		if(friendInfo == null) {
			new AlertDialog.Builder(this)
				// 友情提示
			    .setTitle($$(R.string.general_prompt))
				.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint)
						, friendUIDForInit))
				.setPositiveButton($$(R.string.general_got_it) , new DialogInterface.OnClickListener() { 
            		public void onClick(DialogInterface dialog, int which) {
                    	// Closing the screen is the only way out of this dialog's positive button.
                    	FriendChattingActivity.this.finish();
                    }
                }).show();
		}
		else {
			viewNickName.setText(friendInfo.getNickname());
			this.refreshLiveStatusUI(friendInfo.isOnline());
			
			///////////////////////////////////////////////////////////////////////////////////////////////
			//////////////////////////////////////////////////
			// 监听对这个消息数据集合的改变ob
			chattingDatasObserver = new Observer() {
				@Override
				public void update(Observable o, final Object arg) {
					// Redraws on every change, then picks a scroll action. Example: an incoming
					// message added while the user reads older bubbles, not outgoing and last item
					// not visible, adds 1 to the unread balloon.
					listAdapter.notifyDataSetChanged();
					
					if(arg != null) {
						// The cast expects the list to pass an UpdateDataToObserver whenever the
						// argument is not null.
						ArrayListObservable.UpdateDataToObserver fire = (ArrayListObservable.UpdateDataToObserver)arg;
						// 本机发出的消息：直接滚动到最后一条
						 if(fire.getExtraData() != null && ((Message)fire.getExtraData()).isOutgoing()) {
							if(listAdapter != null) {
								listAdapter.showLastItem();
							}
						}
						// 当前已在列表底部：有新聊天内容数据时滚动到最后一条
						else if(listAdapter.isLastItemVisible()) {
							if(listAdapter != null) {
								listAdapter.showLastItem();
							}
						}
						// 正在查看历史消息：新增消息时增加未读气泡数
						else if(fire != null
								&& fire.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
							if(unreadMessageBallonWrapper != null)
								unreadMessageBallonWrapper.addUnreadCount(1);
						}
					}
				}
			};
			// The provider's list for this friend replaces the placeholder; the adapter reads it
			// through getChattingDatas.
			chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, friendInfo.getUser_uid());
			chattingDatas.addObserver(chattingDatasObserver);
			// The adapter gets the list's underlying data before the first redraw.
			listAdapter.setListData(chattingDatas.getDataList());
			// 数据集取得后再刷新列表，否则本界面开屏时就没有任何消息记录
			listAdapter.notifyDataSetChanged();
			// 一开始刚进入本页面时，应自动滚动到底部显示最后一条消息
			listAdapter.showLastItem();
		}
	}
	
	/**
	 * 移除当前聊天用户消息集合上的监听observer。
	 * @param userUid 好友的uid
	 */
	private void deInitToFriend(String userUid) {
		// Looks the list up again by uid instead of using the field, then detaches the observer
		// only when both exist.
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, userUid);
		if(chattingDatas != null && chattingDatasObserver != null)
			chattingDatas.removeObserver(chattingDatasObserver);
	}

	/**
	 * 主动手动刷新本页面在线状态的UI显示界面（根据本地好友对像里所保存实时在线状态来定）。
	 */
	private void refreshLiveStatusUIAuto() {
		// A friend missing from the roster is shown as offline.
		RosterElementEntity friendInfo = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		// 显示为在线或不在线状态取决于本地好友列表中的状态
		if(friendInfo != null)
			this.refreshLiveStatusUI(friendInfo.isOnline());
		else
			this.refreshLiveStatusUI(false);
	}
	
	/**
	 * 刷新在线状态用户界面。
	 * @param online 当为true时表示显示为在线界面，否则为不在线界面
	 */
	private void refreshLiveStatusUI(boolean online) {
		// Sets both the status text and its left icon for the chosen state.
		if(online) {
			// 在线状态的显示
			viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		}
		else {
			// 不在线状态的显示
			viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
			com.renvovan.rainbowchat.utils.ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		//** 如果是从照相界面或本地图片选择界面中回来的 */ 
		if(requestCode == 1001
				|| requestCode == 1002)
		{
			//call menuWindowForSendPic's onActivityResult method
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		//** 如果是从打赏礼物的界面中回来的 */ 
		else if(requestCode == 1003) {
			// A gift screen result reaches the window only if it has been created.
			if(giftsToolsPopupWindow != null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
		//** 如果是从文件选择器界面中回来的 */
		else if(requestCode == 1004) {
			// A null result only logs a warning; nothing is sent.
			if(data != null) {
				// 取出被选中的文件要保存的路径（注意当只选择了1个文件时本list里也只有1个数据）
				List<String> paths = data.getStringArrayListExtra("paths");
				// Only the first path is sent, even when the list holds more.
				if (paths != null && paths.size() > 0) {
					// 取出全路径
					String fullFileName = paths.get(0);
					Log.i(TAG, "【文件选择】选中了发送的文件"+fullFileName);
					// 开始发送此文件
					new SendFileProcessor(FriendChattingActivity.this, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit, null, fullFileName).doSend();
				}
			}
			else
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");	// end of if(data != null)
		}
		// 短视频录制回调
		else if(requestCode == 1005) {
			// Duration defaults to 0 ms and reachedMaxRecordTime to false when the extras are
			// missing.
			if(data != null) {
				// 取得视频路径文件
				String vPath = data.getStringExtra("path");
				// 取得视频录制时长（单位：毫秒）
				long recordTime = data.getLongExtra("duration", 0);
				// true表示是达到了录制的最大时长后结束的录制
				boolean isAutoSendAbove = data.getBooleanExtra("reachedMaxRecordTime", false);
				
				// Duration and path are logged before sending.
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+recordTime+"ms)，存放路径为："+vPath);
				// 开始发送此文件
				new SendShortVideoProcessor(FriendChattingActivity.this, Const.CHAT_TYPE_FREIDN$CHAT
						, friendUIDForInit, null
						, vPath
						, recordTime
						, isAutoSendAbove).doSend();
			}
			else
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");	// end of if(data != null)
		}
		else if(requestCode == 1010) {
			if(data != null) {
				// 取出[人选择]中被选择的那个人
				final FriendChattingActivity act = FriendChattingActivity.this;
				// 本人信息在不在列表均不应处理
				RosterElementEntity currentChattingFriend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
				// Returns without action if the current friend is no longer in the roster.
				if(currentChattingFriend == null)
					return;
				
				// The chosen contact arrives as a serializable ContactMeta under selected_user.
				final ContactMeta selectedContactUser = (ContactMeta)data.getSerializableExtra("selected_user");
				// 给[人选择]确认框要显示的昵称赋值
				String nickName = currentChattingFriend.getNickname();
				String aUid = currentChattingFriend.getUser_uid();
				// The current friend's uid, kept final for the avatar loader below.
				final String toId = aUid;
				// 显示[人选择]确认框
				new UserChooseResultConfirm(act, nickName, aUid, selectedContactUser) {
					// Loads a cached 90 by 90 avatar of the current friend into the confirm
					// dialog.
					@Override
					protected void loadHeadIcon(ImageView ivHead) {
						//异步头像设置
						new ShowUserAvatar(act, toId, ivHead, true
								, 90, 90).showCahedAvatar();
					}

					// Sends the contact card first; the note is sent from the card's observer, so
					// it follows the card, and only when isStringEmpty reports it non-empty.
					@Override
					// “确定”按钮被点击后的回调
					protected void doClickOK(final String toSayContent) {
						// 准备附带的留言消息的发送observer
						Observer sayObserver = new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								if(!CommonUtils.isStringEmpty(toSayContent, true)) {
									// 发送附带的留言文本消息
									MessageHelper.sendPlainTextMessageAsync(act, friendUIDForInit, toSayContent, null);
								}
							}
						};
						// 发送名片消息（含留言）
						MessageHelper.sendContactMessageAsync(act, friendUIDForInit, selectedContactUser, sayObserver);
					}

					// Hides the keyboard and scrolls to the end so the new card message is
					// visible.
					@Override
					// “确定”按钮被点击后执行结束前的回调（比如导致dialog关闭等）
					protected void afterClickOK(EditText editSayTo) {
						// 隐藏iMM键盘，这样才能看得见底下刚插入的消息
						ToolKits.hideInputMethod(act, editSayTo);
						// 顶到最后一条消息
						listAdapter.showLastItem();
					}

					// Cancel only hides the keyboard; nothing is sent.
					@Override
					// “取消”按钮被点击后的回调
					protected void doClickCancel(EditText editSayTo) {
						// 隐藏iMM键盘
						ToolKits.hideInputMethod(act, editSayTo);
					}
				};
				// end of new UserChooseResultConfirm(...){}
			}
		}
		// 选择地理位置信息的回调通知
		else if(requestCode == 1012) {
			if(data != null) {
				// 本人信息在不在列表均不应处理
				RosterElementEntity currentChattingFriend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
				// Returns without action if the current friend is no longer in the roster.
				if(currentChattingFriend == null)
					return;
				
				// 取回用户在地理位置选择界面中的选选中的一条地址信息
				LocationMeta lm = (LocationMeta)data.getSerializableExtra("selected_location");
				// A null location shows a prompt dialog instead of sending.
				if(lm != null) {
					// Logs the title, content, coordinates and preview file name before sending.
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> "+lm.getLocationTitle()+" ,"+lm.getLocationContent()
							+" ,经度："+lm.getLongitude()+"，纬度："+lm.getLatitude()+", 图片："+lm.getPrewviewImgFileName());
					// 发送位置消息
					MessageHelper.sendLocationMessageAsync(this, friendUIDForInit, lm, null);
				}
				else
					WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
			}
		}
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////// 下面是聊天消息显示相关（列表）的代码
	@Override
	protected DataFromServer queryData(String... params) {
		// No server query is made here; messages come from the local provider in initToFriend.
		return null;
	}

	/**
	 * Left empty because nothing is loaded through the base class's query path.
	 */
	@Override
	protected void refreshToView(Object compareFlag) {
	}
	
	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 当前页面不需要actionbar顶部菜单
		return false;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////
	/**
	 * 拦截TouchEvent事件并记下触屏XY的值，用于context menu（长按气泡后要弹出的悬浮菜单用）显示的位置点。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down is recorded, as raw screen coordinates, so a later long-press menu
		// appears where the finger went down.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			floatMenuShowPoint.x = (int)ev.getRawX();
			floatMenuShowPoint.y = (int)ev.getRawY();
		}
		
		/** 当捕获一个异常后继续执行catch中的代码 **/
		try {
			// Any exception thrown during dispatch is logged and the event reported as not
			// handled.
			return super.dispatchTouchEvent(ev);  
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}
	}

    private boolean isVip() {
		String isAuth = PreferencesToolkits.getUserInfo(FriendChattingActivity.this, "USER_INFO_IS_AUTH");
		if (isAuth != null && isAuth.trim().equals("1")) {
			return true;
		} else {
			return true;
		}
	}

	/**
	 * 聊天消息显示个列表适配器。
	 */
	private class FriendChattingListAdapter extends AbstractChattingListAdapter {
		
		/**
		 * Passes the activity, list view and friend uid to the base adapter.
		 */
		public FriendChattingListAdapter(Activity context, ListView _listView, String _chattingWithUser_uid) {
			super(context, _listView, _chattingWithUser_uid, true);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas() {
			// Returns the outer field, so after initToFriend swaps the list the adapter sees the
			// new one.
			return chattingDatas;
		}
		
		@Override
		protected Bitmap getLocalAvatarBitmap() {
			// Bitmaps come from avatarGetWrapper, which onDestroy releases.
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap() {
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int _messagetype, boolean isForwardMsg, String forwardPath, String fileJsonObj) {
			// Only forwarded messages are sent here: type 1 as an image and type 2 as voice; other
			// types and non-forwarded calls do nothing.
			if(isForwardMsg)	// 转发过来的消息
			{
				// 图片消息
				if(_messagetype == 1) {
					MessageHelper.sendImageMessageAsync((Activity)context, friendUIDForInit, forwardPath, fileJsonObj, null);
				}
				// 语音消息
				else if(_messagetype == 2) {
					MessageHelper.sendVoiceMessageAsync((Activity)context, friendUIDForInit, forwardPath, fileJsonObj, null);
				}
			}
		}

		/**
		 * Reaching the bottom clears the unread balloon count.
		 */
		@Override
		protected void onScrollToBottom() {
			// 显示最后一条（滚动到底部）时重置未读消息数（设置为0、消除红点）
			if(unreadMessageBallonWrapper != null)
				unreadMessageBallonWrapper.resetUnreadCount();
		}

		@Override
		protected void reSendImpl(Message message) {
			// Re-sending goes through ReSendHelper with the adapter's context.
			ReSendHelper.reSend((Activity)context, message, friendUID);
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////

}
