/*
 * Gathers small static helpers that do not depend on one another: dp-to-pixel conversion, the
 * current time in milliseconds, an email format check, a fatal-error prompt posted to the main
 * thread, setting a left icon on a TextView, and cropping a bitmap to a circle.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import java.util.regex.Pattern;

/**
 * 本APP的通用工具方法：尺寸换算、时间戳、邮箱格式校验、致命错误提示、图片处理等。
 */
public class ToolKits
{
	/** 邮箱格式 */
	private final static Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	/**
	 * 把dp值换算成像素值。
	 *
	 * @param context 上下文
	 * @param dpValue dp值
	 * @return 像素值
	 */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
		// + 0.5, which casts to 28.
		return (int)(dpValue * scale + 0.5f);
	}

	/**
	 * 当前时间戳（毫秒）。
	 */
	public static long getTimeStamp()
	{
		return System.currentTimeMillis();
	}

	/**
	 * 是否是正确的邮箱格式。
	 *
	 * @param str 要判断的文字
	 * @return true表示是邮箱格式
	 */
	public static boolean isEmail(String str)
	{
		return str != null && EMAIL_PATTERN.matcher(str).matches();
	}

	/**
	 * 提示用户发生了致命错误（本地的登录用户信息已丢失，数据错乱，须重新登录）。
	 * <p>
	 * 可在任意线程中调用：提示将在主线程中显示，上下文是未关闭的Activity时弹出对话框，否则显示toast。
	 *
	 * @param context 上下文
	 */
	public static void fetalErrorAlert(final Context context)
	{
		// Posting to the main looper lets any thread call this. The Activity check runs inside the
		// Runnable, at the moment the prompt is actually shown.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				String message = context.getString(R.string.general_fetal_error_alert);
				if(context instanceof Activity && !((Activity)context).isFinishing())
					WidgetUtils.showWithDialog(context, context.getString(R.string.general_prompt), message);
				else
					WidgetUtils.showToastLong(context, message, WidgetUtils.ToastType.ERROR);
			}
		});
	}

	/**
	 * 把图片设置为文本组件的左侧图标（按图片原始大小显示）。
	 *
	 * @param activity Activity引用
	 * @param drawableResId 图片资源id
	 * @param textView 文本组件
	 */
	public static void setDrawLeft(Activity activity, int drawableResId, TextView textView)
	{
		textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, drawableResId), null, null, null);
	}

	/**
	 * 把图片裁成圆形（取图片中间最大的正方形区域）。
	 *
	 * @param context 上下文
	 * @param bitmap 原图
	 * @return 圆形图片（透明背景），原图为null（头像尚未下载）时返回null
	 */
	public static Bitmap toRound(Context context, Bitmap bitmap)
	{
		if(bitmap == null)
			return null;
		// The side of the square is the shorter edge: a 300x200 bitmap gives 200.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		// 用原图作为画笔的着色器，并把原图中间的正方形区域对齐到画布上
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the shader by half the extra width and height so the centre square lands at the
		// origin; for 300x200 the shift is -50, 0.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		// Draws a circle of radius size/2 centred in the square; pixels outside it stay
		// transparent in the ARGB_8888 output.
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
