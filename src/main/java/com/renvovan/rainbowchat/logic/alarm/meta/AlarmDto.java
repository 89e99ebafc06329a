/*
 * Holds one row of the home messages list, with its type and data id together identifying the
 * conversation, and turns its stored millisecond time into a short display string.
 */
package com.renvovan.rainbowchat.logic.alarm.meta;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页“消息”列表（最近会话）中的一项。
 */
public class AlarmDto
{
	/** 类型（如：4 好友聊天，8 临时聊天，9 群聊等） */
	private int alarmType = 0;
	/** 对应的数据id（好友uid、群id等） */
	private String dataId = null;
	/** 标题 */
	private String title = null;
	/** 内容 */
	private String alarmContent = null;
	/** 时间（毫秒） */
	private long date = 0;
	/** 未读数 */
	private String flagNum = null;
	/** 是否置顶 */
	private boolean alwaysTop = false;
	/** 附加数据（好友聊天、临时聊天时为对方的头像文件名） */
	private String extraString1 = null;

	/**
	 * 返回便于阅读的时间：当天的只显示时分，否则显示日期。
	 */
	public String getDateHuman()
	{
		// Both the stored date and the current time are formatted as year-month-day in the default
		// time zone and compared as strings.
		Date d = new Date(date);
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String day = dayFormat.format(d);
		// Same calendar day gives hour and minute only, for example 09:05; any other day,
		// including a default date of 0, gives the year-month-day string.
		if(day.equals(dayFormat.format(new Date())))
			return new SimpleDateFormat("HH:mm").format(d);
		return day;
	}

	public int getAlarmType()
	{
		return alarmType;
	}

	public void setAlarmType(int alarmType)
	{
		this.alarmType = alarmType;
	}

	public String getDataId()
	{
		return dataId;
	}

	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAlarmContent()
	{
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent)
	{
		this.alarmContent = alarmContent;
	}

	public long getDate()
	{
		return date;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public String getFlagNum()
	{
		return flagNum;
	}

	public void setFlagNum(String flagNum)
	{
		this.flagNum = flagNum;
	}

	public boolean isAlwaysTop()
	{
		return alwaysTop;
	}

	public void setAlwaysTop(boolean alwaysTop)
	{
		this.alwaysTop = alwaysTop;
	}

	public String getExtraString1()
	{
		return extraString1;
	}

	public void setExtraString1(String extraString1)
	{
		this.extraString1 = extraString1;
	}
}
