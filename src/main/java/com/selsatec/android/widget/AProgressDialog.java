/*
 * ProgressDialog whose message is set once, at construction, from the given string.
 */
package com.selsatec.android.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的进度（加载中）对话框.
 */
public class AProgressDialog extends ProgressDialog
{
	public AProgressDialog(Context context, String message)
	{
		super(context);
		setMessage(message);
	}
}
