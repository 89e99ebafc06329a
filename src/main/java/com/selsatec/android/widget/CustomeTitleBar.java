/*
 * Title bar view that inflates its own layout into itself and exposes each part through getters so
 * screens can show, hide and fill them. ActivityRoot finds it by id, sets its back button to
 * finish the screen and writes titles into getTitleView().
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_tablayout.MoTabLayout;

/**
 * 自定义标题栏（在界面布局中声明）.
 * <p>
 * 默认只显示左侧返回按钮和标题（{@link #getTitleView()}，{@link ActivityRoot#setTitle(CharSequence)}写入的就是它）；
 * 居中标题、左右文字按钮、右侧通用按钮、Tab栏默认隐藏，由各界面按需显示。
 */
public class CustomeTitleBar extends LinearLayout
{
	/** 左侧返回按钮 */
	private Button leftBackButton;
	/** 左侧文字按钮（默认隐藏） */
	private TextView leftTextView;
	/** 标题（默认显示，紧挨返回按钮） */
	private TextView titleView;
	/** 居中标题（默认隐藏） */
	private TextView middleTitle;
	/** 居中的Tab栏（默认隐藏） */
	private MoTabLayout moTabLayout;
	/** 右侧按钮区（放右侧文字按钮和通用按钮） */
	private ViewGroup rightBtnLayout;
	/** 右侧通用按钮（默认隐藏） */
	private Button rightGeneralButton;
	/** 右侧文字按钮（默认隐藏） */
	private TextView rightTextView;

	public CustomeTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// attachToRoot true makes the inflated views children of this LinearLayout, so the lookups
		// below search only this bar's own views; an id not found leaves its field null.
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
		leftBackButton = (Button)findViewById(R.id.widget_title_left_backBtn);
		leftTextView = (TextView)findViewById(R.id.widget_title_left_textview);
		titleView = (TextView)findViewById(R.id.widget_title_textview);
		middleTitle = (TextView)findViewById(R.id.widget_title_middle_textview);
		// The result is cast straight to MoTabLayout, so the view with this id must be of that
		// type.
		moTabLayout = (MoTabLayout)findViewById(R.id.widget_title_tablayout);
		rightBtnLayout = (ViewGroup)findViewById(R.id.widget_title_right_btnLL);
		rightGeneralButton = (Button)findViewById(R.id.widget_title_right_generalBtn);
		rightTextView = (TextView)findViewById(R.id.widget_title_right_textview);
	}

	public Button getLeftBackButton()
	{
		return leftBackButton;
	}

	public TextView getLeftTextView()
	{
		return leftTextView;
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public TextView getMiddleTitle()
	{
		return middleTitle;
	}

	public MoTabLayout getMoTabLayout()
	{
		return moTabLayout;
	}

	public ViewGroup getRightBtnLayout()
	{
		return rightBtnLayout;
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}

	public TextView getRightTextView()
	{
		return rightTextView;
	}
}
