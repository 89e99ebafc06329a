/*
 * Runs a one-to-one chat screen with a user identified by a UID taken from the launching intent, a
 * user who may not be in the roster. initViews builds the list, bottom panel and image chooser,
 * then initToGuest fetches that UID's message list from the messages provider and attaches an
 * observer that refreshes and scrolls the list. onResume marks this UID as the front temporary
 * chat, registers a file-status observer, holds a wake lock and clears the UID's temp-chat alarm
 * count; onPause undoes the first three. Sending text, image, voice, file, short video, contact
 * card or location goes through TMessageHelper or the send processors. Most send buttons first
 * require isVip and then checkIsMyFriend, which offers to switch to the normal chat when the UID
 * is already a friend.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.selsatec.android.widget.Action;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TReSendHelper;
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
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 陌生人临时聊天界面。
 */
public class TempChattingActivity extends DataLoadableActivity
{
	/**
	 * Tag used by the log lines in onActivityResult.
	 */
	private static final String TAG = TempChattingActivity.class.getSimpleName();

	/**
	 * 浮动菜单识别ID：复制消息。
	 */
	private final int CONTEXT_MENU_ID_COPY = 1;
	/** 长按消息时{@link FloatMenu}浮动窗口的显示位置（取自最近一次按下的坐标）。 */
	private Point floatMenuShowPoint = new Point();
	
	/**
	 * Obtained in initViews and used there only to create wakeLock.
	 */
	private PowerManager powerManager = null;
	/**
	 * Created in initViews before any onResume, acquired in onResume and released in onPause, so
	 * each acquire is paired with one release while the screen is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;

	// UI
	private EditText txtMsg;
	/**
	 * Visible only while txtMsg holds text; the text watcher swaps it with btnOpenPlusFunctions.
	 */
	private Button btnSend;
	/**
	 * The plus button toggles the bottom more-functions panel; the voice and image buttons are
	 * each gated by isVip and then checkIsMyFriend.
	 */
	private Button btnOpenPlusFunctions,btnSendVoice,btnSendImage;
	private ListView listView;
	/**
	 * Created in initListViewAndAdapter before initToGuest hands it the message list; both the
	 * chat-data observer and the file-status observer call notifyDataSetChanged on it.
	 */
	private TempChattingListAdapter listAdapter;
	/**
	 * The nick name, title hint and see-more views all share one click listener that queries this
	 * UID's user info.
	 */
	private TextView viewNickName;
	private Button btnBack;
	private TextView viewTitleHint;
	private Button btnSeeGuestInfo;
	/** 列表中未读信息计数提醒悬浮UI封装对象。 */
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;
	/** 整个聊天界面Activity的根布局界面对象。 */
	private LinearLayout layoutChattingRoot = null;
	/** 发送图片时用的聊天选择图片方式UI封装对象。 */
	private SendImageWrapper menuWindowForSendPic = null;
	/**
	 * Created lazily on the first permitted voice click, so onPause and onDestroy must null-check
	 * it.
	 */
	private SendVoiceDialog sendVoiceDialog;
	/**
	 * Container handed to TMoreUIWrapperX, which shows and hides the extra functions inside it.
	 */
	private FrameLayout layoutbottomContent;

	/** 临时聊天中+号显示的更多功能UI封装对象。 */
	private TMoreUIWrapperX tempMoreUIWrapper;

	
	// 聊天时需要的属性对象
	/** 发起这个陌生人临时聊天时所打开界面时传过来的好友用户UID（多数这个用户现在并非你的好友）。 */
	private String tempChatUIDForInit = null;
	/** 发起这个陌生人临时聊天时所打开界面时传过来的好友用户名称（多重这个用户现在并非你的好友）。 */
	private String tempChatFriendName = null;
	/**
	 * Third value parsed from the temp-chat intent; it is only passed on to the add-friend request
	 * dialog.
	 */
	private int tempChatMaxFriendForInit = 0;
	
	/** 聊天消息数据观察对象，目的是当有新数据时要刷新聊天界面用。 */
	private ArrayListObservable<Message> chattingDatas = null;
	/**
	 * Attached in initToGuest and detached in deInitToGuest; removeObserver only matches if this
	 * same instance is kept.
	 */
	private Observer chattingDatasObserver = null;
	
	/** 好友头像显示共工具 */
	private AvatarGetWrapper avatarGetWrapper = null;
		
	/** 大文件传输进度（状态）观察者 */
	private Observer fileStatusChangedObserver = createFileStatusChangedObserver();

	/**
	 * Order relies on initViews having run: wakeLock and tempChatUIDForInit must already be set,
	 * otherwise acquire throws on null.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// 保存当前自己正在陌生人聊天界面的好友uid，目的是当收到此好友的消息时直接（实时）显示出来而非作未读显示
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(this.tempChatUIDForInit);
		
		// 设置文件状态监视器
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(this.fileStatusChangedObserver);
		
		// 防止本界面在前台时自动息屏
		this.wakeLock.acquire();
		
		// 清除此人的未读红点提醒（8为临时聊天的提醒类型）
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(AlarmsProvider.ALARM_TYPE_TEMP_CHAT, this.tempChatUIDForInit, 0, true);
	}
	
	/**
	 * Reverses onResume so messages for this UID stop being treated as shown and file status
	 * changes stop reaching a hidden list.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// 本界面在退后台或被finish掉时把之前设置的“当前陌生人聊天界面”必要数据重置
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(null);
		
		// 不再监听文件状态
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		
		// 在不显示的时候应取消息屏保持CPU常开
		this.wakeLock.release();
		
		// The dialog is hidden rather than dismissed so it can be reused if the user comes back.
		if(this.sendVoiceDialog != null)
			this.sendVoiceDialog.hide();
	}
	

	/**
	 * Releases the avatar bitmaps, dismisses the voice dialog, tells the adapter its parent is
	 * going away and detaches the chat-data observer, all before super.onDestroy.
	 */
	@Override
	protected void onDestroy()
	{
		// avatarGetWrapper is created in initViews, so this assumes initViews completed.
		this.avatarGetWrapper.releaseAvatarBitmap();
		
		if(this.sendVoiceDialog != null)
			this.sendVoiceDialog.dismiss();
		
		if(this.listAdapter != null)
			this.listAdapter.forParentDestraoy();
		
		// 停止监听聊天数据
		this.deInitToGuest(this.tempChatUIDForInit);
		
		super.onDestroy();
	}

	/**
	 * Reads three values by fixed position from IntentFactory.parseTempChatIntent: index 0 the
	 * UID, 1 the display name, 2 an integer; the cast to int unboxes, so a null at index 2 would
	 * throw NullPointerException.
	 */
	@Override
	protected void initDataFromIntent()
	{
		ArrayList<Object> pps = IntentFactory.parseTempChatIntent(this.getIntent());
		
		this.tempChatUIDForInit = (String)pps.get(0);
		this.tempChatFriendName = (String)pps.get(1);
		this.tempChatMaxFriendForInit = (int)pps.get(2);
	}

	/**
	 * The order of steps matters: avatarGetWrapper must exist before the adapter asks it for
	 * bitmaps, the adapter before initToGuest sets its data, layoutChattingRoot before
	 * SendImageWrapper gets it, and layoutbottomContent before initChatFunctionsUI uses it.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 初始化聊天界面UI
		this.setContentView(R.layout.temp_chatting_list_view);
		
		this.txtMsg = (EditText)this.findViewById(R.id.temp_chatting_list_view_msgEdit);
		this.btnSendImage = (Button)this.findViewById(R.id.temp_chatting_list_view_sendImgBtn);
		this.btnSendVoice = (Button)this.findViewById(R.id.temp_chatting_list_view_sendVoiceBtn);
		this.btnSend = (Button)this.findViewById(R.id.temp_chatting_list_view_sendBtn);
		this.btnOpenPlusFunctions = (Button)this.findViewById(R.id.temp_chatting_list_view_plusBtn);
		this.viewNickName = (TextView)this.findViewById(R.id.temp_chatting_list_view_nickNameView);
		this.btnBack = (Button)this.findViewById(R.id.temp_chatting_list_view_backBtn);
		this.btnSeeGuestInfo = (Button)this.findViewById(R.id.temp_chatting_list_view_seeMoreBtn);
		this.viewTitleHint = (TextView)this.findViewById(R.id.temp_chatting_list_view_titleHintView);
		
		// 初始化非好友头像获取封装器
		this.avatarGetWrapper = new AvatarGetWrapper(this, this.tempChatUIDForInit);
		
		this.avatarGetWrapper.refreshAvatar(true);
		
		// 中间聊天条款UI初始化
		this.listView = (ListView) this.findViewById(R.id.temp_chatting_list_view_listView);
		// Needs listView already found, because the adapter is built around it.
		this.initListViewAndAdapter();
		
		// 挂接 整个聊天界面当前Activity的根布局对象
		this.layoutChattingRoot = (LinearLayout) this.findViewById(R.id.chatting_list_view_rootLL);
		
		// 底部内容UI（放置聊天更多工具UI的容器<此容器默认不显示>）初始化
		this.layoutbottomContent = (FrameLayout)this.findViewById(R.id.temp_chatting_list_view_bottomContentFL);
		
		// 用于发送图片的底栏功能布局的UI初始化
		this.menuWindowForSendPic = new SendImageWrapper(this, this.layoutChattingRoot, this.tempChatUIDForInit ,Const.CHAT_TYPE_GUEST$CHAT);
		
		// “更多聊天功能”通用底栏窗体UI初始化
		this.initChatFunctionsUI();
		
		// 初始化陌生人聊天界面
		this.initToGuest();
		
		// 获取电源管理器对象
		this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 获取一个耗电锁，保证本界面在前台时屏幕常亮
		this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"RainbowChat:MyLockTempchat");

		// queryData returns null and refreshToView is empty, so the base-class load at creation is
		// switched off; messages come from the provider in initToGuest instead.
		this.setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		// 头像和名字所在导航栏相应事件
		OnClickListener onInfoClick = new OnClickListener()
		{
			// Starts QueryFriendInfo for this UID with the arguments false and null, the same way
			// whichever title view was tapped.
			@Override
			public void onClick(View v)
			{
				// 查看好友信息
				new QueryFriendInfo(TempChattingActivity.this)
				.execute(false, null, TempChattingActivity.this.tempChatUIDForInit);
			}
		};
		this.viewNickName.setOnClickListener(onInfoClick);
		this.viewTitleHint.setOnClickListener(onInfoClick);
		this.btnSeeGuestInfo.setOnClickListener(onInfoClick);
		
		// 发送图片按钮事件
		this.btnSendImage.setOnClickListener(new OnClickListener()
		{
			// VIP users who are not yet friends get the list scrolled to the end and the image
			// source chooser; non-VIP users get the certification dialog instead.
			@Override
			public void onClick(View v)
			{
				// 会员才有的功能
				if (isVip()) {
					// 如果陌生人临时聊天的UID现在已经成为自己的好友，则要求转入普通聊天模式
					if(TempChattingActivity.this.checkIsMyFriend())
						return;

					// 显示图片发送选择UI
					listAdapter.showLastItem();
					menuWindowForSendPic.showChoice();

				} else {
					// The positive button opens MoCertificationActivity; cancel just closes. The
					// same dialog is built in all four gated listeners.
					new AlertDialog.Builder(TempChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(TempChattingActivity.this,MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		// 发送语音按钮事件
		this.btnSendVoice.setOnClickListener(new OnClickListener() {
			// Same gating as the image button: VIP check, then friend check, then the record-audio
			// permission request.
			@Override
			public void onClick(View v) {


				// 会员才有的功能
				if (isVip()) {

					// 如果陌生人临时聊天的UID现在已经成为自己的好友，则要求转入普通聊天模式
					if (TempChattingActivity.this.checkIsMyFriend())
						return;


					// 申请录音权限后显示列表最后一项并打开语音录制对话框
					PermissionManager.requestPermission_RECORD_AUDIO(TempChattingActivity.this, new Observer() {
						// Runs when PermissionManager notifies this observer; only then is the
						// list scrolled and the recording dialog shown.
						@Override
						public void update(Observable o, Object arg) {
							listAdapter.showLastItem();
							// 语音录制对话框按需创建
							if (sendVoiceDialog == null) {
								// Built once with this UID and the guest chat type, then reused on
								// later clicks.
								sendVoiceDialog = new SendVoiceDialog(TempChattingActivity.this, tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT);
							}

							sendVoiceDialog.show();
						}
					}, null);

				} else {
					new AlertDialog.Builder(TempChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(TempChattingActivity.this,MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		
		// 发送文本消息按钮事件
		this.btnSend.setOnClickListener(new OnClickListener()
		{
			// Sends the current input text when the user is VIP and the UID is not yet a friend.
			@Override
			public void onClick(View v)
			{

				// 会员才有的功能
				if (isVip()) {

					// 如果陌生人临时聊天的UID现在已经成为自己的好友，则要求转入普通聊天模式
					if(TempChattingActivity.this.checkIsMyFriend())
						return;

					// 文本消息发送
					TempChattingActivity.this.sendPlainTextMessage(new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							// Clearing the text also fires the text watcher, which hides the send
							// button and shows the plus button again.
							TempChattingActivity.this.txtMsg.setText("");
						}
					});
				} else {
					new AlertDialog.Builder(TempChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(TempChattingActivity.this,MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		// 拟态返回到上级界面按钮事件
		this.btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing the screen runs onPause and onDestroy, which unregister everything set
				// up for this UID.
				TempChattingActivity.this.finish();
			}
		});
		
		// “无聊天记录”提示文字上的“加好友”触发按钮的事件实现
		OnClickListener onAddFriendClick = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the add-friend request dialog with the UID, the display name and the third
				// intent value.
				FriendInfoActivity.sendAddFriendRequestWidthDialog(TempChattingActivity.this
						, tempChatUIDForInit, tempChatFriendName, tempChatMaxFriendForInit);
				
			}
		};
		((Button)this.findViewById(R.id.temp_chatting_list_view_hint_addFriendBtn)).setOnClickListener(onAddFriendClick);

		// 初始化聊天界面中各功能按钮的监听器
		this.initChatFunctionsLisnter();
		
		// 列表中数据项目的长按事件监听器
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			// Only text messages (type 0) get a Copy item; other types still get a FloatMenu, with
			// an empty item list. Returning true consumes the long press.
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id)
			{
				// Guards the get below against indexes outside the message list.
				if(listAdapter.checkIndexValid(index))
				{
					final Message message = listAdapter.getListData().get(index);
					if(message != null)
					{
						final List<MenuItem> menuItemList = new ArrayList<>();
						// 消息是文本消息时
						if(message.getMsgType() == 0)
						{
							// Tagged with CONTEXT_MENU_ID_COPY so the click handler matches on the
							// action id rather than the item position.
							menuItemList.add(new MenuItem().setItem("复制内容")
								.setItemActionId(CONTEXT_MENU_ID_COPY));
						}
						
						FloatMenu floatMenu = new FloatMenu(TempChattingActivity.this);
						
						// 菜单项数据添加
						floatMenu.items(menuItemList);
						
						// 监听菜单项被点击事件
						floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener()
						{
							@Override
							public void onClick(View view, int pos)
							{
								// pos indexes menuItemList because the same list was handed to
								// floatMenu.items.
								MenuItem item = menuItemList.get(pos);
								if(item != null)
								{
									// “复制”菜单项点击后的处理
									if(item.getItemActionId() == CONTEXT_MENU_ID_COPY)
									{
										ToolKits.copyTextToClipborad(TempChattingActivity.this, message.getText());
										// 显示ToastTip
										WidgetUtils.showToast(TempChattingActivity.this, "复制成功", WidgetUtils.ToastType.OK);
									}
								}
							}
						});
						// Shown at the raw screen coordinates that dispatchTouchEvent stored on
						// the last ACTION_DOWN, so the menu appears where the finger went down.
						floatMenu.show(floatMenuShowPoint);
					}
				}
				
				return true;
			}
		});
	}

	/**
	 * 聊天面板中间的列表UI和数据容器初始化。
	 */
	private void initListViewAndAdapter()
	{
		// 如果聊天信息数据观察者还没有创建，则自动创建
		if(this.chattingDatas == null)
			this.chattingDatas = new ArrayListObservable<Message>();
		
		// 未读信息数量的提醒UI初始化
		this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.temp_chatting_list_view_unreadBallonBtn)
		{
			// Tapping the unread balloon scrolls to the newest message; the adapter's
			// onScrollToBottom then resets the balloon count.
			@Override
			protected void fireOnClickBallon()
			{
				// 显示列表最后一项
				if(listAdapter != null)
					listAdapter.showLastItem();
			}
		};
		
		// listview的adapter
		this.listAdapter = new TempChattingListAdapter(this, this.listView, this.tempChatUIDForInit);
		// The adapter starts with no data; initToGuest later supplies the provider's list.
		this.listView.setAdapter(listAdapter);
	}

	/**
	 * “更多聊天功能”通用底栏窗体UI初始化。
	 */
	private void initChatFunctionsUI()
	{
		// Maps the panel's feature ids to actions: 1 gallery, 2 camera, 3 file, 4 short video, 5
		// contact card, 6 location, 10 report. An id not listed does nothing and leaves the panel
		// open.
		this.tempMoreUIWrapper = new TMoreUIWrapperX(this, this.layoutbottomContent)
		{
			@Override
			protected void fireChatFunctionsAction(int functionsFeatureId)
			{
				// 如果陌生人临时聊天的UID现在已经成为自己的好友，则要求转入普通聊天模式
				if(TempChattingActivity.this.checkIsMyFriend())
					return;
				
				// Every listed case hides the panel after starting its action; the friend check
				// above stops all of them when the UID is already a friend.
				switch (functionsFeatureId)
				{
					// 发送图片（从相册中选取）
					case 1:
					{
						// 显示图片发送选择UI
						menuWindowForSendPic.doChoosePhoto();
						// 按项目逻辑要求，点击功能所在的界面应该可以隐藏起来了
						this.hide();
						break;
					}
					// 发送图片（通过相机拍摄后发生）
					case 2:
					{
						// 显示图片发送选择UI
						menuWindowForSendPic.doTakePhoto();
						// 按项目逻辑要求，点击功能所在的界面应该可以隐藏起来了
						this.hide();
						break;
					}
					// 发送文件
					case 3:
					{
						// 开始文件选择
						SendFileHelper.openFileChooser(TempChattingActivity.this);
						// 按项目逻辑要求，点击功能所在的界面应该可以隐藏起来了
						this.hide();
						break;
					}
					// 发送短视频
					case 4:
					{
						// Asks for camera and record-audio permission; the recorder result comes
						// back to onActivityResult under 1005.
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(TempChattingActivity.this, new Observer() {
							@Override
							public void update(Observable observable, Object o) {
								Intent intent = IntentFactory.createShortVideoRecordActivityIntent(TempChattingActivity.this);
								// Request code 1005 routes the recorder's path, duration and
								// overflow flag to SendShortVideoProcessor.
								startActivityForResult(intent, 1005);
							}
						}, null);

						// 按项目逻辑要求，点击功能所在的界面应该可以隐藏起来了
						this.hide();
						break;
					}
					// 发送联系人（名片）
					case 5:
					{
						// 打开联系人选择界面
						Intent intent = IntentFactory.createUserChooseActivityIntent(TempChattingActivity.this, 0
								, Const.CHAT_TYPE_GUEST$CHAT, tempChatUIDForInit);
						// Request code 1010 brings back the chosen ContactMeta under
						// "selected_user".
						startActivityForResult(intent, 1010);

						// 按项目逻辑要求，点击功能所在的界面应该可以隐藏起来了
						this.hide();
						break;
					}
					// 发送位置
					case 6:
					{
						// 打开位置获取界面
						Intent intent = IntentFactory.createGetLocationActivityIntent(TempChattingActivity.this);
						// Request code 1012 brings back a LocationMeta under "selected_location".
						startActivityForResult(intent, 1012);

						// 按项目逻辑要求，点击功能所在的界面应该可以隐藏起来了
						this.hide();
						break;
					}
					// 举报
					case 10:
					{
						// 此功能尚没有真正接入UI，这如仅为一个演示而已
						Toast.makeText(TempChattingActivity.this, "举报成功，等待审核！", Toast.LENGTH_SHORT)
								.show();

						// Only shows a toast; nothing is sent.
						this.hide();
						break;
					}
				}
			}
		};
	}
	
	/**
	 * 初始化聊天界面中各功能按钮的监听器。
	 */
	private void initChatFunctionsLisnter()
	{
		// +功能按钮
		this.btnOpenPlusFunctions.setOnClickListener(new OnClickListener()
		{
			// The keyboard is hidden first so it does not cover the panel; the wrapper's auto then
			// decides whether the panel is shown or hidden.
			@Override
			public void onClick(View v)
			{
				// 会员才有的功能
				if (isVip()) {
					// 隐藏任何可能弹起来的输入法界面
					ToolKits.hideInputMethod(TempChattingActivity.this	, txtMsg);
					// 显示聊天功能底栏内容
					tempMoreUIWrapper.auto();
					// 显示聊天列表的最后一个item项
					listAdapter.showLastItem();
				} else {
					new AlertDialog.Builder(TempChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(TempChattingActivity.this,MoCertificationActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
			}
		});
		
		// 文字输入框上的点击事件
		this.txtMsg.setOnClickListener(new OnClickListener()
		{
			// Tapping the input hides the panel, so keyboard and panel never stack.
			@Override
			public void onClick(View v)
			{
				// 显示列表最后一项
				listAdapter.showLastItem();
				// 隐藏聊天功能底栏内容
				tempMoreUIWrapper.hide();
			}
		});
		// 文字输入框获得焦点的事件处理
		this.txtMsg.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Covers focus gained without a click, for example by keyboard navigation.
				if(hasFocus)
				{
					// 隐藏聊天功能底栏内容
					tempMoreUIWrapper.hide();
				}
			}
		});
		// 输入框有输入动作时的处理（隐藏或显示“+”和“发送”两个按钮）
		this.txtMsg.addTextChangedListener(new TextWatcher()
		{
			// 编辑框的内容正要发生改变时调用
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				// Called from all three watcher callbacks, so button visibility always follows the
				// current text.
				autoSwitchSendAndPlusBtn();
			}
			// 编辑框的内容正在发生改变时调用
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				autoSwitchSendAndPlusBtn();
			}
			// 编辑框的内容改变后调用
			@Override
			public void afterTextChanged(Editable editable)
			{
				autoSwitchSendAndPlusBtn();
			}

			/**
			 * 自动切换加号/发送按钮。
			 *
			 * 规则：1，输入框中有内容，则要显示发送按钮且隐藏+号按钮；
			 *      2，输入框中无内容，则要显示+号按钮且隐藏发送按钮；
			 */
			private void autoSwitchSendAndPlusBtn()
			{
				// length() counts whitespace, so input of only spaces, for example "  ", still
				// shows the send button.
				String valueContemt = TempChattingActivity.this.txtMsg.getText().toString();
				
				if(valueContemt != null && valueContemt.length() > 0)
				{
					TempChattingActivity.this.btnSend.setVisibility(View.VISIBLE);
					TempChattingActivity.this.btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else
				{
					TempChattingActivity.this.btnSend.setVisibility(View.GONE);
					TempChattingActivity.this.btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}	
			}
		});
		// 触摸聊天列表时触发的动作
		this.listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN, UP and MOVE all hide the keyboard and panel, so scrolling the list
				// uncovers it.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						// 在聊天列表中触摸的时候，隐藏以下两个可能正在弹出的窗体（免得当前界面全被底栏UI遮盖）
						// 隐藏任何可能弹起来的输入法界面
						ToolKits.hideInputMethod(TempChattingActivity.this	, txtMsg);
						// 隐藏聊天功能底栏内容
						tempMoreUIWrapper.hide();
						
						break;
					default:
						break;
				}

				// Returning false lets the list still scroll and receive item clicks and long
				// clicks.
				return false;
			}
		});
	}
	
	/**
	 * 初始化陌生人聊天界面。
	 */
	private void initToGuest()
	{
		// 设置好友名称
		viewNickName.setText(tempChatFriendName);
		
		// Outgoing messages always scroll to the end. Incoming ones scroll only if the last item
		// is already visible; otherwise each add bumps the unread balloon. Example: reading older
		// history while 3 messages arrive shows 3 on the balloon.
		this.chattingDatasObserver = new Observer()
		{
			// chattingDatas变化时，这里被自动回调
			@Override
			public void update(Observable o, Object arg)
			{
				// 刷新列表ui
				listAdapter.notifyDataSetChanged();
				// 刷新时滚动到最后一项 或 显示 @ 效果 视情况而定
				if (arg != null)
				{
					// Assumes ArrayListObservable always notifies with an UpdateDataToObserver
					// when arg is not null.
					ArrayListObservable.UpdateDataToObserver toObserver = (ArrayListObservable.UpdateDataToObserver) arg;
					
					// The extra data is cast to Message; isOutgoing marks messages sent from this
					// device.
					if (toObserver.getExtraData() != null && ((Message) toObserver.getExtraData()).isOutgoing())
					{
						if(listAdapter != null)
							listAdapter.showLastItem();
					}
					else
					{
						// 非自己发的消息就要判断列表是否自动滚动的开关控制
						// 如果要求滚动（当前列表显示的已经是最后一项了）
						if (listAdapter.isLastItemVisible())
						{
							if(listAdapter != null)
								listAdapter.showLastItem();
						}
						// 列表不需要滚动到最后一项时
						else
						{
							// 此时要判断是否是新添加了一条消息，如果是则显示出未读悬浮块
							if(toObserver != null
									&& toObserver.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add)	// 是添加一条消息的动作触发
							{
								// Counts one per added message only; updates other than add do not
								// change the balloon.
								if(unreadMessageBallonWrapper != null)
									unreadMessageBallonWrapper.addUnreadCount(1);
							}
						}
					}
				}
			}
		};
		// 从内存中聊天数据提供者中获取数据
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
				.getMessages(this, this.tempChatUIDForInit);
		// Attached right after the list is fetched so no later change is missed before the adapter
		// is filled.
		this.chattingDatas.addObserver(this.chattingDatasObserver);
		
		// 刷新聊天ui
		this.listAdapter.setListData(this.chattingDatas.getDataList());
		// The adapter reads the provider's own data list, so notify calls show later changes
		// without copying.
		this.listAdapter.notifyDataSetChanged();
		this.listAdapter.showLastItem();
	}
	
	/**
	 * 创建文件状态监视者。
	 * 当文件的发送状态发生变化时，本方法将被回调。
	 */
	private Observer createFileStatusChangedObserver()
	{
		// Built while fields are initialised, so it exists before onResume registers it.
		return new Observer()
		{
			@Override
			public void update(Observable observable, Object o)
			{
				// A file-transfer status change just redraws rows; the message list itself is
				// unchanged.
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Fetches this UID's list from the provider again and removes the observer from it; the null
	 * checks cover a missing list or an observer that initToGuest never set.
	 */
	private void deInitToGuest(String toGuestUID)
	{
		// 停止观察者监听
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
				.getMessages(this, toGuestUID);
		if(this.chattingDatas != null && this.chattingDatasObserver != null)
			this.chattingDatas.removeObserver(this.chattingDatasObserver);
	}
	
	/**
	 * 异步发送输入框中的文本消息。
	 */
	protected void sendPlainTextMessage(Observer obAfterSendHandle)
	{
		// Reads the input text at click time and delegates to the two-argument overload.
		this.sendPlainTextMessage(this.txtMsg.getText().toString(), obAfterSendHandle);
	}
	
	/**
	 * 异步发送一条文本消息。
	 * @param message 消息文本内容
	 * @param obAfterSendHandle 发消息调用者发消息完成后的观察者回调处理（可能用于清空消息输入框等目的，否则本参数可传null）
	 */
	public void sendPlainTextMessage(String message, Observer obAfterSendHandle)
	{
		// Sends asynchronously with this UID and display name; obAfterSendHandle is passed through
		// to TMessageHelper, and the caller uses it to clear the input.
		TMessageHelper.sendPlainTextMessageAsync(this, this.tempChatUIDForInit, this.tempChatFriendName
				, message, obAfterSendHandle);
	}

	/**
	 * 当用于发送消息等操作时方法本方法被进行调用，陌生人聊天界面将实时侦测其当前聊天的uid是不是在好友列表中，如果在，则要
	 * 求临时聊天天界面立即结束掉。目的就是要求用户强制进入正常聊天界面。
	 * 
	 * @return true表示当前用户被找到已经在好友列表中了，否则false
	 */
	private boolean checkIsMyFriend()
	{
		// Returns true as soon as the UID is in the roster, without waiting for the dialog, so
		// every caller aborts its send.
		boolean result = isMyFriend();
		if(result)
		{
			// 隐藏任何可能弹起来的输入法界面
			ToolKits.hideInputMethod(TempChattingActivity.this	, this.txtMsg);

			// Formats the display name into the confirm text; confirming opens the normal chat for
			// this UID and then finishes this screen.
			WidgetUtils.areYouSure(TempChattingActivity.this, MessageFormat.format($$(R.string.temp_chat_has_already_be_friend_confirm),
					this.tempChatFriendName),
					$$(R.string.temp_chat_has_already_be_friend_confirm_title),
					new Action()
					{
						@Override
						public void actionPerformed(Object extraObj)
						{
							TempChattingActivity.this.gotoFriendChatting();
							TempChattingActivity.this.finish();
						}
					}, null);
		}
		
		return result;
	}
	
	/**
	 * 判断当前陌生人聊天界面对应的聊天人是否已经在登陆用户的好友列表中。
	 * 
	 * @return true表示对方已经是当前登陆用户的好友，否则false
	 */
	private boolean isMyFriend()
	{
		// True when the friends list provider reports this UID in the roster.
		return MyApplication.getInstance(this).getIMClientManager().
				getFriendsListProvider().isUserInRoster(this.tempChatUIDForInit);
	}

	/**
	 * 陌生人聊天界面如侦测到对方已经是自己的好友了，则直接跳转到好友聊天界面处理。
	 */
	private void gotoFriendChatting()
	{
		// 跳到普通聊天窗口
		Intent intent = IntentFactory.createChatIntent(this, this.tempChatUIDForInit);
		// Opens the normal chat screen for the same UID; checkIsMyFriend finishes this screen
		// right after.
		startActivity(intent);
	}

	/**
	 * Dispatches on requestCode only: 1001/1002 image, 1004 file, 1005 short video, 1010 contact
	 * card, 1012 location. resultCode is passed on only to the image wrapper.
	 */
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data)
	{
		// 【选择图片】或【拍照】回调
		if (requestCode == 1001
				|| requestCode == 1002)
		{
			// 交给图片发送选择UI处理
			this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		// 【选择文件】成功回调
		else if (requestCode == 1004)
		{
			if(data != null)
			{
				// Only the first path is sent; if three files come back, indexes 1 and 2 are
				// ignored.
				ArrayList<String> pathlist = data.getStringArrayListExtra("paths");
				if(pathlist != null && pathlist.size() > 0)
				{
					Log.i(TAG, "【文件选择】选中了发送的文件"+pathlist.get(0));
					new SendFileProcessor(TempChattingActivity.this, Const.CHAT_TYPE_GUEST$CHAT
							, this.tempChatUIDForInit, this.tempChatFriendName, pathlist.get(0)).doSend();
				}
			}
			else
			{
				// Logged only when data is null; an empty or missing "paths" list returns
				// silently.
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
		}
		// 【选择短视频】成功回调
		else if (requestCode == 1005)
		{
			if(data != null)
			{
				String path = data.getStringExtra("path");

				// Duration is in milliseconds and defaults to 0; the overflow flag defaults to
				// false.
				long duration = data.getLongExtra("duration", 0);

				boolean overflow = data.getBooleanExtra("reachedMaxRecordTime", false);

				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+duration+"ms)，存放路径为："+path);

				new SendShortVideoProcessor(TempChattingActivity.this, Const.CHAT_TYPE_GUEST$CHAT
						, this.tempChatUIDForInit, this.tempChatFriendName
						, path, duration, overflow).doSend();
			}
			else
			{
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
			}
		}
		// 【选择联系人】成功回调
		else if (requestCode == 1010)
		{
			if(data != null)
			{
				final ContactMeta selectedContactUser =
						(ContactMeta) data.getSerializableExtra("selected_user");
				// Local copies give the anonymous class below effectively final values; toId is
				// the same UID again.
				String tempChatFriendName = TempChattingActivity.this.tempChatFriendName;
				String tempChatUIDForInit = this.tempChatUIDForInit;
				String toId = this.tempChatUIDForInit;

				new UserChooseResultConfirm(TempChattingActivity.this, tempChatFriendName, tempChatUIDForInit, selectedContactUser)
				{
					@Override
					protected void loadHeadIcon(ImageView headerImgIV)
					{
						// Shows the chat partner's cached avatar at 90 by 90 in the confirm
						// dialog.
						new ShowUserAvatar(TempChattingActivity.this, toId, headerImgIV, true, 90, 90).showCahedAvatar();
					}

					@Override
					protected void doClickOK(final String toSayContent)
					{
						// The card is sent first and any extra text only in its callback, so the
						// text follows the card; blank or whitespace-only text is skipped.
						Observer afterSendContactMessageObservable = new Observer()
						{
							@Override
							public void update(Observable o, Object arg)
							{
								// 如果用户确定在发送名片的时候也写了要发的消息
								if(!CommonUtils.isStringEmpty(toSayContent, true))
								{
									// 发送消息给聊天对象
									TMessageHelper.sendPlainTextMessageAsync(TempChattingActivity.this, tempChatUIDForInit
											, tempChatFriendName, toSayContent, null);
								}
							}
						};

						// 发送消息
						TMessageHelper.sendContactMessageAsync(TempChattingActivity.this, tempChatUIDForInit
								, tempChatFriendName, selectedContactUser, afterSendContactMessageObservable);
					}

					@Override
					protected void afterClickOK(EditText toSayEditView)
					{
						// Hides the keyboard opened by the note field, then scrolls so the new
						// card is visible.
						ToolKits.hideInputMethod(TempChattingActivity.this, toSayEditView);
						// 显示列表最后一项
						listAdapter.showLastItem();

					}

					@Override
					protected void doClickCancel(EditText toSayEditView)
					{
						ToolKits.hideInputMethod(TempChattingActivity.this, toSayEditView);
					}
				};
			}
		}
		// 【位置获取回调】成功回调
		else if(requestCode == 1012)
		{
			if(data != null)
			{
				// A null location gives a prompt dialog instead of a send; a null data intent does
				// nothing.
				LocationMeta location = (LocationMeta) data.getSerializableExtra("selected_location");
				if(location != null)
				{
					Log.d(TAG, "【陌生人聊天】马上发出位置消息指令：-> "+location.getLocationTitle()
							+ " ,"+ location.getLocationContent() + " ,经度："+ location.getLongitude()
							+ "，纬度："+location.getLatitude() + ", 图片：" + location.getPrewviewImgFileName());
					// Sends the location asynchronously with no follow-up callback.
					TMessageHelper.sendLocationMessageAsync(TempChattingActivity.this
							, this.tempChatUIDForInit, this.tempChatFriendName, location, null);
				}
				else
				{
					WidgetUtils.showWithDialog(TempChattingActivity.this, $$(R.string.general_prompt)
							, $$(R.string.get_location_is_null));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}
	
	/**
	 * Runs before any child view gets the event, so the point is stored even for touches the list
	 * consumes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 记录按下的位置，用于长按时显示浮动菜单
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			floatMenuShowPoint.x = (int)ev.getRawX();			
			floatMenuShowPoint.y = (int)ev.getRawY();
		}
		
		// Always passes on to the default dispatch; only the coordinates are recorded here.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected DataFromServer queryData(String... params) {
		// Nothing is loaded from a server here; setLoadDataOnCreate(false) keeps this path unused
		// at creation.
		return null;
	}

	@Override
	protected void refreshToView(Object o) {

	}


	/**
	 * 陌生人临时聊天消息列表的Adapter。
	 */
	private class TempChattingListAdapter extends AbstractChattingListAdapter
	{
		/**
		 * Binds the shared chat list behaviour to this UID; the true flag marks the temporary-chat
		 * panel.
		 */
		public TempChattingListAdapter(Activity context, ListView listView, String chattinguid)
		{// true 表示是陌生人临时消息面板
			super(context, listView, chattinguid, true);
		}

		/**
		 * chatBarType 1 sends an image and 2 a voice message; on failure or any other type nothing
		 * is sent.
		 */
		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int chatBarType, boolean succeed, String filePathName, String sourceFileName)
		{
			// 通过临时会话发送图片或语音消息
			if(succeed)
			{
				if(chatBarType == 1)
				{
					TMessageHelper.sendImageMessageAsync((android.app.Activity)this.context, tempChatUIDForInit, tempChatFriendName,
							filePathName,sourceFileName, null);
				}
				else if(chatBarType == 2)
				{
					TMessageHelper.sendVoiceMessageAsync((android.app.Activity)this.context, tempChatUIDForInit, tempChatFriendName,
							filePathName,sourceFileName, null);
				}
			}
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			// Returns the activity's current chattingDatas field, so it always follows whatever
			// list initToGuest or deInitToGuest last stored.
			return chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void onScrollToBottom()
		{
			// Reaching the bottom means all new messages are on screen, so the balloon count goes
			// back to zero.
			if(unreadMessageBallonWrapper != null)
				unreadMessageBallonWrapper.resetUnreadCount();
		}

		@Override
		protected void reSendImpl(Message msg)
		{
			// Resends a message through the temp-chat helper using this chat's UID and display
			// name.
			TReSendHelper.reSend(((Activity)this.context), msg, tempChatUIDForInit, tempChatFriendName);
		}
	}

	/**
	 * 判断是否是会员。
	 */
	private boolean isVip(){
		// VIP only when the stored value, after trimming, equals "1"; null, "", "0" give false,
		// while " 1 " gives true.
		String isAuth = PreferencesToolkits.getUserInfo(this, "USER_INFO_IS_AUTH");
		if(isAuth != null && isAuth.trim().equals("1")){
			return true;
		}else
		{
			return false;
		}
	}


}
