// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * 弹窗入口：new XPopup.Builder(context).asXxx(...) 生成弹窗，再 show()。
 */
public class XPopup
{
	public static class Builder
	{
		protected final Context context;
		/** 交给生成的弹窗的显示参数 */
		protected final PopupInfo popupInfo = new PopupInfo();

		public Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * 居中列表，点中一项时回调 selectListener。
		 *
		 * @param iconIds         每项的图标，可为 null
		 * @param checkedPosition 标为已选中的项，-1 表示没有
		 */
		public CenterListPopupView asCenterList(String title, String[] data, int[] iconIds, int checkedPosition
				, OnSelectListener selectListener)
		{
			CenterListPopupView popupView = new CenterListPopupView(context, title, data, iconIds, checkedPosition, selectListener);
			popupView.setPopupInfo(popupInfo);
			return popupView;
		}

		/**
		 * 加载中提示。
		 */
		public LoadingPopupView asLoading(String title)
		{
			LoadingPopupView popupView = new LoadingPopupView(context);
			popupView.setTitle(title);
			popupView.setPopupInfo(popupInfo);
			return popupView;
		}
	}
}
