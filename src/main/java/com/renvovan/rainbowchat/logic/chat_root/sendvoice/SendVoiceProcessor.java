package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.content.Context;

import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;

import java.io.File;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 语音消息的发送处理：把语音消息加入聊天界面的消息列表，其语音文件的上传和IM消息的发出由聊天列表完成
 * （二级发送状态为“准备中”的语音消息显示时即开始上传，上传成功后发出消息）。
 */
public class SendVoiceProcessor
{
	/**
	 * 发送（或重发）一条语音消息。
	 *
	 * @param context 聊天界面
	 * @param toId 好友uid、临时聊天对方uid或群id
	 * @param chatType 会话类型（见{@link Const}）
	 * @param voiceFile 语音文件（聊天语音目录中的文件名，也可带路径）
	 */
	public static void doSendLogic(Context context, String toId, String chatType, String voiceFile)
	{
		// 二级发送状态“准备中”：聊天列表显示本消息时开始上传语音文件
		SendFileHelper.addPreparingMessage(context, toId, chatType, 2, new File(voiceFile).getName(), Protocal.genFingerPrint());
	}
}
