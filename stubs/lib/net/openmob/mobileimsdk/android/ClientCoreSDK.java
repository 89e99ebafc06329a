/*
 * Stand-in for the IM client library (package net.openmob.mobileimsdk), written from the app's calls
 * (ClientCoreSDK.DEBUG, isConnectedToServer(), LocalUDPDataSender.SendLoginDataAsync, Protocal.genFingerPrint())
 * plus the small API the app's IM plumbing needs. It speaks the UDP protocol of the replacement server
 * (stubs/server/replacementserver/ReplacementServer.java, section 4).
 *
 * API (all of it):
 *   ClientCoreSDK (net.openmob.mobileimsdk.android)
 *     static boolean DEBUG                          log every packet (Log.d, tag "IMCore")
 *     static ClientCoreSDK getInstance()
 *     void init(Context, String serverHost, int serverPort)   once, before any send (app start)
 *     void setEventListener(IMEventListener) / IMEventListener getEventListener()
 *     boolean isConnectedToServer()                 logged in and the server answers keep-alives
 *     String getCurrentLoginUserId()                uid of the last login sent (null = none / logged out)
 *     void release()                                logout is NOT sent; stops threads, closes the socket, forgets the
 *                                                   login (init again before the next use)
 *     void loginsUntold(int delta)                  for SendLoginDataAsync: a login answer is handed on only after the
 *                                                   app was told its login went out (as a phone's network delay ensures)
 *     codes returned by the send methods: CODE_OK 0 = sent, CODE_NOT_LOGGED_IN 201, CODE_SEND_FAILED 202,
 *     CODE_NOT_INIT 203
 *   LocalUDPDataSender (net.openmob.mobileimsdk.android.core), call its methods off the main thread:
 *     static LocalUDPDataSender getInstance()
 *     int sendLogin(String uid, String token)       the answer comes as IMEventListener.onLoginResponse(code)
 *     int sendCommonData(String dataContent, String toUid, boolean qos, String fingerPrint, int typeu)
 *                                                   fingerPrint null = a new one (Protocal.genFingerPrint()); with qos the
 *                                                   packet is resent every 3 s until acked, 3 sends in all, then reported
 *                                                   by onMessagesLost; the ack by onMessagesBeReceived(fp)
 *     int sendLogout()                              tells the server, stops keep-alive and re-login
 *     abstract static class SendLoginDataAsync(Context, uid, token) { protected void fireAfterSendLogin(int code) }
 *                                                   .execute(): sendLogin off the UI thread, then fireAfterSendLogin on it
 *   IMEventListener (net.openmob.mobileimsdk.android.event), every callback on the Android main thread:
 *     onLoginResponse(int code)                     0 = logged in (also after an automatic re-login), else refused
 *     onLinkLost(int errorCode)                     -1 keep-alive unanswered for 15 s, 301 server session expired;
 *                                                   the SDK then re-sends the login every 5 s until it is accepted
 *     onReceiveData(String fp, String fromUid, String dataContent, int typeu)   acked and de-duplicated already
 *     onErrorResponse(int errorCode, String errorMsg)   e.g. 302 = a message was refused (errorMsg says why)
 *     onMessagesBeReceived(String fp)               a QoS message reached the server
 *     onMessagesLost(List<Protocal> lost)           QoS gave up, or the server refused them (getFp(), getTo(), ...)
 *   Protocal (net.openmob.mobileimsdk.server.protocal): static String genFingerPrint(); the packet bean
 *     (getType, getFrom, getTo, getDataContent, getFp, isQoS, getTypeu).
 *
 * Keep-alive every 5 s and QoS resends run on one background timer, packets are read on a background thread.
 *
 * typeu of the app's messages (the app sends; to = the peer uid, or "0" = the server):
 *   3 friend chat (MsgBody4Friend JSON, to friend) | 5 add-friend request (CMDBody4AddFriendRequest
 *   {localUserUid, friendUserUid, desc}, to "0") | 8 accept / 9 reject a request (CMDBody4ProcessFriendRequest
 *   {localUserUid = me, friendUserUid = the requester}, to "0") | 14..20 call signalling (plain string, to peer) |
 *   42 temp chat (MsgBody4Guest JSON {ty, f, nickName, t = receiver uid, m}, to "0") | 44 group chat
 *   (MsgBody4Group JSON {ty, f, nickName, t = gid ("-1" world channel), m}, to "0").
 * typeu the server pushes (onReceiveData; fromUid = the sender, or "0" for server notices):
 *   3  friend chat message: MsgBody4Friend JSON as the friend sent it
 *   6  friend request for me: RosterElementEntity JSON of the requester (+ "desc", the request text)
 *   7  my add-friend request failed: plain text reason
 *   10 new friend (after an accept, to both sides): RosterElementEntity JSON of the new friend
 *   11 my request was rejected: RosterElementEntity JSON of the one who rejected
 *   12 / 13 a friend came online / went offline: dataContent = the friend's uid
 *   14..20 call signalling from the peer: the same plain string it sent
 *   43 temp chat message: MsgBody4Guest JSON (f, nickName, userAvatarFileName of the sender filled in)
 *   45 group chat message: MsgBody4Group JSON (t = gid)
 *   46 I was added to a group: CMDBody4MyselfBeInvitedGroupResponse {inviteUid, inviteNickName, groupInfo: GroupEntity}
 *   47 a group was renamed: CMDBody4GroupNameChangedNotification {changedByUid, changedByNickName, gid, newGroupName}
 *   48 I was removed from a group: {gid, g_name, opUid, opNickName}
 *   49 a group of mine was dismissed: {gid, g_name, opUid, opNickName}
 *   50 group system line: MsgBody4Group JSON {ty: 90, f: "0", t: gid, nickName: "系统", m: text}
 */
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.event.IMEventListener;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The IM connection: socket, login state, keep-alive, QoS and the listener (see the overview above).
 */
public class ClientCoreSDK
{
	private static final String TAG = "IMCore";

	public static boolean DEBUG = false;

	public static final int CODE_OK = 0;
	public static final int CODE_NOT_LOGGED_IN = 201;
	public static final int CODE_SEND_FAILED = 202;
	public static final int CODE_NOT_INIT = 203;

	private static final long KEEP_ALIVE_INTERVAL_MS = 5000, LINK_TIMEOUT_MS = 15000, QOS_RESEND_AFTER_MS = 3000;
	private static final int QOS_MAX_SENDS = 3, ERR_SESSION_EXPIRED = 301;

	private static ClientCoreSDK instance = null;

	/** A QoS message waiting for its ack. */
	private static class Waiting
	{
		Protocal p;
		int sends = 1;
		long sentAt = System.currentTimeMillis();
	}

	private String serverHost = null;
	private int serverPort = 0;
	private Handler handler = null;
	private IMEventListener eventListener = null;
	private DatagramSocket socket = null;
	private InetSocketAddress serverAddress = null;
	private ScheduledExecutorService timer = null;

	private volatile boolean connected = false;
	private String loginUserId = null;
	private String loginToken = null;
	/** true once a login was accepted: a lost link is then re-logged in by itself */
	private boolean autoRelogin = false;
	private long lastReceived = 0, lastKeepAliveOrLogin = 0;
	/** logins SendLoginDataAsync sent whose fireAfterSendLogin has not run yet (main thread only) */
	private int loginsUntold = 0;
	private final Map<String, Waiting> waiting = new LinkedHashMap<String, Waiting>();
	private final Set<String> receivedFps = new LinkedHashSet<String>();

	public static synchronized ClientCoreSDK getInstance()
	{
		if (instance == null)
			instance = new ClientCoreSDK();
		return instance;
	}

	public synchronized void init(Context context, String serverHost, int serverPort)
	{
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.handler = new Handler(Looper.getMainLooper());
		if (timer == null)
		{
			timer = Executors.newSingleThreadScheduledExecutor();
			timer.scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					tick();
				}
			}, 1, 1, TimeUnit.SECONDS);
		}
	}

	public void setEventListener(IMEventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	public IMEventListener getEventListener()
	{
		return eventListener;
	}

	public boolean isConnectedToServer()
	{
		return connected;
	}

	public synchronized String getCurrentLoginUserId()
	{
		return loginUserId;
	}

	public synchronized void release()
	{
		if (timer != null)
			timer.shutdownNow();
		if (socket != null)
			socket.close();
		timer = null;
		socket = null;
		serverAddress = null;
		handler = null;
		connected = false;
		autoRelogin = false;
		loginUserId = null;
		loginToken = null;
		waiting.clear();
		receivedFps.clear();
		loginsUntold = 0;
	}

	/** SendLoginDataAsync: +1 before it sends a login, -1 once the app was told the login went out. */
	public void loginsUntold(int delta)
	{
		loginsUntold += delta;
	}

	// ------------------------------------------------------------------------------------------ used by LocalUDPDataSender

	/** Remembers the login being sent (the re-login after a lost link uses it again). */
	public synchronized void setLoginInfo(String uid, String token)
	{
		loginUserId = uid;
		loginToken = token;
		lastKeepAliveOrLogin = System.currentTimeMillis();
	}

	/** Forgets the login: no keep-alive, no re-login. */
	public synchronized void clearLoginInfo()
	{
		connected = false;
		autoRelogin = false;
		loginUserId = null;
		loginToken = null;
		waiting.clear();
	}

	/** Sends one packet (opening the socket on first use); a QoS data packet is kept until acked. */
	public int sendPacket(Protocal p)
	{
		DatagramSocket s;
		InetSocketAddress to;
		synchronized (this)
		{
			if (serverHost == null)
				return CODE_NOT_INIT;
			if (socket == null || socket.isClosed())
			{
				try
				{
					socket = new DatagramSocket();
					serverAddress = new InetSocketAddress(serverHost, serverPort);
				}
				catch (IOException e)
				{
					Log.w(TAG, "无法创建UDP socket：" + e.getMessage());
					return CODE_SEND_FAILED;
				}
				final DatagramSocket rs = socket;
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						receive(rs);
					}
				}, "im-receiver");
				t.setDaemon(true);
				t.start();
			}
			s = socket;
			to = serverAddress;
			if (p.getType() == Protocal.TYPE_DATA && p.isQoS())
			{
				Waiting w = new Waiting();
				w.p = p;
				waiting.put(p.getFp(), w);
			}
		}
		return rawSend(s, to, p);
	}

	private static int rawSend(DatagramSocket s, InetSocketAddress to, Protocal p)
	{
		try
		{
			byte[] b = p.toGsonString().getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(b, b.length, to));
			if (DEBUG)
				Log.d(TAG, "发出：" + p.toGsonString());
			return CODE_OK;
		}
		catch (Exception e)
		{
			Log.w(TAG, "UDP发送失败：" + e.getMessage());
			return CODE_SEND_FAILED;
		}
	}

	// ------------------------------------------------------------------------------------------ receiving

	private void receive(DatagramSocket s)
	{
		byte[] buf = new byte[65507];
		while (!s.isClosed())
		{
			try
			{
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				s.receive(dp);
				String json = new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8);
				if (DEBUG)
					Log.d(TAG, "收到：" + json);
				handle(Protocal.parse(json));
			}
			catch (IOException e)
			{
				if (s.isClosed())
					return;
			}
			catch (RuntimeException e)
			{
				Log.w(TAG, "无法解析的IM包：" + e.getMessage());
			}
		}
	}

	private void handle(final Protocal p)
	{
		final IMEventListener l = eventListener;
		synchronized (this)
		{
			lastReceived = System.currentTimeMillis();
		}
		switch (p.getType())
		{
			case Protocal.TYPE_LOGIN_RESPONSE:
			{
				final int code = new JSONObjectReader(p.getDataContent()).getInt("code", -1);
				synchronized (this)
				{
					connected = code == 0;
					autoRelogin = code == 0;
				}
				post(new Runnable()
				{
					public void run()
					{
						// on a phone the answer never comes before the app hears that its login went out: here it waits for that
						if (loginsUntold > 0)
						{
							post(this);
							return;
						}
						if (l != null)
							l.onLoginResponse(code);
					}
				});
				break;
			}
			case Protocal.TYPE_DATA:
			{
				if (p.isQoS())
					sendAck(p.getFp());
				synchronized (this)
				{
					if (!receivedFps.add(p.getFp()))
						return;
					if (receivedFps.size() > 500)
						receivedFps.remove(receivedFps.iterator().next());
				}
				post(new Runnable()
				{
					public void run()
					{
						if (l != null)
							l.onReceiveData(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu());
					}
				});
				break;
			}
			case Protocal.TYPE_ACK:
			{
				final boolean was;
				synchronized (this)
				{
					was = waiting.remove(p.getDataContent()) != null;
				}
				if (was)
					post(new Runnable()
					{
						public void run()
						{
							if (l != null)
								l.onMessagesBeReceived(p.getDataContent());
						}
					});
				break;
			}
			case Protocal.TYPE_ERROR:
				onError(p, l);
				break;
		}
	}

	private void onError(Protocal p, final IMEventListener l)
	{
		JSONObjectReader r = new JSONObjectReader(p.getDataContent());
		final int code = r.getInt("errorCode", -1);
		final String msg = r.getString("errorMsg");
		final Waiting refused;
		final boolean lost;
		synchronized (this)
		{
			refused = waiting.remove(p.getFp());
			lost = code == ERR_SESSION_EXPIRED && connected;
			if (code == ERR_SESSION_EXPIRED)
			{
				connected = false;
				lastKeepAliveOrLogin = 0;
				if (refused != null)
					waiting.put(refused.p.getFp(), refused);
			}
		}
		post(new Runnable()
		{
			public void run()
			{
				if (l == null)
					return;
				if (lost)
					l.onLinkLost(code);
				l.onErrorResponse(code, msg);
				if (refused != null && code != ERR_SESSION_EXPIRED)
				{
					List<Protocal> list = new ArrayList<Protocal>();
					list.add(refused.p);
					l.onMessagesLost(list);
				}
			}
		});
	}

	private void sendAck(String fp)
	{
		String me;
		synchronized (this)
		{
			me = loginUserId;
		}
		sendPacket(new Protocal(Protocal.TYPE_ACK, me, "0", fp, null, false, 0));
	}

	// ------------------------------------------------------------------------------------------ keep-alive and QoS

	private void tick()
	{
		long now = System.currentTimeMillis();
		Protocal keepAliveOrLogin = null;
		boolean linkLost = false;
		final List<Protocal> lost = new ArrayList<Protocal>();
		List<Protocal> resend = new ArrayList<Protocal>();
		synchronized (this)
		{
			if (loginUserId != null && autoRelogin && now - lastKeepAliveOrLogin >= KEEP_ALIVE_INTERVAL_MS)
			{
				lastKeepAliveOrLogin = now;
				keepAliveOrLogin = connected
					? new Protocal(Protocal.TYPE_KEEP_ALIVE, loginUserId, "0", "", null, false, 0)
					: LocalUDPDataSender.loginPacket(loginUserId, loginToken);
			}
			if (connected && now - lastReceived > LINK_TIMEOUT_MS)
			{
				connected = false;
				linkLost = true;
			}
			for (Iterator<Waiting> it = waiting.values().iterator(); it.hasNext(); )
			{
				Waiting w = it.next();
				if (now - w.sentAt < QOS_RESEND_AFTER_MS)
					continue;
				if (w.sends < QOS_MAX_SENDS)
				{
					w.sends++;
					w.sentAt = now;
					resend.add(w.p);
				}
				else
				{
					it.remove();
					lost.add(w.p);
				}
			}
		}
		if (keepAliveOrLogin != null)
			sendPacket(keepAliveOrLogin);
		for (Protocal p : resend)
			resendPacket(p);
		final IMEventListener l = eventListener;
		if (linkLost)
			post(new Runnable()
			{
				public void run()
				{
					if (l != null)
						l.onLinkLost(-1);
				}
			});
		if (!lost.isEmpty())
			post(new Runnable()
			{
				public void run()
				{
					if (l != null)
						l.onMessagesLost(lost);
				}
			});
	}

	private void resendPacket(Protocal p)
	{
		DatagramSocket s;
		InetSocketAddress to;
		synchronized (this)
		{
			s = socket;
			to = serverAddress;
		}
		if (s != null)
			rawSend(s, to, p);
	}

	private void post(Runnable r)
	{
		Handler h = handler;
		if (h != null)
			h.post(r);
	}

	/** Lenient reading of a small JSON object (missing or malformed = the default). */
	private static class JSONObjectReader
	{
		private JSONObject o;

		JSONObjectReader(String json)
		{
			try
			{
				o = new JSONObject(json);
			}
			catch (Exception e)
			{
				o = new JSONObject();
			}
		}

		int getInt(String key, int def)
		{
			return o.optInt(key, def);
		}

		String getString(String key)
		{
			return o.optString(key, "");
		}
	}
}
