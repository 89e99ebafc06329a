/*
 * Builds the entries for the anonymous chat's extra-functions panel by overriding the parent's
 * createChatFunctionsData. The entries are picture, camera, large file, short video, contact card,
 * location and report. Each DefaultElementDTO pairs an action, created by the inherited
 * createChatFunctionsAction for one of the ID constants below, with a label and a drawable loaded
 * through the inherited parentActivity. The class is abstract, so a subclass must supply whatever
 * the parent still leaves open.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView.DefaultElementDTO;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

/**
 * 匿名聊天页面的“功能面板处理模块管理类”的定义。
 *
 */
public abstract class TMoreUIWrapperX extends AbstractMoreUIWrapper
{
	/** 图片选择、传送功能ID */
	public static final int MORE_ACTION_ID_IMAGE = 1;
	/** 拍照功能ID */
	public static final int MORE_ACTION_ID_PHOTO = 2;
	/** 发送文件功能ID */
	public static final int MORE_ACTION_ID_FILE = 3;
	/** 短视频录制、传送功能ID */
	public static final int MORE_ACTION_ID_SHORTVIDEO = 4;
	/** 发送名片功能ID */
	public static final int MORE_ACTION_ID_CONTACT = 5;
	/** 共享位置功能ID */
	public static final int MORE_ACTION_ID_LOCATION = 6;
	/** 举报违禁信息功能ID */
	public static final int MORE_ACTION_JVBAO = 10;

	/**
	 * Passes the host activity and the root layout unchanged to AbstractMoreUIWrapper; nothing
	 * else is set up here.
	 */
	public TMoreUIWrapperX(Activity con, FrameLayout rootLayout) 
	{
		super(con, rootLayout);
	}

	/**
	 * Builds a new list on every call, and the list order follows the order of the add calls
	 * below. Adding an entry means adding an ID constant and passing that ID to
	 * createChatFunctionsAction, so the action and the label stay paired.
	 */
	@Override
	protected ArrayList<DefaultElementDTO> createChatFunctionsData()
	{
		ArrayList<DefaultElementDTO> dataList = new ArrayList<DefaultElementDTO>();
		
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE)
				, "照片"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO)
				, "拍照"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE)
				, "大文件"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO)
				, "短视频"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT)
				, "名片"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION)
				, "位置"
				, parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_location_selector)));
		// The report entry uses ID 10 and a drawable outside the chat_plus_func selector set used
		// by the six entries above.
		dataList.add(new DefaultElementDTO(this.createChatFunctionsAction(parentActivity, MORE_ACTION_JVBAO)
				, "举报"
				, parentActivity.getResources().getDrawable(R.drawable.mo_jvbao)));

		// Seven entries in all: IDs 1 to 6 in order, then 10.
		return dataList;
	}
	
}
