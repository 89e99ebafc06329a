/*
 * Callback for running an action, receiving one optional extra object.
 */
package com.selsatec.android.widget;

/**
 * 通用动作回调（如确认对话框点击"确定"后要执行的动作）。
 */
public interface Action
{
	void actionPerformed(Object extraObj);
}
