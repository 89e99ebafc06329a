/*
 * Queues large-file uploads on one background thread so they run one at a time in the order added,
 * and tracks the ids of queued and running tasks for isUploading. The local user's uid is read
 * when a task is added and passed to the task together with a main-thread Handler, through which
 * the task reports progress. An Observer slot lets the foreground chat screen be registered and
 * read back for refreshes.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大文件（文件消息、短视频）上传任务的管理：任务按加入的顺序在后台逐个执行。
 * <p>
 * 聊天界面在前台时通过{@link #setFileStatusChangedObserver(Observer)}设置一个观察者，
 * 上传状态改变时（由任务的监听器）通知它刷新消息列表。
 */
public class BigFileUploadManager
{
	private Context context = null;
	/** 上传任务在此线程中逐个执行 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/** 排队中和上传中的任务id */
	private Set<String> uploadingIds = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Bound to the main looper so that task listener callbacks run on the UI thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/** 文件上传状态改变时要通知的观察者（可为null） */
	private Observer fileStatusChangedObserver = null;

	public BigFileUploadManager(Context context)
	{
		this.context = context;
	}

	/**
	 * 加入一个上传任务（排在已有任务之后执行）。
	 */
	public void addUploadTask(final BigFileUploadTask task)
	{
		// The uid is captured at enqueue time, not when the task starts; if it is null, the task
		// reports an error itself.
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		final String userUid = (localUser != null ? localUser.getUser_uid() : null);

		// Added before queuing, so isUploading is true at once, even while the task waits behind
		// others.
		uploadingIds.add(task.getId());
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.upload(userUid, uiHandler);
				}
				finally
				{
					// Removed in finally so that an exception in upload cannot leave the id marked
					// as uploading.
					uploadingIds.remove(task.getId());
				}
			}
		});
	}

	/**
	 * 指定id的任务是否在排队或上传中。
	 */
	public boolean isUploading(String id)
	{
		// The set is synchronized because the worker thread removes ids while the UI thread
		// queries them.
		return uploadingIds.contains(id);
	}

	public Observer getFileStatusChangedObserver()
	{
		return fileStatusChangedObserver;
	}

	public void setFileStatusChangedObserver(Observer fileStatusChangedObserver)
	{
		this.fileStatusChangedObserver = fileStatusChangedObserver;
	}
}
