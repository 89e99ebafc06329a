/*
 * Downloads a new APK with a progress dialog, then opens the system installer on it. doUpdate
 * starts the download into an update folder under the cache directory. On success, install builds
 * a URI for the saved file and fires an ACTION_VIEW intent; on failure, a toast is shown.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;

import java.io.File;

/**
 * 新版本自动升级：带进度地下载新版APK，下载完成后打开系统安装界面。
 */
public class AutoUpdateDaemon
{
	/** 新版APK的下载目录（在应用的外部缓存目录中，见res/xml/file_paths.xml） */
	public static final String APK_DIR_NAME = "update";

	private Activity activity = null;
	/** 新版本的版本号 */
	private String versionCode = null;
	/** 新版APK的文件大小 */
	private String fileSize = null;
	/** 新版APK的下载地址 */
	private String url = null;

	public AutoUpdateDaemon(Activity activity, String versionCode, String fileSize, String url)
	{
		this.activity = activity;
		this.versionCode = versionCode;
		this.fileSize = fileSize;
		this.url = url;
	}

	/**
	 * 开始下载新版APK（显示下载进度，按返回键取消），完成后弹出系统的安装确认界面。
	 */
	public void doUpdate()
	{
		// versionCode and fileSize are only shown in the dialog message; the saved file name comes
		// from the server response or the URL.
		new HttpFileDownloadHelper.DownloadWithProgressDialog(activity, url, new File(getApkBaseDir(), APK_DIR_NAME).getAbsolutePath()
				, activity.getString(R.string.auto_update_downloading_title)
				, activity.getString(R.string.auto_update_downloading_message, versionCode, fileSize))
		{
			@Override
			protected void onPostExecute_onSucess(String savedFilePath)
			{
				install(new File(savedFilePath));
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				Toast.makeText(context, R.string.auto_update_download_faild, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/**
	 * APK下载目录的上级：外部缓存目录（安装程序可读），没有外部存储时用内部缓存目录。
	 */
	private File getApkBaseDir()
	{
		// getExternalCacheDir returns null when external storage is not available, hence the
		// fallback to the internal cache.
		File dir = activity.getExternalCacheDir();
		return dir != null ? dir : activity.getCacheDir();
	}

	/**
	 * 打开系统安装界面安装指定的APK文件。
	 */
	private void install(File apkFile)
	{
		Uri uri;
		// Android 7.0起不能把file://地址交给其它应用，要通过FileProvider
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
		else
			uri = Uri.fromFile(apkFile);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read permission lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
