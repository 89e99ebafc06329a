/*
 * Exposes the platform AlertDialog.Builder under the project's package; the subclass adds only a
 * constructor, so it behaves exactly like the platform builder.
 */
package com.selsatec.android.widget.alert;

import android.content.Context;

/**
 * 对话框：用法与系统的android.app.AlertDialog一致（通过其{@link Builder}构建并显示）。
 */
public class AlertDialog
{
	/**
	 * 对话框构建器：与android.app.AlertDialog.Builder相同（setTitle、setMessage、setView、
	 * setPositiveButton、setNegativeButton、show等），show()返回已显示的对话框。
	 */
	public static class Builder extends android.app.AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
