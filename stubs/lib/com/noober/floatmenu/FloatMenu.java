// Stand-in for the FloatMenu library (com.noober.floatmenu), which no registry serves: only the members this app calls.
package com.noober.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 长按时在触点处弹出的悬浮菜单：一列带图标的文字项，点中一项时回调 OnItemClickListener 并关闭。
 * 点菜单外或按返回键关闭。
 */
public class FloatMenu extends PopupWindow
{
	private final Activity activity;
	private final LinearLayout menuLayout;
	private OnItemClickListener onItemClickListener;

	public FloatMenu(Activity activity)
	{
		super(activity);
		this.activity = activity;
		menuLayout = new LinearLayout(activity);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(dp2px(1), 0xFFDDDDDD);
		bg.setCornerRadius(dp2px(4));
		menuLayout.setBackground(bg);
		setContentView(menuLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * 设置菜单项（按顺序，点中时回调的 position 即其索引）。
	 */
	public void items(List<MenuItem> items)
	{
		menuLayout.removeAllViews();
		int padding = dp2px(12);
		for (int i = 0; i < items.size(); i++)
		{
			final int position = i;
			MenuItem menuItem = items.get(i);
			TextView itemView = new TextView(activity);
			itemView.setText(menuItem.getItem());
			itemView.setTextColor(0xFF333333);
			itemView.setTextSize(15);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			itemView.setMinWidth(dp2px(120));
			itemView.setPadding(padding, padding, padding * 2, padding);
			itemView.setCompoundDrawablesWithIntrinsicBounds(menuItem.getItemResId(), 0, 0, 0);
			itemView.setCompoundDrawablePadding(padding);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (onItemClickListener != null)
						onItemClickListener.onClick(v, position);
					dismiss();
				}
			});
			menuLayout.addView(itemView);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 在屏幕上的 point 处显示：菜单左上角对着触点，右边或下边放不下时翻到触点的左边或上边。
	 */
	public void show(Point point)
	{
		View decorView = activity.getWindow().getDecorView();
		menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int x = point.x;
		int y = point.y;
		if (x + menuLayout.getMeasuredWidth() > decorView.getWidth())
			x -= menuLayout.getMeasuredWidth();
		if (y + menuLayout.getMeasuredHeight() > decorView.getHeight())
			y -= menuLayout.getMeasuredHeight();
		showAtLocation(decorView, Gravity.TOP | Gravity.START, x, y);
	}

	private int dp2px(float dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
	}

	/**
	 * 菜单项被点中：v 是该项的 View，position 是它在 items 中的索引。
	 */
	public interface OnItemClickListener
	{
		void onClick(View v, int position);
	}
}
