// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.interfaces;

/**
 * 列表弹窗中某一项被点中时回调：该项的索引和文字。
 */
public interface OnSelectListener
{
	void onSelect(int position, String text);
}
