package com.renvovan.rainbowchat.im.dto;

/**
 * 聊天消息类型常量。
 * <p>
 * 注意：ChattingListItemTypeManager 会通过反射按声明顺序读取这里的全部常量来计算聊天列表的
 * itemType，所以这里只能声明int常量，且常量值不能重复。
 */
public interface MsgType
{
	/** 文本消息 */
	int TYPE_TEXT = 0;
	/** 图片消息（内容为服务端上的图片文件名） */
	int TYPE_IMAGE = 1;
	/** 语音消息（内容为服务端上的语音文件名） */
	int TYPE_VOICE = 2;
	/** 赠送礼物（内容为礼物标识） */
	int TYPE_GIFT$SEND = 3;
	/** 索取礼物（内容为礼物标识） */
	int TYPE_GIFT$GET = 4;
	/** 文件消息（内容为FileMeta的JSON） */
	int TYPE_FILE = 5;
	/** 短视频消息（内容为FileMeta的JSON） */
	int TYPE_SHORTVIDEO = 6;
	/** 名片消息（内容为ContactMeta的JSON） */
	int TYPE_CONTACT = 7;
	/** 位置消息（内容为LocationMeta的JSON） */
	int TYPE_LOCATION = 8;
	/** 系统信息（群聊中本地生成） */
	int TYPE_SYSTEAM$INFO = 90;
}
