/*
 * Holds one chat row's view references, looked up once and then reused when the row is recycled.
 * It also holds the extra views used only by gift, file, short-video, contact and location rows,
 * the row's click listeners, and the secondary send-status views. The adapter helpers in this
 * package read and fill these fields; any field a row type does not use may stay null.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 用于加速并减少重复View对象的查找。
 * 
 */
public class ChattingListViewHolder
{
    // 消息来源种类
    public int isComMsg = 0;
    // 信息发送状态标识
    public ImageView mvChatSendFaild = null;
    // 聊天时间
    public TextView mvSendTime;
    // 用户head图象
    public ImageView mvUserHead = null;
    // 用户名称
    public TextView mvUserName = null;
    // 信息内容显示主View
    public View mvContent;
    // 信息内容显示主View的父容器
    public ViewGroup mvContentMainLayout;

    // -------------------------------### 以下属性仅用于礼物消息
    // 礼物赠送后的价格
    public TextView evPriceForSendView;
    // 礼物的文本显示对话框
    public TextView evDialogueForGiftView;
    // 礼物的旋转特效
    public ImageView evGiftRotateEfectView;

    // -------------------------------### 以下属性仅用于文件消息
    public TextView ev_chatcontent_filesize_forFile;
    /**
     * Set from the file name through SendFileHelper when a file message is shown.
     */
    public ImageView ev_chatcontent_fileicon_forFile;

    // -------------------------------### 以下属性仅用于短视频消息
    public ImageView ev_chatcontent_previewimg_forShorVideo;

    // -------------------------------### 以下属性仅用于名片消息
    public TextView ev_chatcontent_desc_forContact;
    /**
     * Filled with the contact's avatar loaded by uid; it shows a fallback icon while loading or
     * when no uid is given.
     */
    public ImageView ev_chatcontent_headicon_forContact;

    // -------------------------------### 以下属性仅用于位置消息
    public TextView ev_chatcontent_desc_forLocation;
    /**
     * For sent messages the preview is loaded from the local file name; for received messages it
     * is loaded from a download URL.
     */
    public ImageView ev_chatcontent_previewimg_forLocation;

    // -------------------------------### 事件相关属性区
    // 信息内容显示主View 事件
    public View.OnClickListener contentOnClickListener = null;
    // User头象显示主View 事件
    public View.OnClickListener headIconOnClickListener = null;
    // 信息发送状态标识 事件
    public View.OnClickListener sendFialedOnClickListener = null;

    // 二级发送状态UI
    // 发送状态的二级进度UI根容器View
    public View evSendstatusSencondaryLayout = null;
    // 发送状态的二级进度UI文本显示View（显示"发送中"等文本或百分比）
    public TextView evSendstatusSencondaryHintView = null;

    // 音频播放状态UI
    public ImageView evContent_playStatus = null;

    // 上传/下载进度条
    public ProgressBar evProgressBar = null;
}
