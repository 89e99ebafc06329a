// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * 水平方向的依附型弹窗：放在所依附 View 的左侧（左侧放不下则右侧），与其垂直居中对齐。
 */
public class HorizontalAttachPopupView extends AttachPopupView
{
	public HorizontalAttachPopupView(Context context)
	{
		super(context);
	}

	@Override
	protected Point computeContentPosition(Rect anchor, int width, int height)
	{
		int x = anchor.left >= width ? anchor.left - width : anchor.right;
		return new Point(x, anchor.centerY() - height / 2);
	}
}
