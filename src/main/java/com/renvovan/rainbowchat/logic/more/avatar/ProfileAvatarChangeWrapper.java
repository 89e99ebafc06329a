/*
 * Lets the local user replace their avatar from the profile screen: tapping the avatar row opens a
 * take-photo or pick-photo menu, whose result returns through the host Activity.
 * onParantActivityResult decodes the image, then uploadAvatar caps it at 640 pixels per side,
 * encodes it as JPEG, names it from the uid and a hash of those bytes, writes it into the avatar
 * cache directory and uploads it in the background. On success that file is renamed to the uid's
 * cache file and the on-screen avatar is replaced; on failure the file is deleted.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;
import com.renvovan.rainbowchat.network.http.moyu.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 更换本地用户头像的包装类（用于个人信息界面）：点击头像所在行弹出“拍照/从相册选择”菜单，
 * 取得图片后压缩、上传到服务端（UserAvatarUploader），成功后更新本地用户的头像文件名、本地头像缓存和界面上的头像.
 * <p>
 * 所在界面须在onActivityResult中调用{@link #onParantActivityResult(int, int, Intent)}。
 */
public class ProfileAvatarChangeWrapper
{
	/** 从相册选择图片的请求码 */
	public final static int REQUEST_CODE_PICK_PHOTO = 101;
	/** 拍照的请求码 */
	public final static int REQUEST_CODE_TAKE_PHOTO = 102;
	/** 上传前头像图片的最大边长（像素） */
	private final static int AVATAR_MAX_SIZE = 640;

	/**
	 * The host Activity starts the camera and gallery for result, receives the permission request,
	 * and is the context for toasts and the upload task.
	 */
	private Activity parentActivity = null;
	/** 所在界面的根view（弹出菜单的锚点，其中有头像行和头像图片） */
	private View parentView = null;
	/** 拍照/从相册选择的菜单 */
	private ProfileAvatarChangePopWindow menuWindow = null;

	public ProfileAvatarChangeWrapper(Activity parentActivity, View parentView)
	{
		this.parentActivity = parentActivity;
		this.parentView = parentView;

		// 点击头像所在的行即弹出更换头像菜单（头像图片本身点击时是查看大头像）
		parentView.findViewById(R.id.user_info_avatarRL).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMenu();
			}
		});
	}

	private void showMenu()
	{
		// A new pop window is built on each tap; the field lets the click listener dismiss the
		// current one before acting on the chosen button.
		menuWindow = new ProfileAvatarChangePopWindow(parentActivity, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuWindow.dismiss();
				// Any other id does nothing here; the cancel button gets its own listener inside
				// the pop window.
				switch(v.getId())
				{
					case R.id.main_more_change_avatar_dialog_btn_take_photo:
						takePhoto();
						break;
					case R.id.main_more_change_avatar_dialog_btn_pick_photo:
						pickPhoto();
						break;
				}
			}
		});
		// Anchored at the bottom centre of the root view with no offset.
		menuWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void takePhoto()
	{
		// 没有相机权限时先申请，用户授权后再点一次即可
		if(ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			// The permission callback reaches the host Activity under the same code as the camera
			// result.
			ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_TAKE_PHOTO);
			return;
		}
		// 不指定输出文件，相机直接返回一张小图（用作头像已足够）
		parentActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PHOTO);
	}

	private void pickPhoto()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		parentActivity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
	}

	/**
	 * 处理拍照、选择图片界面的返回结果（由所在界面的onActivityResult调用）.
	 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results and results without data are ignored without a message, as are request
		// codes this class did not start.
		if(resultCode != Activity.RESULT_OK || data == null)
			return;

		Bitmap bitmap = null;
		// Gallery results carry a Uri to decode; camera results carry the Bitmap in the "data"
		// extra.
		if(requestCode == REQUEST_CODE_PICK_PHOTO)
			bitmap = decodePickedImage(data.getData());
		else if(requestCode == REQUEST_CODE_TAKE_PHOTO)
			bitmap = data.getExtras() != null ? (Bitmap)data.getExtras().get("data") : null;
		else
			return;

		// Null covers a missing Uri, a failed decode or a missing camera Bitmap, and all show the
		// same read-failed toast.
		if(bitmap == null)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.user_info_avatar_read_faild), WidgetUtils.ToastType.WARN);
			return;
		}
		uploadAvatar(bitmap);
	}

	/**
	 * 读取相册中选择的图片（按AVATAR_MAX_SIZE缩小解码）.
	 *
	 * @return 读取失败时返回null
	 */
	private Bitmap decodePickedImage(Uri uri)
	{
		if(uri == null)
			return null;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Two passes, each on a freshly opened stream, because the bounds-only first decode
			// consumes its stream.
			opts.inJustDecodeBounds = true;
			try (InputStream in = parentActivity.getContentResolver().openInputStream(uri))
			{
				BitmapFactory.decodeStream(in, null, opts);
			}
			// Sampling goes on while either side would still be at least 640 after another
			// halving; e.g. 4000x3000 stops at sample 4 (1000x750) because 8 would give 500x375,
			// and uploadAvatar then scales 1000 down to 640.
			int sample = 1;
			while(opts.outWidth / (sample * 2) >= AVATAR_MAX_SIZE || opts.outHeight / (sample * 2) >= AVATAR_MAX_SIZE)
				sample *= 2;
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
			try (InputStream in = parentActivity.getContentResolver().openInputStream(uri))
			{
				return BitmapFactory.decodeStream(in, null, opts);
			}
		}
		catch (Exception e)
		{
			// Any failure while opening or decoding is reported as null.
			return null;
		}
	}

	/**
	 * 把头像图片压缩后上传到服务端，成功后更新本地用户信息、头像缓存和界面.
	 */
	private void uploadAvatar(Bitmap bitmap)
	{
		// Without a local user or external storage nothing is uploaded and no message is shown.
		final RosterElementEntity localUser = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
		final String saveDir = AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity);
		if(localUser == null || saveDir == null)
			return;

		// 边长仍超过AVATAR_MAX_SIZE的（如拍照返回的大图）再按比例缩小
		int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// The factor is 640 divided by the longer side; e.g. 1000x750 gives 0.64, i.e. 640x480.
		if(maxSide > AVATAR_MAX_SIZE)
			bitmap = BitmapHelper.decreaseBitmapSize(bitmap, (float)AVATAR_MAX_SIZE / maxSide, true);

		// 压缩为JPEG，服务端以“uid_文件内容的md5.jpg”作为新头像的文件名
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 85 of 100; the same byte array is both hashed for the name and written to the
		// upload file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		// Example: uid U yields "U_" followed by getPhpMd5's value for the JPEG bytes, then
		// ".jpg".
		final String avatarFileName = localUser.getUser_uid() + "_" + HttpRequest.getPhpMd5(jpeg.toByteArray()) + ".jpg";
		// The upload source sits in the cache directory so that on success it becomes the cache
		// file by a rename instead of a second write.
		final File uploadFile = new File(saveDir + avatarFileName);
		try
		{
			uploadFile.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(uploadFile))
			{
				out.write(jpeg.toByteArray());
			}
		}
		catch (IOException e)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.user_info_avatar_upload_faild), WidgetUtils.ToastType.WARN);
			return;
		}
		// Final copy of the possibly scaled bitmap for use inside the anonymous task.
		final Bitmap avatar = bitmap;

		// The loading message goes to the task's constructor; doInBackground performs the network
		// upload and onPostExecuteImpl handles its Boolean result.
		new DataLoadingAsyncTask<Object, Integer, Boolean>(parentActivity, parentActivity.getString(R.string.user_info_avatar_uploading))
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				// The server is told whose avatar this is via user_uid, and the generated name is
				// sent as the upload file name.
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("user_uid", localUser.getUser_uid());
				return HttpFileUploadHelper.uploadFile(uploadFile.getAbsolutePath(), avatarFileName
						, MyApplication.AVATAR_UPLOAD_CONTROLLER_URL_ROOT, params2);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// On failure the written file is deleted so the cache directory does not keep
				// unused uploads.
				if(!(Boolean)result)
				{
					uploadFile.delete();
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.user_info_avatar_upload_faild), WidgetUtils.ToastType.WARN);
					return;
				}

				// 更新本地用户的头像文件名，上传的图片即成为其头像缓存
				localUser.setUserAvatarFileName(avatarFileName);
				// This uid-named file is what loadCachedUserAvatar and ShowUserAvatar read, so
				// later displays use the new image without downloading it.
				File cachedFile = AvatarHelper.getUserAvatarCachedFile(parentActivity, localUser.getUser_uid());
				cachedFile.delete();
				// The old cache file is deleted first so the rename can take its name.
				uploadFile.renameTo(cachedFile);

				// The avatar view is looked up in the root each time and may be absent, hence the
				// null check.
				ImageView avatarView = (ImageView)parentView.findViewById(R.id.main_more_settings_avatarView);
				if(avatarView != null)
					avatarView.setImageBitmap(avatar);
				WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.user_info_avatar_upload_ok), WidgetUtils.ToastType.OK);
			}
		}.execute();
	}

	/**
	 * “拍照/从相册选择”菜单.
	 */
	private class ProfileAvatarChangePopWindow extends ChoiceItemPopWindow
	{
		public ProfileAvatarChangePopWindow(Activity context, View.OnClickListener itemsOnClick)
		{
			super(context, itemsOnClick, R.layout.main_more_change_avatar_dialog, R.id.main_more_change_avatar_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View contentView)
		{
			Button btnTakePhoto = (Button)contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo);
			Button btnPickPhoto = (Button)contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo);
			Button btnCancel = (Button)contentView.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);

			btnTakePhoto.setOnClickListener(mItemsOnClick);
			btnPickPhoto.setOnClickListener(mItemsOnClick);
			btnCancel.setOnClickListener(createCancelClickListener());
		}
	}
}
