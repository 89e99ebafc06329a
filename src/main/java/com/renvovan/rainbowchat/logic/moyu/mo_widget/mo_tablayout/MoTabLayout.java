/*
 * TabLayout subclass that adds nothing; its only constructor takes attributes, so it is created by
 * XML inflation.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * 标题栏中使用的Tab栏.
 */
public class MoTabLayout extends TabLayout
{
	public MoTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
