/*
 * Describes a file or short video message body: name, MD5, size in bytes and local path, built
 * directly or parsed from JSON with Gson, with malformed text logged and turned into null.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.util.Log;

import com.google.gson.Gson;

/**
 * 文件消息和短视频消息的内容（以JSON格式作为消息文本）。
 */
public class FileMeta
{
	private final static String TAG = FileMeta.class.getSimpleName();

	/** 文件名 */
	private String fileName = null;
	/** 文件的MD5码 */
	private String fileMd5 = null;
	/** 文件大小（字节） */
	private long fileLength = 0;
	/** 文件在本地的全路径 */
	private String filePath = null;

	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath)
	{
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	/**
	 * 从JSON文本解析出文件信息对象。
	 *
	 * @return 解析失败时返回null
	 */
	public static FileMeta fromJSON(String json)
	{
		try
		{
			// JSON keys are the field names; a missing fileLength parses as 0 and missing strings
			// as null, and a null input yields null rather than an exception.
			return new Gson().fromJson(json, FileMeta.class);
		}
		catch (Exception e)
		{
			Log.w(TAG, "文件消息内容解析失败："+json, e);
			return null;
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFileMd5()
	{
		return fileMd5;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
