/*
 * Previews one picked or captured picture. On send, it stores a reduced copy in the chat image
 * folder and adds a preparing image message (type 1) whose text is the stored file name. onCreate
 * reads the path, target and chat type from the Intent and closes at once if the picture can't be
 * decoded. doSendLogic is static and also handles a resend, when the name already points into the
 * chat image folder. decodeImage serves both the preview and the stored copy.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;

import java.io.File;
import java.util.UUID;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 图片发送前的预览界面：显示选中（或拍下）的图片，点“发送”后作为图片消息发出。
 * <p>
 * 图片消息的发送：图片（缩小后）存入聊天图片目录，消息加入聊天界面的消息列表，图片的上传和IM消息的发出
 * 由聊天列表完成（二级发送状态为“准备中”的图片消息显示时即开始上传，上传成功后发出消息）。
 */
public class PreviewAndSendActivity extends ActivityRoot
{
	/** Intent参数：要发送的图片文件完整路径 */
	public final static String EXTRA_IMAGE_PATH = "__imagePath__";
	/** Intent参数：图片发给谁（好友uid、临时聊天对方uid或群id） */
	public final static String EXTRA_TO_ID = "__toId__";
	/** Intent参数：会话类型 */
	public final static String EXTRA_CHAT_TYPE = "__chatType__";

	/** 发出的图片的最大边长（像素），更大的图片先缩小 */
	private final static int MAX_SIDE_OF_SENT_IMAGE = 1280;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_send_pic_preview);

		final String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		final String toId = getIntent().getStringExtra(EXTRA_TO_ID);
		final String chatType = getIntent().getStringExtra(EXTRA_CHAT_TYPE);

		// The preview uses the same size limit as the stored copy.
		Bitmap bm = decodeImage(imagePath, MAX_SIDE_OF_SENT_IMAGE);
		if(bm == null)
		{
			WidgetUtils.showToast(this, $$(R.string.chat_sendpic_read_faild), WidgetUtils.ToastType.WARN);
			finish();
			return;
		}
		((ImageView)findViewById(R.id.chatting_send_pic_preview_imageView)).setImageBitmap(bm);

		((Button)findViewById(R.id.chatting_send_pic_preview_cancelBtn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((Button)findViewById(R.id.chatting_send_pic_preview_sendBtn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The screen closes right after this call whether or not saving succeeded; a
				// failure only shows a toast.
				doSendLogic(PreviewAndSendActivity.this, toId, chatType, imagePath);
				finish();
			}
		});
	}

	/**
	 * 发送（或重发）一条图片消息。
	 *
	 * @param context 上下文（聊天界面或本界面）
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param chatType 会话类型（见{@link Const}）
	 * @param imageFile 图片文件的完整路径；重发时为聊天图片目录中的文件名
	 */
	public static void doSendLogic(Context context, String toId, String chatType, String imageFile)
	{
		File picDir = new File(SendImageHelper.getSendPicSavedDir(context));
		File src = new File(imageFile);
		// A relative name, as given on resend, is resolved inside the chat image folder.
		if(!src.isAbsolute())
			src = new File(picDir, imageFile);

		String fileName = null;
		// 已在聊天图片目录中（重发）：直接使用
		if(picDir.equals(src.getParentFile()))
		{
			fileName = src.getName();
		}
		// 新图片：缩小后存入聊天图片目录
		else
		{
			Bitmap bm = decodeImage(src.getAbsolutePath(), MAX_SIDE_OF_SENT_IMAGE);
			// A random UUID with its dashes removed, plus ".jpg", gives a unique name.
			fileName = UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
			picDir.mkdirs();
			// A decode or save failure stops here, so no message is added without its file.
			if(bm == null || !BitmapHelper.saveBitmapToFile(bm, 80, new File(picDir, fileName)))
			{
				WidgetUtils.showToast(context, context.getString(R.string.chat_sendpic_read_faild), WidgetUtils.ToastType.WARN);
				return;
			}
		}

		// 二级发送状态“准备中”：聊天列表显示本消息时开始上传图片
		SendFileHelper.addPreparingMessage(context, toId, chatType, 1, fileName, Protocal.genFingerPrint());
	}

	/**
	 * 读取图片文件，边长超过maxSide时按2的幂缩小读取。
	 *
	 * @return 图片，读取失败时返回null
	 */
	private static Bitmap decodeImage(String path, int maxSide)
	{
		if(path == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// Doubles the sample size until the longer side fits. For 4000x3000 with maxSide 1280:
		// 4000 and then 2000 exceed the limit, 1000 fits, so sampleSize is 4 and the result is
		// about 1000x750.
		while(Math.max(opts.outWidth, opts.outHeight) / sampleSize > maxSide)
			sampleSize *= 2;
		// New options, so the second pass decodes pixels rather than bounds only.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}
}
