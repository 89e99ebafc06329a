/*
 * Extends the local-only avatar holder with the chat partner's avatar. refreshAvatar loads the
 * local user's through the parent first, then the partner's through the same loadAvatar path, and
 * releaseAvatarBitmap recycles both.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.Observable;
import java.util.Observer;

/**
 * 一对一聊天界面（好友聊天、临时聊天）的头像获取包装类：本地用户（我）和聊天对方的头像.
 */
public class AvatarGetWrapper extends AvatarGetWrapperJustLocal
{
	/** 聊天对方的uid */
	private String friendUid = null;
	/** 聊天对方的头像 */
	private Bitmap friendAvatarBitmap = null;

	public AvatarGetWrapper(Activity parentActivity, String friendUid)
	{
		super(parentActivity);
		this.friendUid = friendUid;
	}

	/**
	 * 加载（刷新）我和对方的头像.
	 *
	 * @param tryGetFromServer true表示读取本地缓存后还要从服务端下载最新头像
	 */
	@Override
	public void refreshAvatar(boolean tryGetFromServer)
	{
		super.refreshAvatar(tryGetFromServer);

		// The observer may run twice: at once with a cached bitmap, and later with a downloaded
		// one; each call replaces the field.
		loadAvatar(friendUid, tryGetFromServer, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				friendAvatarBitmap = (Bitmap)arg;
			}
		});
	}

	/**
	 * @return 聊天对方的头像，还没有时返回null
	 */
	public Bitmap getFriendAvatarBitmap()
	{
		return friendAvatarBitmap;
	}

	@Override
	public void releaseAvatarBitmap()
	{
		super.releaseAvatarBitmap();
		// The field is cleared after recycling so the getter returns null rather than a recycled
		// bitmap.
		if(friendAvatarBitmap != null)
		{
			friendAvatarBitmap.recycle();
			friendAvatarBitmap = null;
		}
	}
}
