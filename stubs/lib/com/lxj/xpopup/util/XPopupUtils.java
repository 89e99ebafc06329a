// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils
{
	/** dp 换算成像素（四舍五入） */
	public static int dp2px(Context context, float dpValue)
	{
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
