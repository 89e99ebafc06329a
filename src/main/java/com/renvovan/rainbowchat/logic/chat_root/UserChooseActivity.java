/*
 * Shows the signed-in user's friends as a checkable list and returns the one picked to the caller
 * as a ContactMeta result, for sending a contact card. initDataFromIntent reads the purpose, chat
 * type and target uid, and initViews and _initRecyclerView then build the title bar and list. The
 * framework then runs queryData on a worker thread to turn roster entries into UserEntity rows,
 * and refreshToView on the UI thread to install them. Every notifyDataSetChanged on the adapter
 * reaches dataSetChanged, which swaps the empty-state view and enables or disables the OK button.
 * Selection lives only in each row's selected flag, which row clicks change and the OK handler
 * reads.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 单个联系人（用户/好友）选择界面。
 */
public class UserChooseActivity extends DataLoadableActivity {
	private static final String TAG = UserChooseActivity.class.getSimpleName();
	// -----------------------------------------------------------------------------------------------跳转意向的标识define-开始--
	/**
	 * 意向：要用作发送名片消息。选界的联系人，将以名片消息的形式发给好友（当然是身份认证好友）。
	 */
	public static final int USED_FOR_SEND_CONTACT_MESSAGE = 0;
	// -----------------------------------------------------------------------------------------------跳转意向的标识define-结束--
	
	// UI控件引用
	private ViewGroup addGroupLL = null;
	/**
	 * Not a separate view: initViews points it at the title bar's right general button.
	 */
	private Button btnOK = null;
	// list数据源
	private ArrayList<UserEntity> staticListData = new ArrayList<>();
	
	// 传进来的数据
	/** 进入意向（目的） */
	private int usedForForInit = -1;
	/** 会话类型 */
	private String chatTypeForInit = null;
	/** 会话目标uid（可能为null） */
	private String toIdForInit = null;
	// 列表相关
	private RecyclerViewLinearAdapter groupListAdapter;
	private RecyclerView groupListView;
	// 界面功能权限模式属性
	private boolean showCheckBox = true;
	/**
	 * Read by ContentOnClickListener at click time; only the send-contact branch of initViews sets
	 * it true, making row clicks exclusive instead of toggling.
	 */
	private boolean singleSelection = false;
	
	@Override
	protected void initDataFromIntent() {
		// The list is positional: index 0 is the purpose as an Integer, 1 the chat type and 2 the
		// target uid, which may be null; the unboxing cast below fails if index 0 is null.
		ArrayList data = IntentFactory.parseUserChooseActivityIntent(this.getIntent());
		this.usedForForInit = (Integer)data.get(0);
		this.chatTypeForInit = (String)data.get(1);
		this.toIdForInit = (String)data.get(2);
	}

	@Override
	protected void onResume() {
		// Re-runs the adapter's dataSetChanged hook, so the empty-state view and the OK button
		// state are recomputed whenever the screen comes back.
		super.onResume();
		// 调用list adapter的数据更新方法，以使数据正确显示到列表中
		this.groupListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Assigned before any getCustomeTitleBar() call below, which resolves the title bar from
		// this id.
		this.customeTitleBarResId = R.id.user_choose_list_view_titleBar;
		
		this.setContentView(R.layout.user_choose_list);
		// 初始化标题栏
		getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		// dip2px turns dp into pixels, giving the button a 15dp right margin and a 32dp height on
		// any screen density.
		WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(), 0, 0, ToolKits.dip2px(this, 15), 0);
		WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), ToolKits.dip2px(this, 32));
		
		this.addGroupLL = findViewById(R.id.user_choose_list_view_addGroupLL);
		this.btnOK = getCustomeTitleBar().getRightGeneralButton();
		// The button starts disabled and greyed; dataSetChanged enables it once at least one row
		// is selected.
		this._setOkButtonEnable(false);
		
		groupListView = (RecyclerView)this.findViewById(R.id.user_choose_list_listView);
		// The selection flags are set after this call, but that order is fine because the adapter
		// reads them only when binding rows or handling clicks.
		this._initRecyclerView();

		///////////////////////////////////////////////////////////////////////////////////////////////// 根据进入意向初始化
		// 要用作发送名片消息。选界的联系人，将以名片消息的形式发给好友（当然是身份认证好友）
		if(usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
		{
			this.setTitle("选择好友");
			this.btnOK.setVisibility(View.VISIBLE);
			
			// 此模式下显示checkBox
			showCheckBox = true;
			// 此模式为单选
			singleSelection = true;
		}
		////////////////////////////////////////////////////////////////////////////////////////////////USED_FOR_SEND_CONTACT_MESSAGE逻辑分支[end]
	}
	
	/**
	 * 初始化列表控件及adapter.
	 */
	private void _initRecyclerView()
	{
		// Item layouts do not depend on adapter content, so RecyclerView may skip re-measuring
		// itself on data changes.
		groupListView.setHasFixedSize(true);
		// 为列表项添加分隔线
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.user_choose_recycleview_divider));
		groupListView.addItemDecoration(itemDecoration);
		// Without a layout manager RecyclerView lays out no rows at all.
		groupListView.setLayoutManager(new LinearLayoutManager(this));//这里用线性显示 类似于listview;可自定义布局管理器(GridLayoutManager)
		// 将数据源注入adapter
		groupListAdapter = new RecyclerViewLinearAdapter(this, null);
		// 将adapter引用注入到容器对象中
		groupListView.setAdapter(groupListAdapter);
		// 更新容器中的数据
		groupListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initListeners() {
		// 确定按钮的单击事件的响应实现
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				////////////////////////////////////////////////////// 要用作发送名片消息：将选中的联系人回传给调用者
				if(usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
				{
					// 单选模式，拿出唯一一个被选中的用户
					UserEntity ue = getSingleSelectedUser();
					// Null means no row has its flag set, so a prompt dialog is shown and the
					// screen stays open.
					if(ue != null)
					{
						Log.i(TAG, "【好友选择】选择完成，uid="+ue.getUser_uid()+", uname="+ue.getNickname());

						// 将返回值返回给目标界面
						int resultCode= Activity.RESULT_OK;
						Intent resultIntent = new Intent();
						// 将选面的联系人作为此界面的回传值
						resultIntent.putExtra("selected_user", new ContactMeta(ue.getUser_uid(), ue.getNickname()));
						setResult(resultCode, resultIntent);

						// 关闭此界面
						finish();
					}
					else
					{
						WidgetUtils.showWithDialog(UserChooseActivity.this, $$(R.string.general_prompt), "选择结果是空的！");
					}
				}
				/////////////////////////////////////////////////////// USED_FOR_SEND_CONTACT_MESSAGE逻辑分支[end]
			}
		});
	}
	
	/**
	 * 单选模式下，返回当前被选中的唯一一个用户.
	 * 
	 * @return
	 */
	private UserEntity getSingleSelectedUser()
	{
		// Returns the first selected row; single-selection clicks clear all other rows first, so
		// there is at most one.
		Iterator<UserEntity> it = this.groupListAdapter.getListData().iterator();
		while(it.hasNext())
		{
			UserEntity ue = it.next();
			if(ue.isSelected())
				return ue;
		}
		return null;
	}
	
	/**
	 * 返回当前界面中被选中的用户信息.
	 *
	 * @return
	 */
	private ArrayList<UserEntity> getSelectedItems()
	{
		// Keeps list order; the result is empty, not null, when nothing is selected.
		ArrayList<UserEntity> res = new ArrayList<UserEntity>();
		for(UserEntity gItem : this.groupListAdapter.getListData())
		{
			if(gItem.isSelected())
				res.add(gItem);
		}
		return res;
	}
	
	/**
	 * 查当前界面的被选中用户数量.
	 *
	 * @return
	 */
	public int getSelectedCount()
	{
		// A linear scan of every row on each call; dataSetChanged calls this after every list
		// change.
		int selCount = 0;
		for(UserEntity gItem : this.groupListAdapter.getListData())
		{
			if(gItem.isSelected())
				selCount ++;
		}
		return selCount;
	}

	/**
	 * 将确定按钮重置为不可用状态。
	 */
	private void _resetOkButton()
	{
		this.btnOK.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		this.btnOK.setTextColor(getResources().getColor(R.color.white_50transparent));
		this.btnOK.setEnabled(false);
		this.btnOK.setText("确定");
	}
	/**
	 * The enabled branch changes colours and the enabled state only; the disabled branch also
	 * resets the label to the plain "确定".
	 */
	private void _setOkButtonEnable(boolean enable)
	{
		if(enable!=false)
		{
			btnOK.setBackgroundResource(R.drawable.common_btn_red_2018);
			btnOK.setTextColor(getResources().getColor(R.color.white));
			this.btnOK.setEnabled(true);
		}
		else
		{
			this._resetOkButton();
		}
	}

	/**
	 * For example, three selected rows in a purpose other than send-contact give the label
	 * "确定(3)"; send-contact mode is single-select, so it never shows a count.
	 */
	private void setOkButtonForSelected(int selectedCount) {
		if(selectedCount > 0) {
			this._setOkButtonEnable(true);
			if(usedForForInit==USED_FOR_SEND_CONTACT_MESSAGE) {
				this.btnOK.setText("确定");
			} else {
				this.btnOK.setText("确定("+selectedCount+")");
			}
		} else {
			this._setOkButtonEnable(false);
		}
	}

	/**
	 * 执行数据异步加载的具体方法。
	 * <p>
	 * 父界面框架中，会把本Task State.PENDING时直接调用本方法进行数据的真实获取，即耗时的网络操作在此进行即可. 
	 * 这部分操作框架会自动放在工作线程中运行，所以本方法内，<b>请不要有任何和ui界面相关的操作代码(因为并不在ui线程里运行)</b>.
	 */
	@Override
	protected DataFromServer queryData(String... arg0)
	{
		// For any other purpose this returns a fresh DataFromServer with no success flag or value
		// set here.
		DataFromServer returnValue = new DataFromServer();
		
		if(this.usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
		{
			returnValue.setSuccess(true);

			// A local list that shadows the field; the field itself is replaced only in
			// refreshToView on the UI thread.
			ArrayList<UserEntity> staticListData = new ArrayList<>();
			
			ArrayListObservable<RosterElementEntity> friendsDatalist = MyApplication.getInstance(this)
				.getIMClientManager().getFriendsListProvider()
					.getRosterData(this, false);
			if(friendsDatalist != null && friendsDatalist.getDataList().size() > 0) {
				for(RosterElementEntity friend: friendsDatalist.getDataList()) {
					// Drops the person already being chatted with: in a friend or guest chat with
					// toIdForInit "42", the roster entry with uid "42" is skipped. Other chat
					// types keep every friend.
					if((chatTypeForInit.equals(Const.CHAT_TYPE_FREIDN$CHAT)
							|| chatTypeForInit.equals(Const.CHAT_TYPE_GUEST$CHAT))
							&& toIdForInit != null
							&& toIdForInit.equals(friend.getUser_uid())) {
						// 不把当前聊天的userid加入到list中
					} else {
						// 转换为列表项实体（初始为未选中状态）
						UserEntity friendEntity = constructFromRosterElement(friend);
						if(friendEntity != null) {
							staticListData.add(friendEntity);
						}
					}
				}
			}

			// An empty roster yields an empty list, not null, so refreshToView shows the
			// empty-state view.
			returnValue.setReturnValue(staticListData);
		}

		return returnValue;
	}
	
	/**
	 * 执行数据异步加载成功后，真实将数据内容进行更新。
	 * <p>
	 * 此方法应该和loadDataFromServer成对使用。<br>
	 * 本方法内将在UI主线程中运行，所以耗时操作请勿在此进行。
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object obj)
	{
		// 填充数据给控件等后续...
		if(this.usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
		{
			// A null result becomes an empty list, so the adapter never receives null.
			this.staticListData = (obj == null ? new ArrayList<>(): (ArrayList<UserEntity>) obj);
		}
		////////////////////////////////////////////////////// USED_FOR_SEND_CONTACT_MESSAGE逻辑分支[end]
		
		// 更新list显示
		groupListAdapter.setListData(staticListData);
		// Triggers dataSetChanged, which updates the empty-state view and resets the OK button for
		// the new rows.
		groupListAdapter.notifyDataSetChanged();
	}

	private UserEntity constructFromRosterElement(RosterElementEntity r) {
		if(r != null) {
			// A Gson round trip copies every serialized RosterElementEntity field into a new
			// UserEntity; the transient selected flag is not part of the JSON.
			String s = new Gson().toJson(r);
			UserEntity e = new Gson().fromJson(s, UserEntity.class);
			// Set explicitly because the field initializer may not run when Gson builds the
			// instance.
			e.setSelected(false);
			return e;
		} else {
			return null;
		}
	}
	
	/**
	 * 用户列表项实体.
	 */
	public class UserEntity extends RosterElementEntity
	{
		/** 
		 * 是否选中标识。
		 * <p>
		 * 非序列化的哦。 */
		private transient boolean selected = false;
		
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Binds UserEntity rows to user_choose_list_item views and hands row clicks and avatar clicks
	 * to the two shared listener objects below.
	 */
	private class RecyclerViewLinearAdapter extends ARecyclerViewAdapter<UserEntity>
	{
		private ContentOnClickListener contentOnClickListener = new ContentOnClickListener();
		private HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();

		private AsyncBitmapLoader asyncLoader;
		
		public RecyclerViewLinearAdapter(Activity context, OnItemClickListener onItemClickListener)
		{
			super(context, R.layout.user_choose_list_item, onItemClickListener);
			
			// Avatars are cached as files in the user-avatar folder; the trailing slash lets the
			// loader append file names directly.
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
		}

		@Override
		protected ArrayList<UserEntity> createListData() {
			// Supplies the activity's current list when the adapter is built; refreshToView later
			// swaps it through setListData.
			return staticListData;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new LinearViewHolder(layoutInflater.inflate(itemResId, parent, false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			super.onBindViewHolder(holder, position);
			
			final LinearViewHolder linearViewHolder = (LinearViewHolder) holder;
			final UserEntity rowData = listData.get(position);

			if(showCheckBox)
				linearViewHolder.cbSelect.setVisibility(View.VISIBLE);
			else
				linearViewHolder.cbSelect.setVisibility(View.GONE);
			linearViewHolder.viewName.setText(rowData.getNickname());
			linearViewHolder.viewId.setText("ID："+rowData.getUser_uid());
			// The checkbox only mirrors the model; no listener is set on it here, and selection
			// changes through row clicks.
			linearViewHolder.cbSelect.setChecked(rowData.isSelected());
			
			/////////////////////////////////////// 头像
			linearViewHolder.viewAvatar.setImageDrawable(linearViewHolder.defaultAvatar);
			// The default avatar is set first so a recycled holder never keeps the previous row's
			// picture when this user has no avatar file or the load is still pending.
			if(!CommonUtils.isStringEmpty(rowData.getUserAvatarFileName(), true))
			{
				// 加载头像bitmap
				Bitmap avatar = asyncLoader.loadBitmap(linearViewHolder.viewAvatar
						, AvatarHelper.getUserAvatarDownloadURL(context, rowData.getUser_uid())
						, rowData.getUserAvatarFileName()
						, new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						imageView.setImageBitmap(bitmap);
						// Rebinds every row after a download so the bitmap, now cached, is picked
						// up in the correct holder.
						notifyDataSetChanged();
					}
				}, 135, 135);//头像分辨率为135*135就够了
				// 有缓存bitmap，则显示之
				if (avatar != null)
					linearViewHolder.viewAvatar.setImageBitmap(avatar);
			}
			
			// One listener instance is shared by all rows, so the row's data is stored into it
			// just before each click is handled.
			linearViewHolder.layoutOfGotochat.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					contentOnClickListener.setContentData(rowData);
					contentOnClickListener.onClick(v);
				}
			});
			linearViewHolder.viewAvatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					headIconOnClickListener.setContentData(rowData);
					headIconOnClickListener.onClick(v);
				}
			});
		}

		@Override
		protected void dataSetChanged() {
			// Shows the empty-state view when there are no rows, otherwise the list, then
			// re-derives the OK button state from the current selection.
			if (getItemCount() > 0)
			{
				addGroupLL.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
			else
			{
				addGroupLL.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}
			// 按钮点亮
			setOkButtonForSelected(getSelectedCount());
		}
		
		/**
		 * Clears every row's flag; used before selecting a row in single-selection mode.
		 */
		private void deSelectedAll()
		{
			for(UserEntity userEntity:this.getListData())
			{
				userEntity.setSelected(false);
			}
		}
		
		class LinearViewHolder extends RecyclerView.ViewHolder
		{
			private ViewGroup layoutOfGotochat = null;
			private TextView viewName = null;
			private TextView viewId = null;
			private CheckBox cbSelect = null;
			private ImageView viewAvatar = null;
			private Drawable defaultAvatar = null;

			public LinearViewHolder(View v)
			{
				super(v);

				this.layoutOfGotochat = (ViewGroup)v.findViewById(R.id.user_choose_list_item_contentLL);
				this.viewName = (TextView)v.findViewById(R.id.user_choose_list_item_nameView);
				this.viewId = (TextView)v.findViewById(R.id.user_choose_list_item_idView);
				this.cbSelect = (CheckBox)v.findViewById(R.id.user_choose_list_item_selectCb);
				this.viewAvatar= (ImageView)v.findViewById(R.id.user_choose_list_item_imageView);
				// Captured once from the layout's initial image, so it stays the placeholder even
				// after a bitmap is set on this view.
				this.defaultAvatar = this.viewAvatar.getDrawable();
			}
		}

		/**
		 * 列表item整块被单击的事件响应监听器.
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{
			private UserEntity contentData = null;

			public void setContentData(UserEntity contentData) {
				this.contentData = contentData;
			}
			
			@Override
			public void onClick(View v)
			{
				// Null only before any row click has stored data, in which case the click is
				// ignored.
				if(contentData != null)
				{
					// 多选模式：切换选中状态
					if(!singleSelection)
						contentData.setSelected(!contentData.isSelected());
					// 单选模式
					else
					{
						// Clearing all rows first keeps at most one selected; tapping the selected
						// row again leaves it selected.
						deSelectedAll();
						contentData.setSelected(true);
					}
					// 更新列表UI
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * 列表item中头像被单击的事件响应监听器。
		 */
		private class HeadIconOnClickListener implements View.OnClickListener
		{
			private UserEntity contentData = null;
			
			public void setContentData(UserEntity contentData) {
				this.contentData = contentData;
			}
			
			@Override
			public void onClick(View v)
			{
				// Rows with a null uid are ignored; otherwise an async lookup is started for that
				// uid.
				if(contentData != null && contentData.getUser_uid() != null)
				{
					// 根据UID显示之
					(new QueryFriendInfo(context)).execute(false, null, contentData.getUser_uid());
				}
			}
		}
	}
}
