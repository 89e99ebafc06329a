/*
 * Adapter that feeds a chat ListView: getView binds each Message to a recycled row view through a
 * ChattingListViewHolder, and the row layout is chosen by message type and direction. Each row
 * gets click listeners that open image, file, video or location viewers, play or stop voice clips,
 * show profiles, or offer to resend a failed message. Subclasses supply the message list and the
 * actual send and resend work. A scroll listener records whether the last row is on screen, and
 * selectionLastLine uses that to decide whether to jump to the bottom. A VoicePlayerWrapper shares
 * the currently playing message with this adapter, so rows can show the playing animation.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.IntentFactory;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base: subclasses must provide getChattingDatas, sendImageOrVoiceMessageAsyncImpl and
 * reSendImpl, while nickname display and avatars are optional hooks that default to off or none.
 */
public abstract class AbstractChattingListAdapter extends AListAdapter2<Message>
{
	private final static String TAG = AbstractChattingListAdapter.class.getSimpleName();
	
	/**
	 * The list this adapter fills; if it is null no scroll listener is installed, and showLastItem
	 * needs it to be non-null.
	 */
	protected ListView theListView = null; 
	/**
	 * Starts true, so selectionLastLine scrolls to the bottom until the first onScroll callback
	 * reports otherwise.
	 */
	private boolean lastItemVisible = true;
	
	protected String friendUID = null;// 聊天对象的uid
	
	/**
	 * Rooted at the sent-picture directory and handed to the content binding in getView for every
	 * row.
	 */
	protected AsyncBitmapLoader asyncLoader = null;
	/**
	 * Created once per adapter and released by forParentDestraoy.
	 */
	private VoicePlayerWrapper voicePlayerWrapper = null;
	
	/**
	 * The voice message now playing; the wrapper reads and writes it only through the overridden
	 * accessors below, and rows compare against it to pick the playing animation.
	 */
	private Message _currentVoicePlayingCME = null;
	 
	/**
	 * Copied into each ContentOnClickListener, which passes it on to the image URL builder and to
	 * playVoice.
	 */
	private boolean needDump = true;

	public AbstractChattingListAdapter(Activity activity, ListView theListView, String friendUID, boolean needDump)
	{
		// -1 goes to the superclass as the layout id, because getView inflates a layout per
		// message type and direction instead of one shared layout.
		super(activity , -1);
		
		this.theListView = theListView;
		this.friendUID = friendUID;
		this.needDump = needDump;
		
		asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(activity));
		
		// The wrapper also receives this adapter, and the anonymous subclass lets it keep the
		// playing message in _currentVoicePlayingCME.
		voicePlayerWrapper = new VoicePlayerWrapper(activity, AbstractChattingListAdapter.this) {
			@Override
			protected Message getCurrentVoicePlayingCME() {
				return _currentVoicePlayingCME;
			}
			@Override
			protected void setCurrentVoicePlayingCME(Message currentVoicePlayingCME) {
				_currentVoicePlayingCME = currentVoicePlayingCME;
			}
		};
		
		// Set the scroll listener
		if(this.theListView != null)
		{
			this.theListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
				{
					// Last row visible when first + visible == total, e.g. 10 + 5 == 15; with 16
					// rows it is false. An empty list (0 + 0 == 0) also counts as at the bottom.
					if (firstVisibleItem + visibleItemCount == totalItemCount) 
					{
						setLastItemVisible(true);

						// Fires on every onScroll callback while the bottom is visible, not once,
						// so overriders may be called repeatedly.
						onScrollToBottom();
					}
					else
					{
						setLastItemVisible(false);
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
				}
			});
		}
	}
	
	/**
	 * 本方法用于“通知”应用层滚动到列表底部啦。<br>
	 * 子类或上层可覆盖本方法进行事件响应之用。
	 */
	protected void onScrollToBottom()
	{
	}
	
	/**
	 * Subclasses return true to show the sender's display name on incoming rows; getView also
	 * requires that name to be non-blank.
	 */
	protected boolean isShowNickName()
	{
		return false;
	}
	
	/**
	 * Holds the result of the latest onScroll; stays true when no list was supplied.
	 */
	public boolean isLastItemVisible() 
	{
		return lastItemVisible;
	}

	private void setLastItemVisible(boolean lastItemVisible) 
	{
		this.lastItemVisible = lastItemVisible;
	}
	
	/** 
	 * @function 本类有针对性地实现了父类的方法getItemViewType(),
	 *           因为本类getView()里多种情况需要返回不同Item的View
	 */
	@Override
	public int getItemViewType(int position)
	{
		// The row type depends on both message type and direction, so ListView only recycles a
		// view into a row of the same layout; it must agree with getViewTypeCount and the
		// inflation in getView.
		Message cme = getChattingDatas().get(position);
		
		return ChattingListItemTypeManager.getInstance()
				.getItemViewType(cme.getMsgType(), cme.isOutgoing());
	}

	/** 
	 * @function 本类有针对性地实现了父类的方法getViewTypeCount(),
	 *           因为本类getView()里多种情况需要返回不同Item的View
	 */
	@Override
	public int getViewTypeCount() 
	{
		// ListView requires every value from getItemViewType to lie between 0 and this count minus
		// one.
		return ChattingListItemTypeManager.getInstance().getViewTypeCount();  
	}
	
	@Override
	protected ArrayList<Message> createListData() 
	{
		// The superclass's item list is taken from the subclass's observable data source, so
		// getItem and getView read the same messages.
		return getChattingDatas().getDataList();
	}
	
	// 聊天数据源，由子类提供
	protected abstract ArrayListObservable<Message> getChattingDatas();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ChattingListViewHolder holder = null;
		// Reads the message straight from the data source by position, the same source
		// createListData uses.
		Message entity = getChattingDatas().get(position);
		int msgType = entity.getMsgType(); 
		boolean isLocalSendout = entity.isOutgoing();
		
		// 如果缓存convertView为空，则需要创建View
		if (convertView == null)
		{
			// Layout chosen by type and direction; when the helper returns no view, getView
			// returns null.
			convertView = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, msgType, isLocalSendout);
			
			if(convertView == null)
				return null;
			
			// System messages (type 90) have only time and text views, so their holder leaves
			// every other field null; the binding below checks the same type before touching them.
			if(msgType == 90)
			{
				holder = new ChattingListViewHolder(); 
				holder.mvSendTime = (TextView) convertView.findViewById(R.id.mv_sendtime);
				holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
			}
			else
			{
				holder = new ChattingListViewHolder();
				holder.isComMsg = msgType;
				holder.mvSendTime = (TextView) convertView.findViewById(R.id.mv_sendtime);
				holder.mvContentMainLayout = (ViewGroup)convertView.findViewById(R.id.mv_chatcontent_main_layout);
				holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
				holder.mvChatSendFaild = (ImageView) convertView.findViewById(R.id.mv_chat_send_faild);
				holder.mvUserHead = (ImageView)convertView.findViewById(R.id.mv_userhead);
				holder.mvUserName = (TextView) convertView.findViewById(R.id.mv_username);
				holder.evSendstatusSencondaryLayout = convertView.findViewById(R.id.ev_sendstatus_sencondary_ll);
				holder.evSendstatusSencondaryHintView = (TextView)convertView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);
				holder.evContent_playStatus = (ImageView)convertView.findViewById(R.id.ev_chatcontent_playStatus_for_voice);
				holder.evGiftRotateEfectView = (ImageView)convertView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
				holder.evDialogueForGiftView = (TextView)convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
				holder.evPriceForSendView = (TextView)convertView.findViewById(R.id.ev_chatcontent_price_4sendgift);
				holder.ev_chatcontent_fileicon_forFile = (ImageView)convertView.findViewById(R.id.ev_chatcontent_fileicon_forFile);
				holder.ev_chatcontent_filesize_forFile = (TextView)convertView.findViewById(R.id.ev_chatcontent_filesize_forFile);
				holder.ev_chatcontent_previewimg_forShorVideo = (ImageView)convertView.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);
				holder.ev_chatcontent_headicon_forContact = (ImageView)convertView.findViewById(R.id.ev_chatcontent_headicon_forContact);
				holder.ev_chatcontent_desc_forContact = (TextView)convertView.findViewById(R.id.ev_chatcontent_desc_forContact);
				holder.ev_chatcontent_previewimg_forLocation = (ImageView)convertView.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
				holder.ev_chatcontent_desc_forLocation = (TextView)convertView.findViewById(R.id.ev_chatcontent_desc_forLocation);
					
				holder.evProgressBar = (ProgressBar)convertView.findViewById(R.id.ev_chatcontent_Progress);
				
				// Listeners are created once per inflated row and kept in the holder; on each
				// reuse only their position changes.
				ContentOnClickListener l = new ContentOnClickListener(needDump);
				holder.mvContentMainLayout.setOnClickListener(l);
				holder.contentOnClickListener = l;
				
				HeadIconOnClickListener l2 = new HeadIconOnClickListener();
				holder.mvUserHead.setOnClickListener(l2);
				holder.headIconOnClickListener = l2;
				
				// Not every row layout contains the failed-send icon, so its listener is attached
				// only when the view is found.
				if(holder.mvChatSendFaild != null)
				{
					SendFailedImageOnClickListener l3 = new SendFailedImageOnClickListener();
					holder.mvChatSendFaild.setOnClickListener(l3);
					holder.sendFialedOnClickListener = l3;
				}
				
			}
			// 给convertView添加Tag，以便快速访问
			convertView.setTag(holder);
		}
		else
		{
			// ListView only hands back a convertView of the same view type, so the tagged holder
			// matches this message's layout.
			holder = (ChattingListViewHolder) convertView.getTag();
		}
		
		if (msgType == 90) // 系统消息的处理逻辑 
		{
			holder.mvSendTime.setText(entity.getDateHuman());
			((TextView)holder.mvContent).setText(entity.getText());
		}
		// 其它消息的处理逻辑（文本、图片、语音等）
		else 
		{
			((ContentOnClickListener)holder.contentOnClickListener).setPosition(position);
			((HeadIconOnClickListener)holder.headIconOnClickListener).setPosition(position);
			// Positions are refreshed on every bind because the row view is reused for other
			// messages; a stale position would open, play or resend a different message.
			if(holder.mvChatSendFaild != null)
				((SendFailedImageOnClickListener)holder.sendFialedOnClickListener).setPosition(position);
			
			holder.mvSendTime.setText(entity.getDateHuman());
			// 用户的聊天信息--发送的还是接收到的？
			if (entity.isOutgoing()) // 是我的发送出去的消息
				holder.mvUserName.setVisibility(View.GONE);
			else if(isShowNickName()
					&& !CommonUtils.isStringEmpty(entity.getSenderDisplayName(), true))
			{
				// The other branches set GONE explicitly because a recycled row may still show a
				// previous sender's name.
				holder.mvUserName.setVisibility(View.VISIBLE);
				holder.mvUserName.setText(entity.getSenderDisplayName());
			}
			else
				holder.mvUserName.setVisibility(View.GONE); 
			
			
			// For outgoing rows this writes to mvChatSendFaild, so those layouts must contain the
			// failed-send icon.
			setupSendStatusForGetView(entity, holder.mvChatSendFaild);
			setupPlayStatusForVoiceView(entity, holder.evContent_playStatus);
			setupDownloadStatusForVoiceView(entity, holder.evProgressBar);
			
			// The Ext helper fills the content view for the message's type, using the shared
			// asyncLoader for pictures.
			AbstractChattingListAdapterExt.setChatMessageItemContentValue(context, this, holder, entity.getText()
					, entity.getMsgType(), asyncLoader, entity.isOutgoing());
			
			// 图片和语音消息发送后还要上传文件，所以这里的发送状态要特殊处理
			if(isLocalSendout 
					&& (entity.getMsgType() == 1 ||
					entity.getMsgType() == 2))
			{
				// The observer passed here calls sendImageOrVoiceMessageAsyncImpl with isReSend
				// true and the file name and md5 that the helper reports, once the upload step
				// finishes.
				AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(context, entity, 
						holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView,
						createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType()), entity.getMsgType());
			}
			// 大文件消息
			if(isLocalSendout 
					&& entity.getMsgType() == 5)
			{
				AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, holder);
			}
			// 短视频消息
			if(isLocalSendout 
					&& entity.getMsgType() == 6)
			{
				AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, holder);
			}
			
			//设置用户头像
			setupHeadIconForGetView(entity, holder.mvUserHead);
			
			//动画控制（收到的礼物消息）
			if(!isLocalSendout && entity.getMsgType() == 3)
			{
				((AnimationDrawable)holder.evGiftRotateEfectView.getBackground()).start();
			}
		}
		
		return convertView;
	}
	
	/**
	 * When the chosen getter returns null, the ImageView keeps its current image.
	 */
	protected void setupHeadIconForGetView(Message entity, ImageView mvUserHeadView)
	{
		if (entity.isOutgoing()) // 是我的发送出去的消息
		{
			Bitmap bitmap = getLocalAvatarBitmap();
			if(bitmap != null)
				mvUserHeadView.setImageBitmap(bitmap);
		}
		else
		{
			Bitmap bitmap = getFriendAvatarBitmap();
			if(bitmap != null)
				mvUserHeadView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Hook for the user's own avatar; the default null leaves the image unchanged.
	 */
	protected Bitmap getLocalAvatarBitmap()
	{
		return null;
	}
	
	/**
	 * Hook for the chat partner's avatar; the default null leaves the image unchanged.
	 */
	protected Bitmap getFriendAvatarBitmap()
	{
		return null;
	}

	/**
	 * Acts only on outgoing messages: status 2 shows the error icon, 1 hides and clears the icon,
	 * and any other value shows the loading icon.
	 */
	protected void setupSendStatusForGetView(Message entity, ImageView mySendChatIcon_type_textview_LL)
	{
		if (entity.isOutgoing()) // 是我的发送出去的消息
		{
			int sendStatus = entity.getSendStatus();
			if (sendStatus == 2) // 发送失败
			{
				mySendChatIcon_type_textview_LL.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
				mySendChatIcon_type_textview_LL.setVisibility(View.VISIBLE);
			}
			else if (sendStatus == 1) // 发送成功
			{
				// Clearing the drawable also means the AnimationDrawable check below finds nothing
				// to start for delivered messages.
				mySendChatIcon_type_textview_LL.setImageDrawable(null);// 一定要把原来的drawable清理掉
				mySendChatIcon_type_textview_LL.setVisibility(View.GONE);
			}
			else // 发送中
			{
				mySendChatIcon_type_textview_LL.setImageResource(R.drawable.common_loading_small1);
				mySendChatIcon_type_textview_LL.setVisibility(View.VISIBLE);
			}
			// An AnimationDrawable shows only its first frame until start() is called, so
			// whichever icon was set is started here if it is animated.
			if(mySendChatIcon_type_textview_LL.getDrawable() != null)
			{
				if(mySendChatIcon_type_textview_LL.getDrawable() instanceof AnimationDrawable)
				{
					((AnimationDrawable)mySendChatIcon_type_textview_LL.getDrawable()).start();
				}
			}
		}
	}
	
	/**
	 * Only voice rows are touched; the wrapper decides whether this entity is the one playing.
	 */
	protected void setupPlayStatusForVoiceView(Message entity, ImageView evContent_playStatus)
	{
		boolean isLocalSendout = entity.isOutgoing();
		//在音频消息项上的播放动画控制
		if(entity.getMsgType() == 2)
		{
			if(voicePlayerWrapper.isEntityVoicePlaying(entity))
			{
				// 1 先准备好要播放的动画id
				int animID = 0;
				// Outgoing rows use the right-side animation and incoming rows the left-side one.
				animID = isLocalSendout?R.drawable.chatting_voice_playing_anim_r:R.drawable.chatting_voice_playing_anim_l;
				
				// 2 把播放动画设置到播放View里，并启动它
				if(animID != 0)
				{
					// The cast on the next line expects this resource to load as an
					// AnimationDrawable.
					evContent_playStatus.setImageResource(animID);
					((AnimationDrawable)evContent_playStatus.getDrawable()).start();
				}
			}
			else
			{
				// Setting the static icon also replaces an animation left on a recycled row.
				evContent_playStatus.setImageResource(isLocalSendout?R.drawable.chatting_voice_normal_r:R.drawable.chatting_voice_normal_l);
			}
		}
	}
	
	/**
	 * 设置语音消息下载状态的显示。
	 * 
	 * @param entity
	 * @param progressBarView 语音下载状态的进度条view，正在下载时显示
	 */
	protected void setupDownloadStatusForVoiceView(Message entity, ProgressBar progressBarView)
	{
		// 仅显示收到的语音消息的下载状态
		if(!entity.isOutgoing() && entity.getMsgType() == 2)
		{
			// Status 1 shows the bar with the stored progress, 0, 2 and 3 hide it, and any other
			// value leaves the bar as it was.
			switch (entity.getDownloadStatus().getStatus())
			{
				case 0:
				case 2:
				case 3:
					progressBarView.setVisibility(View.GONE);
					break;
				case 1: // 下载中
					progressBarView.setVisibility(View.VISIBLE);
					progressBarView.setProgress(entity.getDownloadStatus().getProgress());
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * 由子类实现的发送图片或语音的核心方法。
	 * 
	 * @param msgType
	 * @param isReSend
	 * @param fileNameToSent
	 * @param fileMd5ToSent
	 */
	protected abstract void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean isReSend, String fileNameToSent, String fileMd5ToSent);

	/**
	 * 由子类实现的消息重发方法。
	 * 
	 * @param entity
	 */
	protected abstract void reSendImpl(Message entity);
	
	/**
	 * Scrolls only if the user was already at the bottom, so new messages don't pull the view away
	 * from older ones being read.
	 */
	protected void selectionLastLine()
	{
		if(isLastItemVisible())
			showLastItem();
	}
	
	public void showLastItem() 
	{
		// Selects the final row; the position is count − 1, so a list of 12 rows selects 11.
		int lvCount = theListView.getCount();
		theListView.setSelection(lvCount - 1);
	}
	
	/**
	 * Releases the voice player; call it when the hosting screen is destroyed.
	 */
	public void forParentDestraoy()
	{
		this.voicePlayerWrapper.release();
	}
	
	/**
	 * Behaves like notifyDataSetChanged here; neither scrolls, and scrolling is left to
	 * selectionLastLine or showLastItem.
	 */
	public void notifyDataSetChangedNotSelectLastLine()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
	}
	
	/******************************* 监听器实现 **start ******************************************************************************************/
	private class SendFailedImageOnClickListener implements View.OnClickListener
	{
		/**
		 * Position of the row this listener was last bound to, set in getView.
		 */
		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) 
		{
			// The message is looked up at click time, so it reflects the current data at that
			// position.
			final Message entity = getItem(position);
			
			if(entity != null)
			{
				// Only outgoing messages get the resend prompt; confirming passes the captured
				// entity to reSendImpl.
				if(entity.isOutgoing())
				{
					new AlertDialog.Builder(context)
						.setTitle(context.getResources().getString(R.string.chat_resend_prompt_title))
						.setMessage(context.getResources().getString(R.string.chat_resend_prompt_msg))
						.setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
								reSendImpl(entity);
							}
						}).setNegativeButton(context.getResources().getString(R.string.general_cancel), null
						).show();
				}
			}
			else
			{
				Log.w(TAG, "entity是null，消息重发不能继续哦。");
			}
		}
	}
	
	/**
	 * 头像被点击监听器。
	 */
	private class HeadIconOnClickListener implements View.OnClickListener
	{
		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) 
		{
			// Own avatar opens UserActivity; any other avatar starts a friend-info query by sender
			// id.
			Message entity = getItem(position);
			
			entity.getMsgType();
			
			if(entity.isOutgoing())// 我的头像啊
			{
				Intent it = new Intent(context, UserActivity.class);
				context.startActivity(it);
			}
			else
			{
				// 加载朋友信息显示界面
				new QueryFriendInfo((Activity)context).execute(false, null, entity.getSenderId());
			}
		}
	}
	
	/**
	 * 聊天消息item内容层监听器实现。<br>
	 * 用于点击图片查看大图、点击语音开始播放和停止播放等操作。
	 */
	private class ContentOnClickListener implements View.OnClickListener
	{
		private int position = 0;
		/**
		 * Copy of the adapter's flag, fixed at construction.
		 */
		private boolean needDump = true;
		
		public ContentOnClickListener(boolean needDump) 
		{
			super();
			this.needDump = needDump;
		}

		public void setPosition(int position) 
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View v) 
		{
			// Behaviour is chosen by message type: image, voice, file, short video, contact card
			// or location; other types do nothing.
			Message entity = getItem(position);
			
			boolean isLoacalSend = entity.isOutgoing();
			
			//####################### 图片被点击 start #######################################
			if(entity.getMsgType() == 1)
			{
				// 本地发出去的图片的查看
				if(isLoacalSend)
				{
					// For image messages the text holds the file name, and a sent image is opened
					// from the sent-picture directory plus that name.
					String fileName = entity.getText();
					if(fileName != null)
					{
						// 本地发出去的图片在本地有原图，这里直接取之
						((Activity)context).startActivity(
								IntentFactory.createImageViewActivityIntent_fromFile(context, 
								SendImageHelper.getSendPicSavedDirHasSlash(context)+fileName));
					}
				}
				// 收到的图片：本地已有则直接查看，否则从远程加载
				else
				{
					String fileName = entity.getText();
					String picDir = SendImageHelper.getSendPicSavedDirHasSlash(context);
					// The received name is accepted only if dir + name resolves inside the picture
					// directory; e.g. "../x.jpg" resolves outside, so nothing opens.
					if(fileName != null && isInsideDir(picDir, new File(picDir+fileName)))
					{
						File f = new File(picDir+fileName);
						// An existing local copy is shown directly; otherwise the viewer gets the
						// download URL and the directory to save into.
						if(f.exists())
						{
							((Activity)context).startActivity(
									IntentFactory.createImageViewActivityIntent_fromFile(context, 
									f.getAbsolutePath()));
						}
						else
						{
							((Activity)context).startActivity(
									IntentFactory.createImageViewActivityIntent_fromUrl(context, 
									SendImageHelper.getImageDownloadURL(context, fileName, needDump),
									SendImageHelper.getSendPicSavedDir(context)));
						}
					}
				}
			}
			//####################### 图片被点击 end #######################################
			
			//####################### 语音被点击 start #######################################
			else if(entity.getMsgType() == 2)
			{
				// Clicking the playing clip stops it; otherwise this entity is marked playing
				// first, and the mark is cleared if playVoice returns false so the row doesn't
				// keep animating.
				if(voicePlayerWrapper.isEntityVoicePlaying(entity))
				{
					//如果被点击的语音在播放中则停止播放。
					voicePlayerWrapper.stopVoice();
				}
				else
				{
					voicePlayerWrapper.setPlayingStatus(entity, true);
					if(!voicePlayerWrapper.playVoice(entity , needDump))
						voicePlayerWrapper.clearPlayingStatus(true);
				}
			}
			//####################### 语音被点击 end #######################################
			//####################### 文件被点击 start #######################################
			else if(entity.getMsgType() == 5)
			{
				// A path with no parent directory makes getParentFile return null, and the
				// resulting exception is caught and logged below.
				FileMeta msgContent  = (FileMeta)entity.getTextObject();
				if(msgContent != null)
				{
					try
					{
						String fileName = msgContent.getFileName();
						String fileMd5 = msgContent.getFileMd5();
						long fileLength = msgContent.getFileLength();
						String filePath = msgContent.getFilePath();
						String bigFileDir = new File(filePath).getParentFile().getAbsolutePath();
						
						// The last argument is true for received files and false for ones this
						// user sent.
						Intent it = com.renvovan.rainbowchat.utils.IntentFactory.createBigFileViewerIntent((Activity)context
								, fileName, bigFileDir
								, fileMd5, fileLength, !isLoacalSend);
						((Activity)context).startActivity(it);
					}
					catch (Exception e) 
					{
						Log.w(TAG, e);
					}
				}
			}
			//####################### 文件被点击 end #######################################
			//####################### 短视频被点击 start #######################################
			else if(entity.getMsgType() == 6)
			{
				FileMeta msgContent  = (FileMeta)entity.getTextObject();
				if(msgContent != null)
				{
					try
					{
						String fileName = msgContent.getFileName();
						String fileMd5 = msgContent.getFileMd5();
						long fileLength = msgContent.getFileLength();
						String filePath = msgContent.getFilePath();
						String sendShortVideoDirHasSlash = new File(filePath).getParentFile().getAbsolutePath();
						
						File destFile = new File(filePath);
						// 文件存在则直接播放之，不存在则从远程播放
						if(destFile.exists() && destFile.length() == fileLength)
						{
							Log.d(TAG, "点击的视频文件："+fileName+"已经存在，直接播放之！");
							((Activity)context).startActivity(
									IntentFactory.createShortVideoPlayerActivityIntent_fromFile(context, 
									filePath));
						}
						else
						{
							Log.d(TAG, "点击的视频文件："+fileName+"不存在或不完整，播放前可能需要下载哦。。。");
							Intent it = IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context, 
								ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileName, fileMd5)
								, sendShortVideoDirHasSlash);
							((Activity)context).startActivity(it);
						}
					}
					catch (Exception e) 
					{
						Log.w(TAG, e);
					}
				}
			}
			//####################### 短视频被点击 end #######################################
			//####################### 名片被点击 start #######################################
			else if (entity.getMsgType() == 7)
			{
				// Opens the profile of the uid carried in the contact card.
				ContactMeta msgContent  = (ContactMeta)entity.getTextObject();
				if(msgContent != null)
				{
					// 加载朋友信息显示界面
					new QueryFriendInfo((Activity)context).execute(false, null, msgContent.getUid());
				}
			}
			//####################### 名片被点击 end #######################################
			//####################### 位置被点击 start #######################################
			else if (entity.getMsgType() == 8)
			{
				// Opens the location viewer with the message's LocationMeta.
				LocationMeta msgContent  = (LocationMeta)entity.getTextObject();
				if(msgContent != null)
				{
					((Activity)context).startActivity(com.renvovan.rainbowchat.utils.IntentFactory.createViewLocationActivityIntent(context, msgContent));
				}
			}
			//####################### 位置被点击 end #######################################
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links; appending the separator stops "/a/pics2/x"
	 * matching base "/a/pics". Any IOException gives false.
	 */
	private static boolean isInsideDir(String dirPath, File f)
	{
		try
		{
			String base = new File(dirPath).getCanonicalPath();
			String target = f.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			Log.w(TAG, e);
			return false;
		}
	}
	
	/**
	 * The observer expects data to be an Object[] holding the file name at 0 and the md5 at 1, and
	 * sends with the captured msgType.
	 */
	protected Observer createObserverForImageOrVoiceUploadProcessOK(final int msgType)
	{		
		return new Observer()
		{
			@Override
			public void update(Observable observable, Object data) 
			{
				Object[] attaches = (Object[])data;
				String fileNameToSent = (String)attaches[0];
				String fileMd5ToSent = (String)attaches[1];
				sendImageOrVoiceMessageAsyncImpl(msgType, true, fileNameToSent, fileMd5ToSent);
			}
		};
	}
	/******************************* 监听器实现 **end ******************************************************************************************/
}
