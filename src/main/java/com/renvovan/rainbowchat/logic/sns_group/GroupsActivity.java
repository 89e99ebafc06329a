/*
 * Shows the local user's group chats as a list, or an "add group" panel when there are none.
 * initViews builds the title bar, an empty observable placeholder list, the adapter and a receiver
 * for avatar-reset broadcasts. queryData takes the groups list from the GroupsProvider without any
 * request, and refreshToView adopts it as an ArrayListObservable, watches it and hands its
 * ArrayList to the adapter. The adapter fills each row and loads its avatar asynchronously, and
 * its notifyDataSetChanged also switches between list and panel. onDestroy removes the observer
 * and unregisters the receiver.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 显示我建立的群聊和我加入了的群列表.
 */
public class GroupsActivity extends DataLoadableActivity
{
	private static final String TAG = GroupsActivity.class.getSimpleName();
	/**
	 * Both entry points that open group creation (title bar button and empty panel) use this code,
	 * and onActivityResult matches on it to redraw the list.
	 */
	public final static int REQUEST_CODE_FOR_CREATE_GROUP = 1;
	
	/** 背景图和来自服务端的群列表数据容器. */
	private ViewGroup addGroupLL = null;
	private Button btnCreateGoup = null;
	private ListView groupListView;
	private GroupsListAdapter groupListAdapter;
	// 群列表数据，由其观察者通知界面刷新
	private ArrayListObservable<GroupEntity> staticListData = null;
	
	
	/**
	 * Registered in initBroadCastReciever and unregistered in onDestroy, so it is live only while
	 * this activity exists.
	 */
	private BroadcastReceiver resetGroupAvatarCacheBR = null;
	// 群列表数据变化的观察者
	private Observer listDatasObserver = null;
	
	@Override
	protected void onResume()
	{
		// getView reads the per-group tone preference on every draw, so redrawing on resume shows
		// changes made on other screens and recomputes whether the empty panel is shown.
		super.onResume();
		// 刷新列表显示
		groupListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy()
	{
		// The observer exists only once refreshToView has run; removing it stops the shared list
		// from calling into this destroyed activity's adapter.
		if(listDatasObserver != null)
			staticListData.removeObserver(listDatasObserver);
		
		// 解除注册(监听)重置群头像缓存的广播消息
		BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, resetGroupAvatarCacheBR);
		
		super.onDestroy();
	}
	
	@Override
	protected void initViews(final Bundle savedInstanceState)
	{
		this.customeTitleBarResId = -1;
		setContentView(R.layout.groupchat_groups_list);
		
		initTitlebar();
		
		this.addGroupLL = (ViewGroup)findViewById(R.id.groupchat_groups_list_view_addGroupLL);
		this.groupListView = (ListView)findViewById(R.id.groupchat_groups_list_listView);
		
		// 静态数据表初始化（注意要放到listAdapter之前，否则下面的适配器构造时将取不到数据）
		if(staticListData == null)
			staticListData = new ArrayListObservable<GroupEntity>();
		
		this.groupListAdapter = new GroupsListAdapter(this);
		this.groupListView.setAdapter(this.groupListAdapter);
		
		// 广播接收器的初始化
		initBroadCastReciever();
		
		// 按返回键时不跳转到首页
		this.goHomeOnBackPressed = false;	
	}
	
	private void initTitlebar()
	{
		CustomeTitleBar ctb = (CustomeTitleBar) this.findViewById(R.id.groupchat_groups_list_view_titleBar);
		ctb.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		ctb.getLeftBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GroupsActivity.this.finish();
			}
		});
		
		ctb.getRightGeneralButton().setVisibility(View.VISIBLE);
		ctb.getRightGeneralButton().setBackgroundResource(R.drawable.mo_ic_group_add_gray);
		ctb.getRightGeneralButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the group member screen with the same arguments as the empty-panel click,
				// so both paths return under REQUEST_CODE_FOR_CREATE_GROUP.
				Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupsActivity.this, 0, null, true);
				startActivityForResult(intent, REQUEST_CODE_FOR_CREATE_GROUP);
			}
		});

		// The standard title view is hidden and the centred title carries the screen name instead.
		ctb.getTitleView().setVisibility(View.GONE);
		ctb.getMiddleTitle().setVisibility(View.VISIBLE);
		ctb.getMiddleTitle().setText(this.getString(R.string.moyu_group_chat));
	}
	
	@Override
	protected void initListeners()
	{
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupsActivity.this, 0, null, true);
    			startActivityForResult(intent, REQUEST_CODE_FOR_CREATE_GROUP);
			}
		};

		// The panel is visible only when the list is empty (see the adapter's
		// notifyDataSetChanged), so this click is reachable only with zero groups.
		this.addGroupLL.setOnClickListener(ocl);
	}
	
	/**
	 * 广播接收器的初始化.
	 */
	protected void initBroadCastReciever()
	{
		this.resetGroupAvatarCacheBR = new BroadcastReceiver()
		{
	            @Override
	            public void onReceive(Context context, Intent intent)
	            {
	            		// The cache key is rebuilt from this gid through
	            		// getGroupAvatarDownloadURL, the same call getView uses, so the cleared
	            		// entry matches the one the loader stored.
	            		final String gid = intent.getStringExtra("gid");
	            		Log.i(TAG, "【群聊列表界面-收到重置群"+gid+"头像缓存的广播！】");
	            		
	            		groupListAdapter.clearGroupAvatarCache(gid);
	            }
	    };
	    // 注册重置群头像缓存的广播接收器
	    BroadcastToolKits.resetGroupAvatarCache_REGISTER(this, this.resetGroupAvatarCacheBR);
	}
	
	@Override
	protected DataFromServer queryData(String... params )
	{
		// Success is set unconditionally because the data comes from the local GroupsProvider, not
		// from a request that can fail here.
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(true);
		dfs.setReturnValue(MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().getGroupsListData(this, false));
		return dfs;
	}
	
	@Override
	protected void refreshToView(Object dfs)
	{
		// 本地List的设置
		this.staticListData = ((ArrayListObservable<GroupEntity>)dfs);
		// 界面监听者的注册
		this.listDatasObserver = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				groupListAdapter.notifyDataSetChanged();
			}
		};
		// Any change announced by the shared list triggers the adapter's notifyDataSetChanged,
		// which also recomputes the empty-panel state.
		this.staticListData.addObserver(this.listDatasObserver);
		// 用查询到的数据初始化列表
		this.groupListAdapter.setListData(this.staticListData.getDataList());
		// 刷新显示
		this.groupListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_FOR_CREATE_GROUP:
			{
				// 创建群聊成功后要刷新列表
				if(resultCode == RESULT_OK)
					this.groupListAdapter.notifyDataSetChanged();
				
			}	break;
			default:
			{
				Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
			}	break;
		}
	}
	
	/** 从服务端取得指定群组id的群头像的下载地址. */
	public static String getGroupAvatarDownloadURL(Context context, String gid)
	{
		// Yields null when no local user is known. Otherwise, for gid "g1" the URL ends
		// "&file_name=g1.jpg" after the local user's uid, so it differs per user as well as per
		// group.
		return MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() != null
				? MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=gavartar_d&user_uid="+MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()+"&file_name="+gid+".jpg"
				: null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Returning false suppresses the options menu for this screen.
	    return false;
	}

    /**
     * 群列表数据适配器.
     */
    private class GroupsListAdapter extends AListAdapter2<GroupEntity>
    {
		private AsyncBitmapLoader asyncLoader = null;
		
    		public GroupsListAdapter(Activity context)
    		{
    			// 布局和listData使用默认实现方式
    			super(context, R.layout.groupchat_groups_list_item);
    			// Downloaded group avatars are cached in the user-avatar directory; the trailing
    			// slash is appended to the path.
    			this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
    		}

    		@Override
    		protected ArrayList<GroupEntity> createListData()
    		{
    			// Called while the adapter is being built, so staticListData must already be
    			// non-null, which is why initViews creates the placeholder first.
    			return staticListData.getDataList();
    		}
    		
    		@Override
        	public View getView(int position, View view, ViewGroup parent)
        	{
        		// 为true时新建条目布局，否则复用
        		boolean useConvertView = view == null;
        		// position indexes the same list that notifyDataSetChanged checks for emptiness.
        		GroupEntity data = listData.get(position);
        		if(useConvertView) {
        			// 用xml描述的界面布局转化出真正的view对象 
        			view = this.layoutInflater.inflate(itemResId, null);
    		    }
    		    
        		ViewGroup contentLL = (ViewGroup)view.findViewById(R.id.groupchat_groups_list_item_contentLL);
        		TextView nameView = (TextView)view.findViewById(R.id.groupchat_groups_list_item_nameView);
        		TextView memberNumView = (TextView)view.findViewById(R.id.groupchat_groups_list_item_membernumView);
        		ImageView avatarView = (ImageView)view.findViewById(R.id.groupchat_groups_list_item_imageView);
        		ImageView ownerView = (ImageView)view.findViewById(R.id.groupchat_groups_list_item_ownerView);
        		TextView createTimeView = (TextView)view.findViewById(R.id.groupchat_groups_list_item_createTimeView);
        		ImageView silentIconView = (ImageView)view.findViewById(R.id.groupchat_groups_list_item_silentIconView);
        		
        		// Only a newly inflated row gets a listener, kept in the view's tag; a recycled
        		// row reuses its listener, which receives the current group through setContentData
        		// below.
        		if(useConvertView) {
        			// 点击项目内容的事件监听器设置
        			ContentOnClickListener col = new ContentOnClickListener();
        			contentLL.setOnClickListener(col);
        			contentLL.setTag(col);
        		}
        			
        		// 为各项控件填入显示数据
        		nameView.setText(data.getG_name());
        		memberNumView.setText("("+data.getG_member_count()+"人)");
        		// INVISIBLE rather than GONE keeps the row layout the same whether or not the
        		// local user owns the group.
        		ownerView.setVisibility(GroupsProvider.isGroupOwner(data.getG_owner_user_uid())?View.VISIBLE:View.INVISIBLE);
        		createTimeView.setText("创建于："+data.getCreate_time());
        		// 根据该群是否为免打扰群来设置相应的提示图标
        		if(PreferencesToolkits.isGroupMsgToneOpen(GroupsActivity.this, data.getG_id()))
        			silentIconView.setVisibility(View.GONE);
        		else
        			silentIconView.setVisibility(View.VISIBLE);
        			
        		
        		// 异步加载头像图片（先缓存再加载）
        		avatarView.setImageResource(R.drawable.groupchat_groups_icon_default);
        		// Rows without a group id keep the default icon, since no avatar URL can be built.
        		if(data.getG_id() != null)
    		    {
        			// A non-null return is shown at once below; otherwise the callback sets the
        			// image once loading finishes.
        			Bitmap bm = asyncLoader.loadBitmap(avatarView
        					, getGroupAvatarDownloadURL(GroupsActivity.this, data.getG_id())
        					, null
        					, new AsyncBitmapLoader.ImageCallBack(){
	    	    	@Override
	    	    	public void imageLoad(ImageView imageView, Bitmap bitmap) 
		    	    		{
			    	    		// 成功拿到缓存图
			    	    		imageView.setImageBitmap(bitmap);
			    	    		// Redraws every visible row after an avatar arrives, which also
			    	    		// reruns the empty-panel check.
			    	    		notifyDataSetChanged();
		    	    		}
		    	    	}
        					, null
        					, 80
        					, 80
        					, true
        					);
        			
	    		    	// 已取得的图片直接显示
	    		    	if(bm != null)
	    		    		avatarView.setImageBitmap(bm);
	    		    }
            		
        		// 设置内容点击监听所需的点击事件参数
            	((ContentOnClickListener)contentLL.getTag()).setContentData(data);
        		
        		// The caller can recycle this row for another group, which is why every field is
        		// set on each call.
        		return view;
        	}
    		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			
			// With zero groups the ListView is hidden and the add-group panel shown; with one or
			// more it is the reverse.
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
		}
		
		/**
		 * 清除指定群id的群头像缓存.
		 * @param groupId
		 */
		public void clearGroupAvatarCache(String groupId)
		{
			// If there is no local user, the URL is null and that null is what gets passed to
			// clearCache.
			String gavatarURLStr = getGroupAvatarDownloadURL(GroupsActivity.this, groupId);
    		    this.asyncLoader.clearCache(gavatarURLStr);
		}
		
		/**
		 * 群列表条目点击事件监听器.
		 * 
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{
			/** 点击后要打开群聊的群数据. */
			private GroupEntity contentData = null;
			
			/**
			 * 设置列表项点击后要打开群聊的群数据.
			 * 
			 * @param cc
			 */
			public void setContentData(GroupEntity cc)
			{
				// 设置内容
				this.contentData = cc;
			}
			
			@Override
			public void onClick(View v)
			{
				// contentData stays null until getView has bound a group, so an early click does
				// nothing.
				if(this.contentData != null)
				{
					startActivity(IntentFactory.createGroupChatIntent(
							GroupsActivity.this
							, this.contentData.getG_id()
							, this.contentData.getG_name()));
				}
			}
		}
    }
}
