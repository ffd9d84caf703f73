// A small working replacement of the company's web API and passport service for tests and the launcher.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the hosts of stubs/hosts on 127.0.0.1:80 from the data file: api.php by m and a, the
 * passport's /mobile/*.do, and a generated PNG for every image. One HttpServer serves every
 * Robolectric sandbox (kept in the system properties); each start gives it a fresh state.
 */
public class ApiServer implements HttpHandler {

	private static final String KEY = "stub.server.http";

	/** Every request: its query and form parameters plus _host, _path and _method. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final JSONObject data;
	private final List<JSONObject> questions = new ArrayList<JSONObject>();
	private final Map<String, String> parents = new HashMap<String, String>();
	/** email (lower case) -> {email, nick, MD5 of the password, userId} */
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private final List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();

	private ApiServer(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray q = data.getJSONArray("questions");
		for (int i = 0; i < q.length(); i++) questions.add(q.getJSONObject(i));
		JSONArray c = data.getJSONArray("categories");
		for (int i = 0; i < c.length(); i++) parents.put(c.getJSONObject(i).getString("id"), c.getJSONObject(i).getString("parent_id"));
	}

	public static ApiServer start() {
		return start(new File(System.getProperty("stub.data", "stubs/server/data.json")));
	}

	/** Starts the server once per JVM, or reuses it, and serves a new state read from data. */
	public static ApiServer start(File data) {
		try {
			ApiServer api = new ApiServer(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
			synchronized (System.getProperties()) {
				HttpServer http = (HttpServer) System.getProperties().get(KEY);
				if (http == null) {
					http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
					http.setExecutor(Executors.newFixedThreadPool(4, r -> {
						Thread t = new Thread(r, "stub-server");
						t.setDaemon(true);
						return t;
					}));
					http.start();
					System.getProperties().put(KEY, http);
				} else {
					try {
						http.removeContext("/");
					} catch (IllegalArgumentException e) {
						// no context yet
					}
				}
				http.createContext("/", api);
			}
			return api;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		String path = ex.getRequestURI().getPath();
		parse(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
			body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
		}
		parse(new String(body, StandardCharsets.UTF_8), p);
		p.put("_host", host);
		p.put("_path", path);
		p.put("_method", ex.getRequestMethod());
		requests.add(p);
		Object r;
		try {
			synchronized (this) {
				r = route(host, path, p);
			}
		} catch (Exception e) {
			// a fault in the server (e.g. a data file missing a section) drops the connection unanswered
			throw new IOException("server fault: " + e, e);
		}
		byte[] b;
		String type = "text/html; charset=utf-8";
		int code = 200;
		if (r instanceof byte[]) {
			b = (byte[]) r;
			// PNG bytes go out labelled image/png even for a .jpg or .gif path, where a real
			// server would send that file's own type.
			type = "image/png";
		} else if (r instanceof JSONObject || r instanceof String) {
			b = r.toString().getBytes(StandardCharsets.UTF_8);
			if (r instanceof JSONObject) type = "application/json; charset=utf-8";
		} else {
			code = 404;
			b = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private Object route(String host, String path, Map<String, String> p) throws Exception {
		// Any path on the image host, and any path ending in a picture extension on other hosts,
		// gets the generated picture from png whatever file is named; a real image host sends the
		// stored picture itself.
		if (host.equals("att.hudong.com") || path.toLowerCase().matches(".*\\.(png|jpe?g|gif)$")) return png(host + path);
		if (host.startsWith("passport.")) return passport(path, p);
		if (!path.equals("/api.php")) return null;
		switch (p.get("m") + "/" + p.get("a")) {
			case "app_promotion/get_image":
				return offers(p);
			case "app_promotion/get_msg":
				return ok(copy(data.getJSONArray("adverts"), "id", "title", "packagename"));
			case "category/list":
				return categories();
			case "article/list":
			case "article/new":
				return articles(p);
			case "article/view2":
				return articlePage(p.get("article_id"));
			case "business/intro":
				return ok(copy(data.getJSONObject("company"), "name", "about", "address", "logo", "phone", "location"));
			case "ask/question_list":
				return questionList(p);
			case "ask/question_add":
				return questionAdd(p);
			case "app_reserve/save":
				return booking(p);
			case "baike/baike_key_factor_statistics":
				return new JSONObject().put("status", 1).put("msg", "ok");
			default:
				return null;
		}
	}

	/** One page (page from 1, count per page) of the current offers, or past ones with isexpired=1. */
	private JSONObject offers(Map<String, String> p) throws JSONException {
		JSONArray all = data.getJSONObject("offers").getJSONArray("1".equals(p.get("isexpired")) ? "past" : "current");
		int count = num(p, "count", 10), page = Math.max(1, num(p, "page", 1));
		JSONArray v = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(all.length(), page * count); i++) {
			JSONObject o = all.getJSONObject(i);
			v.put(copy(o, "type", "title", "content", "publish_time", "views").put("id", o.getString("id"))
					.put("articleid", o.optString("articleid")).put("url", o.optString("url")).put("image_url", o.getString("image")));
		}
		return ok(v).put("count", all.length());
	}

	private JSONObject categories() throws JSONException {
		JSONArray c = data.getJSONArray("categories"), v = new JSONArray();
		for (int i = 0; i < c.length(); i++) {
			v.put(copy(c.getJSONObject(i), "id", "parent_id", "category_name").put("baike_id", site("baike_id")).put("status", 1));
		}
		return ok(v);
	}

	/** Latest articles, or those of category_id (a group takes its children's), from start, limit of them. */
	private JSONObject articles(Map<String, String> p) throws JSONException {
		JSONArray all = data.getJSONArray("articles");
		String cat = "list".equals(p.get("a")) ? p.get("category_id") : null;
		List<JSONObject> sel = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			String cid = all.getJSONObject(i).getString("cid");
			if (cat == null || cat.equals(cid) || cat.equals(parents.get(cid))) sel.add(all.getJSONObject(i));
		}
		sel.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		int start = Math.max(0, num(p, "start", 0)), limit = num(p, "limit", 10);
		JSONArray list = new JSONArray();
		for (int i = start; i < Math.min(sel.size(), start + limit); i++) {
			JSONObject a = sel.get(i);
			list.put(copy(a, "id", "title", "summary", "views").put("category_id", a.getInt("cid"))
					.put("image_url", a.getString("image")).put("last_update_date", a.getString("time")));
		}
		return ok(new JSONObject().put("count", sel.size()).put("articlelist", list));
	}

	/** The article as the HTML page the app's WebView shows; its script hands the details to artShowAction. */
	private String articlePage(String id) throws Exception {
		JSONArray all = data.getJSONArray("articles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (!a.getString("id").equals(id)) continue;
			String t = a.getString("title"), s = a.getString("summary"), img = a.getString("image");
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
					+ esc(t) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}h1{font-size:20px}"
					+ ".m{color:#999;font-size:12px}img{width:100%}</style></head><body><h1>" + esc(t) + "</h1><p class=\"m\">"
					+ esc(a.getString("time")) + " 浏览 " + a.getLong("views") + "</p><img src=\"" + esc(img)
					+ "\" onclick=\"window.artShowAction.showImg(this.src)\"><p>" + esc(s) + "</p>"
					+ "<script>window.onload=function(){var a=window.artShowAction;if(!a)return;"
					+ "a.getArticleTitle('" + enc(t) + "');a.getArticleSummary('" + enc(s) + "');"
					+ "a.getArticleDomain('" + js(String.valueOf(site("domain"))) + "');a.getArticleImageUrl('" + js(img) + "');};</script>"
					+ "</body></html>";
		}
		return null;
	}

	/** A page (page from 1, count per page) of the questions, newest added first; tags comma-separated. */
	private JSONObject questionList(Map<String, String> p) throws JSONException {
		int count = num(p, "count", 10), page = Math.max(1, num(p, "page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(questions.size(), page * count); i++) {
			JSONObject q = questions.get(i);
			list.put(copy(q, "id", "question", "usernick", "question_time", "reply_total", "tags")
					.put("referer", q.optString("referer")).put("sid", q.optString("sid")));
		}
		return ok(new JSONObject().put("list", list).put("count", questions.size()));
	}

	private JSONObject questionAdd(Map<String, String> p) throws JSONException {
		String text = p.getOrDefault("question", "").trim();
		if (text.isEmpty()) return fail("问题内容不能为空");
		int id = 0;
		for (JSONObject q : questions) id = Math.max(id, q.getInt("id"));
		String nick = "网友";
		for (String[] u : users.values()) {
			if (u[3].equals(p.get("userid"))) nick = u[1];
		}
		JSONObject q = new JSONObject().put("id", id + 1).put("question", text).put("usernick", nick)
				.put("question_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("reply_total", 0).put("tags", p.getOrDefault("tags", "")).put("referer", p.getOrDefault("product_code", ""))
				.put("sid", p.getOrDefault("sid", ""));
		questions.add(0, q);
		return ok(new JSONObject().put("id", id + 1)).put("msg", "提问成功");
	}

	private JSONObject booking(Map<String, String> p) throws JSONException {
		if (!String.valueOf(site("baike_id")).equals(p.get("baikeid"))) return fail("该企业不接受预约");
		if (p.getOrDefault("name", "").trim().isEmpty()) return fail("请填写姓名");
		if (p.getOrDefault("telephone", "").trim().isEmpty()) return fail("请填写手机号");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setLenient(false);
		String time = p.getOrDefault("time", "").trim();
		ParsePosition pos = new ParsePosition(0);
		if (f.parse(time, pos) == null || pos.getIndex() != time.length()) return fail("预约时间格式不正确，应为yyyy-MM-dd HH:mm");
		bookings.add(p);
		return ok(new JSONObject().put("id", bookings.size())).put("msg", "预约成功");
	}

	/** registerAndLogin.do keeps the account (password as its MD5, the form login.do is sent); login.do checks it. */
	private JSONObject passport(String path, Map<String, String> p) throws Exception {
		String email = p.getOrDefault("email", "").trim(), pass = p.getOrDefault("password", "");
		if (path.equals("/mobile/registerAndLogin.do")) {
			String nick = p.getOrDefault("nick", "").trim();
			if (email.isEmpty() || nick.isEmpty() || pass.isEmpty()) return fail("请输入邮箱、昵称和密码");
			if (users.containsKey(email.toLowerCase())) return fail("该邮箱已被注册");
			for (String[] u : users.values()) {
				if (u[1].equals(nick)) return fail("该昵称已被使用");
			}
			String[] u = {email, nick, md5(pass), String.valueOf(10001 + users.size())};
			users.put(email.toLowerCase(), u);
			return user(u).put("msg", "注册成功");
		}
		if (path.equals("/mobile/login.do")) {
			String[] u = users.get(email.toLowerCase());
			if (u == null || !u[2].equalsIgnoreCase(pass)) return fail("邮箱或密码错误");
			return user(u).put("msg", "登录成功");
		}
		return null;
	}

	private static JSONObject user(String[] u) throws Exception {
		return ok(new JSONObject().put("hduser", md5(u[0] + ":" + u[2] + ":" + u[3])).put("userId", u[3])
				.put("userIden", md5(u[3]).substring(0, 16)).put("userNick", u[1]));
	}

	private Object site(String key) throws JSONException {
		return data.getJSONObject("site").get(key);
	}

	private static JSONObject ok(Object value) throws JSONException {
		return new JSONObject().put("status", 1).put("msg", "").put("value", value);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("status", 0).put("msg", msg);
	}

	private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, from.get(k));
		return o;
	}

	private static JSONArray copy(JSONArray from, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < from.length(); i++) a.put(copy(from.getJSONObject(i), keys));
		return a;
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			int n = Integer.parseInt(p.get(key).trim());
			return n > 0 || key.equals("start") ? n : def;
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Adds the name=value pairs of a query or form body, URL-decoded as UTF-8. */
	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.indexOf('=') < 0) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** A 120x80 PNG of one colour taken from the key's hash. */
	static byte[] png(String key) {
		int w = 120, h = 80, c = key.hashCode();
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (0x40 + ((c >> 16) & 0x7f));
				raw[i++] = (byte) (0x40 + ((c >> 8) & 0x7f));
				raw[i++] = (byte) (0x40 + (c & 0x7f));
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
		out.writeBytes(t);
		out.writeBytes(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
