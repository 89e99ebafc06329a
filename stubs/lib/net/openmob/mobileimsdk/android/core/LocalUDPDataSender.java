/*
 * Stand-in for the IM client library (package net.openmob.mobileimsdk), written from the app's calls:
 * the senders of the IM connection. API overview at the top of net.openmob.mobileimsdk.android.ClientCoreSDK.
 */
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * Login, data and logout packets; every method does network I/O, so call it off the main thread.
 */
public class LocalUDPDataSender
{
	private static LocalUDPDataSender instance = null;

	public static synchronized LocalUDPDataSender getInstance()
	{
		if (instance == null)
			instance = new LocalUDPDataSender();
		return instance;
	}

	public static Protocal loginPacket(String uid, String token)
	{
		JsonObject c = new JsonObject();
		c.addProperty("loginUserId", uid);
		c.addProperty("loginToken", token);
		return new Protocal(Protocal.TYPE_LOGIN, uid, "0", c.toString(), null, false, 0);
	}

	/** Sends the login; the server's answer arrives as IMEventListener.onLoginResponse(code). */
	public int sendLogin(String uid, String token)
	{
		ClientCoreSDK.getInstance().setLoginInfo(uid, token);
		return ClientCoreSDK.getInstance().sendPacket(loginPacket(uid, token));
	}

	/**
	 * Sends an app message.
	 *
	 * @param fingerPrint null = a new one; with qos the message is resent until acked (IMEventListener)
	 * @return 0 = sent, else ClientCoreSDK.CODE_*
	 */
	public int sendCommonData(String dataContent, String toUid, boolean qos, String fingerPrint, int typeu)
	{
		String me = ClientCoreSDK.getInstance().getCurrentLoginUserId();
		if (me == null)
			return ClientCoreSDK.CODE_NOT_LOGGED_IN;
		String fp = fingerPrint != null ? fingerPrint : Protocal.genFingerPrint();
		return ClientCoreSDK.getInstance().sendPacket(new Protocal(Protocal.TYPE_DATA, me, toUid, dataContent, fp, qos, typeu));
	}

	/** Tells the server that this user leaves; keep-alive and re-login stop. */
	public int sendLogout()
	{
		String me = ClientCoreSDK.getInstance().getCurrentLoginUserId();
		if (me == null)
			return ClientCoreSDK.CODE_NOT_LOGGED_IN;
		int code = ClientCoreSDK.getInstance().sendPacket(new Protocal(Protocal.TYPE_LOGOUT, me, "0", "", null, false, 0));
		ClientCoreSDK.getInstance().clearLoginInfo();
		return code;
	}

	/**
	 * Sends the login off the UI thread, then calls {@link #fireAfterSendLogin(int)} on it
	 * (0 = the packet went out; the login result itself comes as IMEventListener.onLoginResponse).
	 */
	public static abstract class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer>
	{
		protected Context context = null;
		protected String loginUserId = null;
		protected String loginToken = null;

		public SendLoginDataAsync(Context context, String loginUserId, String loginToken)
		{
			this.context = context;
			this.loginUserId = loginUserId;
			this.loginToken = loginToken;
		}

		@Override
		protected void onPreExecute()
		{
			ClientCoreSDK.getInstance().loginsUntold(1);
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			return LocalUDPDataSender.getInstance().sendLogin(loginUserId, loginToken);
		}

		@Override
		protected void onPostExecute(Integer code)
		{
			ClientCoreSDK.getInstance().loginsUntold(-1);
			fireAfterSendLogin(code);
		}

		protected abstract void fireAfterSendLogin(int code);
	}
}
