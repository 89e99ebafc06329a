/*
 * Background task that fetches one group's current info for a user and then, on the UI thread,
 * either warns when the server sent nothing or opens the group info screen expecting a result. The
 * arguments are the gid and then the uid, passed straight to
 * HttpRestHelper.submitGetGroupInfoToServer. The reply text is parsed into a GroupEntity and
 * handed to IntentFactory to build the screen's intent.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 从服务端查询一个群的最新信息，查到后打开群信息界面（以请求码{@link #REQUEST_CODE_FOR_GROUP_INFO}
 * 打开，群被解散或已退群时该界面返回2001或2002）。
 * <p>
 * 用法：new QueryGroupInfo(activity).execute(gid, 我的uid)。
 */
public class QueryGroupInfo extends DataLoadingAsyncTask<String, Integer, DataFromServer>
{
	/** 打开群信息界面的请求码 */
	private final static int REQUEST_CODE_FOR_GROUP_INFO = 1006;

	private Activity parentActivity = null;

	public QueryGroupInfo(Activity parentActivity)
	{
		// Hands the loading text to the base task for the duration of the query.
		super(parentActivity, parentActivity.getString(R.string.query_group_info_loading));
		this.parentActivity = parentActivity;
	}

	/**
	 * @param params 依次为：群id、我的uid
	 */
	@Override
	protected DataFromServer doInBackground(String... params)
	{
		// Order matters: params[0] is the gid and params[1] the uid, matching the helper's
		// parameters.
		return HttpRestHelper.submitGetGroupInfoToServer(params[0], params[1]);
	}

	@Override
	protected void onPostExecuteImpl(Object result)
	{
		// 群不存在或自已已不在该群中时服务端返回null
		if(result == null)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.query_group_info_not_in_group), WidgetUtils.ToastType.WARN);
			return;
		}

		GroupEntity groupInfo = HttpRestHelper.parseGetGroupInfoFromServer((String)result);
		// Started for a result with REQUEST_CODE_FOR_GROUP_INFO so the parent's onActivityResult
		// can recognise this screen's result codes.
		parentActivity.startActivityForResult(IntentFactory.createGroupInfoIntent(parentActivity, groupInfo), REQUEST_CODE_FOR_GROUP_INFO);
	}
}
