/*
 * Runs work in the background through AsyncTask and, on the UI thread, routes the result. A
 * successful DataFromServer passes its return value to onPostExecuteImpl, and a failed one passes
 * it to onPostExecuteFailImpl. Any other result, null included, goes unchanged to
 * onPostExecuteImpl. The progress message chosen by the constructors is the only switch for the
 * dialog: null means none is created in onPreExecute, and then none is dismissed in onPostExecute.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 数据加载（或提交）异步任务基类：doInBackground()执行期间可显示一个进度对话框，执行完成后：
 * <ul>
 * <li>结果是{@link DataFromServer}且成功时：调用{@link #onPostExecuteImpl(Object)}，参数为其returnValue；</li>
 * <li>结果是{@link DataFromServer}但失败时：调用{@link #onPostExecuteFailImpl(Object)}，参数为其returnValue；</li>
 * <li>结果是其它对象（含null）时：直接将结果作为参数调用{@link #onPostExecuteImpl(Object)}。</li>
 * </ul>
 * 子类覆盖onPreExecute()/onPostExecute()时请调用super的实现。
 *
 * @param <Params> 参数类型
 * @param <Progress> 进度类型
 * @param <Result> 结果类型
 */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	private final static String TAG = DataLoadingAsyncTask.class.getSimpleName();

	protected Context context = null;
	/** 进度对话框上显示的文字，为null表示不显示进度对话框 */
	private String progressMessage = null;
	private ProgressDialog progressDialog = null;

	/**
	 * 构造方法（不显示进度对话框）。
	 */
	public DataLoadingAsyncTask(Context context)
	{
		// Passing false reaches the next constructor as a null message, so no dialog is shown.
		this(context, false);
	}

	/**
	 * 构造方法。
	 *
	 * @param context 上下文（要显示进度对话框时必须是Activity）
	 * @param showProgress true表示执行期间显示进度对话框（显示默认文字），否则不显示
	 */
	public DataLoadingAsyncTask(Context context, boolean showProgress)
	{
		// The default text is read from the context only when showProgress is true, because the
		// ternary skips getString otherwise.
		this(context, showProgress ? context.getString(R.string.data_loading_task_loading) : null);
	}

	/**
	 * 构造方法（执行期间显示进度对话框）。
	 *
	 * @param context 上下文（必须是Activity）
	 * @param progressMessage 进度对话框上显示的文字
	 */
	public DataLoadingAsyncTask(Context context, String progressMessage)
	{
		this.context = context;
		this.progressMessage = progressMessage;
	}

	/**
	 * 返回父Activity。
	 *
	 * @return 构造时传入的上下文是Activity时返回之，否则返回null
	 */
	public Activity getParentActivity()
	{
		return context instanceof Activity ? (Activity)context : null;
	}

	@Override
	protected void onPreExecute()
	{
		if(progressMessage != null)
		{
			// The field stays null when there is no message, and the null check in onPostExecute
			// relies on that.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(progressMessage);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		try
		{
			// The dialog is dismissed before any callback runs, so the callbacks always see the
			// screen without it.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception e)
		{
			// 父Activity已被关闭时dismiss可能会出错，忽略之
			Log.w(TAG, e);
		}

		// instanceof is false for null, so a null result falls to the else branch and
		// onPostExecuteImpl receives null.
		if(result instanceof DataFromServer)
		{
			DataFromServer dfs = (DataFromServer)result;
			if(dfs.isSuccess())
				onPostExecuteImpl(dfs.getReturnValue());
			else
				onPostExecuteFailImpl(dfs.getReturnValue());
		}
		else
		{
			onPostExecuteImpl(result);
		}
	}


	/**
	 * 任务成功完成后被调用（在UI线程中）。
	 *
	 * @param result DataFromServer的returnValue，或者不是DataFromServer时的执行结果本身
	 */
	protected abstract void onPostExecuteImpl(Object result);

	/**
	 * 结果为失败的DataFromServer时被调用（在UI线程中），默认实现是提示用户操作失败。
	 *
	 * @param result DataFromServer的returnValue
	 */
	protected void onPostExecuteFailImpl(Object result)
	{
		Log.w(TAG, "任务执行失败，returnValue=" + result);
		// The toast uses the stored context, so it appears even when that context is not an
		// Activity.
		Toast.makeText(context, R.string.data_loading_task_faild, Toast.LENGTH_LONG).show();
	}
}
