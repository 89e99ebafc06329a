/*
 * Checks the request rules of HttpRequest against an HttpServer on a loopback port chosen by the
 * system. The server's handler queues each request body and exchange, then answers 200 with
 * whatever reply holds at that moment. Each test sets reply, calls one HttpRequest method with a
 * callback that pushes its outcome onto results, then takes from the queues with a 10-second
 * timeout. Covered are GET headers and query encoding, error codes and messages, the signed POST
 * without token and uid, non-JSON answers, and multipart upload.
 */
package com.renvovan.rainbowchat.network.http.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The request rules of the moyu JSON API client, against a loopback server that records what it gets. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest
{
	private HttpServer server;
	private String base;
	/**
	 * Written on the test thread and read on the server's handler thread, hence volatile.
	 */
	private volatile String reply;
	/**
	 * Capacity 4, and add throws IllegalStateException on a full queue. No test sends more than
	 * two requests.
	 */
	private final BlockingQueue<HttpExchange> seen = new ArrayBlockingQueue<>(4);
	private final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
	private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);
	private Context context;
	private HttpRequest http;

	/** The app's server settings are read once a run: the replacement server's come first, whichever test class loads the app first. */
	@BeforeClass
	public static void server() throws Exception
	{
		AppDriver.ensureServer();
	}

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, and backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			// The body is queued before the exchange, so once a test has taken the exchange, its
			// body is already waiting in bodies.
			bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			seen.add(ex);
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// The exact response length is sent, so the client reads a fixed-length body rather
			// than a chunked one.
			ex.sendResponseHeaders(200, out.length);
			try(OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		context = RuntimeEnvironment.getApplication();
		http = new HttpRequest(context);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private RequestCallBack callBack()
	{
		// Success is stored as the string "ok" plus the parsed object, and an error as the integer
		// code plus the message. The first element therefore tells the two apart.
		return new RequestCallBack(new CallbackListener<Object>()
		{
			@Override
			public void onSuccess(Object o) { results.add(new Object[]{"ok", o}); }

			@Override
			public void onError(int code, String msg) { results.add(new Object[]{code, msg}); }
		});
	}

	private Object[] result() throws InterruptedException
	{
		// A null after 10 seconds means neither callback ran.
		Object[] r = results.poll(10, TimeUnit.SECONDS);
		assertTrue("no callback", r != null);
		return r;
	}

	@Test
	public void getSendsTokenAndUidAndEncodedQueryAndHandsOnTheEnvelope() throws Exception
	{
		PreferencesToolkits.saveToken(context, "tok123");
		PreferencesToolkits.saveUserId(context, "400001");
		reply = "{\"code\":1000,\"message\":\"\",\"data\":[{\"id\":\"7\"}]}";
		HashMap<String, String> params = new HashMap<>();
		params.put("q", "a b&c");
		http.OkHttpGetJson(base + "/api/tag/hotList", params, callBack());

		HttpExchange ex = seen.poll(10, TimeUnit.SECONDS);
		assertEquals("GET", ex.getRequestMethod());
		// The value "a b&c" is form-encoded: the space becomes + and the ampersand becomes %26,
		// giving q=a+b%26c.
		assertEquals("q=a+b%26c", ex.getRequestURI().getRawQuery());
		assertEquals("tok123", ex.getRequestHeaders().getFirst("Authorization"));
		assertEquals("400001", ex.getRequestHeaders().getFirst("useruid"));
		Object[] r = result();
		assertEquals("ok", r[0]);
		// With code 1000 the whole envelope JSONObject is handed to onSuccess, not just its data
		// member.
		assertEquals("7", ((JSONObject)r[1]).getJSONArray("data").getJSONObject(0).getString("id"));
	}

	@Test
	public void errorCodesReachOnErrorWithTheServerTextOrTheDefault() throws Exception
	{
		reply = "{\"code\":1001,\"message\":\"手机号已注册\"}";
		http.OkHttpPostJson(base + "/api/feeds/like", new HashMap<String, String>(), callBack());
		Object[] r = result();
		assertEquals(1001, r[0]);
		// Any code other than 1000 goes to onError, carrying the server's message.
		assertEquals("手机号已注册", r[1]);

		reply = "{\"code\":2000,\"message\":\" \"}";
		http.OkHttpGetJson(base + "/api/help/list", new HashMap<String, String>(), callBack());
		r = result();
		assertEquals(2000, r[0]);
		// A message of only a space counts as empty, so the default error text is given instead.
		assertEquals("服务器返回错误", r[1]);
	}

	@Test
	public void signedPostCarriesTimestampCookieAndSignOfSortedParamsAndDate() throws Exception
	{
		PreferencesToolkits.saveCookies(context, "COOKIES", "sid=9");
		reply = "{\"code\":1000,\"message\":\"ok\",\"data\":{\"user_uid\":\"400002\"}}";
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", "13800000000");
		params.put("user_psw", "p w");
		params.put("code", "1234");
		http.OkHttpPostJsonWithoutTokenAndUid(base + "/api/user/register", params, callBack());

		HttpExchange ex = seen.poll(10, TimeUnit.SECONDS);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The sign is the MD5 hex of the parameters sorted by name, joined with & and form-encoded
		// (the space in "p w" becomes +), with today's yyyyMMdd appended. Here that is
		// code=1234&phone=13800000000&user_psw=p+w followed by the date.
		assertEquals(md5("code=1234&phone=13800000000&user_psw=p+w" + today), ex.getRequestHeaders().getFirst("sign"));
		// Ten digits is a Unix time in seconds, not milliseconds.
		assertTrue(ex.getRequestHeaders().getFirst("timestamp").matches("\\d{10}"));
		assertEquals("sid=9", ex.getRequestHeaders().getFirst("cookie"));
		String body = bodies.poll(10, TimeUnit.SECONDS);
		// The body encodes the same space as %20, unlike the + used when building the sign string.
		assertTrue(body, body.contains("user_psw=p%20w") && body.contains("phone=13800000000"));
		assertEquals("400002", ((JSONObject)result()[1]).getJSONObject("data").getString("user_uid"));
	}

	@Test
	public void signedPostWithoutCodeInTheAnswerGivesMinusOne() throws Exception
	{
		reply = "<html>busy</html>";
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", "13800000000");
		http.OkHttpPostJsonWithoutTokenAndUid(base + "/api/sms/sendCode", params, callBack());
		Object[] r = result();
		// An answer that is not JSON with a code gives -1 and the default error text, on both the
		// signed and unsigned paths.
		assertEquals(-1, r[0]);
		assertEquals("服务器返回错误", r[1]);
	}

	@Test
	public void anAnswerWithoutCodeGivesMinusOne() throws Exception
	{
		reply = "<html>busy</html>";
		http.OkHttpGetJson(base + "/api/help/list", new HashMap<String, String>(), callBack());
		Object[] r = result();
		assertEquals(-1, r[0]);
		assertEquals("服务器返回错误", r[1]);
		// The same holds for the unsigned POST, not only for GET.
		http.OkHttpPostJson(base + "/api/feeds/like", new HashMap<String, String>(), callBack());
		assertEquals(-1, result()[0]);
	}

	@Test
	public void uploadSendsTheFileAndTheFieldsAsMultipart() throws Exception
	{
		File f = new File(context.getCacheDir(), "pic.jpg");
		try(FileOutputStream fos = new FileOutputStream(f)) { fos.write("JPEGDATA".getBytes(StandardCharsets.UTF_8)); }
		reply = "{\"code\":1000,\"message\":\"ok\",\"data\":{\"url\":\"http:\\/\\/h\\/a.jpg\"}}";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", "image");
		http.OkHttpPostFile(base + "/api/file/upload", params, f, callBack());

		HttpExchange ex = seen.poll(10, TimeUnit.SECONDS);
		assertTrue(ex.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data"));
		String body = bodies.poll(10, TimeUnit.SECONDS);
		// The file part is named file and carries the file's own name and raw bytes. Extra
		// parameters go alongside it as plain form fields.
		assertTrue(body, body.contains("name=\"file\"; filename=\"pic.jpg\"") && body.contains("JPEGDATA"));
		assertTrue(body, body.contains("name=\"type\"") && body.contains("image"));
		assertEquals("ok", result()[0]);
	}

	private static String md5(String s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Each byte is formatted as two lowercase hex digits, giving 32 characters that match the
		// sign header's format.
		for(byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
