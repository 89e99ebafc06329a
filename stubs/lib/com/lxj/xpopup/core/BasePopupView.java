// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * 所有弹窗的基类：显示时作为一层全屏的 View 盖在 Activity 的 DecorView 上，弹窗内容是它唯一的子 View。
 * 点击内容以外的地方或按返回键会关闭弹窗。
 */
public class BasePopupView extends FrameLayout
{
	/** 出现/消失动画的时长（毫秒） */
	protected static final int ANIMATION_DURATION = 200;
	/** 阴影背景的颜色 */
	private static final int SHADOW_BG_COLOR = 0x7F000000;

	protected PopupInfo popupInfo = new PopupInfo();
	/** 弹窗内容，第一次显示时由 initPopupContent() 生成 */
	protected View popupContentView;

	public BasePopupView(Context context)
	{
		super(context);
		// 获得焦点后才能收到返回键
		setFocusableInTouchMode(true);
	}

	public BasePopupView setPopupInfo(PopupInfo popupInfo)
	{
		this.popupInfo = popupInfo;
		return this;
	}

	/**
	 * 弹窗内容的布局。
	 */
	protected int getImplLayoutId()
	{
		return 0;
	}

	/**
	 * 生成弹窗内容：加载 getImplLayoutId() 的布局，居中放置。
	 */
	protected void initPopupContent()
	{
		popupContentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
		((LayoutParams) popupContentView.getLayoutParams()).gravity = Gravity.CENTER;
		addView(popupContentView);
	}

	/**
	 * 弹窗内容生成之后调用一次，子类在这里找 View、设监听。
	 */
	protected void onCreate()
	{
	}

	/**
	 * 弹窗被关闭之后调用。
	 */
	protected void onDismiss()
	{
	}

	/**
	 * 显示弹窗（已在显示时什么也不做）。
	 */
	public BasePopupView show()
	{
		if (getParent() != null)
			return this;
		if (popupContentView == null)
		{
			initPopupContent();
			onCreate();
		}
		setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_BG_COLOR : Color.TRANSPARENT);
		ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		requestFocus();
		doShowAnimation();
		return this;
	}

	/**
	 * 关闭弹窗：从窗口移除（未在显示时什么也不做）。
	 */
	public void dismiss()
	{
		// Removal here is immediate, with no exit animation, whereas XPopup plays a dismiss
		// animation before taking the popup off the screen.
		if (getParent() == null)
			return;
		((ViewGroup) getParent()).removeView(this);
		onDismiss();
	}

	/**
	 * 弹窗内容的出现动画：淡入，PopupAnimation.ScaleAlphaFromRightTop 时再从右上角放大（轴心在 onLayout 里定）。
	 */
	protected void doShowAnimation()
	{
		float fromScale = popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromRightTop ? 0f : 1f;
		popupContentView.setAlpha(0f);
		popupContentView.setScaleX(fromScale);
		popupContentView.setScaleY(fromScale);
		popupContentView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromRightTop)
		{
			popupContentView.setPivotX(popupContentView.getWidth());
			popupContentView.setPivotY(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 点在弹窗内容以外时关闭；弹窗显示期间下面的界面收不到触摸
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Rect contentRect = new Rect();
			popupContentView.getHitRect(contentRect);
			// Any tap outside the content always closes the popup in this stub; in XPopup the
			// Builder can turn this off with dismissOnTouchOutside.
			if (!contentRect.contains((int) event.getX(), (int) event.getY()))
				dismiss();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
