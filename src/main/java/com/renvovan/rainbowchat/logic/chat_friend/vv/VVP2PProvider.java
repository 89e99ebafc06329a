/*
 * Stand-in for the real-time voice/video service: no audio or video is carried here. This class only
 * remembers who is logged in to the service and passes the peer's call signalling (IM typeu 14-20,
 * relayed by IMClientManager) to the one call screen or dialog now shown.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.content.Context;

import java.util.Observer;

/**
 * 实时音视频服务的提供者（替身：只记录登录的uid，并把对方发来的呼叫信令转给当前的呼叫界面）。
 * <p>
 * 呼叫信令的内容：请求（typeu 17）及其后的接听、拒绝、取消、挂断（19、20、18、14）都带同一个“房间号”，
 * 房间号为“呼叫类型:主叫uid”，呼叫类型见 {@link #CALL_TYPE_VOICE}、{@link #CALL_TYPE_VIDEO}。
 */
public class VVP2PProvider
{
	/** 呼叫类型：实时语音 */
	public final static String CALL_TYPE_VOICE = "voice";
	/** 呼叫类型：实时视频 */
	public final static String CALL_TYPE_VIDEO = "video";

	private static VVP2PProvider instance = null;

	/** 登录到实时音视频服务的uid，null表示未登录 */
	private String loginUid = null;

	/** 当前呼叫界面的信令观察者：update(null, Object[]{Integer typeu, String 对方uid}) */
	private Observer callEventObserver = null;

	public static synchronized VVP2PProvider getInstance(Context context)
	{
		if(instance == null)
			instance = new VVP2PProvider();
		return instance;
	}

	/**
	 * 登录实时音视频服务（替身只记下uid）。
	 */
	public void login(String uid)
	{
		this.loginUid = uid;
	}

	/**
	 * 退出实时音视频服务。
	 */
	public void logout()
	{
		this.loginUid = null;
		this.callEventObserver = null;
	}

	public String getLoginUid()
	{
		return loginUid;
	}

	/**
	 * 设置当前呼叫界面的信令观察者（同一时间只有一个呼叫界面），null表示取消。
	 */
	public void setCallEventObserver(Observer callEventObserver)
	{
		this.callEventObserver = callEventObserver;
	}

	/**
	 * 收到对方的呼叫信令（接听、拒绝、取消、挂断等）时调用。
	 *
	 * @param typeu 信令的typeu
	 * @param fromUid 对方uid
	 */
	public void fireCallEvent(int typeu, String fromUid)
	{
		if(callEventObserver != null)
			callEventObserver.update(null, new Object[]{typeu, fromUid});
	}

	/**
	 * 一次呼叫的房间号。
	 *
	 * @param callType 呼叫类型
	 * @param callerUid 主叫uid
	 */
	public static String getRoomId(String callType, String callerUid)
	{
		return callType + ":" + callerUid;
	}

	/**
	 * 房间号是否表示视频呼叫。
	 */
	public static boolean isVideoCall(String roomId)
	{
		return roomId != null && roomId.startsWith(CALL_TYPE_VIDEO + ":");
	}
}
