/*
 * Sends group chat messages to the IM server and parses group JSON payloads received from it. Each
 * typed sender passes a fixed message type (text 0, image 1, voice 2, file 5, short video 6,
 * contact card 7, location 8) and serializes non-text content with Gson. It then calls
 * sendMessageAsync, which checks group membership, sends on an AsyncTask and reports the result on
 * the UI thread. The send goes down a chain of private overloads that build a MsgBody4Group with
 * the local uid and in-group nickname, serialize it and hand it to SendDataHelper as protocol type
 * 44 addressed to "0". On success, the text, contact and location senders also store an outgoing
 * entity carrying the same fingerprint that was sent.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 封装了群聊消息处理（发送、接收）的快捷类。
 *
 * @see GChatDataHelper
 * @see MessageExt
 */
public class GMessageHelper {
    /**
     * Log tag used when a network send fails.
     */
    private static final String TAG = GMessageHelper.class.getSimpleName();

    /**
     * 解析服务端发过来的群聊聊天信息。
     *
     * @param _message 群聊聊天信息
     * @return
     */
    public static MsgBody4Group parseGroupChatMsg_SERVER$TO$B_Message(String _message) {
        // Prints the raw JSON, then lets Gson map fields by name onto MsgBody4Group. Malformed
        // JSON throws, and a null string yields null.
        System.out.println("!!!!!!收到服务端发过来的群聊聊天信息：" + _message);
        return new Gson().fromJson(_message, MsgBody4Group.class);
    }

    /**
     * 解析被加入群时服务端发过来的系统指令：be_invited。
     *
     * @param _message 指令的json内容
     * @return
     */
    public static CMDBody4MyselfBeInvitedGroupResponse parseResponse4GroupSysCMD4MyselfBeInvited(String _message) {
        // Same parsing approach as above, mapped onto the be_invited response body.
        System.out.println("!!!!!!收到服务端发过来的群聊指令be_invited：" + _message);
        return new Gson().fromJson(_message, CMDBody4MyselfBeInvitedGroupResponse.class);
    }

    /**
     * 解析群名被修改时服务端发过来的系统指令：gname_changed。
     *
     * @param _message 指令的json内容
     * @return
     */
    @SuppressWarnings("unused")
    public static CMDBody4GroupNameChangedNotification parseResponse4GroupSysCMD4GroupNameChanged(String _message) {
        System.out.println("!!!!!!收到服务端发过来的群聊指令gname_changed：" + _message);
        return new Gson().fromJson(_message, CMDBody4GroupNameChangedNotification.class);
    }

    /**
     * 异步发送一条群聊文本消息，发送成功后写入本地群聊数据。
     *
     * @param activity       目标Activity
     * @param gid            目标群聊天gid
     * @param msg            要发送的文本内容
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendPlainTextMessageAsync(Activity activity, String gid, String msg, final Observer sucessObsExtra) {
        // The fingerprint is created once here and used both for the network packet and for the
        // local entity. A resend through this method therefore gets a new fingerprint.
        final String fp = net.openmob.mobileimsdk.server.protocal.Protocal.genFingerPrint();
        GMessageHelper.sendMessageAsync(activity, gid, 0, msg, fp, new Observer() {
            // Runs only when the send returned code 0, on the UI thread from onPostExecute. The
            // local entity is stored before the caller's observer is notified.
            public void update(Observable o, Object arg) {
                // 发送成功后，将消息写入本地群聊数据以便显示到界面上
                GChatDataHelper.addChatMessageData_outgoing(activity, gid,
                        MessageExt.createChatMsgEntity_OUTGO_TEXT(msg, fp));

                if (sucessObsExtra != null) {
                    sucessObsExtra.update(null, null);
                }
            }
        });
    }

    /**
     * 按群聊要求发送一个图片消息。
     *
     * @param activity       目标Activity
     * @param gid            目标群聊天gid
     * @param msg            图片消息的内容
     * @param fp             消息指纹（标识符）
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendImageMessageAsync(Activity activity, String gid, String msg, String fp, final Observer sucessObsExtra) {
        // The image path takes the caller's fingerprint and stores no local entity here; it only
        // forwards success to the caller's observer.
        GMessageHelper.sendMessageAsync(activity, gid, 1, msg, fp, new Observer() {
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null) {
                    sucessObsExtra.update(null, null);
                }
            }
        });
    }

    /**
     * 按群聊要求发送一个语音消息。
     *
     * @param activity       目标Activity
     * @param gid            目标群聊天gid
     * @param msg            语音消息的内容
     * @param fp             消息指纹（标识符）
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendVoiceMessageAsync(Activity activity, String gid, String msg, String fp, final Observer sucessObsExtra) {
        // Same as the image sender but with type 2; no local entity is written in this path.
        GMessageHelper.sendMessageAsync(activity, gid, 2, msg, fp, new Observer() {
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null) {
                    sucessObsExtra.update(null, null);
                }
            }
        });
    }

    /**
     * 按群聊要求发送一个文件消息。
     *
     * @param c
     * @param gid            目标群聊天gid
     * @param fm             要发送的文件元信息（含文件路径等）
     * @param fp             消息指纹（标识符）
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendFileMessageAsync(final Activity c, final String gid,
                                            final FileMeta fm, final String fp,
                                            final Observer sucessObsExtra) {
        // Only forwards success; the file path writes no local entity here.
        Observer obs = new Observer() {
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // The whole FileMeta is sent as JSON content with type 5.
        GMessageHelper.sendMessageAsync(c, gid, 5, new Gson().toJson(fm), fp, obs);
    }

    /**
     * 按群聊要求发送一个短视频消息。
     *
     * @param c
     * @param gid            目标群聊天gid
     * @param fm             要发送的文件元信息（含文件路径等）
     * @param fp             消息指纹（标识符）
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendShortVideoMessageAsync(final Activity c, final String gid,
                                                  final FileMeta fm, final String fp,
                                                  final Observer sucessObsExtra) {
        Observer obs = new Observer() {
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // Same as the file sender except for type 6.
        GMessageHelper.sendMessageAsync(c, gid, 6, new Gson().toJson(fm), fp, obs);
    }

    /**
     * 按群聊要求发送一个名片消息。
     *
     * @param c
     * @param gid            目标群聊天gid
     * @param cm             要发送的名片信息
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendContactMessageAsync(final Activity c, final String gid,
                                               final ContactMeta cm, final Observer sucessObsExtra) {
        // 1 先生成统一的指纹码
        final String fp = net.openmob.mobileimsdk.server.protocal.Protocal.genFingerPrint();

        // The contact card is stored locally with the fingerprint generated above, the same one
        // used for the send.
        Observer obs = new Observer() {
            public void update(Observable o, Object arg) {
                // 发送成功后，将消息写入本地群聊数据以便显示到界面上
                GChatDataHelper.addChatMessageData_outgoing(c, gid,
                        MessageExt.createChatMsgEntity_OUTGO_CONTACT(cm, fp));

                if (sucessObsExtra != null) {
                    sucessObsExtra.update(null, null);
                }
            }
        };

        // The ContactMeta is sent as JSON with type 7.
        GMessageHelper.sendMessageAsync(c, gid, 7, new Gson().toJson(cm), fp, obs);

    }

    /**
     * 按群聊要求发送一个位置消息。
     *
     * @param c
     * @param gid            目标群聊天gid
     * @param lm             要发送的位置信息
     * @param sucessObsExtra 可选！如果非null，方法体内处理完成后，会另外再调用一次此observser.update(null,null)
     */
    public static void sendLocationMessageAsync(final Activity c, final String gid,
                                                final LocationMeta lm, final Observer sucessObsExtra) {
        // 1 先生成统一的指纹码
        final String fp = net.openmob.mobileimsdk.server.protocal.Protocal.genFingerPrint();

        // Stores the location entity under the shared fingerprint, then notifies the caller.
        Observer obs = new Observer() {
            public void update(Observable o, Object arg) {
                // 发送成功后，将消息写入本地群聊数据以便显示到界面上
                GChatDataHelper.addChatMessageData_outgoing(c, gid,
                        MessageExt.createChatMsgEntity_OUTGO_LOCATION(lm, fp));

                if (sucessObsExtra != null) {
                    sucessObsExtra.update(null, null);
                }
            }
        };

        // The LocationMeta is sent as JSON with type 8.
        GMessageHelper.sendMessageAsync(c, gid, 8, new Gson().toJson(lm), fp, obs);
    }

    /**
     * 异步发送群聊消息的统一处理。
     *
     * @param activity       目标Activity
     * @param gid            目标群聊天gid
     * @param msgType
     * @param msg            要发送的消息内容
     * @param fp
     * @param sucessObsExtra 发送成功后的回调，可为null
     */
    private static void sendMessageAsync(final Activity activity, final String gid,
                                         final int msgType, final String msg, final String fp,
                                         final Observer sucessObsExtra) {
        // A null or empty msg does nothing at all: no toast, no send and no callback.
        if (msg != null && msg.length() > 0) {
            // 查一次最新的群数据以进行判断群是否解散或有否被踢
            final GroupEntity currentChattingGe = MyApplication.getInstance(activity)
                    .getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
            // 当前不是世界聊天 且 群聊数据==null（可能：被踢、群被解散），那，就不让你发消息啦
            if (!GroupEntity.isWorldChat(gid) && currentChattingGe == null) {
                // For a normal group with no local group data the user gets a warning and nothing
                // is sent. World chat skips this check.
                WidgetUtils.showToastLong(activity, "您已不在该群组中，无法发送消息哦！", WidgetUtils.ToastType.WARN);
                return;
            }

            // The observer travels in as the execute argument and is kept in a field so that
            // onPostExecute, which runs after doInBackground, can call it.
            new AsyncTask<Object, Integer, Integer>() {
                private Observer sucessObs = null;

                @Override
                protected Integer doInBackground(Object... params) {
                    // params[0] is the caller's observer and can itself be null, which the success
                    // branch checks.
                    if (params != null) {
                        sucessObs = (Observer) params[0];
                    }

                    // The blocking network send runs off the main thread. A return of 0 means
                    // success; any other value is an error code.
                    int code = GMessageHelper.sendChatMessage(activity, msgType, gid, msg, fp);

                    return code;
                }

                @Override
                protected void onPostExecute(Integer code) {
                    // On success the caller's observer runs first, then the alarm update. That
                    // update reads the group name from currentChattingGe, which is non-null for
                    // non-world groups because of the check above. On failure the observer is
                    // never called, so the text, contact and location paths store nothing locally.
                    if (code == 0) {
                        if (sucessObs != null) {
                            sucessObs.update(null, null);
                        }

                        // 世界聊天不需要写alarms表
                        if (!GroupEntity.isWorldChat(gid)) {
                            // 群聊消息发送成功后更新本地的Alarms（会话列表）数据
                            AlarmsProvider.addAGroupChatMsgAlarmForLocal(activity,
                                    msgType, gid, currentChattingGe.getG_name(), msg);
                        }
                    } else {
                        // The failure is logged with its code and the user sees a generic
                        // send-error toast.
                        Log.e(TAG, "网络发送数据失败，错误码：code=" + code);
                        WidgetUtils.showToast(activity,
                                activity.getString(R.string.chat_message_send_error),
                                WidgetUtils.ToastType.ERROR);
                    }
                }
            }.execute(sucessObsExtra);// 传入发送成功后的回调
        }
    }

    /**
     * 发送群聊消息。
     *
     * @param context
     * @param chatType 聊天消息类型
     * @param groupID  群聊gid
     * @param msg      聊天消息内容
     * @param fp       聊天消息的指纹码
     * @return
     * @see #sendBBSChatMsg_A$TO$SERVER_Message(Context, MsgBody4Group, boolean, String)
     */
    private static int sendChatMessage(Context context,
                                       final int chatType,
                                       final String groupID,
                                       String msg,
                                       final String fp) {
        // Group chat sends from this class always ask for QoS.
        return sendBBSChatMsg_A$TO$SERVER_Message(context, chatType, groupID, msg, true, fp);
    }

    /**
     * 发送群聊消息。
     *
     * @param context
     * @param chatType 聊天消息类型
     * @param groupID  群聊gid
     * @param msg      聊天信息内容
     * @param QoS      是否需要QoS机制
     * @param fp       聊天消息的指纹码
     * @return
     */
    private static int sendBBSChatMsg_A$TO$SERVER_Message(Context context, final int chatType, final String groupID, String msg, boolean QoS, String fp) {
        // Builds the message body first, then delegates to the overload that serializes and sends
        // it.
        return sendBBSChatMsg_A$TO$SERVER_Message(context, constructGroupChatMsgBodyForSend(context, chatType, groupID, msg), QoS, fp);
    }

    /**
     * 发送群聊消息。
     *
     * @param context
     * @param mb
     * @param QoS                   是否需要QoS机制哦（true是，false否）
     * @param fingerPrintOfProtocol 消息指纹码
     * @return
     */
    private static int sendBBSChatMsg_A$TO$SERVER_Message(Context context, MsgBody4Group mb, boolean QoS, String fingerPrintOfProtocol) {
        // The entire body, including sender, nickname, gid and content, is serialized as the
        // payload.
        String msgJsonOfGroupChat = new Gson().toJson(mb);

        // 将聊天内容发送给服务器处理（44为群聊消息的协议类型）
        return sendMessage(context, msgJsonOfGroupChat, QoS, fingerPrintOfProtocol, 44);
    }

    /**
     * 将消息发送给服务器（接收方uid为"0"，即服务器）。
     *
     * @param c
     * @param msgJsonOfGroupChat
     * @param QoS                   是否需要QoS机制哦（true是，false否）
     * @param fingerPrintOfProtocol 消息指纹码
     * @param protocolType          协议类型
     * @return
     */
    private static int sendMessage(Context c, String msgJsonOfGroupChat, boolean QoS, String fingerPrintOfProtocol, int protocolType) {
        // 将聊天内容发送给服务器处理
        return SendDataHelper.sendMessageImpl(c, "0", msgJsonOfGroupChat, QoS, fingerPrintOfProtocol, protocolType);
    }

    /**
     * The sender uid comes from the local user info and the nickname is this user's nickname in
     * the given group, so each message carries per-group identity.
     */
    private static MsgBody4Group constructGroupChatMsgBodyForSend(Context context, final int chatType, final String groupID, String msg) {
        MsgBody4Group mb = MsgBody4Group.constructGroupChatMsgBody(chatType
                , MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
                , GroupsProvider.getMyNickNameInGroupEx(context, groupID)
                , groupID, msg);
        return mb;
    }
}
