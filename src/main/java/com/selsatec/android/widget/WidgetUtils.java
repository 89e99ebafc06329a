/*
 * Static helpers for toasts, dialogs and view sizes. Both typed toast methods first check the
 * public mutable mask toastTypeSurport, so clearing a type's bit at runtime silences it
 * everywhere; the untyped showToast ignores the mask. Dialogs are built with the project's
 * AlertDialog.Builder.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.alert.AlertDialog;

/**
 * 界面相关的工具方法：toast提示、对话框、组件尺寸设置等。
 */
public class WidgetUtils
{
	/**
	 * 要显示的toast类型（位掩码，各类型的位见{@link ToastType}），不在其中的类型的toast不显示。默认全部显示。
	 */
	public static int toastTypeSurport = ToastType.ERROR.bit | ToastType.INFO.bit | ToastType.OK.bit | ToastType.WARN.bit;

	/**
	 * toast的类型.
	 */
	public enum ToastType
	{
		/** 出错 */
		ERROR(1),
		/** 一般信息 */
		INFO(2),
		/** 成功 */
		OK(4),
		/** 警告 */
		WARN(8);

		/** 在toastTypeSurport中对应的位 */
		private final int bit;

		/**
		 * Each type owns a distinct power-of-two bit, so masks combine with |; for example,
		 * ERROR|WARN gives 9 and enables only those two types.
		 */
		ToastType(int bit)
		{
			this.bit = bit;
		}
	}

	/**
	 * 显示一个短时toast.
	 */
	public static void showToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个短时toast（该类型在toastTypeSurport中时才显示）.
	 */
	public static void showToast(Context context, String message, ToastType type)
	{
		// With the mask at 9, an OK toast gives 9 & 4 = 0 and is dropped silently.
		if((toastTypeSurport & type.bit) != 0)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个长时toast（该类型在toastTypeSurport中时才显示）.
	 */
	public static void showToastLong(Context context, String message, ToastType type)
	{
		if((toastTypeSurport & type.bit) != 0)
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 用只有“确定”按钮的对话框显示一条信息.
	 */
	public static void showWithDialog(Context context, String title, String message)
	{
		// With a null listener, the OK button only closes the dialog.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.general_ok, null)
			.show();
	}

	/**
	 * 确认对话框：点“确定”执行okAction，点“取消”执行cancelAction（可为null）.
	 */
	public static void areYouSure(Activity activity, String message, String title
			, final Action okAction, final Action cancelAction)
	{
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// okAction must be non-null or the tap throws; both actions always receive
					// null as their argument.
					okAction.actionPerformed(null);
				}
			})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(cancelAction != null)
						cancelAction.actionPerformed(null);
				}
			})
			.show();
	}

	/**
	 * 设置组件的高度（像素）.
	 */
	public static void setHeight(View view, int height)
	{
		// getLayoutParams is null until the view has a parent or explicit params, and in that case
		// this line throws.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/**
	 * 设置组件的外边距（像素）.
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom)
	{
		// The cast throws ClassCastException when the view's params are not MarginLayoutParams.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}
}
