/*
 * Builds the entries for the grid of chat functions behind the input box's plus button in
 * one-to-one chats. Each entry pairs an action, made by createChatFunctionsAction from one of the
 * id constants, with a text label and a drawable from the parent activity's resources. The class
 * is abstract, so only a concrete subclass can be created.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

/**
 * 与好友聊天（且输入框有“+”键）时的底层UI模块。
 * 
 */
public abstract class MoreUIWrapperX extends AbstractMoreUIWrapper
{
	/** more功能按钮，动作常量：图片 */
	public final static int MORE_ACTION_ID_IMAGE = 1;
	/** more功能按钮，动作常量：拍照 */
	public final static int MORE_ACTION_ID_PHOTO = 2;
	/** more功能按钮，动作常量：实时语音 */
	public final static int MORE_ACTION_ID_REALTIME_VOICE_CHAT = 3;
	/** more功能按钮，动作常量：实时视频 */
	public final static int MORE_ACTION_ID_REALTIME_VIDEO_CHAT = 4;
	/** more功能按钮，动作常量：礼物 */
	public final static int MORE_ACTION_ID_GIFT = 5;
	/** more功能按钮，动作常量：文件 */
	public final static int MORE_ACTION_ID_FILE = 6;
	/** more功能按钮，动作常量：小视频 */
	public final static int MORE_ACTION_ID_SHORTVIDEO = 7;
	/** more功能按钮，动作常量：联系人名片 */
	public final static int MORE_ACTION_ID_CONTACT = 8;
	/** more功能按钮，动作常量：位置信息 */
	public final static int MORE_ACTION_ID_LOCATION = 9;
	/** more功能按钮，动作常量：举报 */
	public final static int MORE_ACTION_JVBAO = 10;

	/**
	 * 构造 方法
	 * 
	 * @param parentActivity
	 * @param moreContainerLayout
	 *            用来容器“+”弹出按钮区域的容器视图
	 */
	public MoreUIWrapperX(Activity parentActivity, FrameLayout moreContainerLayout)
	{
		// Both arguments go straight to the parent; this class keeps no state of its own.
		super(parentActivity, moreContainerLayout);
	}

	@Override
	protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
	{
		// Seven entries are added in a fixed order: image, photo, file, short video, contact,
		// location and report. Each entry's action is built from its own id constant, and labels
		// are literal strings, not string resources.
		ArrayList<SimpleGridView.DefaultElementDTO> datas = new ArrayList<SimpleGridView.DefaultElementDTO>();

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE)
				, "照片"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)
		));

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO)
				, "拍照"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)
		));

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE)
				, "大文件"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)
		));

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO)
				, "短视频"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)
		));

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT)
				, "名片"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)
		));

		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION)
				, "位置"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_location_selector)
		));

		// The report entry's icon is a drawable resource not named as a selector, unlike the six
		// before it.
		datas.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_JVBAO)
				, "举报"
				, parentActivity.getResources().getDrawable(R.drawable.mo_jvbao)
		));

		// A new list is built on each call, so a caller may change it without affecting later
		// calls.
		return datas;
	}

}
