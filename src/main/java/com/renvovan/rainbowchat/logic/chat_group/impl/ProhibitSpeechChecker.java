/*
 * Rate-limits sending in a group chat. A window starts at the first send, and the third send
 * within 6 seconds of that start sets a prohibit flag. That moment notifies the observer and
 * starts a Handler countdown that reports the remaining ticks once a second, then resets all state
 * and reports the release. The Handler uses its no-argument constructor, so updateForSend must run
 * on a thread with a Looper, and the callbacks arrive on that thread.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.os.Handler;

import java.util.Observer;

/**
 * <p>
 * 连续发言检测程序模型类（用于群聊天中，限制群成员在短时间内连续大量发消息）。
 * <p>
 * 使用注意：<br>
 * 1.先New出本类的对象；<br>
 * 2.每次发消息时调用{@link #updateForSend()}方法，之后可通过{@link #isProhibit()}判断是否处于禁言状态；<br>
 * 3.如果需要显示禁言状态，则必须先设置观察者{@link #setProhibitObserver(Observer)}。
 *
 */
public class ProhibitSpeechChecker
{
	/** 再次发消息的时间间隔要求（单位：毫秒）。*/
	public static final int TIME_INTERVAL = 6000;
	/** 时间间隔内允许发消息的次数，达到后进入禁言。 */
	public static final int MAX_SEND_COUNT = 3;
	/** 禁言自动解禁的倒计时间隔时间（单位：毫秒）。此值为1000表示1秒钟回调一次自动解禁倒计时。 */
	public static final int AUTO_PROHIBIT_DELAY_TIME_WITH_MILLISECOND = 1000;
	/** 禁言自动解禁的倒计时次数。 */
	public static final int AUTO_PROHIBIT_COUNTER_COUNT = 30;
	/**
	 * 最近一次发消息时间戳的初始值，表示尚未发过消息（或已被复位）。
	 */
	private static final int DEFAULT_INIT_TIMESTAMP = 0;

	/** 最近一次发消息的时间戳（单位：毫秒） */
	private long lastSendTime = DEFAULT_INIT_TIMESTAMP;
	/** 自上次允许发消息时长算起，至今依然在允许的持续时长内发消息的次计数器。 */
	private int accumulateCount = 0;
	/** 当前是否处于禁言状态，true or false*/
	private boolean prohibit = false;

	/** 观察者通知类型——自动解禁剩余倒计时（附带当前剩余次数）。 */
	public static final int OBSERVER_NOTIFY_TYPE_PROHOBITREMAIN = 2;
	/** 观察者通知类型——当前进入禁言状态（附带值为-1）。 */
	public static final int OBSERVER_NOTIFY_TYPE_PROHIBITNOW = 0;
	/** 观察者通知类型——当前已取消禁言状态（附带值为-1）。 */
	public static final int OBSERVER_NOTIFY_TYPE_UNPROHIBITNOW = 1;

	/**
	 * Receives update(null, int[]{type, value}) from the notify methods. When it is null, the
	 * state still changes but nobody is told.
	 */
	private Observer prohibitObserver = null;
	public Observer getProhibitObserver()
	{
		return prohibitObserver;
	}
	public void setProhibitObserver(Observer prohibitObserver)
	{
		this.prohibitObserver = prohibitObserver;
	}

	private String logTAG = "";
	public ProhibitSpeechChecker(String logTAG)
	{
		this.logTAG = logTAG;
	}

	 /**
	 * 当发消息时调用检查：如果允许发言则会更新相关标识（同时本方法完整调用结果后，
	 * 可以调用{@link #isProhibit()}方法来进一步确定当前是否处于禁言状态），如果不
	 * 允许发消息则会更改标识({@link #prohibit}为true) 和触发相关进入禁言的相关回调方法。
	  */
	public void updateForSend()
	{
		// Trace with sends at 0 s, 2 s and 4 s: the count goes 1, then 2, and the third send finds
		// 2 >= MAX_SEND_COUNT - 1 and prohibits. lastSendTime stays at 0 s, because only a new
		// window moves it.
		long currentTimestamp = System.currentTimeMillis();

		System.out.println("["+this.logTAG+"]》》【禁言[检查]程序运行中】标识更新[前]，prohibit="+prohibit+", lastSendTime="+lastSendTime+", currentTimestamp="+currentTimestamp+
				", 时间差："+(currentTimestamp - this.lastSendTime)+", accumulateCount="+accumulateCount);

		// 若此时间戳为初始化值，说明是首次发消息
		if(lastSendTime == DEFAULT_INIT_TIMESTAMP)
		{
			this.lastSendTime = System.currentTimeMillis();
			this.accumulateCount = 1;
		}
		// 不是首次发消息——》判断持续发消息的时间间隔是否超出警戒线
		else
		{
			// 禁言中：保持禁言状态，直到自动解禁程序将其解除
			if(prohibit)
			{
				// 不更新计数，也不重复启动自动解禁程序
			}
			// 距上次发消息的时间已经大于指定的时间间隔
			else if(currentTimestamp - this.lastSendTime > TIME_INTERVAL)
			{
				// More than 6000 ms after the window start, a new window begins and the count
				// resets to one. A send 7 s after the first is therefore never blocked.
				this.lastSendTime = System.currentTimeMillis();
				this.accumulateCount = 1;

				// 取消禁言状态
				prohibit = false;
			}
			// 否则为正常的连续发言——》判断连续发言的次数是否超出警戒线
			else if(currentTimestamp - this.lastSendTime <= TIME_INTERVAL)
			{
				// 可以连续发言的次数用完，则需要进入“禁言”控制
				if(this.accumulateCount >= MAX_SEND_COUNT-1)
				{
					// 播报“禁言”信息到聊天界面
					notifyProhibitNow();

					// 标识当前这次的计数要置为禁言中
					prohibit = true;

					//** 启动“自动解禁”程序
					new DelayedHandler()
					{
						@Override
						protected void runOver()
						{
							// After the last tick the checker is back in its initial state, so the
							// next send counts as a first send.
							System.out.println("["+ProhibitSpeechChecker.this.logTAG+"]【禁言自动解禁程序运行中】已经解禁了（交给界面处理之！）....");
							// 时间戳复位
							ProhibitSpeechChecker.this.lastSendTime = DEFAULT_INIT_TIMESTAMP;
							// 时累加的计数复位
							ProhibitSpeechChecker.this.accumulateCount = 0;
							// 取消禁言状态
							ProhibitSpeechChecker.this.prohibit = false;

							//** 播报“已成功解除禁言”提示信息到聊天信息列表中
							notifyUnprohibitNow();
						}
					};
				}
				// 可连续发言次数未完，仍可继续发
				else
					this.accumulateCount ++;
			}
		}

		System.out.println("["+this.logTAG+"]》》【禁言[检查]程序运行中】标识更新[后]，prohibit="+prohibit+", lastSendTime="+lastSendTime+", accumulateCount="+accumulateCount);
	}

	/**
	 * 当前是否处于禁言状态。<br>
	 * 注意：本方法要在{@link #updateForSend()}执行完后才有意义。
	 * @return true表示已经禁言，否则没有被禁言
	 */
	public boolean isProhibit()
	{
		// Set inside the same updateForSend call that crosses the limit, so the triggering send
		// already sees true.
		return prohibit;
	}

	/**
	 * 播报“禁言”信息到聊天界面。
	 */
	private void notifyProhibitNow()
	{
		System.out.println("["+this.logTAG+"]【禁言[检查]程序运行中】您已被禁言了，禁言自动启动程序马上启动！");

		// 走观察者模式通知外界
		if(prohibitObserver != null)
			prohibitObserver.update(null, new int[]{OBSERVER_NOTIFY_TYPE_PROHIBITNOW, -1});
	}

	/**
	 * 播报“已成功解除禁言”提示信息到聊天信息列表中。
	 */
	private void notifyUnprohibitNow()
	{
		System.out.println("["+this.logTAG+"]【禁言[检查]程序运行中】禁言已经解除了！");

		// 走观察者模式通知外界
		if(prohibitObserver != null)
			prohibitObserver.update(null, new int[]{OBSERVER_NOTIFY_TYPE_UNPROHIBITNOW, -1});
	}

	/**
	 * 通知外界当前自动解禁的剩余倒计时。
	 * @param remain 剩余的倒计时次数
	 */
	protected void notifyProhobitRemain(int remain)
	{
		System.out.println("["+this.logTAG+"]【禁言自动解禁程序运行中】当前解禁倒计时："+remain);

		// 走观察者模式通知外界
		if(prohibitObserver != null)
			prohibitObserver.update(null, new int[]{OBSERVER_NOTIFY_TYPE_PROHOBITREMAIN, remain});
	}

	/**
	 * 基于 Handler 的倒计时器，按固定间隔跳动指定次数，结束后回调 {@link #runOver()}。
	 * 
	 * 这里用于启动“自动解禁程序”。
	 */
	private abstract class DelayedHandler extends Handler
	{
		/// 当前计数器，初始为最大倒计时次数
		private int counter = AUTO_PROHIBIT_COUNTER_COUNT;
		
		/**
		 * Each run decrements the counter, reports it and reposts itself. Starting from 30, the
		 * reports go from 29 down to 0, and runOver comes on the 31st run, about 31 seconds after
		 * prohibit began.
		 */
		private Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				if(counter > 0)
				{
					// 倒计时减一
					counter--;
					// 通知外界当前剩余解禁倒计时
					notifyProhobitRemain(counter);
					// 本呼叫器继续
					postDelayed(this, AUTO_PROHIBIT_DELAY_TIME_WITH_MILLISECOND);
				}
				else
				{
					runOver();
				}
			}
		};
		
		/**
		 * The first post happens at construction, so creating the anonymous subclass is enough to
		 * start the countdown.
		 */
		public DelayedHandler()
		{
			// 开启本呼叫器的第一次呼叫
			postDelayed(runnable, AUTO_PROHIBIT_DELAY_TIME_WITH_MILLISECOND);
		}
		
		/**
		 * 停止运行。
		 */
		public void stop()
		{
			// Removing the pending runnable stops both further ticks and the final runOver, which
			// leaves prohibit set.
			removeCallbacks(runnable);
		}
		
		/**
		 * 本抽象方法将在本对象的运行到达最大次数后调用。
		 */
		protected abstract void runOver();
	}
}
