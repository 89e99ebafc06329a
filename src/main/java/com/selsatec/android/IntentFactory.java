/*
 * Builds Intents for the image viewer and the short video player, each from either a local file
 * path or a URL plus save directory. Both screens share the same extra keys.
 */
package com.selsatec.android;

import android.content.Context;
import android.content.Intent;

import com.selsatec.android.shortvideo.ShortVideoPlayerActivity;

/**
 * 框架中的界面跳转Intent构造.
 */
public class IntentFactory
{
	/** 要查看/播放的本地文件完整路径 */
	public static final String EXTRA_FILE_PATH = "filePath";
	/** 要先下载再查看/播放的文件地址 */
	public static final String EXTRA_URL = "url";
	/** EXTRA_URL的文件下载后的保存目录 */
	public static final String EXTRA_SAVE_DIR = "saveDir";

	/**
	 * 查看本地图片文件。
	 *
	 * @param filePath 图片文件完整路径
	 */
	public static Intent createImageViewActivityIntent_fromFile(Context context, String filePath)
	{
		Intent intent = new Intent(context, ImageViewActivity.class);
		// Only the file path is set, so ImageViewActivity skips downloading.
		intent.putExtra(EXTRA_FILE_PATH, filePath);
		return intent;
	}

	/**
	 * 查看网络图片：先下载到saveDir目录，再显示。
	 *
	 * @param url 图片下载地址
	 * @param saveDir 图片下载后的保存目录
	 */
	public static Intent createImageViewActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		Intent intent = new Intent(context, ImageViewActivity.class);
		// There is no file path extra here; ImageViewActivity reads the missing one as null and
		// downloads url into saveDir instead.
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_SAVE_DIR, saveDir);
		return intent;
	}

	/**
	 * 播放本地短视频文件。
	 *
	 * @param filePath 视频文件完整路径
	 */
	public static Intent createShortVideoPlayerActivityIntent_fromFile(Context context, String filePath)
	{
		Intent intent = new Intent(context, ShortVideoPlayerActivity.class);
		// Uses the same EXTRA_FILE_PATH key as the image viewer.
		intent.putExtra(EXTRA_FILE_PATH, filePath);
		return intent;
	}

	/**
	 * 播放网络短视频：先下载到saveDir目录，再播放。
	 *
	 * @param url 视频下载地址
	 * @param saveDir 视频下载后的保存目录
	 */
	public static Intent createShortVideoPlayerActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		Intent intent = new Intent(context, ShortVideoPlayerActivity.class);
		// Same pair of extras as createImageViewActivityIntent_fromUrl, with url and saveDir under
		// EXTRA_URL and EXTRA_SAVE_DIR.
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_SAVE_DIR, saveDir);
		return intent;
	}
}
