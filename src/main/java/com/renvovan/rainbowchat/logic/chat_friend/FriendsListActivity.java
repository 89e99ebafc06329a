/*
 * Shows the friend list by binding the adapter straight to the list object held by
 * FriendsListProvider, so any change to it appears after a redraw. queryData hands that shared
 * list to refreshToView, which adds an observer that redraws on the UI thread whenever the list
 * changes; onDestroy removes the observer again. The title bar's refresh button only starts a
 * server refresh, and the redraw comes through that observer. Tapping a row opens a chat with that
 * friend, and the adapter switches between the list and an empty-list hint as the item count
 * changes.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 好友列表界面：显示好友列表数据模型（FriendsListProvider）中的好友，好友列表变化时自动刷新；
 * 标题栏“刷新”按钮从服务端重新获取好友列表；点击好友进入与其聊天的界面.
 */
public class FriendsListActivity extends DataLoadableActivity
{
	private RecyclerView friendListView = null;
	private RecyclerViewLinearAdapter friendListViewAdapter = null;
	/** 没有好友时显示的提示 */
	private LinearLayout llNoFriends = null;

	/** 好友列表数据模型（与FriendsListProvider中的是同一对象） */
	private ArrayListObservable<RosterElementEntity> rosterData = null;
	/** 好友列表数据变化的观察者 */
	private Observer rosterDataObserver = null;

	/**
	 * The list belongs to the provider and outlives this screen, so the observer must be detached
	 * or it would keep this activity referenced and keep redrawing a destroyed adapter.
	 */
	@Override
	protected void onDestroy()
	{
		// The observer is only created in refreshToView, so it is still null if that never ran
		// with data.
		if(rosterDataObserver != null)
			rosterData.removeObserver(rosterDataObserver);
		super.onDestroy();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.sns_friends_list_titleBar;
		setContentView(R.layout.sns_friends_list);

		CustomeTitleBar titleBar = getCustomeTitleBar();
		titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		titleBar.getTitleView().setVisibility(View.GONE);
		titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		titleBar.getMiddleTitle().setText($$(R.string.sns_friends_list_title));

		// 标题栏右上角按钮：从服务端刷新好友列表
		titleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
		titleBar.getRightGeneralButton().setText("");
		titleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_refresh_t);
		titleBar.getRightGeneralButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 刷新完成后由好友列表的观察者刷新界面
				MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getFriendsListProvider()
						.refreshRosterAsync(FriendsListActivity.this);
			}
		});

		llNoFriends = (LinearLayout)findViewById(R.id.sns_friends_list_noFriendsLL);
		friendListView = (RecyclerView)findViewById(R.id.sns_friends_list_listView);
		friendListView.setHasFixedSize(true);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.sns_find_friend_result_recyclerview_divider2));
		friendListView.addItemDecoration(itemDecoration);
		friendListView.setLayoutManager(new LinearLayoutManager(this));

		// The position indexes the adapter's list, which is the provider's own list, so it must be
		// read at click time and not cached.
		friendListViewAdapter = new RecyclerViewLinearAdapter(this, new ARecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void OnClick(int position)
			{
				// 进入与该好友的聊天界面
				RosterElementEntity re = friendListViewAdapter.getListData().get(position);
				startActivity(IntentFactory.createChatIntent(FriendsListActivity.this, re.getUser_uid()));
			}
		});
		friendListView.setAdapter(friendListViewAdapter);
		friendListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * The list is not fetched here; the false argument is passed to getRosterData and the result
	 * is wrapped as a successful response for refreshToView.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 取本地已有的好友列表（登录后已从服务端获取过）
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(true);
		dfs.setReturnValue(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false));
		return dfs;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object result)
	{
		// With no result no observer is attached and the adapter keeps its empty list.
		if(result == null)
			return;

		this.rosterData = (ArrayListObservable<RosterElementEntity>)result;
		// 好友列表有变化（刷新、加好友、上下线等，可能发生在非UI线程）时刷新界面
		this.rosterDataObserver = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						friendListViewAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		this.rosterData.addObserver(this.rosterDataObserver);
		// The provider's list is handed over as is, so rows reflect later additions and removals
		// once notifyDataSetChanged runs.
		this.friendListViewAdapter.setListData(this.rosterData.getDataList());
		this.friendListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 好友列表的适配器.
	 */
	private class RecyclerViewLinearAdapter extends ARecyclerViewAdapter<RosterElementEntity>
	{
		/** 异步头像加载对象 */
		private AsyncBitmapLoader asyncLoader = null;

		public RecyclerViewLinearAdapter(Activity context, ARecyclerViewAdapter.OnItemClickListener onItemClickListener)
		{
			super(context, R.layout.sns_friend_result_list_item2, onItemClickListener);
			// Avatars are cached under the user avatar directory from AvatarHelper.
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context));
		}

		@Override
		protected ArrayList<RosterElementEntity> createListData()
		{
			return new ArrayList<RosterElementEntity>();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new LinearViewHolder(layoutInflater.inflate(itemResId, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// The base class binding runs first, before the row's own views are filled in.
			super.onBindViewHolder(holder, position);

			LinearViewHolder linearHolder = (LinearViewHolder)holder;
			RosterElementEntity re = listData.get(position);
			linearHolder.viewNickName.setText(re.getNickname());
			// 有个性签名时显示签名，否则显示ID
			if(!CommonUtils.isStringEmpty(re.getWhatsUp(), true))
			{
				linearHolder.viewUserUidLabel.setVisibility(View.GONE);
				linearHolder.viewUserUid.setText(re.getWhatsUp());
			}
			else
			{
				linearHolder.viewUserUidLabel.setVisibility(View.VISIBLE);
				linearHolder.viewUserUid.setText(re.getUser_uid());
			}
			// The online and offline flags are shown as a pair, and the same holds for the sex
			// flags: a friend for whom isMan is false shows the woman flag.
			linearHolder.viewOnlineFlag.setVisibility(re.isOnline() ? View.VISIBLE : View.GONE);
			linearHolder.viewOfflineFlag.setVisibility(re.isOnline() ? View.GONE : View.VISIBLE);
			linearHolder.viewSexManFlag.setVisibility(re.isMan() ? View.VISIBLE : View.GONE);
			linearHolder.viewSexWomanFlag.setVisibility(re.isMan() ? View.GONE : View.VISIBLE);

			// 头像：先显示默认头像，有头像文件名时异步加载
			linearHolder.viewAvatar.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			// The default avatar is set first so a recycled row never keeps the previous friend's
			// picture when this friend has none or it is still loading.
			if(!CommonUtils.isStringEmpty(re.getUserAvatarFileName(), true))
			{
				// A bitmap returned at once is shown directly; otherwise the callback redraws the
				// whole list so this row is bound again and can pick up the loaded image.
				Bitmap bm = asyncLoader.loadBitmap(linearHolder.viewAvatar, AvatarHelper.getUserAvatarDownloadURL(context, re.getUser_uid())
						, re.getUserAvatarFileName(), new AsyncBitmapLoader.ImageCallBack()
						{
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap)
							{
								RecyclerViewLinearAdapter.this.notifyDataSetChanged();
							}
						}, 140, 140);
				if(bm != null)
					linearHolder.viewAvatar.setImageBitmap(bm);
			}
		}

		@Override
		protected void dataSetChanged()
		{
			// An item count of 0 shows the no-friends hint and hides the list; any count above 0
			// does the reverse.
			llNoFriends.setVisibility(getItemCount() <= 0 ? View.VISIBLE : View.GONE);
			friendListView.setVisibility(getItemCount() <= 0 ? View.GONE : View.VISIBLE);
		}

		/**
		 * Looks up each row view once when the holder is created, so binding only sets values.
		 */
		class LinearViewHolder extends RecyclerView.ViewHolder
		{
			private TextView viewNickName = null;
			private TextView viewUserUid = null;
			private TextView viewUserUidLabel = null;
			private ImageView viewAvatar = null;
			private TextView viewSexManFlag = null;
			private TextView viewSexWomanFlag = null;
			private TextView viewOnlineFlag = null;
			private TextView viewOfflineFlag = null;

			public LinearViewHolder(View itemView)
			{
				super(itemView);
				viewNickName = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_nickname);
				viewUserUid = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_uid);
				viewUserUidLabel = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_uidLabel);
				viewAvatar = (ImageView)itemView.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
				viewSexManFlag = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_sexManFlagView);
				viewSexWomanFlag = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView);
				viewOnlineFlag = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView);
				viewOfflineFlag = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_statusOfflineFlagView);
			}
		}
	}
}
