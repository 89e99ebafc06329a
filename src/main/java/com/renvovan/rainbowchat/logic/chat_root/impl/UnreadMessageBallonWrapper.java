/*
 * Tracks a count of unread messages for a balloon TextView: every change to the count redraws the
 * balloon, which shows the formatted count when positive and is hidden otherwise, and a tap is
 * passed to the subclass.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

import java.text.MessageFormat;

/**
 * 聊天界面中的“未读新消息”提示气泡：用户正在查看历史消息（列表不在底部）时收到的新消息数显示在此，
 * 点击气泡时调用{@link #fireOnClickBallon()}（一般是滚动到最后一条消息）。
 */
public abstract class UnreadMessageBallonWrapper
{
	/** 气泡视图 */
	private TextView viewBallon = null;
	/** 当前未读消息数 */
	private int unreadCount = 0;

	/**
	 * @param parentActivity 所在的聊天界面（须已setContentView）
	 * @param ballonViewResId 气泡视图的id
	 */
	public UnreadMessageBallonWrapper(Activity parentActivity, int ballonViewResId)
	{
		this.viewBallon = (TextView)parentActivity.findViewById(ballonViewResId);
		this.viewBallon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fireOnClickBallon();
			}
		});
		// The count starts at 0, so the balloon begins hidden.
		refreshBallon();
	}

	/**
	 * 增加未读消息数。
	 *
	 * @param count 新增的未读数
	 */
	public void addUnreadCount(int count)
	{
		// No bound is kept: adding 2 then 3 shows 5, and negative counts that bring the total to 0
		// or less hide the balloon.
		this.unreadCount += count;
		refreshBallon();
	}

	/**
	 * 未读消息数清零（气泡随之隐藏）。
	 */
	public void resetUnreadCount()
	{
		this.unreadCount = 0;
		refreshBallon();
	}

	/**
	 * 气泡被点击时的处理。
	 */
	protected abstract void fireOnClickBallon();

	private void refreshBallon()
	{
		if(unreadCount > 0)
		{
			// MessageFormat fills the placeholder with the count using locale grouping, so 1200
			// may show as "1,200".
			viewBallon.setText(MessageFormat.format(viewBallon.getContext().getString(R.string.chat_unread_ballon_hint), unreadCount));
			viewBallon.setVisibility(View.VISIBLE);
		}
		else
		{
			viewBallon.setVisibility(View.GONE);
		}
	}
}
