/*
 * Shows one profile photo at full size and, when the launching intent grants management rights,
 * lets the user delete it from the server. onCreate reads the resource id, file name and flag from
 * the intent and builds the title bar. It then starts an asynchronous load of the image, sized to
 * the screen. Deleting goes from a confirm dialog to a background task calling
 * deleteBinaryRes_photo, then sets a flag in MyApplication asking the photo list to refresh, shows
 * a toast and calls finish(). The two static delete helpers hold no state and both forward to the
 * same HTTP call.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

/**
 * 查看一张个人照片（大图），有管理权限时可删除之.
 * <p>
 * 本类的静态方法{@link #deleteBinaryRes_pvoice(String, String)}也供语音介绍界面删除语音使用。
 */
public class ViewPhotoActivity extends ActivityRoot
{
	/** Intent参数：照片的资源id */
	public final static String EXTRA_RESOURCE_ID = "resource_id";
	/** Intent参数：照片在服务端的文件名 */
	public final static String EXTRA_FILE_NAME = "res_file_name";
	/** Intent参数：是否有管理（删除）权限 */
	public final static String EXTRA_CAN_MGR = "can_mgr";

	/**
	 * Kept as fields because the delete task, started later from the dialog, still needs them
	 * after onCreate returns.
	 */
	private String resourceId = null;
	private String fileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Missing extras leave both strings null, and canMgr defaults to false, so the delete
		// button stays hidden unless the caller grants it explicitly.
		resourceId = getIntent().getStringExtra(EXTRA_RESOURCE_ID);
		fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
		boolean canMgr = getIntent().getBooleanExtra(EXTRA_CAN_MGR, false);

		this.customeTitleBarResId = R.id.main_more_profile_photo_view_titleBar;
		setContentView(R.layout.main_more_profile_photo_view);

		CustomeTitleBar titleBar = getCustomeTitleBar();
		titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		titleBar.getTitleView().setVisibility(View.GONE);
		titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		titleBar.getMiddleTitle().setText($$(R.string.main_more_profile_photo_view_title));
		// 有管理权限时右上角为“删除”按钮
		if(canMgr)
		{
			titleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
			titleBar.getRightGeneralButton().setText($$(R.string.general_delete));
			titleBar.getRightGeneralButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deletePhoto();
				}
			});
		}
		else
			titleBar.getRightGeneralButton().setVisibility(View.GONE);

		// 照片（已缓存在照片保存目录中的直接读取，否则下载）按屏幕尺寸显示
		ImageView imageView = (ImageView)findViewById(R.id.main_more_profile_photo_view_imageView);
		// This placeholder stays until the loader either returns a bitmap at once or later calls
		// one of the two callbacks below.
		imageView.setImageResource(R.drawable.chatting_send_pic_defalt);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The requested size is the screen's pixel width and height, e.g. 1080 by 1920. A non-null
		// return is shown immediately; null means the result arrives later through imageLoad or
		// imageLoadFaild.
		Bitmap bm = new AsyncBitmapLoader(PhotosViewActivity.getPhotoSavedDirHasSlash(this)).loadBitmap(imageView
				, PhotosViewActivity.getPhotoDownloadURL(this, fileName), fileName, new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void imageLoadFaild(ImageView imageView)
					{
						// On failure the placeholder is swapped for the failure image, so the user
						// never waits on an endless placeholder.
						imageView.setImageResource(R.drawable.chatting_send_pic_faild);
					}
				}, dm.widthPixels, dm.heightPixels);
		if(bm != null)
			imageView.setImageBitmap(bm);
	}

	/**
	 * 确认后删除本照片，成功后通知相册界面刷新并关闭本界面.
	 */
	private void deletePhoto()
	{
		// Nothing is sent until the user confirms; the "no" button has a null listener, so it just
		// closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.general_prompt)
				.setMessage($$(R.string.main_more_profile_photo_view_deletehint))
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new DataLoadingAsyncTask<String, Integer, DataFromServer>(ViewPhotoActivity.this
								, $$(R.string.main_more_profile_photo_view_deleting))
						{
							@Override
							protected DataFromServer doInBackground(String... params)
							{
								// Runs off the UI thread because the helper makes a blocking HTTP
								// request.
								return deleteBinaryRes_photo(resourceId, fileName);
							}

							@Override
							protected void onPostExecuteImpl(Object result)
							{
								// Marks the photo list stale so the album screen reloads it, then
								// closes this screen, since the photo it shows is gone.
								MyApplication.getInstance(ViewPhotoActivity.this).setNeedRefreshPhotoListForUpdate(true);
								WidgetUtils.showToast(ViewPhotoActivity.this, $$(R.string.main_more_profile_photo_view_deleted), WidgetUtils.ToastType.OK);
								finish();
							}
						}.execute();
					}
				})
				.setNegativeButton(R.string.general_no, null)
				.show();
	}

	/**
	 * 从服务端删除一张个人照片（同步方法，请在后台线程中调用）.
	 *
	 * @param resourceId 资源id
	 * @param fileName 照片文件名
	 * @return 成功时returnValue为"1"（"0"表示服务端已没有该照片）
	 */
	public static DataFromServer deleteBinaryRes_photo(String resourceId, String fileName)
	{
		// Delegates entirely to HttpRestHelper, passing both the id and the file name of the
		// resource.
		return HttpRestHelper.deleteProfileResourceFromServer(resourceId, fileName);
	}

	/**
	 * 从服务端删除一条语音介绍（同步方法，请在后台线程中调用）.
	 *
	 * @param resourceId 资源id
	 * @param fileName 语音文件名
	 * @return 成功时returnValue为"1"（"0"表示服务端已没有该语音）
	 */
	public static DataFromServer deleteBinaryRes_pvoice(String resourceId, String fileName)
	{
		// Identical to deleteBinaryRes_photo: both kinds of profile resource go through the same
		// server call.
		return HttpRestHelper.deleteProfileResourceFromServer(resourceId, fileName);
	}
}
