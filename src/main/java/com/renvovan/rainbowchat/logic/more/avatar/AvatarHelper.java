/*
 * Builds avatar download URLs, derives the avatar cache directory under external storage, and
 * reads or refreshes the cache file kept per uid. loadCachedUserAvatar decodes that file at a
 * reduced sample size, and downloadUserAvatar fetches the current avatar over HTTP into it through
 * a temporary file. The path helpers return null when the storage root is absent, and the methods
 * built on them turn that into null or false.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.IntentFactory;
import com.renvovan.rainbowchat.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用户头像相关的工具方法：头像下载地址、本地缓存目录、头像的本地缓存与下载、查看大头像.
 * <p>
 * 本地缓存：目录为{@link #getUserAvatarSavedDir(Context)}，列表中按头像文件名（userAvatarFileName）缓存的
 * 头像由各自的AsyncBitmapLoader管理；只知道uid时（{@link ShowUserAvatar}、聊天界面等）则缓存为“uid.jpg”。
 */
public class AvatarHelper
{
	private final static String TAG = AvatarHelper.class.getSimpleName();

	/**
	 * 返回用户头像在服务端的下载地址（服务端返回该用户的当前头像）.
	 *
	 * @param context 上下文
	 * @param uid 用户uid
	 * @return 下载地址
	 */
	public static String getUserAvatarDownloadURL(Context context, String uid)
	{
		// The context argument is not used; the URL depends only on the configured root and the
		// uid, as in root?user_uid=U.
		return MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + uid;
	}

	/**
	 * 返回本地头像缓存目录（最后没有斜线），如：/storage/emulated/0/.rainbowchatx_pro/avatar.
	 *
	 * @return SD卡不可用时返回null
	 */
	public static String getUserAvatarSavedDir(Context context)
	{
		// Availability is judged only by whether the storage root exists.
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null && sdDir.exists())
			return sdDir.getAbsolutePath() + "/.rainbowchatx_pro/avatar";
		return null;
	}

	/**
	 * 返回本地头像缓存目录（最后带一个斜线），如：/storage/emulated/0/.rainbowchatx_pro/avatar/.
	 *
	 * @return SD卡不可用时返回null
	 */
	public static String getUserAvatarSavedDirHasSlash(Context context)
	{
		String dir = getUserAvatarSavedDir(context);
		return dir != null ? dir + "/" : null;
	}

	/**
	 * 查看用户的大头像（先下载到头像缓存目录，再用图片查看界面显示）.
	 *
	 * @param activity 所在界面
	 * @param uid 用户uid
	 * @param avatarFileName 要查看的头像文件名，为null表示该用户的当前头像
	 */
	public static void showAvatarImage(Activity activity, String uid, String avatarFileName)
	{
		// Extra parameters follow the uid query, e.g. root?user_uid=U&file_name=F&need_dump=1;
		// without a file name the URL asks for the current avatar.
		String url = getUserAvatarDownloadURL(activity, uid)
				+ (avatarFileName != null ? "&file_name=" + avatarFileName : "")
				// 让服务端在应答中给出头像文件名，下载后即以此名保存
				+ "&need_dump=1";
		activity.startActivity(IntentFactory.createImageViewActivityIntent_fromUrl(activity, url, getUserAvatarSavedDir(activity)));
	}

	/**
	 * 返回只知道uid时该用户头像的本地缓存文件（“缓存目录/uid.jpg”）.
	 *
	 * @return SD卡不可用时返回null
	 */
	public static File getUserAvatarCachedFile(Context context, String uid)
	{
		String dir = getUserAvatarSavedDirHasSlash(context);
		// The cache file is keyed only by uid, so a newer avatar overwrites the same file instead
		// of adding another.
		return dir != null ? new File(dir + uid + ".jpg") : null;
	}

	/**
	 * 读取用户头像的本地缓存（按显示尺寸缩小解码）.
	 *
	 * @param width 显示宽度（像素）
	 * @param height 显示高度（像素）
	 * @return 没有缓存或解码失败时返回null
	 */
	public static Bitmap loadCachedUserAvatar(Context context, String uid, int width, int height)
	{
		File f = getUserAvatarCachedFile(context, uid);
		if(f == null || !f.exists())
			return null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills opts with the image's dimensions without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
		// The sample size doubles while one more halving still keeps both sides at least the
		// target; e.g. a 1000x800 file shown at 200x200 goes 1→2→4 and stops because 1000/8 = 125,
		// decoding at 250x200. A zero or negative width or height leaves sample at 1.
		int sample = 1;
		while(width > 0 && height > 0
				&& opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		// A file that cannot be decoded yields null, the same result as no cache.
		return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
	}

	/**
	 * 从服务端下载用户的当前头像并存为其本地缓存（同步方法，请在后台线程中调用）.
	 *
	 * @return true表示已下载并保存，否则（该用户没有头像、网络出错等）返回false
	 */
	public static boolean downloadUserAvatar(Context context, String uid)
	{
		// The target file is resolved before any network traffic; without storage the method
		// returns false at once.
		File destFile = getUserAvatarCachedFile(context, uid);
		if(destFile == null)
			return false;

		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(getUserAvatarDownloadURL(context, uid)).openConnection();
			conn.setConnectTimeout(HttpFileDownloadHelper.TIMEOUT);
			conn.setReadTimeout(HttpFileDownloadHelper.TIMEOUT);
			// Any status other than 200 returns false and leaves the existing cache file
			// untouched.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;

			// Creates the cache directory on first use; its result is not checked, and a failure
			// surfaces as an exception from FileOutputStream.
			destFile.getParentFile().mkdirs();
			// 先写临时文件，完整后再改名，以免留下不完整的缓存
			File tempFile = new File(destFile.getAbsolutePath() + ".tmp");
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tempFile))
			{
				// Copies in 8 KB chunks; try-with-resources closes both streams before the rename
				// below.
				byte[] buf = new byte[8192];
				int len;
				while((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
			}
			// The old file is deleted first because File.renameTo may not replace an existing
			// target; the rename result becomes the return value.
			destFile.delete();
			return tempFile.renameTo(destFile);
		}
		catch (Exception e)
		{
			Log.w(TAG, "用户"+uid+"的头像下载失败", e);
			return false;
		}
		finally
		{
			// Runs on every exit path, including the early false returns inside the try.
			if(conn != null)
				conn.disconnect();
		}
	}
}
