// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.enums;

/**
 * 弹窗出现时的动画。
 */
public enum PopupAnimation
{
	/** 以内容的右上角为中心，边放大边淡入 */
	ScaleAlphaFromRightTop
}
