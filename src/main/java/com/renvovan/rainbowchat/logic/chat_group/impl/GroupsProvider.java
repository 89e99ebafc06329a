package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshGroupsAsyncTask;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 群（或讨论组）信息数据缓存维护类。
 */
public class GroupsProvider
{
	private static final String TAG = GroupsProvider.class.getSimpleName();

    /**
     * 群聊天列表数据。
     */
	private ArrayListObservable<GroupEntity> groupsListData = new ArrayListObservable<>();

	/**
	 * 数据提供者构造方法。
	 */
	public GroupsProvider()
	{

	}

	/**
	 * 更新一个群的信息。
	 *
	 * @param fromServer 必须是服务端返回的最新群（或讨论组）对象
	 */
	public void updateGroup(GroupEntity fromServer)
	{
		if(fromServer != null)
		{
			GroupEntity localRef = this.getGroupInfoByGid(fromServer.getG_id());
			// A group that is not already cached is ignored, not added. A cached one is updated in
			// place, so every holder of that reference sees the new values.
			if(localRef != null)
			{
				// TODO: 最好是只更新针对对象的特定属性
				localRef.update(fromServer);
			}
		}
	}

	/**
	 * 添加一个群到缓存。
	 *
	 * @param index 群（或讨论组）在群聊天列表中的位置
	 * @param roster 群（或讨论组）对象
	 */
	public void putGroup(int index, GroupEntity roster)
	{
		// roster must not be null. When its gid is already cached, the new object replaces that
		// entry at its position and the index argument is ignored.
		if(isInGroupList(roster.getG_id()))
		{
			int existing = this.getIndex(roster.getG_id());
			groupsListData.remove(existing, false);
			groupsListData.add(existing, roster);
		}
		else
			groupsListData.add(index, roster);
	}

	/**
	 * 添加一个群到缓存。<br>
	 * 默认添加的群（或讨论组）位置将放在群聊天列表的最前面。
	 */
	public void putGroup(GroupEntity roster)
	{	
		putGroup(0, roster);
	}
	
	/**
	 * 添加多个群到缓存。
	 */
	public void putGroups(ArrayList<GroupEntity> roster_list) 
	{
		//** 把从服务端获取过来的群都插入到缓存列表中去
		// 不用再通知观察者
		groupsListData.putDataList(roster_list, false);

		// Observers get one add notice carrying only the last element, and no notice at all when
		// the list is empty.
		if(groupsListData.getDataList().size() > 0)
		{
			// 获取当前列表中的最后一个对象
	    	GroupEntity mre = groupsListData.get(groupsListData.getDataList().size()-1);
	    	// 通知观察者数据已被更新
	    	ArrayListObservable.UpdateDataToObserver<GroupEntity> data = new ArrayListObservable.UpdateDataToObserver<GroupEntity>(ArrayListObservable.UpdateTypeToObserver.add, mre);
	    	groupsListData.notifyObservers(data);
		}
	}
	
	/**
	 * 从缓存中删除指定index位置的群（或讨论组）对象。
	 * 
	 * <p>
	 * 注意：本次删除会以通知界面的方式来实现同步删除的效果。
	 * 
	 * @param index 要被删除的对象在缓存中的索引位置
	 * @return true表示删除成功，否则删除失败
	 */
	public boolean remove(int index)
	{
		return remove(index, true);
	}

	/**
	 * 从缓存中删除指定index位置的群对象。
	 * 
	 * @param index 要被删除的对象在缓存中的索引位置
	 * @param fireDataChangeToUI true则会通知观察者，否则不通知
	 * @return true表示删除成功，否则删除失败
	 */
	public boolean remove(int index, boolean fireDataChangeToUI)
	{
		// An out-of-range index, including -1 from getIndex for an unknown gid, returns false
		// without touching the list.
		if(checkIndexValid(index))
		{
			return groupsListData.remove(index, fireDataChangeToUI) != null;
		}
		return false;
	}
	
	/**
	 * 从缓存中删除群（id为指定id）对象。
	 * 
	 * <p>
	 * 注意：本次删除会以通知界面的方式来实现同步删除的效果。
	 * 
	 * @param group_roster_id
	 * @return true表示删除成功，否则删除失败
	 */
	public boolean remove(String group_roster_id)
	{
		return remove(group_roster_id, true);
	}

	/**
	 * 从缓存中删除群（或讨论组）对象。
	 * 
	 * @param group_roster_id
	 * @param fireDataChangeToUI true则会通知观察者，否则不通知
	 * @return true表示删除成功，否则删除失败
	 */
	public boolean remove(String group_roster_id, boolean fireDataChangeToUI)
	{
		return remove(getIndex(group_roster_id), fireDataChangeToUI);
	}

	/**
	 * 判断指定的群（或讨论组）是否已经在群聊天列表中。
	 * 
	 * @param gid 群（或讨论组）id
	 * @return true表示存在，否则不存在 
	 */
	public boolean isInGroupList(String gid)
	{
		if(groupsListData != null)
		{
			for(GroupEntity elem : groupsListData.getDataList())
			{
				// Every cached entry must have a non-null gid. A null gid argument simply matches
				// nothing.
				if(elem.getG_id().equals(gid))
					return true;
			}
		}
		return false;
	}

	/**
	 * 获取指定群（或讨论组）id的群聊天对象实体引用。如果该群不在当前用户的群聊天列表中则返回null。
	 *
	 * @param gid 群（或讨论组）id
	 * @return 群（或讨论组）实体信息
	 */
	public GroupEntity getGroupInfoByGid(String gid)
	{
		if(groupsListData != null)
		{
			for(GroupEntity elem : groupsListData.getDataList())
			{
				if(elem.getG_id().equals(gid))
					return elem;
			}
		}
		return null;
	}

	/**
	 * 通过群（或讨论组）id来获取对应的群（或讨论组）聊天列表中的对应position。
	 * 
	 * @param gid 群（或讨论组）id
	 * @return -1表示查找错误，否则为大于等于 0 的int值
	 */
	public int getIndex(String gid)
	{
		if(groupsListData != null)
		{
			for(int i = 0; i < groupsListData.getDataList().size(); i++)
			{
				GroupEntity elem = groupsListData.get(i);
				if(elem.getG_id().equals(gid))
					return i;
			}
		}
		return -1;
	}
	
	public int getIndex(GroupEntity group_roster_item)
	{
		return getIndex(group_roster_item.getG_id());
	}
	
	/**
	 * 验证指定的index是否在缓存的群列表范围内。
	 * 
	 * @param index 要验证的index
	 * @return true表示存在，否则不存在
	 */
	public boolean checkIndexValid(int index)
	{
		// This is the same as 0 <= index < size, so on an empty list every index is invalid.
		return (index >= 0 && index <= groupsListData.getDataList().size()-1);
	}
	
	/**
	 * 缓存中群列表总大小。
	 * 
	 * @return 缓存的群（或讨论组）列表总数量
	 */
	public int size()
	{
		return groupsListData.getDataList().size();
	}
	
	/**
	 * 从服务端同步刷新群列表数据，并存放到缓存中去。<br>
	 * 
	 * <p>
	 * 注意：本方法直接在调用的当前线程中运行，不要在UI线程中直接调用它，
	 * 调用者需要通过对返回值的判断来更新UI界面。
	 * 
	 * @return true表示刷新成功并已自动缓存，否则刷新并自动缓存失败
	 */
	public boolean refreshGroupsListSync(Context context)
	{
		boolean fromServerSucess = false;
		
		// This is a blocking network call on the calling thread.
		DataFromServer ds = getGroupsListFromServer(context);
		
		// A null response counts as failure and leaves the cache unchanged.
		if(ds != null)
		{
			fromServerSucess = ds.isSuccess();
			if(fromServerSucess)
			{
				ArrayList<GroupEntity> roster_list = HttpRestHelper.parseGetGroupsListFromServer((String)ds.getReturnValue());

				// 缓存新的群列表
				this.putGroups(roster_list);
			}
		}
		
		return fromServerSucess;
	}

	/**
	 * 从服务端异步刷新群列表数据，并存放到缓存中去。<br>
	 *
	 * <p>
	 * 注意：缓存更新后将自动通知观察者。
	 */
	public void refreshGroupsListAsync(Context context)
	{
		new RefreshGroupsAsyncTask(context)
		{
			protected void postData(ArrayList<GroupEntity> groups)
			{
				// The cache is filled when the task delivers its result; putGroups then notifies
				// observers.
				GroupsProvider.this.putGroups(groups);
			}
		}.execute();
	}
	
	/**
	 * 获取缓存的群列表数据，需要时先从服务端同步刷新。
	 *
	 * @param context Context
	 * @param forceRefresh true表示需要从服务端刷新数据，否则直接采用
	   已缓冲的现有数据（当前调用此刻的数据）
	 */
	public ArrayListObservable<GroupEntity> getGroupsListData(Context context, boolean forceRefresh)
	{
		// A forced refresh blocks on the network, and on failure the old cache is still returned.
		// The field itself is returned, so changes made through it alter the cache.
		if(forceRefresh)
			refreshGroupsListSync(context);

		return groupsListData;
	}
	
	/**
	 * 获取“世界频道”默认群对象。
	 * 
	 * @return “世界频道”默认群对象
	 */
	public static GroupEntity getDefaultWordChatEntity()
	{
		// A new object is built on every call, so compare world-channel entries by gid "-1", not
		// by reference.
		GroupEntity re = new GroupEntity();

		// “世界频道”其实就是一个特殊的“群id”
		re.setG_id("-1");
		re.setG_name("世界频道");

		return re;
	}

	/**
	 * 从服务端获取群列表数据。
	 * <p>
	 * 注意：你可以自行在外部开子线程执行本方法。
	 *
	 * @param context Context
	 * @return DataFromServer
	 */
	public static DataFromServer getGroupsListFromServer(Context context)
	{
		// 采用用户信息转接者来获取当前登录用户账号
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// With no logged-in user the request is never sent. A fatal-error alert is shown and a
		// default failure is returned instead.
		if(localUserInfo == null)
		{
			ToolKits.fetalErrorAlert(context);  // 用户信息转接者尚无用户信息，这是数据错乱了，MUST 弹出致命错误窗提示框
			return DataFromServer.createDefaultFailed();
		}

		//** 提交请求获取群（或讨论组）列表数据
		return HttpRestHelper.submitGetGroupsListFromServer(localUserInfo.getUser_uid());
	}

	/**
	 * 判断当前登录用户是否为指定uid的群主。
	 *
	 * @param uid 群主的uid
	 * @return true表示当前登录用户是群主，否则不是
	 */
	public static boolean isGroupOwner(String uid)
	{
		// This throws NullPointerException when no user is logged in; a null uid yields false.
		return MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid().equals(uid);
	}

	/**
	 * 获取当前登录用户在指定群id中的昵称显示内容（按缓存中的群昵称计算）。
	 *
	 * @param gid 群聊的gid（群ID）
	 * @return 当前用户在本群（或讨论组）中的昵称显示内容，出错时返回null
	 */
	public static String getMyNickNameInGroupEx(Context context, String gid)
	{
		String nickNameInGroup = null;

		// Any exception yields null. A group missing from the cache falls back to the user's own
		// nickname.
		try
		{
			GroupEntity ge = MyApplication.getInstance2().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
			if(ge != null)
			{
				nickNameInGroup = getMyNickNameInGroup(context, ge.getNickname_ingroup());
			}
			else
			{
				nickNameInGroup = getMyNickNameInGroup(context, null);
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}

		return nickNameInGroup;
	}

	/**
	 * 获取我当前在群或讨论组中的昵称。
	 * <p>
	 * 显示规范为：优先考虑群昵称的显示，如果群昵称为空，则显示用户的昵称，如果无法获取当前用户信息，则返回空字符串。
	 *
	 * @param context Context
	 * @param nickNameInGroup 指定的群昵称（传入此值是为了保证一定的实时性）
	 * @return 当前用户在本群（或讨论组）中的昵称显示内容
	 */
	public static String getMyNickNameInGroup(Context context, String nickNameInGroup)
	{
		if(!CommonUtils.isStringEmpty(nickNameInGroup, true))
			return nickNameInGroup;

		// 采用用户信息转接者来获取当前登录用户情况
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// This returns an empty string, not null, when no user is logged in.
		return localUserInfo != null ? localUserInfo.getNickname() : "";
	}

	/**
	 * 获取用户在群中的昵称。
	 * 
	 * 显示规范为：优先考虑群昵称的显示，如果群昵称为空，则显示用户的昵称。
	 * 
	 * @param userNickName 用户昵称
	 * @param nickNameInGroup 群昵称
	 * @return 要显示的昵称
	 */
	public static String getMickNameInGroup(String userNickName, String nickNameInGroup)
	{
		if(!CommonUtils.isStringEmpty(nickNameInGroup, true))
			return nickNameInGroup;
		
		// This may return null when userNickName is null.
		return userNickName;
	}
}
