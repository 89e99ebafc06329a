/*
 * Runs a query off the UI thread and hands its outcome to a MoQueryEventManager. onLoading fires
 * in the constructor, before execute, and query runs in doInBackground with the execute params. A
 * non-null result then goes to onSuccess, and a null one goes to onException with a fixed message.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_common;

import android.content.Context;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;

/** 
 * 用于相关界面的数据加载服务的异步线程处理。
 */  
public class MoQueryDataWorder extends DataLoadingAsyncTask<String, Integer, DataFromServer>
{
	public Context context = null;
	//查询及结果处理接口
	public MoQueryEventManager moQueryEventManager = null;


	public MoQueryDataWorder(Context context, MoQueryEventManager moQueryEventManager){
		super(context);
		this.context = context;
		this.moQueryEventManager = moQueryEventManager;

		// 做更新ui的
		moQueryEventManager.onLoading();
	}
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return moQueryEventManager.query(context, params);
	}
	
	@Override
	protected void onPostExecuteImpl(Object result) {
		if (result != null) {
			moQueryEventManager.onSuccess(result);
		}
		else {
			moQueryEventManager.onException("RESULT FROM SERVER IS NULL");
		}
	}

}
