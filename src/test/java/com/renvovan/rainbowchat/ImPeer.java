package com.renvovan.rainbowchat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.im.dto.MsgType;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Another user for the tests: a second client of the replacement server beside the app (REST login, then IM over
 * UDP, as the app's own IM library does). It sends what that user's app would send (friend, group and temp chat
 * messages, or any typeu with its body) and keeps what the server delivers to it, so a test can wait for what the
 * app's user sent. Every server DATA with QoS is acked, a keep-alive goes every 5 s. Needs
 * {@link AppDriver#ensureServer()} first; call {@link #logout()} when done (e.g. in {@code @After}).
 */
public class ImPeer
{
	private static final Gson GSON = new Gson();

	public final String uid;
	/** the nickname from the login answer */
	public final String nickname;
	private final DatagramSocket socket;
	/** received DATA (not yet taken), ACK, ERROR and LOGIN_RESPONSE packets, oldest first */
	private final List<Protocal> received = new ArrayList<>();
	private final Set<String> seenFps = new HashSet<>();

	private ImPeer(String uid, String nickname) throws IOException
	{
		this.uid = uid;
		this.nickname = nickname;
		socket = new DatagramSocket();
		socket.connect(new InetSocketAddress(System.getProperty("IM_SERVER_IP"), Integer.parseInt(System.getProperty("IM_SERVER_PORT"))));
		socket.setSoTimeout(1000);
	}

	/** REST login by uid, mail or phone, then IM login; throws when either fails. */
	public static ImPeer login(String loginName, String password) throws IOException
	{
		JsonElement authed = JsonParser.parseString(rest("submitLoginToServer", "loginName", loginName, "loginPsw", password))
				.getAsJsonObject().get("authed_info");
		if(authed == null || authed.isJsonNull())
			throw new IllegalStateException("REST login refused: " + loginName);
		JsonObject user = authed.getAsJsonObject();
		ImPeer peer = new ImPeer(user.get("user_uid").getAsString(), user.get("nickname").getAsString());
		JsonObject login = new JsonObject();
		login.addProperty("loginUserId", peer.uid);
		login.addProperty("loginToken", user.get("token").getAsString());
		Thread receiver = new Thread(peer::receive, "im-peer-" + peer.uid);
		receiver.setDaemon(true);
		receiver.start();
		peer.packet(Protocal.TYPE_LOGIN, "0", login.toString(), "", false, 0);
		Protocal r = peer.await(p -> p.getType() == Protocal.TYPE_LOGIN_RESPONSE, 5000);
		if(r == null || JsonParser.parseString(r.getDataContent()).getAsJsonObject().get("code").getAsInt() != 0)
			throw new IllegalStateException("IM login failed: " + peer.uid);
		return peer;
	}

	/**
	 * Any REST call ({@code action} = the HttpRestHelper method name, then key, value, ...; a value may be a list or
	 * JsonElement, e.g. group "members"); returns returnValue (a JSON text when the answer is JSON), null when null.
	 */
	public static String rest(String action, Object... keyValues) throws IOException
	{
		JsonObject data = new JsonObject();
		for(int i = 0; i + 1 < keyValues.length; i += 2)
			data.add((String)keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
		HttpURLConnection c = (HttpURLConnection)new URL(http("rest")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try(OutputStream out = c.getOutputStream())
		{
			out.write(("action=" + action + "&data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try(InputStream in = c.getInputStream())
		{
			JsonElement v = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("returnValue");
			return v == null || v.isJsonNull() ? null : v.getAsString();
		}
	}

	/**
	 * A GET of the moyu JSON API as user {@code uid} (REST login for the token first), e.g. {@code "feeds/detail?feed_id=7"};
	 * returns its "data".
	 */
	public static JsonElement moyu(String uid, String password, String pathAndQuery) throws IOException
	{
		String token = JsonParser.parseString(rest("submitLoginToServer", "loginName", uid, "loginPsw", password))
				.getAsJsonObject().getAsJsonObject("authed_info").get("token").getAsString();
		HttpURLConnection c = (HttpURLConnection)new URL("http://" + System.getProperty("HTTP_SERVER_ROOT_URL") + "/api/" + pathAndQuery).openConnection();
		c.setRequestProperty("Authorization", token);
		c.setRequestProperty("useruid", uid);
		try(InputStream in = c.getInputStream())
		{
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
		}
	}

	/** Registers a new user over REST (password "123456", sex "1" male | "0" female, a mail of its own); returns the uid. */
	public static String register(String nickname, String sex) throws IOException
	{
		return rest("submitRegisterToServer", "nickname", nickname, "user_mail", Protocal.genFingerPrint() + "@example.com", "user_psw", "123456", "user_sex", sex);
	}

	/** An add-friend request (typeu 5) from this user to {@code toUid}, with the verification text {@code desc}. */
	public String requestFriend(String toUid, String desc) throws IOException
	{
		JsonObject req = new JsonObject();
		req.addProperty("localUserUid", uid);
		req.addProperty("friendUserUid", toUid);
		req.addProperty("desc", desc);
		return send(5, "0", req.toString());
	}

	/** This user asks {@code other} (logged in too) to be friends and {@code other} accepts (typeu 8); returns once both are told (10). */
	public void befriend(ImPeer other) throws IOException
	{
		requestFriend(other.uid, "");
		other.awaitData(6, 5000);
		JsonObject accept = new JsonObject();
		accept.addProperty("localUserUid", other.uid);
		accept.addProperty("friendUserUid", uid);
		other.send(8, "0", accept.toString());
		if(awaitData(10, 5000) == null || other.awaitData(10, 5000) == null)
			throw new IllegalStateException("not friends: " + uid + ", " + other.uid);
	}

	/**
	 * Uploads {@code bytes} as this user to a file controller (e.g. LocationPreviewUuserploader) under {@code fileName},
	 * with more text parts as name, value pairs (e.g. a chunk's file_md5, chunk, chunks); returns returnValue.
	 */
	public String upload(String controller, String fileName, byte[] bytes, String... more) throws IOException
	{
		String b = "----peer" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection)new URL(http(controller)).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try(OutputStream out = c.getOutputStream())
		{
			List<String> parts = new ArrayList<>(List.of("user_uid", uid, "file_name", fileName));
			parts.addAll(List.of(more));
			for(int i = 0; i + 1 < parts.size(); i += 2)
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + parts.get(i) + "\"\r\n\r\n" + parts.get(i + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try(InputStream in = c.getInputStream())
		{
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("returnValue").getAsString();
		}
	}

	/** The bytes a file controller serves (e.g. {@code ShortVideoDownloader?user_uid=..&file_name=..&file_md5=..}). */
	public static byte[] download(String controllerAndQuery) throws IOException
	{
		try(InputStream in = new URL(http(controllerAndQuery)).openStream())
		{
			return in.readAllBytes();
		}
	}

	private static String http(String controller)
	{
		return "http://" + System.getProperty("HTTP_SERVER_ROOT_URL") + "/c/" + controller;
	}

	/** Sends a DATA packet with QoS and a new fp; returns the fp (see {@link #awaitAck}). */
	public String send(int typeu, String to, String dataContent) throws IOException
	{
		String fp = Protocal.genFingerPrint();
		packet(Protocal.TYPE_DATA, to, dataContent, fp, true, typeu);
		return fp;
	}

	/** A text from this user to friend {@code friendUid} (typeu 3, MsgBody4Friend). */
	public String sendText(String friendUid, String text) throws IOException
	{
		return send(3, friendUid, GSON.toJson(MsgBody4Friend.constructFriendChatMsgBody(uid, friendUid, text, MsgType.TYPE_TEXT)));
	}

	/** A text from this user to group {@code gid} (typeu 44, MsgBody4Group, with this user's nickname). */
	public String sendGroupText(String gid, String text) throws IOException
	{
		return send(44, "0", GSON.toJson(MsgBody4Group.constructGroupChatMsgBody(MsgType.TYPE_TEXT, uid, nickname, gid, text)));
	}

	/** A temp (stranger) chat text from this user to {@code toUid} (typeu 42, MsgBody4Guest). */
	public String sendTempText(String toUid, String text) throws IOException
	{
		return send(42, "0", GSON.toJson(MsgBody4Guest.constructGuestChatMsgBody(MsgType.TYPE_TEXT, uid, nickname, toUid, text)));
	}

	/** Whether the server acked the packet {@code fp} (false: refused with ERROR, or no answer in time). */
	public boolean awaitAck(String fp, long timeoutMs)
	{
		Protocal r = await(p -> (p.getType() == Protocal.TYPE_ACK && fp.equals(p.getDataContent()))
				|| (p.getType() == Protocal.TYPE_ERROR && fp.equals(p.getFp())), timeoutMs);
		return r != null && r.getType() == Protocal.TYPE_ACK;
	}

	/** Takes the oldest received DATA of {@code typeu} (waiting up to {@code timeoutMs}); its dataContent, or null. */
	public String awaitData(int typeu, long timeoutMs)
	{
		Protocal r = await(p -> p.getType() == Protocal.TYPE_DATA && p.getTypeu() == typeu, timeoutMs);
		return r == null ? null : r.getDataContent();
	}

	/** IM logout (the server tells the friends) and the end of the receiver; nothing when logged out already. */
	public void logout() throws IOException
	{
		if(socket.isClosed())
			return;
		packet(Protocal.TYPE_LOGOUT, "0", "", "", false, 0);
		socket.close();
	}

	private Protocal await(Predicate<Protocal> match, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized(received)
		{
			for(long left = timeoutMs; left > 0; left = end - System.currentTimeMillis())
			{
				for(Iterator<Protocal> it = received.iterator(); it.hasNext(); )
				{
					Protocal p = it.next();
					if(match.test(p))
					{
						it.remove();
						return p;
					}
				}
				try
				{
					received.wait(left);
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return null;
	}

	private void packet(int type, String to, String dataContent, String fp, boolean qos, int typeu) throws IOException
	{
		byte[] b = new Protocal(type, uid, to, dataContent, fp, qos, typeu).toGsonString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length));
	}

	/** The receiver: keeps packets (a resent DATA only once), acks QoS DATA, sends the keep-alive every 5 s. */
	private void receive()
	{
		byte[] buf = new byte[65507];
		long keepAliveAt = System.currentTimeMillis() + 5000;
		while(!socket.isClosed())
		{
			try
			{
				if(System.currentTimeMillis() >= keepAliveAt)
				{
					packet(Protocal.TYPE_KEEP_ALIVE, "0", "", "", false, 0);
					keepAliveAt += 5000;
				}
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				socket.receive(dp);
				Protocal p = Protocal.parse(new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8));
				if(p.getType() == Protocal.TYPE_DATA && p.isQoS())
					packet(Protocal.TYPE_ACK, "0", p.getFp(), "", false, 0);
				if(p.getType() == Protocal.TYPE_KEEP_ALIVE_RESPONSE || (p.getType() == Protocal.TYPE_DATA && !seenFps.add(p.getFp())))
					continue;
				synchronized(received)
				{
					received.add(p);
					received.notifyAll();
				}
			}
			catch(IOException e)
			{
				// a receive timeout (1 s: time for the keep-alive), or the socket closed by logout() (the loop ends)
			}
		}
	}
}
