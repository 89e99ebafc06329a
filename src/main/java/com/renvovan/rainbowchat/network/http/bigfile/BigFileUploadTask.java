/*
 * Uploads one file in fixed 512 KB chunks, starting from a chosen chunk, and reports progress,
 * success or error to a listener on the UI thread. Builder fills in the fields, and
 * BigFileUploadManager later calls upload on its worker thread. Each chunk is read with
 * RandomAccessFile and posted as a multipart form. The reply's returnValue decides the next step:
 * "1" ends with success and "0" moves on to the next chunk. Any other value, an HTTP error or an
 * exception stops the upload with onError.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一个大文件的分块上传任务（由{@link BigFileUploadManager}执行）。
 * <p>
 * 文件按{@link #CHUNK_SIZE}切成若干块，从指定的块（断点续传时不是第1块）开始逐块POST到上传地址：
 * multipart的file部分为该块的数据，另有user_uid、file_name、file_md5、chunk（块序号，从1开始）和
 * chunks（总块数）。服务端对每块返回"0"（已保存），所有块都到齐且整个文件的MD5校验通过时返回"1"。
 */
public class BigFileUploadTask
{
	private final static String TAG = BigFileUploadTask.class.getSimpleName();

	/** 每块的大小（字节） */
	public final static int CHUNK_SIZE = 512 * 1024;

	/**
	 * Shared by all tasks; the 60 s read and write limits apply to each chunk request.
	 */
	private final static OkHttpClient httpClient = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();

	/** 任务id（即文件的MD5码） */
	private String id = null;
	/** 上传地址 */
	private String url = null;
	/** 本地文件完整路径 */
	private String filePath = null;
	/** 文件名 */
	private String fileName = null;
	/** 文件的MD5码 */
	private String fileMd5 = null;
	/** 从第几块开始上传（从1开始） */
	private int chunck = 1;
	private BigFileUploadTaskListener listener = null;

	/**
	 * Private so that tasks can only be created through Builder.
	 */
	private BigFileUploadTask()
	{
	}

	public String getId()
	{
		return id;
	}

	/**
	 * 执行上传（在后台线程中调用），上传的进度和结果通过uiHandler在UI线程中通知监听器。
	 *
	 * @param userUid 上传者的uid（本地用户未登录时为null，上传出错）
	 * @param uiHandler UI线程的Handler
	 */
	void upload(String userUid, Handler uiHandler)
	{
		File file = new File(filePath);
		// Ceiling division with a floor of one: a 1,300,000-byte file gives (1,300,000 + 524,287)
		// / 524,288 = 3 chunks, and an empty file still gives one zero-byte chunk, so the server
		// receives one request.
		final int chunkCount = (int)Math.max(1, (file.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
		// Declared outside the loop so the catch block can report which chunk failed.
		int ongoingChunk = chunck;
		if(userUid == null)
		{
			Log.w(TAG, "【大文件上传】本地用户未登录，上传没有继续（" + filePath + "）");
			// Reported as error -1 before the file is opened or any request is sent.
			notifyError(uiHandler, -1, ongoingChunk, chunkCount);
			return;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			for(; ongoingChunk <= chunkCount; ongoingChunk++)
			{
				// long arithmetic keeps offsets past 2 GB correct; for example, chunk 5000 starts
				// at 4999 × 524,288 bytes.
				long offset = (long)(ongoingChunk - 1) * CHUNK_SIZE;
				// The last chunk is shorter: for 1,300,000 bytes, chunk 3 holds 1,300,000 −
				// 1,048,576 = 251,424 bytes. readFully throws if the file shrank meanwhile, which
				// lands in the catch.
				byte[] data = new byte[(int)Math.min(CHUNK_SIZE, file.length() - offset)];
				raf.seek(offset);
				raf.readFully(data);

				RequestBody body = new MultipartBody.Builder()
						.setType(MultipartBody.FORM)
						.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), data))
						.addFormDataPart("user_uid", userUid)
						.addFormDataPart("file_name", fileName)
						.addFormDataPart("file_md5", fileMd5)
						.addFormDataPart("chunk", String.valueOf(ongoingChunk))
						.addFormDataPart("chunks", String.valueOf(chunkCount))
						.build();
				String returnValue = null;
				try (Response response = httpClient.newCall(new Request.Builder().url(url).post(body).build()).execute())
				{
					if(!response.isSuccessful())
					{
						Log.w(TAG, "【大文件上传】第" + ongoingChunk + "/" + chunkCount + "块上传失败，http状态码：" + response.code() + "（" + filePath + "）");
						// The HTTP status becomes the errorCode, so listeners can tell it apart
						// from the -1 used for other failures.
						notifyError(uiHandler, response.code(), ongoingChunk, chunkCount);
						return;
					}
					// The reply must be a JSON object with success and returnValue keys; a missing
					// key throws and ends in the catch.
					JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
					// returnValue stays null when success is false or returnValue is JSON null,
					// and the branches below treat that as an error.
					if(answer.get("success").getAsBoolean() && !answer.get("returnValue").isJsonNull())
						returnValue = answer.get("returnValue").getAsString();
				}

				// 整个文件上传完成
				if("1".equals(returnValue))
				{
					// c copies the loop counter because the posted Runnable needs an effectively
					// final value.
					final int c = ongoingChunk;
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onUploadSuccess(fileName, fileMd5, filePath, c, chunkCount);
						}
					});
					return;
				}
				// 本块已保存：继续下一块（最后一块上传后服务端却没有得到完整的文件则为出错）
				else if("0".equals(returnValue) && ongoingChunk < chunkCount)
				{
					final int c = ongoingChunk;
					// Completed chunks over total: after chunk 2 of 3, 2 × 100 / 3 = 66. Progress
					// never reaches 100 here, because the last chunk only succeeds through the "1"
					// branch.
					final int percentage = (int)((long)c * 100 / chunkCount);
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onUploading(fileName, fileMd5, filePath, percentage, c, chunkCount);
						}
					});
				}
				else
				{
					// Reached for "0" on the last chunk, for any unknown value and for a null
					// returnValue; errorCode -1 marks a failure that is not an HTTP status.
					Log.w(TAG, "【大文件上传】第" + ongoingChunk + "/" + chunkCount + "块上传后服务端返回：" + returnValue + "（" + filePath + "）");
					notifyError(uiHandler, -1, ongoingChunk, chunkCount);
					return;
				}
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "【大文件上传】上传出错了（" + filePath + "）", e);
			notifyError(uiHandler, -1, ongoingChunk, chunkCount);
		}
	}

	private void notifyError(Handler uiHandler, final int errorCode, final int ongoingChunk, final int chunkCount)
	{
		// Runs on the UI thread and calls the listener without a null check, so a listener must be
		// set before upload runs.
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onError(fileName, fileMd5, filePath, errorCode, ongoingChunk, chunkCount);
			}
		});
	}

	/**
	 * 上传任务的构造器。
	 */
	public static class Builder
	{
		private BigFileUploadTask task = new BigFileUploadTask();

		public Builder setId(String id)
		{
			task.id = id;
			return this;
		}

		public Builder setUrl(String url)
		{
			task.url = url;
			return this;
		}

		public Builder setFilePath(String filePath)
		{
			task.filePath = filePath;
			return this;
		}

		public Builder setFileName(String fileName)
		{
			task.fileName = fileName;
			return this;
		}

		public Builder setFileMd5(String fileMd5)
		{
			task.fileMd5 = fileMd5;
			return this;
		}

		/**
		 * 设置从第几块开始上传（从1开始，断点续传时为服务端已有块数之后的那一块）。
		 */
		public Builder setChunck(int chunck)
		{
			// Must be between 1 and the chunk count; a larger value skips the loop, and no
			// callback is posted at all.
			task.chunck = chunck;
			return this;
		}

		public Builder setListener(BigFileUploadTaskListener listener)
		{
			task.listener = listener;
			return this;
		}

		public BigFileUploadTask build()
		{
			// Returns the same instance every time, so one Builder yields exactly one task.
			return task;
		}
	}
}
