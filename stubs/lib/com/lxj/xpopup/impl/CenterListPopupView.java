// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * 居中的列表弹窗：可选的标题加一列选项，已选中的那项用蓝色标出；点中一项时回调 OnSelectListener。
 */
public class CenterListPopupView extends BasePopupView
{
	private final String title;
	private final String[] data;
	private final int[] iconIds;
	private final int checkedPosition;
	private final OnSelectListener selectListener;

	/**
	 * @param iconIds         每项左边的图标，可为 null
	 * @param checkedPosition 已选中项的索引，-1 表示没有
	 */
	public CenterListPopupView(Context context, String title, String[] data, int[] iconIds, int checkedPosition
			, OnSelectListener selectListener)
	{
		super(context);
		this.title = title;
		this.data = data;
		this.iconIds = iconIds;
		this.checkedPosition = checkedPosition;
		this.selectListener = selectListener;
	}

	@Override
	protected void initPopupContent()
	{
		Context context = getContext();
		int padding = XPopupUtils.dp2px(context, 15);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(XPopupUtils.dp2px(context, 8));
		content.setBackground(bg);
		content.setPadding(0, padding / 2, 0, padding / 2);

		if (!TextUtils.isEmpty(title))
		{
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(17);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setTextColor(0xFF333333);
			titleView.setPadding(padding, padding / 2, padding, padding / 2);
			content.addView(titleView);
		}
		for (int i = 0; i < data.length; i++)
		{
			final int index = i;
			TextView item = new TextView(context);
			item.setText(data[i]);
			item.setTextSize(15);
			item.setTextColor(i == checkedPosition ? 0xFF3894FF : 0xFF333333);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, padding, padding, padding);
			if (iconIds != null)
			{
				item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
				item.setCompoundDrawablePadding(padding / 2);
			}
			item.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (selectListener != null)
						selectListener.onSelect(index, data[index]);
					if (popupInfo.autoDismiss)
						dismiss();
				}
			});
			content.addView(item);
		}

		popupContentView = content;
		addView(content, new LayoutParams(XPopupUtils.dp2px(context, 280), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
