/*
 * Stand-in for the Gathering app's HTTP JSON server (the one the app reaches at Constants.HOST, ".../api/"),
 * which cannot be had. It serves the calls the app makes, with all state kept in memory and every answer
 * computed from that state. Groups and products come from seed.json (nothing in the API creates them).
 *
 * Start alone:  java -cp <classes>:<gson.jar> com.zalvevel.gathering.server.StandInServer [port]
 * It listens on 127.0.0.1, port from the command line (default 9000), base path /api/, images under /img/.
 *
 * Rules computed from the state:
 *  - post/popular: every post, ordered by awesome_count + comment_count (highest first), then newest first.
 *  - post/potential: the posts at least one user has bookmarked, ordered by collect_count, then awesome_count
 *    (highest first), then newest first. "top" and "top_mark" are true for the first three of that order.
 *  - SMS codes: one random 6-digit code per mobile and purpose (codefor; a request without codefor is the
 *    ChangePassword purpose). /valid accepts the current code of any purpose and does not use it up;
 *    signup (SignUp), me/pwd (ChangePassword) and me/mobile (ChangeMobile) use it up.
 *  - Messages: a comment on someone else's post makes a "comment" message for the post's owner; a reply makes a
 *    "reply" message for the reply's recipient, or for the comment's owner when there is no recipient (none for
 *    oneself). count.messages in /me is the number of messages the user has; status is "unread" until the
 *    message has been listed once by message/all, "read" afterwards.
 *  - An avatar larger than 1 MB (decoded) is refused with changeavatar_failed_too_big.
 */
package com.zalvevel.gathering.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	private static final String TOKEN_HEADER = "X-SIMPLE-TOKEN";
	private static final int AVATAR_MAX_BYTES = 1024 * 1024;

	static class User {
		String id, mobile, pwdHash, nickName, gender = "0", monogram = "", avatar = "", bgimage = "";
		long birthday;
		LinkedHashSet<String> groups = new LinkedHashSet<String>();
		List<String> collections = new ArrayList<String>();
	}

	static class Group {
		String id, title, description, avatar, bgimage = "";
		LinkedHashSet<String> followers = new LinkedHashSet<String>();
	}

	static class Post {
		String id, title, content, groupId, posterId;
		long time;
		List<String> images = new ArrayList<String>();
		LinkedHashSet<String> likers = new LinkedHashSet<String>();
		LinkedHashSet<String> collectors = new LinkedHashSet<String>();
		List<Comment> comments = new ArrayList<Comment>();
		int lastFloor;
	}

	static class Comment {
		String id, postId, commenterId, text;
		long time;
		int floor;
		List<Reply> replies = new ArrayList<Reply>();
	}

	static class Reply {
		String id, commentId, replierId, recipientId, text;
		long time;
	}

	static class Message {
		String id, ownerId, type, commentId, replyId;
		long time;
		boolean listed;
	}

	static class Product {
		String code, name, price, url, image;
	}

	/** Request being handled: method, path segments after /api/, query, body, caller, captured path values. */
	static class Req {
		String method;
		String[] path;
		Map<String, String> query = new HashMap<String, String>();
		JsonObject body;
		User user;
		List<String> args = new ArrayList<String>();
	}

	/** Thrown to answer with a status other than 200. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String msgKey) {
			super(msgKey);
			this.status = status;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Random random = new Random();
	private long lastId;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> usersByMobile = new HashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	private final Map<String, Comment> comments = new HashMap<String, Comment>();
	private final Map<String, Reply> replies = new HashMap<String, Reply>();
	private final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<Product> products = new ArrayList<Product>();

	private StandInServer(int port) throws IOException {
		loadSeed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/api/", this::handleApi);
		server.createContext("/img/", this::handleImage);
		server.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last code made for that mobile and purpose (codefor), or null. */
	public synchronized String smsCode(String mobile, String codefor) {
		return codes.get(codeKey(mobile, codefor));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		StandInServer s = start(port);
		System.out.println("Gathering stand-in server listening on " + s.base() + "/api/");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------------------------------------
	// seed

	private void loadSeed() throws IOException {
		InputStreamReader reader = new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8);
		JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
		reader.close();
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			JsonObject o = e.getAsJsonObject();
			Group g = new Group();
			g.id = newId();
			g.title = o.get("title").getAsString();
			g.description = o.get("description").getAsString();
			g.avatar = o.get("avatar").getAsString();
			groups.put(g.id, g);
		}
		for (JsonElement e : seed.getAsJsonArray("products")) {
			JsonObject o = e.getAsJsonObject();
			Product p = new Product();
			p.code = o.get("code").getAsString();
			p.name = o.get("name").getAsString();
			p.price = o.get("price").getAsString();
			p.url = o.get("url").getAsString();
			p.image = o.get("image").getAsString();
			products.add(p);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// transport

	private String base() {
		InetSocketAddress a = server.getAddress();
		return "http://" + a.getHostString() + ":" + a.getPort();
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonElement out;
		try {
			Req req = new Req();
			req.method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath().substring("/api/".length());
			while (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			req.path = path.isEmpty() ? new String[0] : path.split("/");
			for (int i = 0; i < req.path.length; i++) {
				req.path[i] = URLDecoder.decode(req.path[i], "UTF-8");
			}
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					if (pair.isEmpty()) {
						continue;
					}
					int eq = pair.indexOf('=');
					String k = eq < 0 ? pair : pair.substring(0, eq);
					String v = eq < 0 ? "" : pair.substring(eq + 1);
					req.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				}
			}
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			req.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			synchronized (this) {
				String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
				String userId = token == null ? null : tokens.get(token);
				req.user = userId == null ? null : users.get(userId);
				out = route(req);
			}
		} catch (Fail f) {
			status = f.status;
			out = msg(f.getMessage());
		} catch (NumberFormatException | IllegalStateException | com.google.gson.JsonParseException e) {
			status = 400;
			out = msg("bad_request");
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = msg("server_error");
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private void handleImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/img/".length());
		byte[] data;
		synchronized (this) {
			data = images.get(name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name);
		}
		if (data == null || !"GET".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}

	/** True when the request has this method and its path fits the pattern ("*" takes any one segment). */
	private static boolean is(Req req, String method, String pattern) {
		if (!method.equals(req.method)) {
			return false;
		}
		String[] parts = pattern.split("/");
		if (parts.length != req.path.length) {
			return false;
		}
		List<String> args = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("*")) {
				args.add(req.path[i]);
			} else if (!parts[i].equals(req.path[i])) {
				return false;
			}
		}
		req.args = args;
		return true;
	}

	private JsonElement route(Req req) {
		// auth
		if (is(req, "GET", "auth/mobile_valid_code/*")) return requestCode(req.args.get(0), req.query.get("codefor"));
		if (is(req, "GET", "auth/mobile_valid_code/*/valid")) return checkCode(req.args.get(0), req.query.get("code"));
		if (is(req, "GET", "auth/signin")) return signin(req.query.get("mobile"), req.query.get("pwd"));
		if (is(req, "POST", "auth/signup")) return signup(req.body);
		// me
		if (is(req, "PATCH", "me/pwd")) return changePassword(req.body);
		if (is(req, "GET", "me")) return meJson(need(req));
		if (is(req, "PUT", "me")) return updateMe(need(req), req.body);
		if (is(req, "PATCH", "me/avatar")) return changeAvatar(need(req), req.body);
		if (is(req, "PATCH", "me/bgimage")) return changeBgimage(need(req), req.body);
		if (is(req, "PATCH", "me/mobile")) return changeMobile(need(req), req.body);
		// people
		if (is(req, "GET", "people/*")) return peopleJson(users.get(req.args.get(0)));
		if (is(req, "GET", "people/*/post")) return postList(postsOf(findUser(req.args.get(0))), req);
		if (is(req, "GET", "people/*/group")) return groupList(findUser(req.args.get(0)).groups, req);
		// group
		if (is(req, "GET", "group")) return groupList(groups.keySet(), req);
		if (is(req, "GET", "group/*")) return groupItem(findGroup(req.args.get(0)), req.user, false);
		if (is(req, "GET", "group/*/post")) return postList(postsInGroup(findGroup(req.args.get(0))), req);
		if (is(req, "POST", "group/*/post")) return publish(need(req), findGroup(req.args.get(0)), req.body);
		if (is(req, "GET", "me/group")) return groupList(need(req).groups, req);
		if (is(req, "POST", "me/group")) return follow(need(req), str(req.body, "groupid"));
		if (is(req, "DELETE", "me/group/*")) return unfollow(need(req), findGroup(req.args.get(0)));
		// post
		if (is(req, "GET", "post/popular")) return postList(popular(), req);
		if (is(req, "GET", "post/potential")) return potential(req);
		if (is(req, "GET", "me/post")) return postList(postsOf(need(req)), req);
		if (is(req, "DELETE", "me/post/*")) return deletePost(need(req), findPost(req.args.get(0)));
		if (is(req, "GET", "post/comment/*")) {
			Comment c = comments.get(req.args.get(0));
			return c == null ? new JsonArray() : commentJson(c);
		}
		if (is(req, "POST", "post/comment/*/reply")) return reply(need(req), findComment(req.args.get(0)), req.body);
		if (is(req, "DELETE", "post/comment/*/reply/*")) return deleteReply(need(req), findComment(req.args.get(0)), req.args.get(1));
		if (is(req, "GET", "post/*")) {
			Post p = posts.get(req.args.get(0));
			return p == null ? new JsonArray() : postDetail(p, req.user);
		}
		if (is(req, "POST", "post/*/awesome")) return awesome(need(req), findPost(req.args.get(0)));
		if (is(req, "GET", "post/*/comment")) return commentList(findPost(req.args.get(0)), req);
		if (is(req, "POST", "post/*/comment")) return comment(need(req), findPost(req.args.get(0)), req.body);
		// collection
		if (is(req, "POST", "me/collection/post")) return collect(need(req), str(req.body, "postid"));
		if (is(req, "GET", "me/collection/post")) return postList(collectionsOf(need(req)), req);
		if (is(req, "DELETE", "me/collection/post/*")) return uncollect(need(req), findPost(req.args.get(0)));
		// message
		if (is(req, "GET", "message/all")) return messageList(need(req), req);
		if (is(req, "DELETE", "message/*")) return deleteMessage(need(req), req.args.get(0));
		// product
		if (is(req, "GET", "product")) return productList(req.query.get("code"));
		throw new Fail(404, "not_found");
	}

	// ---------------------------------------------------------------------------------------------
	// helpers

	private String newId() {
		return String.valueOf(++lastId);
	}

	private static String codeKey(String mobile, String codefor) {
		return mobile + "\n" + (codefor == null || codefor.isEmpty() ? "ChangePassword" : codefor);
	}

	private static JsonArray msg(String msgKey) {
		JsonObject o = new JsonObject();
		o.addProperty("msg_key", msgKey);
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	/** A string field of the body, null when absent or JSON null. */
	private static String str(JsonObject body, String key) {
		JsonElement e = body.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static void required(String... values) {
		for (String v : values) {
			if (v == null || v.isEmpty()) {
				throw new Fail(400, "missing_param");
			}
		}
	}

	private User need(Req req) {
		if (req.user == null) {
			throw new Fail(401, "unauthorized");
		}
		return req.user;
	}

	private User findUser(String id) {
		User u = users.get(id);
		if (u == null) throw new Fail(404, "user_not_found");
		return u;
	}

	private Group findGroup(String id) {
		Group g = groups.get(id);
		if (g == null) throw new Fail(404, "group_not_found");
		return g;
	}

	private Post findPost(String id) {
		Post p = posts.get(id);
		if (p == null) throw new Fail(404, "post_not_found");
		return p;
	}

	private Comment findComment(String id) {
		Comment c = comments.get(id);
		if (c == null) throw new Fail(404, "comment_not_found");
		return c;
	}

	/** record-start is 1-based (default 1); record-count is optional (default: all). */
	private static <T> List<T> page(List<T> all, Req req) {
		String s = req.query.get("record-start");
		String c = req.query.get("record-count");
		int start = s == null || s.isEmpty() ? 1 : Math.max(1, Integer.parseInt(s));
		int from = Math.min(start - 1, all.size());
		int to = c == null || c.isEmpty() ? all.size() : Math.min(all.size(), from + Math.max(0, Integer.parseInt(c)));
		return all.subList(from, to);
	}

	/** Decodes a {"file_suffix","img_base64"} object, keeps the bytes and returns the image's id. */
	private String storeImage(JsonObject image) {
		String b64 = str(image, "img_base64");
		required(b64);
		byte[] data = Base64.getMimeDecoder().decode(b64);
		String id = newId();
		images.put(id, data);
		return id;
	}

	private String imageUrl(String imageId) {
		return base() + "/img/" + imageId + ".jpg";
	}

	private static final Comparator<Post> NEWEST_FIRST = (a, b) -> a.time != b.time ? Long.compare(b.time, a.time)
			: Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));

	// ---------------------------------------------------------------------------------------------
	// auth

	private JsonElement requestCode(String mobile, String codefor) {
		boolean registered = usersByMobile.containsKey(mobile);
		if (("SignUp".equals(codefor) || "ChangeMobile".equals(codefor)) && registered) {
			throw new Fail(409, "mobile_registered");
		}
		if ((codefor == null || codefor.isEmpty() || "ChangePassword".equals(codefor)) && !registered) {
			throw new Fail(404, "mobile_not_registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(codeKey(mobile, codefor), code);
		System.out.println("SMS to " + mobile + ": " + code);
		return msg("code_sent");
	}

	private JsonElement checkCode(String mobile, String code) {
		required(code);
		String prefix = mobile + "\n";
		for (Map.Entry<String, String> e : codes.entrySet()) {
			if (e.getKey().startsWith(prefix) && e.getValue().equals(code)) {
				return msg("code_valid");
			}
		}
		throw new Fail(403, "code_invalid");
	}

	/** Uses up the code when it is the current one for that mobile and purpose. */
	private boolean useCode(String mobile, String codefor, String code) {
		String key = codeKey(mobile, codefor);
		if (code.equals(codes.get(key))) {
			codes.remove(key);
			return true;
		}
		return false;
	}

	private JsonElement signin(String mobile, String pwd) {
		required(mobile, pwd);
		User u = usersByMobile.get(mobile);
		if (u == null) throw new Fail(404, "mobile_not_registered");
		if (!u.pwdHash.equalsIgnoreCase(pwd)) throw new Fail(403, "wrong_password");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		o.addProperty("userid", u.id);
		return o;
	}

	private JsonElement signup(JsonObject body) {
		String mobile = str(body, "mobile");
		String code = str(body, "mobile_valid_code");
		String pwdHash = str(body, "pwd_hash");
		required(mobile, code, pwdHash);
		if (usersByMobile.containsKey(mobile)) throw new Fail(409, "mobile_registered");
		if (!useCode(mobile, "SignUp", code)) throw new Fail(403, "code_invalid");
		User u = new User();
		u.id = newId();
		u.mobile = mobile;
		u.pwdHash = pwdHash;
		u.nickName = mobile;
		users.put(u.id, u);
		usersByMobile.put(mobile, u);
		return msg("signup_success");
	}

	// ---------------------------------------------------------------------------------------------
	// me and people

	private JsonElement changePassword(JsonObject body) {
		String mobile = str(body, "mobile");
		String code = str(body, "mobile_valid_code");
		String pwdHash = str(body, "new_pwd_hash");
		required(mobile, code, pwdHash);
		User u = usersByMobile.get(mobile);
		if (u == null) throw new Fail(404, "mobile_not_registered");
		if (!useCode(mobile, "ChangePassword", code)) return msg("changepwd_failed_invalid_code");
		u.pwdHash = pwdHash;
		return msg("changepwd_success");
	}

	private JsonElement changeMobile(User u, JsonObject body) {
		String mobile = str(body, "new_mobile");
		String code = str(body, "mobile_valid_code");
		required(mobile, code);
		if (usersByMobile.containsKey(mobile)) throw new Fail(409, "mobile_registered");
		if (!useCode(mobile, "ChangeMobile", code)) return msg("changemobile_failed_invalid_code");
		usersByMobile.remove(u.mobile);
		u.mobile = mobile;
		usersByMobile.put(mobile, u);
		return msg("changemobile_success");
	}

	private JsonElement changeAvatar(User u, JsonObject body) {
		String b64 = str(body, "img_base64");
		required(b64);
		if (Base64.getMimeDecoder().decode(b64).length > AVATAR_MAX_BYTES) return msg("changeavatar_failed_too_big");
		u.avatar = imageUrl(storeImage(body));
		return msg("changeavatar_success");
	}

	private JsonElement changeBgimage(User u, JsonObject body) {
		u.bgimage = imageUrl(storeImage(body));
		return msg("changebgimage_success");
	}

	private JsonElement updateMe(User u, JsonObject body) {
		if (body.has("nick_name")) u.nickName = str(body, "nick_name");
		if (body.has("gender")) u.gender = str(body, "gender");
		if (body.has("birthday")) u.birthday = Long.parseLong(str(body, "birthday"));
		if (body.has("monogram")) u.monogram = str(body, "monogram");
		return meJson(u);
	}

	private JsonObject meJson(User u) {
		JsonObject count = new JsonObject();
		count.addProperty("messages", messagesOf(u).size());
		count.addProperty("posts", postsOf(u).size());
		count.addProperty("groups", u.groups.size());
		count.addProperty("collections", u.collections.size());
		JsonObject o = new JsonObject();
		o.add("count", count);
		o.addProperty("nick_name", u.nickName);
		o.addProperty("gender", u.gender);
		o.addProperty("birthday", String.valueOf(u.birthday));
		o.addProperty("monogram", u.monogram);
		o.addProperty("avatar", u.avatar);
		return o;
	}

	/** Gender is stored as /me sends it ("0" male, "1" female); people/{id} is read as 1 male, 0 female. */
	private JsonObject peopleJson(User u) {
		JsonObject o = new JsonObject();
		if (u == null) return o;
		JsonObject count = new JsonObject();
		count.addProperty("posts", postsOf(u).size());
		count.addProperty("groups", u.groups.size());
		o.addProperty("avatar", u.avatar);
		o.addProperty("bgimage", u.bgimage);
		o.addProperty("gender", "0".equals(u.gender) ? 1 : 0);
		o.addProperty("birthday", String.valueOf(u.birthday));
		o.addProperty("monogram", u.monogram);
		o.addProperty("nick_name", u.nickName);
		o.add("count", count);
		return o;
	}

	private JsonObject brief(String userId, String idKey) {
		User u = users.get(userId);
		JsonObject o = new JsonObject();
		o.addProperty("avatar", u.avatar);
		o.addProperty("nick_name", u.nickName);
		o.addProperty(idKey, u.id);
		return o;
	}

	// ---------------------------------------------------------------------------------------------
	// groups

	private JsonObject groupItem(Group g, User viewer, boolean withBgimage) {
		JsonObject o = new JsonObject();
		o.addProperty("groupid", g.id);
		o.addProperty("title", g.title);
		o.addProperty("avatar", g.avatar);
		o.addProperty("description", g.description);
		o.addProperty("subscribed", viewer != null && g.followers.contains(viewer.id));
		o.addProperty("subscribe_count", g.followers.size());
		o.addProperty("post_count", postsInGroup(g).size());
		if (withBgimage) o.addProperty("bgimage", g.bgimage);
		return o;
	}

	private JsonArray groupList(java.util.Collection<String> groupIds, Req req) {
		JsonArray a = new JsonArray();
		for (String id : page(new ArrayList<String>(groupIds), req)) {
			a.add(groupItem(groups.get(id), req.user, true));
		}
		return a;
	}

	private JsonElement follow(User u, String groupId) {
		required(groupId);
		Group g = findGroup(groupId);
		if (g.followers.contains(u.id)) throw new Fail(409, "group_followed");
		g.followers.add(u.id);
		u.groups.add(g.id);
		return msg("follow_success");
	}

	private JsonElement unfollow(User u, Group g) {
		if (!g.followers.remove(u.id)) throw new Fail(404, "group_not_followed");
		u.groups.remove(g.id);
		return msg("unfollow_success");
	}

	// ---------------------------------------------------------------------------------------------
	// posts

	private List<Post> sorted(List<Post> list, Comparator<Post> order) {
		Collections.sort(list, order);
		return list;
	}

	private List<Post> postsOf(User u) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.posterId.equals(u.id)) list.add(p);
		}
		return sorted(list, NEWEST_FIRST);
	}

	private List<Post> postsInGroup(Group g) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.groupId.equals(g.id)) list.add(p);
		}
		return sorted(list, NEWEST_FIRST);
	}

	/** Most recently bookmarked first. */
	private List<Post> collectionsOf(User u) {
		List<Post> list = new ArrayList<Post>();
		for (int i = u.collections.size() - 1; i >= 0; i--) {
			list.add(posts.get(u.collections.get(i)));
		}
		return list;
	}

	private List<Post> popular() {
		return sorted(new ArrayList<Post>(posts.values()), (a, b) -> {
			int sa = a.likers.size() + a.comments.size();
			int sb = b.likers.size() + b.comments.size();
			return sa != sb ? sb - sa : NEWEST_FIRST.compare(a, b);
		});
	}

	private JsonElement potential(Req req) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (!p.collectors.isEmpty()) list.add(p);
		}
		sorted(list, (a, b) -> {
			if (a.collectors.size() != b.collectors.size()) return b.collectors.size() - a.collectors.size();
			if (a.likers.size() != b.likers.size()) return b.likers.size() - a.likers.size();
			return NEWEST_FIRST.compare(a, b);
		});
		String s = req.query.get("record-start");
		int rank = s == null || s.isEmpty() ? 1 : Math.max(1, Integer.parseInt(s));
		JsonArray a = new JsonArray();
		for (Post p : page(list, req)) {
			JsonObject o = postItem(p, req.user);
			o.addProperty("collect_count", p.collectors.size());
			o.addProperty("top", rank <= 3);
			o.addProperty("top_mark", rank <= 3);
			a.add(o);
			rank++;
		}
		return a;
	}

	private JsonArray imageList(Post p) {
		JsonArray a = new JsonArray();
		for (String id : p.images) {
			JsonObject o = new JsonObject();
			o.addProperty("big", imageUrl(id));
			o.addProperty("small", imageUrl(id));
			a.add(o);
		}
		return a;
	}

	private JsonObject groupRef(Post p) {
		Group g = groups.get(p.groupId);
		JsonObject o = new JsonObject();
		o.addProperty("groupid", g.id);
		o.addProperty("title", g.title);
		return o;
	}

	private JsonObject postItem(Post p, User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("postid", p.id);
		o.addProperty("title", p.title);
		o.addProperty("content", p.content);
		o.addProperty("send_time", p.time);
		o.addProperty("awesome_count", p.likers.size());
		o.addProperty("comment_count", p.comments.size());
		o.addProperty("awesome_already", viewer != null && p.likers.contains(viewer.id));
		o.addProperty("collected", viewer != null && p.collectors.contains(viewer.id));
		o.add("poster", brief(p.posterId, "posterid"));
		o.add("belong_group", groupRef(p));
		o.add("image_list", imageList(p));
		return o;
	}

	private JsonArray postList(List<Post> list, Req req) {
		JsonArray a = new JsonArray();
		for (Post p : page(list, req)) {
			a.add(postItem(p, req.user));
		}
		return a;
	}

	private JsonObject postDetail(Post p, User viewer) {
		JsonObject o = postItem(p, viewer);
		Group g = groups.get(p.groupId);
		JsonObject group = groupRef(p);
		group.addProperty("avatar", g.avatar);
		group.addProperty("bgimage", g.bgimage);
		group.addProperty("description", g.description);
		group.addProperty("subscribe_count", g.followers.size());
		group.addProperty("post_count", postsInGroup(g).size());
		group.addProperty("subscribed", viewer != null && g.followers.contains(viewer.id));
		o.add("belong_group", group);
		JsonArray likers = new JsonArray();
		for (String id : p.likers) {
			likers.add(brief(id, "someoneid"));
		}
		o.add("awesome_list", likers);
		return o;
	}

	private JsonElement publish(User u, Group g, JsonObject body) {
		Post p = new Post();
		p.title = str(body, "title");
		p.content = str(body, "content");
		if (p.title == null) p.title = "";
		if (p.content == null) p.content = "";
		if (body.has("images") && body.get("images").isJsonArray()) {
			for (JsonElement e : body.getAsJsonArray("images")) {
				p.images.add(storeImage(e.getAsJsonObject()));
			}
		}
		p.id = newId();
		p.groupId = g.id;
		p.posterId = u.id;
		p.time = System.currentTimeMillis();
		posts.put(p.id, p);
		return msg("post_success");
	}

	private JsonElement awesome(User u, Post p) {
		if (p.likers.remove(u.id)) return msg("awesome_removed");
		p.likers.add(u.id);
		return msg("awesome_added");
	}

	private JsonElement deletePost(User u, Post p) {
		if (!p.posterId.equals(u.id)) throw new Fail(403, "not_your_post");
		for (Comment c : p.comments) {
			for (Reply r : c.replies) {
				replies.remove(r.id);
			}
			comments.remove(c.id);
		}
		messages.values().removeIf(m -> m.commentId != null ? !comments.containsKey(m.commentId) : !replies.containsKey(m.replyId));
		for (User each : users.values()) {
			each.collections.remove(p.id);
		}
		posts.remove(p.id);
		return msg("del_my_post_success");
	}

	private JsonElement collect(User u, String postId) {
		required(postId);
		Post p = findPost(postId);
		if (!p.collectors.add(u.id)) throw new Fail(409, "post_collected");
		u.collections.add(p.id);
		return msg("collect_success");
	}

	private JsonElement uncollect(User u, Post p) {
		if (!p.collectors.remove(u.id)) throw new Fail(404, "post_not_collected");
		u.collections.remove(p.id);
		return msg("uncollect_success");
	}

	// ---------------------------------------------------------------------------------------------
	// comments and replies

	private JsonObject replyJson(Reply r) {
		JsonObject o = new JsonObject();
		o.addProperty("replyid", r.id);
		o.addProperty("reply", r.text);
		o.addProperty("reply_time", r.time);
		o.add("recipient", r.recipientId == null ? JsonNull.INSTANCE : brief(r.recipientId, "recipientid"));
		o.add("replier", brief(r.replierId, "replierid"));
		return o;
	}

	private JsonObject commentJson(Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("commentid", c.id);
		o.addProperty("comment", c.text);
		o.addProperty("comment_time", c.time);
		o.addProperty("floor", String.valueOf(c.floor));
		o.add("commenter", brief(c.commenterId, "commenterid"));
		JsonArray a = new JsonArray();
		for (Reply r : c.replies) {
			a.add(replyJson(r));
		}
		o.add("replies", a);
		return o;
	}

	private JsonArray commentList(Post p, Req req) {
		JsonArray a = new JsonArray();
		for (Comment c : page(p.comments, req)) {
			a.add(commentJson(c));
		}
		return a;
	}

	private JsonElement comment(User u, Post p, JsonObject body) {
		String text = str(body, "comment");
		required(text);
		Comment c = new Comment();
		c.id = newId();
		c.postId = p.id;
		c.commenterId = u.id;
		c.text = text;
		c.time = System.currentTimeMillis();
		c.floor = ++p.lastFloor;
		p.comments.add(c);
		comments.put(c.id, c);
		if (!p.posterId.equals(u.id)) {
			Message m = newMessage(p.posterId, "comment", c.time);
			m.commentId = c.id;
		}
		return msg("comment_success");
	}

	private JsonElement reply(User u, Comment c, JsonObject body) {
		String text = str(body, "reply");
		String recipientId = str(body, "recipientid");
		required(text);
		if (recipientId != null && !users.containsKey(recipientId)) throw new Fail(400, "recipient_not_found");
		Reply r = new Reply();
		r.id = newId();
		r.commentId = c.id;
		r.replierId = u.id;
		r.recipientId = recipientId;
		r.text = text;
		r.time = System.currentTimeMillis();
		c.replies.add(r);
		replies.put(r.id, r);
		String owner = recipientId != null ? recipientId : c.commenterId;
		if (!owner.equals(u.id)) {
			Message m = newMessage(owner, "reply", r.time);
			m.replyId = r.id;
		}
		return msg("reply_success");
	}

	private JsonElement deleteReply(User u, Comment c, String replyId) {
		Reply r = replies.get(replyId);
		if (r == null || !r.commentId.equals(c.id)) throw new Fail(404, "reply_not_found");
		if (!r.replierId.equals(u.id)) throw new Fail(403, "not_your_reply");
		c.replies.remove(r);
		replies.remove(r.id);
		messages.values().removeIf(m -> r.id.equals(m.replyId));
		return msg("del_reply_success");
	}

	// ---------------------------------------------------------------------------------------------
	// messages

	private Message newMessage(String ownerId, String type, long time) {
		Message m = new Message();
		m.id = newId();
		m.ownerId = ownerId;
		m.type = type;
		m.time = time;
		messages.put(m.id, m);
		return m;
	}

	private List<Message> messagesOf(User u) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages.values()) {
			if (m.ownerId.equals(u.id)) list.add(0, m);
		}
		return list;
	}

	private JsonObject postRef(String postId) {
		Post p = posts.get(postId);
		JsonObject o = new JsonObject();
		o.addProperty("postid", p.id);
		o.addProperty("title", p.title);
		o.addProperty("content", p.content);
		o.add("belong_group", groupRef(p));
		return o;
	}

	private JsonObject messageJson(Message m) {
		JsonObject o = new JsonObject();
		o.addProperty("messageid", m.id);
		o.addProperty("type", m.type);
		o.addProperty("status", m.listed ? "read" : "unread");
		o.addProperty("receive_time", m.time);
		if (m.commentId != null) {
			Comment c = comments.get(m.commentId);
			JsonObject rc = new JsonObject();
			rc.addProperty("commentid", c.id);
			rc.add("commenter", brief(c.commenterId, "commenterid"));
			rc.addProperty("comment", c.text);
			rc.addProperty("comment_time", c.time);
			rc.addProperty("floor", String.valueOf(c.floor));
			rc.add("post", postRef(c.postId));
			o.addProperty("content", c.text);
			o.add("relate_comment", rc);
		} else {
			Reply r = replies.get(m.replyId);
			Comment c = comments.get(r.commentId);
			JsonObject comment = new JsonObject();
			comment.addProperty("commentid", c.id);
			comment.addProperty("comment", c.text);
			comment.addProperty("comment_time", c.time);
			comment.addProperty("floor", String.valueOf(c.floor));
			comment.add("post", postRef(c.postId));
			JsonObject rr = new JsonObject();
			rr.addProperty("replyid", r.id);
			rr.addProperty("reply", r.text);
			rr.addProperty("reply_time", r.time);
			rr.add("replier", brief(r.replierId, "replierid"));
			rr.add("comment", comment);
			o.addProperty("content", r.text);
			o.add("relate_reply", rr);
		}
		return o;
	}

	private JsonArray messageList(User u, Req req) {
		JsonArray a = new JsonArray();
		for (Message m : page(messagesOf(u), req)) {
			a.add(messageJson(m));
			m.listed = true;
		}
		return a;
	}

	private JsonElement deleteMessage(User u, String id) {
		Message m = messages.get(id);
		if (m == null) throw new Fail(404, "message_not_found");
		if (!m.ownerId.equals(u.id)) throw new Fail(403, "not_your_message");
		messages.remove(id);
		return msg("del_message_success");
	}

	// ---------------------------------------------------------------------------------------------
	// products

	private JsonArray productList(String code) {
		JsonArray a = new JsonArray();
		for (Product p : products) {
			if (p.code.equals(code)) {
				JsonObject o = new JsonObject();
				o.addProperty("imgpath", p.image);
				o.addProperty("name", p.name);
				o.addProperty("price", p.price);
				o.addProperty("url", p.url);
				a.add(o);
			}
		}
		return a;
	}
}
