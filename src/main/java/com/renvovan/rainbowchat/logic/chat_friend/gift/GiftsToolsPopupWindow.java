/*
 * Hosts the gift grid in a full-width popup. The constructor inflates the layout and builds a
 * GiftsToolsUIWraper subclass whose view lookups search this popup's content view and whose
 * closeUI() dismisses the popup. The owning screen drives it: loadGiftsData() or
 * forParentAvtivityResult() start a load through the wrapper, and
 * forParentResume()/forParentPause() pass on the screen's lifecycle. Results that arrive while the
 * screen is paused are drawn only on the next resume.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvovan.rainbowchat.R;

/**
 * 聊天界面中（从底部弹出）的礼物窗口：内容由{@link GiftsToolsUIWraper}实现，赠送、索要礼物后窗口关闭.
 */
public class GiftsToolsPopupWindow extends PopupWindow
{
	private Activity parentActivity = null;
	private GiftsToolsUIWraper giftsToolsUIWraper = null;

	/**
	 * @param userForPackageOnly true表示只看礼物包
	 * @param parentActivity 所在的聊天界面
	 * @param friendUid 聊天对方的uid
	 */
	public GiftsToolsPopupWindow(boolean userForPackageOnly, Activity parentActivity, String friendUid)
	{
		super(parentActivity);
		this.parentActivity = parentActivity;

		final View contentView = LayoutInflater.from(parentActivity).inflate(R.layout.chatting_gifts_tools_popup, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 点击窗口以外的地方时关闭窗口
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

		this.giftsToolsUIWraper = new GiftsToolsUIWraper(userForPackageOnly, parentActivity, friendUid)
		{
			@Override
			protected View findViewById(int resId)
			{
				return contentView.findViewById(resId);
			}

			@Override
			protected void closeUI()
			{
				dismiss();
			}
		};
	}

	/**
	 * 加载（还没有加载过的）礼物数据并显示.
	 */
	public void loadGiftsData()
	{
		// Both metas come from the GiftsProvider singleton. The wrapper's background task fetches
		// only the ones not yet marked loaded.
		giftsToolsUIWraper.loadAllDataAsync(GiftsProvider.getIntance().getGiftsMeta(false)
				, GiftsProvider.getIntance().getGiftInPackageMeta(false, parentActivity));
	}

	/**
	 * 从其它界面（如充值）回来后重新加载礼物包.
	 */
	public void forParentAvtivityResult()
	{
		// Differs from loadGiftsData() only in passing true instead of false when asking for the
		// package meta.
		giftsToolsUIWraper.loadAllDataAsync(GiftsProvider.getIntance().getGiftsMeta(false)
				, GiftsProvider.getIntance().getGiftInPackageMeta(true, parentActivity));
	}

	public void forParentResume()
	{
		giftsToolsUIWraper.onParentResume();
	}

	public void forParentPause()
	{
		giftsToolsUIWraper.onParentPause();
	}
}
