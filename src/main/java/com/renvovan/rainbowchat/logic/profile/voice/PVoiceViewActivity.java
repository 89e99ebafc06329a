/*
 * Shows one user's voice clips in a grid, plays a clip when it is tapped and downloads it first if
 * it is not on the device. When the intent grants management rights, it also lets the user record
 * and upload new clips and delete existing ones. The base class drives the flow:
 * initDataFromIntent reads the uid and rights flag, initViews builds an empty grid, queryData asks
 * the server for that uid's resources, and refreshToView turns the JSON reply into grid rows. The
 * adapter owns one shared player and a single "currently playing" entry, and each play, stop,
 * download step or completion updates that entry and redraws the grid. finish hands the final row
 * count back to the caller.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.SimpleGridView;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.VoicePlayerEx;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * 个人语音资源查看界面Activity，该界面可能用于自己查看自己的，也可以用于查看别人的（当查看的是他人时只有查看的功能，没有修改、删除操作）。
 * <p>
 * 本Activity中所展现的主要内容为：
 * <ul>
 * <li>访问服务器端的动态数据结果集并展示的逻辑；</li>
 * <li>下载语音文件并播放（含下载进度展现）的处理；</li>
 * </ul>
 *
 * @see DataLoadableActivity#loadData()
 * @see DataLoadableActivity#queryData(String...)
 * @see DataLoadableActivity#refreshToView(Object)
 *
 */
public class PVoiceViewActivity extends DataLoadableActivity
{
	/**
	 * Log tag, used when stopping playback throws.
	 */
	private final static String TAG = PVoiceViewActivity.class.getSimpleName();
	private CustomeTitleBar voiceTitlebar = null;

	/** 查看哪个用户的语音，值为uid */
	private String voiceOfUid = null;
	/** 是否有权限修改语音（自已看自已的时有权限，看别人的时没有权限） */
	private boolean canMgr = false;
	/** (界面UI)没有数据时显示的内容 */
	private LinearLayout llNoAlarms = null;
	/** 语音列表对应的gridview UI */
	private SimpleGridView onlineGridView = null;
	/** 录制并上传新语音对话框 */
	private UploadPVoiceDialog sendVoiceDialog = null;
	/** 新语音文件上传中提示对话框 */
	private AProgressDialog uploadingPd = null;
	
	/**
	 * The recording dialog is only hidden here, so the same instance is reused by the title-bar
	 * button listener; onDestroy dismisses it for good.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if(sendVoiceDialog != null)
			sendVoiceDialog.hide();
	}
	
	/**
	 * Releases the adapter's shared voice player before the dialog is dismissed and the superclass
	 * tears down; relies on initViews having set onlineGridView.
	 */
	@Override
	protected void onDestroy()
	{
		// listAdapter 安全退出
		if(this.onlineGridView.getGridViewAdapter()!=null)((ListAdapterImpl)this.onlineGridView.getGridViewAdapter()).forParentDestraoy();

		if(sendVoiceDialog != null)
			sendVoiceDialog.dismiss();

		super.onDestroy();
	}

	@Override
    public void finish()
    {
		// 设置返回给调用者的数据
		Bundle bundle = new Bundle();
		// The caller receives the adapter's current row count under this key with RESULT_OK, so
		// uploads and deletions made on this screen are counted; the back button also goes through
		// here.
		bundle.putInt("__current_count_", this.onlineGridView.getGridViewAdapter().getListData().size());
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		this.setResult(RESULT_OK, mIntent);
		// 提示当前Activity关闭
		super.finish();
    }
	
	@Override
	protected void initDataFromIntent()
	{
		// The parsed list must hold the uid String at index 0 and a Boolean rights flag at index
		// 1; a different layout makes the casts throw, and a null flag fails on unboxing.
		ArrayList data = IntentFactory.parsePVoiceViewActivityIntent(getIntent());
		
		this.voiceOfUid = (String)data.get(0);
		this.canMgr = (Boolean)data.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = -1; // disable titlebar
		setContentView(R.layout.main_more_profile_pvoice_gridview_list);

		// 初始化titlebar
		initTitlebar();

		// 设置没有数据时要显示的内容
		this.llNoAlarms = (LinearLayout)findViewById(R.id.main_more_profile_pvoice_gridview_list_noAlarmsLL);

		// 语音列表 gridview 对象
		this.onlineGridView = createGridViewObjForOnline(this, getOnlineGridViewListDatas(this));
		((ViewGroup)findViewById(R.id.main_more_profile_pvoice_gridview_list_contentLL)).addView(this.onlineGridView);

		// 实例化“新语音文件上传”进行对话框
		this.uploadingPd = new AProgressDialog(this, $$(R.string.main_more_profile_pvoice_viewall_uploading));

		// 根据当前的操作权限来初始化titlebar
		if(canMgr)
		{
			// Only users with management rights see the add button; its listener, set in
			// initListeners, opens the recording dialog.
			this.voiceTitlebar.getRightGeneralButton().setVisibility(View.VISIBLE);
			this.voiceTitlebar.getRightGeneralButton().setBackgroundResource(R.drawable.main_more_profile_voice_add_btn);
			this.voiceTitlebar.getMiddleTitle().setText(getString(R.string.main_more_profile_pvoice_viewall_forme_title));
		}
		else
		{
			// With the button GONE, the click listener attached in initListeners cannot be reached
			// by a viewer of someone else's clips.
			this.voiceTitlebar.getRightGeneralButton().setVisibility(View.GONE);
			this.voiceTitlebar.getMiddleTitle().setText(getString(R.string.main_more_profile_pvoice_viewall_forme_title));
		}

		// 刷新一次以根据数据情况切换空数据提示与列表的显示
		this.onlineGridView.getGridViewAdapter().notifyDataSetChanged();
	}

	/**
	 * 初始化title bar各UI控件的观察者方法。
	 */
	private void initTitlebar()
	{
		this.voiceTitlebar = (CustomeTitleBar)findViewById(R.id.main_more_profile_pvoice_gridview_list_titleBar);
		this.voiceTitlebar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		// Back goes through finish so that the row-count result is always set before closing.
		this.voiceTitlebar.getLeftBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		this.voiceTitlebar.getTitleView().setVisibility(View.GONE);
		this.voiceTitlebar.getMiddleTitle().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initListeners()
	{
		// Recording needs the microphone, so permission is requested first; the dialog is built
		// lazily inside the observer and kept in sendVoiceDialog for later clicks.
		this.voiceTitlebar.getRightGeneralButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 有可能要显录音dialog，故先请求权限
				PermissionManager.requestPermission_RECORD_AUDIO(PVoiceViewActivity.this, new Observer()
				{
					@Override
					public void update(Observable o, Object arg)
					{
						if(sendVoiceDialog == null)
						{
							// Anonymous subclass routes the path of the recorded file to
							// uploadNewVoice.
							sendVoiceDialog = new UploadPVoiceDialog(PVoiceViewActivity.this)
							{
								protected void processUploadVoice(final String vPathName)
								{
									uploadNewVoice(vPathName);
								}
							};
						}
						sendVoiceDialog.show();
					}
				}, null);
			}
		});
	}
	
	/**
	 * 创建显示语音的Gridview对象.
	 * 
	 * @param activity
	 * @param dataList
	 * @return
	 */
	private SimpleGridView createGridViewObjForOnline(Activity activity, ArrayList<SimpleGridView.DefaultElementDTO> dataList)
	{
		// Supplies the grid and item layouts plus the text and image ids of an item;
		// createListAdapter is overridden so the grid renders through ListAdapterImpl instead of
		// the default adapter.
		SimpleGridView gridView = new SimpleGridView(activity
								, R.layout.main_more_profile_pvoice_gridview
								, R.id.main_more_profile_pvoice_gridview_id
								, R.layout.main_more_profile_pvoice_gridview_item
								, R.id.main_more_profile_pvoice_gridview_item_textView
								, R.id.main_more_profile_pvoice_gridview_item_imageView
								, dataList)
		{
			@Override
			protected SimpleGridView.DefaultListAdapter createListAdapter(Activity activity
					, int gridViewResId, int textViewResId, int imageViewResId
					, ArrayList<SimpleGridView.DefaultElementDTO> dataList)
			{
				SimpleGridView.DefaultListAdapter listAdapter = new ListAdapterImpl(activity
						, gridViewResId
						, textViewResId
						, imageViewResId);
				// The list passed in starts empty; refreshToView later replaces it with server
				// data.
				listAdapter.setListData(dataList);
				return listAdapter;
			}
		};
		return gridView;	
	}

	/**
	 * 上传新语音处理.
	 * 
	 * @param vPathName 要上传的语音文件全路径
	 */
	private void uploadNewVoice(final String vPathName)
	{
		// The progress dialog appears in processing and is dismissed in both outcomes; only
		// success reloads the list, so a new clip appears after the server has accepted it.
		SendVoiceHelper.processVoiceUpload(this, vPathName, new Message.SendStatusSecondaryResult()
		{
			@Override
			public void processing()
			{
				// 显示加载动画
				uploadingPd.show();
			}

			@Override
			public void processFaild()
			{
				// 关闭加载动画
				if(uploadingPd.isShowing())
					uploadingPd.dismiss();

				WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.main_more_profile_pvoice_viewall_uploadfaild), WidgetUtils.ToastType.WARN);
			}

			// loadData runs queryData and refreshToView again, rebuilding every row from fresh
			// server data.
			@Override
			public void processOk()
			{
				// 关闭加载动画
				if(uploadingPd.isShowing())
					uploadingPd.dismiss();

				WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.main_more_profile_pvoice_viewall_uploadok), WidgetUtils.ToastType.OK);
				
				// 实时更新列表数据
				loadData();
			}
		} , true);
	}

	/**
	 * The params are ignored; the query always uses voiceOfUid and the same resource type
	 * argument, 1, that refreshToView passes when parsing rows.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 如果是自已的，则第1个参数就会是自已的uid，否则是他人的uid
		return PhotosViewActivity.queryProfileResource(voiceOfUid, 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object result)
	{
		if (result != null)
		{
			// 服务端返回的原始的资源字段列表
			Gson gson = new Gson();
			// The result is expected to be a JSON string holding an array of arrays, one inner
			// array of raw fields per resource; a non-String result fails on the cast.
			Vector<Vector> vResult = gson.fromJson((String) result, new TypeToken<Vector<Vector>>()
			{}.getType());

			// 待新数据刷新到gridview的数据
			ArrayList<SimpleGridView.DefaultElementDTO> newGridViewDatas = new ArrayList<SimpleGridView.DefaultElementDTO>();

			// 服务端返回的原始的资源字段列表，加工后存入gridview所渲染数据所对应的自定义的部分的数据
			for (Vector item: vResult)
			{
				// Each row keeps its IdentDTO inside the item action; the text is empty and the
				// image null because getView draws rows from the IdentDTO instead.
				PhotosViewActivity.IdentDTO gvd = PhotosViewActivity.parseProfileResourceToIdentDTO(item, voiceOfUid, 1);
				newGridViewDatas.add(new SimpleGridView.DefaultElementDTO(createOnlineSenceAction(this, gvd), "" , null));
			}

			// Replacing the list creates new IdentDTO objects, so the playing entry, which is
			// compared by identity, no longer matches any row and no row animates after a reload.
			this.onlineGridView.getGridViewAdapter().setListData(newGridViewDatas);
			this.onlineGridView.getGridViewAdapter().notifyDataSetChanged();
		}
		else
		{
			// A null result leaves the rows already shown unchanged.
			Log.w(PVoiceViewActivity.class.getSimpleName(), "result==null!!");
		}
	}

	/**
	 * 获得gridview的初始数据集，因为列表结构是用SimpleGridView来实现的，
	 * SimpleGridView需要实现好与各定义好字段名的一个数据集结构。此处针对此要求
	 * 组装一个dataList，在此只是对返回内容进行了组装，真正的结果数据（来源于服务端）
	 * 请看本类的refreshToView()方法。
	 * 
	 * @param activity 主调者的Activity引用
	 * @return 符合SimpleGridView列表UI渲染结构要求的数据集对象
	 */
	private ArrayList<SimpleGridView.DefaultElementDTO> getOnlineGridViewListDatas(Activity activity)
	{
		// Starts empty, so the notifyDataSetChanged call at the end of initViews shows the no-data
		// view until the first load arrives.
		ArrayList<SimpleGridView.DefaultElementDTO> dataList = new ArrayList<SimpleGridView.DefaultElementDTO>();
		// 真正要刷新的数据本方法里看不到，且数据会直接设置给此gridview，请直接看本类的refreshToView()方法
		return dataList;
	}

	/**
	 * 创建列表项的“点击”行为（空实现）。
	 * 
	 * @param context Activity引用
	 * @return 列表项的“点击”行为
	 */
	private SimpleGridView.DefaultItemAction createOnlineSenceAction(Context context, Object gva)
	{
		// actionPerformed does nothing; taps are handled by the listeners that getView attaches to
		// each item view.
		return new SimpleGridView.DefaultItemAction(gva){
			public void actionPerformed(Object identBean)
			{
			}
		};
	}

	/**
	 * 描述：语音列表的适配器，负责列表项的渲染、语音的播放与删除。
	 */
	private class ListAdapterImpl extends SimpleGridView.DefaultListAdapter
	{
		/** 公用播放器 */
		private VoicePlayerImpl voicePlayerWrapper = null;
		/** 当前语音播放状态实体对象 */
		private PhotosViewActivity.IdentDTO _currentVoicePlayingCME = null;

		/**
		 * One VoicePlayerImpl per adapter, so every row shares a single player and a single
		 * playing entry.
		 */
		public ListAdapterImpl(Activity activity, int gridViewResId, int textViewResId, int imageViewResId)
		{
			super(activity, gridViewResId, textViewResId, imageViewResId);

			this.voicePlayerWrapper = new VoicePlayerImpl();
		}

		/**
		 * Called from the activity's onDestroy to release the player.
		 */
		public void forParentDestraoy()
		{
			this.voicePlayerWrapper.release();
		}

		/**
		 * 获得语音资料专属的identBean实体数据。
		 *
		 * @param position
		 * @return
		 */
		public PhotosViewActivity.IdentDTO getIdentData(int position)
		{
			PhotosViewActivity.IdentDTO ident = null;

			// Positions outside 0..size-1, or a null element, yield null, and getView then returns
			// null for that position.
			if(position>=0 && position<= this.listData.size()-1)
			{
				SimpleGridView.DefaultElementDTO dto = this.listData.get(position);
				// DTO自定义数据部分
				if(dto != null)
					ident = (PhotosViewActivity.IdentDTO)dto.get__ident__();
			}
			return ident;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Captured before convertView is reassigned, because later steps depend on whether the
			// view is new.
			boolean createView = false;
			if (convertView == null)
			{
				// 为方便后面计算，提前提取此结果
				createView = true;
			}

			// DTO自定义数据部分
			PhotosViewActivity.IdentDTO ident = getIdentData(position);
			// 该position没有对应数据时返回null
			if(ident == null)
				return null;

			//convertView为null的时候初始化convertView。
			if (createView)
			{
				// Inflated without a parent; the item layout id comes from the base adapter.
				convertView = layoutInflater.inflate(this.itemResId, null);
			}

			// 点击播放语音的区域
			ViewGroup contentCurrentLL = (ViewGroup)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL);
			// 删除语音的区域
			ViewGroup deleteCurrentRL = (ViewGroup)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL);

			TextView tv = (TextView)convertView.findViewById(maingridviewitem_text_view_id);
			TextView downloadCountView = (TextView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_downloadCountView);
			TextView fileSizeView = (TextView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_fileSizeHumanView);
			TextView durationView = (TextView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_duationView);
			ImageView playStatusView = (ImageView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_playStatus_for_voice);
			ProgressBar downloadProgressBar = (ProgressBar)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_downloadProgress_for_voice);

			// 只有新创建View时才设置各监听器，之后利用setTag()来修改被观察的对象即可
			if(createView)
			{
				// 绑定“点击播放语音”的监听器
				ContentOnClickListener pcol = new ContentOnClickListener();
				// Listeners are stored in the view tags, so a recycled view only re-targets them
				// through the setters below and does not create new ones.
				contentCurrentLL.setOnClickListener(pcol);
				contentCurrentLL.setTag(pcol);

				// 绑定“删除语音”的监听器
				DeleteOnClickListener pdol = new DeleteOnClickListener();
				deleteCurrentRL.setOnClickListener(pdol);
				deleteCurrentRL.setTag(pdol);
			}
			
			// 有管理权限时才显示删除区域
			if(canMgr)
				deleteCurrentRL.setVisibility(View.VISIBLE);
			else
				deleteCurrentRL.setVisibility(View.GONE);

			// 各UI的数据渲染
			downloadCountView.setText(ident.getView_count());
			fileSizeView.setText(ident.getRes_human_size());
			// 语音文件名
			String res_file_name = ident.getRes_file_name();
			// The duration is parsed from the file name and followed by two apostrophes as the
			// seconds mark, e.g. a parsed 5 is shown as 5''.
			if(res_file_name != null)
			{
				// 时长从语音文件名中解析得到
				durationView.setText(SendVoiceHelper.getDurationFromVoiceFileName(res_file_name) + "''");
			}
			//
			this.setupPlayStatusForVoiceView(ident, playStatusView);
			//
			this.setupDownloadStatusForVoiceView(ident, downloadProgressBar);
			
			//////////////////////////////////////////////////////////////////////////////////////////////
			ContentOnClickListener pcol = (ContentOnClickListener)contentCurrentLL.getTag();
			// Rebinding on every render makes a recycled view act on the row it now shows, not the
			// one it was created for.
			pcol.setContentData(ident);

			// 绑定此条数据的位置，以便当用户点击删除时能知道是删除哪条
			DeleteOnClickListener pdol = (DeleteOnClickListener)deleteCurrentRL.getTag();
			// 携带此position以便于复用（remove）时定位remove到此view显示的数据
			pdol.setPosition(position);
			//////////////////////////////////////////////////////////////////////////////////////////////
			
			return convertView;
		}

		/**
		 * 展示“语音播放中”的动画.
		 *
		 * @param identBean
		 * @param playStatusView
		 */
		@SuppressLint("ResourceType")
		protected void setupPlayStatusForVoiceView(PhotosViewActivity.IdentDTO identBean, ImageView playStatusView)
		{
			// The match is by object identity with the single playing entry, so at most one row
			// shows the animation; a null identBean never matches.
			if(this.voicePlayerWrapper.isEntityVoicePlaying(identBean))
			{
				// Setting the animated drawable and starting it on each render keeps the animation
				// running when the row is redrawn by a notifyDataSetChanged.
				playStatusView.setImageResource(R.drawable.main_more_profile_pvoice_playing_anim);
				((AnimationDrawable)playStatusView.getDrawable()).start();
			}
			else
			{
				playStatusView.setImageResource(R.drawable.main_more_profile_pvoice_gridview_item_voice_icon);
			}
		}

		/**
		 * 在需要的时候展示语音文件的下载进度（仅当语音下载时有用）.
		 *
		 * @param identBean
		 * @param downloadProgressBar
		 */
		protected void setupDownloadStatusForVoiceView(PhotosViewActivity.IdentDTO identBean, ProgressBar downloadProgressBar)
		{
			// In this file status 1 is set when a download starts, 2 when the downloaded clip
			// starts playing, and 3 when the download throws; any status other than 1 hides the
			// bar. For example, status 1 with progress 40 shows the bar at 40.
			switch(identBean.getDownloadStatus().getStatus())
			{
				case 0:
				case 2:
				case 3:
				{
					downloadProgressBar.setVisibility(View.GONE);
					break;
				}
				case 1:
				{
					// for progress
					downloadProgressBar.setVisibility(View.VISIBLE);
					downloadProgressBar.setProgress(identBean.getDownloadStatus().getProgress());
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// Swaps between the no-data view and the grid on every data change, including the
			// redraws caused by playback.
			if(this.getCount()<=0)
			{
				llNoAlarms.setVisibility(View.VISIBLE);
				// onlineGridView is still null while the grid and its adapter are being built in
				// initViews, so the guard covers calls made before that assignment.
				if(onlineGridView != null)
					onlineGridView.setVisibility(View.GONE);
			}
			else
			{
				llNoAlarms.setVisibility(View.GONE);
				if(onlineGridView != null)
					onlineGridView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 内容观察者（对应语音控件的“点击”事件监听器）。
		 */
		private class ContentOnClickListener implements android.view.View.OnClickListener
		{
			/**
			 * The IdentDTO bound by the most recent getView for this view.
			 */
			private PhotosViewActivity.IdentDTO contentData = null;

			public ContentOnClickListener()
			{}

			public void setContentData(PhotosViewActivity.IdentDTO contentData)
			{
				this.contentData = contentData;
			}

			/**
			 * A tap on the playing clip stops it. Otherwise the clip is marked as playing before
			 * playVoice runs, because playVoice does nothing while the entry is null, and the
			 * redraw moves the animation to this row. When the file must be downloaded, playVoice
			 * returns false and the mark is cleared at once. The download's success handler sets
			 * it again, so during the download the row shows only the progress bar.
			 */
			@Override
			public void onClick(View v)
			{
				// 如果此条语音正在播放中就直接停止播放
				if(voicePlayerWrapper.isEntityVoicePlaying(this.contentData))
				{
					voicePlayerWrapper.stopVoice();
					return;
				}

				// 到此，说明是要播放此条语音文件

				// 播放前录制播放状态信息
				voicePlayerWrapper.setPlayingStatus(this.contentData, true);

				// 开始语音文件的播放（文件不存在时异步下载）
				if(!voicePlayerWrapper.playVoice(this.contentData))
				{
					// 未能直接开始播放时清除播放状态信息（如果此时不清除，
					// 则会引起整个列表播放动画紊乱）。
					voicePlayerWrapper.clearPlayingStatus(true);
				}
			}
		}

		/**
		 * “语音播放器的一些公用方法”的内部类实现。
		 */
		private class VoicePlayerImpl
		{
			private VoicePlayer voicePlayer = null;

			public VoicePlayerImpl()
			{
				this.voicePlayer = new VoicePlayerEx(context, true);
				// When a clip ends, the playing entry is cleared and the grid redrawn, which stops
				// that row's animation.
				this.voicePlayer.setOnCompletionObserver(new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						clearPlayingStatus(true);
					}
				});
			}

			private void release()
			{
				voicePlayer.release();
			}

			/**
			 * 传入一个要判断的语音音频的实体，判断当前的此语音实体是否处于播放中。
			 * 
			 * @param identBean 要判断的语音音频的实体
			 * @return true表示正在播放，否则未播放
			 */
			private boolean isEntityVoicePlaying(PhotosViewActivity.IdentDTO identBean)
			{
				if(_currentVoicePlayingCME != null && _currentVoicePlayingCME == identBean)
					return true;
				return false;
			}

			/**
			 * 清除最后的播放状态信息。正在播放的状态信息被清除意味着，如果其界面有显
			 * 示播放动画的，此动画也将会被停止。
			 * 
			 * @param toUpdateUIIfPossible
			 */
			private void clearPlayingStatus(boolean toUpdateUIIfPossible)
			{
				// 传null将直接使之清除
				setPlayingStatus(null, toUpdateUIIfPossible);
			}

			/**
			 * 更新最后语音状态信息并通知gridview更新。
			 * 
			 * @param identBean 当前的要表示为最后语音播放的实体
			 * @param toUpdateUIIfPossible
			 */
			private void setPlayingStatus(PhotosViewActivity.IdentDTO identBean, boolean toUpdateUIIfPossible)
			{
				// 更新最后语音状态信息
				_currentVoicePlayingCME = identBean;

				// 通知gridview更新
				if(toUpdateUIIfPossible)
					notifyDataSetChanged();
			}

			/**
			 * 根据实体对象来实现语音的播放。
			 * 
			 * @param entity
			 * @return true表示本地文件已直接开始播放，否则未开始播放（文件需下载或播放失败时）
			 */
			private boolean playVoice(final PhotosViewActivity.IdentDTO entity)
			{
				// True only when the local file exists and play did not throw; a download, a
				// missing file name or a play failure all return false.
				boolean beginOK = false;

				// Coming from ContentOnClickListener, this entry was set just before the call, so
				// the null check passes.
				if(_currentVoicePlayingCME != null)
				{
					String res_file_name = entity.getRes_file_name();
					if(res_file_name != null)
					{
						// Local path is the send-voice directory, with its trailing slash, plus
						// the resource's file name.
						String voiceFileNameOnPhone = UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(context) + res_file_name;

						// 文件存在就直接播放
						if(new File(voiceFileNameOnPhone).exists())
						{
							try
							{
								this.voicePlayer.play(voiceFileNameOnPhone);

								beginOK = true;
							}
							catch(Exception e)
							{
								// just toast
								WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
							}
						}
						// 否则就先下载再播放
						else
						{
							// The download URL is built from the file name, and the target is the
							// same directory checked above.
							String voiceFileDemoDownURLHasSlash = UploadPVoiceHelper.getVoiceDownloadURL(context, res_file_name);

							new HttpFileDownloadHelper.DownloadAsyncRoot(context, voiceFileDemoDownURLHasSlash, UploadPVoiceHelper.getSendVoiceSavedDir(context))
							{
								// Runs before the transfer: status 1 makes
								// setupDownloadStatusForVoiceView show the progress bar on the
								// next redraw.
								@Override
								protected void onPreExecute()
								{
									// 标记为下载中并更新UI
									entity.getDownloadStatus().setStatus(1);
									notifyDataSetChanged();
								}

								// Each progress value is stored on the entity and the grid
								// redrawn, so the bar follows the download.
								@Override
								protected void onProgressUpdate(Integer... progress)
								{
									// for progress
									entity.getDownloadStatus().setProgress(progress[0]);
									notifyDataSetChanged();
								}

								@Override
								protected void onPostExecute_onSucess(String result)
								{
									try
									{
										// Plays the path handed back by the download helper.
										voicePlayer.play(result);
										// 录制播放状态信息（但不通知UI更新，因为后面会立即更新一次UI）
										VoicePlayerImpl.this.setPlayingStatus(entity, false);

										entity.getDownloadStatus().setStatus(2);
										notifyDataSetChanged();
									}
									catch (Exception e)
									{
										// just toast
										WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild3), WidgetUtils.ToastType.WARN);
										// 开始失败，则要清除播放状态
										VoicePlayerImpl.this.clearPlayingStatus(true);
									}
								}

								// Status 3 hides the bar, and clearing the playing entry redraws
								// the row without the animation.
								@Override
								protected void onPostExecute_onException(Exception e)
								{
									// just toast
									WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild4), WidgetUtils.ToastType.WARN);

									// 下载过程出现异常
									entity.getDownloadStatus().setStatus(3);
									// 开始失败，则要清除播放状态
									VoicePlayerImpl.this.clearPlayingStatus(true);
								}
							}.execute();
						}
					}
				}
				return beginOK;
			}

			/**
			 * The playing entry is cleared and the UI redrawn before the player is stopped, so the
			 * animation stops even if stop throws; such a failure is only logged.
			 */
			private void stopVoice()
			{
				this.clearPlayingStatus(true);

				try
				{
					this.voicePlayer.stop();
				}
				catch (Exception e)
				{
					Log.w(TAG, e);
				}
			}
		}

		/**
		 * “在此删除此条记录”的内部类实现。
		 */
		private class DeleteOnClickListener implements android.view.View.OnClickListener
		{
			/**
			 * The position of the row last rendered into this listener's view.
			 */
			int position = 0;

			public void setPosition(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				//当前要删除的item数据
				final PhotosViewActivity.IdentDTO extraData = getIdentData(this.position);

				new AlertDialog.Builder(context)
				.setTitle(R.string.general_prompt)
				.setMessage($$(R.string.main_more_profile_pvoice_viewall_deletehint))
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 向server发删除请求（List的remove操作放到此异步任务的onPostExecute里）
						new DataLoadingAsyncTask<String, Integer, DataFromServer>(context, $$(R.string.main_more_profile_pvoice_viewall_deleting)) {
							@Override
							protected DataFromServer doInBackground(String... params)
							{
								// The server deletion names the clip by both its resource id and
								// its file name.
								return ViewPhotoActivity.deleteBinaryRes_pvoice(extraData.getResource_id(), extraData.getRes_file_name());
							}

							@Override
							protected void onPostExecuteImpl(Object result)
							{
								// 删除本item
								removeItem(position);
							}
						}.execute();
					}
				})
				.setNegativeButton(context.getString(R.string.general_no),
						null)
				.show();
			}
		}
	}
}
