// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

/**
 * 大图浏览翻到另一张图时回调，调用方可借此用 popupView.updateSrcView(...) 换成该图对应的缩略图 View。
 */
public interface OnSrcViewUpdateListener
{
	void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
