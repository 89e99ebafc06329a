/*
 * Shows one user's profile photos in a grid and, when the viewer may manage them, lets them add
 * new ones. The base activity's hooks drive the flow. The intent supplies the uid and the manage
 * flag, and the views are built from them. queryData fetches the resource list for type 0, and
 * refreshToView parses the JSON rows into IdentDTO items for the grid adapter. Adding a photo goes
 * from the title-bar button through the system picker to uploadPhoto, which shrinks the image,
 * saves it as a local JPEG, uploads it in the background and reloads the list on success.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 个人相册界面：查看某用户的照片（自己看自己的时还可上传新照片，在照片查看界面中可删除）.
 * <p>
 * 照片和语音介绍都是服务端的“个人资源”（资源类型0为照片，1为语音介绍），本类的静态方法
 * {@link #queryProfileResource(String, int)}、{@link #parseProfileResourceToIdentDTO(Vector, String, int)}
 * 也供语音介绍界面使用。
 */
public class PhotosViewActivity extends DataLoadableActivity
{
	/** 从相册选择要上传的照片的请求码 */
	private final static int REQUEST_CODE_PICK_PHOTO = 1;
	/** 上传前照片的最大边长（像素） */
	private final static int PHOTO_MAX_SIZE = 1280;

	/** 查看哪个用户的照片 */
	private String photosOfUid = null;
	/** 是否有权限管理照片（自己看自己的时有） */
	private boolean canMgr = false;

	private GridView gridView = null;
	private GridAdapter gridAdapter = null;
	/** 没有照片时显示的提示 */
	private LinearLayout llNoPhotos = null;

	@Override
	protected void onResume()
	{
		super.onResume();
		// 在照片查看界面中删除过照片时重新加载列表
		MyApplication app = MyApplication.getInstance(this);
		// The flag is cleared before reloading, so each request causes one reload.
		if(app.isNeedRefreshPhotoListForUpdate())
		{
			app.setNeedRefreshPhotoListForUpdate(false);
			loadData();
		}
	}

	@Override
	protected void initDataFromIntent()
	{
		// Intent payload: index 0 is the uid, and index 1 is the manage flag as a Boolean.
		ArrayList data = IntentFactory.parsePhotosViewActivityIntent(getIntent());
		this.photosOfUid = (String)data.get(0);
		this.canMgr = (Boolean)data.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.main_more_profile_photos_view_titleBar;
		setContentView(R.layout.main_more_profile_photos_view);

		CustomeTitleBar titleBar = getCustomeTitleBar();
		titleBar.getLeftBackButton().setBackgroundResource(R.drawable.mo_ic_left_2);
		titleBar.getTitleView().setVisibility(View.GONE);
		titleBar.getMiddleTitle().setVisibility(View.VISIBLE);
		// Uses canMgr, so initDataFromIntent must have run before this method.
		titleBar.getMiddleTitle().setText($$(canMgr ? R.string.main_more_profile_photos_view_forme_title
				: R.string.main_more_profile_photos_view_title));
		// 有管理权限时右上角为“上传照片”按钮
		if(canMgr)
		{
			titleBar.getRightGeneralButton().setVisibility(View.VISIBLE);
			titleBar.getRightGeneralButton().setText("");
			titleBar.getRightGeneralButton().setBackgroundResource(R.drawable.common_title_btn_plus);
			titleBar.getRightGeneralButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Asks the system for one image; the chosen Uri comes back in onActivityResult
					// under REQUEST_CODE_PICK_PHOTO.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
				}
			});
		}
		else
			titleBar.getRightGeneralButton().setVisibility(View.GONE);

		llNoPhotos = (LinearLayout)findViewById(R.id.main_more_profile_photos_view_noPhotosLL);
		gridView = (GridView)findViewById(R.id.main_more_profile_photos_view_gridView);
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);
		// Runs the overridden notifyDataSetChanged once, so the empty hint shows before any data
		// arrives.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners()
	{
		// 点击照片进入照片查看界面
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				IdentDTO ident = gridAdapter.getItem(position);
				Intent intent = new Intent(PhotosViewActivity.this, ViewPhotoActivity.class);
				// The viewer receives the resource id, file name and manage flag of the tapped
				// photo.
				intent.putExtra(ViewPhotoActivity.EXTRA_RESOURCE_ID, ident.getResource_id());
				intent.putExtra(ViewPhotoActivity.EXTRA_FILE_NAME, ident.getRes_file_name());
				intent.putExtra(ViewPhotoActivity.EXTRA_CAN_MGR, canMgr);
				startActivity(intent);
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Resource type 0 selects photos.
		return queryProfileResource(photosOfUid, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object result)
	{
		// 查询失败时保持当前列表
		if(result == null)
			return;

		// The result is a JSON array of field arrays; each row becomes an IdentDTO with this
		// page's uid and type 0, and the new list replaces the old one.
		Vector<Vector> vResult = new Gson().fromJson((String)result, new TypeToken<Vector<Vector>>(){}.getType());
		ArrayList<IdentDTO> photos = new ArrayList<IdentDTO>();
		for(Vector item : vResult)
			photos.add(parseProfileResourceToIdentDTO(item, photosOfUid, 0));
		gridAdapter.setListData(photos);
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and results without a Uri.
		if(requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null)
			uploadPhoto(data.getData());
	}

	/**
	 * 把从相册选择的图片（缩小、压缩为JPEG后）上传为新照片，成功后刷新列表.
	 */
	private void uploadPhoto(Uri uri)
	{
		final String uid = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid();
		// The name combines the uid and the current time in milliseconds, and serves as both the
		// local file name and the server file name.
		final String fileName = uid + "_" + System.currentTimeMillis() + ".jpg";
		final File photoFile = new File(getPhotoSavedDirHasSlash(this) + fileName);
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions; that consumes the stream, so the second
			// decode opens a new one.
			opts.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(uri))
			{
				BitmapFactory.decodeStream(in, null, opts);
			}
			int sample = 1;
			// Doubles the sample while halving again would still leave a side at or above 1280;
			// for example, 4000x3000 stops at 2 (about 2000x1500), while 1000x800 keeps 1.
			while(opts.outWidth / (sample * 2) >= PHOTO_MAX_SIZE || opts.outHeight / (sample * 2) >= PHOTO_MAX_SIZE)
				sample *= 2;
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
			Bitmap bitmap;
			try (InputStream in = getContentResolver().openInputStream(uri))
			{
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			}
			// Creates the photo directory if needed before writing.
			photoFile.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(photoFile))
			{
				// Re-encodes as JPEG at quality 85, whatever format was picked.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			}
		}
		catch (Exception e)
		{
			// Any exception while opening, decoding or writing shows the failure toast and returns
			// before the upload.
			WidgetUtils.showToast(this, $$(R.string.main_more_profile_photos_view_uploadfaild), WidgetUtils.ToastType.WARN);
			return;
		}

		new DataLoadingAsyncTask<Object, Integer, Boolean>(this, $$(R.string.main_more_profile_photos_view_uploading))
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("user_uid", uid);
				params2.put("file_name", fileName);
				// Posts the saved file with user_uid and file_name parameters; the Boolean result
				// reaches onPostExecuteImpl.
				return HttpFileUploadHelper.uploadFile(photoFile.getAbsolutePath(), fileName
						, MyApplication.MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT, params2);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				if((Boolean)result)
				{
					WidgetUtils.showToast(PhotosViewActivity.this, $$(R.string.main_more_profile_photos_view_uploadok), WidgetUtils.ToastType.OK);
					// On success the grid reloads from the server instead of inserting the item
					// locally.
					loadData();
				}
				else
					WidgetUtils.showToast(PhotosViewActivity.this, $$(R.string.main_more_profile_photos_view_uploadfaild), WidgetUtils.ToastType.WARN);
			}
		}.execute();
	}

	/**
	 * 从服务端查询某用户的个人资源列表（同步方法，请在后台线程中调用）.
	 *
	 * @param uid 用户uid
	 * @param resType 资源类型：0 照片，1 语音介绍
	 * @return 成功时returnValue为JSON数组，每个元素是一个资源的字段数组：[resource_id, user_uid, res_type,
	 *         res_file_name, res_human_size, view_count, create_time]
	 */
	public static DataFromServer queryProfileResource(String uid, int resType)
	{
		return HttpRestHelper.queryProfileResourceFromServer(uid, resType);
	}

	/**
	 * 把服务端返回的一个资源的字段数组转为{@link IdentDTO}.
	 *
	 * @param item 资源的字段数组（见{@link #queryProfileResource(String, int)}）
	 * @param uid 资源所属用户的uid
	 * @param resType 资源类型
	 */
	public static IdentDTO parseProfileResourceToIdentDTO(Vector item, String uid, int resType)
	{
		IdentDTO ident = new IdentDTO();
		// Only fields 0 and 3 to 6 are read; user_uid and res_type come from the parameters
		// instead of fields 1 and 2, and String.valueOf turns each value into text whatever its
		// JSON type.
		ident.resource_id = String.valueOf(item.get(0));
		ident.user_uid = uid;
		ident.res_type = String.valueOf(resType);
		ident.res_file_name = String.valueOf(item.get(3));
		ident.res_human_size = String.valueOf(item.get(4));
		ident.view_count = String.valueOf(item.get(5));
		ident.create_time = String.valueOf(item.get(6));
		return ident;
	}

	/**
	 * 返回照片的下载地址.
	 */
	public static String getPhotoDownloadURL(Context context, String fileName)
	{
		// Builds a query string from the download root, action photo_d, the logged-in user's uid
		// and the file name.
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=photo_d&user_uid="
				+ MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
				+ "&file_name=" + fileName;
	}

	/**
	 * 返回照片的本地保存目录（最后带一个斜线），如：/storage/emulated/0/.rainbowchatx_pro/photo/.
	 *
	 * @return SD卡不可用时返回null
	 */
	public static String getPhotoSavedDirHasSlash(Context context)
	{
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null && sdDir.exists())
			return sdDir.getAbsolutePath() + "/.rainbowchatx_pro/photo/";
		return null;
	}

	/**
	 * 一个个人资源（照片或语音介绍）的信息.
	 */
	public static class IdentDTO
	{
		private String resource_id = null;
		private String user_uid = null;
		/** 资源类型：0 照片，1 语音介绍 */
		private String res_type = null;
		/** 资源在服务端的文件名 */
		private String res_file_name = null;
		/** 文件大小（便于阅读的形式，如“12.3KB”） */
		private String res_human_size = null;
		/** 被查看（下载）的次数 */
		private String view_count = null;
		private String create_time = null;
		/** 资源文件的下载状态（本地用） */
		private Message.DownloadStatus downloadStatus = new Message.DownloadStatus();

		public String getResource_id()
		{
			return resource_id;
		}

		public String getUser_uid()
		{
			return user_uid;
		}

		public String getRes_type()
		{
			return res_type;
		}

		public String getRes_file_name()
		{
			return res_file_name;
		}

		public String getRes_human_size()
		{
			return res_human_size;
		}

		public String getView_count()
		{
			return view_count;
		}

		public String getCreate_time()
		{
			return create_time;
		}

		public Message.DownloadStatus getDownloadStatus()
		{
			return downloadStatus;
		}
	}

	/**
	 * 照片网格的适配器.
	 */
	private class GridAdapter extends AListAdapter2<IdentDTO>
	{
		/** 照片缩略显示的尺寸（像素） */
		private final static int THUMB_SIZE = 240;
		/** 异步图片加载对象（本地缓存在照片保存目录中） */
		private AsyncBitmapLoader asyncLoader = null;

		public GridAdapter(Activity context)
		{
			super(context, R.layout.main_more_profile_photos_view_item);
			this.asyncLoader = new AsyncBitmapLoader(getPhotoSavedDirHasSlash(context));
		}

		@Override
		protected ArrayList<IdentDTO> createListData()
		{
			// The adapter starts with an empty list.
			return new ArrayList<IdentDTO>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses recycled rows; the default image is set first so a reused row does not show
			// its previous photo while loading.
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);

			ImageView imageView = (ImageView)convertView.findViewById(R.id.main_more_profile_photos_view_item_imageView);
			String fileName = getItem(position).getRes_file_name();
			imageView.setImageResource(R.drawable.chatting_send_pic_defalt);
			// Returns a bitmap at once when one is available; otherwise a callback fires later. On
			// success the callback redraws the whole grid so getView runs again for visible rows;
			// on failure it sets the error image on that view. THUMB_SIZE is passed as both
			// bounds.
			Bitmap bm = asyncLoader.loadBitmap(imageView, getPhotoDownloadURL(context, fileName), fileName
					, new AsyncBitmapLoader.ImageCallBack()
					{
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap)
						{
							notifyDataSetChanged();
						}

						@Override
						public void imageLoadFaild(ImageView imageView)
						{
							imageView.setImageResource(R.drawable.chatting_send_pic_faild);
						}
					}, THUMB_SIZE, THUMB_SIZE);
			if(bm != null)
				imageView.setImageBitmap(bm);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// Every refresh, including those from image callbacks, switches between the empty hint
			// and the grid based on the item count.
			llNoPhotos.setVisibility(getCount() <= 0 ? View.VISIBLE : View.GONE);
			gridView.setVisibility(getCount() <= 0 ? View.GONE : View.VISIBLE);
		}
	}
}
