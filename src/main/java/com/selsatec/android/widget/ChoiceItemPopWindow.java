/*
 * Full-screen PopupWindow base for choice menus: it inflates a layout, lets the subclass wire the
 * buttons, and closes when a release lands outside the view with rootViewId. The subclass hook
 * runs inside the constructor, before the window's content and size are set.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 选项菜单弹出窗口（一般从底部弹出）.
 * <p>
 * 窗口铺满屏幕（半透明背景），内容取自layoutResId布局，其中id为rootViewId的View是菜单本身，
 * 点击菜单以外的地方即关闭窗口。子类在{@link #initContentViewComponents(View)}中初始化各选项按钮，
 * 选项按钮一般使用{@link #mItemsOnClick}作为点击监听，取消按钮使用{@link #createCancelClickListener()}。
 */
public abstract class ChoiceItemPopWindow extends PopupWindow
{
	/** 选项按钮的点击监听（由使用者传入） */
	protected View.OnClickListener mItemsOnClick = null;

	/**
	 * @param context 所在界面
	 * @param itemsOnClick 选项按钮的点击监听
	 * @param layoutResId 窗口内容的布局
	 * @param rootViewId 布局中菜单本身（其以外的区域点击时关闭窗口）的id
	 */
	public ChoiceItemPopWindow(Activity context, View.OnClickListener itemsOnClick, int layoutResId, final int rootViewId)
	{
		super(context);
		this.mItemsOnClick = itemsOnClick;

		// initContentViewComponents runs from this constructor, before subclass field
		// initializers, so it must not rely on the subclass's own fields.
		final View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
		// 由子类初始化各选项按钮
		initContentViewComponents(contentView);

		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// 半透明背景：遮住菜单以外的界面
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));

		// 点击菜单以外的地方时关闭窗口
		contentView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Bounds are compared in raw screen coordinates: with the menu at y 1500 and
					// 420 high, a release at y 1000 is above it and dismisses, one at y 1700 is
					// inside and keeps the window.
					View root = contentView.findViewById(rootViewId);
					int[] location = new int[2];
					root.getLocationOnScreen(location);
					float x = event.getRawX();
					float y = event.getRawY();
					if(x < location[0] || x > location[0] + root.getWidth()
							|| y < location[1] || y > location[1] + root.getHeight())
						dismiss();
				}
				// Returning true consumes every touch reaching the content view; taps on the
				// menu's buttons are handled by those buttons and do not get here.
				return true;
			}
		});
	}

	/**
	 * 初始化窗口内容中的各组件（如给各选项按钮设置监听）.
	 *
	 * @param contentView 窗口内容（由layoutResId布局生成）
	 */
	protected abstract void initContentViewComponents(View contentView);

	/**
	 * 创建“取消”按钮的点击监听：点击时关闭窗口.
	 */
	protected View.OnClickListener createCancelClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
	}
}
