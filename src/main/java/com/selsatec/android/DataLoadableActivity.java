/*
 * Base Activity that runs a fixed setup order in onCreate and then, by default, loads data on a
 * background thread. Subclasses supply queryData, which runs off the UI thread, and refreshToView,
 * which receives the return value of a successful result or null otherwise.
 */
package com.selsatec.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 带数据加载流程的Activity基类.
 * <p>
 * onCreate时依次调用{@link #initDataFromIntent()}、{@link #initViews(Bundle)}、{@link #initListeners()}，
 * 然后（除非调用过setLoadDataOnCreate(false)）调用{@link #loadData(String...)}：在后台线程执行
 * {@link #queryData(String...)}，再在UI线程把结果交给{@link #refreshToView(Object)}。
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	/** 是否在onCreate时自动加载数据 */
	private boolean loadDataOnCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initDataFromIntent();
		initViews(savedInstanceState);
		initListeners();

		// The flag is checked after the three init hooks, so setLoadDataOnCreate(false) must be
		// called from one of them; a later call has no effect on this load.
		if(loadDataOnCreate)
			loadData();
	}

	/**
	 * 从Intent中读取本界面所需的参数.
	 */
	protected void initDataFromIntent()
	{
	}

	/**
	 * 初始化界面（setContentView及各UI组件的引用）.
	 */
	protected void initViews(Bundle savedInstanceState)
	{
	}

	/**
	 * 设置各UI组件的事件监听.
	 */
	protected void initListeners()
	{
	}

	/**
	 * 设置onCreate时是否自动加载数据（须在initViews等onCreate流程中调用才有效）.
	 */
	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}

	/**
	 * 加载数据：后台线程执行queryData(params)，完成后在UI线程调用refreshToView.
	 * 查询成功时refreshToView得到的是DataFromServer的返回值，否则（查询结果为null或不成功）得到null。
	 */
	public void loadData(String... params)
	{
		new AsyncTask<String, Integer, DataFromServer>()
		{
			@Override
			protected DataFromServer doInBackground(String... params)
			{
				// These are the params passed to loadData; onCreate passes none.
				return queryData(params);
			}

			@Override
			protected void onPostExecute(DataFromServer result)
			{
				// A null result and a failed result both reach refreshToView as null, so
				// subclasses cannot tell them apart.
				refreshToView(result != null && result.isSuccess() ? result.getReturnValue() : null);
			}
		}.execute(params);
	}

	/**
	 * 查询数据（在后台线程中执行）.
	 */
	protected abstract DataFromServer queryData(String... params);

	/**
	 * 把查询到的数据显示到界面上（在UI线程中执行）.
	 *
	 * @param result 查询成功时为DataFromServer的返回值，否则为null
	 */
	protected abstract void refreshToView(Object result);
}
