/*
 * Keeps one connecting-progress dialog per activity and schedules a retry prompt. Showing it posts
 * a runnable that, after RETRY_DELAY (6000 ms), calls the stored retry observer. Hiding it removes
 * that runnable, clears the observer and dismisses the dialog. Callers show the dialog and then
 * set the observer, and the runnable reads it only when it fires.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.selsatec.android.widget.AProgressDialog;
import com.renvovan.rainbowchat.R;

import java.util.Observer;

/**
 * 登录时弹出“正在连接IM服务器...”进度条对话框的处理类。
 * 
 * <p>
 * 登录时本类会显示一个进度条供用户等待IM长连接服务器的连接建立。
 * <br>此外，本类还负责【6秒后】触发重试提示。
 */
public class OnLoginIMServerDialogProgress
{
	/** Log TAG */
	private final static String TAG = OnLoginIMServerDialogProgress.class.getSimpleName();
	
	/**
	 * 登陆时socket长连接失败自动重试的时间延迟。
	 */
	public final static int RETRY_DELAY = 6*1000;
	
	/** 单例对象 */
	private static OnLoginIMServerDialogProgress instance = null;
	
	
	/** 超时处理类 */
	private Handler handler = null;
	/** 超时后的执行动作 */
	private Runnable runnable = null;
	/** 超时后（提示用户是否重试登录）的动作 */
	private Observer retryObsrver = null;
	
	private AProgressDialog progressDialogForPairing = null;
	
	private Activity parentActivity = null;
	
	/**
	 * 私有的构造方法，目的是单例化。
	 * 
	 * @param apctivity
	 */
	private OnLoginIMServerDialogProgress(Activity apctivity)
	{
		this.parentActivity = apctivity;
			
		init();
	}
	
	/**
	 * 单例模式的单例对象获取方法。
	 * 说明：因为单例模式，所以本类操作的对象是同一个，切记每次用完后把对应的字段恢复成null，
	 * 避免造成内存泄露。
	 * 
	 * @return 获得单例对象
	 */
	public static OnLoginIMServerDialogProgress getInstance(Activity activity)
	{
		// Asking twice with activity A returns the same instance. Asking with A and then B builds
		// a new instance for B, with its own dialog, handler and runnable.
		if (instance == null || instance.parentActivity != activity)
			instance = new OnLoginIMServerDialogProgress(activity);
		return instance;
	}
	
	/**
	 * Creates the dialog, which cannot be cancelled by touching outside it, and a Handler bound to
	 * the looper of the thread that builds the instance. The runnable calls retryObsrver only if
	 * it is still set when the delay ends.
	 */
	private void init()
	{
		// 进度条
		progressDialogForPairing = new AProgressDialog(parentActivity, parentActivity.getString(R.string.login_form_connect_chat_server));
		progressDialogForPairing.setTitle(R.string.general_connecting);
		progressDialogForPairing.setCanceledOnTouchOutside(false);
		
		// 超时处理类
		handler = new Handler();
		
		// 超时后的执行动作
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// 超时后通知重试观察者
				if(retryObsrver != null)
					retryObsrver.update(null, null);
			}
		};
	}
	
	/**
	 * 显示/关闭 连接IM长连接服务器的连接进度动画。
	 * <p>
	 * 一旦显示此dialog，同时有一个任务会延时开始，在延迟时间内如果没手动取消的话，将适当 提示用户要不要重试登录。
	 * <br>目的是解决登录时的长连接的超时问题。
	 * 
	 * @param b TRUE表示显示，否则关闭
	 */
	public void showProgressDialogForPairing(boolean b)
	{
		if(b)
		{
			try
			{
				if(parentActivity != null && !parentActivity.isFinishing())
					progressDialogForPairing.show();
				// The timer is posted even when the dialog is not shown because the activity is
				// finishing. Each show posts one more callback. removeCallbacks removes all of
				// them.
				handler.postDelayed(runnable, RETRY_DELAY);
			}
			catch(WindowManager.BadTokenException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
		else
		{
			handler.removeCallbacks(runnable);
			// Clearing the observer means a timer that slips past removal finds nothing to call.
			retryObsrver = null;
			
			if(parentActivity != null && !parentActivity.isFinishing())
				progressDialogForPairing.dismiss();
		}
		
	}
	
	public Observer getRetryObsrver()
	{
		return retryObsrver;
	}
	
	/**
	 * 存放本次对IM长连接服务器连接超时后的动作。
	 * <p>
	 * 连接等待超时后就会调用这个obs对象。
	 * 
	 * @param obs
	 */
	public void setRetryObsrver(Observer obs)
	{
		this.retryObsrver = obs;
	}
}
