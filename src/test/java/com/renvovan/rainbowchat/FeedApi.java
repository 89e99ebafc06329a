package com.renvovan.rainbowchat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A user of the feed's JSON API over HTTP (logged in by REST): reads what the app stored there and sets up feeds. */
public class FeedApi
{
	private final String uid, token;

	public FeedApi(String uid) throws IOException
	{
		this.uid = uid;
		token = JsonParser.parseString(ImPeer.rest("submitLoginToServer", "loginName", uid, "loginPsw", "123456"))
				.getAsJsonObject().getAsJsonObject("authed_info").get("token").getAsString();
	}

	/** GET (post false) or POST of /api/{@code api} with key, value, ... (a key may repeat, e.g. file[]); returns "data". */
	public JsonElement call(boolean post, String api, String... keyValues) throws IOException
	{
		StringBuilder q = new StringBuilder();
		for(int i = 0; i + 1 < keyValues.length; i += 2)
			q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection)new URL("http://" + System.getProperty("HTTP_SERVER_JQ_URL") + "/api/" + api
				+ (post ? "" : "?" + q)).openConnection();
		c.setRequestProperty("Authorization", token);
		c.setRequestProperty("useruid", uid);
		if(post)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try(OutputStream out = c.getOutputStream())
			{
				out.write(q.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try(InputStream in = c.getInputStream())
		{
			JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			if(answer.get("code").getAsInt() != 1000)
				throw new IOException(api + ": " + answer);
			return answer.get("data");
		}
	}

	/** Publishes a feed (key, value, ... as feeds/create takes them); returns its id. */
	public String publish(String content, String... more) throws IOException
	{
		String[] kv = new String[more.length + 2];
		kv[0] = "content";
		kv[1] = content;
		System.arraycopy(more, 0, kv, 2, more.length);
		return call(true, "feeds/create", kv).getAsJsonObject().get("feed_id").getAsString();
	}

	/** The feed as its detail shows it to this user (null when it is gone or hidden from this user). */
	public JsonObject feed(String feedId) throws IOException
	{
		try
		{
			return call(false, "feeds/detail", "feed_id", feedId).getAsJsonObject();
		}
		catch(IOException e)
		{
			return null;
		}
	}
}
