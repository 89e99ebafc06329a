package com.selsatec.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap的尺寸压缩与保存.
 */
public class BitmapHelper
{
	/**
	 * 按比例缩放图片尺寸。
	 *
	 * @param bitmap 原图
	 * @param scale 缩放比例（如0.5表示宽高各缩为一半，1.0表示原尺寸）
	 * @param filter 缩放时是否使用双线性过滤（画质更好）
	 * @return 缩放后的图片（比例为1时可能就是原图对象），原图为null时返回null
	 */
	public static Bitmap decreaseBitmapSize(Bitmap bitmap, float scale, boolean filter)
	{
		if(bitmap == null)
			return null;
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, filter);
	}

	/**
	 * 把图片以JPEG格式保存到文件。
	 *
	 * @param bitmap 要保存的图片
	 * @param quality JPEG压缩质量（0~100）
	 * @param destFile 目标文件（已存在的将被覆盖）
	 * @return true表示保存成功，否则失败
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, int quality, File destFile)
	{
		try (OutputStream out = new FileOutputStream(destFile))
		{
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
