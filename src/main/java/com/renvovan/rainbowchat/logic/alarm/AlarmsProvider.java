/*
 * Keeps the home "messages" list for the logged-in user, one AlarmDto per type and data id pair,
 * plus a separate list of received friend requests and an in-memory world channel entry. Every
 * update goes through putAlarm, which first runs loadDatasOnce so the sqlite rows are merged in
 * before anything is looked up, then saves the item, re-sorts and notifies observers. Friend
 * request details share the same table as the list items and are told apart only by type 101 when
 * loaded. Persistence is skipped while no local user info is available, and loading waits until
 * one is.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observer;

/**
 * 首页“消息”列表（最近会话及各种提醒）的数据模型。
 * <p>
 * 每个会话一项（{@link AlarmDto}，以“类型 + 数据id”区分），按置顶、时间倒序排列；数据按本地用户保存在
 * sqlite中，APP重启后仍在。另外还维护世界频道的最新消息（{@link #getBBSAlarmData()}，不保存）
 * 和收到的好友请求明细（{@link #getFriendRequestsData()}）。
 */
public class AlarmsProvider
{
	private final static String TAG = AlarmsProvider.class.getSimpleName();

	/** 类型：好友请求（汇总项，点击进入好友请求列表） */
	public final static int ALARM_TYPE_FRIEND_REQUEST = 1;
	/** 类型：我发出的好友请求有了结果（对方已成为好友或拒绝了请求），数据id为对方uid */
	public final static int ALARM_TYPE_FRIEND_REQUEST_RESULT = 2;
	/** 类型：好友聊天，数据id为好友uid */
	public final static int ALARM_TYPE_FRIEND_CHAT = 4;
	/** 类型：系统自定义的帮助提醒 */
	public final static int ALARM_TYPE_SYSTEM_HELP = 6;
	/** 类型：系统自定义的常用提醒（帮助中心） */
	public final static int ALARM_TYPE_SYSTEM_COMMON = 7;
	/** 类型：陌生人（临时）聊天，数据id为对方uid */
	public final static int ALARM_TYPE_TEMP_CHAT = 8;
	/** 类型：群聊，数据id为群id */
	public final static int ALARM_TYPE_GROUP_CHAT = 9;
	/** 类型：一条收到的好友请求（只在好友请求列表中，不在“消息”列表中显示），数据id为请求者uid */
	public final static int ALARM_TYPE_FRIEND_REQUEST_ITEM = 101;

	/** 没有对应数据的提醒项（好友请求汇总、系统提醒）的数据id */
	private final static String NO_DATA_ID = "0";

	/**
	 * Used both to reach the application singleton and to open the AlarmsHistoryTable on each
	 * save, delete and load.
	 */
	private Context context = null;

	/** “消息”列表数据 */
	private ArrayListObservable<AlarmDto> alarmsData = new ArrayListObservable<AlarmDto>();
	/** 收到的好友请求明细（最新的在前） */
	private ArrayListObservable<AlarmDto> friendRequestsData = new ArrayListObservable<AlarmDto>();
	/** 世界频道的最新消息 */
	private BBSAlarmData bbsAlarmData = new BBSAlarmData();

	/** true表示已从sqlite读取过本地用户的数据 */
	private boolean loaded = false;

	public AlarmsProvider(Context context)
	{
		this.context = context;
	}

	//------------------------------------------------------------------------------------- 本地发出的消息

	/**
	 * 本地用户给好友发出消息后更新“消息”列表（不计未读）。
	 *
	 * @param uid 好友uid
	 * @param nickname 好友昵称
	 * @param avatarFileName 好友头像文件名
	 * @param msg 消息内容
	 * @param msgType 消息类型
	 */
	public static void addChatMsgAlarmForLocal(Context context, String uid, String nickname, String avatarFileName
			, String msg, int msgType)
	{
		// Goes through the application's own AlarmsProvider rather than an instance, passes time 0
		// so the date becomes the current time, and passes false so the unread count is left as it
		// is.
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().putAlarm(ALARM_TYPE_FRIEND_CHAT, uid, nickname
				, NotificationPromptHelper.getMessageContentForShow(msgType, msg), 0, false, avatarFileName);
	}

	/**
	 * 本地用户给陌生人发出消息后更新“消息”列表（不计未读）。
	 *
	 * @param msgType 消息类型
	 * @param uid 对方uid
	 * @param nickname 对方昵称
	 * @param avatarFileName 对方头像文件名（可为null，此时保留原有的）
	 * @param msg 消息内容
	 */
	public static void addATempChatMsgAlarmForLocal(Context context, int msgType, String uid, String nickname
			, String avatarFileName, String msg)
	{
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().putAlarm(ALARM_TYPE_TEMP_CHAT, uid, nickname
				, NotificationPromptHelper.getMessageContentForShow(msgType, msg), 0, false, avatarFileName);
	}

	/**
	 * 本地用户在群里发出消息（或要求把群加到列表中）后更新“消息”列表（不计未读）。
	 *
	 * @param msgType 消息类型
	 * @param gid 群id
	 * @param gname 群名称
	 * @param msg 消息内容
	 * @return 该群的提醒项
	 */
	public static AlarmDto addAGroupChatMsgAlarmForLocal(Context context, int msgType, String gid, String gname, String msg)
	{
		return MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().putAlarm(ALARM_TYPE_GROUP_CHAT, gid, gname
				, NotificationPromptHelper.getMessageContentForShow(msgType, msg), 0, false, null);
	}

	/**
	 * 是否是系统定义的提醒（不允许删除）。
	 */
	public static boolean isSystemDefineAlarm(int alarmType)
	{
		// Only types 6 and 7 count; every other type, including the friend request summary,
		// returns false.
		return alarmType == ALARM_TYPE_SYSTEM_HELP || alarmType == ALARM_TYPE_SYSTEM_COMMON;
	}

	//------------------------------------------------------------------------------------- 收到的消息和通知

	/**
	 * 收到好友消息后更新“消息”列表。
	 *
	 * @param msgType 消息类型
	 * @param uid 好友uid
	 * @param nickname 好友昵称
	 * @param avatarFileName 好友头像文件名
	 * @param msg 消息内容
	 * @param time 消息时间，小于等于0时为当前时间
	 * @param alarmState 1表示计入未读，0表示不计（正在与之聊天）
	 */
	public void addAChatMsgAlarm(int msgType, String uid, String nickname, String avatarFileName, String msg
			, long time, int alarmState)
	{
		// Any alarmState other than 1, not just 0, leaves the unread count unchanged.
		putAlarm(ALARM_TYPE_FRIEND_CHAT, uid, nickname, NotificationPromptHelper.getMessageContentForShow(msgType, msg)
				, time, alarmState == 1, avatarFileName);
	}

	/**
	 * 收到陌生人消息后更新“消息”列表。
	 *
	 * @param msgType 消息类型
	 * @param uid 对方uid
	 * @param nickname 对方昵称
	 * @param avatarFileName 对方头像文件名
	 * @param msg 消息内容
	 * @param time 消息时间，小于等于0时为当前时间
	 * @param alarmState 1表示计入未读，0表示不计（正在与之聊天）
	 */
	public void addATempChatMsgAlarm(Context context, int msgType, String uid, String nickname, String avatarFileName
			, String msg, long time, int alarmState)
	{
		putAlarm(ALARM_TYPE_TEMP_CHAT, uid, nickname, NotificationPromptHelper.getMessageContentForShow(msgType, msg)
				, time, alarmState == 1, avatarFileName);
	}

	/**
	 * 收到群消息（含群系统信息）后更新“消息”列表。
	 *
	 * @param msgType 消息类型
	 * @param gid 群id
	 * @param gname 群名称（null时保留原有的）
	 * @param nickName 发送者在群中的昵称
	 * @param msg 消息内容
	 * @param time 消息时间，小于等于0时为当前时间
	 * @param alarmState 1表示计入未读，0表示不计（正在该群的聊天界面）
	 */
	public void addAGroupChatMsgAlarm(int msgType, String gid, String gname, String nickName, String msg
			, long time, int alarmState)
	{
		// The literal 90 equals MsgType.TYPE_SYSTEAM$INFO, the type used by MsgBody4Group's
		// system-info constructor, so those rows show the bare text; for example nickName "Ann"
		// and content "hello" become "Ann：hello". A null nickName also leaves the text unprefixed.
		String content = NotificationPromptHelper.getMessageContentForShow(msgType, msg);
		// 系统信息不显示发送者
		if(msgType != 90 && nickName != null)
			content = nickName + "：" + content;
		putAlarm(ALARM_TYPE_GROUP_CHAT, gid, gname, content, time, alarmState == 1, null);
	}

	/**
	 * 收到世界频道消息后更新其最新消息。
	 *
	 * @param mb 消息体
	 * @param alarmState 1表示计入未读，0表示不计（正在世界频道的聊天界面）
	 */
	public void setBBSMsgAlarm(MsgBody4Group mb, int alarmState)
	{
		// The entry is replaced rather than merged, and it is neither saved to sqlite nor added to
		// alarmsData.
		bbsAlarmData.put(mb, alarmState == 1);
	}

	/**
	 * 收到一条好友请求：加入好友请求明细（同一人的旧请求被替换），并更新“消息”列表中的好友请求汇总项。
	 *
	 * @param requester 请求者的信息
	 * @param desc 验证信息
	 */
	public void addFriendRequest(RosterElementEntity requester, String desc)
	{
		// Must run before the lookup below, or a request already stored from an earlier session
		// would not be found and the same uid would be listed twice.
		loadDatasOnce();

		// Looking up by requester uid keeps at most one entry per requester; a repeated request is
		// taken out and re-inserted at the front, so the list stays newest first.
		AlarmDto item = getAlarmDto(friendRequestsData, ALARM_TYPE_FRIEND_REQUEST_ITEM, requester.getUser_uid());
		if(item != null)
			friendRequestsData.getDataList().remove(item);
		else
			item = newAlarmDto(ALARM_TYPE_FRIEND_REQUEST_ITEM, requester.getUser_uid());
		item.setTitle(requester.getNickname());
		item.setAlarmContent(desc);
		item.setExtraString1(requester.getUserAvatarFileName());
		item.setDate(System.currentTimeMillis());
		friendRequestsData.add(0, item);
		saveOrDelete(item, false);

		// With desc "hi" the text is the nickname, then "请求加你为好友", then "：hi"; an empty or blank
		// desc drops the colon part.
		String content = requester.getNickname() + "请求加你为好友" + (CommonUtils.isStringEmpty(desc, true) ? "" : "：" + desc);
		// The summary item's unread count grows by one on every request, including a repeated one
		// from the same uid.
		putAlarm(ALARM_TYPE_FRIEND_REQUEST, NO_DATA_ID, "好友请求", content, 0, true, null);
	}

	/**
	 * 删除一条好友请求明细（已同意、已拒绝或对方已成为好友时）；没有剩下的请求时同时删除汇总项。
	 *
	 * @param uid 请求者uid
	 * @return true表示有该请求并已删除
	 */
	public boolean removeFriendRequest(String uid)
	{
		// Ensures stored requests are in memory, so a request from an earlier session can still be
		// found and removed.
		loadDatasOnce();

		AlarmDto item = getAlarmDto(friendRequestsData, ALARM_TYPE_FRIEND_REQUEST_ITEM, uid);
		if(item == null)
			return false;

		// Removed by position in the observable list, and the matching sqlite row is deleted next.
		friendRequestsData.remove(friendRequestsData.getDataList().indexOf(item), true);
		saveOrDelete(item, true);
		// The summary item is removed only once the last request is gone; if it was already
		// deleted by the user, nothing more happens.
		if(friendRequestsData.getDataList().isEmpty())
		{
			AlarmDto summary = getAlarmDto(ALARM_TYPE_FRIEND_REQUEST, NO_DATA_ID);
			if(summary != null)
				removeAlarm(context, alarmsData.getDataList().indexOf(summary), true);
		}
		return true;
	}

	/**
	 * 对方处理了我的好友请求：同意（对方已成为好友）或拒绝。
	 *
	 * @param friend 对方的信息
	 * @param agree true表示已成为好友
	 */
	public void addFriendRequestResult(RosterElementEntity friend, boolean agree)
	{
		putAlarm(ALARM_TYPE_FRIEND_REQUEST_RESULT, friend.getUser_uid(), friend.getNickname()
				, agree ? "你们已经是好友了，开始聊天吧" : "拒绝了你的好友请求", 0, true, friend.getUserAvatarFileName());
	}

	//------------------------------------------------------------------------------------- 列表数据

	/**
	 * 从sqlite读取本地用户的数据（每次登录只读一次），并确保系统提醒项存在。
	 */
	public void loadDatasOnce()
	{
		// While no local user is known this returns without setting loaded, so a later call made
		// after login still reads the table.
		String acountUid = getAcountUid();
		if(loaded || acountUid == null)
			return;
		// Set before reading so that a failed read is not retried, and so the putAlarm calls
		// below, which call back into this method, return at once instead of recursing.
		loaded = true;

		AlarmsHistoryTable table = AlarmsHistoryTable.getInstance(context);
		try
		{
			table.open();
			// Friend request details and list items share one table; type 101 is what routes a row
			// to the request list.
			ArrayList<AlarmDto> all = table.findAlarms(acountUid);
			ArrayList<AlarmDto> alarms = new ArrayList<AlarmDto>();
			ArrayList<AlarmDto> requests = new ArrayList<AlarmDto>();
			// Items already put in memory before this first load, such as messages received just
			// after login, replace any stored row with the same type and data id.
			for(AlarmDto a : all)
			{
				if(a.getAlarmType() == ALARM_TYPE_FRIEND_REQUEST_ITEM)
					requests.add(a);
				else
					alarms.add(a);
			}
			// 读取前已在内存中的项（登录后马上收到的消息）优先
			for(AlarmDto a : alarmsData.getDataList())
				alarms.remove(getAlarmDto(alarms, a.getAlarmType(), a.getDataId()));
			// The order here does not matter for display, because sortAndNotify at the end
			// re-sorts the whole list.
			alarms.addAll(alarmsData.getDataList());
			alarmsData.putDataList(alarms, false);
			friendRequestsData.putDataList(requests, true);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			table.close();
		}

		// Adds the two system reminders on first load if the table did not have them; once saved
		// they are found again on later loads and not re-created.
		if(getAlarmDto(ALARM_TYPE_SYSTEM_HELP, NO_DATA_ID) == null)
			putAlarm(ALARM_TYPE_SYSTEM_HELP, NO_DATA_ID, "新手帮助", "看看怎样使用本APP吧", 0, false, null);
		if(getAlarmDto(ALARM_TYPE_SYSTEM_COMMON, NO_DATA_ID) == null)
			putAlarm(ALARM_TYPE_SYSTEM_COMMON, NO_DATA_ID, "帮助中心", "常见问题都在这里", 0, false, null);

		// Also covers the case where the read failed, so observers still see the merged in-memory
		// items and the system reminders.
		sortAndNotify();
	}

	public ArrayListObservable<AlarmDto> getAlarmsData()
	{
		return alarmsData;
	}

	/**
	 * 收到的好友请求明细（每项：数据id为请求者uid，标题为昵称，内容为验证信息，extraString1为头像文件名）。
	 */
	public ArrayListObservable<AlarmDto> getFriendRequestsData()
	{
		loadDatasOnce();
		return friendRequestsData;
	}

	public BBSAlarmData getBBSAlarmData()
	{
		return bbsAlarmData;
	}

	/**
	 * 查找“消息”列表中的一项。
	 *
	 * @param alarmType 类型
	 * @param dataId 数据id（没有数据id的项传null）
	 * @return null表示没有
	 */
	public AlarmDto getAlarmDto(int alarmType, String dataId)
	{
		return getAlarmDto(alarmsData.getDataList(), alarmType, dataId);
	}

	/**
	 * “消息”列表中全部未读数之和。
	 */
	public int getTotalFlagNum()
	{
		// Each flagNum string is read with 0 as the fallback, so a null count adds nothing; for
		// example counts "2", null and "3" give 5.
		int total = 0;
		for(AlarmDto a : alarmsData.getDataList())
			total += CommonUtils.getIntValue(a.getFlagNum(), 0);
		return total;
	}

	/**
	 * 设置一项的未读数（比如打开该聊天界面时清零）。
	 *
	 * @param alarmType 类型
	 * @param dataId 数据id（没有数据id的项传null）
	 * @param flagNum 新的未读数
	 * @param notifyObservers true表示通知列表观察者
	 */
	public void resetFlagNum(int alarmType, String dataId, int flagNum, boolean notifyObservers)
	{
		loadDatasOnce();
		AlarmDto a = getAlarmDto(alarmType, dataId);
		// Nothing is written or sent when the count already equals flagNum, for example when
		// opening a chat that has no unread messages.
		if(a != null && CommonUtils.getIntValue(a.getFlagNum(), 0) != flagNum)
		{
			a.setFlagNum(String.valueOf(flagNum));
			saveOrDelete(a, false);
			if(notifyObservers)
				alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, a));
		}
	}

	/**
	 * 把一项设为已读（未读数清零）或未读（未读数为1）。
	 */
	public void setupReadOrUnread(Context context, AlarmDto alarm, boolean read)
	{
		// Marking unread sets the count to exactly 1, whatever it was before being read.
		resetFlagNum(alarm.getAlarmType(), alarm.getDataId(), read ? 0 : 1, true);
	}

	/**
	 * 置顶或取消置顶一项。
	 */
	public void setAlwaysTop(Context context, boolean alwaysTop, AlarmDto alarm)
	{
		if(alarm == null)
			return;
		// Saved immediately so the pinned state survives a restart, then re-sorted so the item
		// moves to or from the pinned group at the top.
		alarm.setAlwaysTop(alwaysTop);
		saveOrDelete(alarm, false);
		sortAndNotify();
	}

	/**
	 * 指定群的会话是否已置顶。
	 */
	public boolean isGroupChatMessageAlwaysTop(String gid)
	{
		AlarmDto a = getAlarmDto(ALARM_TYPE_GROUP_CHAT, gid);
		return a != null && a.isAlwaysTop();
	}

	/**
	 * 删除“消息”列表中指定位置的一项（聊天记录本身不删除）。
	 *
	 * @param index 在列表中的位置
	 * @param notifyObservers true表示通知列表观察者
	 */
	public void removeAlarm(Context context, int index, boolean notifyObservers)
	{
		// The notify flag is passed straight to the list removal, and the sqlite row is deleted
		// only when an item was actually removed.
		AlarmDto removed = alarmsData.remove(index, notifyObservers);
		if(removed != null)
			saveOrDelete(removed, true);
	}

	/**
	 * 删除指定群的会话项（退群、解散群时）。
	 */
	public void removeGroupChatMessageAlarm(String gid)
	{
		AlarmDto a = getAlarmDto(ALARM_TYPE_GROUP_CHAT, gid);
		if(a != null)
			removeAlarm(context, alarmsData.getDataList().indexOf(a), true);
	}

	//------------------------------------------------------------------------------------- 内部实现

	/**
	 * 新增或更新一项，并保存、重新排序、通知观察者。
	 *
	 * @param title 标题，null时保留原有的
	 * @param time 时间，小于等于0时为当前时间
	 * @param addUnread true表示未读数加1
	 * @param extraString1 附加数据，null时保留原有的
	 * @return 该项
	 */
	private AlarmDto putAlarm(int alarmType, String dataId, String title, String content, long time
			, boolean addUnread, String extraString1)
	{
		// Loading first means an item stored in an earlier session is updated in place, not
		// duplicated by a fresh one.
		loadDatasOnce();

		AlarmDto a = getAlarmDto(alarmType, dataId);
		// A new item is created with an unread count of "0" before the optional increment below,
		// so its first unread message gives "1".
		if(a == null)
		{
			a = newAlarmDto(alarmType, dataId);
			alarmsData.add(0, a, false);
		}
		if(title != null)
			a.setTitle(title);
		if(extraString1 != null)
			a.setExtraString1(extraString1);
		a.setAlarmContent(content);
		// A caller passing 0, as all the local-send helpers do, gets the current time, which also
		// moves the item to the top of the unpinned group after sorting.
		a.setDate(time > 0 ? time : System.currentTimeMillis());
		// The count is kept as a string, so it is parsed, incremented and written back; "2"
		// becomes "3".
		if(addUnread)
			a.setFlagNum(String.valueOf(CommonUtils.getIntValue(a.getFlagNum(), 0) + 1));
		saveOrDelete(a, false);
		// Runs after every put, so the list order is always pinned items first and newest first.
		sortAndNotify();
		return a;
	}

	private static AlarmDto newAlarmDto(int alarmType, String dataId)
	{
		AlarmDto a = new AlarmDto();
		a.setAlarmType(alarmType);
		a.setDataId(dataId);
		a.setFlagNum("0");
		return a;
	}

	private static AlarmDto getAlarmDto(ArrayList<AlarmDto> list, int alarmType, String dataId)
	{
		// A null dataId is matched as "0", the same value NO_DATA_ID gives the summary and system
		// items, so callers can pass null for them.
		String id = dataId != null ? dataId : NO_DATA_ID;
		for(AlarmDto a : list)
		{
			if(a.getAlarmType() == alarmType && id.equals(a.getDataId()))
				return a;
		}
		return null;
	}

	private static AlarmDto getAlarmDto(ArrayListObservable<AlarmDto> list, int alarmType, String dataId)
	{
		return getAlarmDto(list.getDataList(), alarmType, dataId);
	}

	/**
	 * 置顶的在前，其余按时间倒序，然后通知观察者。
	 */
	private void sortAndNotify()
	{
		// For example, unpinned items dated 100 and 200 and a pinned one dated 50 sort as 50, 200,
		// 100.
		Collections.sort(alarmsData.getDataList(), new Comparator<AlarmDto>()
		{
			@Override
			public int compare(AlarmDto a, AlarmDto b)
			{
				// Pinned items come first regardless of date, and within each group the larger
				// date comes first.
				if(a.isAlwaysTop() != b.isAlwaysTop())
					return a.isAlwaysTop() ? -1 : 1;
				return Long.compare(b.getDate(), a.getDate());
			}
		});
		// Observers get no specific item, only a signal that the whole list may have changed.
		alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
	}

	private String getAcountUid()
	{
		// Returns null before the local user info is set, which turns loading and sqlite writes
		// into no-ops.
		RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return localUser != null ? localUser.getUser_uid() : null;
	}

	/**
	 * 把提醒存入本地“消息”列表表（delete为true时从表中删除），本地用户未登录时不做。
	 */
	private void saveOrDelete(AlarmDto a, boolean delete)
	{
		// Without a local user the change stays in memory only and is not written to the table.
		String acountUid = getAcountUid();
		if(acountUid == null)
			return;
		AlarmsHistoryTable table = AlarmsHistoryTable.getInstance(context);
		try
		{
			// The table is opened and closed on every call; a failure is only logged and the
			// in-memory list keeps the change.
			table.open();
			if(delete)
				table.deleteAlarm(acountUid, a.getAlarmType(), a.getDataId());
			else
				table.saveAlarm(acountUid, a);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			table.close();
		}
	}

	/**
	 * 世界频道的最新消息（显示在“消息”界面顶部的聊天室面板上，不保存）。
	 * <p>
	 * 观察者收到 update(null, AlarmDto)：数据id为发送者uid，标题为发送者昵称，内容为消息内容。
	 */
	public static class BBSAlarmData
	{
		/**
		 * Holds only the latest world channel message, replaced on each put.
		 */
		private AlarmDto alarmDto = null;
		private Observer observer = null;

		/**
		 * 设置观察者（null表示取消），已有消息时立即通知一次。
		 */
		public void setObserver(Observer observer)
		{
			// Firing at once lets a panel that attaches late show the current message without
			// waiting for the next one.
			this.observer = observer;
			fire();
		}

		/**
		 * 未读数清零（打开世界频道时）。
		 */
		public void resetFlagNum()
		{
			if(alarmDto != null)
			{
				alarmDto.setFlagNum("0");
				fire();
			}
		}

		private void put(MsgBody4Group mb, boolean addUnread)
		{
			// The unread count is carried over from the previous entry before it is replaced; for
			// example "2" becomes "3" when addUnread is true.
			int flagNum = alarmDto != null ? CommonUtils.getIntValue(alarmDto.getFlagNum(), 0) : 0;
			// The type is reused from group chat, while the data id is the sender uid and not a
			// group id.
			alarmDto = newAlarmDto(ALARM_TYPE_GROUP_CHAT, mb.getF());
			alarmDto.setTitle(mb.getNickName());
			alarmDto.setAlarmContent(NotificationPromptHelper.getMessageContentForShow(mb.getTy(), mb.getM()));
			alarmDto.setDate(System.currentTimeMillis());
			alarmDto.setFlagNum(String.valueOf(addUnread ? flagNum + 1 : flagNum));
			fire();
		}

		private void fire()
		{
			// Nothing is delivered until both an observer is set and at least one message has
			// arrived.
			if(observer != null && alarmDto != null)
				observer.update(null, alarmDto);
		}
	}
}
