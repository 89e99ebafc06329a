/*
 * Serves JSON endpoints by wrapping what call() returns in a {code, message, data} envelope: OK on
 * success, an ApiError's own code and text, or FAILED with the exception's text for any other
 * runtime exception. Captcha, SMS, register and reset-password work without login. The last three
 * need a sign header equal to the MD5 of the key-sorted, URL-encoded parameters plus yesterday's,
 * today's or tomorrow's date, and register and reset also need a code equal to the phone's last
 * four digits. Every other endpoint first needs an Authorization token that maps to a uid matching
 * the useruid header. It then reads or changes the shared store: feeds visible when public or
 * owned, comments, tags ranked by how many feeds use them, help entries, profiles, album,
 * certification, user search and file upload. Feed lists run newest first by reversing the store's
 * order, and pages are 1-based, using the "page" and "size" parameters.
 */
package replacementserver;

import replacementserver.Store.Comment;
import replacementserver.Store.Feed;
import replacementserver.Store.Resource;
import replacementserver.Store.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Replacement server, part "moyu JSON API": the {@code .../api/<group>/<name>} endpoints (protocol at the top
 * of {@link ReplacementServer}).
 */
final class MoyuApi
{
	static final int OK = 1000, FAILED = 1001, NOT_LOGGED_IN = 1002, BAD_SIGN = 1003, NOT_FOUND = 1004;

	private static final class ApiError extends RuntimeException
	{
		final int code;

		ApiError(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	private final Store st;

	MoyuApi(Store st)
	{
		this.st = st;
	}

	void handle(Http h, String api) throws IOException
	{
		Map<String, Object> env = new LinkedHashMap<>();
		try
		{
			Object data = call(h, api);
			env.put("code", OK);
			env.put("message", "操作成功");
			env.put("data", data);
		}
		catch (ApiError e)
		{
			env.put("code", e.code);
			env.put("message", e.getMessage());
			env.put("data", null);
		}
		catch (RuntimeException e)
		{
			env.put("code", FAILED);
			env.put("message", "请求参数不正确：" + e);
			env.put("data", null);
		}
		h.json(env);
	}

	private Object call(Http h, String api) throws IOException
	{
		switch (api)
		{
			case "common/captcha":
				return Collections.singletonMap("random", h.s("random"));
			case "sms/sendCode":
				checkSign(h);
				st.smsPhones.add(phone(h));
				return null;
			case "user/register":
				return register(h);
			case "user/resetPassword":
			{
				checkSign(h);
				User u = st.userByPhone(phone(h));
				if (u == null)
					throw new ApiError(FAILED, "该手机号尚未注册");
				checkCode(h);
				u.psw = password(h);
				return Collections.singletonMap("user_uid", u.uid);
			}
		}
		String me = auth(h);
		User my = st.users.get(me);
		switch (api)
		{
			case "feeds/random":
			{
				List<Feed> list = publicFeeds(null);
				Collections.shuffle(list);
				return feedBeans(list.subList(0, Math.min(h.i("limit", 10), list.size())), me);
			}
			case "feeds/list":
				return feedBeans(page(publicFeeds(h.p("tag")), h), me);
			case "user/feeds":
			{
				String uid = h.p("user_uid") == null ? me : h.s("user_uid");
				List<Feed> list = new ArrayList<>();
				for (Feed f : newestFirst())
					if (f.uid.equals(uid) && (uid.equals(me) || "1".equals(f.isPublic)))
						list.add(f);
				List<Object> out = new ArrayList<>();
				for (Feed f : page(list, h))
					out.add(circleBean(f));
				return out;
			}
			case "feeds/detail":
				return feedDetail(visibleFeed(h.s("feed_id"), me), me);
			case "feeds/like":
			{
				Feed f = visibleFeed(h.s("feed_id"), me);
				if ("1".equals(h.s("cancel")))
					f.likes.remove(me);
				else
					f.likes.add(me);
				return Collections.singletonMap("like_count", String.valueOf(f.likes.size()));
			}
			case "feeds/favorite":
			{
				visibleFeed(h.s("feed_id"), me);
				if ("1".equals(h.s("cancel")))
					my.favorites.remove(h.s("feed_id"));
				else
					my.favorites.add(h.s("feed_id"));
				return null;
			}
			case "feeds/likeUsers":
			{
				List<Object> out = new ArrayList<>();
				for (String uid : visibleFeed(h.s("feed_id"), me).likes)
				{
					User u = st.users.get(uid);
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("user_uid", uid);
					m.put("nickname", u.nickname);
					m.put("user_avatar_file_name", u.avatar);
					out.add(m);
				}
				return out;
			}
			case "feeds/create":
				return createFeed(h, me);
			case "feeds/setPublic":
			{
				ownFeed(h.s("feed_id"), me).isPublic = "1".equals(h.s("is_public")) ? "1" : "0";
				return null;
			}
			case "feeds/delete":
				st.feeds.remove(ownFeed(h.s("feed_id"), me).id);
				return null;
			case "feeds/feedback":
				visibleFeed(h.s("feed_id"), me).feedbacks.add(new String[]{me, h.s("type"), h.s("reason"), Store.now()});
				return null;
			case "feeds/extensionConfig":
			{
				List<Object> out = new ArrayList<>();
				for (String[] p : st.sharePlatforms)
				{
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", p[0]);
					m.put("keyword", p[1]);
					m.put("icon", h.base() + "/files/share_icon_" + p[0] + ".png");
					m.put("category", p[2]);
					out.add(m);
				}
				return out;
			}
			case "feeds/historyExtension":
			{
				List<Object> out = new ArrayList<>();
				List<String> seen = new ArrayList<>();
				for (Feed f : newestFirst())
					if (f.uid.equals(me) && !f.extendUrl.isEmpty() && !seen.contains(f.extendUrl) && out.size() < 6)
					{
						seen.add(f.extendUrl);
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("id", f.extendType);
						m.put("title", f.extendTitle);
						m.put("url", f.extendUrl);
						m.put("extend_type", f.extendType);
						out.add(m);
					}
				return out;
			}
			case "comment/list":
			{
				Feed f = visibleFeed(h.s("feed_id"), me);
				int size = Math.max(1, h.i("size", 5));
				List<Object> items = new ArrayList<>();
				for (Comment c : page(f.comments, h))
				{
					User u = st.users.get(c.uid);
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", c.id);
					m.put("user_uid", c.uid);
					m.put("nickname", u.nickname);
					m.put("user_avatar_file_name", u.avatar);
					m.put("create_time", c.time);
					m.put("content", c.content);
					items.add(m);
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("items", items);
				m.put("total_page", (f.comments.size() + size - 1) / size);
				return m;
			}
			case "comment/create":
			{
				Feed f = visibleFeed(h.s("feed_id"), me);
				if (h.s("content").isEmpty())
					throw new ApiError(FAILED, "评论内容不能为空");
				Comment c = new Comment();
				c.id = st.nextId();
				c.uid = me;
				c.content = h.s("content");
				f.comments.add(c);
				return Collections.singletonMap("id", c.id);
			}
			case "comment/delete":
				for (Feed f : st.feeds.values())
					for (Comment c : f.comments)
						if (c.id.equals(h.s("comment_id")))
						{
							if (!c.uid.equals(me) && !f.uid.equals(me))
								throw new ApiError(FAILED, "只能删除自己的评论或自己动态下的评论");
							f.comments.remove(c);
							return null;
						}
				throw new ApiError(NOT_FOUND, "评论不存在");
			case "tag/hotList":
			{
				List<String> ids = new ArrayList<>(st.tags.keySet());
				ids.sort((a, b) -> tagUse(b) - tagUse(a));
				List<Object> out = new ArrayList<>();
				for (String id : ids.subList(0, Math.min(h.i("limit", 100), ids.size())))
				{
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", id);
					m.put("name", st.tags.get(id));
					out.add(m);
				}
				return out;
			}
			case "help/list":
			{
				List<Object> items = new ArrayList<>();
				for (String[] item : page(st.help, h))
				{
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", item[0]);
					m.put("title", item[1]);
					items.add(m);
				}
				return Collections.singletonMap("items", items);
			}
			case "help/detail":
				for (String[] item : st.help)
					if (item[0].equals(h.s("id")))
					{
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("title", item[1]);
						m.put("content", item[2]);
						return m;
					}
				throw new ApiError(NOT_FOUND, "帮助条目不存在");
			case "user/profile":
				return profile(user(h.p("user_uid") == null ? me : h.s("user_uid")));
			case "user/saveProfile":
				saveProfile(h, my);
				return null;
			case "user/zone":
				return Collections.singletonMap("background", user(h.p("user_uid") == null ? me : h.s("user_uid")).background);
			case "user/zoneSetting":
				my.background = h.s("background");
				return null;
			case "user/album":
			{
				User u = user(h.p("user_uid") == null ? me : h.s("user_uid"));
				List<String> urls = new ArrayList<>();
				for (Resource r : st.resources.values())
					if (r.uid.equals(u.uid) && "0".equals(r.type))
						urls.add(h.base() + "/files/photo/" + r.fileName);
				for (Feed f : newestFirst())
					if (f.uid.equals(u.uid) && "1".equals(f.type) && "1".equals(f.isPublic))
						urls.addAll(f.files);
				return urls.subList(0, Math.min(h.i("limit", 3), urls.size()));
			}
			case "user/certification":
			{
				if (!"0".equals(my.isAuth))
					throw new ApiError(FAILED, "您已提交过认证申请，无需重复提交");
				if (h.all("file[]").isEmpty())
					throw new ApiError(FAILED, "请上传认证材料");
				// 本服务器没有人工审核：材料齐全即认证通过
				my.isAuth = "1";
				my.authType = "2".equals(h.s("type")) ? "2" : "1";
				return null;
			}
			case "search/user":
			{
				List<Object> out = new ArrayList<>();
				String kw = h.s("keyword");
				for (User u : st.users.values())
					if (!kw.isEmpty() && (u.uid.equals(kw) || u.nickname.contains(kw)))
						out.add(profile(u));
				return out;
			}
			case "file/upload":
			{
				if (h.file == null)
					throw new ApiError(FAILED, "没有收到文件");
				String ext = h.fileName != null && h.fileName.contains(".") ? h.fileName.substring(h.fileName.lastIndexOf('.')) : "";
				String name = UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
				Files.write(st.file("files", name).toPath(), h.file);
				return Collections.singletonMap("url", h.base() + "/files/" + name);
			}
		}
		throw new ApiError(NOT_FOUND, "接口不存在：" + api);
	}

	// ------------------------------------------------------------------------------------------ account

	private Object register(Http h)
	{
		checkSign(h);
		String phone = phone(h);
		if (st.userByPhone(phone) != null)
			throw new ApiError(FAILED, "该手机号已注册");
		checkCode(h);
		if (h.s("nickname").isEmpty())
			throw new ApiError(FAILED, "昵称不能为空");
		User u = st.addUser(h.s("nickname"), password(h), h.s("user_sex"), "", phone);
		return Collections.singletonMap("user_uid", u.uid);
	}

	private String phone(Http h)
	{
		String phone = h.s("phone");
		if (!phone.matches("\\d{11}"))
			throw new ApiError(FAILED, "请输入11位手机号");
		return phone;
	}

	/** There is no SMS: the code of a phone is its last 4 digits. */
	private void checkCode(Http h)
	{
		String phone = h.s("phone");
		if (!h.s("code").equals(phone.substring(phone.length() - 4)))
			throw new ApiError(FAILED, "验证码错误");
	}

	private String password(Http h)
	{
		String psw = h.p("user_psw") == null ? "" : h.p("user_psw");
		if (psw.length() < 6)
			throw new ApiError(FAILED, "密码至少6位");
		return psw;
	}

	private String auth(Http h)
	{
		String uid = st.tokens.get(h.header("Authorization"));
		if (uid == null || !uid.equals(h.header("useruid")) || !st.users.containsKey(uid))
			throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
		return uid;
	}

	/** sign = md5hex_lower(Ksort(params) + yyyyMMdd); the client's local day may be yesterday/tomorrow here. */
	private void checkSign(Http h)
	{
		Map<String, String> sorted = new TreeMap<>();
		for (String k : h.params.keySet())
			sorted.put(k, h.p(k));
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		String ksort;
		try
		{
			ksort = URLEncoder.encode(sb.toString(), "UTF-8").replace("%3D", "=").replace("%26", "&");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		for (int d = -1; d <= 1; d++)
		{
			String day = LocalDate.now().plusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE);
			if (Store.md5((ksort + day).getBytes(java.nio.charset.StandardCharsets.UTF_8)).equals(h.header("sign")))
				return;
		}
		throw new ApiError(BAD_SIGN, "签名校验失败");
	}

	private User user(String uid)
	{
		User u = st.users.get(uid);
		if (u == null)
			throw new ApiError(NOT_FOUND, "用户不存在");
		return u;
	}

	/** UserInfo (the profile the app copies into its preferences). */
	private Map<String, Object> profile(User u)
	{
		Map<String, String> in = u.info;
		String birthday = in.getOrDefault("birthday", "");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_uid", u.uid);
		m.put("nickname", u.nickname);
		m.put("user_sex", u.sex);
		m.put("user_avatar_file_name", u.avatar);
		m.put("phone", u.phone);
		m.put("user_desc", u.desc);
		m.put("level", "1");
		m.put("vip", "0");
		m.put("points", String.valueOf(10 * feedCount(u.uid)));
		m.put("coins", "0");
		m.put("is_auth", u.isAuth);
		m.put("auth_type", u.authType);
		m.put("province_code", in.getOrDefault("province_code", ""));
		m.put("city_code", in.getOrDefault("city_code", ""));
		m.put("sort", "0");
		m.put("birthday", birthday);
		String[] sign = signs(birthday);
		m.put("constellation", sign[0]);
		m.put("zodiac", sign[1]);
		m.put("constellation_name", sign[2]);
		m.put("zodiac_name", sign[3]);
		m.put("user_mail", u.mail);
		m.put("net_age", in.getOrDefault("net_age", ""));
		m.put("blood_group", in.getOrDefault("blood_group", ""));
		m.put("hometown", in.getOrDefault("hometown", ""));
		m.put("profession", in.getOrDefault("profession", ""));
		m.put("create_time", u.registerTime);
		m.put("update_time", u.updateTime);
		m.put("qq", in.getOrDefault("qq", ""));
		return m;
	}

	/** [constellation 1-12, zodiac 1-12, constellation name, zodiac name] of a yyyy-MM-dd birthday. */
	private static String[] signs(String birthday)
	{
		if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}"))
			return new String[]{"", "", "", ""};
		int y = Integer.parseInt(birthday.substring(0, 4)), mo = Integer.parseInt(birthday.substring(5, 7));
		int d = Integer.parseInt(birthday.substring(8));
		String[] stars = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
		int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
		int star = (d < firstDay[mo - 1] ? mo - 1 : mo) % 12;
		int zodiac = ((y - 4) % 12 + 12) % 12;
		return new String[]{String.valueOf(star + 1), String.valueOf(zodiac + 1), stars[star],
			"鼠牛虎兔龙蛇马羊猴鸡狗猪".substring(zodiac, zodiac + 1)};
	}

	private void saveProfile(Http h, User u)
	{
		String[] keys = {"birthday", "blood_group", "profession", "net_age", "hometown", "province_code", "city_code", "qq", "nickname", "user_sex", "motto"};
		boolean any = false;
		for (String k : keys)
		{
			if (h.p(k) == null)
				continue;
			String v = h.s(k);
			if (k.equals("birthday") && !v.matches("\\d{4}-\\d{2}-\\d{2}"))
				throw new ApiError(FAILED, "生日格式应为yyyy-MM-dd");
			if (k.equals("blood_group") && !Arrays.asList("A", "B", "AB", "O").contains(v))
				throw new ApiError(FAILED, "血型只能是A、B、AB或O");
			if (k.equals("nickname") && v.isEmpty())
				throw new ApiError(FAILED, "昵称不能为空");
			if (k.equals("nickname"))
				u.nickname = v;
			else if (k.equals("user_sex"))
				u.sex = "0".equals(v) ? "0" : "1";
			else if (k.equals("motto"))
				u.desc = v;
			else
				u.info.put(k, v);
			any = true;
		}
		if (!any)
			throw new ApiError(FAILED, "没有要保存的资料");
		u.updateTime = Store.now();
	}

	// ------------------------------------------------------------------------------------------ feeds

	private Object createFeed(Http h, String me)
	{
		Feed f = new Feed();
		f.uid = me;
		f.content = h.s("content");
		f.files = new ArrayList<>(h.all("file[]"));
		if (f.content.isEmpty() && f.files.isEmpty())
			throw new ApiError(FAILED, "发布内容不能为空");
		f.type = Arrays.asList("1", "2", "3").contains(h.s("type")) && !f.files.isEmpty() ? h.s("type") : "0";
		f.isPublic = "0".equals(h.s("is_public")) ? "0" : "1";
		f.location = h.s("location[]");
		f.extendType = h.s("extend_type");
		f.extendTitle = h.s("extend_data[title]");
		f.extendUrl = h.s("extend_data[url]");
		for (String name : h.all("tag[]"))
		{
			String id = null;
			for (Map.Entry<String, String> e : st.tags.entrySet())
				if (e.getValue().equals(name.trim()))
					id = e.getKey();
			if (id == null && !name.trim().isEmpty())
				st.tags.put(id = st.nextId(), name.trim());
			if (id != null)
				f.tags.add(id);
		}
		f.id = st.nextId();
		st.feeds.put(f.id, f);
		return Collections.singletonMap("feed_id", f.id);
	}

	private List<Feed> newestFirst()
	{
		List<Feed> list = new ArrayList<>(st.feeds.values());
		Collections.reverse(list);
		return list;
	}

	/** Public feeds, newest first, of a tag (null = all). */
	private List<Feed> publicFeeds(String tag)
	{
		List<Feed> list = new ArrayList<>();
		for (Feed f : newestFirst())
			if ("1".equals(f.isPublic) && (tag == null || tag.isEmpty() || f.tags.contains(tag)))
				list.add(f);
		return list;
	}

	private Feed visibleFeed(String id, String me)
	{
		Feed f = st.feeds.get(id);
		if (f == null || !("1".equals(f.isPublic) || f.uid.equals(me)))
			throw new ApiError(NOT_FOUND, "动态不存在或已删除");
		return f;
	}

	private Feed ownFeed(String id, String me)
	{
		Feed f = visibleFeed(id, me);
		if (!f.uid.equals(me))
			throw new ApiError(FAILED, "只能操作自己的动态");
		return f;
	}

	private int tagUse(String tagId)
	{
		int n = 0;
		for (Feed f : st.feeds.values())
			if (f.tags.contains(tagId))
				n++;
		return n;
	}

	private int feedCount(String uid)
	{
		int n = 0;
		for (Feed f : st.feeds.values())
			if (f.uid.equals(uid))
				n++;
		return n;
	}

	/** Page {@code page} (1-based) of {@code size} items. */
	private static <T> List<T> page(List<T> list, Http h)
	{
		int size = Math.max(1, h.i("size", 10)), from = (Math.max(1, h.i("page", 1)) - 1) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + size, list.size()));
	}

	private List<Object> feedBeans(List<Feed> list, String me)
	{
		List<Object> out = new ArrayList<>();
		for (Feed f : list)
		{
			Map<String, Object> m = authorFields(feedFields(f, me), st.users.get(f.uid));
			m.put("is_like", f.likes.contains(me) ? "1" : "0");
			out.add(m);
		}
		return out;
	}

	/** FeedDetail: the feed fields with the author nested in "user" and the liked flag as is_favorite. */
	private Object feedDetail(Feed f, String me)
	{
		Map<String, Object> m = feedFields(f, me);
		m.put("user", authorFields(new LinkedHashMap<>(), st.users.get(f.uid)));
		m.put("is_favorite", f.likes.contains(me) ? "1" : "0");
		return m;
	}

	/** Puts the fields of a feed's author into {@code m} (FeedsBean itself, FeedDetail's "user"). */
	private static Map<String, Object> authorFields(Map<String, Object> m, User u)
	{
		m.put("user_uid", u.uid);
		m.put("nickname", u.nickname);
		m.put("user_sex", u.sex);
		m.put("user_avatar_file_name", u.avatar);
		m.put("level", "1");
		m.put("vip", "0");
		m.put("is_auth", u.isAuth);
		m.put("auth_type", u.authType);
		return m;
	}

	private Map<String, Object> feedFields(Feed f, String me)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feed_id", f.id);
		m.put("type", f.type);
		m.put("content", f.content);
		m.put("file", f.files);
		// 没有分享链接时 extend_type / extend_data 为 null（客户端据此不显示链接行）
		boolean ext = !f.extendType.isEmpty() || !f.extendUrl.isEmpty();
		m.put("extend_type", ext ? f.extendType : null);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("title", f.extendTitle);
		data.put("url", f.extendUrl);
		m.put("extend_data", ext ? data : null);
		m.put("create_time", f.createTime);
		m.put("update_time", f.updateTime);
		m.put("comment_count", String.valueOf(f.comments.size()));
		m.put("like_count", String.valueOf(f.likes.size()));
		m.put("location", f.location);
		m.put("city_code", "");
		m.put("tag_id", f.tags.isEmpty() ? "" : f.tags.get(0));
		boolean reported = false;
		for (String[] fb : f.feedbacks)
			reported |= fb[0].equals(me);
		m.put("is_feedback", reported ? "1" : "0");
		m.put("offline", "0");
		m.put("is_public", f.isPublic);
		m.put("status", "1");
		return m;
	}

	private Object circleBean(Feed f)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feed_id", f.id);
		m.put("content", f.content);
		m.put("create_time", f.createTime);
		m.put("comment_count", String.valueOf(f.comments.size()));
		m.put("like_count", String.valueOf(f.likes.size()));
		m.put("file", f.files);
		m.put("is_public", f.isPublic);
		return m;
	}
}
