/*
 * Static helpers for a chat list adapter's getView(). They inflate a row layout from the message
 * type and direction, and fill the row's content views from the message text. They also drive the
 * secondary send-status UI for outgoing image, voice, big-file and short-video messages. File,
 * short-video, contact and location content is parsed from JSON held in the message text. Images
 * go through the passed AsyncBitmapLoader, whose success callbacks set the bitmap and call
 * notifyDataSetChanged() so the list redraws. For image and voice messages at secondary status 1,
 * the upload is started here, and its callbacks move the message's secondary status on; on success
 * an observer is told to send the actual IM message.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.AsyncBitmapLoader2;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * 聊天列表Adapter中与UI相关的公用方法（如：item布局初始化、消息内容显示、发送状态UI设置等）。
 */
public class AbstractChattingListAdapterExt 
{
	private static final String TAG = AbstractChattingListAdapterExt.class.getSimpleName();
	
	/**
	 * 聊天内容显示item相关UI布局的初始化方法.
	 * 
	 * @param mvInflater 布局加载器
	 * @param type 本item的消息类型
	 * @param iSentOut 本item是否为自己发出去的消息内容显示（发出去的为true，否则为false）
	 * @return 本item的布局对象，类型不支持或出错时返回null
	 */
	static View inflateChattingListItemView(LayoutInflater mvInflater, int type, boolean iSentOut)
	{
		// 初始化一个存放布局转换的结果View
		View rowView = null;
		// Any exception thrown while inflating is logged and swallowed, so a null return covers
		// both an unknown type and a failed inflation; callers must check for null before using
		// the row.
		try
		{
			// Each case picks the right-hand layout when iSentOut is true and the left-hand layout
			// otherwise. A type with no case, such as 9, leaves rowView null.
			switch (type)
			{
				case 0:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right : R.layout.chatting_list_item_left, null);
					break;
				case 1:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_image : R.layout.chatting_list_item_left_image, null);
					break;
				case 2:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_voice : R.layout.chatting_list_item_left_voice, null);
					break;
				case 3:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_gift4send : R.layout.chatting_list_item_left_gift4send, null);
					break;
				case 4:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_gift4get : R.layout.chatting_list_item_left_gift4get, null);
					break;
				case 5:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_file : R.layout.chatting_list_item_left_file, null);
					break;
				case 6:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_shortvideo : R.layout.chatting_list_item_left_shortvideo, null);
					break;
				case 7:
					rowView = mvInflater.inflate(iSentOut ? R.layout.chatting_list_item_right_contact : R.layout.chatting_list_item_left_contact, null);
					break;
				case 8:
					int resLayoutId = iSentOut ? R.layout.chatting_list_item_right_location : R.layout.chatting_list_item_left_location;
					rowView = mvInflater.inflate(resLayoutId, null);
					break;
				// Type 90 has one layout whatever iSentOut is, so system-info rows look the same
				// for both sides.
				case 90:
					rowView = mvInflater.inflate(R.layout.chatting_list_item_systeminfo, null);
					break;
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		
        return rowView;
	}

    /** 在getView()里用于处理【自己发送的消息】时的【图片和语音二级发送状态】UI的设置方法. */
    static void processImageOrVoiceMessageOfSentForGetView(final Context context, final Message entity
            , View evSendstatusSencondaryLayout, TextView evSendstatusSencondaryHintView
            , Observer observerForImageAndVoiceUploadProcessOK, int commonImageOrVoiceType)
    {
        // Secondary status values handled here: 0 and 3 hide the hint, 1 shows "pending" and
        // starts the upload, 2 shows "sending", and 4 shows "failed". Any other value changes
        // nothing.
        switch (entity.getSendStatusSecondary())
        {
            case 3:
            case 0:
                // 隐藏二级发送状态
                setVisibleForImageAndVoiceMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, false);
                break;
            // Status 1 is the only case that starts an upload. The callback below moves the
            // message to 2 once processing begins, so a later getView() for the same row only
            // shows the hint and does not upload again.
            case 1:
                // 显示进度文本"准备中"
                setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true
                        , context.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));

                // 继续二级发送的算法
                if(entity.getText() != null)
                {
                    // Both values are captured so that processOk() can hand them to the observer
                    // after the upload, which may finish long after this getView() call has
                    // returned.
                    final String imageOrVoiceFileName = entity.getText();
                    final String fingerPring = entity.getFingerPrintOfProtocal();

                    // The callbacks write their state into the entity itself. The next getView()
                    // for this message then shows the matching hint through the switch above.
                    Message.SendStatusSecondaryResult css = new Message.SendStatusSecondaryResult()
                    {
                        @Override
                        public void processing()
                        {
                            // set msg secondary status as sending, progress information will show when getView run.
                            entity.setSendStatusSecondary(2);
                            // 显示进度文本"发送中"
                            setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true
                                    , context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                        }

                        @Override
                        public void processFaild()
                        {
                            // Failure does not touch the views. It sets secondary status 4 and
                            // main send status 2, and the row shows its failed state the next time
                            // getView() runs.
                            entity.setSendStatusSecondary(4);
                            // 消息一定发不出去了
                            entity.setSendStatus(2);
                        }

                        // Success marks the message as uploaded (3) and hides the hint. It then
                        // passes Object[]{fileName, fingerprint} to the observer, with a null
                        // Observable, so the listener can send the IM message.
                        @Override
                        public void processOk()
                        {
                            // 需要本地改变entity的二级消息发送状态
                            entity.setSendStatusSecondary(3);
                            // 隐藏二级发送状态
                            setVisibleForImageAndVoiceMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, false);

                            // 最后，把事件发出去，让监听者进行IM消息的实际发送
                            if(observerForImageAndVoiceUploadProcessOK != null)
                                observerForImageAndVoiceUploadProcessOK.update(null, new Object[]{imageOrVoiceFileName, fingerPring});
                        }
                    };

                    // 继续发送（1为图片，2为语音）
                    if(commonImageOrVoiceType == 1)
                        SendImageHelper.processImageUpload(context, imageOrVoiceFileName, css, false);
                    else if(commonImageOrVoiceType == 2)
                        SendVoiceHelper.processVoiceUpload(context, imageOrVoiceFileName, css, false);
                }

                break;

            // The upload is already running in this state, so only the "sending" text is shown.
            case 2:
                // 显示进度文本"发送中"
                setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true
                        , context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                break;

            // The layout stays visible with the failed text, so the user can see why the message
            // did not go out.
            case 4:
                // 显示进度文本"失败"
                setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true
                        , context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
                break;
        }
    }

    /** 在getView()里用于处理【自己发送的消息】时的【大文件发送状态】UI的设置（进度条形式） */
    static void processBigFileMessageOfSentForGetView(final Message entity, final ChattingListViewHolder viewHolder)
    {
        // Big-file uploads show a progress bar rather than text. The stored progress value is what
        // drives the bar in states 2 and 3.
        switch (entity.getSendStatusSecondary())
        {
            case 1:
                // 显示进度条UI
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 显示进度条UI，并刷新进度
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                viewHolder.evProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
                break;
            // Case 3 falls through into case 0 on purpose. For example, with a stored progress of
            // 100, the bar is set to 100, then hidden, and the entity's progress is reset to 0.
            case 3:
                // 刷新为最后一次的进度（传输成功时即为100%）
                viewHolder.evProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
            // This case is reached directly for status 0 and by fall-through from status 3.
            // Resetting the progress to 0 here means a reused bar does not start from an old
            // value.
            case 0:
                // 隐藏进度条UI
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                // 二次进度设置回0
                entity.setSendStatusSecondaryProgress(0);
                break;
            // Failure hides the bar but keeps the stored progress, unlike cases 0 and 3.
            case 4:
                // 隐藏进度条UI
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                break;
        }
    }

    /** 在getView()里用于处理【自己发送的消息】时的【短视频发送状态】UI的设置（百分比进度文本形式） */
    static void processShortVideoMessageOfSentForGetView(final Message entity, final ChattingListViewHolder viewHolder)
    {
        // Short-video uploads show a percentage as text, with the sign placed before the number.
        switch (entity.getSendStatusSecondary())
        {
            case 1:
                // 显示百分比进度文本（从0开始）
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                viewHolder.evSendstatusSencondaryHintView.setText("%0");
                break;
            case 2:
                // 显示百分比进度文本
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                // For a stored progress of 35, the hint reads "%35".
                viewHolder.evSendstatusSencondaryHintView.setText("%"+entity.getSendStatusSecondaryProgress());
                break;
            case 3:
            case 0:
                // 隐藏百分比进度文本并清空
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                viewHolder.evSendstatusSencondaryHintView.setText("");
                break;
            // Failure hides the layout but keeps the last percentage text in the view.
            case 4:
                // 隐藏百分比进度文本
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                break;

        }
    }


    /** 控制自己所发送的图片/语音内容在发送过程中的二级发送状态UI显示 */
    static void setVisibleForImageAndVoiceMessageSecondaryProgress(View sendstatusSencondaryLayout, TextView sendstatusSencondaryHintView, boolean b)
    {
        // Passing null text means only the visibility changes; whatever hint text is already in
        // the view is left as it is.
        setVisibleForImageMessageSecondaryProgress(sendstatusSencondaryLayout, sendstatusSencondaryHintView, b, null);
    }

    /** 控制自己所发送的图片内容在发送过程中的二级发送状态UI显示 */
    static void setVisibleForImageMessageSecondaryProgress(View sendstatusSencondaryLayout, TextView sendstatusSencondaryHintView, boolean b, String text)
    {
        // Both views may be null. The layout becomes VISIBLE only when b is true and GONE
        // otherwise, and the text is set only when both the hint view and the text are non-null.
        if(sendstatusSencondaryLayout != null)
        {
            if(b)
                sendstatusSencondaryLayout.setVisibility(View.VISIBLE);
            else
                sendstatusSencondaryLayout.setVisibility(View.GONE);
        }
        if(sendstatusSencondaryHintView != null && text != null)
            sendstatusSencondaryHintView.setText(text);
    }

    /** 将聊天消息item展现到UI上的方法，其中包括文字、图片、语音、礼物、文件、短视频、名片和位置等内容的处理 */
    static void setChatMessageItemContentValue(final Context context, final BaseAdapter listAdapter, ChattingListViewHolder viewHolder, String text, int msgType, AsyncBitmapLoader bitmapLoader, boolean sendOut)
    {
        // 显示在 listview 中的item信息
        switch (msgType)
        {
            // 图片
            case 1:
                // For a sent image the loader gets no URL and only the local file name. For a
                // received image the thumbnail name "th_" + text is used both to build the
                // download URL and as the file name; for example, "a.jpg" becomes "th_a.jpg".
                if (text != null)
                {
                    // sentout消息的实时显示
                    if(sendOut)
                    {
                        loadImageForMessage(context, listAdapter, ((ImageView) viewHolder.mvContent), null, text, bitmapLoader);
                    }
                    // recv消息的图片缩略图显示
                    else
                    {
                        String imgURL = SendImageHelper.getImageDownloadURL(context, "th_" + text, false);
                        loadImageForMessage(context, listAdapter, ((ImageView) viewHolder.mvContent), imgURL, "th_" + text, bitmapLoader);
                    }
                }
                break;

            // 语音
            case 2:
                if (text != null)
                {
                    // The voice length is read from the file name itself. A duration of 5 is shown
                    // as 5 followed by two single quotes.
                    int voice_duration = SendVoiceHelper.getDurationFromVoiceFileName(text);
                    String voiceText = String.valueOf(voice_duration) + "''";
                    ((TextView) viewHolder.mvContent).setText(voiceText);
                }
                break;

            // 礼物
            case 3:
            // Sent gifts (3) and received gifts (4) share one lookup by the gift identifier held
            // in text. Only type 4 fills the dialogue view and only type 3 fills the price view.
            case 4:
                // 加载数据：先拿到全局数据
                final GiftsMeta gm = GiftsProvider.getIntance().getGiftsMeta(false);
                // When the gift metadata is already loaded, the lookup runs at once. Otherwise an
                // async task loads it and the same lookup runs in its observer. An unknown gift
                // identifier is silently skipped in the first path and logged in the second.
                if(gm.isHasLoaded())
                {
                    if(gm.getGift(text) != null)
                    {
                        GiftsMeta.showGiftDrawable(context, ((ImageView) viewHolder.mvContent), gm.getGift(text).getRes_drawable_id());

                        // 礼物接收者的礼物文本描述
                        if(viewHolder.evDialogueForGiftView != null && msgType == 4)
                            viewHolder.evDialogueForGiftView.setText(gm.getGift(text).getRes_dialogue());

                        // 礼物发送者所送出的礼物价格
                        if(viewHolder.evPriceForSendView != null && msgType == 3)
                            viewHolder.evPriceForSendView.setText(String.valueOf(gm.getGift(text).getPrice()));
                    }
                }
                else
                {
                    // 执行网络异步加载
                    new GiftsProvider.LoadGiftsMetaAsyncTask(context).setShowProgress(false).execute(gm, new Observer(){
                        @Override
                        public void update(Observable arg0, Object o)
                        {
                            // The observer receives the freshly loaded GiftsMeta as its argument;
                            // this local hides the outer gm.
                            GiftsMeta gm = (GiftsMeta)o;

                            Gift g = gm.getGift(text);
                            if(g != null)
                            {
                                GiftsMeta.showGiftDrawable(context, ((ImageView) viewHolder.mvContent), g.getRes_drawable_id());

                                // 礼物接收者的礼物文本描述
                                if(viewHolder.evDialogueForGiftView != null && msgType == 4)
                                    viewHolder.evDialogueForGiftView.setText(g.getRes_dialogue());

                                // 礼物发送者所送出的礼物价格
                                if(viewHolder.evPriceForSendView != null && msgType == 3)
                                    viewHolder.evPriceForSendView.setText(String.valueOf(g.getPrice()));
                            }
                            else
                            {
                                Log.w(TAG, "gm.getGift(giftIdent) is null!!!!");
                            }
                        }
                    });
                }
                break;

            // 名片
            case 7:
                // A null parse result leaves the row's views as they are. An empty nickname and a
                // null uid are each replaced by placeholder text, and a null uid also passes null
                // into the avatar load.
                ContactMeta cm = ContactMeta.fromJSON(text);
                if(cm != null)
                {
                    TextView nickNameView = (TextView) viewHolder.mvContent;
                    TextView uidView = viewHolder.ev_chatcontent_desc_forContact;
                    ImageView headiconView = viewHolder.ev_chatcontent_headicon_forContact;

                    // set data
                    String uid = cm.getUid();
                    String nickName = cm.getNickName();
                    nickNameView.setText(CommonUtils.isStringEmpty(nickName)?"昵称未定义":nickName);
                    uidView.setText("UID: "+(uid!=null?uid:"未定义"));
                    // load headicon
                    loadHeadIconForContact(context, uid, listAdapter, headiconView, bitmapLoader);
                }
                break;

            // 文件
            case 5:
                // The file card shows the name, the size formatted by
                // CommonUtils.getConvenientFileSize with argument 2, and an icon chosen from the
                // file name.
                FileMeta fm = FileMeta.fromJSON(text);
                if(fm != null)
                {
                    // extract data
                    String fileName = fm.getFileName();
                    long fileLength = fm.getFileLength();

                    // set data
                    ((TextView)viewHolder.mvContent).setText(fileName);
                    viewHolder.ev_chatcontent_filesize_forFile.setText(CommonUtils.getConvenientFileSize(fileLength, 2));
                    viewHolder.ev_chatcontent_fileicon_forFile.setImageDrawable(context.getResources().getDrawable(SendFileHelper.getFileIconDrawableId(fileName)));
                }
                break;

            // 短视频
            case 6:
                // A short-video message also carries FileMeta JSON. Its duration is parsed from
                // the file name with the same helper used for voice, and its thumbnail name is
                // derived from that file name.
                FileMeta fm2 = FileMeta.fromJSON(text);
                if(fm2 != null)
                {
                    // extract data
                    String fileName = fm2.getFileName();
                    String fileMd5 = fm2.getFileMd5();
                    long fileLength = fm2.getFileLength();

                    // set data
                    if(fileName != null)
                    {
                        int duration = SendVoiceHelper.getDurationFromVoiceFileName(fileName);
                        ((TextView) viewHolder.mvContent).setText(String.valueOf(duration) + "''");
                    }

                    // This is computed even when fileName is null; only the duration text is
                    // skipped in that case.
                    String fileNameThumb = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
                    // 显示在 listview 中的item信息（注意：显示的是缩略图）
                    if(sendOut)
                    {
                        loadThumbImageForShortVideo(context, listAdapter, viewHolder.ev_chatcontent_previewimg_forShorVideo, null, fileNameThumb, bitmapLoader);
                    }
                    // recv消息的缩略图显示
                    else
                    {
                        // A received thumbnail's URL is built from the thumbnail name and the
                        // video's MD5.
                        String imgURL = ReceivedShortVideoHelper.getShortVideoThumbDownloadURL(context, fileNameThumb, fileMd5);
                        loadThumbImageForShortVideo(context, listAdapter, viewHolder.ev_chatcontent_previewimg_forShorVideo, imgURL, fileNameThumb, bitmapLoader);
                    }
                }
                break;

            // 位置
            case 8:
                // The title falls back to a generic location string. The description falls back to
                // the coordinates; for example, longitude 116.4 and latitude 39.9 give "经度:116.4
                // 纬度:39.9".
                LocationMeta lm2 = LocationMeta.fromJSON(text);
                if(lm2 != null)
                {
                    // extract data
                    String lTitle = lm2.getLocationTitle();
                    String lContent = lm2.getLocationContent();
                    String previewImgFileName = lm2.getPrewviewImgFileName();
                    double longitude = lm2.getLongitude();
                    double latitude = lm2.getLatitude();

                    // set data
                    ((TextView)viewHolder.mvContent).setText(CommonUtils.isStringEmpty(lTitle, true)?context.getResources().getString(R.string.general_location_desc):lTitle);
                    viewHolder.ev_chatcontent_desc_forLocation.setText((CommonUtils.isStringEmpty(lContent, true)?"经度:"+longitude+" 纬度:"+latitude:lContent));

                    // --------------------------------------《load位置信息预览图  start》===############
                    if(sendOut)
                    {
                        // A sent location's preview image is loaded by its local file name through
                        // the shared loader, with no URL.
                        loadPreviewImgForLocation(context, listAdapter, viewHolder.ev_chatcontent_previewimg_forLocation, null, previewImgFileName, bitmapLoader);
                    }
                    // recv消息的预览图显示
                    else
                    {
                        // A received location uses a URL built from the coordinates when no
                        // preview file name is present, and a URL built from the file name
                        // otherwise. It loads through AsyncBitmapLoader2 using one default image
                        // for both loading and failure, and it does not call
                        // notifyDataSetChanged().
                        String imgDownloadURL = CommonUtils.isStringEmpty(previewImgFileName) ? LocationUtils.getPreviewImageDownloadURL2(context, longitude, latitude):LocationUtils.getPreviewImageDownloadURL(context, previewImgFileName, false);
                        Log.d(TAG, "[AAAAAAAAAAAA]httpURL="+imgDownloadURL);

                        AsyncBitmapLoader2.loadBitmap(viewHolder.ev_chatcontent_previewimg_forLocation
                                , imgDownloadURL
                                , R.drawable.chatting_location_preview_default
                                , R.drawable.chatting_location_preview_default);
                    }
                    // --------------------------------------《load位置信息预览图  end》===############
                }
                break;

            // Types without a case, including plain text (0) and system info (90), put the raw
            // text into mvContent, which must therefore be a TextView.
            default:
                // 设置本条消息的内容值
                ((TextView) viewHolder.mvContent).setText(text);
                break;
        }
    }

    /**
     * 从服务器加载（网络异步）并显示聊天图片.
     *
     * @param context 调用本方法的Context对象
     * @param listAdapter 对应的在线聊天列表适配器对象
     * @param imageView 该图片的view对象
     * @param url 图片的URL地址
     * @param fileName 图片的文件名称
     * @param bitmapLoader 图片加载和显示用的类
     */
    private static void loadImageForMessage(final Context context, final BaseAdapter listAdapter, final ImageView imageView, String url, String fileName, AsyncBitmapLoader bitmapLoader)
    {
        // The loader is called with 450 and 450 as its last two arguments. A non-null return is
        // shown at once. On a null return the callback later sets the bitmap and calls
        // notifyDataSetChanged() so the list redraws, or shows the failure image if loading fails.
        Bitmap bm = bitmapLoader.loadBitmap(imageView, url, fileName, new AsyncBitmapLoader.ImageCallBack()
        {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap)
            {
                imageView.setImageBitmap(bitmap);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageLoadFaild(ImageView imageView)
            {
                imageView.setImageResource(R.drawable.chatting_send_pic_faild);
            }

        },450, 450);

        // The placeholder stays until one of the callbacks replaces it.
        if (bm == null)
        {
            // 加载中、找不到时初始默认图片
            imageView.setImageResource(R.drawable.chatting_send_pic_defalt);
        }
        else
        {
            imageView.setImageBitmap(bm);
        }
    }

    /**
     * 短视频缩略图加载.本方法仅在此调用：{@link AbstractChattingListAdapterExt#setChatMessageItemContentValue(Context, BaseAdapter, ChattingListViewHolder, String, int, AsyncBitmapLoader, boolean)}
     * @param context
     * @param listAdapter
     * @param imageView
     * @param url
     * @param fileName
     * @param bitmapLoader 图片加载和显示用的类
     */
    private static void loadThumbImageForShortVideo(final Context context, final BaseAdapter listAdapter, final ImageView imageView, String url, String fileName, AsyncBitmapLoader bitmapLoader)
    {
        // The same drawable is used while loading and on failure, so a failed thumbnail looks like
        // an empty one.
        loadImageForCommon(context, listAdapter, imageView, url, fileName, bitmapLoader
                , R.drawable.common_default_short_video_thumb_120dp_3x
                , R.drawable.common_default_short_video_thumb_120dp_3x);
    }

    /**
     * 位置预览图加载.
     * @param context
     * @param listAdapter
     * @param imageView
     * @param url
     * @param fileName
     * @param bitmapLoader 图片加载和显示用的类
     */
    private static void loadPreviewImgForLocation(final Context context, final BaseAdapter listAdapter, final ImageView imageView, String url, String fileName, AsyncBitmapLoader bitmapLoader)
    {
        loadImageForCommon(context, listAdapter, imageView, url, fileName, bitmapLoader
                , R.drawable.chatting_location_preview_default
                , R.drawable.chatting_location_preview_default);
    }

    /**
     * Common image load.
     * @param context
     * @param listAdapter
     * @param imageView
     * @param url
     * @param fileName
     * @param bitmapLoader 图片加载和显示用的类
     * @param defaultResId 找不到指定图、加载中时默认显示用图片（-1表示不设置）
     * @param imgForFial 图片加载失败时显示的图片（-1表示不设置）
     */
    private static void loadImageForCommon(final Context context, final BaseAdapter listAdapter, final ImageView imageView, String url, String fileName, AsyncBitmapLoader bitmapLoader, final int defaultResId, final int imgForFial)
    {
        // This works like loadImageForMessage but has no size arguments and takes its default and
        // failure images from the caller; -1 skips either one.
        Bitmap bm = bitmapLoader.loadBitmap(imageView, url, fileName, new AsyncBitmapLoader.ImageCallBack()
        {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap)
            {
                imageView.setImageBitmap(bitmap);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageLoadFaild(ImageView imageView)
            {
                // With -1, a failed load leaves whatever image the view already shows.
                if(imgForFial != -1)
                    imageView.setImageResource(imgForFial);
            }
        });

        if (bm == null)
        {
            // 加载中、找不到时初始默认图片
            if(defaultResId != -1)
                imageView.setImageResource(defaultResId);
        }
        else
        {
            imageView.setImageBitmap(bm);
        }
    }

    /**
     * 从服务器加载（网络异步）并显示联系人头像.
     *
     * @param context 调用本方法的Context对象
     * @param uid 对方uid
     * @param listAdapter 对应的在线聊天列表适配器对象
     * @param imageView 该图片的view对象
     * @param bitmapLoader 图片加载和显示用的类
     */
    private static void loadHeadIconForContact(final Context context, String uid, final BaseAdapter listAdapter, final ImageView imageView, AsyncBitmapLoader bitmapLoader)
    {
        // This icon is shown both while the avatar loads and when there is no uid.
        int imgForFial = R.drawable.main_alarms_chat_message_icon;

        // A null uid skips the load entirely, so bm is null and the fallback icon is shown.
        String url = uid != null ? AvatarHelper.getUserAvatarDownloadURL(context, uid) : null;

        // No file name is passed, and only the success callback is given, so a failed load leaves
        // the fallback icon in place.
        Bitmap bm = uid != null ? bitmapLoader.loadBitmap(imageView, url, null, new AsyncBitmapLoader.ImageCallBack()
        {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap)
            {
                imageView.setImageBitmap(bitmap);
                listAdapter.notifyDataSetChanged();
            }
        }, null, 144, 144, false) : null;

        if (bm == null)
        {
            // 加载中、找不到时初始默认图片
            // 说明：联系人头像不用fileName命名的缓存，直接用http地址作为缓存key
            imageView.setImageResource(imgForFial);
        }
        else
        {
            imageView.setImageBitmap(bm);
        }
    }
}
