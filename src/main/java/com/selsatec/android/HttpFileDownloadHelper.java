/*
 * Downloads one HTTP file into a directory on an AsyncTask and reports progress from 0 to 100.
 * doInBackground connects, names the file with getFileName, streams into a .tmp file and renames
 * it once complete. It returns either the final path or the Exception, which onPostExecute routes
 * to the success or failure hook on the UI thread. DownloadWithProgressDialog wraps this flow in a
 * cancellable progress dialog.
 */
package com.selsatec.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP文件下载辅助类：把一个URL上的文件下载到指定目录中，并报告下载进度。
 */
public class HttpFileDownloadHelper
{
	/** 连接和读取超时时间（毫秒） */
	public static final int TIMEOUT = 20 * 1000;

	/**
	 * 从服务端的应答中确定要保存的文件名。
	 * 依次取：Content-Disposition头中的filename、URL中的file_name参数、URL路径的最后一段。
	 *
	 * @param conn 已连接的http连接
	 * @param url 下载地址（为null时只看Content-Disposition头）
	 * @return 文件名（不含路径），取不到时返回null
	 */
	public static String getFileName(HttpURLConnection conn, String url)
	{
		String name = null;
		String disposition = conn.getHeaderField("Content-Disposition");
		if(disposition != null)
		{
			// Only the first filename= is read; a header like attachment; filename="a b.apk"; x=1
			// leaves the text after it, "a b.apk"; x=1.
			int i = disposition.indexOf("filename=");
			if(i >= 0)
			{
				name = disposition.substring(i + "filename=".length()).trim();
				// A quoted value ends at the next quote, an unquoted one at the next semicolon,
				// and with no end marker the rest is kept; the example above becomes a b.apk.
				int end = name.startsWith("\"") ? name.indexOf('"', 1) : name.indexOf(';');
				if(end >= 0)
					name = name.substring(0, end);
				name = name.replace("\"", "").trim();
			}
		}
		if((name == null || name.length() == 0) && url != null)
		{
			Uri uri = Uri.parse(url);
			name = uri.getQueryParameter("file_name");
			// For example, a URL ending in /files/y.png with no file_name parameter gives y.png.
			if(name == null || name.length() == 0)
				name = uri.getLastPathSegment();
		}
		// 只要文件名本身，防止带路径的名字写到目录之外
		return (name == null || name.length() == 0) ? null : new File(name).getName();
	}

	/**
	 * 异步下载任务：在后台把url指向的文件下载到saveDir目录中。
	 * 使用者可重写onPreExecute()、onProgressUpdate(Integer...)（进度0~100）、
	 * onPostExecute_onSucess(String 保存后的文件完整路径)和onPostExecute_onException(Exception)。
	 */
	public static class DownloadAsyncRoot extends AsyncTask<Object, Integer, Object>
	{
		protected Activity context = null;
		/** 要下载的文件URL */
		protected String url = null;
		/** 文件保存目录 */
		protected String saveDir = null;

		public DownloadAsyncRoot(Activity context, String url, String saveDir)
		{
			this.context = context;
			this.url = url;
			this.saveDir = saveDir;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			HttpURLConnection conn = null;
			File destFile = null;
			try
			{
				conn = (HttpURLConnection)new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				// Any status other than 200 becomes an Exception, which the catch below returns as
				// the result rather than throwing it.
				int code = conn.getResponseCode();
				if(code != HttpURLConnection.HTTP_OK)
					throw new Exception("下载失败，服务端返回的http状态码为"+code+"（url="+url+"）");

				String fileName = getFileName(conn, url);
				if(fileName == null)
					throw new Exception("无法从url中得到要保存的文件名（url="+url+"）");
				File dir = new File(saveDir);
				if(!dir.exists())
					dir.mkdirs();
				destFile = new File(dir, fileName);
				// 先写到临时文件，下载完整后再改名，以免留下不完整的文件
				File tempFile = new File(dir, fileName + ".tmp");

				// getContentLength is -1 when the length is unknown, and then no progress is
				// published.
				long total = conn.getContentLength();
				long done = 0;
				int lastPercent = -1;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tempFile);
				try
				{
					byte[] buf = new byte[8192];
					int len;
					while((len = in.read(buf)) != -1)
					{
						// Checked after each read of up to 8192 bytes; the thrown Exception leads
						// to the catch, which deletes the temp file.
						if(isCancelled())
							throw new Exception("下载已被取消");
						out.write(buf, 0, len);
						done += len;
						if(total > 0)
						{
							// Long arithmetic keeps done*100 from overflowing. Progress is sent
							// only when the whole percent changes: total 200000 and done 8192
							// gives 4.
							int percent = (int)(done * 100 / total);
							if(percent != lastPercent)
							{
								lastPercent = percent;
								publishProgress(percent);
							}
						}
					}
				}
				finally
				{
					out.close();
					in.close();
				}

				// An existing file with the same name is removed first because renameTo can fail
				// when the target exists.
				if(destFile.exists())
					destFile.delete();
				if(!tempFile.renameTo(destFile))
					throw new Exception("下载的文件无法保存到"+destFile.getAbsolutePath());
				return destFile.getAbsolutePath();
			}
			catch (Exception e)
			{
				// destFile is set only once the name is known, so earlier failures leave no temp
				// file; this rebuilt path equals tempFile.
				if(destFile != null)
					new File(destFile.getAbsolutePath() + ".tmp").delete();
				return e;
			}
			finally
			{
				if(conn != null)
					conn.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if(result instanceof Exception)
				onPostExecute_onException((Exception)result);
			else
				onPostExecute_onSucess((String)result);
		}

		/**
		 * 下载成功后在UI线程中被调用。
		 *
		 * @param savedFilePath 下载后保存的文件完整路径
		 */
		protected void onPostExecute_onSucess(String savedFilePath)
		{
			// 默认什么也不做
		}

		/**
		 * 下载出错后在UI线程中被调用。
		 *
		 * @param e 出错原因
		 */
		protected void onPostExecute_onException(Exception e)
		{
			// 默认什么也不做
		}
	}

	/**
	 * 带进度框的异步下载：下载期间显示横向进度框（0~100），下载结束时先关闭进度框，
	 * 再调用onPostExecute_onSucess或onPostExecute_onException。
	 * 用户按返回键关闭进度框时调用onProgressDialogCancel()（默认取消下载）。
	 */
	public static class DownloadWithProgressDialog extends DownloadAsyncRoot
	{
		private ProgressDialog progressDialog = null;

		public DownloadWithProgressDialog(Activity context, String url, String saveDir, String title, String message)
		{
			super(context, url, saveDir);
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					onProgressDialogCancel();
				}
			});
		}

		/**
		 * 用户按返回键关闭了进度框。
		 */
		protected void onProgressDialogCancel()
		{
			// cancel(true) interrupts the worker and stops the loop at its next check; AsyncTask
			// then skips onPostExecute.
			cancel(true);
		}

		/**
		 * 取消下载并关闭进度框（如界面销毁时）。
		 */
		public void cancelAndDismiss()
		{
			cancel(true);
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The dialog closes before the hook, so a hook that finishes the Activity or opens
			// another dialog does not leave it on screen.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
