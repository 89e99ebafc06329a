/*
 * Writes group chat messages and locally generated group notices into the local group message
 * store, and updates the conversation (alarm) list, an optional tone and an optional notification.
 * The four local-user notice methods build a Chinese text and pass it to addSystemInfoData. That
 * method wraps the text in a group system message body and sends it down
 * addChatMessageData_incoming, so local notices take the same path as messages from the server.
 * The incoming path stores the message and may play a tone. It then compares gid with the group
 * chat currently in front to decide the unread state, and finally updates either the world-chat
 * alarm or a normal group alarm. Outgoing messages are only put into the message store here.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 将群聊系统信息和聊天信息（收、发）写入本地数据层的快捷调用辅助工具类。
 * <p>
 * 写入时会按需进行提示音、通知栏通知以及Alarm（会话列表）数据的更新。
 *
 * @see MessageExt
 */
public class GChatDataHelper {
    /**
     * 往本地(透明)转让群主成功的消息记录到聊天界面。
     *
     * @param newOwnerNickName 新群主的昵称
     * @param groupID          gid本地参考
     * @param groupName        gname本地参考
     */
    public static void addSystenInfo_transferSucessForLocalUser(Context context,
                                                                String newOwnerNickName,
                                                                String groupID, String groupName) {
        // A null nickname writes nothing. Time 0 makes the incoming path stamp the current time,
        // and false/false keep the notice silent, with no notification and no tone.
        if (newOwnerNickName != null)
            GChatDataHelper.addSystemInfoData(context, groupID, groupName, "你已将群主权限转让给\"" + newOwnerNickName + "\"", 0, false, false);
    }

    /**
     * 往本地(透明)踢人成功的消息记录到聊天界面。
     *
     * @param users     被踢出群聊的群员
     * @param groupID   gid本地参考
     * @param groupName gname本地参考
     */
    public static void addSystenInfo_removeMembersSucessForLocalUser(Context context,
                                                                     ArrayList<GroupMemberEntity> users,
                                                                     String groupID,
                                                                     String groupName) {
        // A null or empty list writes nothing. Only the first member's nickname is shown. Example:
        // three members, the first named A, gives 你将"A 等" 3人移出了本群; one member gives just the
        // quoted nickname.
        int size = users != null ? users.size() : 0;
        if (users != null && size > 0) {
            GChatDataHelper.addSystemInfoData(context, groupID, groupName,
                    "你将" + (size > 1 ? "\"" + users.get(0).getNickname() + " 等\" " + size + "人" : "\"" + users.get(0).getNickname() + "\"") + "移出了本群",
                    0, false, false);
        }
    }

    /**
     * 往本地(透明)邀请人成功的消息记录到聊天界面。
     *
     * @param users     被邀请加入群聊的群员
     * @param groupID   gid本地参考
     * @param groupName gname本地参考
     */
    public static void addSystenInfo_inviteMembersSucessForLocalUser(Context context,
                                                                     ArrayList<GroupMemberEntity> users,
                                                                     String groupID,
                                                                     String groupName) {
        // Uses the same text format as the removal notice above: the first nickname plus a count
        // when there is more than one member. Null or empty input writes nothing.
        int size = users != null ? users.size() : 0;
        if (users != null && size > 0) {
            GChatDataHelper.addSystemInfoData(context, groupID, groupName,
                    "你邀请" + (size > 1 ? "\"" + users.get(0).getNickname() + " 等\" " + size + "人" : "\"" + users.get(0).getNickname() + "\"") + "加入了群聊",
                    0, false, false);
        }
    }

    /**
     * 往本地(透明)群名被修改成功的消息记录到聊天界面。
     *
     * @param groupID
     * @param newGroupName
     */
    public static void addSystemInfo_groupNameChangedForLocalUser(Context context,
                                                                  String groupID, String newGroupName) {
        // The new name serves both as the quoted text and as gName, so the alarm entry for this
        // notice shows the updated group name.
        GChatDataHelper.addSystemInfoData(context, groupID, newGroupName, "你已将群名修改为\"" + newGroupName + "\"",
                0, false, false);
    }

    /**
     * 把一个群系统信息事件添加到聊天界面。
     *
     * @param context
     * @param gid                          gid
     * @param gName                        gname
     * @param systemInfoMessageBodyJsonStr 系统信息内容
     * @param createrTimeInMillis
     * @param showNotification             不在该群聊天界面时是否弹出通知栏通知
     * @param alertWithTone                是否进行提示音提醒
     */
    public static void addSystemInfoData(Context context, String gid, String gName
            , String systemInfoMessageBodyJsonStr, long createrTimeInMillis, boolean showNotification, boolean alertWithTone) {
        // The body carries only the gid and the text. Sender, nickname and type come from the
        // constructed system body and are read back out in the incoming path.
        MsgBody4Group mb = MsgBody4Group.constructGroupSystenMsgBody(gid, systemInfoMessageBodyJsonStr);
        addChatMessageData_incoming(context, gid, gName, mb, createrTimeInMillis, showNotification, alertWithTone);
    }

    /**
     * 把一个收到的群聊消息添加到聊天界面(接收)。<br>
     * 本地透明生成的系统事件消息（如群主转让成功、群主踢人成功等）也按收到的消息处理。
     *
     * @param context
     * @param gid
     * @param gName
     * @param mb                  消息体
     * @param createrTimeInMillis 消息时间，小于等于0时使用当前时间
     * @param showNotification    不在该群聊天界面时是否弹出通知栏通知
     * @param alertWithTone       是否进行提示音提醒
     */
    public static void addChatMessageData_incoming(Context context,
                                                   String gid, String gName,
                                                   MsgBody4Group mb,
                                                   long createrTimeInMillis,
                                                   boolean showNotification,
                                                   boolean alertWithTone) {
        // A createrTimeInMillis of zero or below is replaced by the current timestamp. If
        // preparation returns null the message is not stored, but the tone and alarm steps below
        // still run.
        Message cme = MessageExt.prepareChatMessageData_incoming(mb.getF(), mb.getNickName(), mb.getM(), context, (createrTimeInMillis <= 0 ? ToolKits.getTimeStamp() : createrTimeInMillis), mb.getTy());
        if (cme != null) {
            // Stored under gid in the shared groups message provider, where the group chat screen
            // reads its messages.
            MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().putMessage(context, gid, cme);
        }

        // A tone needs three switches on at once: the caller's flag, the app-wide tone setting and
        // this group's tone setting.
        if (alertWithTone) {
            // 自已当前是否打开了消息声音提醒、打开了该群聊会话新消息的提示音设置
            if (PreferencesToolkits.isAPPMsgToneOpen(context) && PreferencesToolkits.isGroupMsgToneOpen(context, gid))
                PromtHelper.messagePromt(context);
        }

        // 此变量用于标记本条消息是否计入未读（当前正处于该群的聊天界面时为0）
        int alarmState = 1;

        // 当前没有打开该群的聊天界面
        if (!(MyApplication.getInstance(context).getIMClientManager().getCurrentFrontGroupChattingGroupID() != null &&
                MyApplication.getInstance(context).getIMClientManager().getCurrentFrontGroupChattingGroupID().equals(gid))
                ) {
            // Reached when no group chat is in front or a different group is in front, so this
            // message counts as unread.
            alarmState = 1;

            // The notification uses the same two tone preferences as the tone does, so turning off
            // a group's tone also stops its notifications.
            if (showNotification && PreferencesToolkits.isAPPMsgToneOpen(context) && PreferencesToolkits.isGroupMsgToneOpen(context, gid)) {
                // 在系统通知栏中显示群聊消息通知
                NotificationPromptHelper.showAGroupChatMsgNotivication(
                        context,
                        GroupEntity.isWorldChat(gid),
                        mb.getTy(),
                        mb.getM(),
                        mb.getNickName(),
                        gid,
                        gName);
            }
        }
        // 当前正处于该群的聊天界面
        else {
            // The user is looking at this group, so the message is recorded as read and no
            // notification is shown.
            alarmState = 0;
        }

        // 世界聊天需要特殊处理
        if (GroupEntity.isWorldChat(gid)) {
            // World chat keeps its own alarm, which gets the whole message body rather than the
            // per-group fields.
            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().setBBSMsgAlarm(mb, alarmState);
        }
        // 普通群聊
        else {
            // Gets createrTimeInMillis exactly as the caller passed it. The current-time
            // substitution above applies only to the stored message, so a time of 0 from the local
            // notices reaches the alarm unchanged.
            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(
                    mb.getTy(),
                    gid,
                    gName,
                    mb.getNickName(),
                    mb.getM(),
                    createrTimeInMillis,
                    alarmState);
        }
    }

    /**
     * 把一个群聊消息添加到聊天界面(发出的)。
     *
     * @param context
     * @param groupID
     * @param chatContentENt
     */
    public static Message addChatMessageData_outgoing(Context context, String groupID, Message chatContentENt) {
        // Stores the caller's entity as given, under groupID. No tone, notification or alarm is
        // produced here; the same object is returned.
        MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().putMessage(context, groupID, chatContentENt);
        return chatContentENt;
    }

}
