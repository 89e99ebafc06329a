/*
 * Lists the contacts returned by a random-match query, using the online and gender filters carried
 * by the intent that opened it. initDataFromIntent stores the two filter codes. initViews builds
 * the title bar with a refresh button and a RecyclerView, and queryData sends the filters with the
 * local user's uid to the server through HttpRestHelper. refreshToView parses the returned JSON
 * string into the shared friendInfoList, which the inner adapter uses as its data and the item
 * click listener reads by position. The adapter binds nickname, signature or uid, status and
 * gender flags and an asynchronously loaded avatar. It swaps in an empty-result view when there
 * are no rows.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 随机查找好友的结果列表界面实现.
 * 
 */
public class FindFriendResultActivity2 extends DataLoadableActivity
{
	// 基本UI
	private CustomeTitleBar findFriendResultTitlebar = null;
	
	// 列表UI
	private RecyclerView friendListView = null;
	private RecyclerViewLinearAdapter friendListViewAdapter = null;
	// 无 "查找结果" 的提示View
	private LinearLayout llNoAlarms = null;
	
	// 存放从界面入参中传入的参数
	private String onlineStatusForInit;
	/**
	 * Filter codes as "-1", "0" or "1" strings, copied unchanged into the server request on every
	 * load.
	 */
	private String maleForInit;
	
	/**
	 * Shared with the adapter: createListData returns this list, and refreshToView replaces it and
	 * hands the new one to setListData. Click positions and bound rows therefore index the same
	 * list. It is never set to null.
	 */
	private ArrayList<RosterElementEntity> friendInfoList = new ArrayList<RosterElementEntity>();
	
	// 刷新新的随机匹配结果的Button
	private Button btnRefresh = null;
	
	@Override
	protected void initDataFromIntent()
	{
		ArrayList datas = IntentFactory.parseFriendInfoListIntent(this.getIntent());
		// Index 0 holds the online-status code and index 1 the gender code, matching the order in
		// which the form screen passes them to createFriendInfoListIntent.
		this.onlineStatusForInit = (String)datas.get(0);
		this.maleForInit = (String)datas.get(1);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{	
		// 重要：先设置本界面要使用的自定义标题栏（以便后面代码中初始化其中各种UI的挂接）
		this.customeTitleBarResId = -1;
		
		// 设置本Activity自己的View
		this.setContentView(R.layout.sns_friend_result_list2);
		// 初始化标题栏
		this.initTitlebar();
		
		// 标题栏中特殊处理：把右上角按钮改为“刷新”按钮
		btnRefresh = this.findFriendResultTitlebar.getRightGeneralButton();
		// The title bar's right-hand button is reused as a refresh icon: its text is cleared and a
		// drawable background is set instead.
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setText("");
		btnRefresh.setBackgroundResource(R.drawable.common_title_btn_refresh_t);
		
		// 无结果时的提示View（及文字）
		this.llNoAlarms = (LinearLayout)this.findViewById(R.id.sns_friend_list_form_noAlarmsLL);

		this.friendListView = (RecyclerView)this.findViewById(R.id.sns_friend_list_form_listView);
		// Runs after friendListView is looked up, since it configures that view.
		this._initRecyclerView();
	}
	
	private void initTitlebar()
	{
		this.findFriendResultTitlebar =(CustomeTitleBar)this.findViewById(R.id.sns_friend_list_form_titleBar);
		// 返回按钮的初始化及事件处理
		this.findFriendResultTitlebar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		this.findFriendResultTitlebar.getLeftBackButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){finish();}
		});
		// 标题栏title的初始化
		this.findFriendResultTitlebar.getTitleView().setVisibility(View.GONE);
		this.findFriendResultTitlebar.getMiddleTitle().setVisibility(View.VISIBLE);
		this.findFriendResultTitlebar.getMiddleTitle().setText(this.getString(R.string.sns_friend_list_form_title));
	}
	
	private void _initRecyclerView()
	{
		// use this setting to improve performance
		friendListView.setHasFixedSize(true);

		// divider
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this
				, DividerItemDecoration.VERTICAL);
		// Divider drawn between rows using a custom drawable in place of the default one.
		itemDecoration.setDrawable(
				ContextCompat.getDrawable(this, R.drawable.sns_find_friend_result_recyclerview_divider2));
		friendListView.addItemDecoration(itemDecoration);
		
		// 设置布局管理器
		friendListView.setLayoutManager(new LinearLayoutManager(this));

		// Tapping a row opens the friend info screen for that entry; the position maps straight
		// into friendInfoList, and a null entry is ignored.
		friendListViewAdapter = new RecyclerViewLinearAdapter(this, new ARecyclerViewAdapter.OnItemClickListener(){
			@Override
			public void OnClick(int position) 
			{
				// 将要查看好友信息的朋友对象
				RosterElementEntity re = friendInfoList.get(position);
				if(re != null)
				{
					FindFriendResultActivity2.this.startActivity(IntentFactory.createFriendInfoIntent(FindFriendResultActivity2.this
							, re));
				}
			}
		});
		// 设置Adapter
		friendListView.setAdapter(friendListViewAdapter);
		// 让数据的改变及时反馈到listview上
		friendListViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initListeners()
	{
		btnRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Asks for confirmation first, since a refresh replaces the current matches.
				// Cancel passes a null listener, so it only closes the dialog.
				new AlertDialog.Builder(FindFriendResultActivity2.this)
						.setTitle(FindFriendResultActivity2.this.$$(R.string.general_prompt))
						.setMessage(FindFriendResultActivity2.this.$$(R.string.find_result_refresh))
						.setPositiveButton(FindFriendResultActivity2.this.$$(R.string.general_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Re-runs the inherited loadData with the same stored
										// filter codes.
										FindFriendResultActivity2.this.loadData();
									}
								})
						.setNegativeButton(FindFriendResultActivity2.this.$$(R.string.general_cancel)
								, null)
						.show();
			}});
	}
	
	private class RecyclerViewLinearAdapter extends ARecyclerViewAdapter<RosterElementEntity>
	{
		// 异步头像加载对象
		private AsyncBitmapLoader asyncLoader = null;
		
		public RecyclerViewLinearAdapter(final Activity context, ARecyclerViewAdapter.OnItemClickListener onItemClickListener)
		{
			super(context, R.layout.sns_friend_result_list_item2, onItemClickListener);
			
			// Avatars are cached under the user avatar directory; the trailing slash lets a file
			// name be appended directly.
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
		}

		@Override
		protected ArrayList<RosterElementEntity> createListData()
		{
			return FindFriendResultActivity2.this.friendInfoList;
		}
	
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			//使用自定义的布局文件作为Item的布局
			View v = layoutInflater.inflate(itemResId, parent, false);
			return new LinearViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
    		super.onBindViewHolder(holder, position);
    	
    		final LinearViewHolder linearHolder = (LinearViewHolder)holder;
    		// listData is the list handed over through createListData and setListData, i.e.
    		// friendInfoList.
    		RosterElementEntity re = listData.get(position);
    		// 设置昵称 
    		linearHolder.viewNikcName.setText(re.getNickname());
    		// 设置uid或个性签名
    		if(!CommonUtils.isStringEmpty(re.getWhatsUp(), true))
    		{
    			// A non-blank signature replaces the uid: the uid label is hidden and the
    			// signature goes into the uid text view. Otherwise the label shows and the uid is
    			// displayed.
    			linearHolder.viewUserUidLabel.setVisibility(View.GONE);
    			linearHolder.viewUserUid.setText(re.getWhatsUp());
    		}
    		else
    		{
    			linearHolder.viewUserUidLabel.setVisibility(View.VISIBLE);
    			linearHolder.viewUserUid.setText(re.getUser_uid());
    		}
    		// 设置默认头像
    		linearHolder.viewAdavar.setImageResource(R.drawable.default_avatar_yuan_50_3x);
    		// 设置（男/女）/（在线/离线）文本框
    		linearHolder.viewOnlineFlag.setVisibility(re.isOnline()?View.VISIBLE:View.GONE);
    		// The online and offline flags are exclusive, as are the two gender flags below; any
    		// user for whom isMan is false shows the woman flag.
    		linearHolder.viewOfflineFlag.setVisibility(re.isOnline()?View.GONE:View.VISIBLE);
    		linearHolder.viewSexManFlag.setVisibility(re.isMan()?View.VISIBLE:View.GONE);
    		linearHolder.viewSexWomanFlag.setVisibility(re.isMan()?View.GONE:View.VISIBLE);
    		// 异步头像加载
    		if(!CommonUtils.isStringEmpty(re.getUserAvatarFileName(), true))
    		{
    			// Requests a 140x140 avatar from the uid's download URL, saved under its file
    			// name. The default avatar set just before stays until a bitmap arrives, so a
    			// reused holder does not keep an earlier row's image. The callback later sets the
    			// bitmap and refreshes the whole list.
    			Bitmap cacheImage = asyncLoader.loadBitmap(linearHolder.viewAdavar, AvatarHelper.getUserAvatarDownloadURL(context, re.getUser_uid()), re.getUserAvatarFileName(), new AsyncBitmapLoader.ImageCallBack(){
    			    @Override
    			    public void imageLoad(ImageView imageView, Bitmap bitmap) {
    			    	imageView.setImageBitmap(bitmap);
    			    	// update the associated list view
    			    	RecyclerViewLinearAdapter.this.notifyDataSetChanged();
    			    }}, 140, 140);
    			// A non-null return means the bitmap was already available, so it is shown at
    			// once; otherwise the callback supplies it.
    			if(cacheImage != null)
    			{
    				linearHolder.viewAdavar.setImageBitmap(cacheImage);
    			}
    		}
		}

		@Override
		protected void dataSetChanged()
		{
			// 查看返回的friendlist是否为空
			if(getItemCount() <= 0)
			{
				// 列表中没有"查找新朋友“记录，就显示“无结果”提示View
				llNoAlarms.setVisibility(View.VISIBLE);
				// With zero rows the list is hidden behind the no-result view, as happens when a
				// parse result of null has been turned into an empty list.
				friendListView.setVisibility(View.GONE);
			}
			else
			{
				// 有"查找新朋友“记录，就显示结果列表
				llNoAlarms.setVisibility(View.GONE);
				friendListView.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Caches each row's child views once, so binding does no repeated findViewById lookups.
		 */
		class LinearViewHolder extends RecyclerView.ViewHolder
		{
			private TextView viewNikcName = null;
			private TextView viewUserUid = null;
			private ImageView viewAdavar = null;
			private TextView viewUserUidLabel = null;
			
			private TextView viewSexManFlag = null;
			private TextView viewSexWomanFlag = null;
			
			private TextView viewOnlineFlag = null;
			private TextView viewOfflineFlag = null;

			public LinearViewHolder(View itemView)
			{
				super(itemView);
				
				viewNikcName = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_nickname);
				viewUserUid = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_uid);
				viewAdavar = (ImageView) itemView.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
				viewUserUidLabel = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_uidLabel);
				
				viewSexManFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_sexManFlagView);
				viewSexWomanFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView);

				viewOnlineFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView);
				viewOfflineFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_statusOfflineFlagView);
			}
		}
	}
	
	/**
	 * Sends gender before online status, the reverse of the intent order, along with the local
	 * user's uid, and returns the server result unchanged.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 调用网络API获得随机查找的好友列表数据
		DataFromServer dfs = HttpRestHelper.submitGetRandomFindFriendsToServer(
				MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid()
				// 性别条件："-1","0","1"形式的字符串
				, maleForInit
				// 在线状态条件："-1","0","1"形式的字符串
				, onlineStatusForInit);

		return dfs;
	}

	@Override
	protected void refreshToView(Object datas)
	{
		// 把返回的json串解析回DTO对象
		if(datas != null)
		{
			// A non-null datas is cast to the JSON string from the server. When datas is null, the
			// else branch only shows a no-result alert and keeps the current list.
			ArrayList<RosterElementEntity> friendList = HttpRestHelper.parseGetRandomFindFriendsFromServer((String)datas);

			// 用于刷新界面的数据
			this.friendInfoList = friendList == null ? new ArrayList<RosterElementEntity>() : friendList;
			// A null parse result becomes an empty list, so the field stays non-null and the empty
			// view can show. The adapter is given the new list because the one it held is no
			// longer the field.
			this.friendListViewAdapter.setListData(this.friendInfoList);
			this.friendListViewAdapter.notifyDataSetChanged();
		}
		else
		{
			// 随机匹配未找到时：提示用户无结果
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.general_prompt))
					.setMessage(this.$$(R.string.fint_result_no_result))
					.setPositiveButton(this.$$(R.string.general_ok), null)
					.show();
		}
	}
}
