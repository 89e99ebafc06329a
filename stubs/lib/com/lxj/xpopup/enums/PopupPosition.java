// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.enums;

/**
 * 依附型弹窗相对于所依附 View 的位置（不指定时自动放在其下方或上方）。
 */
public enum PopupPosition
{
	/** 放在所依附 View 的左侧 */
	Left
}
