/*
 * Sends one local file to an upload endpoint as a multipart form and reports a yes/no outcome.
 * uploadFile does the blocking work: it checks the file, builds a "file" part plus one text part
 * per entry in params, posts the form with a shared OkHttp client and reads the JSON reply as
 * DataFromServer. processUpload wraps that in a background task for the logged-in user, adding
 * user_uid and file_name, and drives the callbacks: processing first, then processOk or
 * processFaild.
 */
package com.renvovan.rainbowchat.network.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传：把一个本地文件以multipart/form-data的形式POST到服务端的上传Controller。
 * <p>
 * 请求中文件的部分名为"file"，其余参数（如user_uid、file_name）作为文本部分；
 * 服务端返回{"success":true|false,"returnValue":...}。uploadFile是同步的，请在子线程中调用。
 */
public class HttpFileUploadHelper
{
	private final static String TAG = HttpFileUploadHelper.class.getSimpleName();

	/**
	 * Shared by every upload so connections are pooled; read and write timeouts are long (120 s)
	 * because the whole file goes in one request body.
	 */
	private final static OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(120, TimeUnit.SECONDS)
			.writeTimeout(120, TimeUnit.SECONDS)
			.build();

	/**
	 * 上传文件。
	 *
	 * @param filePath 要上传的本地文件完整路径
	 * @param fileName 文件在请求中的文件名
	 * @param url 上传Controller的地址
	 * @param params 其它参数（作为文本部分提交）
	 * @return true表示上传成功
	 */
	public static boolean uploadFile(String filePath, String fileName, String url, Map<String, String> params)
	{
		File file = new File(filePath);
		// isFile is false both for a missing path and for a directory, so either case fails before
		// any network work.
		if(!file.isFile())
		{
			Log.w(TAG, "要上传的文件不存在：" + filePath);
			return false;
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
		// params must not be null; an empty map yields a body with only the file part.
		for(Map.Entry<String, String> entry : params.entrySet())
			builder.addFormDataPart(entry.getKey(), entry.getValue());

		Request request = new Request.Builder().url(url).post(builder.build()).build();
		try(Response response = CLIENT.newCall(request).execute())
		{
			String body = response.body().string();
			// Gson returns null for an empty body, which is why dfs is null-checked on the next
			// line.
			DataFromServer dfs = new Gson().fromJson(body, DataFromServer.class);
			// Success needs both a 2xx status and success true in the JSON; a 200 reply with
			// success false still counts as a failure and logs the body.
			boolean success = (response.isSuccessful() && dfs != null && dfs.isSuccess());
			if(!success)
				Log.w(TAG, "文件" + filePath + "上传失败，HTTP " + response.code() + "：" + body);
			return success;
		}
		catch (Exception e)
		{
			// Any I/O error, JSON parse error or missing body ends here and becomes false, so
			// callers never see an exception.
			Log.w(TAG, "文件" + filePath + "上传出错：" + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 以本地用户的身份异步上传文件（文本参数user_uid、file_name），上传的各阶段通过css回调（均在UI线程中）。
	 *
	 * @param context 上下文
	 * @param filePath 要上传的本地文件完整路径
	 * @param url 上传Controller的地址
	 * @param css 上传过程的回调
	 */
	public static void processUpload(Context context, final String filePath, final String url
			, final Message.SendStatusSecondaryResult css)
	{
		final String fileName = new File(filePath).getName();
		final RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();

		// processing fires on the calling thread before the login check, so the callback sees
		// processing and then one of processOk or processFaild.
		css.processing();
		if(u == null)
		{
			css.processFaild();
			return;
		}

		new DataLoadingAsyncTask<Object, Integer, Boolean>(context, false)
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("user_uid", u.getUser_uid());
				p.put("file_name", fileName);
				return uploadFile(filePath, fileName, url, p);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// A null result counts as failure, and so does false; only a non-null true reports
				// processOk.
				if(result != null && (Boolean)result)
					css.processOk();
				else
					css.processFaild();
			}
		}.execute();
	}
}
