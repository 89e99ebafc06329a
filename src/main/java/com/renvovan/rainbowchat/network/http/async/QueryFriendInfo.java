/*
 * Background task that looks up one user through HttpRestHelper and then, on the UI thread, either
 * warns that no user was found or opens that user's profile screen. doInBackground unpacks the
 * three execute arguments by position. onPostExecuteImpl treats the result it receives as the
 * reply's JSON text.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 按uid或邮箱从服务端查询一个用户的信息，查到后打开该用户的资料界面。
 * <p>
 * 用法：new QueryFriendInfo(activity).execute(是否按邮箱查, 邮箱, uid)。
 */
public class QueryFriendInfo extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
{
	private Activity parentActivity = null;

	public QueryFriendInfo(Activity parentActivity)
	{
		// Hands the loading text to the base task for the duration of the query.
		super(parentActivity, parentActivity.getString(R.string.query_friend_info_loading));
		this.parentActivity = parentActivity;
	}

	/**
	 * @param params 依次为：Boolean 是否按邮箱查找、String 邮箱（按邮箱查时）、String uid（按uid查时）
	 */
	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		// The first argument must be a Boolean; unboxing a null here throws.
		boolean byMail = (Boolean)params[0];
		String mail = (String)params[1];
		String uid = (String)params[2];
		return HttpRestHelper.submitGetFriendInfoToServer(byMail, mail, uid);
	}

	@Override
	protected void onPostExecuteImpl(Object result)
	{
		// 服务端没有该用户时返回null
		if(result == null)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.query_friend_info_no_user), WidgetUtils.ToastType.WARN);
			return;
		}

		// The cast expects the base task to pass on the reply's text rather than the
		// DataFromServer itself.
		RosterElementEntity friendInfo = HttpRestHelper.parseGetFriendInfoFromServer((String)result);
		parentActivity.startActivity(IntentFactory.createFriendInfoIntent(parentActivity, friendInfo));
	}
}
