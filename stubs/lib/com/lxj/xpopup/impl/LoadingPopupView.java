// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * 居中的加载中提示：转圈加一行文字。点击不会关闭它，由调用方在事情做完后 dismiss()。
 */
public class LoadingPopupView extends BasePopupView
{
	private String title;
	private TextView titleView;

	public LoadingPopupView(Context context)
	{
		super(context);
	}

	/**
	 * 设置提示文字，显示中也可以改。
	 */
	public void setTitle(String title)
	{
		// Returns nothing in this stub, unlike XPopup, where setTitle returns the popup itself so
		// that calls can be chained.
		this.title = title;
		if (titleView != null)
			titleView.setText(title);
	}

	@Override
	protected void initPopupContent()
	{
		Context context = getContext();
		int padding = XPopupUtils.dp2px(context, 20);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xE0333333);
		bg.setCornerRadius(XPopupUtils.dp2px(context, 8));
		content.setBackground(bg);

		content.addView(new ProgressBar(context));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(15);
		titleView.setPadding(0, padding / 2, 0, 0);
		titleView.setText(title);
		content.addView(titleView);

		popupContentView = content;
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
