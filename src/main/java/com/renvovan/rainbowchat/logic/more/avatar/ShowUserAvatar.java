/*
 * Fills an ImageView with a user's avatar in two steps: a synchronous decode of the uid's cache
 * file, then, when enabled, a background download that refreshes that file and decodes it again.
 * The downloaded image reaches the view through avatarUpdateForDownload on the UI thread, and only
 * while the hosting Activity is not finishing.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 把用户头像显示到一个ImageView上：先显示本地缓存的头像，需要时再从服务端下载最新头像（下载后存为缓存）并显示.
 * <p>
 * 子类可覆盖{@link #avatarUpdateForDownload(Bitmap)}以得知头像已从服务端下载过（请调用super的实现）。
 */
public class ShowUserAvatar
{
	private Activity context = null;
	private String uid = null;
	private ImageView imageView = null;
	/** true表示显示缓存头像后还要从服务端下载最新的头像 */
	private boolean needTryGerAvatarFromServer = true;
	/** 头像显示的宽、高（像素，用于解码时缩小图片） */
	private int width = 0;
	private int height = 0;

	/**
	 * @param context 所在界面
	 * @param uid 要显示头像的用户uid
	 * @param imageView 显示头像的view
	 * @param needTryGerAvatarFromServer true表示显示缓存头像后还要从服务端下载最新头像
	 * @param width 显示宽度（像素）
	 * @param height 显示高度（像素）
	 */
	public ShowUserAvatar(Activity context, String uid, ImageView imageView, boolean needTryGerAvatarFromServer
			, int width, int height)
	{
		this.context = context;
		this.uid = uid;
		this.imageView = imageView;
		this.needTryGerAvatarFromServer = needTryGerAvatarFromServer;
		this.width = width;
		this.height = height;
	}

	/**
	 * 显示本地缓存的头像（没有缓存时保持view原有的默认图片），需要时再异步从服务端下载最新头像.
	 */
	public void showCahedAvatar()
	{
		// Width and height set the decode sample size; 0 for either decodes at full size, and this
		// decode runs on the calling thread.
		Bitmap cached = AvatarHelper.loadCachedUserAvatar(context, uid, width, height);
		if(cached != null)
			imageView.setImageBitmap(cached);

		// The flag is read when this method runs, so changing it affects only later calls.
		if(needTryGerAvatarFromServer)
		{
			new AsyncTask<Object, Integer, Bitmap>()
			{
				@Override
				protected Bitmap doInBackground(Object... params)
				{
					// Download and re-decode both run off the UI thread; a failed download yields
					// null and the cached image stays.
					if(AvatarHelper.downloadUserAvatar(context, uid))
						return AvatarHelper.loadCachedUserAvatar(context, uid, width, height);
					return null;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap)
				{
					// 该用户还没有头像或下载失败时，继续显示原来的
					if(bitmap != null && !context.isFinishing())
						avatarUpdateForDownload(bitmap);
				}
			}.execute();
		}
	}

	/**
	 * 从服务端下载到最新头像后被调用（UI线程中），默认实现是显示该头像.
	 *
	 * @param bitmap 下载到的头像
	 */
	protected void avatarUpdateForDownload(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}

	public void setNeedTryGerAvatarFromServer(boolean needTryGerAvatarFromServer)
	{
		// Takes effect on the next showCahedAvatar call.
		this.needTryGerAvatarFromServer = needTryGerAvatarFromServer;
	}
}
