package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM消息发送的统一入口。
 * <p>
 * IM库的发送方法会做网络IO，不能在主线程中执行：在主线程中调用本类时，发送交给一个后台线程完成，
 * 本方法等它完成后返回结果（UDP发送本身很快，不会明显阻塞界面）；在其它线程中调用时直接发送。
 */
public class SendDataHelper
{
	private final static String TAG = SendDataHelper.class.getSimpleName();

	/** 主线程中调用时用来执行发送的后台线程 */
	private final static ExecutorService sender = Executors.newSingleThreadExecutor();

	/**
	 * 发送一条IM消息（指纹码由IM库自动生成）。
	 *
	 * @param toId 接收者uid，"0"表示发给服务端
	 * @param dataContent 消息内容
	 * @param qos true表示需要QoS送达保证
	 * @param typeu 消息的业务类型
	 * @return 0表示已发出，否则为错误码
	 */
	public static int sendMessageImpl(Context context, String toId, String dataContent, boolean qos, int typeu)
	{
		return sendMessageImpl(context, toId, dataContent, qos, null, typeu);
	}

	/**
	 * 发送一条IM消息。
	 *
	 * @param toId 接收者uid，"0"表示发给服务端
	 * @param dataContent 消息内容
	 * @param qos true表示需要QoS送达保证
	 * @param fingerPrint 消息指纹码，null表示由IM库生成（需要在本地跟踪送达状态的消息须传入）
	 * @param typeu 消息的业务类型
	 * @return 0表示已发出，否则为错误码
	 */
	public static int sendMessageImpl(Context context, final String toId, final String dataContent
			, final boolean qos, final String fingerPrint, final int typeu)
	{
		Callable<Integer> send = new Callable<Integer>()
		{
			@Override
			public Integer call()
			{
				return LocalUDPDataSender.getInstance().sendCommonData(dataContent, toId, qos, fingerPrint, typeu);
			}
		};

		try
		{
			int code = (Looper.myLooper() == Looper.getMainLooper()) ? sender.submit(send).get() : send.call();
			if(code != 0)
				Log.w(TAG, "IM消息发送失败（typeu="+typeu+", to="+toId+"），错误码："+code);
			return code;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return ClientCoreSDK.CODE_SEND_FAILED;
		}
	}
}
