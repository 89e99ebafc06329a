/*
 * A loopback-bound UDP server that exchanges JSON packets, with a daemon receiver thread and a
 * once-per-second timer that both run their work while locked on the shared store. A login whose
 * token maps to its uid opens a session keyed by uid; every later packet is matched to a uid by
 * its sender address, and unknown senders get a not-logged-in error except on ACK and LOGOUT. QoS
 * packets sent to an online user wait in the pending map under "uid|fp" until an ACK carrying that
 * fp arrives. The tick resends them every 3 seconds, up to three sends in all, or until the
 * session ends, then drops them or, when marked, queues them in the offline list that the next
 * login flushes. Incoming QoS DATA packets are de-duplicated by a per-session set of fingerprints;
 * data() routes by typeu and returns a refusal reason, which turns into an error packet instead of
 * an ACK.
 */
package replacementserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import replacementserver.Store.Group;
import replacementserver.Store.User;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Replacement server, part "IM over UDP": sessions, keep-alive, QoS acks and resends, offline messages and
 * the server side of the app's typeu messages (protocol and typeu table at the top of {@link ReplacementServer}).
 */
final class ImServer
{
	static final int LOGIN = 0, KEEP_ALIVE = 1, DATA = 2, ACK = 3, LOGOUT = 4;
	static final int LOGIN_RESPONSE = 50, KEEP_ALIVE_RESPONSE = 51, ERROR = 52;
	static final int ERR_NOT_LOGGED_IN = 301, ERR_REJECTED = 302;

	static final int T_FRIEND_CHAT = 3, T_ADD_FRIEND_REQUEST = 5, T_FRIEND_REQUEST_TO_B = 6, T_ADD_FRIEND_ERROR = 7;
	static final int T_ACCEPT_FRIEND = 8, T_REJECT_FRIEND = 9, T_NEW_FRIEND = 10, T_FRIEND_REJECTED = 11;
	static final int T_ONLINE = 12, T_OFFLINE = 13, T_TEMP_CHAT_IN = 42, T_TEMP_CHAT = 43, T_GROUP_CHAT_IN = 44, T_GROUP_CHAT = 45;
	static final int T_GROUP_INVITED = 46, T_GROUP_RENAMED = 47, T_GROUP_REMOVED = 48, T_GROUP_DISMISSED = 49, T_GROUP_SYSINFO = 50;

	static final long SESSION_TIMEOUT_MS = 15000, RESEND_AFTER_MS = 3000;
	static final int MAX_SENDS = 3;

	private static final class Session
	{
		SocketAddress addr;
		long lastSeen = System.currentTimeMillis();
		final Set<String> seenFps = new LinkedHashSet<>();
	}

	private static final class Pending
	{
		String uid;
		JsonObject packet;
		boolean storeOffline;
		int sends = 1;
		long sentAt = System.currentTimeMillis();
	}

	private final Store st;
	private final DatagramSocket socket;
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, Pending> pending = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> offline = new LinkedHashMap<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final Thread receiver;

	ImServer(Store st, int port) throws IOException
	{
		this.st = st;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		receiver = new Thread(this::receive, "im-server");
		receiver.setDaemon(true);
		receiver.start();
		timer.scheduleAtFixedRate(() -> {
			synchronized (st)
			{
				tick();
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	int port()
	{
		return socket.getLocalPort();
	}

	void stop()
	{
		timer.shutdownNow();
		socket.close();
	}

	boolean isOnline(String uid)
	{
		return sessions.containsKey(uid);
	}

	/** A server notice (QoS, kept for the next login when the user is offline). */
	void push(String to, int typeu, String content)
	{
		deliver(to, packet(DATA, "0", to, content, UUID.randomUUID().toString(), true, typeu), true);
	}

	// ------------------------------------------------------------------------------------------ packets

	private static JsonObject packet(int type, String from, String to, String content, String fp, boolean qos, int typeu)
	{
		JsonObject p = new JsonObject();
		p.addProperty("type", type);
		p.addProperty("from", from);
		p.addProperty("to", to);
		p.addProperty("dataContent", content);
		p.addProperty("fp", fp);
		p.addProperty("qos", qos);
		p.addProperty("typeu", typeu);
		return p;
	}

	private static String str(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private void send(SocketAddress addr, JsonObject p)
	{
		byte[] b = p.toString().getBytes(StandardCharsets.UTF_8);
		try
		{
			socket.send(new DatagramPacket(b, b.length, addr));
		}
		catch (IOException e)
		{
			// 对方地址不可达：由 QoS 重发或会话超时处理
		}
	}

	/** Send to an online user (tracked for resend when QoS), else keep it offline when {@code storeOffline}. */
	private void deliver(String to, JsonObject p, boolean storeOffline)
	{
		Session s = sessions.get(to);
		if (s == null)
		{
			if (storeOffline)
				offline.computeIfAbsent(to, k -> new ArrayList<>()).add(p);
			return;
		}
		send(s.addr, p);
		if (p.get("qos").getAsBoolean())
		{
			Pending pd = new Pending();
			pd.uid = to;
			pd.packet = p;
			pd.storeOffline = storeOffline;
			pending.put(to + "|" + str(p, "fp"), pd);
		}
	}

	private void error(SocketAddress addr, int code, String msg, String fp)
	{
		JsonObject c = new JsonObject();
		c.addProperty("errorCode", code);
		c.addProperty("errorMsg", msg);
		send(addr, packet(ERROR, "0", "", c.toString(), fp, false, 0));
	}

	private void receive()
	{
		byte[] buf = new byte[65507];
		while (!socket.isClosed())
		{
			try
			{
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				socket.receive(dp);
				JsonObject p = JsonParser.parseString(new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
				synchronized (st)
				{
					handle(dp.getSocketAddress(), p);
				}
			}
			catch (IOException e)
			{
				if (socket.isClosed())
					return;
			}
			catch (RuntimeException e)
			{
				// 不是本协议的包：丢弃
			}
		}
	}

	private String uidOf(SocketAddress addr)
	{
		for (Map.Entry<String, Session> e : sessions.entrySet())
			if (e.getValue().addr.equals(addr))
				return e.getKey();
		return null;
	}

	private void handle(SocketAddress addr, JsonObject p)
	{
		int type = p.get("type").getAsInt();
		if (type == LOGIN)
		{
			login(addr, JsonParser.parseString(str(p, "dataContent")).getAsJsonObject());
			return;
		}
		String uid = uidOf(addr);
		if (uid == null)
		{
			if (type != LOGOUT && type != ACK)
				error(addr, ERR_NOT_LOGGED_IN, "未登录或会话已过期，请重新登录", str(p, "fp"));
			return;
		}
		Session s = sessions.get(uid);
		s.lastSeen = System.currentTimeMillis();
		if (type == KEEP_ALIVE)
			send(addr, packet(KEEP_ALIVE_RESPONSE, "0", uid, "", "", false, 0));
		else if (type == ACK)
			pending.remove(uid + "|" + str(p, "dataContent"));
		else if (type == LOGOUT)
			goOffline(uid);
		else if (type == DATA)
		{
			String fp = str(p, "fp");
			boolean qos = p.has("qos") && p.get("qos").getAsBoolean();
			if (qos && !s.seenFps.add(fp))
			{
				ack(addr, uid, fp);
				return;
			}
			String rejected;
			try
			{
				rejected = data(uid, p);
			}
			catch (RuntimeException e)
			{
				rejected = "消息格式不正确";
			}
			if (rejected != null)
			{
				s.seenFps.remove(fp);
				error(addr, ERR_REJECTED, rejected, fp);
				return;
			}
			if (qos)
				ack(addr, uid, fp);
			if (s.seenFps.size() > 300)
				s.seenFps.remove(s.seenFps.iterator().next());
		}
	}

	private void ack(SocketAddress addr, String uid, String fp)
	{
		send(addr, packet(ACK, "0", uid, fp, "", false, 0));
	}

	private void login(SocketAddress addr, JsonObject c)
	{
		String uid = str(c, "loginUserId");
		boolean ok = !uid.isEmpty() && uid.equals(st.tokens.get(str(c, "loginToken"))) && st.users.containsKey(uid);
		JsonObject r = new JsonObject();
		r.addProperty("code", ok ? 0 : 1);
		send(addr, packet(LOGIN_RESPONSE, "0", uid, r.toString(), "", false, 0));
		if (!ok)
			return;
		String old = uidOf(addr);
		if (old != null && !old.equals(uid))
			goOffline(old);
		boolean wasOnline = sessions.containsKey(uid);
		Session s = new Session();
		s.addr = addr;
		sessions.put(uid, s);
		if (!wasOnline)
			for (String f : st.users.get(uid).friends)
				if (sessions.containsKey(f))
					deliver(f, packet(DATA, "0", f, uid, UUID.randomUUID().toString(), false, T_ONLINE), false);
		List<JsonObject> kept = offline.remove(uid);
		if (kept != null)
			for (JsonObject p : kept)
				deliver(uid, p, true);
	}

	private void goOffline(String uid)
	{
		sessions.remove(uid);
		User u = st.users.get(uid);
		if (u != null)
			for (String f : u.friends)
				if (sessions.containsKey(f))
					deliver(f, packet(DATA, "0", f, uid, UUID.randomUUID().toString(), false, T_OFFLINE), false);
	}

	private void tick()
	{
		long now = System.currentTimeMillis();
		for (String uid : new ArrayList<>(sessions.keySet()))
			if (now - sessions.get(uid).lastSeen > SESSION_TIMEOUT_MS)
				goOffline(uid);
		for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); )
		{
			Pending pd = it.next();
			if (now - pd.sentAt < RESEND_AFTER_MS)
				continue;
			Session s = sessions.get(pd.uid);
			if (s != null && pd.sends < MAX_SENDS)
			{
				send(s.addr, pd.packet);
				pd.sends++;
				pd.sentAt = now;
				continue;
			}
			it.remove();
			if (pd.storeOffline)
				offline.computeIfAbsent(pd.uid, k -> new ArrayList<>()).add(pd.packet);
		}
	}

	// ------------------------------------------------------------------------------------------ typeu

	/** Processes a data packet from {@code from}; returns why it was refused, or null. */
	private String data(String from, JsonObject p)
	{
		int typeu = p.get("typeu").getAsInt();
		String to = str(p, "to"), content = str(p, "dataContent"), fp = str(p, "fp");
		User me = st.users.get(from);
		switch (typeu)
		{
			case T_FRIEND_CHAT:
				if (!me.friends.contains(to))
					return "对方不是你的好友";
				deliver(to, packet(DATA, from, to, content, fp, true, T_FRIEND_CHAT), true);
				return null;
			case 14: case 15: case 16: case 17: case 18: case 19: case 20:
				if (!st.users.containsKey(to))
					return "用户不存在";
				deliver(to, packet(DATA, from, to, content, fp, true, typeu), false);
				return null;
			case T_TEMP_CHAT_IN:
			{
				JsonObject body = JsonParser.parseString(content).getAsJsonObject();
				String target = str(body, "t");
				if (!st.users.containsKey(target) || target.equals(from))
					return "消息的接收者不存在";
				body.addProperty("f", from);
				body.addProperty("userAvatarFileName", me.avatar);
				if (str(body, "nickName").isEmpty())
					body.addProperty("nickName", me.nickname);
				deliver(target, packet(DATA, from, target, body.toString(), fp, true, T_TEMP_CHAT), true);
				return null;
			}
			case T_GROUP_CHAT_IN:
			{
				JsonObject body = JsonParser.parseString(content).getAsJsonObject();
				String gid = str(body, "t");
				body.addProperty("f", from);
				if ("-1".equals(gid))
				{
					for (String uid : new ArrayList<>(sessions.keySet()))
						if (!uid.equals(from))
							deliver(uid, packet(DATA, from, uid, body.toString(), fp, true, T_GROUP_CHAT), false);
					return null;
				}
				Group g = st.groups.get(gid);
				if (g == null || !g.members.containsKey(from))
					return "你已不在该群中";
				for (String uid : g.members.keySet())
					if (!uid.equals(from))
						deliver(uid, packet(DATA, from, uid, body.toString(), fp, true, T_GROUP_CHAT), true);
				return null;
			}
			case T_ADD_FRIEND_REQUEST:
			{
				JsonObject body = JsonParser.parseString(content).getAsJsonObject();
				User b = st.users.get(str(body, "friendUserUid"));
				String err = b == null ? "该用户不存在" : b.uid.equals(from) ? "不能添加自己为好友"
					: me.friends.contains(b.uid) ? b.nickname + "已经是你的好友了" : null;
				if (err != null)
				{
					push(from, T_ADD_FRIEND_ERROR, err);
					return null;
				}
				st.friendRequests.removeIf(r -> r[0].equals(from) && r[1].equals(b.uid));
				st.friendRequests.add(new String[]{from, b.uid, str(body, "desc")});
				Map<String, Object> info = st.roster(me);
				info.put("desc", str(body, "desc"));
				push(b.uid, T_FRIEND_REQUEST_TO_B, Store.GSON.toJson(info));
				return null;
			}
			case T_ACCEPT_FRIEND:
			case T_REJECT_FRIEND:
			{
				JsonObject body = JsonParser.parseString(content).getAsJsonObject();
				String a = str(body, "friendUserUid");
				boolean had = st.friendRequests.removeIf(r -> r[0].equals(a) && r[1].equals(from));
				if (!had)
				{
					push(from, T_ADD_FRIEND_ERROR, "该好友请求已失效");
					return null;
				}
				if (typeu == T_REJECT_FRIEND)
				{
					push(a, T_FRIEND_REJECTED, Store.GSON.toJson(st.roster(me)));
					return null;
				}
				st.makeFriends(a, from);
				st.friendRequests.removeIf(r -> r[0].equals(from) && r[1].equals(a));
				push(a, T_NEW_FRIEND, Store.GSON.toJson(st.roster(me)));
				push(from, T_NEW_FRIEND, Store.GSON.toJson(st.roster(st.users.get(a))));
				return null;
			}
		}
		return "不支持的消息类型：" + typeu;
	}
}
