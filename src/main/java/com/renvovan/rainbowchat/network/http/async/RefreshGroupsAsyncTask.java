/*
 * Abstract background task that reloads the logged-in user's group list through GroupsProvider and
 * passes the parsed list to the subclass's postData when done. Subclasses only decide what to do
 * with the list.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * 从服务端异步刷新当前登录用户的群列表，取到后交给{@link #postData(ArrayList)}处理。
 */
public abstract class RefreshGroupsAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
{
	public RefreshGroupsAsyncTask(Context context)
	{
		super(context);
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		// context is the field inherited from the base task and set by the constructor.
		return GroupsProvider.getGroupsListFromServer(context);
	}

	@Override
	protected void onPostExecuteImpl(Object result)
	{
		// The result is parsed as group-list JSON text; a null text gives postData a null list.
		postData(HttpRestHelper.parseGetGroupsListFromServer((String)result));
	}

	/**
	 * 群列表取到后被调用（在UI线程中）。
	 *
	 * @param groups 最新的群列表
	 */
	protected abstract void postData(ArrayList<GroupEntity> groups);
}
