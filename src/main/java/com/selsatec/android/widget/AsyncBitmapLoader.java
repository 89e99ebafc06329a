/*
 * Loads bitmaps for ImageViews through three tiers: an in-memory LruCache, an optional cache
 * directory and an HTTP GET. Results arrive via callbacks posted to the main thread. The key comes
 * from the file name or URL and gains a size suffix when scaled, so each display size is cached
 * separately in memory. Concurrent requests for one memory key are merged: the first schedules a
 * job on a shared pool of four threads, later ones join its waiter list, and the main thread
 * drains that list when the job posts back. The loading map is touched only on the main thread,
 * which is why callers must stay on it.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.selsatec.android.HttpFileDownloadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载器：内存缓存 + 本地文件缓存 + http下载。
 * <p>
 * loadBitmap()在内存中已有图片时立即返回之，否则返回null，并在后台线程中先读本地缓存文件、
 * 没有时再从网络下载（下载后存入缓存目录），完成后在UI线程中通过{@link ImageCallBack}回调。
 * <p>
 * 缓存key：有文件名时用文件名（缓存文件即“缓存目录+文件名”），否则用图片URL（缓存文件名为URL的MD5）。
 * 本类的方法都应在UI线程中调用。
 */
public class AsyncBitmapLoader
{
	private static final String TAG = AsyncBitmapLoader.class.getSimpleName();

	/** 所有加载器共用的后台加载线程池 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);

	/** 本地文件缓存目录（为null表示不使用文件缓存） */
	private String cacheDirPath = null;
	/** 内存缓存（按KB计算大小） */
	private LruCache<String, Bitmap> memoryCache = null;
	/** 正在后台加载中的key，及等待其结果的回调 */
	private HashMap<String, List<Waiter>> loading = new HashMap<String, List<Waiter>>();
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * 内存缓存最多使用本进程可用内存的1/8。
	 *
	 * @param cacheDirPath 本地文件缓存目录
	 */
	public AsyncBitmapLoader(String cacheDirPath)
	{
		// maxMemory is in bytes, so a 256 MB heap gives 262144 KB and an eighth of that, 32768 KB.
		this(cacheDirPath, (int)(Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	/**
	 * @param cacheDirPath 本地文件缓存目录
	 * @param memoryCacheSizeKB 内存缓存的最大容量（单位：KB）
	 */
	public AsyncBitmapLoader(String cacheDirPath, int memoryCacheSizeKB)
	{
		this.cacheDirPath = cacheDirPath;
		this.memoryCache = new LruCache<String, Bitmap>(memoryCacheSizeKB)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Counted in KB to match the capacity: a 200x200 ARGB_8888 bitmap is 160000 bytes,
				// or 156 KB, and the floor of 1 keeps tiny bitmaps from counting as zero.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * 加载图片（原始尺寸）。
	 *
	 * @see #loadBitmap(ImageView, String, String, ImageCallBack, Observer, int, int, boolean)
	 */
	public Bitmap loadBitmap(ImageView imageView, String imageURL, String fileName, ImageCallBack imageCallBack)
	{
		return loadBitmap(imageView, imageURL, fileName, imageCallBack, null, 0, 0, false);
	}

	/**
	 * 加载图片（按显示尺寸缩小解码）。
	 *
	 * @see #loadBitmap(ImageView, String, String, ImageCallBack, Observer, int, int, boolean)
	 */
	public Bitmap loadBitmap(ImageView imageView, String imageURL, String fileName, ImageCallBack imageCallBack
			, int showWidth, int showHeight)
	{
		return loadBitmap(imageView, imageURL, fileName, imageCallBack, null, showWidth, showHeight, false);
	}

	/**
	 * 加载图片。
	 *
	 * @param imageView 要显示图片的view（回调时原样传回）
	 * @param imageURL 图片的下载地址，为null时只从本地缓存文件中加载
	 * @param fileName 本地缓存文件名，为空时用imageURL作为缓存key
	 * @param imageCallBack 异步加载完成（或失败）后在UI线程中的回调
	 * @param newFileNameObserver 下载时服务端告知的文件名（Content-Disposition）与fileName不同时（如
	 *            用户换了新头像），以新文件名为参数在UI线程中通知它，可为null
	 * @param showWidth 显示宽度，解码时按此缩小图片，<=0表示原始尺寸
	 * @param showHeight 显示高度，解码时按此缩小图片，<=0表示原始尺寸
	 * @param noFileCache true表示不使用本地文件缓存（只用内存缓存），用于同一地址的图片内容会变化的情况（如群头像）
	 * @return 内存缓存中已有时立即返回该图片，否则返回null（图片将通过imageCallBack异步送达）
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final String fileName
			, final ImageCallBack imageCallBack, final Observer newFileNameObserver
			, final int showWidth, final int showHeight, final boolean noFileCache)
	{
		// A blank or whitespace-only file name falls back to the URL; a non-blank name is used
		// untrimmed.
		final String key = (fileName != null && fileName.trim().length() > 0) ? fileName : imageURL;

		// 既无文件名也无URL，无从加载
		if(key == null)
		{
			// Posted rather than called directly, so the caller's code after loadBitmap, such as
			// setting a placeholder, runs first.
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					imageCallBack.imageLoadFaild(imageView);
				}
			});
			return null;
		}

		final String memKey = memoryKey(key, showWidth, showHeight);
		Bitmap bm = memoryCache.get(memKey);
		if(bm != null)
			return bm;

		// 同一图片已在加载中，只需等结果
		Waiter waiter = new Waiter(imageView, imageCallBack, newFileNameObserver);
		// An existing entry means a job for this key and size is already running, so the new
		// caller only waits for its result.
		List<Waiter> waiters = loading.get(memKey);
		if(waiters != null)
		{
			waiters.add(waiter);
			return null;
		}
		waiters = new ArrayList<Waiter>();
		waiters.add(waiter);
		loading.put(memKey, waiters);

		// The file is named from key, not memKey, so every display size shares one stored original
		// and only the decode differs.
		final File cacheFile = (noFileCache || cacheDirPath == null) ? null : getCacheFile(key);
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = null;
				String newFileName = null;
				try
				{
					// 先读本地缓存文件
					if(cacheFile != null && cacheFile.exists())
						bitmap = decode(readAll(new FileInputStream(cacheFile)), showWidth, showHeight);

					// 再从网络下载
					if(bitmap == null && imageURL != null)
					{
						HttpURLConnection conn = (HttpURLConnection)new URL(imageURL).openConnection();
						try
						{
							conn.setConnectTimeout(HttpFileDownloadHelper.TIMEOUT);
							conn.setReadTimeout(HttpFileDownloadHelper.TIMEOUT);
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
							{
								byte[] data = readAll(conn.getInputStream());
								bitmap = decode(data, showWidth, showHeight);
								// The raw downloaded bytes, not the scaled bitmap, go to the cache
								// file, and only when they decoded.
								if(bitmap != null)
								{
									// Kept only when the name from
									// HttpFileDownloadHelper.getFileName differs from fileName, so
									// observers hear only of real renames.
									newFileName = HttpFileDownloadHelper.getFileName(conn, null);
									if(newFileName != null && newFileName.equals(fileName))
										newFileName = null;
									if(cacheFile != null)
										saveFile(data, cacheFile);
								}
							}
							else
								Log.w(TAG, "图片下载失败，http状态码为"+conn.getResponseCode()+"，url="+imageURL);
						}
						finally
						{
							conn.disconnect();
						}
					}
				}
				catch (Exception e)
				{
					// An exception while reading the cache file skips the download, whereas a
					// cache file that merely fails to decode falls through to it; either way a
					// null bitmap becomes imageLoadFaild for every waiter.
					Log.w(TAG, "图片加载失败，key="+key, e);
				}

				if(bitmap != null)
				{
					memoryCache.put(memKey, bitmap);
					// 调用者改用新文件名后，下次加载时也能直接命中内存缓存
					if(newFileName != null)
						memoryCache.put(memoryKey(newFileName, showWidth, showHeight), bitmap);
				}

				final Bitmap result = bitmap;
				final String _newFileName = newFileName;
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Removing the entry in the same main-thread step that notifies means a
						// later request starts a new job or hits memory rather than joining a
						// finished list.
						notifyWaiters(loading.remove(memKey), result, _newFileName);
					}
				});
			}
		});
		return null;
	}

	/**
	 * 把加载结果交给所有等待它的调用者。
	 */
	private static void notifyWaiters(List<Waiter> waiters, Bitmap bitmap, String newFileName)
	{
		if(waiters == null)
			return;
		for(Waiter w : waiters)
		{
			if(bitmap != null)
				w.callBack.imageLoad(w.imageView, bitmap);
			else
				w.callBack.imageLoadFaild(w.imageView);
			if(newFileName != null && w.newFileNameObserver != null)
				w.newFileNameObserver.update(null, newFileName);
		}
	}

	/**
	 * 清除指定key（文件名或图片URL）的内存缓存和本地缓存文件，下次加载时将重新下载。
	 *
	 * @param key 加载时使用的文件名，或没有文件名时的图片URL
	 */
	public void clearCache(String key)
	{
		if(key == null)
			return;
		memoryCache.remove(key);
		// Scaled variants are stored as key, newline and size, so this prefix match drops every
		// size; snapshot is a copy, which allows removal while iterating.
		for(String k : memoryCache.snapshot().keySet())
		{
			if(k.startsWith(key + "\n"))
				memoryCache.remove(k);
		}
		if(cacheDirPath != null)
			getCacheFile(key).delete();
	}

	/**
	 * 内存缓存key：按显示尺寸缩小解码的图片，在缓存key后附加显示尺寸。
	 */
	private static String memoryKey(String key, int showWidth, int showHeight)
	{
		// Both sizes must be positive: "a.jpg" at 100x100 becomes "a.jpg", a newline and
		// "100x100", while 0x100 leaves "a.jpg" unchanged.
		return (showWidth > 0 && showHeight > 0) ? key + "\n" + showWidth + "x" + showHeight : key;
	}

	/**
	 * 缓存key对应的本地缓存文件：文件名直接用，URL（含“/”）用其MD5作为文件名。
	 */
	private File getCacheFile(String key)
	{
		String name = key;
		if(key.contains("/"))
		{
			try
			{
				byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
				// %032x pads the 128-bit digest to 32 hex digits, keeping leading zeros that
				// BigInteger would drop.
				name = String.format("%032x", new BigInteger(1, md5));
			}
			catch (Exception e)
			{
				name = String.valueOf(key.hashCode());
			}
		}
		return new File(cacheDirPath, name);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private static void saveFile(byte[] data, File file) throws IOException
	{
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
	}

	/**
	 * 解码图片，宽高都大于显示尺寸2倍以上时按2的幂缩小采样。
	 */
	private static Bitmap decode(byte[] data, int showWidth, int showHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if(showWidth > 0 && showHeight > 0)
		{
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Doubles while a further halving still covers both sizes: 1000x800 shown at 200x200
			// goes from 1 to 2 (500x400) to 4 (250x200) and stops before 8 (125x100).
			while(opts.outWidth / (sample * 2) >= showWidth && opts.outHeight / (sample * 2) >= showHeight)
				sample *= 2;
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/** 一个等待加载结果的调用 */
	private static class Waiter
	{
		ImageView imageView;
		ImageCallBack callBack;
		Observer newFileNameObserver;

		Waiter(ImageView imageView, ImageCallBack callBack, Observer newFileNameObserver)
		{
			this.imageView = imageView;
			this.callBack = callBack;
			this.newFileNameObserver = newFileNameObserver;
		}
	}

	/**
	 * 异步加载结果回调（在UI线程中被调用）。
	 */
	public interface ImageCallBack
	{
		/**
		 * 图片加载成功。
		 */
		void imageLoad(ImageView imageView, Bitmap bitmap);

		/**
		 * 图片加载失败（默认什么也不做）。
		 */
		default void imageLoadFaild(ImageView imageView)
		{
		}
	}
}
