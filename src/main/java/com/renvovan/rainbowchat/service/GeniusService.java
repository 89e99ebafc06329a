/*
 * A bound service whose only behaviour is handing its own instance back to clients in the same
 * process through LocalBinder. It holds no other state or work.
 */
package com.renvovan.rainbowchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * APP登录后在后台运行的服务（由主界面PortalActivity绑定），使APP退到后台时进程仍以服务的优先级保持运行，
 * IM长连接和消息接收得以继续。
 */
public class GeniusService extends Service
{
	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	/**
	 * 同进程内绑定者取得本服务对象用的Binder。
	 */
	public class LocalBinder extends Binder
	{
		public GeniusService getService()
		{
			return GeniusService.this;
		}
	}
}
