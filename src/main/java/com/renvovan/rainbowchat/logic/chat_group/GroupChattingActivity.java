/*
 * Runs the chat screen for one group, chosen by the group id and name read from the launching
 * intent, in one of two modes decided by GroupEntity.isWorldChat: a world-channel mode with a
 * silence switch and hint, and an ordinary group mode with a group-info button and a stored title.
 * initViews builds the widgets, the list adapter and the send helpers, then binds the group's
 * observable message list from the IM client manager; an observer on that list redraws the adapter
 * and either scrolls to the newest row or counts unread rows. Image, voice and text sends pass a
 * certification check in world-channel mode and the group's speech checker, then go out through
 * GMessageHelper; picker and recorder results come back through onActivityResult by request code.
 * onResume and onPause mark the group as the front chat, hold a wake lock and hook the file-upload
 * observer, and onDestroy detaches the data and checker observers.
 */
package com.renvovan.rainbowchat.logic.chat_group;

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
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.AsyncBitmapLoader2;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupChattingMoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_group.impl.ProhibitSpeechCheckerProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GReSendHelper;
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
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapperJustLocal;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.moyu.mo_mine.MoCertificationActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.async.QueryGroupInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 群聊天+BBS聊天界面。
 */
public class GroupChattingActivity extends DataLoadableActivity
{
	private static final String TAG = "GroupChattingActivity";
	/**
	 * Action id put on the copy entry of the long-press float menu; the menu's click switch
	 * matches on this value.
	 */
	private final int CONTEXT_MENU_ID_COPY = 1;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, written in dispatchTouchEvent before any
	 * child handles the touch, so the long-press menu opens where the finger went down.
	 */
	private Point floatMenuShowPoint = new Point();
	
	/** 从上一个Activity获得的intent中解析到的gid参数的值 */
	private String gidFromIntent = null;
	/** 从上一个Activity获得的intent中解析到的gname参数的值 */
	private String gnameFromIntent = null;
	/** 是否在群聊列表中显示用户的昵称（群聊天模式时用于判定）. */
	private boolean isShowUserNick = true;
	
	/** 用于保持屏幕亮的锁，功能仅仅是用于在本activity前台时保持屏幕常亮 */
	private PowerManager powerManager;
	/**
	 * Created in initViews, acquired in onResume and released in onPause, so it is held while this
	 * screen is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	private Button btnBack = null;
	/** 标题view */
	private TextView viewTitle;
	/** 世界频道提示语容器view */
	private ViewGroup layoutUserHint = null;
	/** 世界频道静音模块容器view */
	private ViewGroup layoutSilence = null;
	/** 世界频道静音开关 */
	private CheckBox btnSilence = null;
	/** 静音图标view */
	private ImageView viewSilentIco;

	/** 普通群聊天模式头部更多功能容器view */
	private ViewGroup layoutViewGroupInfo = null;
	/** 普通群聊天模式头部更多按钮 */
	private Button btnViewGroupInfo = null;

	/** 消息列表listview */
	private ListView listView;
	/** 底部输入消息的文本框view */
	private EditText txtMsg;
	/** 底部发图片按钮 */
	private Button btnSendImage;
	/** 底部发语音按钮 */
	private Button btnSendVoice;
	/** 底部发送消息按钮 */
	private Button btnSend;
	/** 底部开启更多功能按钮 */
	private Button btnOpenPlusFunctions;
	/** 发言受限提示view */
	private TextView viewProhibit;

	/** 未读消息提示按钮包装者 */
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;

	/** 发消息的listview数据适配器 */
	private GroupChattingListAdapter listAdapter;
	/** 群聊时输入消息及功能的板块容器view */
	private LinearLayout layoutChattingRoot;

	/** 选取本地照片与相机照片的控制类，用于发出图片到群聊天室。 */
	private SendImageWrapper menuWindowForSendPic = null;
	/** 录制声音的控制类，用于发出声音消息到群聊天室。 */
	private SendVoiceDialog sendVoiceDialog = null;

	/** 底部更多功能视图的容器 */
	private FrameLayout layoutbottomContent;
	/** 底部更多功能ui的实现类 */
	private GroupChattingMoreUIWrapperX bbsMoreUIWrapper = null;

	/** 本地用户的头像包装者类：主要包含了对本地用户头象图片的进行异步加载和内部缓存管理的支持 */
	private AvatarGetWrapperJustLocal avatarGetWrapper;
	
	/** 聊天信息数据存放对象 */
	private ArrayListObservable<Message> chattingDatas = null;
	/** 聊天信息数据改变观察者 */
	private Observer chattingDatasObserver = null;
	/**
	 * 构造函数。
	 */
	public GroupChattingActivity() {
		// The constructor body runs after every field initializer, including the later declaration
		// that sets fileStatusChangedObserver to null, so this assignment is the one that stays.
		// The observer only touches listAdapter when notified, and it is registered in onResume,
		// after initViews has built the adapter.
		fileStatusChangedObserver = createFileStatusChangedObserver();
	}
	
	/**
	 * The parsed list is cast by position: index 0 to the group id and index 1 to the name, so a
	 * shorter list or a non-string entry throws here, before any view exists.
	 */
	@Override
	protected void initDataFromIntent()
	{
		ArrayList group = IntentFactory.parseBBSChatIntent(this.getIntent());
		this.gidFromIntent = (String) group.get(0);
		this.gnameFromIntent = (String) group.get(1);
	}


	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.groupchat_chatting_list_view);

		/** ================== init for groups   相关代码 start ================== */
		this.viewTitle = (TextView)findViewById(R.id.multi_chatting_list_view_titileView);
		this.viewSilentIco = (ImageView)findViewById(R.id.multi_chatting_list_view_silentIconView);

		this.txtMsg = (EditText)findViewById(R.id.multi_chatting_list_view_msgEdit);
		this.btnSendImage = (Button)findViewById(R.id.multi_chatting_list_view_sendImgBtn);
		this.btnSendVoice = (Button)findViewById(R.id.multi_chatting_list_view_sendVoiceBtn);
		this.btnSend = (Button)findViewById(R.id.multi_chatting_list_view_sendBtn);
		this.btnOpenPlusFunctions = (Button)findViewById(R.id.multi_chatting_list_view_plusBtn);

		// 填充返回按钮
		this.btnBack = (Button)findViewById(R.id.multi_chatting_list_view_backBtn);
		// 填充发言受限view
		this.viewProhibit = (TextView)findViewById(R.id.multi_chatting_list_view_prohibitText);

		// 画出提示语板块
		this.layoutUserHint = (ViewGroup)findViewById(R.id.multi_chatting_list_view_userHintForBBS);

		// 画出静音模式版块
		this.layoutSilence = (ViewGroup)findViewById(R.id.multi_chatting_list_view_silenceLayout);
		this.btnSilence = (CheckBox)findViewById(R.id.multi_chatting_list_view_silenceBtn);

		// 画出普通群聊天模式更多信息头部按钮版块
		this.layoutViewGroupInfo = (ViewGroup)findViewById(R.id.widget_title_viewGroupInfoLayout);
		this.btnViewGroupInfo = (Button)findViewById(R.id.widget_title_right_viewGroupInfoBtn);

		// 世界频道模式下的特殊处理
		if(isWorldChat())
		{
			// 画出静音模式版块
			layoutSilence.setVisibility(View.VISIBLE);
			// 隐藏普通群聊天模式更多信息头部按钮版块
			layoutViewGroupInfo.setVisibility(View.GONE);
			// 画出提示语板块
			layoutUserHint.setVisibility(View.VISIBLE);
		}
		// 普通群聊天模式特殊处理
		else
		{
			// 隐藏静音模式版块
			layoutSilence.setVisibility(View.GONE);
			// 画出普通群聊天模式更多信息头部按钮版块
			layoutViewGroupInfo.setVisibility(View.VISIBLE);
			// 隐藏提示语板块
			layoutUserHint.setVisibility(View.GONE);

			
			// Only ordinary groups get the intent's name as title at this point; onResume may
			// replace it with the name held in the local group table.
			refreshTitle();
		}

		// 加载本地用户头像
		this.avatarGetWrapper = new AvatarGetWrapperJustLocal(this);
		// Loads the local user's avatar up front; the adapter reads it later through
		// getLocalAvatarBitmap.
		avatarGetWrapper.refreshAvatar(true);

		// listview相关初始化
		listView = (ListView)findViewById(R.id.multi_chatting_list_view_listView);
		// Has to run before initToGroup, which sets list data on listAdapter and registers an
		// observer that calls it; it also makes sure chattingDatas is non-null before the adapter
		// is built.
		initListViewAndAdapter();

		// 聊天界面根布局
		layoutChattingRoot = (LinearLayout)findViewById(R.id.multi_chatting_list_view_rootLL);
		// 填充更多功能版块view
		layoutbottomContent = (FrameLayout)findViewById(R.id.multi_chatting_list_view_bottomContentFL);

		// 本界面发图片功能相关处理类的初始化
		menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, gidFromIntent, Const.CHAT_TYPE_GROUP$CHAT);

		// Depends on layoutbottomContent and menuWindowForSendPic, both assigned just above,
		// because the panel's actions call into them.
		initChatFunctionsUI();
		/** ================== init for groups   相关代码 end ================== */

		// 绑定聊天数据
		initToGroup();

		// 保持屏幕亮的锁初始化
		this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on; it is only created here and acquired in onResume.
		this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK ,"RainbowChat:My Lock GroupChattingAc");

		// 禁用DataLoadableActivity中的自动数据加载功能
		this.setLoadDataOnCreate(false);

		// Registered after the views exist, because the checker's observer writes straight into
		// viewProhibit.
		initProhibitSpeechChecker();
	}

	/**
	 * The image, voice and text buttons share two gates: in world-channel mode an uncertified user
	 * gets a dialog leading to MoCertificationActivity, and otherwise the group's speech checker
	 * must not report a prohibition, or the prohibition hint is shown instead.
	 */
	@Override
	protected void initListeners()
	{
		// 发图片按钮
		this.btnSendImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isVip reads the stored auth flag; ordinary groups skip this prompt whatever the
				// flag says.
				if(!isVip() && isWorldChat()) {
					new AlertDialog.Builder(GroupChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(GroupChattingActivity.this, MoCertificationActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
				else {
					// The checker is fetched by group id from the shared provider, the same lookup
					// used by initProhibitSpeechChecker and onDestroy.
					if (!ProhibitSpeechCheckerProvider.getInstance().getChecker(gidFromIntent).isProhibit()) {
						// Scrolls to the newest row before the image choice opens.
						listAdapter.showLastItem();
						menuWindowForSendPic.showChoice();
					} else
						hintForProhibit();
				}
			}
		});
		// 发语音按钮
		this.btnSendVoice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!isVip() && isWorldChat()) {
					new AlertDialog.Builder(GroupChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(GroupChattingActivity.this, MoCertificationActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
				else {
					// Recording starts only from the permission-granted observer; no failure
					// observer is passed, so a denial changes nothing on this screen.
					if (!ProhibitSpeechCheckerProvider.getInstance().getChecker(gidFromIntent).isProhibit()) {
						// 需要RECORD_AUDIO权限即可完成本次录制
						PermissionManager.requestPermission_RECORD_AUDIO(GroupChattingActivity.this,
								// 权限获得成功的回调Observer
								new Observer() {
									@Override
									public void update(Observable observable, Object data) {
										listAdapter.showLastItem();

										// The voice dialog is created once on first use and
										// reused; onPause hides it and onDestroy dismisses it.
										if (sendVoiceDialog == null)
											sendVoiceDialog = new SendVoiceDialog(GroupChattingActivity.this, gidFromIntent, Const.CHAT_TYPE_GROUP$CHAT);
										sendVoiceDialog.show();
									}
								},
								null);
					} else
						hintForProhibit();
				}
			}
		});

		// 发消息按钮
		this.btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!isVip() && isWorldChat()) {
					new AlertDialog.Builder(GroupChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(GroupChattingActivity.this, MoCertificationActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
				else {
					if (!ProhibitSpeechCheckerProvider.getInstance().getChecker(gidFromIntent).isProhibit()) {
						// The text is read from txtMsg when the send starts; the observer handed
						// to the send helper clears the input and calls updateForSend on this
						// group's checker.
						sendPlainTextMessage(new Observer() {

							@Override
							public void update(Observable observable, Object data) {
								// 清空输入框
								txtMsg.setText("");

								// 重置客户端发言时间戳
								ProhibitSpeechCheckerProvider.getInstance().getChecker(gidFromIntent).updateForSend();
							}
						});
					} else
						hintForProhibit();
				}
			}
		});

		// 消息发言受限view
		this.viewProhibit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the countdown view only repeats the prohibition hint.
				hintForProhibit();
			}
		});

		// 顶端的返回按钮
		this.btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// 世界频道模式下的特殊处理
		if(isWorldChat())
		{
			// 初始化静音开关
			this.btnSilence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				// Checked means silenced: the tone preference is written as the inverse of
				// isChecked, under the same "-1" key that is read when the box is initialised
				// below, and the background and gravity are switched to the matching on or off
				// look.
				@Override
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked
						)
				{
					// 开启静音
					if(isChecked)
					{
						PreferencesToolkits.setGroupMsgToneOpen(GroupChattingActivity.this, false, "-1");

						btnSilence.setBackgroundDrawable(getResources().getDrawable(R.drawable.multi_chatting_list_view_silence_on));
						btnSilence.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

						WidgetUtils.showToast(GroupChattingActivity.this, "世界频道静音模式已开启！", WidgetUtils.ToastType.OK);
					}
					else
					{
						PreferencesToolkits.setGroupMsgToneOpen(GroupChattingActivity.this, true, "-1");

						btnSilence.setBackgroundDrawable(getResources().getDrawable(R.drawable.multi_chatting_list_view_silence_off));
						btnSilence.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

						WidgetUtils.showToast(GroupChattingActivity.this, "世界频道静音模式已关闭！", WidgetUtils.ToastType.OK);
					}
				}
			});
			// Set after the listener is attached, so restoring a silenced state fires the
			// listener, which rewrites the same preference and shows its toast; a stored
			// unsilenced state leaves the box unchecked, nothing changes and nothing fires.
			this.btnSilence.setChecked(!PreferencesToolkits.isGroupMsgToneOpen(GroupChattingActivity.this, "-1"));
		}
		// 普通群聊天模式下的特殊处理
		else
		{
			// 查看群信息
			this.btnViewGroupInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 取得本地用户信息
					RosterElementEntity localUserInfo = MyApplication.getInstance(GroupChattingActivity.this).getIMClientManager().getLocalUserInfo();
					// With no local user info the button does nothing; otherwise QueryGroupInfo
					// runs asynchronously with the group id and the user's uid.
					if(localUserInfo != null)
					{
						new QueryGroupInfo(GroupChattingActivity.this).execute(gidFromIntent,
								localUserInfo.getUser_uid());
					}
				}
			});
		}

		// Wires the plus button, the input box and the list touches that control the
		// more-functions panel.
		initChatFunctionsLisnter();

		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id)
			{
				// Positions outside the adapter's data are skipped, but the long press is still
				// consumed by the return below.
				if(listAdapter.checkIndexValid(position))
				{
					final Message message = listAdapter.getListData().get(position);
					if(message != null)
					{
						// 是文本消息就长按显示"复制"菜单
						final ArrayList<MenuItem> menuItems = new ArrayList<>();

						// Only msgType 0 adds the copy entry to the menu.
						if (message.getMsgType() == 0) {
							menuItems.add(new MenuItem().setItem("复制内容").setItemActionId(CONTEXT_MENU_ID_COPY));
						}

						final FloatMenu menu = new FloatMenu(GroupChattingActivity.this);
						menu.items(menuItems);

						menu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
							@Override
							public void onClick(View view, int position) {
								// position here is the index of the chosen menu entry, shadowing
								// the list row position; it indexes menuItems.
								MenuItem menuItem = menuItems.get(position);
								if(menuItem != null) {
									switch (menuItem.getItemActionId()) {
										// --------------- 复制
										case CONTEXT_MENU_ID_COPY: {
											// Copies from the message captured when the long press
											// happened, not a fresh read of the list.
											ToolKits.copyTextToClipborad(GroupChattingActivity.this, message.getText());
											WidgetUtils.showToast(GroupChattingActivity.this, "复制成功", WidgetUtils.ToastType.OK);
											break;
										}

									}
								}
							}
						});
						// 在按下时记录的坐标处显示菜单
						menu.show(floatMenuShowPoint);
					}
				}

				// Returning true consumes the long press, so the ListView does not also treat it
				// as a click.
				return true;
			}
		});
	}

	/**
	 * 消息列表view的数据适配器类。
	 * */
	private class GroupChattingListAdapter extends AbstractChattingListAdapter
	{
		/**
		 * 构造函数。
		 */
		public GroupChattingListAdapter(Activity context, ListView listView)
		{
			super(context, listView, null, false);
		}

		/**
		 * Positions outside the current message list get view type -1 and a null view instead of
		 * reaching the base class.
		 */
		@Override
		public int getItemViewType(int position)
		{
			if(positionValid(position))
				return super.getItemViewType(position);
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(positionValid(position))
				return super.getView(position, convertView, parent);
			return null;
		}

		/**
		 * Valid means 0 to size-1 of the activity's current message list; with 5 messages,
		 * positions 0 to 4 pass and 5 fails, and a null list rejects every position.
		 */
		private boolean positionValid(int position)
		{
			return getChattingDatas() != null
					&& position >= 0
					&& position <= getChattingDatas().getDataList().size()-1;
		}

		/**
		 * Sends only when requireSend is set: msgType 1 goes out as an image and 2 as voice, both
		 * to gidFromIntent with no completion observer; any other type sends nothing.
		 */
		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean requireSend, String bigFileName, String smallFileName)
		{
			if(requireSend) {
				// 发送的是图片
				if (msgType == 1)
					GMessageHelper.sendImageMessageAsync((Activity) context, gidFromIntent, bigFileName, smallFileName, null);
				// 发送的是语音
				else if (msgType == 2)
					GMessageHelper.sendVoiceMessageAsync((Activity) context, gidFromIntent, bigFileName, smallFileName, null);
			}
		}

		/**
		 * Returns the activity's field rather than a stored copy, so after initToGroup swaps in
		 * the provider's list the adapter sees it without being rebuilt.
		 */
		@Override
		protected ArrayListObservable<Message> getChattingDatas() {
			return GroupChattingActivity.this.chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap() {
			return GroupChattingActivity.this.avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected void setupHeadIconForGetView(final Message entity, ImageView userheadiconIv) {
			super.setupHeadIconForGetView(entity, userheadiconIv);

			entity.getMsgType();

			// 收到的消息就可以（根据情况）异步获取图像咯
			final boolean isOutgoing = entity.isOutgoing();
			// Outgoing rows keep what the base class set; incoming rows load the sender's avatar
			// from a URL built from getSenderId, passing the avatar file name already kept on the
			// message.
			if(!isOutgoing)
			{
					// 取得本地已有头像文件名
					String localAvatarFileNameForBBSCome = entity.getUserAvatarFileNameForBBSCome();

					// When the loader detects a newer avatar file, its name is written back onto
					// the message, so later getView calls pass the newer name.
					Observer checkUserAvatarChangeObserver = new Observer() {
						@Override
						public void update(Observable o, Object newLocalAvatarFileName) {
							String _newLocalAvatarFileName = (String) newLocalAvatarFileName;
							if (_newLocalAvatarFileName != null) {
								// 把新检测到的头像文件名回设到实体对象上
								entity.setUserAvatarFileNameForBBSCome(_newLocalAvatarFileName);
							}
						}
					};

					// 尝试取到联系人的头像图片
					final int showWidth = 140;
					final int showHeight = 140;
					// Asks for a 140 by 140 display size. A bitmap may come back at once;
					// otherwise the callback sets it later and notifies the adapter to redraw. A
					// null result clears the image, so a reused row view does not keep showing
					// another sender's avatar.
					Bitmap userAvatar = asyncLoader.loadBitmap(
							// 要显示图像的容器view引用
							userheadiconIv
							// 要下载的图片的网络URL
							, AvatarHelper.getUserAvatarDownloadURL(context, entity.getSenderId())
							// 本地头像文件名
							, localAvatarFileNameForBBSCome
							// 异步加载后的回调接口
							, new AsyncBitmapLoader.ImageCallBack() {
								@Override
								public void imageLoad(ImageView userheadiconIv, Bitmap bitmap) {
									userheadiconIv.setImageBitmap(bitmap);

									// 刷新列表，以体现出异步加载头像的效果
									GroupChattingListAdapter.this.notifyDataSetChanged();
								}
							}

							// 新头像文件被检测到时要触发的回调事件
							, checkUserAvatarChangeObserver

							, showWidth

							, showHeight

							, false
					);  // end asyncLoader.loadBitmap(

					// 头象显示
					if (userAvatar == null)
						userheadiconIv.setImageDrawable(null);
					else
						userheadiconIv.setImageBitmap(userAvatar);
			}
		}

		/**
		 * Reaching the bottom resets the unread balloon, undoing the counts added by the data
		 * observer while the list was scrolled up.
		 */
		@Override
		protected void onScrollToBottom()
		{
			if (GroupChattingActivity.this.unreadMessageBallonWrapper != null) {
				GroupChattingActivity.this.unreadMessageBallonWrapper.resetUnreadCount();
			}
		}

		/**
		 * Resending goes through GReSendHelper with this screen's group id.
		 */
		@Override
		protected void reSendImpl(Message entity) {
			GReSendHelper.reSend((Activity) context, entity, gidFromIntent);
		}

		/**
		 * Read at draw time, so onResume only has to update isShowUserNick and notify the adapter.
		 */
		@Override
		protected boolean isShowNickName() {
			return GroupChattingActivity.this.isShowUserNick;
		}
	}

	/**
	 * 初始化消息列表及适配器。
	 * */
	private void initListViewAndAdapter()
	{
		// 确保数据集合不为空
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<>();

		// 实例化未读消息提示气球
		this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.multi_chatting_list_view_unreadBallonBtn)
		{
			// A tap on the balloon jumps to the newest row; listAdapter is checked because the
			// balloon is built before the adapter is assigned a few lines below.
			@Override
			protected void fireOnClickBallon()
			{
				if(listAdapter != null)
					listAdapter.showLastItem();
			}
		};

		// 初始化消息列表数据适配器
		this.listAdapter = new GroupChattingListAdapter(this, this.listView);
		// 设置ListView adapter
		this.listView.setAdapter(listAdapter);
	}

	/**
	 * 初始化聊天界面下更多功能按钮
	 */
	private void initChatFunctionsUI() {
		// 多功能版快实例化
		this.bbsMoreUIWrapper = new GroupChattingMoreUIWrapperX(this, layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int actionId) {
				// Each branch starts its action and then hides the panel. Request codes 1005, 1010
				// and 1012 used here are the ones onActivityResult matches for short video,
				// contact card and location.
				switch (actionId) {
					// 选择照片
					case 1:
						// Results for request codes 1001 and 1002 are forwarded back to
						// menuWindowForSendPic by onActivityResult.
						menuWindowForSendPic.doChoosePhoto();
						hide();
						break;
					// 拍照
					case 2:
						menuWindowForSendPic.doTakePhoto();
						hide();
						break;
					// 文件
					case 3:
						SendFileHelper.openFileChooser(GroupChattingActivity.this);
						hide();
						break;
					// 举报
					case 10:
						Toast.makeText(GroupChattingActivity.this, "举报成功，等待审核！", Toast.LENGTH_SHORT).show();
						hide();
						break;
					// 短视频
					case 4:
						// 需要CAMERA和RECORD_AUDIO权限才能启动小视频录制
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(
								// from which page to request
								GroupChattingActivity.this,
								// success callback observer
								new Observer() {
									@Override
									public void update(Observable observable, Object data) {
										// Recording opens only after both permissions are granted;
										// the panel is hidden right away, without waiting for the
										// permission answer.
										GroupChattingActivity.this.startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(GroupChattingActivity.this), 1005);
									}
								},
								// failure callback observer
								null);
						hide();
						break;
					// 名片
					case 5:
						// 跳转到好友选择界面
						Intent intent = IntentFactory.createUserChooseActivityIntent(GroupChattingActivity.this, 0, Const.CHAT_TYPE_GROUP$CHAT, gidFromIntent);
						// The chooser's pick comes back as the "selected_user" extra under request
						// code 1010.
						GroupChattingActivity.this.startActivityForResult(intent, 1010);
						hide();
						break;
					// 位置信息
					case 6:
						// 跳转位置地图位置
						Intent _intent = IntentFactory.createGetLocationActivityIntent(GroupChattingActivity.this);
						GroupChattingActivity.this.startActivityForResult(_intent, 1012);
						hide();
						break;
				}

			}

			@Override
			protected boolean isForBBS() {
				// The panel's world-channel layout follows the same id check as the rest of the
				// screen.
				return isWorldChat();
			}
		};
	}

	/**
	 * 初始化聊天界面下更多功能按钮事件
	 */
	private void initChatFunctionsLisnter() {
		// “打开更多面板”按钮
		btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!isVip() && isWorldChat()) {
					new AlertDialog.Builder(GroupChattingActivity.this)
							.setTitle($$(R.string.certification_message_title))
							.setMessage($$(R.string.mo_certification_message_short))
							.setPositiveButton($$(R.string.certification_now),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(GroupChattingActivity.this, MoCertificationActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton($$(R.string.general_cancel), null)
							.show();
				}
				else {
					// The keyboard is hidden first, then the panel is switched by auto() and the
					// list scrolled to the newest row.
					ToolKits.hideInputMethod(GroupChattingActivity.this, txtMsg);
					bbsMoreUIWrapper.auto();
					listAdapter.showLastItem();
				}
			}
		});
		// 消息输入框被点击时
		txtMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the input box scrolls to the newest row and hides the panel so it does
				// not stay open beside the keyboard.
				listAdapter.showLastItem();
				// 隐藏掉“更多功能面板”
				bbsMoreUIWrapper.hide();
			}
		});
		// 消息输入框获取到焦点时
		txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					// 隐藏掉“更多功能面板”
					bbsMoreUIWrapper.hide();
				}
			}
		});
		// 消息输入框文本变化
		txtMsg.addTextChangedListener(new TextWatcher()
		{
			// All three TextWatcher callbacks run the same switch, so the buttons swap on any
			// edit; beforeTextChanged sees the text before the change, the other two see it after.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				autoSwitchSendAndPlusBtn();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				autoSwitchSendAndPlusBtn();
			}
			@Override
			public void afterTextChanged(Editable editable)
			{
				autoSwitchSendAndPlusBtn();
			}
			/**
			 * 根据文本框输入了文本，自动在“发送”和“+”号按钮间进行切换。
			 */
			private void autoSwitchSendAndPlusBtn()
			{
				String txt = txtMsg.getText().toString();
				// Non-empty text shows Send and hides plus, empty text does the reverse, so
				// exactly one of the two is visible.
				if(txt != null && txt.length() > 0)
				{
					btnSend.setVisibility(View.VISIBLE);
					btnOpenPlusFunctions.setVisibility(View.GONE);
				}
				else
				{
					btnSend.setVisibility(View.GONE);
					btnOpenPlusFunctions.setVisibility(View.VISIBLE);
				}
			}
		});
		// 聊天列表触摸事件
		listView.setOnTouchListener(new View.OnTouchListener() {
			// Down, move and up on the list all hide the keyboard and the panel; returning false
			// leaves scrolling and item clicks to the ListView.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: // 按下动作
					case MotionEvent.ACTION_MOVE: // 滚动
					case MotionEvent.ACTION_UP:   // 抬起
					{
						ToolKits.hideInputMethod(GroupChattingActivity.this, txtMsg);
						// 隐藏掉“更多功能面板”
						bbsMoreUIWrapper.hide();
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 初始化发言频率限制检查器。
	 */
	private void initProhibitSpeechChecker() {
		ProhibitSpeechCheckerProvider.getInstance().getChecker(gidFromIntent).setProhibitObserver(new Observer() {
			@Override
			public void update(Observable o, final Object data) {

				// The checker posts an int pair of type and value; anything else is ignored. Type
				// 0 starts a prohibition and shows 30, type 1 ends it with a toast, type 2 shows
				// the countdown value, e.g. a pair of 2 and 12 shows 12 and makes the view visible
				// again if it was hidden.
				int[] dataInt = (int[]) data;
				if (dataInt != null && dataInt.length == 2) {
					int type = dataInt[0];
					// 开始发言受限
					if(type == 0)
					{
						// 显示设为发言受限
						viewProhibit.setVisibility(View.VISIBLE);
						// 默认显示最大受限时长
						viewProhibit.setText(String.valueOf(30));
					}
					// 发言受限已经恢复
					else if(type == 1)
					{
						// 显示设为发言未受限
						viewProhibit.setVisibility(View.GONE);
						WidgetUtils.showToast(GroupChattingActivity.this, "发言限制已经解除，请勿继续刷屏哦！", WidgetUtils.ToastType.OK);
					}
					// 发言还受限（需要更新受限提示ui上的倒计时数）
					else if(type == 2)
					{
						if(viewProhibit.getVisibility() != View.VISIBLE)
						{
							// 显示设为发言受限
							viewProhibit.setVisibility(View.VISIBLE);
						}
						// 更新提示的倒计时数值
						viewProhibit.setText(String.valueOf(dataInt[1]));
					}
				}

			}
		});
	}

	/**
	 * 绑定群聊天数据并注册数据变动观察者.
	 */
	private void initToGroup()
	{
		// Called by the shared message list on each change: it redraws the adapter, then scrolls
		// to the bottom for the user's own messages or when the newest row is already visible;
		// otherwise only added rows, not updates to existing ones, raise the unread balloon count.
		this.chattingDatasObserver = new Observer()
		{
			@Override
			public void update(Observable o, final Object args)
			{
				// 更新完数据刷新view
				listAdapter.notifyDataSetChanged();

				// A null argument only redraws, with no scrolling and no unread count.
				if(args != null) {
					// 取得通知过来的JavaBean数据对象
					ArrayListObservable.UpdateDataToObserver arg = (ArrayListObservable.UpdateDataToObserver)args;

					// 来的是自己发出去的消息，那就一定滚到最底下
					if(arg.getExtraData() != null && ((Message)arg.getExtraData()).isOutgoing()) {
						// 自动显示列表底部
						if(listAdapter != null)
							listAdapter.showLastItem();
					}
					else
					{
						// 如果当前已经位于底部，则不显示未读消息提示view
						if (listAdapter.isLastItemVisible()) {
							// 自动显示列表底部
							if(listAdapter != null)
								listAdapter.showLastItem();
						}
						// 当前不在底部
						else {
							// 来消息（“来消息”是指增加一行Message，而不是更新现有message的行哦
							if (arg != null && arg.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
								// 增加未读消息数
								if (unreadMessageBallonWrapper != null)
									unreadMessageBallonWrapper.addUnreadCount(1);
							}
						}
					}
				}
			}
		};

		// 监听数据
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider()
				.getMessages(GroupChattingActivity.this, gidFromIntent);

		// 注册聊天室消息数据填充的观察者对象
		this.chattingDatas.addObserver(this.chattingDatasObserver);

		// 通知观察者填充已有消息数据到“聊天消息队列”里
		this.listAdapter.setListData(this.chattingDatas.getDataList());
		// setListData hands the adapter the provider's list so messages already stored show at
		// once; showLastItem then opens the screen at the newest message.
		this.listAdapter.notifyDataSetChanged();
		// 强制显示最新聊天数据到最底部
		this.listAdapter.showLastItem();
	}


	/**
	 * 释放聊天数据绑定功能.
	 */
	private void deInitToGroup(String member)
	{
		// listview变成没有数据,并反注册观察者
		this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider()
				.getMessages(GroupChattingActivity.this, member);
		// The list is fetched again by group id and the observer removed from it, which detaches
		// the observer only if the provider returns the same list initToGroup registered on.
		if(this.chattingDatas != null && this.chattingDatasObserver != null)
			this.chattingDatas.removeObserver(this.chattingDatasObserver);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// 因为这个设定是实时设定所以在onResume()中执行哦(like 当从群管理界面中返回来时哦)
		boolean oldIsShowUserNick = this.isShowUserNick;
		// Re-read on every resume because the setting can change in another screen; the list is
		// redrawn only when the value actually changed.
		this.isShowUserNick = PreferencesToolkits.isGroupShowNick(this, gidFromIntent);
		// 设定有变化时刷新列表
		if(oldIsShowUserNick != this.isShowUserNick)
			listAdapter.notifyDataSetChanged();

		// 设置当前前台聊天GUI中的聊天对像，以便本地消息通知功能中判定是否需要提示用
		MyApplication.getInstance(this).getIMClientManager()
				.setCurrentFrontGroupChattingGroupID(gidFromIntent);

		// 注册因为文件发送产生的进度更新通知
		MyApplication.getInstance(this).getBigFileUploadManager()
				.setFileStatusChangedObserver(fileStatusChangedObserver);

		// 保持屏幕常亮
		wakeLock.acquire();

		// 因为这个设定是实时设定所以在onResume()中执行哦(like 当从群管理界面中返回来时哦)
		viewSilentIco.setVisibility(PreferencesToolkits.isGroupMsgToneOpen(GroupChattingActivity.this, gidFromIntent)?View.GONE:View.VISIBLE);

		// 世界频道模式下的特殊处理
		if(isWorldChat())
		{
			// 重置世界频道未读消息数
			MyApplication.getInstance(this).getIMClientManager()
					.getAlarmsProvider().getBBSAlarmData().resetFlagNum();
		}
		// 普通群聊天模式特殊处理
		else
		{
			// 重置该群的未读消息数
			MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider()
				.resetFlagNum(AlarmsProvider.ALARM_TYPE_GROUP_CHAT, gidFromIntent, 0, true);
			// 去数据库中取群信息
			GroupEntity groupEntity = MyApplication.getInstance(this).getIMClientManager()
					.getGroupsProvider().getGroupInfoByGid(gidFromIntent);
			// For ordinary groups the title is refreshed from the locally stored group record, so
			// a rename made elsewhere shows on return; if no record is found, the current name
			// stays.
			if(groupEntity != null)
			{
				// 更新群名称
				this.gnameFromIntent = groupEntity.getG_name();
				refreshTitle();
			}
		}
	}


	/**
	 * No server query is made: initViews turns off load-on-create, and messages come from the
	 * provider's observable list.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}


	@Override
	protected void refreshToView(Object obj)
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// 设置当前前台聊天GUI中的聊天对像为null，以便本地消息通知功能中判定是否需要提示用
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontGroupChattingGroupID(null);

		// 注销因为文件发送产生的进度更新通知
		if(!isWorldChat()) {
			// The upload observer is cleared only for ordinary groups, while onResume sets it in
			// both modes.
			MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
		}

		/* onPause */
		wakeLock.release();

		// Hiding rather than dismissing keeps the voice dialog for reuse after the screen resumes.
		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}

	/**
	 * Teardown releases the avatar bitmap, the voice dialog and the adapter, then detaches the
	 * data observer and the checker observer before super.onDestroy, so the provider and the
	 * checker stop calling into this activity.
	 */
	@Override
	protected void onDestroy()
	{
		// 释放本用户头象
		this.avatarGetWrapper.releaseAvatarBitmap();

		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();

		if(this.listAdapter != null)
			this.listAdapter.forParentDestraoy();

		// 释放聊天数据绑定功能
		this.deInitToGroup(gidFromIntent);

		// 释放发言检测器
		ProhibitSpeechCheckerProvider.getInstance().getChecker(gidFromIntent).setProhibitObserver(null);

		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}

	private boolean isWorldChat()
	{
		// The mode is decided from the group id alone, so the same id always yields the same
		// layout and gates.
		return GroupEntity.isWorldChat(gidFromIntent);
	}

	/**
	 * 刷新界面上面板title显示.
	 */
	private void refreshTitle(){
		// A null name leaves the title as the layout set it.
		if(gnameFromIntent != null) {
			viewTitle.setText(gnameFromIntent);
		}
	}

	/**
	 * 显示提示语.
	 */
	private void hintForProhibit() {
		WidgetUtils.showToast(this, $$(R.string.bbs_send_message_prohibit_hint), WidgetUtils.ToastType.INFO);
	}

	/**
	 * 本地用户是否已通过认证.
	 */
	private boolean isVip() {
		// Counts as certified only when the stored value, trimmed, equals "1": " 1 " passes, while
		// "0", any other value or null fail.
		String isAuth = PreferencesToolkits.getUserInfo(this, "USER_INFO_IS_AUTH");
		return isAuth != null && isAuth.trim().equals("1");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The touch-down point is recorded before dispatch, so the long-press handler, which fires
		// later in the same gesture, can open the float menu there; raw coordinates are relative
		// to the screen, not to the list.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			floatMenuShowPoint.x = (int) event.getRawX();
			floatMenuShowPoint.y = (int) event.getRawY();
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 功能：发送普通文本消息.
	 */
	protected void sendPlainTextMessage(Observer observer) {
		// Reads the input box at call time and passes the text to the public overload.
		sendPlainTextMessage(txtMsg.getText().toString(), observer);
	}

	public void sendPlainTextMessage(String messageToSend, Observer observer) {
		GMessageHelper.sendPlainTextMessageAsync(this, gidFromIntent, messageToSend, observer);
	}

	/**
	 * 文件发送状态变化的观察者
	 */
	private Observer fileStatusChangedObserver = null;
	/**
	 * 创建文件发送状态变化的观察者。
	 */
	private Observer createFileStatusChangedObserver()
	{
		// Redraws the rows on each file upload status change so the progress they show stays
		// current.
		return new Observer() {
			@Override
			public void update(Observable o, Object arg)
			{
				// 更新进度
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Dispatches on request code. The image codes pass resultCode on to the image helper and 1006
	 * checks it; the other branches go only by whether data and their extras are present.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data)
	{
		// 选择照片
		if(requestCode == 1001
				// 拍照
				|| requestCode == 1002
				)
		{
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		// 文件选择
		else if(requestCode == 1004)
		{
			if (data != null) {
				// 获取文件路径和文件名称
				List<String> files= (List<String>) data.getStringArrayListExtra("paths");
				// Only the first chosen path is sent: with three paths, only the first reaches
				// SendFileProcessor.
				if (files != null && files.size() > 0) {
					Log.i(TAG, "【文件选择】选中了发送的文件"+files.get(0));
					SendFileProcessor fileProcessor  = new SendFileProcessor(this, Const.CHAT_TYPE_GROUP$CHAT, gidFromIntent, null, files.get(0));
					fileProcessor.doSend();
				}
			} else
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
		}
		// 短视频录制
		else if(requestCode == 1005)
		{
			if (data != null) {
				String videoPath = data.getStringExtra("path");
				// Duration defaults to 0 and the max-time flag to false when the extras are
				// missing; both go to the processor with the path.
				long videoPlayTimeLen = data.getLongExtra("duration", 0);
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

				Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + videoPlayTimeLen + "ms)，存放路径为：" + videoPath);
				SendShortVideoProcessor shortVideoProcessor  = new SendShortVideoProcessor(this, Const.CHAT_TYPE_GROUP$CHAT, gidFromIntent, null, videoPath, videoPlayTimeLen, reachedMaxRecordTime);
				shortVideoProcessor.doSend();
			} else
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
		}
		// 听筒
		else if(requestCode == 1006)
		{
			// Either of these two result codes closes the screen; any other leaves it open.
			if(resultCode == 2001)
				finish();
			else if(resultCode == 2002)
				finish();
		}
		// 名片
		else if(requestCode == 1010)
		{
			if(data != null) {
				final ContactMeta selectedContactUser = (ContactMeta) data.getSerializableExtra("selected_user");
				final String fromnName = this.gnameFromIntent;
				// The confirm dialog gets the group name and the group id, or a fixed label in
				// place of the id for the world channel; its hooks load the group avatar and send
				// the card on OK.
				new UserChooseResultConfirm(GroupChattingActivity.this, fromnName, GroupEntity.isWorldChat(this.gidFromIntent) ? "世界频道无ID" : gidFromIntent, selectedContactUser) {
					@Override
					protected void loadHeadIcon(ImageView uhIV) {
						AsyncBitmapLoader2.loadBitmap(uhIV,
								GroupsActivity.getGroupAvatarDownloadURL(GroupChattingActivity.this, gidFromIntent),
								R.drawable.groupchat_groups_icon_default,
								R.drawable.groupchat_groups_icon_default);
					}

					@Override
					protected void doClickOK(final String toSayContent) {
						// 放置发送完成后需要顺序一致地去执行的后续代码
						Observer contactSendedToDoObserver = new Observer() {
							// Runs through the helper's completion observer after the card is
							// sent, so an optional note follows the card as a separate text
							// message, sent only when isStringEmpty with its trim flag reports it
							// non-empty.
							@Override
							public void update(Observable o, Object arg) {
								// 发送附加消息
								if(!CommonUtils.isStringEmpty(toSayContent, true))
								{
									// 发送普通文本消息
									GMessageHelper.sendPlainTextMessageAsync(
											GroupChattingActivity.this,
											gidFromIntent,
											toSayContent,
											null);
								}
							}
						};
						// 发送名片消息
						GMessageHelper.sendContactMessageAsync(
								GroupChattingActivity.this,
								gidFromIntent,
								selectedContactUser,
								contactSendedToDoObserver);
					}

					@Override
					protected void afterClickOK(EditText toSayContentET) {
						ToolKits.hideInputMethod(GroupChattingActivity.this, toSayContentET);
						listAdapter.showLastItem();
					}

					@Override
					protected void doClickCancel(EditText toSayContentET) {
						ToolKits.hideInputMethod(GroupChattingActivity.this, toSayContentET);
					}
				};
			}
		}
		// 获取位置
		else if(requestCode == 1012)
		{
			if(data != null) {
				// A missing location extra shows a prompt dialog, while a null data intent does
				// nothing at all.
				LocationMeta selectedLocation = (LocationMeta) data.getSerializableExtra("selected_location");

				if (selectedLocation != null) {
					Log.d(TAG, "【群组/BBS聊天】马上发出位置消息指令：-> " + selectedLocation.getLocationTitle() + " ," + selectedLocation.getLocationContent() + " " +
							",经度：" + selectedLocation.getLongitude() + "，纬度：" + selectedLocation.getLatitude() + ", 图片：" + selectedLocation.getPrewviewImgFileName());
					// 发送位置信息消息
					GMessageHelper.sendLocationMessageAsync(
							this,
							gidFromIntent,
							selectedLocation,
							null);
				}
				else
					WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
			}
		}
	}

}
