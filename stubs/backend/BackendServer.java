/*
 * Stand-in for the portal's back end (portal.example and api.example), which can't be had here.
 * One HTTP server for both host names on 127.0.0.1, with one in-memory store seeded from
 * seed.json: accounts, articles with browse records and favourites, coupons. Every answer is
 * computed from the request and the store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {
	private static final String API = "/index.php/api/index/";
	private static HttpServer server;
	private static Store store;

	/** Starts the server once per JVM on 127.0.0.1:port. */
	public static synchronized void start(int port) throws IOException {
		if (server == null) {
			store = new Store();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new BackendServer());
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
	}

	/** Puts the store back to the seed data. */
	public static synchronized void reset() {
		store = new Store();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (path.startsWith(API)) {
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				Map<String, Object> params = contentType != null && contentType.startsWith("multipart/form-data")
						? Multipart.parse(body, contentType) : form(new String(body, StandardCharsets.UTF_8));
				JsonObject answer;
				synchronized (BackendServer.class) {
					answer = store.call(path.substring(API.length()), params);
				}
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/")) {
				byte[] image;
				synchronized (BackendServer.class) {
					image = store.image(path.substring("/images/".length()));
				}
				if (image == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "image/png", image);
				}
			} else {
				String html;
				synchronized (BackendServer.class) {
					html = store.page(path);
				}
				send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, Object> form(String body) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** Reads multipart/form-data: text fields as Strings, file fields as byte[]. */
	static class Multipart {
		static Map<String, Object> parse(byte[] body, String contentType) {
			Map<String, Object> params = new HashMap<String, Object>();
			byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
					.getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headStart = start + boundary.length + 2;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
				int next = indexOf(body, boundary, headStart);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
				int nameAt = head.indexOf("name=\"") + 6;
				String name = head.substring(nameAt, head.indexOf('"', nameAt));
				byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				params.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
				start = next;
			}
			return params;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** The data and the rules of every call. */
	static class Store {
		private final JsonObject seed;
		private final int pageSize;
		private final List<JsonObject> articles = new ArrayList<JsonObject>();
		private final List<JsonObject> coupons = new ArrayList<JsonObject>();
		private final List<JsonObject> users = new ArrayList<JsonObject>();
		/** Browse records, oldest first: id, userId, articleId. */
		private final List<String[]> browses = new ArrayList<String[]>();
		/** Favourites, oldest first: userId, articleId. */
		private final List<String[]> favorites = new ArrayList<String[]>();
		/** Received coupons: userId, couponId, code, used ("0" or "1"). */
		private final List<String[]> received = new ArrayList<String[]>();
		private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
		private int nextId = 1000;

		Store() {
			InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			pageSize = seed.get("pageSize").getAsInt();
			for (JsonElement e : seed.getAsJsonArray("articles")) {
				articles.add(e.getAsJsonObject().deepCopy());
			}
			for (JsonElement e : seed.getAsJsonArray("coupons")) {
				coupons.add(e.getAsJsonObject().deepCopy());
			}
			for (JsonElement e : seed.getAsJsonArray("users")) {
				JsonObject user = e.getAsJsonObject().deepCopy();
				for (JsonElement c : user.remove("coupons").getAsJsonArray()) {
					JsonObject held = c.getAsJsonObject();
					received.add(new String[] { user.get("userId").getAsString(), held.get("couponId").getAsString(),
							held.get("code").getAsString(), held.get("used").getAsString() });
				}
				users.add(user);
			}
		}

		JsonObject call(String name, Map<String, Object> p) {
			JsonObject data = new JsonObject();
			String refusal = null;
			if (name.equals("getNewVersion")) {
				String uuid = text(p, "UUID");
				data.addProperty("returnUUID", uuid.isEmpty() ? UUID.randomUUID().toString() : uuid);
				String version = text(p, "appVersion");
				if (version.isEmpty()) {
					refusal = "无法识别的版本号";
				}
				int must = compareVersions(version, str(seed, "minVersion")) < 0 ? 2
						: compareVersions(version, str(seed, "latestVersion")) < 0 ? 1 : 0;
				data.addProperty("isMustUpdate", must);
				data.addProperty("newVersionAddr", must == 0 ? "" : str(seed, "newVersionAddr"));
			} else if (name.equals("getMainInfo")) {
				JsonArray recommended = new JsonArray();
				for (JsonObject a : articles) {
					if (a.get("recommend").getAsBoolean() && recommended.size() < seed.get("recommendCount").getAsInt()) {
						recommended.add(article(a));
					}
				}
				data.add("recommendArticleList", recommended);
				data.add("mainCategoryList", seed.get("categories"));
			} else if (name.equals("getMapUrl")) {
				data.addProperty("mapURL", str(seed, "mapURL"));
			} else if (name.equals("getArticleList")) {
				String sub = text(p, "subCategoryId");
				if (!subCategoryExists(sub)) {
					refusal = "该分类不存在";
				} else {
					List<JsonObject> list = new ArrayList<JsonObject>();
					JsonArray recommended = new JsonArray();
					for (JsonObject a : articles) {
						if (str(a, "subCategoryId").equals(sub)) {
							list.add(article(a));
							if (a.get("recommend").getAsBoolean()) {
								recommended.add(article(a));
							}
						}
					}
					list.sort((x, y) -> str(y, "date").compareTo(str(x, "date")));
					page(data, list, number(p, "pageNum"), "nextFlg", "commonList");
					if (text(p, "getRecommend").equals("1")) {
						data.add("recommendList", recommended);
					}
				}
			} else if (name.equals("checkUser")) {
				data.addProperty("isRegisted", userByName(text(p, "userName")) == null ? "0" : "1");
			} else if (name.equals("registerUser")) {
				if (text(p, "userName").isEmpty() || text(p, "password").isEmpty() || text(p, "userNickname").isEmpty()) {
					refusal = "请填写完整的注册信息";
				} else if (userByName(text(p, "userName")) != null) {
					refusal = "该手机号已注册";
				} else {
					JsonObject user = new JsonObject();
					user.addProperty("userId", String.valueOf(nextId++));
					user.addProperty("userName", text(p, "userName"));
					user.addProperty("password", text(p, "password"));
					user.addProperty("userNickname", text(p, "userNickname"));
					users.add(user);
					data.addProperty("userId", str(user, "userId"));
				}
			} else if (name.equals("loginUser")) {
				JsonObject user = userByName(text(p, "userName"));
				if (user == null) {
					refusal = "该手机号尚未注册";
				} else if (!str(user, "password").equalsIgnoreCase(text(p, "password"))) {
					refusal = "密码错误";
				} else {
					data.addProperty("userId", str(user, "userId"));
				}
			} else if (name.equals("setPassword")) {
				JsonObject user = userByName(text(p, "userName"));
				if (user == null) {
					refusal = "该手机号尚未注册";
				} else {
					user.addProperty("password", text(p, "password"));
				}
			} else {
				JsonObject user = userById(text(p, "userId"));
				refusal = userCall(name, p, user, data);
			}
			JsonObject answer = new JsonObject();
			if (refusal != null) {
				answer.addProperty("error_code", 400);
				answer.addProperty("error_message", refusal);
			} else {
				answer.addProperty("error_code", 200);
				answer.add("data", data);
			}
			return answer;
		}

		/** The calls about one user's data; returns the refusal, or null. */
		private String userCall(String name, Map<String, Object> p, JsonObject user, JsonObject data) {
			String userId = user == null ? "" : str(user, "userId");
			JsonObject article = articleById(text(p, "articleId"));
			JsonObject coupon = couponById(text(p, "couponId"));
			if (name.equals("setUserNickname")) {
				if (user == null) {
					return "用户不存在";
				}
				if (text(p, "userNickname").isEmpty()) {
					return "昵称不能为空";
				}
				user.addProperty("userNickname", text(p, "userNickname"));
			} else if (name.equals("getUserInfo")) {
				if (user == null) {
					return "用户不存在";
				}
				data.addProperty("userName", str(user, "userName"));
				data.addProperty("userNickname", str(user, "userNickname"));
				data.add("userImage", user.get("userImage"));
			} else if (name.equals("uploadUserImage")) {
				if (user == null) {
					return "用户不存在";
				}
				if (!(p.get("userImage") instanceof byte[])) {
					return "请选择头像图片";
				}
				String file = "user" + userId + "-" + (nextId++) + ".jpg";
				uploads.put(file, (byte[]) p.get("userImage"));
				user.addProperty("userImage", "http://api.example/images/" + file);
				data.addProperty("userImage", str(user, "userImage"));
			} else if (name.equals("addBrowse")) {
				if (user == null || article == null) {
					return user == null ? "用户不存在" : "文章不存在";
				}
				browses.removeIf(b -> b[1].equals(userId) && b[2].equals(str(article, "id")));
				browses.add(new String[] { String.valueOf(nextId++), userId, str(article, "id") });
				article.addProperty("read_count", article.get("read_count").getAsInt() + 1);
			} else if (name.equals("getBrowse")) {
				JsonArray list = new JsonArray();
				for (int i = browses.size() - 1; i >= 0; i--) {
					if (browses.get(i)[1].equals(userId)) {
						JsonObject record = new JsonObject();
						record.addProperty("id", browses.get(i)[0]);
						record.add("articleData", article(articleById(browses.get(i)[2])));
						list.add(record);
					}
				}
				data.addProperty("nextFlg", 0);
				data.add("browseList", list);
			} else if (name.equals("deleteBrowse")) {
				if (!browses.removeIf(b -> b[0].equals(text(p, "browseId")))) {
					return "浏览记录不存在";
				}
			} else if (name.equals("clearBrowse")) {
				browses.removeIf(b -> b[1].equals(userId));
			} else if (name.equals("addFavorate")) {
				if (user == null || article == null) {
					return user == null ? "用户不存在" : "文章不存在";
				}
				if (!isFavorite(userId, str(article, "id"))) {
					favorites.add(new String[] { userId, str(article, "id") });
				}
			} else if (name.equals("getFavorate")) {
				data.addProperty("isFavorated", isFavorite(userId, text(p, "articleId")) ? 1 : 0);
			} else if (name.equals("getAllFavorate")) {
				JsonArray list = new JsonArray();
				for (int i = favorites.size() - 1; i >= 0; i--) {
					if (favorites.get(i)[0].equals(userId)) {
						list.add(article(articleById(favorites.get(i)[1])));
					}
				}
				data.addProperty("nextFlg", 0);
				data.add("articleList", list);
			} else if (name.equals("deleteFavorate")) {
				favorites.removeIf(f -> f[0].equals(userId) && f[1].equals(text(p, "articleId")));
			} else if (name.equals("clearFavorate")) {
				favorites.removeIf(f -> f[0].equals(userId));
			} else if (name.equals("getCouponList")) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject c : coupons) {
					if (!expired(c)) {
						list.add(couponItem(c));
					}
				}
				page(data, list, number(p, "pageNum"), "nextFlg", "couponList");
			} else if (name.equals("getCouponInfo")) {
				if (coupon == null) {
					return "优惠券不存在";
				}
				String[] held = held(userId, str(coupon, "id"));
				JsonObject info = couponItem(coupon);
				for (String key : new String[] { "content", "method", "addr", "images" }) {
					info.add(key, coupon.get(key));
				}
				info.addProperty("coupon_code", held == null ? "" : held[2]);
				info.addProperty("is_received", held == null ? 0 : 1);
				info.addProperty("is_used", held != null && held[3].equals("1") ? 1 : 0);
				info.addProperty("is_expired", held != null && expired(coupon) ? 1 : 0);
				data.add("coupon", info);
			} else if (name.equals("receiveCoupon")) {
				if (user == null || coupon == null) {
					return user == null ? "请先登录" : "优惠券不存在";
				}
				if (held(userId, str(coupon, "id")) != null) {
					return "您已领取过该优惠券";
				}
				if (expired(coupon)) {
					return "该优惠券已过期";
				}
				if (coupon.get("num").getAsInt() <= 0) {
					return "该优惠券已领完";
				}
				coupon.addProperty("num", coupon.get("num").getAsInt() - 1);
				received.add(new String[] { userId, str(coupon, "id"), "FT" + str(coupon, "id") + "-" + (nextId++), "0" });
			} else if (name.equals("useCoupon")) {
				String[] held = coupon == null ? null : held(userId, str(coupon, "id"));
				if (held == null) {
					return "您尚未领取该优惠券";
				}
				if (held[3].equals("1")) {
					return "该优惠券已使用";
				}
				if (expired(coupon)) {
					return "该优惠券已过期";
				}
				held[3] = "1";
			} else if (name.equals("getMyCouponList")) {
				Map<String, List<JsonObject>> lists = new LinkedHashMap<String, List<JsonObject>>();
				for (String state : new String[] { "unUsed", "used", "expired" }) {
					lists.put(state, new ArrayList<JsonObject>());
				}
				for (String[] held : received) {
					if (held[0].equals(userId)) {
						JsonObject c = couponById(held[1]);
						String state = held[3].equals("1") ? "used" : expired(c) ? "expired" : "unUsed";
						lists.get(state).add(couponItem(c));
					}
				}
				for (Map.Entry<String, List<JsonObject>> e : lists.entrySet()) {
					page(data, e.getValue(), number(p, e.getKey() + "PageNum"), e.getKey() + "NextFlg",
							e.getKey() + "CouponList");
				}
			} else {
				return "未知的接口";
			}
			return null;
		}

		byte[] image(String file) {
			if (file.equals("placeholder.png")) {
				try {
					return readAll(BackendServer.class.getResourceAsStream("/placeholder.png"));
				} catch (IOException e) {
					return null;
				}
			}
			return uploads.get(file);
		}

		/** The article pages, the culture map and the download page. */
		String page(String path) {
			if (path.startsWith("/article/") && articleById(path.substring(9)) != null) {
				JsonObject a = articleById(path.substring(9));
				return "<html><body><h1>" + str(a, "title") + "</h1><p>" + str(a, "date") + "</p><p>" + str(a, "summary")
						+ "</p></body></html>";
			}
			if (path.equals("/map")) {
				return "<html><body><h1>文化地图</h1></body></html>";
			}
			if (path.equals("/download") || path.equals("/index.php/download")) {
				return "<html><body><h1>下载</h1></body></html>";
			}
			return null;
		}

		private void page(JsonObject data, List<JsonObject> list, int pageNum, String flagKey, String listKey) {
			JsonArray items = new JsonArray();
			for (int i = pageNum * pageSize; i < Math.min(list.size(), (pageNum + 1) * pageSize); i++) {
				items.add(list.get(i));
			}
			data.addProperty(flagKey, list.size() > (pageNum + 1) * pageSize ? 1 : 0);
			data.add(listKey, items);
		}

		private JsonObject article(JsonObject a) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "id", "title", "summary", "date", "read_count" }) {
				item.add(key, a.get(key));
			}
			item.addProperty("image", "http://portal.example/images/placeholder.png");
			item.addProperty("url", "http://portal.example/article/" + str(a, "id"));
			return item;
		}

		private JsonObject couponItem(JsonObject c) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "id", "name", "start_time", "end_time", "num" }) {
				item.add(key, c.get(key));
			}
			item.add("head_image", c.getAsJsonArray("images").get(0));
			return item;
		}

		private boolean expired(JsonObject coupon) {
			return str(coupon, "end_time").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
		}

		private boolean subCategoryExists(String id) {
			for (JsonElement c : seed.getAsJsonArray("categories")) {
				for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subCategoryList")) {
					if (str(s.getAsJsonObject(), "id").equals(id)) {
						return true;
					}
				}
			}
			return false;
		}

		private boolean isFavorite(String userId, String articleId) {
			for (String[] f : favorites) {
				if (f[0].equals(userId) && f[1].equals(articleId)) {
					return true;
				}
			}
			return false;
		}

		private String[] held(String userId, String couponId) {
			for (String[] h : received) {
				if (h[0].equals(userId) && h[1].equals(couponId)) {
					return h;
				}
			}
			return null;
		}

		private JsonObject userByName(String userName) {
			return find(users, "userName", userName);
		}

		private JsonObject userById(String userId) {
			return find(users, "userId", userId);
		}

		private JsonObject articleById(String id) {
			return find(articles, "id", id);
		}

		private JsonObject couponById(String id) {
			return find(coupons, "id", id);
		}

		private static JsonObject find(List<JsonObject> list, String key, String value) {
			for (JsonObject o : list) {
				if (str(o, key).equals(value)) {
					return o;
				}
			}
			return null;
		}

		private static String str(JsonObject o, String key) {
			return o.get(key).getAsString();
		}

		private static String text(Map<String, Object> p, String key) {
			Object value = p.get(key);
			return value instanceof String ? (String) value : "";
		}

		private static int number(Map<String, Object> p, String key) {
			try {
				return Integer.parseInt(text(p, key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		static int compareVersions(String a, String b) {
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
				if (d != 0) {
					return d;
				}
			}
			return 0;
		}

		private static int number(String s) {
			try {
				return Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
