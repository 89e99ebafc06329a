/*
 * Abstract background task that reloads the logged-in user's friend list through
 * FriendsListProvider, parses the reply into RosterElementEntity objects and hands them to the
 * subclass's postData. It follows the same pattern as the group refresh task, differing only in
 * its data source and element type.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * 从服务端异步刷新当前登录用户的好友列表，取到后交给{@link #postData(ArrayList)}处理。
 */
public abstract class RefreshRosterAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
{
	public RefreshRosterAsyncTask(Context context)
	{
		super(context);
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		// Uses the context inherited from the base task to reach the provider.
		return FriendsListProvider.getRosterDatasFromServer(context);
	}

	@Override
	protected void onPostExecuteImpl(Object result)
	{
		// A null reply text reaches postData as a null list, so implementations should allow for
		// that.
		postData(HttpRestHelper.parseGetRosterFromServer((String)result));
	}

	/**
	 * 好友列表取到后被调用（在UI线程中）。
	 *
	 * @param rosterDatas 最新的好友列表
	 */
	protected abstract void postData(ArrayList<RosterElementEntity> rosterDatas);
}
