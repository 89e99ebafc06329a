/*
 * Lists group members or friends and lets the user pick entries, in one of four modes read from
 * the Intent: building a new group from local friends, viewing members (or, for the owner,
 * removing them), inviting friends not yet in the group, and choosing a new owner.
 * initDataFromIntent stores the mode, group id and owner flag, and initViews, initListeners,
 * queryData and refreshToView all branch on them. queryData fetches the local roster or the
 * server's member list, and refreshToView filters it into staticListData for the adapter. Each
 * GroupMemberEntity's selected flag holds the selection, and every adapter refresh recounts it to
 * set the OK button. The OK button starts SubmitCreateGroupAsyncTask or OperationsAsyncTask, which
 * update the cached group, add local system messages, set the activity result and finish.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 群成员查看、管理、邀请、创建群聊时选择好友用的Activity。
 *
 *<p>
 * 注意：本Activity支持多种“使用方式”，故代码较长。
 */
public class GroupMemberActivity extends DataLoadableActivity
{
	/** 本泛型类的tag，方便log输出 */
	private static final String TAG = GroupMemberActivity.class.getSimpleName();
	
	/**
	 * Mode codes that arrive as the first value parsed from the Intent; every mode-dependent
	 * branch in this class compares usedForForInit against them.
	 */
	public static final int USED_FOR_CREATE_GROUP = 0;				// 创建群聊
	public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS = 1;	// 查看群成员和管理群成员
	public static final int USED_FOR_INVITE_MEMBERS = 2;			// 邀请新成员
	public static final int USED_FOR_TRANSFER = 3;			   		// 群主转让时选择新主人
	
	/**
	 * Placeholder layout shown in place of the list whenever the adapter holds no rows; the
	 * adapter's notifyDataSetChanged switches between the two.
	 */
	private ViewGroup addGroupLL = null;
	/**
	 * The title bar's right button; its text, colors and enabled state are rewritten on every
	 * adapter refresh through setOkButtonForSelected.
	 */
	private Button btnOK = null;
	private ListView groupListView = null;
	/**
	 * Backing list that the adapter's createListData returns and refreshToView replaces; each
	 * entry carries its own selected flag, which is the only record of what the user picked.
	 */
	private ArrayList<GroupMemberEntity> staticListData = null;
	private GroupMemberListAdapter groupListAdapter = null;
	/** 本界面用于干嘛啦？分别是“0新建群聊、1查看群成员和管理群成员、2邀请新成员、3群主转让时选择新主人”，完全看Intent传进来的意向 */
	private int usedForForInit = -1;
	/**
	 * Group id from the Intent; it is copied onto entities built from roster entries and used for
	 * member queries, owner lookups and submits.
	 */
	private String gidForInit = null;
	/**
	 * Splits view mode into read-only and manage; set to false after a successful ownership
	 * transfer.
	 */
	private boolean isGroupOwnerForInit = false;
	/**
	 * Stays true unless the mode is view and the user is not the owner; it also decides which
	 * click listener each row gets in getView.
	 */
	private boolean showCheckBox = true;
	/**
	 * True only in transfer mode, where a row click clears every other selection instead of
	 * toggling.
	 */
	private boolean singleSelection = false;
	
	/**
	 * The later setup steps read these three fields, so this must run before initViews; the casts
	 * assume the parsed list holds an Integer, a String and a Boolean at indexes 0 to 2, and a
	 * null Integer or Boolean would throw on unboxing.
	 */
	@Override
	protected void initDataFromIntent()
	{
		// 解析Intent传进来的参数
		ArrayList<Object> thisIntentData = IntentFactory.parseGroupMemberActivityIntent(getIntent());
		this.usedForForInit = (Integer) thisIntentData.get(0);
		this.gidForInit = (String) thisIntentData.get(1);
		this.isGroupOwnerForInit = (Boolean) thisIntentData.get(2);
		// for debug
		Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit="+usedForForInit+", gidForInit="+gidForInit+", isGroupOwnerForInit="+isGroupOwnerForInit);
	}
	
	/**
	 * Refreshing here also reruns the adapter's override, which resets the empty-state placeholder
	 * and the OK button from the current selection.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		this.groupListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the title bar and list, then sets the title, button visibility and checkbox mode for
	 * the current mode.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = -1;
		
		setContentView(R.layout.groupchat_groupmember_list);
		
		CustomeTitleBar customeTitleBar = (CustomeTitleBar)findViewById(R.id.groupchat_groupmember_list_view_titleBar);
		customeTitleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		customeTitleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
		customeTitleBar.getTitleView().setVisibility(View.GONE);
		customeTitleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		// The right button gets a 15dp end margin and a 32dp height, converted to pixels for this
		// screen's density.
		WidgetUtils.setMargins(customeTitleBar.getRightGeneralButton(), 0, 0, ToolKits.dip2px(GroupMemberActivity.this, 15), 0);
		WidgetUtils.setHeight(customeTitleBar.getRightGeneralButton(), ToolKits.dip2px(GroupMemberActivity.this, 32));
		
		this.addGroupLL = (ViewGroup) this.findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);
		// btnOK must be assigned before _setOkButtonEnable runs, because that method and
		// _resetOkButton dereference it; the button starts disabled with its mode's default text.
		this.btnOK = customeTitleBar.getRightGeneralButton();
		this._setOkButtonEnable(false);
		
		groupListView = (ListView) findViewById(R.id.groupchat_groupmember_list_listView);
		// An existing list is kept. Otherwise an empty one is created, so the adapter, whose
		// createListData returns this field, gets a list instead of null.
		if(this.staticListData == null)
			this.staticListData = new ArrayList<GroupMemberEntity>();
		this.groupListAdapter = new GroupMemberListAdapter(this);
		groupListView.setAdapter(groupListAdapter);

		// Create mode shows the button and checkboxes. Invite and transfer modes leave the button
		// visible, as set above, and showCheckBox at its default of true.
		if(this.usedForForInit == USED_FOR_CREATE_GROUP)
		{
			customeTitleBar.getMiddleTitle().setText("创建群聊");

			this.btnOK.setVisibility(View.VISIBLE);

			this.showCheckBox = true;
		}
		else if(this.usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS)
		{
			// 如果不是群主就只是“查看群成员”功能
			if(!this.isGroupOwnerForInit)
			{
				customeTitleBar.getMiddleTitle().setText("查看群员");
				
				this.btnOK.setVisibility(View.GONE);
				
				this.showCheckBox = false;
			}
			// 群主的话就要有“管理群成员”功能
			else
			{
				customeTitleBar.getMiddleTitle().setText("管理群员");

				this.btnOK.setVisibility(View.VISIBLE);
				
				this.showCheckBox = true;
			}
		}
		else if(this.usedForForInit == USED_FOR_INVITE_MEMBERS)
		{
			customeTitleBar.getMiddleTitle().setText("邀请入群");
		}
		else if(this.usedForForInit == USED_FOR_TRANSFER)
		{
			customeTitleBar.getMiddleTitle().setText("选择新群主");
			// Transfer mode keeps checkboxes but makes selection exclusive, because only one new
			// owner can be chosen.
			this.singleSelection = true;
		}
	}

	/**
	 * The OK button's action depends only on the mode and owner flag captured at startup; the data
	 * sent is read from the selected flags at click time.
	 */
	@Override
	protected void initListeners()
	{
		// 确定按钮点击时的事件处理
		this.btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(usedForForInit == USED_FOR_CREATE_GROUP)
				{
					// The disabled button normally blocks clicks with no selection, but this check
					// still warns instead of submitting an empty group.
					ArrayList<GroupMemberEntity> dataForSubmit = getSelectedItems();
					if(dataForSubmit.size() > 0)
					{
						new SubmitCreateGroupAsyncTask().execute();
					}
					else
					{
						WidgetUtils.showToast(GroupMemberActivity.this, "请选择要加入群聊的好友！", WidgetUtils.ToastType.WARN);
					}
				}
				else if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS)
				{
					if(isGroupOwnerForInit)
					{
						// Removal sends a list of [gid, uid, nickname] lists with action code 1; a
						// non-owner's click does nothing, and in that case the button is hidden
						// anyway.
						ArrayList<ArrayList> dataForSubmit = getSelectedItemsSimple();
						if(dataForSubmit != null && dataForSubmit.size() > 0)
						{
							// 首个参数是“系统指令常量”：1表示删除群成员
							new OperationsAsyncTask().execute(1, dataForSubmit);
						}
					}
				}
				else if(usedForForInit == USED_FOR_INVITE_MEMBERS)
				{
					// Invite has no size check here; the button is only enabled when at least one
					// row is selected.
					ArrayList<ArrayList> dataForSubmit = getSelectedItemsSimple();
					// 首个参数是“系统指令常量”：2表示邀请入群
					new OperationsAsyncTask().execute(2, dataForSubmit);
				}
				else if(usedForForInit == USED_FOR_TRANSFER)
				{
					// 首个参数是“系统指令常量”：3表示转让群主
					new OperationsAsyncTask().execute(3);
				}
			}
		});
	}

	/**
	 * 获取单选模式下被选中的那一项。
	 *
	 * @return 第一个被选中的项，没有选中项时返回null
	 */
	private GroupMemberEntity getSingleSelectedUser()
	{
		// 用于构造最终返回的数据
		GroupMemberEntity rg = null;

		// 拿出列表数据，并逐个判断是否选中了（被勾上了）
		ArrayList<GroupMemberEntity> listDataTemp = this.groupListAdapter.getListData();
		// Returns the first selected entity in list order, or null when none is selected; in
		// single-selection mode at most one flag is ever true.
		Iterator<GroupMemberEntity> it = listDataTemp.iterator();
		while(it.hasNext())
		{
			GroupMemberEntity gme = it.next();
			// 本项被选中了
			if(gme.isSelected())
			{
				rg = gme;
				break;
			}
		}
		return rg;
	}

	/**
	 * 获取被选中的项的简化数据（每项为gid、uid和昵称构成的List）。
	 *
	 * @return return 选中的项构成的List
	 */
	private ArrayList<ArrayList> getSelectedItemsSimple()
	{
		// 用于构造最终返回的数据
		ArrayList<ArrayList> rl = new ArrayList<ArrayList>();

		// 拿出列表数据，并逐个判断是否选中了（被勾上了）
		ArrayList<GroupMemberEntity> listDataTemp = this.groupListAdapter.getListData();
		// Returns a new list, empty when nothing is selected; each inner list is untyped and holds
		// group id, uid and nickname in that order, the shape OperationsAsyncTask passes on to
		// HttpRestHelper.
		Iterator<GroupMemberEntity> it = listDataTemp.iterator();
		while(it.hasNext())
		{
			GroupMemberEntity gme = it.next();
			// 本项被选中了
			if(gme.isSelected())
			{
				// 这里只添加本项的gid、uid和昵称
				ArrayList ret = new ArrayList();
				ret.add(gme.getG_id());
				ret.add(gme.getUser_uid());
				ret.add(gme.getNickname());

				rl.add(ret);
			}
		}
		return rl;
	}

	/**
	 * 获取有哪些被选中的项的数据对象实例来。
	 *
	 * @return return 选中的项构成的List
	 */
	private ArrayList<GroupMemberEntity> getSelectedItems()
	{
		// 用于构造最终返回的数据
		ArrayList<GroupMemberEntity> rl = new ArrayList<GroupMemberEntity>();

		// 拿出列表数据，并逐个判断是否选中了（被勾上了）
		ArrayList<GroupMemberEntity> listDataTemp = this.groupListAdapter.getListData();
		// The returned list is new, but its elements are the adapter's own entity objects, so
		// appending to it (as constructMembersForCreateGroup does) leaves the displayed list
		// unchanged.
		Iterator<GroupMemberEntity> it = listDataTemp.iterator();
		while(it.hasNext())
		{
			GroupMemberEntity gme = it.next();
			// 本项被选中了
			if(gme.isSelected())
			{
				rl.add(gme);
			}
		}
		return rl;
	}

	/**
	 * Counts selected flags across the whole adapter list; the adapter's notifyDataSetChanged
	 * calls this to size the button label.
	 */
	public int getSelectedCount()
	{
		int selectedCount = 0;
		
		ArrayList<GroupMemberEntity> listDataTemp = this.groupListAdapter.getListData();
		for(GroupMemberEntity m : listDataTemp)
		{
			if(m.isSelected())
				selectedCount ++;
		}

		return selectedCount;
	}

	/**
	 * Puts the button in its disabled look: transparent red background, white_50transparent text
	 * color and not clickable; the text becomes "删除" only for an owner in manage mode, otherwise
	 * "确定".
	 */
	private void _resetOkButton()
	{
		btnOK.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		btnOK.setTextColor(getResources().getColor(R.color.white_50transparent));
		btnOK.setEnabled(false);

		if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS && isGroupOwnerForInit)
		{
			btnOK.setText("删除");
		}
		else
		{
			btnOK.setText("确定");
		}
	}

	/**
	 * Enabling changes only style and clickability and leaves the text to the caller; disabling
	 * delegates to _resetOkButton, which also resets the text.
	 */
	private void _setOkButtonEnable(boolean enable)
	{
		if(enable)
		{
			btnOK.setBackgroundResource(R.drawable.common_btn_red_2018);
			btnOK.setTextColor(getResources().getColor(R.color.white));
			btnOK.setEnabled(true);
		}
		else
		{
			_resetOkButton();
		}
	}

	/**
	 * For example, an owner managing members with 3 rows selected sees "删除(3)", an inviter with 2
	 * selected sees "确定(2)", and transfer mode shows plain "确定" since at most one row is selected;
	 * zero selected disables the button.
	 */
	private void setOkButtonForSelected(int selectedCount)
	{
		if(selectedCount > 0)
		{
			_setOkButtonEnable(true);

			if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS && isGroupOwnerForInit)
			{
				btnOK.setText("删除("+selectedCount+")");
			}
			else if(usedForForInit == USED_FOR_TRANSFER)
			{
				btnOK.setText("确定");
			}
			else
			{
				btnOK.setText("确定("+selectedCount+")");
			}
		}
		else
		{
			_setOkButtonEnable(false);
		}
	}

	/**
	 * Create mode reads the local roster and marks the result successful with the list as its
	 * return value; the other three modes all request the group's member list from the server. An
	 * unknown mode returns a fresh DataFromServer with nothing set.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer dfs = new DataFromServer();
		
		if(this.usedForForInit == USED_FOR_CREATE_GROUP)
		{
			dfs.setSuccess(true);
			
			ArrayList<GroupMemberEntity> dataForOnline = new ArrayList<GroupMemberEntity>();// 好友列表
      		
      		// 读取本地的好友列表
      		ArrayListObservable<RosterElementEntity> rosters = MyApplication.getInstance(this)
      				.getIMClientManager().getFriendsListProvider().getRosterData(this, false);
			// A null or empty roster leaves the list empty, so the placeholder is shown.
			if(rosters != null && rosters.getDataList().size() > 0)
			{
				for(RosterElementEntity r : rosters.getDataList())
				{
					// Roster entries become unselected entities tagged with gidForInit; null
					// entries give null and are skipped.
					GroupMemberEntity gme = this.constructFromRosterElement(r);
					if(gme != null)
						dataForOnline.add(gme);
				}
			}
			
			dfs.setReturnValue(dataForOnline);
		}
		else if(this.usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS)
		{
			// 服务端的数据读取
			dfs = HttpRestHelper.submitGetGroupMembersListFromServer(this.gidForInit);
		}
		else if(this.usedForForInit == USED_FOR_INVITE_MEMBERS)
		{
			dfs = HttpRestHelper.submitGetGroupMembersListFromServer(this.gidForInit);
		}
		else if(this.usedForForInit == USED_FOR_TRANSFER)
		{
			dfs = HttpRestHelper.submitGetGroupMembersListFromServer(this.gidForInit);
		}
		
		return dfs;
	}
	
	/**
	 * Turns the loaded data into staticListData. Create mode receives the ready-built list; the
	 * server modes receive a String that HttpRestHelper parses into member entities.
	 */
	@Override
	protected void refreshToView(Object result)
	{		
		if(this.usedForForInit == USED_FOR_CREATE_GROUP)
		{
			staticListData = (ArrayList<GroupMemberEntity>) result;
		}
		else if(this.usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS)
		{
			// 服务端的数据读取
			if(result != null)
			{
				// A null result leaves the previous list in place.
				staticListData = HttpRestHelper.parseGetGroupMembersListFromServer((String)result);
			}
		}
		else if(this.usedForForInit == USED_FOR_INVITE_MEMBERS)
		{
			// 群已经存在的成员需要从 好友列表中排除掉 （已在群内的不能邀请入群的）
			ArrayList<GroupMemberEntity> dataForOnline = new ArrayList<GroupMemberEntity>();// 好友列表除去已在群内的成员
			
			if(result != null)
			{
				// 本群已有群员列表
				ArrayList<GroupMemberEntity> dataForOnline_gm = HttpRestHelper.parseGetGroupMembersListFromServer((String)result);// 群内的成员
				ArrayListObservable<RosterElementEntity> dataForOnline_rd = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false);// 好友列表
				// Keeps only friends absent from the member list: each friend is compared with
				// every member, a match breaks out, and reaching the last index without a match
				// adds the friend. For example, members [A, B] and friends [B, C]: B matches at
				// i=1 and is skipped; C fails at i=0 and i=1, and i=1 is the last index, so only C
				// is added.
				for(RosterElementEntity friend : dataForOnline_rd.getDataList())
				{
					for(int i = 0; i < dataForOnline_gm.size(); i++)
					{
						GroupMemberEntity member = dataForOnline_gm.get(i);
						// 判断当前member是否就是当前好友
						boolean matched = friend.getUser_uid().equals(member.getUser_uid());
						if(matched)
						{
							Log.i(TAG, "[i="+i+"]A正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()+"， 匹配了吗？"+matched);
							break;
						}
						else
							Log.i(TAG, "[i="+i+"]B正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()+"， 匹配了吗？"+matched);
						
						// 循环到最后仍然还是不匹配的话，就说明本好友的确没有在本群中了
						if(i == dataForOnline_gm.size() - 1)
						{
							GroupMemberEntity gme = this.constructFromRosterElement(friend);
							if(gme != null)
								dataForOnline.add(gme);
						}
					}
				}
			}
			
			// When the result was null this assigns an empty list, so the placeholder appears.
			staticListData = dataForOnline;
		}
		else if(this.usedForForInit == USED_FOR_TRANSFER)
		{
			// 该列表指为群主移交“群主”角色时可以选择的人供选择的名单，需要如下条件：
			// 条件1：本群内的群员
			// 条件2：本人不能自己移交“群主”角色给自己，所以本人不能出现在本列表里
			
			RosterElementEntity localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
			// Without local user info, or with an empty parsed member list, staticListData keeps
			// its previous value.
			if(localUserInfo != null)
			{
				ArrayList<GroupMemberEntity> dataForOnline = HttpRestHelper.parseGetGroupMembersListFromServer((String)result);
				// 条件1
				if(dataForOnline.size() > 0)
				{
					int myIndex =  -1;
					// 条件2
					for(int i = 0; i < dataForOnline.size(); i++)
					{
						GroupMemberEntity m = dataForOnline.get(i);
						if(localUserInfo.getUser_uid().equals(m.getUser_uid()))
						{
							myIndex = i;
							break;
						}
					}
					// 群内成员列表中删除掉本人
					if(myIndex != -1)
						dataForOnline.remove(myIndex);
					
					staticListData = dataForOnline;
				}
			}
		}
		
		// The adapter's notifyDataSetChanged override also updates the placeholder and the OK
		// button for the new list.
		this.groupListAdapter.setListData(staticListData);
		this.groupListAdapter.notifyDataSetChanged();
	}

	/**
	 * 由好友信息构造一个未选中的群成员对象。
	 */
	private GroupMemberEntity constructFromRosterElement(RosterElementEntity ree)
	{
		// Returns null for a null roster entry; callers skip nulls instead of adding them.
		if(ree != null)
		{
			GroupMemberEntity gme = new GroupMemberEntity();
			gme.setG_id(this.gidForInit);
			gme.setUser_uid(ree.getUser_uid());
			gme.setNickname(ree.getNickname());
			gme.setSelected(false);
			gme.setUserAvatarFileName(ree.getUserAvatarFileName());
			return gme;
		}
		return null;
	}
	
	/**
	 * 是一个内部列表adapter类。
	 */
	private class GroupMemberListAdapter extends AListAdapter2<GroupMemberEntity> 
	{
		/**
		 * Avatar loader whose path is the user avatar directory with a trailing slash appended.
		 */
		private AsyncBitmapLoader asyncLoader = null;
		
		public GroupMemberListAdapter(Activity cxt)
		{ 
			super(cxt,R.layout.groupchat_groupmember_list_item);
			
			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(cxt)+"/");
		}

		/**
		 * Hands the activity's field to the base adapter, so the activity and adapter start from
		 * the same list object.
		 */
		@Override
		protected ArrayList<GroupMemberEntity> createListData()
		{
			return GroupMemberActivity.this.staticListData;
		}

		/**
		 * Rows are recycled. Click listeners are created only with a new view and kept in the view
		 * tags, then rebound to the current item at the end of every call, so a reused row acts on
		 * the item it now shows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{       
			boolean createNewView = (convertView == null);
			
			final GroupMemberEntity listDataItem = this.listData.get(position);

			View v = (createNewView? layoutInflater.inflate(this.itemResId, null):convertView);

			ViewGroup contentLL = (ViewGroup) v.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
			TextView nameView = (TextView) v.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			TextView idView = (TextView) v.findViewById(R.id.groupchat_groupmember_list_item_idView);
			CheckBox selectCb = (CheckBox) v.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
			ImageView imageView = (ImageView) v.findViewById(R.id.groupchat_groupmember_list_item_imageView);
			TextView ownerFlagView = (TextView) v.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
			TextView myselfFlagView = (TextView) v.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
			
			// The checkbox is shown only when the mode allows selection, and never on the owner's
			// own row in manage mode.
			if(GroupMemberActivity.this.showCheckBox)
			{
				// 如果是“群主查看群成员并可以踢人操作时”，有个特殊情况需要注意处理：为避免误操作，
				// List列表中的我自己（即当前登录用户）是不能显示checkbox图标的（因为群主是不能
				// 删除自己的哦）。
				if(this.isGroupOwnerCanNotDeleteHimself(listDataItem))
				{
					selectCb.setVisibility(View.GONE);
				}
				// 否则就是正常可以选择的项啦
				else
				{
					selectCb.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				selectCb.setVisibility(View.GONE);
			}
			
			// 群主标识显示
			GroupEntity ge = MyApplication.getInstance(this.context).getIMClientManager()
					.getGroupsProvider().getGroupInfoByGid(GroupMemberActivity.this.gidForInit);
			if(ge != null && listDataItem.getUser_uid().equals(ge.getG_owner_user_uid()))
			{
				ownerFlagView.setVisibility(View.VISIBLE);
			}
			else
			{
				ownerFlagView.setVisibility(View.GONE);
			}
			if(this.isMyself(listDataItem))
			{
				myselfFlagView.setVisibility(View.VISIBLE);
			}
			else
			{
				myselfFlagView.setVisibility(View.GONE);
			}
			
			// showCheckBox is only set in initViews, so the listener type stored in the tag here
			// always matches the cast when rebinding below.
			if(createNewView)
			{
				if(GroupMemberActivity.this.showCheckBox)
				{
					ContentOnClickListener contentOnClickListener = new ContentOnClickListener();		
					contentLL.setOnClickListener(contentOnClickListener);
					contentLL.setTag(contentOnClickListener);
				}
				else
				{
					HeadIconOnClickListener iconOnClickListener = new HeadIconOnClickListener();
					contentLL.setOnClickListener(iconOnClickListener);			
					contentLL.setTag(iconOnClickListener);
				}
				
				HeadIconOnClickListener iconOnClickListener = new HeadIconOnClickListener();
				imageView.setOnClickListener(iconOnClickListener);
				imageView.setTag(iconOnClickListener);
			}
			
			nameView.setText(GroupsProvider.getMickNameInGroup(listDataItem.getNickname(), listDataItem.getNickname_ingroup()));       
			idView.setText("ID："+listDataItem.getUser_uid());
			// The checkbox only mirrors the entity's flag and has no listener of its own;
			// selection changes go through the row's ContentOnClickListener.
			selectCb.setChecked(listDataItem.isSelected());
			
			// The default avatar is set first so a recycled row does not keep a previous member's
			// picture while the new one loads.
			imageView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			if(!CommonUtils.isStringEmpty(listDataItem.getUserAvatarFileName(), true))		 
			{
				// A bitmap that is already available comes back at once and is shown directly;
				// otherwise the callback sets it and refreshes the adapter. The last two arguments
				// are 90 and 90.
				Bitmap bm = this.asyncLoader.loadBitmap(
						imageView
						, AvatarHelper.getUserAvatarDownloadURL(this.context, listDataItem.getUser_uid())  
						, listDataItem.getUserAvatarFileName()
						, new AsyncBitmapLoader.ImageCallBack() {
							
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap)
							{
								imageView.setImageBitmap(bitmap);
								GroupMemberListAdapter.this.notifyDataSetChanged();
							}
						}
						, 90,90);
				
				if(bm != null)
					imageView.setImageBitmap(bm);
			}

			if(GroupMemberActivity.this.showCheckBox)
			{
				((ContentOnClickListener)contentLL.getTag()).setContentData(listDataItem);
			}
			else
			{
				((HeadIconOnClickListener)contentLL.getTag()).setContentData(listDataItem);
			}
			((HeadIconOnClickListener)imageView.getTag()).setContentData(listDataItem);

			return v;
		}
		
		/**
		 * 是否是群主且群成员信息中就是自己，以表示不能删除自己（群主是不能删除自己的）。
		 *
		 * @param listDataItem
		 * @return
		 */
		private boolean isGroupOwnerCanNotDeleteHimself(final GroupMemberEntity listDataItem)
		{
			// True only for the owner's own row in manage mode; both the checkbox hiding and the
			// row click handler use it so the owner cannot select themselves for removal.
			return usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS && isGroupOwnerForInit && isMyself(listDataItem);
		}

		/**
		 * 是否为自己（即当前登录用户）。
		 *
		 * @param listDataItem
		 * @return
		 */
		private boolean isMyself(final GroupMemberEntity listDataItem)
		{
			// False when local user info is missing or the item is null; otherwise it compares
			// user uids.
			RosterElementEntity re = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getLocalUserInfo();
			if(re != null && listDataItem != null && listDataItem.getUser_uid().equals(re.getUser_uid()) )
			{
				return true;
			}
			return false;
		}

		/**
		 * Every data or selection change goes through here, so the placeholder, list visibility
		 * and OK button always match the current list and selection count.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			
			if(this.getListData().size() > 0)
			{
				addGroupLL.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
			else
			{
				addGroupLL.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}

			setOkButtonForSelected(getSelectedCount());
		}

		/**
		 * 取消所有项的选中状态。
		 */
		private void deSelectedAll()
		{
			// Clears every selected flag; used only before single-selecting a new owner.
			for(GroupMemberEntity m : this.getListData())
			{
				m.setSelected(false);
			}
		}

		/**
		 * Opens the tapped member's profile through QueryFriendInfo; used for avatar taps in every
		 * mode and for whole-row taps when checkboxes are hidden.
		 */
		private class HeadIconOnClickListener implements View.OnClickListener
		{
			private GroupMemberEntity contentData = null;

			public void setContentData(GroupMemberEntity contentData)
			{
				this.contentData = contentData;
			}

			@Override
			public void onClick(View v)
			{
				// Does nothing until an item is bound or when the item has no uid.
				if(contentData != null && contentData.getUser_uid() != null)
				{
					QueryFriendInfo mfi = new QueryFriendInfo((Activity)GroupMemberListAdapter.this.context);
					mfi.execute(false, null, contentData.getUser_uid());
				}
			}
		}

		/**
		 * Row tap handler for the modes with checkboxes; it changes selected flags and then
		 * refreshes the list and button.
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{
			private GroupMemberEntity contentData = null;

			public void setContentData(GroupMemberEntity contentData)
			{
				this.contentData = contentData;
			}

			/**
			 * Multi-select modes flip the tapped flag. Transfer mode clears all flags and then
			 * selects the tapped row, so tapping the already chosen row keeps it selected. For
			 * example, with A selected, tapping B leaves only B selected.
			 */
			@Override
			public void onClick(View v)
			{
				// 如果是“群主查看群成员并可以踢人操作时”，有个特殊情况需要注意处理：为避免误操作，
				// List列表中的我自己（即当前登录用户）是不能显示checkbox图标的（因为群主是不能
				// 删除自己的哦）。
				if(contentData != null && !GroupMemberListAdapter.this.isGroupOwnerCanNotDeleteHimself(contentData))
				{
					// 一般“创建群聊”、“邀请入群”
					if(!GroupMemberActivity.this.singleSelection)
					{
						contentData.setSelected(!contentData.isSelected());
					}
					// “群主转让时新群主的选择”
					else
					{
						GroupMemberListAdapter.this.deSelectedAll();
						contentData.setSelected(true);
					}

					GroupMemberListAdapter.this.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * <p>
	 * “建群”异步任务。
	 *
	 */
	private class SubmitCreateGroupAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
	{
		/**
		 * Local user info is read once when the task is created and used both for the request and
		 * for the self entry added to the members.
		 */
		private RosterElementEntity localUser = null;
		
		public SubmitCreateGroupAsyncTask()
		{
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
			
			this.localUser = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getLocalUserInfo();
		}

		/**
		 * Sends the creator's uid, the creator's in-group nickname for gidForInit, and the
		 * selected friends plus the creator.
		 */
		@Override
		protected DataFromServer doInBackground(String... params)
		{
			return HttpRestHelper.submitCreateGroupToServer(this.localUser.getUser_uid()
					, GroupsProvider.getMyNickNameInGroupEx(context, GroupMemberActivity.this.gidForInit)
					, constructMembersForCreateGroup(true));
		}

		/**
		 * A null result shows nothing. A result that parses to no group shows an error dialog, and
		 * a parsed group is cached before the chat screen opens.
		 */
		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(result != null)
			{
				GroupEntity ge = HttpRestHelper.parseCreateGroupFromServer((String)result);
				
				if(ge == null)
				{
					new AlertDialog.Builder(GroupMemberActivity.this)
					.setTitle(R.string.general_error)
					.setMessage("建群失败，请稍后再试！")
					.setPositiveButton(R.string.general_ok, null)
					.setNegativeButton(R.string.general_cancel, null).show();	
				}
				else
				{
					// 先将新加入的群信息插入到内存中
					MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager()
						.getGroupsProvider().putGroup(ge);
						
					WidgetUtils.showToast(GroupMemberActivity.this, "建群成功了！", WidgetUtils.ToastType.OK);

					// 本地群聊窗口中要显示的系统信息
					GChatDataHelper.addSystenInfo_inviteMembersSucessForLocalUser(GroupMemberActivity.this
							, constructMembersForCreateGroup(false)
							, ge.getG_id(), ge.getG_name());
						
					// 跳至群聊页面
					startActivity(IntentFactory.createGroupChatIntent(GroupMemberActivity.this
							, ge.getG_id(), ge.getG_name()));


					// 以便结束本Activity
					GroupMemberActivity.this.setResult(Activity.RESULT_OK);
					// Finishing after starting the chat screen removes this picker once the group
					// exists.
					GroupMemberActivity.this.finish();
				}
			}
		}
		
		/**
		 * @param needAddLocalUserSelf true 代表要加入本人数据进入建群消息里
		 * @return
		 */
		private ArrayList<GroupMemberEntity> constructMembersForCreateGroup(boolean needAddLocalUserSelf)
		{
			// needAddLocalUserSelf appends a creator entry with uid, in-group nickname and avatar
			// but no group id, and only when at least one friend was picked. For example, 2
			// friends give 3 entries.
			ArrayList<GroupMemberEntity> dataSelected = getSelectedItems();
			
			if(needAddLocalUserSelf)
			{
				// 只有在选中了至少一个好友的时候才加入本人，以防止只有自己在群内的这种怪异建群行为
				if(this.localUser != null && dataSelected.size() > 0)
				{
					GroupMemberEntity gme = new GroupMemberEntity();
					gme.setNickname(GroupsProvider.getMyNickNameInGroupEx(this.context, GroupMemberActivity.this.gidForInit));
					gme.setUser_uid(this.localUser.getUser_uid());
					gme.setUserAvatarFileName(this.localUser.getUserAvatarFileName());
					
					dataSelected.add(gme);
				}
			}
			
			return dataSelected;
		}
	}
	
	/**
	 * 此异步任务包括了3个“系统功能”：
	 * 1）删除群成员；2）邀请新群成员入群；3）群主转让时选择新群主辅助界面。
	 *
	 */
	protected class OperationsAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * Action code taken from the first execute argument: 1 removes members, 2 invites, 3
		 * transfers ownership; the second argument, when present, is the list from
		 * getSelectedItemsSimple.
		 */
		private int sysActionConst = 0;// 1删除群成员、2邀请入群、3转让群主
		private Object[] params = null;
		private RosterElementEntity localUser = null;
		
		/**
		 * Shows the submitting message while running; local user info is captured on creation.
		 */
		public OperationsAsyncTask()
		{
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
			this.localUser = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getLocalUserInfo();
		}

		/**
		 * Actions 1 and 2 need local user info, and action 3 needs both a selected member and the
		 * cached group. Any case that does not submit falls through to a DataFromServer marked
		 * unsuccessful.
		 */
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			this.params = params;
			this.sysActionConst = (Integer)params[0];

			if(this.sysActionConst == 1)
			{
				if(this.localUser != null)
					return HttpRestHelper.submitDeleteOrQuitGroupToServer(
							this.localUser.getUser_uid()
							, GroupsProvider.getMyNickNameInGroupEx(context, GroupMemberActivity.this.gidForInit)
							, GroupMemberActivity.this.gidForInit
							, (ArrayList) params[1]);
			}
			else if(this.sysActionConst == 2)
			{
				if(this.localUser != null)
					return HttpRestHelper.submitInviteToGroupToServer(
							this.localUser.getUser_uid()
							, GroupsProvider.getMyNickNameInGroupEx(context, GroupMemberActivity.this.gidForInit)
							, GroupMemberActivity.this.gidForInit
							, (ArrayList) params[1]);
			}
			else if(this.sysActionConst == 3)
			{
				GroupMemberEntity gme = GroupMemberActivity.this.getSingleSelectedUser();
				GroupEntity ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupMemberActivity.this.gidForInit);
				Log.i(GroupMemberActivity.TAG, "【转让群主-DEBUG-A】gme="+gme+", ge="+ge+", GroupsProvider.sie="+MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().size());

				if(gme != null && ge != null)
				{
					Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");
					return HttpRestHelper.submitTransferGroupToServer(localUser.getUser_uid()
							, gme.getUser_uid(), GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup()), GroupMemberActivity.this.gidForInit);
				}
			}
			
			DataFromServer dfs = new DataFromServer();
			dfs.setSuccess(false);
			return dfs;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Only the string "1" counts as success. The hint defaults to the general failure text
			// and becomes the update-success text, or "邀请成功！" for invites.
			String r = (String)result;
			boolean updateSucess = "1".equals(r);
			String aleatHint = GroupMemberActivity.this.$$(R.string.general_faild);
			if(updateSucess)
			{
				aleatHint = GroupMemberActivity.this.$$(R.string.user_info_update_success);
			}
			Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess="+updateSucess+"， result="+result);

			if(updateSucess)
			{
				// 删除群成员时的本地界面处理
				if(this.sysActionConst == 1)
				{
					// The list is re-read from the still-selected rows, so the count and the
					// system message match the members that were sent.
					ArrayList<GroupMemberEntity> dataSelected = getSelectedItems();
					// 先更新当前引用的群信息对象的群成员个数数据
					this.updateCurrentGroupMemberGroupAfterSubmit(GroupMemberActivity.this.gidForInit, -1 * dataSelected.size());
					GroupEntity ge = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupMemberActivity.this.gidForInit);
					if(ge != null)
					{
						// 本地群聊窗口中要显示的删除成员的系统信息
						GChatDataHelper.addSystenInfo_removeMembersSucessForLocalUser(GroupMemberActivity.this
								, dataSelected
								, GroupMemberActivity.this.gidForInit
								, ge.getG_name());

						// 广播通知其它Activity重置本群的头像缓存
						BroadcastToolKits.resetGroupAvatarCache_SEND(GroupMemberActivity.this, GroupMemberActivity.this.gidForInit);
					}
				}
				// 移交群主时的本地界面处理
				else if(this.sysActionConst == 3)
				{
					// 请注意：此时的gme即是移交“群主”权限的新主人哦
					GroupMemberEntity gme = GroupMemberActivity.this.getSingleSelectedUser();
					Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-D】transferTo="+gme);

					if(gme != null)
					{
						GroupEntity ge = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupMemberActivity.this.gidForInit);
						Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-E】ge="+ge);

						if(ge != null)
						{
							// 更新群主为新群主及其在群内显示的昵称
							ge.setG_owner_user_uid(gme.getUser_uid());
							ge.setG_owner_name(GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup()));
							GroupMemberActivity.this.isGroupOwnerForInit = false;

							// 本地群聊窗口中要显示的转让成功的系统信息
							GChatDataHelper.addSystenInfo_transferSucessForLocalUser(GroupMemberActivity.this
									, ge.getG_owner_name()
									, GroupMemberActivity.this.gidForInit
									, ge.getG_name());

							// 以便结束本Activity
							Intent intent = new Intent();
							// 把更新过的群对象传递出去
							intent.putExtra("__updatedGroupInfo__", ge);
							// The result carries the updated group under "__updatedGroupInfo__"
							// for whoever started this screen.
							GroupMemberActivity.this.setResult(Activity.RESULT_OK, intent);
							//Activity.RESULT_OK = -1
							this.activityFinish();

							Log.e(GroupMemberActivity.TAG, "【转让群主-DEBUG-F】activityFinish了！");
						}
					}
				}
				// 邀请新成员入群的本地界面处理
				else if(this.sysActionConst == 2)
				{
					aleatHint = "邀请成功！";

					ArrayList<GroupMemberEntity> dataSelected = getSelectedItems();
					// 先更新当前引用的群信息对象的群成员个数数据
					this.updateCurrentGroupMemberGroupAfterSubmit(GroupMemberActivity.this.gidForInit, dataSelected.size());

					GroupEntity ge = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupMemberActivity.this.gidForInit);
					if(ge != null)
					{
						// 本地群聊窗口中要显示的邀请成功的系统信息
						GChatDataHelper.addSystenInfo_inviteMembersSucessForLocalUser(GroupMemberActivity.this
								, dataSelected
								, GroupMemberActivity.this.gidForInit
								, ge.getG_name());

						// 广播通知其它Activity重置本群的头像缓存
						BroadcastToolKits.resetGroupAvatarCache_SEND(GroupMemberActivity.this, GroupMemberActivity.this.gidForInit);
					}
				}
			}
			
			if(updateSucess)
			{
				WidgetUtils.showToast(GroupMemberActivity.this, aleatHint, WidgetUtils.ToastType.OK);
				this.activityFinish();
			}
			else
			{
				// For a failed transfer the server code picks the hint: "2" means the caller is no
				// longer owner, and "3" means the chosen member has left and is named in the hint;
				// any other code keeps the general failure text.
				if(this.sysActionConst == 3)
				{
					// 2:非群主调用，3:新群主不在本群内
					if("2".equals(r))
					{
						aleatHint = "您已不是群主，本次转让失败！";
					}
					else if("3".equals(r))
					{
						GroupMemberEntity gme = GroupMemberActivity.this.getSingleSelectedUser();
						if(gme != null)
						{
							aleatHint = GroupsProvider.getMickNameInGroup(gme.getNickname(), gme.getNickname_ingroup())+"不在群内，本次转让失败！";
						}
					}
				}
				
				WidgetUtils.showToast(GroupMemberActivity.this, aleatHint, WidgetUtils.ToastType.WARN);
			}
		}
		
		/**
		 * 用来刷新缓存的群对象中的群成员个数，并把最新个数作为本Activity的结果传递出去。
		 *
		 * @param gidForSubmit
		 * @param alertCount
		 */
		private void updateCurrentGroupMemberGroupAfterSubmit(String gidForSubmit, int alertCount)
		{
			// Adds alertCount to the cached count, using 1 as the fallback passed to
			// CommonUtils.getIntValue, and never goes below 1. For example, a count of 2 with 5
			// removed gives -3, which is clamped to 1. Nothing happens if the group is not cached.
			GroupEntity ge = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForSubmit);
			if(ge != null)
			{
				// 原群成员数
				int currentGroupMemberCount = CommonUtils.getIntValue(ge.getG_member_count(), 1);
				// 保证群成员个数最少不得少于1个
				currentGroupMemberCount = (currentGroupMemberCount + alertCount) < 1 ? 1 : (currentGroupMemberCount + alertCount);
				ge.setG_member_count(currentGroupMemberCount+"");

				Intent intent = new Intent();
				// 把更新后的最新群成员数传递出去
				intent.putExtra("__currentGroupMemberCount__", currentGroupMemberCount+"");
				// The new count goes back to the caller as a string under
				// "__currentGroupMemberCount__", replacing any result set earlier.
				GroupMemberActivity.this.setResult(Activity.RESULT_OK, intent);
			}
		}
		
		/**
		 * 以便结束本Activity。
		 */
		private void activityFinish()
		{
			GroupMemberActivity.this.finish();
		}
	}
}
