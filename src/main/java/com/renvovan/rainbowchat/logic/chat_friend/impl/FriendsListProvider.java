/*
 * Keeps the signed-in user's friend roster as one observable list of roster entries, with lookups,
 * inserts and removals by user uid. The roster is replaced wholesale with a server result through
 * putFriends. That happens on the calling thread via refreshRosterSync or in a background task via
 * refreshRosterAsync. Lookups by uid are linear scans, so an index from getIndex is only good
 * until the next insert or removal. The static getRosterDatasFromServer needs a logged-in local
 * user and returns a failure without one.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshRosterAsyncTask;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 好友管理类（好友列表数据模型类）。
 *
 */
public class FriendsListProvider
{
	private final static String TAG = FriendsListProvider.class.getSimpleName();


	/** 保存了当前通过log登录，已经获得的好友列表信息 */
	private ArrayListObservable<RosterElementEntity> rosterData = new ArrayListObservable<RosterElementEntity>();


	/**
	 * 将本地的指定索引上添加好友，如果已经在好友列表中，将先删除原有的再添加
	 *
	 * @param atIndex
	 * @param f
	 */
	public void putFriend(int atIndex, RosterElementEntity f)
	{
		// A uid already in the roster is removed first, so this insert does not leave a second
		// entry for the same uid; that removal notifies observers by itself.
		if(isUserInRoster(f.getUser_uid()))
		{
			int index = getIndex(f.getUser_uid());
			if(index != -1)
				remove(index);

			Log.d(TAG, f.getUser_uid()+"已存在好友列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
		}

		// atIndex counts positions in the list after the removal. With [A, B, C] and putFriend(2,
		// B'), B is removed to give [A, C], then B' goes in at 2, giving [A, C, B'].
		rosterData.add(atIndex, f);
	}

	/**
	 * 在列表最前面添加好友，如果已经在好友列表中，将先删除原有的再添加
	 *
	 * @param f
	 */
	public void putFriend(RosterElementEntity f)
	{
		putFriend(0, f);
	}

	/**
	 * 替换指定的好友列表数据模型为参数值
	 *
	 * @param datas
	 */
	public void putFriends(ArrayList<RosterElementEntity> datas)
	{
		rosterData.putDataList(datas, false);

		// Only a non-empty roster gets this explicit notification, of type unknow and carrying the
		// last entry; replacing with an empty list sends nothing from here.
		if(rosterData.getDataList().size() > 0)
			rosterData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<RosterElementEntity>(ArrayListObservable.UpdateTypeToObserver.unknow
				, rosterData.get(rosterData.getDataList().size() - 1)));
	}

	/**
	 * 删除指定索引位置的元素
	 * @param index 要删除的元素的索引位置
	 * @return true表示删除成功，否则失败
	 */
	public boolean remove(int index)
	{
		return remove(index, true);
	}

	/**
	 * 删除指定索引位置的元素
	 * @param index 要删除的元素的索引位置
	 * @param isNotifyObservers true表示删除成功后需要自动通知数据变化观察者，否则不通知
	 * @return true表示删除成功，否则失败
	 */
	public boolean remove(int index, boolean isNotifyObservers)
	{
		// Success is judged only by whether the list handed back a removed element.
		RosterElementEntity removedData = rosterData.remove(index, isNotifyObservers);

		return removedData != null;
	}

	/**
	 * 同步刷新好友列表（本方法请另启线程调用）
	 *
	 * @param context
	 * @return 刷新结果，true表示成功，否则失败
	 */
	public boolean refreshRosterSync(Context context)
	{
		// * 提交http请求到服务器
		DataFromServer dfs = getRosterDatasFromServer(context);
		// A null result and a failed result both count as failure, and the roster is then left as
		// it was.
		boolean success = (dfs != null && dfs.isSuccess());
		// ** 请求成功时
		if(success)
		{
			// ** 解析出本次获得的联系人列表
			String rawJsonData = (String)dfs.getReturnValue();
			ArrayList<RosterElementEntity> rosterDatas = HttpRestHelper.parseGetRosterFromServer(rawJsonData);
			// The parsed list replaces the whole roster instead of being merged into it.
			putFriends(rosterDatas);
		}

		return success;
	}

	/**
	 * 异步刷新好友列表（本方法将自动在线程中调用）
	 *
	 * @param context
	 */
	public void refreshRosterAsync(Context context)
	{
		new RefreshRosterAsyncTask(context) {
			@Override
			protected void postData(ArrayList<RosterElementEntity> rosterDatas)
			{
				// Overrides the task's postData hook so the list it is given replaces the roster,
				// just as the synchronous refresh does.
				FriendsListProvider.this.putFriends(rosterDatas);
			}
		}.execute();
	}

	/**
	 * 获取本端所有好友列表信息（查询操作）
	 *
	 * @param context
	 * @param remoteRefresh true表示让方法提交http请求到服务端更新一次好友列表，
	 *            UI表现层不建议使用这个参数true为值，以免卡住主UI线程（可能是http请求慢或者无法返回）
	 * @return 好友列表数据模型
	 */
	public ArrayListObservable<RosterElementEntity> getRosterData(Context context, boolean remoteRefresh)
	{
		// ** 本参数为true时不建议在主UI线程中使用
		if(remoteRefresh)
			refreshRosterSync(context);

		// The live list is returned, not a copy, so callers share it with this provider.
		return rosterData;
	}

	/**
	 * 根据指定的userid获得好友信息。
	 *
	 * @param userId
	 * @return 返回null表示没找到！否则找到了指定userid的好友信息
	 */
	public RosterElementEntity getFriendInfoByUserId(String userId)
	{
		return getFriendInfoByUid(userId);
	}

	/**
	 * 根据指定的uid获得好友信息。
	 *
	 * @param uid
	 * @return 返回null表示没找到！否则找到了指定uid的好友信息
	 */
	public RosterElementEntity getFriendInfoByUid(String uid)
	{
		if(rosterData != null)
		{
			List<RosterElementEntity> dataList = rosterData.getDataList();
			// If the same uid appears more than once, the first entry in list order is returned.
			for(RosterElementEntity fd : dataList)
			{
				if(fd.getUser_uid().equals(uid))
				{
					return fd;
				}
			}
		}
		return null;
	}

	/**
	 * 判断指定的user_uid是否已经存在本好友列表中。
	 *
	 * @param uid
	 * @return true表示已存在否则不在
	 */
	public boolean isUserInRoster(String uid)
	{
		if(rosterData != null)
		{
			List<RosterElementEntity> dataList = rosterData.getDataList();
			for(RosterElementEntity fd : dataList)
			{
				if(fd.getUser_uid().equals(uid))
					return true;
			}
		}
		return false;
	}

	/**
	 * 获取指定uid元素在缓存中的索引位置。
	 *
	 * @param uid
	 * @return -1表示指定uid在缓存中不存在，否则大于等于0表示指定uid在缓存中存在，且返回值为在缓存中的索引
	 */
	public int getIndex(String uid)
	{
		if(rosterData != null)
		{
			for(int i = 0; i < rosterData.getDataList().size(); i++)
			{
				RosterElementEntity elem = rosterData.get(i);
				if(elem.getUser_uid().equals(uid))
					return i;
			}
		}
		return -1;
	}

	/**
	 * 获取指定RosterElementEntity对象元素在缓存中的索引位置。
	 *
	 * @param roserElementDTO
	 * @return -1表示指定RosterElementEntity对象元素在缓存中不存在，否则大于等于0表示指定RosterElementEntity对象元素在缓存中存在，且返回值为在缓存中的索引
	 * @see #getIndex(String)
	 */
	public int getIndex(RosterElementEntity roserElementDTO)
	{
		return getIndex(roserElementDTO.getUser_uid());
	}

	/**
	 * 计算在线好友列表中当前在线的个数。
	 *
	 * @return
	 */
	public int onlineCount()
	{
		int count = 0;

		if (rosterData != null)
		{
			Collection<RosterElementEntity> allValues = rosterData.getDataList();
			for (RosterElementEntity le : allValues)
			{
				if(le.isOnline())
					count ++;
			}
		}
		return count;
	}

	public int size()
	{
		return rosterData.getDataList().size();
	}

	/**
	 * 将全部好友设置为离线状态
	 */
	public void offlineAll()
	{
		if (rosterData != null)
		{
			Collection<RosterElementEntity> allValues = rosterData.getDataList();
			// Only each entry's own state is changed; this method sends no observer notification.
			for (RosterElementEntity le : allValues)
				le.offline();
		}
	}

	/**
	 * 本方法为客户端程序获得好友列表进行了封装，它被内置在类中，以便于需要好友数据时，可以完全统一对待处理。
	 *
	 * @param context
	 * @return
	 */
	public static DataFromServer getRosterDatasFromServer(Context context)
	{
		RosterElementEntity currentLoginUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without a logged-in user, a fatal-error alert is shown and a default failure is
		// returned, which refreshRosterSync then reports as false.
		if (currentLoginUserInfo == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}

		return HttpRestHelper.submitGetRosterToServer(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
	}
}
