/*
 * Builds the chat input's function panel: the constructor asks the subclass for the button data,
 * wraps it in a grid and installs the grid as the sole child of the given container. Button clicks
 * flow through the item action made by createChatFunctionsAction, which hands the button's id to
 * the subclass's fireChatFunctionsAction. auto, show and hide change only the container's
 * visibility; the grid is built once.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

/**
 * 聊天界面输入栏“+”按钮弹出的功能面板（照片、拍照、文件、短视频、名片、位置等）的基类。
 * <p>
 * 子类通过{@link #createChatFunctionsData()}提供面板上的各功能按钮，每个按钮的动作由
 * {@link #createChatFunctionsAction(Activity, int)}创建，被点击时以其功能ID调用
 * {@link #fireChatFunctionsAction(int)}（由聊天界面实现）。
 */
public abstract class AbstractMoreUIWrapper
{
	/** 父界面 */
	protected Activity parentActivity = null;
	/** 用来容纳“+”功能面板的容器视图 */
	protected FrameLayout moreContainerLayout = null;
	/** 功能按钮网格 */
	protected SimpleGridView chatFunctionsGridView = null;

	/**
	 * 构造方法。
	 *
	 * @param parentActivity 父界面
	 * @param moreContainerLayout 用来容纳“+”弹出功能面板的容器视图
	 */
	public AbstractMoreUIWrapper(Activity parentActivity, FrameLayout moreContainerLayout)
	{
		this.parentActivity = parentActivity;
		// Next, createChatFunctionsData is called from this constructor, before any subclass
		// constructor body runs, so an override that reads subclass fields set there still sees
		// them null or zero.
		this.moreContainerLayout = moreContainerLayout;

		// 功能面板放入容器中（容器初始时是隐藏的，点“+”后才显示）
		this.chatFunctionsGridView = new SimpleGridView(parentActivity
				, R.layout.chatting_more_functions_gridview
				, R.id.chatting_more_functions_gridview
				, R.layout.chatting_more_functions_gridview_item
				, R.id.chatting_more_functions_gridview_item_text
				, R.id.chatting_more_functions_gridview_item_icon
				, createChatFunctionsData());
		// Any views already in the container are removed, so the grid ends up its only child.
		this.moreContainerLayout.removeAllViews();
		this.moreContainerLayout.addView(chatFunctionsGridView);
	}

	/**
	 * 创建功能面板上的各功能按钮（按加入的顺序显示）。
	 */
	protected abstract ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData();

	/**
	 * 创建一个功能按钮被点击时的动作：以其功能ID调用{@link #fireChatFunctionsAction(int)}。
	 *
	 * @param activity 父界面
	 * @param actionId 功能ID
	 */
	protected SimpleGridView.DefaultItemAction createChatFunctionsAction(Activity activity, int actionId)
	{
		return new SimpleGridView.DefaultItemAction(actionId)
		{
			@Override
			public void actionPerformed(Object extraObj)
			{
				// extraObj is cast to Integer, so the item must pass an Integer id; anything else
				// throws ClassCastException.
				fireChatFunctionsAction((Integer)extraObj);
			}
		};
	}

	/**
	 * 功能按钮被点击时的处理（由聊天界面实现）。
	 *
	 * @param actionId 被点击按钮的功能ID
	 */
	protected abstract void fireChatFunctionsAction(int actionId);

	/**
	 * 自动切换功能面板的显示：当前显示着就隐藏，否则显示。
	 */
	public void auto()
	{
		// Only VISIBLE counts as shown; a container that is INVISIBLE or GONE is made visible.
		if(moreContainerLayout.getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	/**
	 * 显示功能面板。
	 */
	private void show()
	{
		moreContainerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏功能面板。
	 */
	public void hide()
	{
		// GONE rather than INVISIBLE, so the hidden panel takes no layout space.
		moreContainerLayout.setVisibility(View.GONE);
	}
}
