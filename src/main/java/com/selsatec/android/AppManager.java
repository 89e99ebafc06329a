/*
 * Keeps a stack of registered Activities in a lazily created singleton, so all of them can be
 * finished at once and the process ended after that.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/**
 * Activity堆栈管理类（单例）：用于一次性关闭所有已登记的Activity及退出程序。
 */
public class AppManager
{
	private static AppManager instance = null;

	/** 已登记的Activity堆栈 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager()
	{
	}

	/**
	 * 获得单例对象.
	 */
	public static AppManager getAppManager()
	{
		if(instance == null)
			instance = new AppManager();
		return instance;
	}

	/**
	 * 把Activity登记到堆栈.
	 */
	public void addActivity(Activity activity)
	{
		activityStack.add(activity);
	}

	/**
	 * 从堆栈中移除Activity（Activity销毁时调用）.
	 */
	public void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}

	/**
	 * 关闭堆栈中所有的Activity.
	 */
	public void finishAllActivity()
	{
		for(Activity activity : activityStack)
		{
			activity.finish();
		}
		// The stack is cleared after the loop so the finished Activities are no longer held.
		// addActivity and removeActivity must be called in pairs for the stack to match the live
		// screens.
		activityStack.clear();
	}

	/**
	 * 退出程序：关闭所有Activity并结束本进程.
	 */
	public void AppExit(Context context)
	{
		finishAllActivity();
		Process.killProcess(Process.myPid());
	}
}
