// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;

/**
 * 弹窗的显示参数，由 XPopup.Builder 填好后交给弹窗。
 */
public class PopupInfo
{
	/** 依附型弹窗所依附的 View */
	public View atView;
	/** 是否在弹窗后面铺一层半透明的黑色背景 */
	public boolean hasShadowBg = true;
	/** 出现动画，null 时只淡入 */
	public PopupAnimation popupAnimation;
	/** 依附型弹窗是否与所依附的 View 水平居中对齐 */
	public boolean isCenterHorizontal = false;
	/** 依附型弹窗在算好的位置上再偏移的像素 */
	public int offsetX, offsetY;
	/** 依附型弹窗的位置，null 时自动放在下方（放不下则上方） */
	public PopupPosition popupPosition;
	/** 列表弹窗选中一项后是否自动关闭 */
	public boolean autoDismiss = true;
}
