/*
 * Tracks running downloads of received files, keyed by file MD5, so callers can ask whether a file
 * is already being fetched; it also builds the download URL for the logged-in user.
 * addDownloadTask registers and starts a task in one step, the task's own code must remove it when
 * it ends, and clear() cancels and forgets all remaining tasks.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 大文件（收到的文件消息）下载任务的管理：记录下载中的任务（同一文件不重复下载），
 * 退出登录时{@link #clear()}取消全部下载。
 */
public class BigFileDownloadManager
{
	private Context context = null;
	/** 下载中的任务（key为文件的MD5码） */
	private HashMap<String, AsyncTask> downloadingTasks = new HashMap<String, AsyncTask>();

	public BigFileDownloadManager(Context context)
	{
		this.context = context;
	}

	/**
	 * 返回大文件的下载地址。
	 *
	 * @return 下载地址，本地用户未登录时返回null
	 */
	public String getDownloadURL(String fileName, String fileMd5)
	{
		// The URL embeds the local user's uid, so nothing can be built before login.
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(u == null)
			return null;
		try
		{
			// Only the file name is URL-encoded (for example "my report.pdf" becomes
			// "my+report.pdf"); uid and MD5 are appended as they are.
			return MyApplication.BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT + "?user_uid=" + u.getUser_uid()
					+ "&file_name=" + URLEncoder.encode(fileName, "UTF-8") + "&file_md5=" + fileMd5;
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 开始一个下载任务。
	 *
	 * @param fileMd5 所下载文件的MD5码
	 * @param task 下载任务（完成或出错时须调用{@link #removeDownloadTask(String)}）
	 */
	public void addDownloadTask(String fileMd5, AsyncTask<Object, Integer, Object> task)
	{
		// Registering before execute makes isDownloading true by the time the task starts; put
		// replaces any existing entry with the same MD5.
		downloadingTasks.put(fileMd5, task);
		task.execute();
	}

	/**
	 * 下载任务结束（完成或出错）后把它移除。
	 */
	public void removeDownloadTask(String fileMd5)
	{
		downloadingTasks.remove(fileMd5);
	}

	/**
	 * 指定的文件是否正在下载中。
	 */
	public boolean isDownloading(String fileMd5)
	{
		return downloadingTasks.containsKey(fileMd5);
	}

	/**
	 * 取消全部下载任务。
	 */
	public void clear()
	{
		// cancel(true) may interrupt running work; each task is cancelled first, and only then is
		// the map emptied.
		for(AsyncTask task : downloadingTasks.values())
			task.cancel(true);
		downloadingTasks.clear();
	}
}
