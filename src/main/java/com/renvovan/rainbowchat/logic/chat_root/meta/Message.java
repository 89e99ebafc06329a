/*
 * Represents one chat entry for friend, temporary and group chats. The constructor fixes type,
 * text, time, sender, direction and fingerprint; only send status, upload status and progress, and
 * the group avatar file name can change later. getTextObject parses the JSON text of file, short
 * video, card and location messages on first use and caches it, and getDownloadStatus creates its
 * status holder on demand; both are transient runtime state.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天界面中的一条聊天消息（好友聊天、临时聊天、群聊通用）。
 * <p>
 * 消息类型见 {@link com.renvovan.rainbowchat.im.dto.MsgType}：文件、短视频、名片和位置消息的
 * text是对应Meta对象的JSON，可通过 {@link #getTextObject()} 取得解析后的对象。
 */
public class Message
{
	/** 消息类型 */
	private int msgType = 0;
	/** 消息内容 */
	private String text = null;
	/** 消息时间（毫秒） */
	private long date = 0;
	/** 发送者uid */
	private String senderId = null;
	/** 发送者显示的名称（昵称） */
	private String senderDisplayName = null;
	/** true表示是本地用户发出的消息，false表示是收到的消息 */
	private boolean outgoing = false;
	/** 消息的指纹码（发出的消息用于QoS应答的对应） */
	private String fingerPrintOfProtocal = null;
	/** 消息发送状态：0 发送中，1 发送成功，2 发送失败 */
	private int sendStatus = 0;
	/**
	 * 二级发送状态（图片、语音、文件、短视频等消息发出前要先上传文件）：
	 * 0 无，1 准备中，2 处理中，3 处理成功，4 处理失败
	 */
	private int sendStatusSecondary = 0;
	/** 二级发送的进度（百分比） */
	private int sendStatusSecondaryProgress = 0;
	/** 群聊中发送者的头像文件名（用于判断头像是否需要更新） */
	private String userAvatarFileNameForBBSCome = null;

	/** 语音消息的下载状态（仅运行时使用） */
	private transient DownloadStatus downloadStatus = null;
	/** 解析后的text对象（仅运行时缓存） */
	private transient Object textObject = null;

	/**
	 * @param msgType 消息类型
	 * @param text 消息内容
	 * @param date 消息时间（毫秒）
	 * @param senderId 发送者uid
	 * @param senderDisplayName 发送者显示的名称
	 * @param outgoing true表示是本地用户发出的消息
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public Message(int msgType, String text, long date, String senderId, String senderDisplayName
			, boolean outgoing, String fingerPrintOfProtocal)
	{
		this.msgType = msgType;
		this.text = text;
		this.date = date;
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.outgoing = outgoing;
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
	}

	/**
	 * 返回text解析后的对象：文件（5）和短视频（6）消息为 {@link FileMeta}，名片（7）消息为
	 * {@link ContactMeta}，位置（8）消息为 {@link LocationMeta}，其它类型返回null。
	 */
	public Object getTextObject()
	{
		// Caching only holds non-null results: a text that failed to parse, or a type without a
		// JSON body, is parsed or checked again on each call.
		if(textObject == null)
		{
			// Types 5 and 6 share FileMeta; for example a type 6 message whose text holds name,
			// MD5, length and path gives a FileMeta with those values.
			switch (msgType)
			{
				case 5:
				case 6:
					textObject = FileMeta.fromJSON(text);
					break;
				case 7:
					textObject = ContactMeta.fromJSON(text);
					break;
				case 8:
					textObject = LocationMeta.fromJSON(text);
					break;
			}
		}
		return textObject;
	}

	/**
	 * 返回便于阅读的消息时间：当天的消息只显示时分，否则显示日期和时分。
	 */
	public String getDateHuman()
	{
		Date d = new Date(date);
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Days are compared as yyyy-MM-dd strings in the default time zone, so a message from
		// 23:59 yesterday shows date and time even if only minutes old, while one from 00:01 today
		// shows just "00:01".
		if(dayFormat.format(d).equals(dayFormat.format(new Date())))
			return new SimpleDateFormat("HH:mm").format(d);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	public DownloadStatus getDownloadStatus()
	{
		// Created on first call, so every caller sees the same holder; being transient, it is
		// skipped when Gson serializes the message.
		if(downloadStatus == null)
			downloadStatus = new DownloadStatus();
		return downloadStatus;
	}

	public int getMsgType()
	{
		return msgType;
	}

	public String getText()
	{
		return text;
	}

	public long getDate()
	{
		return date;
	}

	public String getSenderId()
	{
		return senderId;
	}

	public String getSenderDisplayName()
	{
		return senderDisplayName;
	}

	public boolean isOutgoing()
	{
		return outgoing;
	}

	public String getFingerPrintOfProtocal()
	{
		return fingerPrintOfProtocal;
	}

	public int getSendStatus()
	{
		return sendStatus;
	}

	public void setSendStatus(int sendStatus)
	{
		// The value is stored as given with no range check.
		this.sendStatus = sendStatus;
	}

	public int getSendStatusSecondary()
	{
		return sendStatusSecondary;
	}

	public void setSendStatusSecondary(int sendStatusSecondary)
	{
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public int getSendStatusSecondaryProgress()
	{
		return sendStatusSecondaryProgress;
	}

	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress)
	{
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}

	public String getUserAvatarFileNameForBBSCome()
	{
		return userAvatarFileNameForBBSCome;
	}

	public void setUserAvatarFileNameForBBSCome(String userAvatarFileNameForBBSCome)
	{
		this.userAvatarFileNameForBBSCome = userAvatarFileNameForBBSCome;
	}

	/**
	 * 文件下载状态。
	 */
	public static class DownloadStatus
	{
		/** 下载状态：0 未下载，1 下载中，2 下载完成，3 下载失败 */
		private int status = 0;
		/** 下载进度（百分比） */
		private int progress = 0;

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public int getProgress()
		{
			return progress;
		}

		public void setProgress(int progress)
		{
			this.progress = progress;
		}
	}

	/**
	 * 二级发送（文件上传）过程的结果回调。
	 */
	public static abstract class SendStatusSecondaryResult
	{
		/** 开始处理（上传中） */
		public abstract void processing();

		/** 处理成功 */
		public abstract void processOk();

		/** 处理失败 */
		public abstract void processFaild();
	}
}
