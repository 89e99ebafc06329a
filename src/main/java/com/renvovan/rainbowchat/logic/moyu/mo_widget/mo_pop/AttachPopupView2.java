/*
 * Attach-style popup that passes each dismissal on to an optional listener once the library's own
 * dismiss handling has returned.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;

/**
 * 依附型弹窗（弹窗库 AttachPopupView 的本项目版）：在此基础上可以设置关闭时的回调，
 * 用来在菜单收起后把标题栏按钮的图标换回来。
 */
public class AttachPopupView2 extends AttachPopupView
{
	/**
	 * Stays null until set; onDismiss skips the callback while it is null.
	 */
	private AttachListPopupViewOnDismissListener attachListPopupViewOnDismissListener;

	public AttachPopupView2(Context context)
	{
		super(context);
	}

	/**
	 * 设置弹窗每次关闭后的回调。
	 */
	public void setAttachListPopupViewOnDismissListener(AttachListPopupViewOnDismissListener listener)
	{
		this.attachListPopupViewOnDismissListener = listener;
	}

	@Override
	protected void onDismiss()
	{
		super.onDismiss();
		// Checked only after super.onDismiss has returned, so the listener always runs after the
		// library's handling.
		if (attachListPopupViewOnDismissListener != null)
			attachListPopupViewOnDismissListener.onDIsmissListener();
	}
}
