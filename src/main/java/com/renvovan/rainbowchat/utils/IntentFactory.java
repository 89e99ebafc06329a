/*
 * Pairs builders and readers of the extras for the app's screens. Each create method puts values
 * under double-underscore keys, and the matching parse method reads the same keys back in a fixed
 * order into a list that callers index by position. Keys and positions agree only by convention,
 * so any change on one side must be mirrored in the parser and in the screen that reads the list.
 * Parse defaults apply when an extra is missing; for example, a missing helpType reads as 0. Some
 * screens take no extras, and createFriendInfoIntent uses plain keys that have no parser here.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.Intent;

import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallOutActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ShortVideoRecordActivity;
import com.renvovan.rainbowchat.logic.launch.HelpActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.CommonWebActivity2;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.logic.register.RegisterSuccessActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendResultActivity2;
import com.renvovan.rainbowchat.logic.sns_friend.VerificationRemindersActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;

import java.util.ArrayList;

/**
 * 本APP各界面的跳转Intent的构造（create...）和解析（parse...）。
 * <p>
 * 每个parse...()方法按顺序取出对应的create...()放入的参数，放在一个列表中返回（界面按下标读取）。
 */
public class IntentFactory
{
	//------------------------------------------------------------------------------------- 启动、登录、注册
	/**
	 * 帮助界面（首次启动时的引导页、或使用帮助）。
	 *
	 * @param helpType 1首次启动的引导页，0使用帮助
	 * @param justView true表示看完后直接关闭，false表示看完后标记“已不是首次启动”并进入登录界面
	 */
	public static Intent createHelpActivityIntent(Context context, int helpType, boolean justView)
	{
		Intent intent = new Intent(context, HelpActivity.class);
		// helpType is stored as an int and justView as a boolean, matching the getIntExtra and
		// getBooleanExtra reads in the parser.
		intent.putExtra("__helpType__", helpType);
		intent.putExtra("__justView__", justView);
		return intent;
	}

	/**
	 * @return [0]Integer 帮助类型，[1]Boolean 是否看完后直接关闭
	 */
	public static ArrayList<Object> parseHelpActivityIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getIntExtra("__helpType__", 0));
		// When the extra is absent, justView defaults to true, which by the doc above means the
		// screen just closes after viewing.
		datas.add(intent.getBooleanExtra("__justView__", true));
		return datas;
	}

	/**
	 * 登录界面。
	 */
	public static Intent createLoginIntent(Context context)
	{
		// This is a plain launch with no extras, so parseLoginFormIntent then returns [null,
		// null].
		return new Intent(context, LoginActivity.class);
	}

	/**
	 * 注册成功后返回给登录界面的数据：新帐号和密码（填到登录表单中）。
	 */
	public static Intent createLoginIntent(Context context, String loginName, String loginPsw)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("__loginName__", loginName);
		intent.putExtra("__loginPsw__", loginPsw);
		return intent;
	}

	/**
	 * @return [0]帐号，[1]密码
	 */
	public static ArrayList<String> parseLoginFormIntent(Intent intent)
	{
		ArrayList<String> datas = new ArrayList<String>();
		// getStringExtra returns null for a missing key, so both entries are null when the
		// no-argument login overload was used.
		datas.add(intent.getStringExtra("__loginName__"));
		datas.add(intent.getStringExtra("__loginPsw__"));
		return datas;
	}

	/**
	 * 注册界面。
	 */
	public static Intent createRegisterIntent(Context context)
	{
		return new Intent(context, RegisterActivity.class);
	}

	/**
	 * 注册成功界面。
	 */
	public static Intent createRegisterSuccessIntent(Context context, UserRegisterDTO registerData)
	{
		Intent intent = new Intent(context, RegisterSuccessActivity.class);
		// The parser reads this back with getSerializableExtra and casts it, so a missing extra
		// yields null.
		intent.putExtra("__registerData__", registerData);
		return intent;
	}

	public static UserRegisterDTO parseRegisterSuccessIntent(Intent intent)
	{
		return (UserRegisterDTO)intent.getSerializableExtra("__registerData__");
	}

	/**
	 * 找回密码界面。
	 */
	public static Intent createForgetPassWordIntent(Context context)
	{
		return new Intent(context, ForgetPassWordActivity.class);
	}

	/**
	 * 主界面。
	 */
	public static Intent createPortalIntent(Context context)
	{
		return new Intent(context, PortalActivity.class);
	}

	//------------------------------------------------------------------------------------- 聊天
	/**
	 * 好友聊天界面。
	 */
	public static Intent createChatIntent(Context context, String friendUID)
	{
		// The defaults are no voice-call answer and a request time of 0.
		return createChatIntent(context, friendUID, false, 0);
	}

	/**
	 * 好友聊天界面（因对方发来实时语音请求而打开时，界面打开后即应答该请求）。
	 *
	 * @param answerRealTimeVoiceCall true表示打开后应答对方的实时语音请求
	 * @param requestTime 对方发起请求的时间（毫秒）
	 */
	public static Intent createChatIntent(Context context, String friendUID, boolean answerRealTimeVoiceCall, long requestTime)
	{
		Intent intent = new Intent(context, FriendChattingActivity.class);
		intent.putExtra("__friendUID__", friendUID);
		intent.putExtra("__answerRealTimeVoiceCall__", answerRealTimeVoiceCall);
		// The value is stored as a long and read with getLongExtra (default 0), so entry [2] of
		// the parsed list is a Long.
		intent.putExtra("__requestTime__", requestTime);
		return intent;
	}

	/**
	 * @return [0]String 好友uid，[1]Boolean 是否应答实时语音请求，[2]Long 请求时间
	 */
	public static ArrayList<Object> parseChatIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__friendUID__"));
		datas.add(intent.getBooleanExtra("__answerRealTimeVoiceCall__", false));
		datas.add(intent.getLongExtra("__requestTime__", 0));
		return datas;
	}

	/**
	 * 临时聊天（与陌生人聊天）界面。
	 *
	 * @param tempChatUID 对方uid
	 * @param tempChatNickName 对方昵称
	 */
	public static Intent createTempChatIntent(Context context, String tempChatUID, String tempChatNickName)
	{
		// 我最多能添加的好友数（在临时聊天界面中加对方为好友时用）
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();

		Intent intent = new Intent(context, TempChattingActivity.class);
		intent.putExtra("__tempChatUID__", tempChatUID);
		intent.putExtra("__tempChatNickName__", tempChatNickName);
		// With no local user, the text "1" is converted instead of the user's own max-friend
		// value. The parser also falls back to 1 when the extra is absent.
		intent.putExtra("__maxFriend__", CommonUtils.getIntValue(localUser == null ? "1" : localUser.getMaxFriend()));
		return intent;
	}

	/**
	 * @return [0]String 对方uid，[1]String 对方昵称，[2]Integer 我最多能添加的好友数
	 */
	public static ArrayList<Object> parseTempChatIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__tempChatUID__"));
		datas.add(intent.getStringExtra("__tempChatNickName__"));
		datas.add(intent.getIntExtra("__maxFriend__", 1));
		return datas;
	}

	/**
	 * 群聊界面（gid为"-1"时是“世界频道”）。
	 */
	public static Intent createGroupChatIntent(Context context, String gid, String gname)
	{
		Intent intent = new Intent(context, GroupChattingActivity.class);
		// parseBBSChatIntent reads these two keys. Its name differs from this method, but the keys
		// match.
		intent.putExtra("__gid__", gid);
		intent.putExtra("__gname__", gname);
		return intent;
	}

	/**
	 * @return [0]String 群id，[1]String 群名
	 */
	public static ArrayList<Object> parseBBSChatIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__gid__"));
		datas.add(intent.getStringExtra("__gname__"));
		return datas;
	}

	/**
	 * 实时视频聊天的发起方界面。
	 */
	public static Intent createVideoCallOutIntent(Context context, String friendUID)
	{
		Intent intent = new Intent(context, VideoCallOutActivity.class);
		// This uses the same "__friendUID__" key as the chat intent, read by
		// parseVideoCallOutIntent into entry [0].
		intent.putExtra("__friendUID__", friendUID);
		return intent;
	}

	/**
	 * @return [0]String 对方uid
	 */
	public static ArrayList<Object> parseVideoCallOutIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__friendUID__"));
		return datas;
	}

	/**
	 * 选择用户（发送个人名片时选择好友）界面。
	 *
	 * @param usedFor 用途（0选择个人名片）
	 * @param chatType 所在聊天的类型（Const.CHAT_TYPE_...）
	 * @param toId 所在聊天的对方uid或群id
	 */
	public static Intent createUserChooseActivityIntent(Context context, int usedFor, String chatType, String toId)
	{
		Intent intent = new Intent(context, UserChooseActivity.class);
		// usedFor is stored as an int, and chatType and toId as strings; the parser reads them
		// back in that order.
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__chatType__", chatType);
		intent.putExtra("__toId__", toId);
		return intent;
	}

	/**
	 * @return [0]Integer 用途，[1]String 聊天类型，[2]String 对方uid或群id
	 */
	public static ArrayList<Object> parseUserChooseActivityIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getIntExtra("__usedFor__", 0));
		datas.add(intent.getStringExtra("__chatType__"));
		datas.add(intent.getStringExtra("__toId__"));
		return datas;
	}

	/**
	 * 选择位置（发送位置消息）界面。
	 */
	public static Intent createGetLocationActivityIntent(Context context)
	{
		return new Intent(context, GetLocationActivity.class);
	}

	/**
	 * 查看位置界面。
	 */
	public static Intent createViewLocationActivityIntent(Context context, LocationMeta locationMeta)
	{
		Intent intent = new Intent(context, ViewLocationActivity.class);
		// LocationMeta is read back with getSerializableExtra and goes into the list uncast, as an
		// Object.
		intent.putExtra("__locationMeta__", locationMeta);
		return intent;
	}

	/**
	 * @return [0]LocationMeta 要查看的位置
	 */
	public static ArrayList<Object> parseViewLocationActivityIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getSerializableExtra("__locationMeta__"));
		return datas;
	}

	/**
	 * 录制短视频界面。
	 */
	public static Intent createShortVideoRecordActivityIntent(Context context)
	{
		return new Intent(context, ShortVideoRecordActivity.class);
	}

	/**
	 * 大文件查看（及下载）界面。
	 *
	 * @param fileName 文件名
	 * @param fileDir 文件所在（或下载后存放）的目录
	 * @param fileMd5 文件的MD5码
	 * @param fileLength 文件大小（字节）
	 * @param needDownload true表示是收到的文件（本地没有时需从服务端下载）
	 */
	public static Intent createBigFileViewerIntent(Context context, String fileName, String fileDir, String fileMd5
			, long fileLength, boolean needDownload)
	{
		Intent intent = new Intent(context, BigFileViewerActivity.class);
		intent.putExtra("__fileName__", fileName);
		intent.putExtra("__fileDir__", fileDir);
		intent.putExtra("__fileMd5__", fileMd5);
		// fileLength is stored as a long. When parsing, a missing length reads as 0, and a missing
		// needDownload reads as false, which treats the file as local.
		intent.putExtra("__fileLength__", fileLength);
		intent.putExtra("__needDownload__", needDownload);
		return intent;
	}

	/**
	 * @return [0]String 文件名，[1]String 目录，[2]String MD5码，[3]Long 文件大小，[4]Boolean 是否是收到的文件
	 */
	public static ArrayList<Object> parseBigFileViewerIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__fileName__"));
		datas.add(intent.getStringExtra("__fileDir__"));
		datas.add(intent.getStringExtra("__fileMd5__"));
		datas.add(intent.getLongExtra("__fileLength__", 0));
		datas.add(intent.getBooleanExtra("__needDownload__", false));
		return datas;
	}

	//------------------------------------------------------------------------------------- 好友、用户
	/**
	 * 用户资料界面（MoPersonalInfoActivity，按uid和昵称查看）。
	 */
	public static Intent createFriendInfoIntent(Context context, RosterElementEntity friendInfo)
	{
		Intent intent = new Intent(context, MoPersonalInfoActivity.class);
		// friendInfo is dereferenced, so it must not be null. These plain keys have no parse
		// method in this class, so the target screen reads USER_ID and NICK_NAME itself.
		intent.putExtra("USER_ID", friendInfo.getUser_uid());
		intent.putExtra("NICK_NAME", friendInfo.getNickname());
		return intent;
	}

	/**
	 * 随机查找用户的结果界面。
	 *
	 * @param onlineStatus 在线状态："-1"不限，"1"在线，"0"离线
	 * @param male 性别："-1"不限，"1"男，"0"女
	 */
	public static Intent createFriendInfoListIntent(Context context, String onlineStatus, String male)
	{
		Intent intent = new Intent(context, FindFriendResultActivity2.class);
		// Both filters travel as strings such as "-1". When an extra is missing, the parser
		// returns null rather than "-1".
		intent.putExtra("__onlineStatus__", onlineStatus);
		intent.putExtra("__male__", male);
		return intent;
	}

	/**
	 * @return [0]String 在线状态，[1]String 性别
	 */
	public static ArrayList<Object> parseFriendInfoListIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__onlineStatus__"));
		datas.add(intent.getStringExtra("__male__"));
		return datas;
	}

	/**
	 * 好友请求（验证提醒）列表界面。
	 */
	public static Intent createVerificationRemindersActivityIntent(Context context)
	{
		return new Intent(context, VerificationRemindersActivity.class);
	}

	/**
	 * 个人相册界面。
	 *
	 * @param uid 相册所属用户的uid
	 * @param canMgr true表示可以管理（上传、删除，即自已的相册）
	 */
	public static Intent createPhotosViewActivityIntent(Context context, String uid, boolean canMgr)
	{
		Intent intent = new Intent(context, PhotosViewActivity.class);
		intent.putExtra("__uid__", uid);
		// canMgr defaults to false when parsing, so a missing extra gives a view-only album.
		intent.putExtra("__canMgr__", canMgr);
		return intent;
	}

	/**
	 * @return [0]String uid，[1]Boolean 是否可以管理
	 */
	public static ArrayList<Object> parsePhotosViewActivityIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__uid__"));
		datas.add(intent.getBooleanExtra("__canMgr__", false));
		return datas;
	}

	/**
	 * 个人语音介绍界面。
	 *
	 * @param uid 语音所属用户的uid
	 * @param canMgr true表示可以管理（录制、删除，即自已的语音）
	 */
	public static Intent createPVoiceViewActivityIntent(Context context, String uid, boolean canMgr)
	{
		Intent intent = new Intent(context, PVoiceViewActivity.class);
		intent.putExtra("__uid__", uid);
		// As with the album, a missing canMgr parses as false, giving a view-only voice screen.
		intent.putExtra("__canMgr__", canMgr);
		return intent;
	}

	/**
	 * @return [0]String uid，[1]Boolean 是否可以管理
	 */
	public static ArrayList<Object> parsePVoiceViewActivityIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__uid__"));
		datas.add(intent.getBooleanExtra("__canMgr__", false));
		return datas;
	}

	//------------------------------------------------------------------------------------- 群
	/**
	 * 群信息界面。
	 */
	public static Intent createGroupInfoIntent(Context context, GroupEntity groupInfo)
	{
		Intent intent = new Intent(context, GroupInfoActivity.class);
		// The group is read back with getSerializableExtra into entry [0], uncast.
		intent.putExtra("__groupInfo__", groupInfo);
		return intent;
	}

	/**
	 * @return [0]GroupEntity 群信息
	 */
	public static ArrayList<Object> parseGroupInfoIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getSerializableExtra("__groupInfo__"));
		return datas;
	}

	/**
	 * 群成员界面。
	 *
	 * @param usedFor 用途：0建群，1查看（及删除）成员，2邀请入群，3转让群主
	 * @param gid 群id（建群时为null）
	 * @param isGroupOwner 我是否是群主
	 */
	public static Intent createGroupMemberActivityIntent(Context context, int usedFor, String gid, boolean isGroupOwner)
	{
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra("__usedFor__", usedFor);
		// gid may be null when creating a group, and the parser then returns null at [1].
		intent.putExtra("__gid__", gid);
		intent.putExtra("__isGroupOwner__", isGroupOwner);
		return intent;
	}

	/**
	 * @return [0]Integer 用途，[1]String 群id，[2]Boolean 是否是群主
	 */
	public static ArrayList<Object> parseGroupMemberActivityIntent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getIntExtra("__usedFor__", 0));
		datas.add(intent.getStringExtra("__gid__"));
		datas.add(intent.getBooleanExtra("__isGroupOwner__", false));
		return datas;
	}

	//------------------------------------------------------------------------------------- 其它
	/**
	 * 内置浏览器界面。
	 *
	 * @param url 要打开的网址
	 * @param title 标题
	 * @param forSafe true表示不允许复制链接、在系统浏览器中打开
	 */
	public static Intent createCommonWebActivity2Intent(Context context, String url, String title, boolean forSafe)
	{
		Intent intent = new Intent(context, CommonWebActivity2.class);
		intent.putExtra("__url__", url);
		intent.putExtra("__title__", title);
		intent.putExtra("__forSafe__", forSafe);
		return intent;
	}

	/**
	 * @return [0]String 网址，[1]String 标题，[2]Boolean 是否禁止复制链接、在系统浏览器中打开
	 */
	public static ArrayList<Object> parseCommonWeb2Intent(Intent intent)
	{
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(intent.getStringExtra("__url__"));
		datas.add(intent.getStringExtra("__title__"));
		datas.add(intent.getBooleanExtra("__forSafe__", true));
		// forSafe defaults to true when the extra is missing, so the page blocks copying the link
		// and opening it in the system browser unless told otherwise.
		return datas;
	}
}
