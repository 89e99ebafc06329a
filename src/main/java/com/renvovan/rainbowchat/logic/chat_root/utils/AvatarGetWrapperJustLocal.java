/*
 * Holds the local user's avatar for rendering chat rows. loadAvatar gives a cached bitmap to an
 * observer at once and, if asked, downloads a fresh copy in an AsyncTask. It then re-decodes the
 * cache at 120×120 and, on the UI thread, hands the result over and invalidates every list in the
 * window so rows redraw. Subclasses reuse loadAvatar for other users. After releaseAvatarBitmap, a
 * flag makes late downloads be dropped.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面中本地用户（我）的头像获取包装类：先读本地缓存的头像，需要时再从服务端下载最新的，
 * 供聊天消息列表显示“我”发出的消息时使用（群聊界面只需要本类）。
 */
public class AvatarGetWrapperJustLocal
{
	/** 聊天列表中头像的解码尺寸（像素） */
	protected final static int AVATAR_SIZE = 120;

	protected Activity parentActivity = null;
	/** 本地用户的头像 */
	private Bitmap localAvatarBitmap = null;
	/** 已释放（所在界面已关闭），此后异步下载到的头像不再使用 */
	private boolean released = false;

	public AvatarGetWrapperJustLocal(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	/**
	 * 加载（刷新）头像.
	 *
	 * @param tryGetFromServer true表示读取本地缓存后还要从服务端下载最新头像
	 */
	public void refreshAvatar(boolean tryGetFromServer)
	{
		RosterElementEntity localUser = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
		// With no logged-in user nothing is loaded and getLocalAvatarBitmap keeps returning null.
		if(localUser == null)
			return;

		loadAvatar(localUser.getUser_uid(), tryGetFromServer, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				localAvatarBitmap = (Bitmap)arg;
			}
		});
	}

	/**
	 * 读取指定用户的本地缓存头像（立即交给avatarObserver），tryGetFromServer为true时再异步下载最新头像，
	 * 下载到后（UI线程中）交给avatarObserver并刷新界面上的消息列表.
	 *
	 * @param uid 用户uid
	 * @param tryGetFromServer 是否从服务端下载最新头像
	 * @param avatarObserver 得到头像时被调用，update的参数即头像Bitmap
	 */
	protected void loadAvatar(final String uid, boolean tryGetFromServer, final Observer avatarObserver)
	{
		// Decoded at 120×120 px; when nothing is cached, the observer is not called here.
		Bitmap cached = AvatarHelper.loadCachedUserAvatar(parentActivity, uid, AVATAR_SIZE, AVATAR_SIZE);
		if(cached != null)
			avatarObserver.update(null, cached);

		if(tryGetFromServer)
		{
			new AsyncTask<Object, Integer, Bitmap>()
			{
				@Override
				protected Bitmap doInBackground(Object... params)
				{
					// Only a successful download re-reads the cache, so the new bitmap comes from
					// disk at the same decode size as the cached one.
					if(AvatarHelper.downloadUserAvatar(parentActivity, uid))
						return AvatarHelper.loadCachedUserAvatar(parentActivity, uid, AVATAR_SIZE, AVATAR_SIZE);
					return null;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap)
				{
					// The released check keeps a finished download from being stored into a holder
					// whose bitmaps were already recycled.
					if(bitmap != null && !released)
					{
						avatarObserver.update(null, bitmap);
						// 让消息列表重新渲染，以显示新头像
						invalidateListViews(parentActivity.getWindow().getDecorView());
					}
				}
			}.execute();
		}
	}

	/**
	 * 让view树中的所有列表重新渲染其列表项.
	 */
	private static void invalidateListViews(View view)
	{
		// The search is depth-first over all children but stops at a list, so lists nested inside
		// a list are not reached.
		if(view instanceof AbsListView)
			((AbsListView)view).invalidateViews();
		else if(view instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)view;
			for(int i = 0; i < vg.getChildCount(); i++)
				invalidateListViews(vg.getChildAt(i));
		}
	}

	/**
	 * @return 本地用户的头像，还没有时返回null
	 */
	public Bitmap getLocalAvatarBitmap()
	{
		return localAvatarBitmap;
	}

	/**
	 * 释放头像Bitmap（所在界面关闭时调用）.
	 */
	public void releaseAvatarBitmap()
	{
		// The flag is set before recycling, so any download still pending sees it when it
		// finishes.
		released = true;
		if(localAvatarBitmap != null)
		{
			localAvatarBitmap.recycle();
			localAvatarBitmap = null;
		}
	}
}
