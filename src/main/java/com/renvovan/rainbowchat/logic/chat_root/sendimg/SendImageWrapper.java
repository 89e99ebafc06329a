/*
 * Gives the chat screen a camera-or-gallery menu and turns the result into a file path for
 * PreviewAndSendActivity. A gallery pick is copied into temp/choose.jpg and the camera writes into
 * temp/camera.jpg, both under the chat image folder, so the preview always gets a plain file path.
 * The chat screen must pass its onActivityResult calls for codes 1001 and 1002 here. The stored
 * toId and chatType are passed on to the preview screen.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天界面中发送图片的入口：从相册选择（请求码1001）或拍照（请求码1002），得到图片后打开
 * {@link PreviewAndSendActivity}预览并发送。聊天界面须把这两个请求码的结果交给
 * {@link #onParantActivityResult(int, int, Intent)}。
 */
public class SendImageWrapper
{
	private final static String TAG = SendImageWrapper.class.getSimpleName();

	/** 请求码：从相册选择图片 */
	private final static int REQUEST_CODE_CHOOSE_PHOTO = 1001;
	/** 请求码：拍照 */
	private final static int REQUEST_CODE_TAKE_PHOTO = 1002;

	private Activity parentActivity = null;
	/** 选择菜单弹出位置的参考视图 */
	private LinearLayout layoutChattingRoot = null;
	/** 图片发给谁：好友uid、临时聊天对方uid或群id */
	private String toId = null;
	/** 会话类型 */
	private String chatType = null;

	/** “拍照 / 从相册选择”菜单（首次使用时创建） */
	private SendPicChoicePopWindow choicePopWindow = null;

	/**
	 * @param parentActivity 聊天界面
	 * @param layoutChattingRoot 聊天界面的根布局（选择菜单从其底部弹出）
	 * @param toId 图片发给谁：好友uid、临时聊天对方uid或群id
	 * @param chatType 会话类型（见{@link com.renvovan.rainbowchat.Const}）
	 */
	public SendImageWrapper(Activity parentActivity, LinearLayout layoutChattingRoot, String toId, String chatType)
	{
		this.parentActivity = parentActivity;
		this.layoutChattingRoot = layoutChattingRoot;
		this.toId = toId;
		this.chatType = chatType;
	}

	/**
	 * 弹出“拍照 / 从相册选择”菜单。
	 */
	public void showChoice()
	{
		// The menu is built on first use and reused on later calls.
		if(choicePopWindow == null)
		{
			choicePopWindow = new SendPicChoicePopWindow(parentActivity, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The menu is dismissed before the camera or gallery opens.
					choicePopWindow.dismiss();
					if(v.getId() == R.id.chatting_send_pic_choice_dialog_btn_take_photo)
						doTakePhoto();
					else if(v.getId() == R.id.chatting_send_pic_choice_dialog_btn_pick_photo)
						doChoosePhoto();
				}
			});
		}
		choicePopWindow.showAtLocation(layoutChattingRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 打开系统相册选择一张图片。
	 */
	public void doChoosePhoto()
	{
		// ACTION_GET_CONTENT with an image type lets an installed picker return a content URI,
		// which is read later through the content resolver.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try
		{
			parentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
		}
		catch (Exception e)
		{
			// Any failure to start the picker, including no app handling the intent, ends in a
			// toast.
			Log.w(TAG, e);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_no_gallery), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 打开系统相机拍照，照片存到临时文件中。
	 */
	public void doTakePhoto()
	{
		try
		{
			// The fixed name means each capture overwrites the previous one.
			File photoFile = getTempFile("camera.jpg");
			// The camera app gets a content URI with a write grant, so it can save the photo into
			// this file.
			Uri uri = FileProvider.getUriForFile(parentActivity, parentActivity.getPackageName() + ".fileprovider", photoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			parentActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_no_camera), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 处理相册选择（1001）或拍照（1002）的结果：得到图片后打开预览发送界面。
	 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored.
		if(resultCode != Activity.RESULT_OK)
			return;

		String imagePath = null;
		// A gallery result needs a non-null Uri. Without one, as with any other request code,
		// imagePath stays null and no preview opens.
		if(requestCode == REQUEST_CODE_CHOOSE_PHOTO && data != null && data.getData() != null)
			imagePath = copyToTempFile(data.getData());
		else if(requestCode == REQUEST_CODE_TAKE_PHOTO)
			imagePath = getTempFile("camera.jpg").getAbsolutePath();

		if(imagePath != null)
		{
			Intent intent = new Intent(parentActivity, PreviewAndSendActivity.class);
			intent.putExtra(PreviewAndSendActivity.EXTRA_IMAGE_PATH, imagePath);
			intent.putExtra(PreviewAndSendActivity.EXTRA_TO_ID, toId);
			intent.putExtra(PreviewAndSendActivity.EXTRA_CHAT_TYPE, chatType);
			parentActivity.startActivity(intent);
		}
	}

	/**
	 * 返回聊天图片临时目录中的一个文件（目录不存在时先创建）。
	 */
	private File getTempFile(String name)
	{
		// The temp folder sits inside the chat image folder, e.g. ".../img/temp". Its parent is
		// not the image folder itself, so PreviewAndSendActivity treats these files as new and
		// saves a reduced copy.
		File dir = new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + "temp");
		// mkdirs also creates any missing parent folders.
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * 把相册中选中的图片复制到临时文件中。
	 *
	 * @return 临时文件的完整路径，复制失败时返回null
	 */
	private String copyToTempFile(Uri uri)
	{
		File f = getTempFile("choose.jpg");
		// Both streams close when the try exits. A failure shows a toast and returns null, so no
		// preview opens.
		try (InputStream in = parentActivity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(f))
		{
			// Copies in 8 KiB blocks until read returns -1.
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return f.getAbsolutePath();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_read_faild), WidgetUtils.ToastType.WARN);
			return null;
		}
	}

	/**
	 * “拍照 / 从相册选择 / 取消”菜单（底部弹出）。
	 */
	private static class SendPicChoicePopWindow extends ChoiceItemPopWindow
	{
		public SendPicChoicePopWindow(Activity context, View.OnClickListener itemsOnClick)
		{
			super(context, itemsOnClick, R.layout.chatting_send_pic_choice_dialog, R.id.chatting_send_pic_choice_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View contentView)
		{
			contentView.findViewById(R.id.chatting_send_pic_choice_dialog_btn_take_photo).setOnClickListener(mItemsOnClick);
			contentView.findViewById(R.id.chatting_send_pic_choice_dialog_btn_pick_photo).setOnClickListener(mItemsOnClick);
			// Take-photo and pick-photo share the outer listener, which tells them apart by view
			// id; cancel uses the base class's own listener.
			contentView.findViewById(R.id.chatting_send_pic_choice_dialog_btn_cancel).setOnClickListener(createCancelClickListener());
		}
	}
}
