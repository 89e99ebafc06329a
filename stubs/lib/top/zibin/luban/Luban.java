// Stand-in for the Luban image compression library (top.zibin.luban), which no registry serves: only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：Luban.with(context).load(files)...launch()。每张图在后台线程里按比例缩小到长边不超过
 * MAX_SIDE、按拍摄方向转正后存成 JPEG，结果通过 OnCompressListener 在主线程交回。
 */
public class Luban
{
	/** 压缩后图片长边的上限（像素） */
	private static final int MAX_SIDE = 1280;
	/** JPEG 质量 */
	private static final int QUALITY = 60;

	public static Builder with(Context context)
	{
		return new Builder(context);
	}

	public static class Builder
	{
		private final Context context;
		private final List<File> files = new ArrayList<>();
		/** 不超过这个大小（KB）的图不压缩 */
		private int ignoreSize = 100;
		private String targetDir;
		private CompressionPredicate predicate;
		private OnCompressListener compressListener;

		Builder(Context context)
		{
			this.context = context;
		}

		public Builder load(List<File> files)
		{
			this.files.addAll(files);
			return this;
		}

		/** 不超过 size KB 的图原样交回 */
		public Builder ignoreBy(int size)
		{
			this.ignoreSize = size;
			return this;
		}

		/** 压缩结果存放的目录（默认是应用的缓存目录） */
		public Builder setTargetDir(String targetDir)
		{
			this.targetDir = targetDir;
			return this;
		}

		public Builder filter(CompressionPredicate predicate)
		{
			this.predicate = predicate;
			return this;
		}

		public Builder setCompressListener(OnCompressListener compressListener)
		{
			this.compressListener = compressListener;
			return this;
		}

		/**
		 * 开始压缩，每张图各回调一次。
		 */
		public void launch()
		{
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			for (final File file : files)
			{
				// onStart runs here, on the thread that calls launch, once per file before its
				// work begins; Luban itself sends it to the main thread from the background job.
				compressListener.onStart();
				// One new thread per file, so several files compress at once and their callbacks
				// can arrive in any order; Luban compresses them one after another.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							final File result = compress(file);
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									compressListener.onSuccess(result);
								}
							});
						}
						catch (final IOException e)
						{
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									compressListener.onError(e);
								}
							});
						}
					}
				}).start();
			}
		}

		private File compress(File file) throws IOException
		{
			if (predicate != null && !predicate.apply(file.getAbsolutePath()))
				return file;
			if (file.length() <= ignoreSize * 1024L)
				return file;

			// 先只读尺寸，定下采样倍数
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int longSide = Math.max(options.outWidth, options.outHeight);
			int sampleSize = 1;
			while (longSide / sampleSize > MAX_SIDE * 2)
				sampleSize *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bitmap == null)
				throw new IOException("无法读取图片：" + file.getAbsolutePath());

			// 缩到长边不超过 MAX_SIDE，并按 EXIF 记下的方向转正
			Matrix matrix = new Matrix();
			// The long side is capped at a fixed 1280 pixels, unlike Luban's own size rule.
			float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
			matrix.postScale(scale, scale);
			matrix.postRotate(readRotation(file));
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
			dir.mkdirs();
			File target = new File(dir, System.currentTimeMillis() + "_" + file.getName().hashCode() + ".jpg");
			FileOutputStream out = new FileOutputStream(target);
			try
			{
				result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			}
			finally
			{
				out.close();
				if (result != bitmap)
					result.recycle();
				bitmap.recycle();
			}
			return target;
		}

		private int readRotation(File file) throws IOException
		{
			switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		}
	}
}
