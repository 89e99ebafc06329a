/*
 * Wraps one HttpExchange: the constructor parses the raw query string and then the body into
 * params, which keeps repeated names as lists in arrival order. Any multipart part with a filename
 * attribute becomes file and fileName rather than a parameter. p, s, all and i read the
 * parameters, and i returns its default for any value that is not an integer. send, json and
 * notFound write the single response and then close the body stream.
 */
package replacementserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server, part "HTTP request": one exchange with its parameters parsed from the query string,
 * an application/x-www-form-urlencoded body or a multipart/form-data body (text parts become parameters,
 * the part named "file" is kept as bytes), and the ways to answer it.
 */
final class Http
{
	final HttpExchange ex;
	final Map<String, List<String>> params = new LinkedHashMap<>();
	byte[] file;
	String fileName;

	Http(HttpExchange ex) throws IOException
	{
		this.ex = ex;
		parseUrlEncoded(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
	}

	String p(String name)
	{
		List<String> v = params.get(name);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	/** A parameter trimmed, "" when absent. */
	String s(String name)
	{
		String v = p(name);
		return v == null ? "" : v.trim();
	}

	List<String> all(String name)
	{
		return params.getOrDefault(name, new ArrayList<>());
	}

	int i(String name, int def)
	{
		try
		{
			return Integer.parseInt(s(name));
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	String header(String name)
	{
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** "http://host:port" as the client reached this server, for URLs handed back to it. */
	String base()
	{
		String host = header("Host");
		return "http://" + (host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
	}

	void send(int status, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}

	void json(Object o) throws IOException
	{
		send(200, "application/json; charset=utf-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	void notFound() throws IOException
	{
		send(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private void parseUrlEncoded(String s)
	{
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private void parseMultipart(byte[] body, String boundary)
	{
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			int start = pos + delim.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), fname = attr(head, "filename");
			if (fname != null)
			{
				file = content;
				fileName = fname;
			}
			else if (name != null)
				params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key)
	{
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pat, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++)
		{
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
