/*
 * Builds the item list for the group chat "more" panel. It makes seven grid cells, each pairing an
 * action created from a numeric ID with a label and a selector drawable, in a fixed order. It uses
 * the inherited parentActivity both for resources and for creating actions. Through isForBBS it
 * reports that it serves a group rather than a forum.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.app.Activity;
import android.widget.FrameLayout;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

import java.util.ArrayList;

/**
 * 群聊界面的“更多”面板界面包装器实现类Ｘ。
 */
public abstract class GroupChattingMoreUIWrapperX extends AbstractMoreUIWrapper {
    /**
     * Action IDs handed to createChatFunctionsAction so that each grid cell gets its own action.
     * The values must stay distinct; the report cell uses 10 instead of continuing the 1–6
     * sequence.
     */
    public static final int MORE_ACTION_ID_IMAGE = 1;
    public static final int MORE_ACTION_ID_PHOTO = 2;
    public static final int MORE_ACTION_ID_FILE = 3;
    public static final int MORE_ACTION_ID_SHORTVIDEO = 4;
    public static final int MORE_ACTION_ID_CONTACT = 5;
    public static final int MORE_ACTION_ID_LOCATION = 6;
    public static final int MORE_ACTION_JVBAO = 10;

    public GroupChattingMoreUIWrapperX(Activity activity, FrameLayout fragmentMoreContainer)
    {
        super(activity, fragmentMoreContainer);
    }

    /**
     * A fresh list is built on every call, and the add order is the display order, so the IMAGE
     * cell comes first and the report cell last.
     */
    protected ArrayList<SimpleGridView.DefaultElementDTO> createChatFunctionsData()
    {
        ArrayList<SimpleGridView.DefaultElementDTO> grid_array = new ArrayList<SimpleGridView.DefaultElementDTO>();
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_IMAGE), "照片", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_PHOTO), "拍照", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_FILE), "大文件", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_file_selector)));
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_SHORTVIDEO), "短视频", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_shortvideo_selector)));
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_CONTACT), "名片", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_contact_selector)));
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_ID_LOCATION), "位置", parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_location_selector)));
        grid_array.add(new SimpleGridView.DefaultElementDTO(createChatFunctionsAction(parentActivity, MORE_ACTION_JVBAO), "举报", parentActivity.getResources().getDrawable(R.drawable.mo_jvbao)));

        return grid_array;
    }

    /**
     * 本方法用于重用对象（当前类）情况下的标识区分。
     * 如果此方法返回true表示是为论坛打开之用途，否则（返回false时）
     * 表示是为群组（也可能是讨论组）打开的UI。
     *
     * @return 本实现固定返回false
     */
    protected boolean isForBBS()
    {
        // This always returns false, so a subclass that reuses this wrapper for a forum has to
        // override it to get true.
        return false;
    }
}
