// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;

import com.lxj.xpopup.enums.PopupPosition;

/**
 * 依附型弹窗：内容摆在 popupInfo.atView 旁边。默认在其下方（下方放不下则上方），
 * 与其居中对齐或靠近的一侧对齐；PopupPosition.Left 时在其左侧、垂直居中。
 * 位置再加上 popupInfo.offsetX/offsetY 和子类的 defaultOffsetX/defaultOffsetY，并限制在屏幕内。
 */
public class AttachPopupView extends BasePopupView
{
	/** 子类自带的偏移，与 Builder 设的偏移相加 */
	protected int defaultOffsetX = 0;
	protected int defaultOffsetY = 0;

	public AttachPopupView(Context context)
	{
		super(context);
	}

	@Override
	protected void initPopupContent()
	{
		super.initPopupContent();
		// 从左上角起，位置在 onLayout 里用平移来定
		((LayoutParams) popupContentView.getLayoutParams()).gravity = Gravity.TOP | Gravity.START;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int[] anchorLocation = new int[2];
		int[] selfLocation = new int[2];
		popupInfo.atView.getLocationInWindow(anchorLocation);
		getLocationInWindow(selfLocation);
		int anchorLeft = anchorLocation[0] - selfLocation[0];
		int anchorTop = anchorLocation[1] - selfLocation[1];
		Rect anchor = new Rect(anchorLeft, anchorTop
				, anchorLeft + popupInfo.atView.getWidth(), anchorTop + popupInfo.atView.getHeight());

		int width = popupContentView.getMeasuredWidth();
		int height = popupContentView.getMeasuredHeight();
		Point position = computeContentPosition(anchor, width, height);
		int x = position.x + popupInfo.offsetX + defaultOffsetX;
		int y = position.y + popupInfo.offsetY + defaultOffsetY;
		popupContentView.setTranslationX(Math.max(0, Math.min(x, getWidth() - width)));
		popupContentView.setTranslationY(Math.max(0, Math.min(y, getHeight() - height)));
	}

	/**
	 * 算出内容左上角的位置（本弹窗坐标系）。
	 *
	 * @param anchor 所依附 View 在本弹窗中的区域
	 */
	protected Point computeContentPosition(Rect anchor, int width, int height)
	{
		if (popupInfo.popupPosition == PopupPosition.Left)
			return new Point(anchor.left - width, anchor.centerY() - height / 2);

		int x;
		if (popupInfo.isCenterHorizontal)
			x = anchor.centerX() - width / 2;
		// 所依附的 View 在屏幕右半边时右对齐，否则左对齐
		else if (anchor.centerX() > getWidth() / 2)
			x = anchor.right - width;
		else
			x = anchor.left;
		int y = anchor.bottom + height <= getHeight() ? anchor.bottom : anchor.top - height;
		return new Point(x, y);
	}
}
