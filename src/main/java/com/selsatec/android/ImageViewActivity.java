/*
 * Shows one image full screen and closes on a tap. With a file path extra it decodes that file at
 * once. Otherwise it downloads the URL into the save directory with a progress dialog and shows
 * the saved file. Any download or decode failure shows a toast and finishes.
 */
package com.selsatec.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;

/**
 * 图片查看界面：显示一个本地图片文件，或先把网络图片下载到指定目录再显示。点击图片关闭界面。
 * 参数见{@link IntentFactory#createImageViewActivityIntent_fromFile}和
 * {@link IntentFactory#createImageViewActivityIntent_fromUrl}。
 */
public class ImageViewActivity extends AppCompatActivity
{
	private ImageView imageView = null;
	private HttpFileDownloadHelper.DownloadWithProgressDialog downloadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_image_view_activity);
		imageView = (ImageView)findViewById(R.id.common_image_view_ac_imageView);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		String filePath = getIntent().getStringExtra(IntentFactory.EXTRA_FILE_PATH);
		// The file path wins when both extras are set.
		if(filePath != null)
			showImage(filePath);
		else
			download(getIntent().getStringExtra(IntentFactory.EXTRA_URL), getIntent().getStringExtra(IntentFactory.EXTRA_SAVE_DIR));
	}

	/**
	 * 下载图片，完成后显示之。
	 */
	private void download(String url, String saveDir)
	{
		downloadTask = new HttpFileDownloadHelper.DownloadWithProgressDialog(this, url, saveDir
				, null, getString(R.string.common_image_view_downloading))
		{
			// 按返回键取消下载并关闭界面
			@Override
			protected void onProgressDialogCancel()
			{
				// Finishing here leads to onDestroy, which calls cancelAndDismiss to stop the
				// download.
				finish();
			}

			@Override
			protected void onPostExecute_onSucess(String savedFilePath)
			{
				showImage(savedFilePath);
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				Toast.makeText(context, R.string.common_image_view_download_faild, Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		downloadTask.execute();
	}

	/**
	 * 显示图片文件（按屏幕大小缩小解码）。
	 */
	private void showImage(String filePath)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size into opts, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Doubles the sample while halving still leaves a side at least screen size: 4000x3000 on
		// a 1080x1920 screen stops at 2, decoding about 2000x1500.
		while(opts.outWidth / (sample * 2) >= dm.widthPixels || opts.outHeight / (sample * 2) >= dm.heightPixels)
			sample *= 2;
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

		if(bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
		{
			Toast.makeText(this, R.string.common_image_view_show_faild, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// downloadTask is set only in the URL case; cancelling also dismisses the dialog so it
		// does not outlive the Activity.
		if(downloadTask != null)
			downloadTask.cancelAndDismiss();
		super.onDestroy();
	}
}
