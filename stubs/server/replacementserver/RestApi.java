/*
 * Serves the HttpRestHelper "rest" actions and the upload/download controllers from the shared
 * Store; ReplacementServer calls handle or files while holding the store's lock. handle dispatches
 * on the path after the context: REST calls go through answer, which serializes a non-string
 * result into a JSON string and turns any RuntimeException into success false, and uploads go
 * through upload, which requires the multipart file and answers HTTP 400 for a Fail. Group actions
 * change Store groups and push IM notices through st.im.push. Files live in buckets reached by
 * st.file(bucket, name). Chunked uploads collect numbered parts in "<md5>.parts" and join them,
 * then check the md5, once chunks 1..n are all present with no gap.
 */
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import replacementserver.Store.Group;
import replacementserver.Store.Resource;
import replacementserver.Store.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Replacement server, part "REST + files": the {@code <ctx>/rest} actions of HttpRestHelper and the
 * upload/download controllers under {@code <ctx>/} (protocol at the top of {@link ReplacementServer}).
 */
final class RestApi
{
	private static final class Fail extends RuntimeException
	{
		Fail(String message)
		{
			super(message);
		}
	}

	private final Store st;

	RestApi(Store st)
	{
		this.st = st;
	}

	/** {@code sub} = the path after the context segment, e.g. "rest", "MsgImageUploader", "clause/privacy.html". */
	void handle(Http h, String sub) throws IOException
	{
		if (sub.startsWith("clause/"))
		{
			clause(h, sub.substring(7));
			return;
		}
		switch (sub)
		{
			case "rest":
				answer(h, () -> action(h.s("action"), data(h), h));
				return;
			case "UserAvatarUploader":
				upload(h, () -> {
					User u = uploader(h);
					u.avatar = u.uid + "_" + Store.md5(h.file) + ".jpg";
					save("avatar", u.avatar, h.file);
					return u.avatar;
				});
				return;
			case "MsgImageUploader":
				upload(h, () -> {
					uploader(h);
					save("image", name(h), h.file);
					save("image", "th_" + name(h), thumbnail(h.file));
					return name(h);
				});
				return;
			case "MsgVoiceUploader":
				upload(h, () -> simpleUpload(h, "voice"));
				return;
			case "LocationPreviewUuserploader":
				upload(h, () -> simpleUpload(h, "location"));
				return;
			case "ShortVideoThumbUploader":
				upload(h, () -> simpleUpload(h, "svthumb"));
				return;
			case "MyPhotoUploder":
				upload(h, () -> resourceUpload(h, "0", "photo"));
				return;
			case "MyVoiceUploader":
				upload(h, () -> resourceUpload(h, "1", "pvoice"));
				return;
			case "BigFileUploader":
				upload(h, () -> chunk(h, "bigfile"));
				return;
			case "ShortVideoUploader":
				upload(h, () -> chunk(h, "shortvideo"));
				return;
			case "UserAvatarDownloader":
			{
				User u = st.users.get(h.s("user_uid"));
				String name = !h.s("file_name").isEmpty() ? h.s("file_name") : u == null ? "" : u.avatar;
				download(h, "avatar", name);
				return;
			}
			case "BinaryDownloader":
				binary(h);
				return;
			case "BigFileDownloader":
				download(h, "bigfile", h.s("file_md5"));
				return;
			case "ShortVideoDownloader":
				download(h, "shortvideo", h.s("file_md5"));
				return;
			case "ShortVideoThumbDownloader":
				download(h, "svthumb", h.s("file_name"));
				return;
		}
		h.notFound();
	}

	/** {@code /files/<name>} (moyu uploads, share icons) and {@code /files/<bucket>/<name>}. */
	void files(Http h, String rest) throws IOException
	{
		int slash = rest.indexOf('/');
		download(h, slash < 0 ? "files" : rest.substring(0, slash), rest.substring(slash + 1));
	}

	// ------------------------------------------------------------------------------------------ REST

	private interface Call
	{
		Object run() throws IOException;
	}

	private void answer(Http h, Call call) throws IOException
	{
		Map<String, Object> out = new LinkedHashMap<>();
		try
		{
			Object rv = call.run();
			out.put("success", true);
			out.put("returnValue", rv == null || rv instanceof String ? rv : Store.GSON.toJson(rv));
		}
		catch (RuntimeException e)
		{
			out.put("success", false);
			out.put("returnValue", e.getMessage());
		}
		h.json(out);
	}

	private static JsonObject data(Http h)
	{
		try
		{
			JsonElement e = JsonParser.parseString(h.s("data"));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
		catch (RuntimeException e)
		{
			throw new Fail("data 不是JSON对象");
		}
	}

	/** A named argument as given (passwords), "" when absent or null. */
	private static String raw(JsonObject d, String key)
	{
		JsonElement e = d.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A named argument as trimmed text ("" when absent or null). */
	private static String a(JsonObject d, String key)
	{
		JsonElement e = d.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
	}

	private User user(String uid)
	{
		User u = st.users.get(uid);
		if (u == null)
			throw new Fail("用户不存在：" + uid);
		return u;
	}

	private Group group(String gid)
	{
		Group g = st.groups.get(gid);
		if (g == null)
			throw new Fail("群不存在：" + gid);
		return g;
	}

	private Object action(String action, JsonObject d, Http h)
	{
		switch (action)
		{
			case "submitLoginToServer":
			{
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("update_info", updateInfo(a(d, "clientVersion")));
				User u = st.userByLoginName(a(d, "loginName"));
				Map<String, Object> authed = null;
				if (u != null && !raw(d, "loginPsw").isEmpty() && u.psw.equals(raw(d, "loginPsw")))
				{
					u.latestLoginTime = Store.now();
					u.latestLoginIp = h.ex.getRemoteAddress().getAddress().getHostAddress();
					authed = st.roster(u);
					authed.put("token", st.newToken(u.uid));
					authed.put("mustVersion4A", "0");
					authed.put("mustVersionDesc4A", "");
				}
				m.put("authed_info", authed);
				return m;
			}
			case "submitLogoutToServer":
				st.tokens.values().removeIf(uid -> uid.equals(a(d, "uid")));
				return "1";
			case "submitRegisterToServer":
			{
				String mail = a(d, "user_mail").toLowerCase();
				if (a(d, "nickname").isEmpty() || !mail.contains("@") || raw(d, "user_psw").isEmpty())
					throw new Fail("昵称、邮箱和密码不能为空");
				if (st.userByLoginName(mail) != null)
					return "0";
				return st.addUser(a(d, "nickname"), raw(d, "user_psw"), a(d, "user_sex"), mail, "").uid;
			}
			case "submitCheckUpdateToServer":
				return updateInfo(a(d, "clientVersion"));
			case "submitGetRandomFindFriendsToServer":
			{
				List<User> found = new ArrayList<>();
				for (User u : st.users.values())
					if (!u.uid.equals(a(d, "uid"))
						&& (a(d, "male").equals("-1") || a(d, "male").isEmpty() || a(d, "male").equals(u.sex))
						&& (a(d, "online").equals("-1") || a(d, "online").isEmpty() || a(d, "online").equals(st.online(u.uid) ? "1" : "0")))
						found.add(u);
				Collections.shuffle(found);
				List<Object> out = new ArrayList<>();
				for (User u : found.subList(0, Math.min(20, found.size())))
					out.add(st.roster(u));
				return out;
			}
			case "submitGetRosterToServer":
			{
				List<Object> out = new ArrayList<>();
				for (String f : user(a(d, "uid")).friends)
					out.add(st.roster(st.users.get(f)));
				return out;
			}
			case "submitGetFriendInfoToServer":
			{
				User u = "true".equals(a(d, "byMail")) ? st.userByLoginName(a(d, "mail").toLowerCase()) : st.users.get(a(d, "uid"));
				if (u != null && "true".equals(a(d, "byMail")) && !u.mail.equalsIgnoreCase(a(d, "mail")))
					u = null;
				return u == null ? null : st.roster(u);
			}
			case "submitUserPasswordModifiyToServer":
			{
				User u = user(a(d, "uid"));
				if (!u.psw.equals(raw(d, "oldPsw")))
					return "2";
				if (raw(d, "newPsw").isEmpty())
					throw new Fail("新密码不能为空");
				u.psw = raw(d, "newPsw");
				return "1";
			}
			case "submitUserBaseInfoModifiyToServer":
			{
				User u = user(a(d, "uid"));
				if (a(d, "nickName").isEmpty())
					throw new Fail("昵称不能为空");
				u.nickname = a(d, "nickName");
				u.sex = "0".equals(a(d, "sex")) ? "0" : "1";
				return "1";
			}
			case "submitUserWhatsUpModifiyToServer":
				user(a(d, "uid")).whatsUp = a(d, "whatsUp");
				return "1";
			case "submitUserOtherCaptionModifiyToServer":
				user(a(d, "uid")).desc = a(d, "otherCaption");
				return "1";
			case "queryBigFileInfoFromServer":
			{
				String bucket = "1".equals(a(d, "fileType")) ? "shortvideo" : "bigfile";
				int parts = contiguousParts(bucket, a(d, "fileMd5"));
				Map<String, Object> m = new LinkedHashMap<>();
				boolean whole = st.file(bucket, a(d, "fileMd5")).isFile();
				m.put("retCode", whole ? "1" : parts > 0 ? "2" : "0");
				m.put("chunkCount", whole || parts == 0 ? "0" : String.valueOf(parts + 1));
				return m;
			}
			case "queryProfileResourceFromServer":
			{
				List<Object> out = new ArrayList<>();
				for (Resource r : st.resources.values())
					if (r.uid.equals(a(d, "uid")) && r.type.equals(a(d, "resType")))
						out.add(new Object[]{r.id, r.uid, r.type, r.fileName, r.size, String.valueOf(r.views), r.time});
				return out;
			}
			case "deleteProfileResourceFromServer":
			{
				Resource r = st.resources.get(a(d, "resourceId"));
				if (r == null)
					return "0";
				st.resources.remove(r.id);
				st.file("0".equals(r.type) ? "photo" : "pvoice", r.fileName).delete();
				return "1";
			}
			case "submitGetGiftsMetaFromServer":
			{
				List<Object> out = new ArrayList<>();
				for (String[] g : st.gifts)
				{
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("gift_ident", g[0]);
					m.put("gift_name", g[1]);
					m.put("price", g[2]);
					m.put("res_drawable_id", g[3]);
					m.put("res_dialogue", g[4]);
					out.add(m);
				}
				return out;
			}
			case "submitGetGiftsInPackageFromServer":
			{
				List<Object> out = new ArrayList<>();
				for (Map.Entry<String, Integer> e : st.giftPackages.getOrDefault(user(a(d, "uid")).uid, Collections.emptyMap()).entrySet())
				{
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("gift_ident", e.getKey());
					m.put("gift_count", String.valueOf(e.getValue()));
					out.add(m);
				}
				return out;
			}
		}
		return groupAction(action, d);
	}

	private Object groupAction(String action, JsonObject d)
	{
		switch (action)
		{
			case "submitGetGroupsListFromServer":
			{
				List<Object> out = new ArrayList<>();
				for (Group g : st.groups.values())
					if (g.members.containsKey(a(d, "uid")))
						out.add(st.group(g, a(d, "uid")));
				return out;
			}
			case "submitGetGroupInfoToServer":
			{
				Group g = st.groups.get(a(d, "gid"));
				return g == null || !g.members.containsKey(a(d, "uid")) ? null : st.group(g, a(d, "uid"));
			}
			case "submitGetGroupMembersListFromServer":
				return st.members(group(a(d, "gid")));
			case "submitCreateGroupToServer":
			{
				String owner = user(a(d, "ownerUid")).uid;
				Group g = new Group();
				g.owner = owner;
				g.members.put(owner, "");
				JsonArray members = d.has("members") && d.get("members").isJsonArray() ? d.getAsJsonArray("members") : new JsonArray();
				for (JsonElement e : members)
					if (e.isJsonObject() && st.users.containsKey(a(e.getAsJsonObject(), "user_uid")))
						g.members.put(a(e.getAsJsonObject(), "user_uid"), "");
				if (g.members.size() < 2)
					return null;
				List<String> names = new ArrayList<>();
				for (String uid : g.members.keySet())
					if (names.size() < 3)
						names.add(st.users.get(uid).nickname);
				g.name = String.join("、", names);
				int max = 800000;
				for (String gid : st.groups.keySet())
					max = Math.max(max, Integer.parseInt(gid));
				g.gid = String.valueOf(max + 1);
				st.groups.put(g.gid, g);
				for (String uid : g.members.keySet())
					if (!uid.equals(owner))
						st.im.push(uid, ImServer.T_GROUP_INVITED, invited(g, uid, owner, a(d, "ownerNickName")));
				return st.group(g, owner);
			}
			case "submitDeleteOrQuitGroupToServer":
			{
				Group g = st.groups.get(a(d, "gid"));
				String op = a(d, "opUid");
				List<String> uids = rowUids(d);
				if (g == null || !g.members.containsKey(op) || uids.isEmpty())
					return "2";
				if (uids.size() == 1 && uids.get(0).equals(op))
				{
					if (op.equals(g.owner))
						return "2";
					g.members.remove(op);
					sysInfo(g, null, nick(a(d, "opNickName"), op) + "退出了群聊");
					return "1";
				}
				if (!op.equals(g.owner) || uids.contains(op))
					return "2";
				List<String> names = new ArrayList<>();
				for (String uid : uids)
					if (g.members.containsKey(uid))
					{
						names.add(st.nickIn(g, uid));
						g.members.remove(uid);
						st.im.push(uid, ImServer.T_GROUP_REMOVED, groupEvent(g, op, a(d, "opNickName")));
					}
				sysInfo(g, op, nick(a(d, "opNickName"), op) + "将" + String.join("、", names) + "移出了群聊");
				return "1";
			}
			case "submitInviteToGroupToServer":
			{
				Group g = st.groups.get(a(d, "gid"));
				String op = a(d, "opUid");
				if (g == null || !g.members.containsKey(op))
					return "2";
				List<String> added = new ArrayList<>(), names = new ArrayList<>();
				for (String uid : rowUids(d))
					if (st.users.containsKey(uid) && !g.members.containsKey(uid))
					{
						added.add(uid);
						names.add(st.users.get(uid).nickname);
					}
				if (added.isEmpty())
					return "2";
				sysInfo(g, op, nick(a(d, "opNickName"), op) + "邀请" + String.join("、", names) + "加入了群聊");
				for (String uid : added)
				{
					g.members.put(uid, "");
					st.im.push(uid, ImServer.T_GROUP_INVITED, invited(g, uid, op, a(d, "opNickName")));
				}
				return "1";
			}
			case "submitTransferGroupToServer":
			{
				Group g = group(a(d, "gid"));
				String owner = a(d, "ownerUid"), to = a(d, "newOwnerUid");
				if (!owner.equals(g.owner))
					return "2";
				if (!g.members.containsKey(to) || to.equals(owner))
					return "3";
				g.owner = to;
				sysInfo(g, owner, st.nickIn(g, owner) + "将群主转让给了" + nick(a(d, "newOwnerNickName"), to));
				return "1";
			}
			case "submitGroupNameModifiyToServer":
			{
				Group g = group(a(d, "gid"));
				String uid = a(d, "uid");
				if (!uid.equals(g.owner) || a(d, "newGroupName").isEmpty())
					return "2";
				g.name = a(d, "newGroupName");
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("changedByUid", uid);
				m.put("changedByNickName", nick(a(d, "nickName"), uid));
				m.put("gid", g.gid);
				m.put("newGroupName", g.name);
				for (String member : g.members.keySet())
					if (!member.equals(uid))
						st.im.push(member, ImServer.T_GROUP_RENAMED, Store.GSON.toJson(m));
				return "1";
			}
			case "submitGroupNickNameModifiyToServer":
			{
				Group g = group(a(d, "gid"));
				if (!g.members.containsKey(a(d, "uid")))
					return "2";
				g.members.put(a(d, "uid"), a(d, "newNickNameInGroup"));
				return "1";
			}
			case "submitGroupNoticeModifiyToServer":
			{
				Group g = group(a(d, "gid"));
				String uid = a(d, "uid");
				if (!uid.equals(g.owner))
					return "2";
				g.notice = a(d, "newNotice");
				g.noticeUid = uid;
				g.noticeNick = st.nickIn(g, uid);
				g.noticeTime = Store.now();
				return "1";
			}
			case "submitDismissGroupToServer":
			{
				Group g = group(a(d, "gid"));
				String uid = a(d, "uid");
				if (!uid.equals(g.owner))
					return "2";
				st.groups.remove(g.gid);
				for (String member : g.members.keySet())
					if (!member.equals(uid))
						st.im.push(member, ImServer.T_GROUP_DISMISSED, groupEvent(g, uid, a(d, "nickName")));
				return "1";
			}
		}
		throw new Fail("未知的action：" + action);
	}

	private Map<String, Object> updateInfo(String clientVersion)
	{
		int client;
		try
		{
			client = Integer.parseInt(clientVersion);
		}
		catch (NumberFormatException e)
		{
			client = 0;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("needUpdate", !st.latestApk[2].isEmpty() && client < Integer.parseInt(st.latestApk[0]));
		m.put("latestClientAPKVercionCode", st.latestApk[0]);
		m.put("latestClientAPKFileSize", st.latestApk[1]);
		m.put("latestClientAPKURL", st.latestApk[2]);
		return m;
	}

	/** The uids of the [gid, uid, nick] rows in "members". */
	private static List<String> rowUids(JsonObject d)
	{
		List<String> uids = new ArrayList<>();
		if (d.has("members") && d.get("members").isJsonArray())
			for (JsonElement row : d.getAsJsonArray("members"))
				if (row.isJsonArray() && row.getAsJsonArray().size() > 1)
					uids.add(row.getAsJsonArray().get(1).getAsString());
		return uids;
	}

	private String nick(String given, String uid)
	{
		return !given.isEmpty() ? given : st.users.containsKey(uid) ? st.users.get(uid).nickname : uid;
	}

	private String invited(Group g, String uid, String op, String opNick)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("inviteUid", op);
		m.put("inviteNickName", nick(opNick, op));
		m.put("groupInfo", st.group(g, uid));
		return Store.GSON.toJson(m);
	}

	private String groupEvent(Group g, String op, String opNick)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("gid", g.gid);
		m.put("g_name", g.name);
		m.put("opUid", op);
		m.put("opNickName", nick(opNick, op));
		return Store.GSON.toJson(m);
	}

	/** A system line (MsgBody4Group, ty 90) pushed to every member but {@code except}. */
	private void sysInfo(Group g, String except, String text)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ty", 90);
		m.put("f", "0");
		m.put("t", g.gid);
		m.put("nickName", "系统");
		m.put("m", text);
		for (String uid : g.members.keySet())
			if (!uid.equals(except))
				st.im.push(uid, ImServer.T_GROUP_SYSINFO, Store.GSON.toJson(m));
	}

	// ------------------------------------------------------------------------------------------ files

	private void upload(Http h, Call call) throws IOException
	{
		Map<String, Object> out = new LinkedHashMap<>();
		int status = 200;
		try
		{
			if (h.file == null)
				throw new Fail("没有收到文件（multipart 的 file 部分）");
			out.put("success", true);
			out.put("returnValue", call.run());
		}
		catch (Fail e)
		{
			status = 400;
			out.put("success", false);
			out.put("returnValue", e.getMessage());
		}
		h.send(status, "application/json; charset=utf-8", Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private User uploader(Http h)
	{
		return user(h.s("user_uid"));
	}

	private static String name(Http h)
	{
		String n = new File(h.s("file_name")).getName();
		if (n.isEmpty())
			throw new Fail("file_name 不能为空");
		return n;
	}

	private void save(String bucket, String name, byte[] data) throws IOException
	{
		Files.write(st.file(bucket, name).toPath(), data);
	}

	private String simpleUpload(Http h, String bucket) throws IOException
	{
		uploader(h);
		save(bucket, name(h), h.file);
		return name(h);
	}

	private String resourceUpload(Http h, String type, String bucket) throws IOException
	{
		Resource r = new Resource();
		r.uid = uploader(h).uid;
		r.id = st.nextId();
		r.type = type;
		r.fileName = name(h);
		r.size = Store.humanSize(h.file.length);
		save(bucket, r.fileName, h.file);
		st.resources.put(r.id, r);
		return r.id;
	}

	/** One chunk (1-based "chunk" of "chunks") of the file "file_md5"; "1" once the whole file is there. */
	private String chunk(Http h, String bucket) throws IOException
	{
		uploader(h);
		String md5 = h.s("file_md5");
		int chunk = h.i("chunk", 0), chunks = h.i("chunks", 0);
		if (!md5.matches("[0-9a-fA-F]{32}") || chunk < 1 || chunk > chunks)
			throw new Fail("file_md5、chunk、chunks 参数不正确");
		File parts = st.file(bucket, md5 + ".parts");
		parts.mkdirs();
		Files.write(new File(parts, String.valueOf(chunk)).toPath(), h.file);
		if (contiguousParts(bucket, md5) < chunks)
			return "0";
		File whole = st.file(bucket, md5);
		try (OutputStream os = new FileOutputStream(whole))
		{
			for (int i = 1; i <= chunks; i++)
				os.write(Files.readAllBytes(new File(parts, String.valueOf(i)).toPath()));
		}
		for (File f : parts.listFiles())
			f.delete();
		parts.delete();
		if (!Store.md5(Files.readAllBytes(whole.toPath())).equalsIgnoreCase(md5))
		{
			whole.delete();
			throw new Fail("文件MD5校验失败，请重新上传");
		}
		return "1";
	}

	/** How many chunks 1..n of a file are stored without a gap. */
	private int contiguousParts(String bucket, String md5)
	{
		File parts = st.file(bucket, md5 + ".parts");
		int n = 0;
		while (new File(parts, String.valueOf(n + 1)).isFile())
			n++;
		return n;
	}

	private void binary(Http h) throws IOException
	{
		switch (h.s("action"))
		{
			case "image_d":
				download(h, "image", h.s("file_name"));
				return;
			case "voice_d":
				download(h, "voice", h.s("file_name"));
				return;
			case "location_d":
				download(h, "location", h.s("file_name"));
				return;
			case "photo_d":
				download(h, "photo", h.s("file_name"));
				return;
			case "pvoice_d":
				for (Resource r : st.resources.values())
					if ("1".equals(r.type) && r.fileName.equals(h.s("file_name")))
						r.views++;
				download(h, "pvoice", h.s("file_name"));
				return;
			case "gavartar_d":
			{
				Group g = st.groups.get(h.s("file_name").replace(".jpg", ""));
				if (g == null)
					h.notFound();
				else
					h.send(200, "image/jpeg", groupAvatar(g));
				return;
			}
		}
		h.notFound();
	}

	private void download(Http h, String bucket, String name) throws IOException
	{
		File f = st.file(bucket, name);
		if (name.isEmpty() || !f.isFile())
		{
			h.notFound();
			return;
		}
		if ("1".equals(h.s("need_dump")) || bucket.equals("bigfile"))
			h.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
				+ (h.s("file_name").isEmpty() ? name : new File(h.s("file_name")).getName()) + "\"");
		h.send(200, contentType(name), Files.readAllBytes(f.toPath()));
	}

	private static String contentType(String name)
	{
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext)
		{
			case "jpg":
			case "jpeg":
				return "image/jpeg";
			case "png":
				return "image/png";
			case "gif":
				return "image/gif";
			case "mp3":
				return "audio/mpeg";
			case "amr":
				return "audio/amr";
			case "mp4":
				return "video/mp4";
			default:
				return "application/octet-stream";
		}
	}

	/** A copy no larger than 200 px (the original bytes when they are not an image Java can read). */
	private static byte[] thumbnail(byte[] data) throws IOException
	{
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null || Math.max(img.getWidth(), img.getHeight()) <= 200)
			return data;
		double k = 200.0 / Math.max(img.getWidth(), img.getHeight());
		BufferedImage th = new BufferedImage((int) Math.max(1, img.getWidth() * k), (int) Math.max(1, img.getHeight() * k), BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = th.createGraphics();
		gr.drawImage(img, 0, 0, th.getWidth(), th.getHeight(), null);
		gr.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(th, "jpg", out);
		return out.toByteArray();
	}

	/** The group avatar: the avatars of the first 4 members in a 2x2 grid (a colour per member without one). */
	private byte[] groupAvatar(Group g) throws IOException
	{
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = img.createGraphics();
		gr.setColor(Color.WHITE);
		gr.fillRect(0, 0, 100, 100);
		int i = 0;
		for (String uid : g.members.keySet())
		{
			if (i == 4)
				break;
			int x = (i % 2) * 50, y = (i / 2) * 50;
			File f = st.file("avatar", st.users.get(uid).avatar);
			BufferedImage av = f.isFile() ? ImageIO.read(f) : null;
			if (av != null)
				gr.drawImage(av, x + 1, y + 1, 48, 48, null);
			else
			{
				gr.setColor(Color.getHSBColor((uid.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
				gr.fillRect(x + 1, y + 1, 48, 48);
			}
			i++;
		}
		gr.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static void clause(Http h, String page) throws IOException
	{
		String key = page.replace(".html", "").replace("_cn", "");
		Map<String, String> titles = new LinkedHashMap<>();
		titles.put("agreement", "用户协议");
		titles.put("privacy", "隐私政策");
		titles.put("privacyandagreement", "用户协议与隐私政策");
		titles.put("qna", "常见问题");
		String title = titles.get(key);
		if (title == null)
		{
			h.notFound();
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
			+ "</h2><p>本页面为测试服务器提供的占位内容，正式条款以运营方发布的版本为准。</p></body></html>";
		h.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
