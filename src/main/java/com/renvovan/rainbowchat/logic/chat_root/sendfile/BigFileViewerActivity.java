/*
 * Shows a file message's icon, name and size, and lets the user open the file or, for a received
 * file not yet on disk, download it first. onCreate reads the message data and fixes localFile.
 * refreshUI then shows one of four states: ready to open, download running, not downloaded, or
 * missing. The single action button opens the file when isLocalFileReady holds and otherwise
 * starts download, whose callbacks refresh the screen and open the file once it is complete.
 * Download tasks are kept by the application-wide manager under the file's MD5, which is also the
 * key refreshUI checks.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件消息的查看界面：显示文件的名称和大小，本地没有的（收到的）文件先下载，然后用手机上能打开它的应用打开。
 * <p>
 * 收到的文件下载到本APP的收文件目录中（{@link SendFileHelper#getReceivedFileSavedDirHasSlash()}）。
 */
public class BigFileViewerActivity extends ActivityRoot
{
	private String fileName = null;
	private String fileMd5 = null;
	private long fileLength = 0;
	/** true表示是收到的文件（本地没有时需下载） */
	private boolean needDownload = false;
	/** 文件在本地的位置 */
	private File localFile = null;

	private TextView viewHint = null;
	private ProgressBar progressBar = null;
	private Button btnAction = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The list is positional: name, directory, MD5, length and the download flag at indexes 0
		// to 4; the length and the flag are unboxed, so a null at either index throws a
		// NullPointerException.
		ArrayList<Object> datas = IntentFactory.parseBigFileViewerIntent(getIntent());
		fileName = (String)datas.get(0);
		String fileDir = (String)datas.get(1);
		fileMd5 = (String)datas.get(2);
		fileLength = (Long)datas.get(3);
		needDownload = (Boolean)datas.get(4);
		// 收到的文件放在收文件目录中（只取文件名本身，不使用对方手机上的目录）
		localFile = needDownload ? new File(SendFileHelper.getReceivedFileSavedDirHasSlash(), new File(fileName).getName())
				: new File(fileDir, fileName);

		customeTitleBarResId = R.id.chatting_bigfile_viewer_titleBar;
		setContentView(R.layout.chatting_bigfile_viewer);
		setTitle($$(R.string.chat_bigfile_viewer_title));

		((ImageView)findViewById(R.id.chatting_bigfile_viewer_iconView)).setImageResource(SendFileHelper.getFileIconDrawableId(fileName));
		((TextView)findViewById(R.id.chatting_bigfile_viewer_nameView)).setText(fileName);
		((TextView)findViewById(R.id.chatting_bigfile_viewer_sizeView)).setText(CommonUtils.getConvenientFileSize(fileLength, 2));
		viewHint = (TextView)findViewById(R.id.chatting_bigfile_viewer_hintView);
		progressBar = (ProgressBar)findViewById(R.id.chatting_bigfile_viewer_progressBar);
		btnAction = (Button)findViewById(R.id.chatting_bigfile_viewer_actionBtn);

		btnAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isLocalFileReady())
					openFile();
				else
					download();
			}
		});

		refreshUI();
	}

	/**
	 * A file counts as ready only if it exists and its size equals the length in the message, so a
	 * partial copy, e.g. 300 of 1000 bytes, is treated as not ready.
	 */
	private boolean isLocalFileReady()
	{
		return localFile.exists() && localFile.length() == fileLength;
	}

	/**
	 * 按文件当前的状态（本地已有、下载中、未下载、已不存在）刷新界面。
	 */
	private void refreshUI()
	{
		// The checks run in priority order, so a complete local file wins even while the manager
		// still lists a task for this MD5. Each call first resets the progress bar and button, so
		// nothing left by an earlier state survives.
		BigFileDownloadManager dm = MyApplication.getInstance(this).getBigFileDownloadManager();
		progressBar.setVisibility(View.GONE);
		btnAction.setVisibility(View.VISIBLE);
		btnAction.setEnabled(true);
		if(isLocalFileReady())
		{
			viewHint.setText(localFile.getAbsolutePath());
			btnAction.setText(R.string.chat_bigfile_viewer_open);
		}
		else if(dm.isDownloading(fileMd5))
		{
			viewHint.setText(R.string.chat_bigfile_viewer_downloading);
			btnAction.setText(R.string.chat_bigfile_viewer_download);
			// The button stays visible but disabled while a task for the same MD5 runs, so the
			// same file can't be downloaded twice at once.
			btnAction.setEnabled(false);
		}
		else if(needDownload)
		{
			viewHint.setText(R.string.chat_bigfile_viewer_not_downloaded);
			btnAction.setText(R.string.chat_bigfile_viewer_download);
		}
		else
		{
			viewHint.setText(R.string.chat_bigfile_viewer_not_exist);
			// A sent file whose local copy is gone or incomplete can't be fetched from here, so
			// the button is hidden.
			btnAction.setVisibility(View.GONE);
		}
	}

	/**
	 * 下载文件到本地，完成后打开之。
	 */
	private void download()
	{
		final BigFileDownloadManager dm = MyApplication.getInstance(this).getBigFileDownloadManager();
		// Creates the received-files directory, because the download saves into localFile's
		// parent.
		localFile.getParentFile().mkdirs();
		// The task is registered under the MD5 that refreshUI checks with isDownloading. Each
		// finishing callback removes it before refreshing, so the screen leaves the downloading
		// state.
		dm.addDownloadTask(fileMd5, new HttpFileDownloadHelper.DownloadAsyncRoot(this
				, dm.getDownloadURL(fileName, fileMd5), localFile.getParent())
		{
			@Override
			protected void onPreExecute()
			{
				refreshUI();
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onProgressUpdate(Integer... progress)
			{
				progressBar.setProgress(progress[0]);
			}

			@Override
			protected void onPostExecute_onSucess(String savedFilePath)
			{
				dm.removeDownloadTask(fileMd5);
				// 服务端给出的文件名与本地文件名不同时改为本地文件名
				if(!new File(savedFilePath).equals(localFile))
					new File(savedFilePath).renameTo(localFile);
				refreshUI();
				// The file opens automatically only when the saved size matches the expected
				// length; otherwise the screen shows the not-downloaded state again.
				if(isLocalFileReady())
					openFile();
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				dm.removeDownloadTask(fileMd5);
				refreshUI();
				WidgetUtils.showToast(BigFileViewerActivity.this, $$(R.string.chat_bigfile_viewer_download_faild), WidgetUtils.ToastType.WARN);
			}
		});
	}

	/**
	 * 用手机上能打开此类文件的应用打开本地文件。
	 */
	private void openFile()
	{
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		// The file is handed over as a FileProvider content URI under the authority packageName +
		// ".fileprovider", with a read grant so the receiving app can open it.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", localFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// When no installed app handles the type, the ActivityNotFoundException is caught and
			// shown as a warning toast.
			WidgetUtils.showToast(this, $$(R.string.chat_bigfile_viewer_no_app), WidgetUtils.ToastType.WARN);
		}
	}
}
