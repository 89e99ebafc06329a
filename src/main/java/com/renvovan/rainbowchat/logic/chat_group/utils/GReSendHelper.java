/*
 * Resends a failed outgoing group message by dispatching on its type to the matching sender. Text,
 * contact and location go back through GMessageHelper, which creates a new fingerprint each time.
 * Image and voice pass the stored text as a file path, and file and short video pass the stored
 * FileMeta's path and MD5. Each of these four goes to its processor with the group chat type
 * constant. A null message, an incoming message or an unsupported type shows a dialog instead of
 * sending.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

/**
 * 群聊天时的失败消息重发助手类（重发动作封装在此，而不是在具体的界面实现中哦）。
 *
 * @see GMessageHelper
 */
public class GReSendHelper {
    /**
     * 对消息进行【重发】逻辑。
     *
     * @param context
     * @param reSendChatEntity 要重发的消息
     * @param toGid            重发给的目标群聊的群id
     */
    public static void reSend(Activity context, Message reSendChatEntity, String toGid) {
        // Only outgoing messages can be resent; null or incoming entities stop here with a prompt.
        if (reSendChatEntity == null || !reSendChatEntity.isOutgoing()) {
            WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt),
                    "数据不完整，无法进行消息重发！");
            return;
        }

        // The case values match the type numbers GMessageHelper sends: 0, 1, 2, 5, 6, 7 and 8.
        switch (reSendChatEntity.getMsgType()) {
            case 0:
                reSendTextMessage(context, toGid, reSendChatEntity.getText());
                break;
            case 1:
                // For image and voice the message text holds the local file path, which is handed
                // to the processor.
                reSendImageMessage(context, toGid, reSendChatEntity.getText());
                break;
            case 2:
                reSendVoiceMessage(context, toGid, reSendChatEntity.getText());
                break;
            case 5: {
                // Assumes the text object of a type 5 message is a FileMeta; its path and MD5 go
                // to the file processor.
                FileMeta fm = (FileMeta) reSendChatEntity.getTextObject();
                reSendFileMessage(context, toGid, fm.getFilePath(), fm.getFileMd5());
                break;
            }
            case 6: {
                // Short video stores a FileMeta just like file messages do and is resent the same
                // way.
                FileMeta fm = (FileMeta) reSendChatEntity.getTextObject();
                reSendShortVideoMessage(context, toGid, fm.getFilePath(), fm.getFileMd5());
                break;
            }
            case 7: {
                // The stored ContactMeta is sent again through the normal contact path.
                reSendContactMessage(context, toGid, (ContactMeta) reSendChatEntity.getTextObject());
                break;
            }
            case 8: {
                reSendLocationMessage(context, toGid, (LocationMeta) reSendChatEntity.getTextObject());
                break;
            }
            // Any other type, for example 3 or 4, is not resent and the user sees the type number
            // in a dialog.
            default: {
                WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt),
                        "暂时不支持重发类型为" + reSendChatEntity.getMsgType() + "的消息！");
                break;
            }
        }
    }

    private static void reSendTextMessage(Activity context, String toGid, String content) {
        // A null observer means nothing extra happens after the helper's own local write on
        // success.
        GMessageHelper.sendPlainTextMessageAsync(context, toGid, content, null);
    }

    private static void reSendImageMessage(Context context, String toGid, String filePath) {
        PreviewAndSendActivity.doSendLogic(context, toGid, Const.CHAT_TYPE_GROUP$CHAT, filePath);
    }

    private static void reSendVoiceMessage(Context context, String toGid, String filePath) {
        SendVoiceProcessor.doSendLogic(context, toGid, Const.CHAT_TYPE_GROUP$CHAT, filePath);
    }

    private static void reSendFileMessage(Context context, String toGid, String filePath, String fileMd5) {
        // The third argument is passed as null for group resends; the file's MD5 goes along with
        // its path.
        SendFileProcessor.doSendLogic(context, toGid, null, Const.CHAT_TYPE_GROUP$CHAT, filePath, fileMd5);
    }

    private static void reSendShortVideoMessage(Context context, String toGid, String filePath, String fileMd5) {
        SendShortVideoProcessor.doSendLogic(context, toGid, null, Const.CHAT_TYPE_GROUP$CHAT, filePath, fileMd5);
    }

    private static void reSendContactMessage(Activity context, String toGid, ContactMeta content) {
        GMessageHelper.sendContactMessageAsync(context, toGid, content, null);
    }

    private static void reSendLocationMessage(Activity context, String toGid, LocationMeta content) {
        // Goes through the normal location sender, which generates a new fingerprint for the
        // resent entity.
        GMessageHelper.sendLocationMessageAsync(context, toGid, content, null);
    }
}
