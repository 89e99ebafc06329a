/*
 * Holds the in-memory state shared by the HTTP and IM handlers: users, a token-to-uid map, friend
 * requests, groups, feeds, tags, help items, share platforms, gifts and profile resources, with
 * files kept under a temp directory made at construction. The constructor seeds three users, one
 * group of all three, and four feeds, the first with a like and a comment. It also adds help
 * items, eight share icons written as solid 48x48 PNGs, and a package of three gift "1" for each
 * user. Tags, feeds, comments and help items draw their ids from one counter. A new uid is one
 * above the largest uid present and at least 100001, so every uid must parse as an integer.
 * roster, group and members build JSON maps with a fixed key order for GSON, which writes nulls
 * and leaves HTML unescaped. Online status comes from the ImServer set on im after construction
 * and is false while none is set.
 */
package replacementserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replacement server, part "store": every datum the three servers share, kept in memory (files in a temp
 * dir), plus the JSON shapes built from it. All access goes through {@code synchronized (store)}.
 */
final class Store
{
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static final class User
	{
		String uid, nickname, psw, mail = "", phone = "", sex = "1", whatsUp = "", desc = "", avatar = "";
		String registerTime = now(), updateTime = now(), latestLoginTime = "", latestLoginIp = "";
		String isAuth = "0", authType = "0", background = "";
		/** moyu profile fields saved by /api/user/saveProfile (birthday, blood_group, hometown, ...) */
		final Map<String, String> info = new LinkedHashMap<>();
		final Set<String> friends = new LinkedHashSet<>();
		final Set<String> favorites = new LinkedHashSet<>();
	}

	static final class Group
	{
		String gid, name, owner, createTime = now(), notice = "", noticeUid = "", noticeNick = "", noticeTime = "";
		/** uid -> nickname in the group ("" = none), in joining order */
		final Map<String, String> members = new LinkedHashMap<>();
	}

	static final class Feed
	{
		String id, uid, content = "", type = "0", extendType = "", extendTitle = "", extendUrl = "", location = "";
		String isPublic = "1", createTime = now(), updateTime = now();
		List<String> files = new ArrayList<>(), tags = new ArrayList<>();
		final Set<String> likes = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		final List<String[]> feedbacks = new ArrayList<>();
	}

	static final class Comment
	{
		String id, uid, content, time = now();
	}

	/** A profile photo (type "0", MyPhotoUploder) or voice intro (type "1", MyVoiceUploader). */
	static final class Resource
	{
		String id, uid, type, fileName, size, time = now();
		int views;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new LinkedHashMap<>();
	/** pending friend requests: [fromUid, toUid, desc] */
	final List<String[]> friendRequests = new ArrayList<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, Feed> feeds = new LinkedHashMap<>();
	final Map<String, String> tags = new LinkedHashMap<>();
	/** help items: [id, title, html] */
	final List<String[]> help = new ArrayList<>();
	/** share platforms: [id, name, category] ("1" shopping, "2" friends, "3" other) */
	final List<String[]> sharePlatforms = new ArrayList<>();
	/** gifts: [ident, name, price, res_drawable_id, res_dialogue] and per user ident -> count */
	final List<String[]> gifts = new ArrayList<>();
	final Map<String, Map<String, Integer>> giftPackages = new LinkedHashMap<>();
	final Map<String, Resource> resources = new LinkedHashMap<>();
	/** phones a code was "sent" to (the code is the last 4 digits of the phone) */
	final Set<String> smsPhones = new LinkedHashSet<>();
	/** the app version this server offers: [versionCode, fileSize, apkUrl] */
	final String[] latestApk = {"1", "0", ""};
	final File dir;
	ImServer im;
	private int seq = 0;

	Store() throws IOException
	{
		dir = Files.createTempDirectory("replacement-server").toFile();
		dir.deleteOnExit();
		seed();
	}

	static String now()
	{
		return LocalDateTime.now().format(TIME);
	}

	String nextId()
	{
		return String.valueOf(++seq);
	}

	String newUid()
	{
		int max = 100000;
		for (String uid : users.keySet())
			max = Math.max(max, Integer.parseInt(uid));
		return String.valueOf(max + 1);
	}

	String newToken(String uid)
	{
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid);
		return token;
	}

	User userByLoginName(String name)
	{
		if (name.isEmpty())
			return null;
		for (User u : users.values())
			if (u.uid.equals(name) || name.equalsIgnoreCase(u.mail) || name.equals(u.phone))
				return u;
		return null;
	}

	User userByPhone(String phone)
	{
		if (phone.isEmpty())
			return null;
		for (User u : users.values())
			if (phone.equals(u.phone))
				return u;
		return null;
	}

	User addUser(String nickname, String psw, String sex, String mail, String phone)
	{
		User u = new User();
		u.uid = newUid();
		u.nickname = nickname;
		u.psw = psw;
		u.sex = "0".equals(sex) ? "0" : "1";
		u.mail = mail == null ? "" : mail;
		u.phone = phone == null ? "" : phone;
		users.put(u.uid, u);
		return u;
	}

	void makeFriends(String a, String b)
	{
		users.get(a).friends.add(b);
		users.get(b).friends.add(a);
	}

	boolean online(String uid)
	{
		return im != null && im.isOnline(uid);
	}

	/** A file of a bucket (avatar, image, voice, ...) in the temp dir; names lose any path part. */
	File file(String bucket, String name)
	{
		File d = new File(dir, safe(bucket));
		d.mkdirs();
		return new File(d, safe(name == null ? "" : name));
	}

	private static String safe(String name)
	{
		String n = new File(name).getName();
		return n.equals("..") || n.equals(".") ? "_" : n;
	}

	static String md5(byte[] data)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String humanSize(long n)
	{
		return n < 1024 ? n + "B" : n < 1024 * 1024 ? (n / 1024) + "KB" : String.format("%.1fMB", n / 1048576.0);
	}

	// ------------------------------------------------------------------------------------------ JSON shapes

	/** RosterElementEntity: the REST user/friend shape; user_uid last so an array ends with {@code "}]}. */
	Map<String, Object> roster(User u)
	{
		boolean on = online(u.uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("nickname", u.nickname);
		m.put("user_sex", u.sex);
		m.put("man", "1".equals(u.sex));
		m.put("user_mail", u.mail);
		m.put("userAvatarFileName", u.avatar);
		m.put("whatsUp", u.whatsUp);
		m.put("userDesc", u.desc);
		m.put("userType", "0");
		m.put("maxFriend", "200");
		m.put("online", on);
		m.put("liveStatus", on ? 1 : 0);
		m.put("register_time", u.registerTime);
		m.put("latest_login_time", u.latestLoginTime);
		m.put("latest_login_ip", u.latestLoginIp);
		m.put("user_uid", u.uid);
		return m;
	}

	/** GroupEntity as seen by member {@code uid} (nickname_ingroup is that member's). */
	Map<String, Object> group(Group g, String uid)
	{
		User owner = users.get(g.owner);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("g_id", g.gid);
		m.put("g_name", g.name);
		m.put("g_owner_user_uid", g.owner);
		m.put("g_owner_name", owner == null ? "" : owner.nickname);
		m.put("g_member_count", String.valueOf(g.members.size()));
		m.put("create_time", g.createTime);
		m.put("g_notice", g.notice);
		m.put("g_notice_updateuid", g.noticeUid);
		m.put("g_notice_updatenick", g.noticeNick);
		m.put("g_notice_updatetime", g.noticeTime);
		m.put("nickname_ingroup", g.members.getOrDefault(uid, ""));
		return m;
	}

	/** GroupMemberEntity list of a group. */
	List<Object> members(Group g)
	{
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, String> e : g.members.entrySet())
		{
			User u = users.get(e.getKey());
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("g_id", g.gid);
			m.put("user_uid", e.getKey());
			m.put("nickname", u == null ? "" : u.nickname);
			m.put("nickname_ingroup", e.getValue());
			m.put("userAvatarFileName", u == null ? "" : u.avatar);
			list.add(m);
		}
		return list;
	}

	/** The nickname a member shows in a group: the group nickname, else the user's nickname. */
	String nickIn(Group g, String uid)
	{
		String n = g.members.get(uid);
		User u = users.get(uid);
		return n != null && !n.isEmpty() ? n : u == null ? uid : u.nickname;
	}

	// ------------------------------------------------------------------------------------------ seed data

	private void seed() throws IOException
	{
		User a = addUser("小明", "123456", "1", "xiaoming@example.com", "13800000001");
		User b = addUser("小红", "123456", "0", "xiaohong@example.com", "13800000002");
		User c = addUser("阿强", "123456", "1", "aqiang@example.com", "13800000003");
		a.whatsUp = "今天也要开心";
		b.whatsUp = "喜欢旅行和摄影";
		b.isAuth = "1";
		b.authType = "1";
		makeFriends(a.uid, b.uid);
		Group g = new Group();
		g.gid = "800001";
		g.name = "周末爬山群";
		g.owner = a.uid;
		g.members.put(a.uid, "");
		g.members.put(b.uid, "");
		g.members.put(c.uid, "");
		groups.put(g.gid, g);

		String[] tagNames = {"旅行", "美食", "摄影", "运动", "音乐"};
		for (String t : tagNames)
			tags.put(nextId(), t);
		String[][] posts = {
			{a.uid, "周末去爬山了，山顶的风景太美了！", "1"},
			{b.uid, "新学了一道红烧肉，味道还不错。", "2"},
			{b.uid, "推荐一首最近单曲循环的歌。", "5"},
			{c.uid, "今天跑了十公里，继续坚持。", "4"}};
		for (String[] p : posts)
		{
			Feed f = new Feed();
			f.id = nextId();
			f.uid = p[0];
			f.content = p[1];
			f.tags.add(p[2]);
			feeds.put(f.id, f);
		}
		Feed first = feeds.values().iterator().next();
		first.likes.add(b.uid);
		Comment cm = new Comment();
		cm.id = nextId();
		cm.uid = b.uid;
		cm.content = "好羡慕，下次带上我！";
		first.comments.add(cm);

		help.add(new String[]{nextId(), "如何注册账号？", "<p>在登录页点击“注册”，填写昵称、手机号、验证码和密码即可。</p>"});
		help.add(new String[]{nextId(), "如何添加好友？", "<p>在“发现”页点击“搜索”，输入对方的ID或邮箱后发送好友请求。</p>"});
		help.add(new String[]{nextId(), "如何创建群聊？", "<p>点击右上角“+”，选择“创建群聊”，勾选好友后确认。</p>"});
		help.add(new String[]{nextId(), "为什么要实名认证？", "<p>认证后才能在世界频道发言、评论和与陌生人聊天。</p>"});

		String[][] platforms = {{"1", "淘宝", "1"}, {"2", "天猫", "1"}, {"3", "京东", "1"}, {"4", "拼多多", "1"},
			{"5", "微信", "2"}, {"6", "QQ", "2"}, {"7", "微博", "3"}, {"8", "抖音", "3"}};
		Color[] colors = {new Color(0xFF5000), new Color(0xD9001B), new Color(0xE1251B), new Color(0xE02E24),
			new Color(0x07C160), new Color(0x12B7F5), new Color(0xE6162D), new Color(0x161823)};
		for (int i = 0; i < platforms.length; i++)
		{
			sharePlatforms.add(platforms[i]);
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D gr = img.createGraphics();
			gr.setColor(colors[i]);
			gr.fillRect(0, 0, 48, 48);
			gr.dispose();
			ImageIO.write(img, "png", file("files", "share_icon_" + platforms[i][0] + ".png"));
		}

		gifts.add(new String[]{"1", "玫瑰", "10", "gift_rose", "送你一朵玫瑰"});
		gifts.add(new String[]{"2", "蛋糕", "50", "gift_cake", "生日快乐"});
		gifts.add(new String[]{"3", "跑车", "500", "gift_car", "带你去兜风"});
		for (User u : users.values())
		{
			Map<String, Integer> pkg = new LinkedHashMap<>();
			pkg.put("1", 3);
			giftPackages.put(u.uid, pkg);
		}
	}
}
