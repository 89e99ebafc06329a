/*
 * Stand-in for the IM client library (package net.openmob.mobileimsdk), written from the app's calls:
 * the packet of the UDP protocol that the replacement server (stubs/server) speaks. API overview at the top
 * of net.openmob.mobileimsdk.android.ClientCoreSDK.
 */
package net.openmob.mobileimsdk.server.protocal;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * One IM packet, sent as one UTF-8 JSON datagram:
 * {@code {"type":int,"from":uid,"to":uid,"dataContent":string,"fp":string,"qos":bool,"typeu":int}}.
 */
public class Protocal
{
	/** c→s: dataContent {"loginUserId","loginToken"} */
	public static final int TYPE_LOGIN = 0;
	/** c→s every few seconds */
	public static final int TYPE_KEEP_ALIVE = 1;
	/** both ways: an app message (typeu, fp, qos) */
	public static final int TYPE_DATA = 2;
	/** both ways: dataContent = the fingerprint acknowledged */
	public static final int TYPE_ACK = 3;
	/** c→s */
	public static final int TYPE_LOGOUT = 4;
	/** s→c: dataContent {"code":0} = logged in */
	public static final int TYPE_LOGIN_RESPONSE = 50;
	/** s→c */
	public static final int TYPE_KEEP_ALIVE_RESPONSE = 51;
	/** s→c: dataContent {"errorCode","errorMsg"}, fp = the packet concerned */
	public static final int TYPE_ERROR = 52;

	private static final Gson GSON = new Gson();

	private int type;
	private String from;
	private String to;
	private String dataContent;
	private String fp;
	private boolean qos;
	private int typeu;

	public Protocal(int type, String from, String to, String dataContent, String fp, boolean qos, int typeu)
	{
		this.type = type;
		this.from = from;
		this.to = to;
		this.dataContent = dataContent;
		this.fp = fp;
		this.qos = qos;
		this.typeu = typeu;
	}

	/** A new unique message id (also used by the app as the local id of the message). */
	public static String genFingerPrint()
	{
		return UUID.randomUUID().toString();
	}

	public static Protocal parse(String json)
	{
		return GSON.fromJson(json, Protocal.class);
	}

	public String toGsonString()
	{
		return GSON.toJson(this);
	}

	public int getType()
	{
		return type;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public String getDataContent()
	{
		return dataContent;
	}

	public String getFp()
	{
		return fp;
	}

	public boolean isQoS()
	{
		return qos;
	}

	public int getTypeu()
	{
		return typeu;
	}
}
