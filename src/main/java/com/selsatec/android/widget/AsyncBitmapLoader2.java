/*
 * Shows network images in ImageViews through one shared loader with no file cache, guarding
 * against recycled views. Each call records the URL as that view's latest request in a
 * WeakHashMap, and the callbacks apply a result only if it still matches, so a late answer for an
 * old row is ignored.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 简便的异步图片加载：直接把网络图片显示到ImageView上（只用内存缓存）。
 * 列表中被复用的ImageView只显示它最后一次要求加载的图片。本类的方法都应在UI线程中调用。
 */
public class AsyncBitmapLoader2
{
	private static AsyncBitmapLoader loader = null;
	/** 每个ImageView最后一次要求加载的图片URL */
	private static Map<ImageView, String> lastUrls = new WeakHashMap<ImageView, String>();

	/**
	 * 加载网络图片并显示到imageView上。
	 *
	 * @param imageView 要显示图片的view
	 * @param url 图片的下载地址
	 * @param defaultResId 加载中时显示的图片资源
	 * @param failResId 加载失败时显示的图片资源
	 */
	public static void loadBitmap(ImageView imageView, final String url, int defaultResId, final int failResId)
	{
		if(loader == null)
			loader = new AsyncBitmapLoader(null);

		lastUrls.put(imageView, url);
		Bitmap bm = loader.loadBitmap(imageView, url, null, new AsyncBitmapLoader.ImageCallBack()
		{
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap)
			{
				if(url.equals(lastUrls.get(imageView)))
					imageView.setImageBitmap(bitmap);
			}

			@Override
			public void imageLoadFaild(ImageView imageView)
			{
				// url is null only when the loader fails at once for want of any key; that failure
				// is posted, so the default image shows first and the fail image replaces it.
				if(url == null || url.equals(lastUrls.get(imageView)))
					imageView.setImageResource(failResId);
			}
		});

		if(bm != null)
			imageView.setImageBitmap(bm);
		else
			imageView.setImageResource(defaultResId);
	}
}
