/*
 * Base Activity that wires an optional in-layout title bar and can send the user home instead of
 * closing on Back. Every setContentView overload looks up the bar by customeTitleBarResId right
 * after setting content and hooks its back button to finish(); setTitle then also writes titles
 * into that bar.
 */
package com.selsatec.android.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 绝大多数界面的基类Activity.
 * <p>
 * 使用自定义标题栏的界面须在setContentView之前把标题栏的id设到{@link #customeTitleBarResId}，
 * setContentView之后本类会找到该标题栏：其返回按钮点击时关闭本界面，{@link #setTitle(CharSequence)}
 * 会把标题显示到标题栏上。
 */
public class ActivityRoot extends BaseActivity
{
	/** 本界面使用的自定义标题栏（{@link CustomeTitleBar}）的id，-1表示不使用（子类须在setContentView之前设置） */
	protected int customeTitleBarResId = -1;
	/** true表示按返回键时回到桌面（本界面不关闭），用于主界面 */
	protected boolean goHomeOnBackPressed = false;

	/** 本界面的自定义标题栏 */
	private CustomeTitleBar customeTitleBar = null;

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		initCustomeTitleBar();
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		initCustomeTitleBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		initCustomeTitleBar();
	}

	/**
	 * 找到customeTitleBarResId对应的标题栏，并让其返回按钮关闭本界面.
	 */
	private void initCustomeTitleBar()
	{
		// Reset first so a later setContentView whose layout lacks the bar does not keep a
		// reference to the old one.
		customeTitleBar = null;
		if(customeTitleBarResId != -1)
		{
			customeTitleBar = (CustomeTitleBar)findViewById(customeTitleBarResId);
			if(customeTitleBar != null)
			{
				customeTitleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
		}
	}

	/**
	 * 设置界面标题：有自定义标题栏时显示到标题栏的标题上.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		// A title set before setContentView reaches only the system title, because the bar is
		// still null then.
		super.setTitle(title);
		if(customeTitleBar != null)
			customeTitleBar.getTitleView().setText(title);
	}

	@Override
	public void onBackPressed()
	{
		// 主界面按返回键时回到桌面，而不是关闭界面
		if(goHomeOnBackPressed)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// NEW_TASK starts the launcher in its own task; this activity is not finished, only
			// moved to the background.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * 取字符串资源（即getString(resId)的简写）.
	 */
	public String $$(int resId)
	{
		return getString(resId);
	}

	/**
	 * 本界面的自定义标题栏（未使用时为null）.
	 */
	public CustomeTitleBar getCustomeTitleBar()
	{
		return customeTitleBar;
	}
}
