// The replacement backend's data and routes (see ReplacementServer): seed data from data.json, and in memory the
// devices, users, codes, tokens, third-party bindings, reads, collections, comments, questions and feedback.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Backend {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Shanghai"));
	static final int PAGE = 10;
	static final String LOGOFF = "账号在其他地方登录";

	// seed data, as in data.json
	static class Data {
		List<Column> columns;
		List<Carousel> carousel;
		List<Serve> services;
		String logo;
		Map<String, Map<String, String>> weather, aqi;
	}

	static class Column {
		String columnId, name;
		List<News> news;
	}

	static class News {
		String newId, title, source, newtime, type, video = "", body = "";
		List<String> img = new ArrayList<>();
	}

	static class Carousel {
		String newId, img;
	}

	static class Serve {
		String serveId, pid = "0", name, img, url = "";
		List<Serve> function;
	}

	// kept while the server runs
	static class User {
		String userId, phone, salt, pwHash, name = "", signature = "", image = "", token = "";
		int number;
	}

	static class Comment {
		String commentId, newId, owner, userId, name, image, content;
		long time;
	}

	static class Problem {
		String problemId, owner, title, content, time, states = "1";
		int unseen;
		final List<Map<String, Object>> msgs = new ArrayList<>();
	}

	private final Data data;
	private final Map<String, News> news = new LinkedHashMap<>();
	private final List<News> allNews = new ArrayList<>();
	final Set<String> pictures = new TreeSet<>();
	private final Path uploadDir;
	private final SecureRandom rnd = new SecureRandom();

	private final Set<String> devices = new HashSet<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> thirdParty = new HashMap<>(); // "type:uid" -> userId
	private final Map<String, String> codes = new HashMap<>(); // "phone:type" -> code
	private final Map<String, Long> codeTimes = new HashMap<>(); // "phone:type" -> when the code was sent
	final Map<String, String> sms = new HashMap<>(); // phone -> the last code texted to it (no SMS gateway here)
	private final Set<String> reads = new HashSet<>(); // "owner|newId"
	private final Map<String, List<String>> collections = new HashMap<>(); // owner -> newIds, newest first
	private final List<Comment> comments = new ArrayList<>(); // oldest first, times strictly rising
	private final Map<String, Problem> problems = new LinkedHashMap<>();
	private final List<Map<String, Object>> opinions = new ArrayList<>();
	private long lastCommentTime;
	private int nextUser = 1, nextComment = 1, nextProblem = 1, nextUpload = 1;

	Backend(Path dataFile, Path uploadDir) throws IOException {
		this.uploadDir = uploadDir;
		data = new Gson().fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Data.class);
		Comparator<News> newest = Comparator.comparingLong((News n) -> Long.parseLong(n.newtime)).reversed();
		for (Column c : data.columns) {
			c.news.sort(newest);
			for (News n : c.news) {
				news.put(n.newId, n);
				n.img.forEach(u -> pictures.add(fileName(u)));
			}
			allNews.addAll(c.news);
		}
		allNews.sort(newest);
		data.carousel.forEach(c -> pictures.add(fileName(c.img)));
		for (Serve g : data.services) {
			pictures.add(g.img);
			for (Serve f : g.function) {
				f.pid = g.serveId;
				pictures.add(f.img);
			}
		}
		pictures.add(data.logo);
	}

	static String fileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** A JSON object from key/value pairs; null values are left out of the reply. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/** The reply of a backend route (r=...), or null for an unknown route. */
	synchronized Object api(String r, Map<String, String> p, Map<String, ReplacementServer.Upload> files) throws IOException {
		switch (r) {
			case "default/login/identification": return identification();
			case "default/login/column": return m("state", 1, "message", "", "list", m("carousel", List.of(), "news", List.of(), "column", columns()));
			case "default/new/newindex": return newindex(p);
			case "default/new/read": return read(p);
			case "default/new/newmessage": return newmessage(p);
			case "default/new/collect": return toggleCollect(p);
			case "default/new/comment": return comment(p);
			case "default/new/release": return release(p);
			case "default/new/search": return search(p);
			case "default/new/serve": return m("state", 1, "message", "", "list", data.services);
			case "default/login/sendCode": return sendCode(p);
			case "default/login/register": return register(p);
			case "default/login/login": return login(p);
			case "default/login/wayslogin": return wayslogin(p);
			case "default/user/forgetphone": return forgetphone(p);
			case "default/user/forgetpassword": return forgetpassword(p);
			case "default/user/complete": return complete(p, files);
			case "default/user/logout": return logout(p);
			case "default/user/collect": return myCollection(p);
			case "default/user/commentlist": return commentlist(p);
			case "default/user/question": return question(p);
			case "default/user/problem": return problem(p);
			case "default/user/prodetails": return prodetails(p);
			case "default/user/goproblem": return goproblem(p);
			case "default/user/solve": return solve(p);
			case "default/user/newunread": return newunread(p);
			case "default/user/opinion": return opinion(p);
			case "admin/reply": return staffReply(p); // test hook: a staff reply to a question
			default: return null;
		}
	}

	// ---- identity

	private static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** The user whose userId and assoc_token are both sent and match, else null. */
	private User auth(Map<String, String> p) {
		User u = users.get(s(p, "userId"));
		String token = s(p, "assoc_token");
		return u != null && !token.isEmpty() && token.equals(u.token) ? u : null;
	}

	/** A userId was sent but its token is not the current one (logged in elsewhere or logged out). */
	private boolean stale(Map<String, String> p) {
		return !s(p, "userId").isEmpty() && auth(p) == null;
	}

	private String owner(Map<String, String> p) {
		User u = auth(p);
		return u != null ? "user:" + u.userId : "device:" + s(p, "DeviceId");
	}

	private String newId() {
		byte[] b = new byte[12];
		rnd.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static Map<String, Object> ok(String message, User u) {
		return m("state", 1, "message", message, "list", u == null ? null : info(u));
	}

	private static Map<String, Object> fail(String message) {
		return m("state", 0, "message", message);
	}

	private static Map<String, Object> logoff() {
		return m("state", -1, "message", LOGOFF);
	}

	private static Map<String, Object> info(User u) {
		return m("userId", u.userId, "name", u.name, "phone", u.phone, "signature", u.signature, "image", u.image,
				"number", u.number, "assoc_token", u.token);
	}

	private Object identification() {
		String id = newId();
		devices.add(id);
		return m("state", 1, "message", "", "DeviceId", id);
	}

	// ---- news

	private List<Object> columns() {
		List<Object> list = new ArrayList<>();
		for (Column c : data.columns)
			list.add(m("columnId", c.columnId, "name", c.name));
		return list;
	}

	private int commentCount(String newId) {
		return (int) comments.stream().filter(c -> c.newId.equals(newId)).count();
	}

	private boolean collected(String owner, String newId) {
		return collections.getOrDefault(owner, List.of()).contains(newId);
	}

	private Map<String, Object> item(News n, String owner, Object img) {
		return m("newId", n.newId, "title", n.title, "newtime", n.newtime, "source", n.source,
				"baowse", reads.contains(owner + "|" + n.newId) ? "1" : "0", "collect", collected(owner, n.newId) ? "1" : "0",
				"number", String.valueOf(commentCount(n.newId)), "type", n.type, "video", n.video, "img", img);
	}

	private static long cursor(String time) {
		try {
			return time == null || time.isBlank() ? Long.MAX_VALUE : Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	private Object newindex(Map<String, String> p) {
		String owner = owner(p), id = s(p, "columnId");
		Column col = data.columns.stream().filter(c -> c.columnId.equals(id)).findFirst().orElse(null);
		List<Object> items = new ArrayList<>(), carousel = new ArrayList<>();
		if (col != null) {
			long cursor = cursor(p.get("time"));
			col.news.stream().filter(n -> Long.parseLong(n.newtime) < cursor).limit(PAGE).forEach(n -> items.add(item(n, owner, n.img)));
		}
		for (Carousel c : data.carousel)
			carousel.add(item(news.get(c.newId), owner, c.img));
		return m("state", col == null ? 0 : 1, "message", col == null ? "栏目不存在" : "",
				"list", m("carousel", carousel, "news", items, "column", columns()));
	}

	private Map<String, Object> collectState(String owner, String newId) {
		return m("state", 1, "message", "", "list",
				m("number", String.valueOf(commentCount(newId)), "collect", collected(owner, newId) ? "1" : "0"));
	}

	private Object read(Map<String, String> p) {
		String owner = owner(p), id = s(p, "newId");
		if (!news.containsKey(id)) return fail("新闻不存在");
		reads.add(owner + "|" + id);
		return collectState(owner, id);
	}

	private Object newmessage(Map<String, String> p) {
		String id = s(p, "newId");
		return news.containsKey(id) ? collectState(owner(p), id) : fail("新闻不存在");
	}

	private Object toggleCollect(Map<String, String> p) {
		String id = s(p, "newId");
		if (!news.containsKey(id)) return fail("新闻不存在");
		List<String> list = collections.computeIfAbsent(owner(p), k -> new ArrayList<>());
		if (list.remove(id)) return m("state", 1, "message", "已取消收藏");
		list.add(0, id);
		return m("state", 1, "message", "收藏成功");
	}

	private Object myCollection(Map<String, String> p) {
		String owner = owner(p);
		List<Object> items = new ArrayList<>();
		for (String id : collections.getOrDefault(owner, List.of()))
			items.add(item(news.get(id), owner, news.get(id).img));
		return m("state", 1, "message", "", "list", items);
	}

	private Object search(Map<String, String> p) {
		String owner = owner(p), key = s(p, "search").toLowerCase();
		List<Object> items = new ArrayList<>();
		if (key.isEmpty()) return m("state", 0, "message", "请输入搜索内容", "list", m("news", items));
		for (News n : allNews)
			if (n.title.toLowerCase().contains(key) || n.body.toLowerCase().contains(key)) items.add(item(n, owner, n.img));
		return m("state", 1, "message", "", "list", m("news", items));
	}

	/** The news body page for the WebView: size 1..5 sets the font size, pattern 1 is night mode. */
	synchronized String newinfo(Map<String, String> p) {
		News n = news.get(s(p, "newId"));
		if (n == null) return null;
		if (!s(p, "DeviceId").isEmpty()) reads.add("device:" + s(p, "DeviceId") + "|" + n.newId);
		int size = 3;
		try {
			size = Math.max(1, Math.min(5, Integer.parseInt(s(p, "size"))));
		} catch (NumberFormatException ignored) {
		}
		boolean night = s(p, "pattern").equals("1");
		StringBuilder pics = new StringBuilder();
		for (String img : n.img)
			pics.append("<p><img src=\"").append(esc(img)).append("\"></p>");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(n.title) + "</title><style>body{margin:12px;line-height:1.6;font-size:" + (12 + 2 * size) + "px;"
				+ (night ? "background:#1e1e1e;color:#a0a0a0" : "background:#ffffff;color:#222222") + "}"
				+ "h1{font-size:1.3em}.src{color:#999999;font-size:.8em}img{width:100%}</style></head><body>"
				+ "<h1>" + esc(n.title) + "</h1><div class=\"src\">" + esc(n.source) + " "
				+ TIME.format(Instant.ofEpochSecond(Long.parseLong(n.newtime))).substring(0, 16) + "</div>"
				+ pics + n.body + "</body></html>";
	}

	/** The page behind a service function's url (http://media.example/service/<id>.html). */
	synchronized String servicePage(String id) {
		for (Serve g : data.services)
			for (Serve f : g.function)
				if (f.serveId.equals(id))
					return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(f.name) + "</title></head><body><h1>"
							+ esc(f.name) + "</h1><p>" + esc(g.name) + " · " + esc(f.name) + "</p></body></html>";
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- comments

	private Map<String, Object> commentReply(int state, String message, String newId, List<Object> list) {
		return m("state", state, "message", message, "commentNum", String.valueOf(commentCount(newId)), "list", list);
	}

	private Object comment(Map<String, String> p) {
		String id = s(p, "newId");
		long cursor = cursor(p.get("time"));
		List<Object> list = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0 && list.size() < PAGE; i--) {
			Comment c = comments.get(i);
			if (c.newId.equals(id) && c.time < cursor)
				list.add(m("commentId", c.commentId, "name", c.name, "time", String.valueOf(c.time), "content", c.content,
						"image", c.image, "newId", c.newId, "userId", c.userId, "states", "0"));
		}
		return commentReply(1, "", id, list);
	}

	private Object release(Map<String, String> p) {
		String id = s(p, "newId"), content = s(p, "content");
		if (!news.containsKey(id)) return commentReply(0, "新闻不存在", id, List.of());
		if (content.isEmpty()) return commentReply(0, "评论内容不能为空", id, List.of());
		User u = auth(p);
		Comment c = new Comment();
		c.commentId = String.valueOf(nextComment++);
		c.newId = id;
		c.owner = owner(p);
		c.userId = u == null ? "" : u.userId;
		c.name = u == null ? "匿名用户" : !u.name.isEmpty() ? u.name : "用户" + u.phone.substring(u.phone.length() - 4);
		c.image = u == null ? "" : u.image;
		c.content = content;
		c.time = lastCommentTime = Math.max(Instant.now().getEpochSecond(), lastCommentTime + 1);
		comments.add(c);
		return commentReply(1, "评论成功", id, List.of());
	}

	/** My comments, newest first; name is the commenter's name, img the commenter's avatar. */
	private Object commentlist(Map<String, String> p) {
		String owner = owner(p);
		List<Object> list = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.owner.equals(owner))
				list.add(m("commentId", c.commentId, "name", c.name, "time", String.valueOf(c.time), "content", c.content,
						"number", "0", "img", c.image, "newId", c.newId, "collect", collected(owner, c.newId) ? "1" : "0"));
		}
		return m("state", 1, "message", "", "list", list);
	}

	// ---- users

	private User byPhone(String phone) {
		return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	private static String hash(String salt, String password) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(h);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setPassword(User u, String password) {
		u.salt = newId();
		u.pwHash = hash(u.salt, password);
	}

	private User newUser(String phone, String password, String name) {
		User u = new User();
		u.userId = String.valueOf(nextUser++);
		u.phone = phone;
		u.name = name;
		setPassword(u, password);
		users.put(u.userId, u);
		return u;
	}

	private static String checkPhoneAndPassword(String phone, String password) {
		if (!phone.matches("1\\d{10}")) return "请输入正确的手机号";
		if (password.length() < 6 || password.length() > 14) return "密码长度为6-14位";
		return null;
	}

	private Object sendCode(Map<String, String> p) {
		String phone = s(p, "phone"), type = s(p, "type");
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
		if (type.equals("2") && byPhone(phone) == null) return fail("该手机号未注册");
		String code = String.format("%06d", rnd.nextInt(1_000_000));
		codes.put(phone + ":" + type, code);
		codeTimes.put(phone + ":" + type, System.currentTimeMillis());
		sms.put(phone, code);
		System.out.println("[sms] " + phone + " 验证码 " + code);
		return m("state", 1, "message", "验证码已发送");
	}

	/** Whether the request's code is the one texted to phone for type within 4 minutes; a right code is used up. */
	private boolean takeCode(Map<String, String> p, String phone, String type) {
		String key = phone + ":" + type;
		if (!s(p, "code").equals(codes.get(key)) || System.currentTimeMillis() - codeTimes.get(key) > 4 * 60 * 1000) return false;
		codes.remove(key);
		return true;
	}

	private Object register(Map<String, String> p) {
		String phone = s(p, "phone"), password = s(p, "password");
		String bad = checkPhoneAndPassword(phone, password);
		if (bad != null) return fail(bad);
		if (!password.equals(s(p, "rpassword"))) return fail("两次输入的密码不一致");
		if (byPhone(phone) != null) return fail("该手机号已注册");
		if (!takeCode(p, phone, "1")) return fail("验证码错误");
		User u = newUser(phone, password, "");
		u.token = newId();
		return ok("注册成功", u);
	}

	private Object login(Map<String, String> p) {
		User u = byPhone(s(p, "phone"));
		if (u == null) return fail("该手机号未注册");
		if (!u.pwHash.equals(hash(u.salt, s(p, "password")))) return fail("密码错误");
		u.token = newId();
		return ok("登录成功", u);
	}

	private Object wayslogin(Map<String, String> p) {
		User u = users.get(thirdParty.getOrDefault(s(p, "type") + ":" + s(p, "uid"), ""));
		if (s(p, "uid").isEmpty() || u == null) return fail("没有绑定手机号");
		u.token = newId();
		return ok("登录成功", u);
	}

	/** Binds a phone texted a type 1 code: (a) for a third-party account (type, uid, name), or (b) changes the phone of a logged-in user. */
	private Object forgetphone(Map<String, String> p) {
		String phone = s(p, "phone"), password = s(p, "password");
		if (!s(p, "userId").isEmpty()) {
			User u = auth(p);
			if (u == null) return logoff();
			String bad = checkPhoneAndPassword(phone, password);
			if (bad != null) return fail(bad);
			User other = byPhone(phone);
			if (other != null && other != u) return fail("该手机号已被其他账号绑定");
			if (!takeCode(p, phone, "1")) return fail("验证码错误");
			u.phone = phone;
			setPassword(u, password);
			return ok("绑定成功", u);
		}
		String bad = checkPhoneAndPassword(phone, password);
		if (bad != null) return fail(bad);
		if (s(p, "type").isEmpty() || s(p, "uid").isEmpty()) return fail("缺少第三方账号信息");
		if (!takeCode(p, phone, "1")) return fail("验证码错误");
		User u = byPhone(phone);
		if (u == null) u = newUser(phone, password, s(p, "name"));
		else setPassword(u, password);
		if (u.name.isEmpty()) u.name = s(p, "name");
		thirdParty.put(s(p, "type") + ":" + s(p, "uid"), u.userId);
		u.token = newId();
		return ok("绑定成功", u);
	}

	private Object forgetpassword(Map<String, String> p) {
		String phone = s(p, "phone"), password = s(p, "password");
		String bad = checkPhoneAndPassword(phone, password);
		if (bad != null) return fail(bad);
		User u = byPhone(phone);
		if (u == null) return fail("该手机号未注册");
		if (!takeCode(p, phone, "2")) return fail("验证码错误");
		setPassword(u, password);
		return ok("密码重置成功", null);
	}

	/** Profile update: name, signature (only when sent) and the avatar (file part "img"); the phone is not changed here. */
	private Object complete(Map<String, String> p, Map<String, ReplacementServer.Upload> files) throws IOException {
		User u = auth(p);
		if (u == null) return logoff();
		if (p.containsKey("name")) {
			if (s(p, "name").isEmpty()) return fail("昵称不能为空");
			u.name = s(p, "name");
		}
		if (p.containsKey("signature")) u.signature = s(p, "signature");
		ReplacementServer.Upload img = files.get("img");
		if (img != null && img.data.length > 0) {
			String ext = img.filename.matches(".*\\.(?i)(png|jpe?g|gif)$") ? img.filename.substring(img.filename.lastIndexOf('.')) : ".png";
			String name = "u" + u.userId + "_" + (nextUpload++) + ext.toLowerCase();
			Files.write(uploadDir.resolve(name), img.data);
			u.image = name;
		}
		return ok("保存成功", u);
	}

	private Object logout(Map<String, String> p) {
		User u = auth(p);
		if (u == null) return logoff();
		u.token = "";
		return ok("退出成功", null);
	}

	// ---- questions and feedback

	private static Map<String, Object> message(String type, String content) {
		return m("type", type, "content", content, "time", TIME.format(Instant.now()));
	}

	private Problem mine(Map<String, String> p) {
		Problem q = problems.get(s(p, "problemId"));
		return q != null && q.owner.equals(owner(p)) ? q : null;
	}

	private Object question(Map<String, String> p) {
		if (stale(p)) return logoff();
		if (s(p, "title").isEmpty()) return fail("请输入问题标题");
		Problem q = new Problem();
		q.problemId = String.valueOf(nextProblem++);
		q.owner = owner(p);
		q.title = s(p, "title");
		q.content = s(p, "content");
		q.time = TIME.format(Instant.now());
		problems.put(q.problemId, q);
		return ok("提交成功", null);
	}

	private Object problem(Map<String, String> p) {
		if (stale(p)) return logoff();
		String owner = owner(p);
		List<Object> list = new ArrayList<>();
		for (Problem q : problems.values())
			if (q.owner.equals(owner))
				list.add(0, m("problemId", q.problemId, "title", q.title, "time", q.time, "states", q.states,
						"content", q.content, "number", String.valueOf(q.unseen)));
		return m("state", 1, "message", "", "list", list);
	}

	private Object prodetails(Map<String, String> p) {
		Problem q = mine(p);
		if (q == null) return m("state", 0, "message", "问题不存在", "list", List.of());
		q.unseen = 0;
		return m("state", 1, "message", "", "list", new ArrayList<>(q.msgs));
	}

	private Object goproblem(Map<String, String> p) {
		if (stale(p)) return logoff();
		Problem q = mine(p);
		if (q == null) return fail("问题不存在");
		if (q.states.equals("2")) return fail("问题已解决，不能继续回复");
		if (s(p, "content").isEmpty()) return fail("请输入内容");
		q.msgs.add(message("2", s(p, "content")));
		return ok("发送成功", null);
	}

	private Object solve(Map<String, String> p) {
		if (stale(p)) return logoff();
		Problem q = mine(p);
		if (q == null) return fail("问题不存在");
		q.states = "2";
		return m("state", 1, "message", "问题已解决");
	}

	private Object newunread(Map<String, String> p) {
		if (stale(p)) return logoff();
		String owner = owner(p);
		int n = problems.values().stream().filter(q -> q.owner.equals(owner)).mapToInt(q -> q.unseen).sum();
		return m("state", 1, "message", "", "number", n);
	}

	private Object staffReply(Map<String, String> p) {
		Problem q = problems.get(s(p, "problemId"));
		if (q == null) return fail("问题不存在");
		if (s(p, "content").isEmpty()) return fail("请输入内容");
		q.msgs.add(message("1", s(p, "content")));
		q.unseen++;
		return ok("回复成功", null);
	}

	/** Feedback, kept with whatever DeviceId and userId come with it; nothing is authenticated. */
	private Object opinion(Map<String, String> p) {
		if (s(p, "content").isEmpty()) return fail("请输入反馈内容");
		opinions.add(m("DeviceId", s(p, "DeviceId"), "userId", s(p, "userId"), "contact", s(p, "contact"),
				"content", s(p, "content"), "time", TIME.format(Instant.now())));
		return ok("感谢您的反馈", null);
	}

	// ---- outside services

	synchronized Object weather(String city) {
		Map<String, String> w = data.weather.get(city == null ? "" : city.trim().toLowerCase());
		if (w == null) return m("errNum", -1, "errMsg", "城市不存在", "retData", m());
		return m("errNum", 0, "errMsg", "success", "retData", w);
	}

	synchronized Object pm25(String city) {
		Map<String, String> a = data.aqi.get(city == null ? "" : city.trim().toLowerCase());
		if (a == null) return m("error", "该城市还未有PM2.5数据");
		return List.of(a);
	}
}
