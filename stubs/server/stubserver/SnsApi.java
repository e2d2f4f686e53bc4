/*
 * Answers a small set of Sina Weibo v2, Tencent Weibo and RenRen endpoints from the shared
 * in-memory tables, and returns null for any other path so the server answers 404.
 */
package stubserver;

import static stubserver.StubServer.map;
import static stubserver.StubServer.num;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * Stand-ins for the third-party APIs the app calls: Sina Weibo v2 (api.weibo.com), Tencent Weibo
 * (open.t.qq.com) and RenRen (api.renren.com, graph.renren.com), including their implicit-grant
 * authorize pages, which redirect to redirect_uri with the token in the fragment. Every API call
 * checks the token those pages issued.
 */
class SnsApi {

	private final StubServer s;

	SnsApi(StubServer s) {
		this.s = s;
	}

	Res route(Req r) {
		String p = r.path;
		if (r.host.equals("api.weibo.com")) {
			switch (p) {
			case "/oauth2/authorize": return authorize(r, "sina");
			case "/2/users/show.json": return sinaUserShow(r);
			case "/2/statuses/user_timeline.json": return sinaTimeline(r);
			case "/2/statuses/count.json": return sinaCount(r);
			case "/2/statuses/update.json": return sinaUpdate(r, null);
			case "/2/statuses/upload.json": return sinaUpload(r);
			case "/2/statuses/repost.json": return sinaRepost(r);
			case "/2/comments/show.json": return sinaComments(r);
			case "/2/comments/create.json": return sinaComment(r, null);
			case "/2/comments/reply.json": return sinaComment(r, r.need("cid"));
			case "/2/comments/destroy.json": return sinaCommentDestroy(r);
			default: return null;
			}
		}
		if (r.host.equals("open.t.qq.com")) {
			switch (p) {
			case "/cgi-bin/oauth2/authorize": return authorize(r, "qq");
			case "/api/user/info": return qqUser(r);
			case "/api/t/add": return qqAdd(r, null);
			case "/api/t/add_pic": return qqAdd(r, r.files.get("pic"));
			default: return null;
			}
		}
		if (p.equals("/oauth/authorize")) return authorize(r, "renren");
		if (p.equals("/restserver.do")) return renren(r);
		return null;
	}

	// ---------------------------------------------------------------- tokens

	/**
	 * The implicit grant: the stand-in's signed-in account is the seed's first user of that network,
	 * or the one named by the extra "uid" parameter (created on first use).
	 */
	private Res authorize(Req r, String net) {
		// Unlike a real OAuth 2.0 authorize endpoint, this one shows no sign-in or consent page:
		// it accepts any client_id, sends the browser straight to redirect_uri, and creates an
		// unknown uid's user on the spot.
		String redirect = r.need("redirect_uri");
		r.need("client_id");
		if (!"token".equals(r.p("response_type"))) throw new Fail(400, map("error", "unsupported_response_type"));
		if (!redirect.contains("://")) redirect = "http://" + redirect;
		String table = net + "_users";
		Map<String, Object> u = r.p("uid") != null ? s.find(table, "id", r.p("uid")) : s.rows(table).isEmpty() ? null : s.rows(table).get(0);
		if (u == null) {
			String id = r.need("uid");
			String avatar = StubServer.IMG + net + "/origin/u" + id;
			u = s.insert(table, "screen_name", net + id, "name", net + id, "gender", "m", "location", "", "description", "",
					"avatar", avatar);
			u.put("id", id);
			s.images.put(StubServer.imageKey(avatar), StubServer.placeholder(avatar));
		}
		long ttl = num(s.cfg(net + "_token_expires_in"));
		String token = UUID.randomUUID().toString().replace("-", "");
		// RenRen tokens take the shape client_id|6.<random>.<ttl>-<uid>, while the other two
		// networks get the bare random hex string.
		if (net.equals("renren")) token = r.p("client_id") + "|6." + token + "." + ttl + "-" + u.get("id");
		s.insert(net + "_tokens", "token", token, "client_id", r.p("client_id"), "uid", u.get("id"), "expires_at", System.currentTimeMillis() + ttl * 1000);
		// In this stub, QQ's openkey is always the same value as openid.
		String frag = net.equals("sina") ? "access_token=" + token + "&remind_in=" + ttl + "&expires_in=" + ttl + "&uid=" + u.get("id")
				: net.equals("qq") ? "access_token=" + token + "&expires_in=" + ttl + "&openid=" + u.get("id") + "&openkey=" + u.get("id")
				: "access_token=" + StubServer.enc(token) + "&expires_in=" + ttl;
		return StubServer.redirect(redirect + "#" + frag);
	}

	/** The user the token belongs to; 401 with the network's error shape when unknown or expired. */
	private Map<String, Object> owner(String net, String token) {
		Map<String, Object> t = s.find(net + "_tokens", "token", token);
		boolean expired = t != null && num(t.get("expires_at")) < System.currentTimeMillis();
		if (t == null || expired) {
			Object body = net.equals("sina") ? map("error", expired ? "expired_token" : "invalid_access_token", "error_code",
					expired ? 21327 : 21332) : net.equals("qq") ? map("ret", 3, "errcode", 36, "msg", "check sign error", "data", null)
					: map("error_code", 2002, "error_msg", "invalid session key");
			throw new Fail(401, body);
		}
		return s.find(net + "_users", "id", (String) t.get("uid"));
	}

	// ---------------------------------------------------------------- Sina

	private Map<String, Object> sinaUser(Map<String, Object> u) {
		String avatar = (String) u.get("avatar");
		return map("id", num(u.get("id")), "idstr", u.get("id"), "screen_name", u.get("screen_name"), "name",
				u.get("screen_name"), "location", u.get("location"), "description", u.get("description"), "gender",
				u.get("gender"), "profile_image_url", avatar.replace("/origin/", "/small/"), "avatar_large", avatar,
				"verified", "true".equals(u.get("verified")), "statuses_count", s.where("sina_statuses", "uid", u.get("id")).size());
	}

	private Map<String, Object> sinaStatus(Map<String, Object> st, boolean nest) {
		// In this stub, source is always a fixed link around the row's source text, and mid always
		// equals id.
		Map<String, Object> j = map("created_at", sinaTime(st.get("created_at")), "id", num(st.get("id")), "idstr", st.get("id"),
				"mid", st.get("id"), "text", st.get("text"), "source", "<a href=\"http://www.socialhub.example\" rel=\"nofollow\">"
						+ st.get("source") + "</a>");
		Object pic = st.get("pic");
		if (pic != null) {
			// No resizing happens: the three picture URLs differ only in their size folder, and
			// imageKey maps them all to the same stored bytes.
			j.put("thumbnail_pic", ((String) pic).replace("/origin/", "/thumbnail/"));
			j.put("bmiddle_pic", ((String) pic).replace("/origin/", "/bmiddle/"));
			j.put("original_pic", ((String) pic).replace("/origin/", "/large/"));
		}
		j.put("reposts_count", s.where("sina_statuses", "retweeted_id", st.get("id")).size());
		j.put("comments_count", s.where("sina_comments", "status_id", st.get("id")).size());
		j.put("user", sinaUser(s.find("sina_users", "id", (String) st.get("uid"))));
		if (nest && st.get("retweeted_id") != null) {
			Map<String, Object> orig = s.find("sina_statuses", "id", (String) st.get("retweeted_id"));
			j.put("retweeted_status", orig != null ? sinaStatus(orig, false)
					: map("id", num(st.get("retweeted_id")), "text", "this weibo has been deleted"));
		}
		return j;
	}

	private static String sinaTime(Object ownTime) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new java.util.Date(StubServer.parseTime(ownTime)));
	}

	private Map<String, Object> sinaCommentJson(Map<String, Object> c) {
		Map<String, Object> j = map("created_at", sinaTime(c.get("created_at")), "id", num(c.get("id")), "idstr", c.get("id"),
				"text", c.get("text"), "user", sinaUser(s.find("sina_users", "id", (String) c.get("uid"))), "status",
				map("id", num(c.get("status_id")), "idstr", c.get("status_id")));
		Map<String, Object> reply = c.get("reply_to") == null ? null : s.find("sina_comments", "id", (String) c.get("reply_to"));
		if (reply != null) j.put("reply_comment", map("id", num(reply.get("id")), "text", reply.get("text")));
		return j;
	}

	private Map<String, Object> sinaUserParam(Req r, Map<String, Object> me) {
		Map<String, Object> u = r.p("screen_name") != null ? s.find("sina_users", "screen_name", r.p("screen_name"))
				: r.p("uid") != null ? s.find("sina_users", "id", r.p("uid")) : me;
		if (u == null) throw new Fail(400, map("error", "User does not exists!", "error_code", 20003));
		return u;
	}

	private Res sinaUserShow(Req r) {
		Map<String, Object> me = owner("sina", r.p("access_token"));
		return Res.json(sinaUser(sinaUserParam(r, me)));
	}

	/** Newest first; since_id exclusive, max_id inclusive, count (default 20) and page. */
	private Res sinaTimeline(Req r) {
		Map<String, Object> u = sinaUserParam(r, owner("sina", r.p("access_token")));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		long since = num(r.p("since_id")), max = num(r.p("max_id"));
		for (Map<String, Object> st : s.where("sina_statuses", "uid", u.get("id"))) {
			long id = num(st.get("id"));
			if (id > since && (r.p("max_id") == null || id <= max)) l.add(st);
		}
		l.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("id"))).reversed());
		int count = Math.min(100, r.i("count", 20)), page = Math.max(1, r.i("page", 1));
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * count; i < Math.min(l.size(), page * count); i++) out.add(sinaStatus(l.get(i), true));
		// In this stub, previous_cursor and next_cursor are always 0, so paging works only through
		// page, since_id and max_id.
		return Res.json(map("statuses", out, "previous_cursor", 0, "next_cursor", 0, "total_number", l.size()));
	}

	private Res sinaCount(Req r) {
		owner("sina", r.p("access_token"));
		String[] ids = r.need("ids").split(",");
		if (ids.length > 100) throw new Fail(400, map("error", "ids more than 100", "error_code", 10017));
		List<Object> out = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, Object> st = s.find("sina_statuses", "id", id.trim());
			// Unknown ids are skipped without any error entry.
			if (st == null) continue;
			out.add(map("id", num(st.get("id")), "idstr", st.get("id"), "comments", s.where("sina_comments", "status_id", st.get("id")).size(),
					"reposts", s.where("sina_statuses", "retweeted_id", st.get("id")).size()));
		}
		return Res.json(out);
	}

	private static String sinaText(String t) {
		if (t.codePointCount(0, t.length()) > 140) throw new Fail(400, map("error", "Text too long", "error_code", 20012));
		return t;
	}

	private Map<String, Object> newSinaStatus(Map<String, Object> me, String text, Object pic, Object retweeted) {
		return s.insert("sina_statuses", "uid", me.get("id"), "text", sinaText(text), "source", "SocialHub", "pic", pic,
				"retweeted_id", retweeted, "created_at", StubServer.now());
	}

	private Res sinaUpdate(Req r, Object pic) {
		Map<String, Object> me = owner("sina", r.p("access_token"));
		return Res.json(sinaStatus(newSinaStatus(me, r.need("status"), pic, null), true));
	}

	private Res sinaUpload(Req r) {
		byte[] pic = r.files.get("pic");
		owner("sina", r.p("access_token"));
		if (pic == null || pic.length == 0) throw new Fail(400, map("error", "pic is required", "error_code", 20006));
		return sinaUpdate(r, s.storeImage("sina", pic));
	}

	/** is_comment: 1 also comments this status, 2 the original, 3 both. */
	private Res sinaRepost(Req r) {
		Map<String, Object> me = owner("sina", r.p("access_token"));
		Map<String, Object> st = sinaStatusParam(r.need("id"));
		Map<String, Object> root = st.get("retweeted_id") == null ? st : s.find("sina_statuses", "id", (String) st.get("retweeted_id"));
		String text = r.p("status") == null ? "Repost" : r.p("status");
		Map<String, Object> n = newSinaStatus(me, text, null, root == null ? st.get("id") : root.get("id"));
		int c = r.i("is_comment", 0);
		if ((c & 1) != 0) s.insert("sina_comments", "status_id", st.get("id"), "uid", me.get("id"), "text", text, "created_at", StubServer.now());
		if ((c & 2) != 0 && root != null && root != st) {
			s.insert("sina_comments", "status_id", root.get("id"), "uid", me.get("id"), "text", text, "created_at", StubServer.now());
		}
		return Res.json(sinaStatus(n, true));
	}

	private Map<String, Object> sinaStatusParam(String id) {
		Map<String, Object> st = s.find("sina_statuses", "id", id);
		if (st == null) throw new Fail(400, map("error", "Weibo does not exist!", "error_code", 20101));
		return st;
	}

	private Res sinaComments(Req r) {
		owner("sina", r.p("access_token"));
		Map<String, Object> st = sinaStatusParam(r.need("id"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		long since = num(r.p("since_id")), max = num(r.p("max_id"));
		for (Map<String, Object> c : s.where("sina_comments", "status_id", st.get("id"))) {
			long id = num(c.get("id"));
			if (id > since && (r.p("max_id") == null || id <= max)) l.add(c);
		}
		l.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("id"))).reversed());
		int count = r.i("count", 20), page = Math.max(1, r.i("page", 1));
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * count; i < Math.min(l.size(), page * count); i++) out.add(sinaCommentJson(l.get(i)));
		return Res.json(map("comments", out, "total_number", l.size()));
	}

	private Res sinaComment(Req r, String replyTo) {
		Map<String, Object> me = owner("sina", r.p("access_token"));
		Map<String, Object> st = sinaStatusParam(r.need("id"));
		if (replyTo != null) {
			Map<String, Object> to = s.find("sina_comments", "id", replyTo);
			if (to == null || !to.get("status_id").equals(st.get("id"))) {
				throw new Fail(400, map("error", "Comment does not exist!", "error_code", 20201));
			}
		}
		Map<String, Object> c = s.insert("sina_comments", "status_id", st.get("id"), "uid", me.get("id"), "text",
				sinaText(r.need("comment")), "reply_to", replyTo, "created_at", StubServer.now());
		return Res.json(sinaCommentJson(c));
	}

	private Res sinaCommentDestroy(Req r) {
		Map<String, Object> me = owner("sina", r.p("access_token"));
		Map<String, Object> c = s.find("sina_comments", "id", r.need("cid"));
		if (c == null) throw new Fail(400, map("error", "Comment does not exist!", "error_code", 20201));
		if (!me.get("id").equals(c.get("uid"))) throw new Fail(403, map("error", "Permission denied!", "error_code", 20206));
		Map<String, Object> j = sinaCommentJson(c);
		s.rows("sina_comments").remove(c);
		return Res.json(j);
	}

	// ---------------------------------------------------------------- QQ

	private Map<String, Object> qqOwner(Req r) {
		Map<String, Object> me = owner("qq", r.p("access_token"));
		Object app = s.find("qq_tokens", "token", r.p("access_token")).get("client_id");
		if (app != null && !app.equals(r.p("oauth_consumer_key"))) {
			throw new Fail(401, map("ret", 3, "errcode", 40, "msg", "oauth_consumer_key mismatch", "data", null));
		}
		if (!me.get("id").equals(r.p("openid"))) throw new Fail(401, map("ret", 3, "errcode", 37, "msg", "openid mismatch", "data", null));
		return me;
	}

	private Res qqUser(Req r) {
		Map<String, Object> u = qqOwner(r);
		String head = (String) u.get("avatar"); // the client appends the size, "/0"
		return Res.json(map("data", map("openid", u.get("id"), "name", u.get("name"), "nick", u.get("screen_name"), "head",
				head, "sex", "f".equals(u.get("gender")) ? 2 : "m".equals(u.get("gender")) ? 1 : 0, "location",
				u.get("location"), "introduction", u.get("description")), "errcode", 0, "msg", "ok", "ret", 0));
	}

	private Res qqAdd(Req r, byte[] pic) {
		Map<String, Object> me = qqOwner(r);
		String text = r.need("content");
		if (r.path.endsWith("add_pic") && (pic == null || pic.length == 0)) {
			throw new Fail(400, map("ret", 1, "errcode", 0, "msg", "pic is required", "data", null));
		}
		Map<String, Object> t = s.insert("qq_posts", "uid", me.get("id"), "text", text, "pic",
				pic == null ? null : s.storeImage("qq", pic), "created_at", StubServer.now());
		return Res.json(map("data", map("id", t.get("id"), "time", System.currentTimeMillis() / 1000), "errcode", 0, "msg",
				"ok", "ret", 0));
	}

	// ---------------------------------------------------------------- RenRen

	/** sig = MD5 of the sorted "k=v" pairs (all text parameters but sig) followed by the app secret. */
	private void checkSig(Req r) {
		StringBuilder sb = new StringBuilder();
		// Query and form parameters are signed together because both land in params, while
		// uploaded files are left out of the signature.
		for (String k : new java.util.TreeSet<String>(r.params.keySet())) {
			if (!k.equals("sig")) sb.append(k).append('=').append(r.params.get(k));
		}
		sb.append(s.cfg("renren_app_secret"));
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) hex.append(String.format("%02x", b));
			if (!hex.toString().equalsIgnoreCase(r.p("sig"))) {
				throw new Fail(400, map("error_code", 104, "error_msg", "Incorrect signature"));
			}
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Res renren(Req r) {
		Map<String, Object> me = owner("renren", r.p("access_token"));
		checkSig(r);
		String method = r.need("method");
		if (method.equals("users.getInfo")) {
			List<Object> out = new ArrayList<Object>();
			// hometown_location reads the country and province columns, which come out null when
			// the seed leaves them unset.
			out.add(map("uid", num(me.get("id")), "name", me.get("name"), "sex",
					"f".equals(me.get("gender")) ? 2 : "m".equals(me.get("gender")) ? 1 : 0, "headurl", me.get("avatar"),
					"tinyurl", ((String) me.get("avatar")).replace("/origin/", "/small/"),
					"hometown_location", map("country", me.get("country"), "province", me.get("province"), "city", me.get("location"))));
			return Res.json(out);
		}
		if (method.equals("status.set")) {
			s.insert("renren_statuses", "uid", me.get("id"), "text", r.need("status"), "created_at", StubServer.now());
			return Res.json(map("result", 1));
		}
		if (method.equals("photos.upload")) {
			byte[] data = r.files.get("upload");
			if (data == null || data.length == 0) throw new Fail(400, map("error_code", 20101, "error_msg", "upload is required"));
			String url = s.storeImage("renren", data);
			Map<String, Object> p = s.insert("renren_photos", "uid", me.get("id"), "caption", r.p("caption"), "url", url);
			// In this stub, aid is always 0 because photos are never filed into albums.
			return Res.json(map("pid", num(p.get("id")), "aid", 0, "uid", num(me.get("id")), "src", url.replace("/origin/", "/middle/"),
					"src_small", url.replace("/origin/", "/small/"), "src_big", url, "caption", r.p("caption")));
		}
		// Only users.getInfo, status.set and photos.upload are answered; every other method gives
		// error_code 3.
		throw new Fail(400, map("error_code", 3, "error_msg", "Unknown method " + method));
	}
}
