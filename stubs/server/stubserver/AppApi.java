/*
 * Picks a handler by the request path without its leading slash, and answers null for a path it
 * does not know. Each handler first checks the calling client (account calls such as sign-up and
 * token also need client_secret) and, for user calls, the oauth_token through me(), which throws
 * Fail with an HTTP status on failure. Handlers read and change the rows kept by StubServer
 * through find, where and insert, and the shaping helpers count followers, statuses, comments and
 * gifts from those rows on every call. An account from signUp or snsSignIn needs accessToken
 * before any call that goes through me(). An order from deposit is credited by depositSuccess only
 * after its paid field reads "true", and at most once.
 */
package stubserver;

import static stubserver.StubServer.map;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * The app's own API (every api.*.example host) for the stub server: accounts and tokens, users,
 * statuses, photos, comments, friendships, blacklists, gifts, points, deposits, messages,
 * notifications, rankings and the server-made content (news, shows, FAQs, versions).
 * Own-API times are "yyyy-MM-dd HH:mm:ss"; lists are objects holding an array under a plural key.
 */
class AppApi {

	private final StubServer s;
	private KeyPair payKey;

	AppApi(StubServer s) {
		this.s = s;
	}

	Res route(Req r) {
		String p = r.path.replaceFirst("^/", "");
		switch (p) {
		// accounts
		case "oauth2/sign_up": return signUp(r);
		case "oauth2/sina_weibo_sign_in": return snsSignIn(r, "sina_weibo");
		case "oauth2/tencent_weibo_sign_in": return snsSignIn(r, "tencent_open_id");
		case "oauth2/renren_sign_in": return snsSignIn(r, "renren_uid");
		case "oauth2/access_token": return accessToken(r);
		case "users/update_password.json": return updatePassword(r);
		case "application/keys.json": client(r, true); return Res.json(s.config.get("keys"));
		// users
		case "users/show.json": return usersShow(r);
		case "users/update.json": return usersUpdate(r);
		case "users/update_avatar.json": return updateAvatar(r);
		case "users/update_location.json": return updateLocation(r);
		case "users/nearby.json": return nearby(r);
		case "suggestions/users.json": return suggestions(r);
		// statuses and photos
		case "statuses/user_timeline.json": return userTimeline(r);
		case "statuses/friends_timeline.json": return friendsTimeline(r);
		case "statuses/public_timeline.json": return latest(r);
		case "statuses/update.json": return statusUpdate(r);
		case "statuses/upload.json": return statusUpload(r);
		case "statuses/repost.json": return repost(r);
		case "statuses/destroy.json": return statusDestroy(r);
		case "photos/upload.json": return photoUpload(r);
		case "photos.json": return photos(r, r.p("user_id"));
		case "app_photos.json": return photos(r, s.cfg("app_user_id"));
		case "photos/show.json":
		case "app_photos/show.json": return photoShow(r);
		case "photos/destroy.json": return photoDestroy(r);
		case "counts/photos.json": return countPhotos(r);
		// comments
		case "comments.json": return comments(r);
		case "comments/create.json": return commentCreate(r, null);
		case "comments/reply.json": return commentCreate(r, r.need("comment_id"));
		case "comments/destroy.json": return commentDestroy(r);
		// friendships and blacklists
		case "friendships/create.json": return follow(r);
		case "friendships/destroy.json": return unfollow(r);
		case "friendships/show.json": return friendshipShow(r);
		case "friendships/followers.json": return followList(r, true);
		case "friendships/followings.json": return followList(r, false);
		case "blacklists.json": return blacklist(r);
		case "blacklists/create.json": return block(r);
		case "blacklists/destroy.json": return unblock(r);
		case "blacklists/destroy_all.json": return unblockAll(r);
		// gifts, points, money
		case "gifts/categories.json": return giftCategories(r);
		case "gifts.json": return gifts(r);
		case "gifts/send.json": return giftSend(r);
		case "gifts/user_gifts.json": return userGifts(r);
		case "counts/points.json": return Res.json(map("points", me(r).get("points")));
		case "account/update_points.json": return pointsUpdate(r);
		case "weibo/verify_share.json": return verifyShare(r);
		case "weibo/share.json": return share(r);
		case "account/deposit.json": return deposit(r);
		case "account/deposit_success.json": return depositSuccess(r);
		case "app_ads/app_walls.json": return appWalls(r);
		// messages and notifications
		case "messages/send_text.json": return sendMessage(r, "1", r.need("text"));
		case "messages/send_wink.json": return sendMessage(r, "2", s.cfg("wink_text"));
		case "messages/unread.json": return unreadMessages(r);
		case "messages/destroy.json": return destroyMessages(r);
		case "notifications/unread.json": return unreadNotifications(r);
		// rankings
		case "rankings/followers.json": return ranking(r, "followers_count");
		case "rankings/gifts.json": return ranking(r, "gifts_count");
		case "rankings/points.json": return ranking(r, "points");
		case "rankings/generosities.json": return ranking(r, "generosities_count");
		// content made by the server
		case "news.json": client(r, false); return list("news", page(s.rows("news"), r));
		case "news/show.json": client(r, false); return Res.json(need("news", r.need("id")));
		case "shows.json": client(r, false); return list("shows", page(s.rows("shows"), r));
		case "shows/show.json": return showsShow(r);
		case "shows/apply.json": return showsApply(r);
		case "faqs.json": client(r, false); return list("faqs", slice(s.rows("faqs"), r));
		case "faqs/show.json": client(r, false); return Res.json(need("faqs", r.need("id")));
		case "application/about.json": client(r, false); return Res.json(map("about", s.cfg("about")));
		case "weibo/official.json": client(r, false); return Res.json(s.config.get("official_weibo"));
		case "app_versions/latest.json": return latestVersion(r);
		case "cooperations/create.json": return textPost(r, "cooperations");
		case "feedbacks/create.json": return textPost(r, "feedbacks");
		case "reports/create.json": return report(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- auth

	private Map<String, Object> client(Req r, boolean secret) {
		Map<String, Object> c = s.find("clients", "client_id", r.p("client_id"));
		if (c == null || secret && !String.valueOf(c.get("client_secret")).equals(r.p("client_secret"))) {
			throw new Fail(401, "invalid_client");
		}
		return c;
	}

	/** The signed-in user of oauth_token; 401 when the token is unknown or expired. */
	private Map<String, Object> me(Req r) {
		client(r, false);
		Map<String, Object> t = s.find("tokens", "access_token", r.p("oauth_token"));
		if (t == null) throw new Fail(401, "invalid_token");
		if (num(t.get("expires_at")) < System.currentTimeMillis()) throw new Fail(401, "expired_token");
		return need("users", (String) t.get("user_id"));
	}

	private Map<String, Object> need(String table, String id) {
		Map<String, Object> row = s.find(table, "id", id);
		if (row == null) throw new Fail(404, table + " " + id + " not found");
		return row;
	}

	private Res signUp(Req r) {
		Map<String, Object> c = client(r, true);
		// The quick registration sends an empty name, which the client leaves out: the account gets "user<id>".
		Map<String, Object> acc = newAccount(c, r.p("name"), "password", r.need("password"));
		return Res.json(map("account_id", acc.get("id"), "user_id", acc.get("user_id"), "name",
				need("users", String.valueOf(acc.get("user_id"))).get("name")));
	}

	private Map<String, Object> newAccount(Map<String, Object> c, String name, String key, String value) {
		Map<String, Object> acc = s.insert("accounts", key, value);
		Map<String, Object> u = s.insert("users", "app_id", c.get("app_id"), "account_id", acc.get("id"), "name",
				name, "avatar", "", "signature", "", "gender", "", "birthday", "", "city", "", "introduction", "",
				"is_online", "false", "points", s.cfg("new_user_points"), "created_at", now());
		if (name == null) u.put("name", "user" + u.get("id"));
		acc.put("user_id", u.get("id"));
		return acc;
	}

	private Res snsSignIn(Req r, String key) {
		Map<String, Object> c = client(r, true);
		String id = r.need(key);
		Map<String, Object> acc = s.find("accounts", key, id);
		boolean isNew = acc == null;
		if (isNew) acc = newAccount(c, null, key, id);
		return Res.json(map("account_id", acc.get("id"), "user_id", acc.get("user_id"), key, id, "is_new_user", isNew));
	}

	private Res accessToken(Req r) {
		client(r, true);
		Map<String, Object> acc = need("accounts", r.need("account_id"));
		String grant = r.need("grant_type");
		if (grant.equals("refresh_token")) {
			Map<String, Object> old = s.find("tokens", "refresh_token", r.need("refresh_token"));
			if (old == null || !acc.get("id").equals(old.get("account_id"))) throw new Fail(401, "invalid_grant");
			s.rows("tokens").remove(old);
		} else {
			String key = grant.equals("password") ? "password" : grant.equals("sina_weibo") ? "sina_weibo"
					: grant.equals("tencent_weibo") ? "tencent_open_id" : grant.equals("renren") ? "renren_uid" : null;
			if (key == null) throw new Fail(400, "unsupported_grant_type");
			if (acc.get(key) == null || !acc.get(key).equals(r.need(key))) throw new Fail(401, "invalid_grant");
		}
		long ttl = num(s.cfg("token_expires_in"));
		Map<String, Object> t = s.insert("tokens", "access_token", UUID.randomUUID().toString().replace("-", ""),
				"refresh_token", UUID.randomUUID().toString().replace("-", ""), "account_id", acc.get("id"),
				"user_id", acc.get("user_id"), "expires_at", System.currentTimeMillis() + ttl * 1000);
		Map<String, Object> user = need("users", (String) acc.get("user_id"));
		user.put("is_online", "true");
		s.chatAccount(user.get("app_id") + "_" + user.get("id"), (String) t.get("access_token"));
		return Res.json(map("access_token", t.get("access_token"), "refresh_token", t.get("refresh_token"),
				"expires_in", ttl, "user_id", acc.get("user_id")));
	}

	private Res updatePassword(Req r) {
		Map<String, Object> u = me(r);
		String pw = r.need("password");
		if (pw.length() < 6) throw new Fail(400, "password too short");
		need("accounts", (String) u.get("account_id")).put("password", pw);
		return ok();
	}

	private static Res ok() {
		return Res.json(map("result", "ok"));
	}

	// ---------------------------------------------------------------- JSON shapes

	/** A user in the field order fans.User reads. */
	private Map<String, Object> user(Map<String, Object> u, Map<String, Object> viewer) {
		Map<String, Object> j = map("id", u.get("id"), "app_id", u.get("app_id"), "account_id", u.get("account_id"),
				"name", nz(u.get("name")), "avatar", nz(u.get("avatar")), "signature", nz(u.get("signature")),
				"gender", nz(u.get("gender")), "birthday", nz(u.get("birthday")), "city", nz(u.get("city")),
				"distance", distance(u, viewer), "introduction", nz(u.get("introduction")),
				"is_online", u.get("is_online") == null ? "false" : u.get("is_online"));
		if (u.get("lat") != null) {
			j.put("lat", u.get("lat"));
			j.put("lng", u.get("lng"));
		}
		j.put("followers_count", String.valueOf(s.where("follows", "to_id", u.get("id")).size()));
		j.put("statuses_count", String.valueOf(s.where("statuses", "user_id", u.get("id")).size()));
		j.put("gifts_count", String.valueOf(s.where("user_gifts", "receiver_id", u.get("id")).size()));
		Map<String, Object> last = null;
		for (Map<String, Object> st : s.where("statuses", "user_id", u.get("id"))) {
			if (last == null || num(st.get("id")) > num(last.get("id"))) last = st;
		}
		if (last != null) j.put("status", statusCore(last));
		return j;
	}

	private static Object nz(Object o) {
		return o == null ? "" : o;
	}

	/** Metres between two users with known positions, else "". */
	private static String distance(Map<String, Object> a, Map<String, Object> b) {
		double m = metres(a, b);
		return m < 0 ? "" : String.valueOf(Math.round(m));
	}

	private static double metres(Map<String, Object> a, Map<String, Object> b) {
		if (a == null || b == null || a.get("lat") == null || b.get("lat") == null) return -1;
		double la1 = Math.toRadians(Double.parseDouble((String) a.get("lat")));
		double la2 = Math.toRadians(Double.parseDouble((String) b.get("lat")));
		double dLa = la2 - la1;
		double dLo = Math.toRadians(Double.parseDouble((String) b.get("lng")) - Double.parseDouble((String) a.get("lng")));
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static Map<String, Object> statusCore(Map<String, Object> st) {
		return map("id", st.get("id"), "app_id", st.get("app_id"), "account_id", st.get("account_id"), "user_id",
				st.get("user_id"), "type", st.get("type"), "text", nz(st.get("text")), "source_id", nz(st.get("source_id")),
				"source_url", nz(st.get("source_url")));
	}

	private Map<String, Object> status(Map<String, Object> st, Map<String, Object> viewer, boolean nest) {
		Map<String, Object> j = statusCore(st);
		Map<String, Object> u = s.find("users", "id", (String) st.get("user_id"));
		j.put("reposts_count", String.valueOf(s.where("statuses", "type", "2", "source_id", st.get("id")).size()));
		int comments = s.where("comments", "type", "1", "source_id", st.get("id")).size();
		if ("4".equals(st.get("type"))) comments += s.where("comments", "type", "2", "source_id", st.get("source_id")).size();
		j.put("comments_count", String.valueOf(comments));
		j.put("created_at", st.get("created_at"));
		j.put("distance", distance(u, viewer));
		j.put("user", u == null ? null : user(u, viewer));
		if (nest && "2".equals(st.get("type"))) {
			Map<String, Object> orig = s.find("statuses", "id", (String) st.get("source_id"));
			if (orig != null) j.put("reposted_status", status(orig, viewer, false));
		}
		return j;
	}

	private Map<String, Object> photo(Map<String, Object> p) {
		return map("id", p.get("id"), "user_id", p.get("user_id"), "url", p.get("url"), "text", nz(p.get("text")),
				"comments_count", String.valueOf(s.where("comments", "type", "2", "source_id", p.get("id")).size()),
				"created_at", p.get("created_at"));
	}

	private Map<String, Object> comment(Map<String, Object> c, Map<String, Object> viewer) {
		Map<String, Object> u = s.find("users", "id", (String) c.get("user_id"));
		return map("id", c.get("id"), "type", c.get("type"), "source_id", c.get("source_id"), "text", c.get("text"),
				"created_at", c.get("created_at"), "reply_comment_id", nz(c.get("reply_to")),
				"user", u == null ? null : user(u, viewer));
	}

	private static Res list(String key, List<?> items) {
		return Res.json(map(key, items));
	}

	// ---------------------------------------------------------------- paging

	/** Newest first by id; since_id exclusive (wins over max_id), max_id inclusive, order=asc, count/page. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, Req r) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		long since = num(r.p("since_id")), max = num(r.p("max_id"));
		for (Map<String, Object> row : all) {
			long id = num(row.get("id"));
			if (r.p("since_id") != null ? id > since : r.p("max_id") == null || id <= max) l.add(row);
		}
		Comparator<Map<String, Object>> byId = Comparator.comparingLong(m -> num(m.get("id")));
		l.sort("asc".equals(r.p("order")) ? byId : byId.reversed());
		return slice(l, r);
	}

	private static <T> List<T> slice(List<T> l, Req r) {
		int count = Math.max(1, r.i("count", 20)), page = Math.max(1, r.i("page", 1));
		int from = Math.min(l.size(), (page - 1) * count);
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + count)));
	}

	// ---------------------------------------------------------------- users

	private Res usersShow(Req r) {
		Map<String, Object> me = me(r);
		String id = r.p("user_id");
		return Res.json(user(id == null ? me : need("users", id), me));
	}

	private Res usersUpdate(Req r) {
		Map<String, Object> me = me(r);
		for (String k : new String[] { "name", "city", "gender", "birthday", "introduction", "signature" }) {
			if (r.p(k) != null) me.put(k, r.p(k));
		}
		return Res.json(user(me, me));
	}

	private Res updateAvatar(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> p = need("photos", r.need("photo_id"));
		if (!me.get("id").equals(p.get("user_id"))) throw new Fail(403, "not your photo");
		me.put("avatar", p.get("url"));
		return Res.json(user(me, me));
	}

	private Res updateLocation(Req r) {
		Map<String, Object> me = me(r);
		try {
			me.put("lat", String.valueOf(Double.parseDouble(r.need("lat"))));
			me.put("lng", String.valueOf(Double.parseDouble(r.need("lng"))));
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad lat/lng");
		}
		return ok();
	}

	private boolean blocked(Object by, Object whom) {
		return !s.where("blacks", "from_id", by, "to_id", whom).isEmpty();
	}

	private boolean follows(Object from, Object to) {
		return !s.where("follows", "from_id", from, "to_id", to).isEmpty();
	}

	/** Filters of the nearby/latest screens: sex, status=1 (online), portrait=1, distance (m), age_from, age_to. */
	private boolean matches(Map<String, Object> u, Map<String, Object> me, Req r) {
		if (u == null || blocked(me.get("id"), u.get("id")) || blocked(u.get("id"), me.get("id"))) return false;
		if (r.p("sex") != null && !r.p("sex").equals(u.get("gender"))) return false;
		if ("1".equals(r.p("status")) && !"true".equals(u.get("is_online"))) return false;
		if ("1".equals(r.p("portrait")) && nz(u.get("avatar")).toString().isEmpty()) return false;
		if (r.p("distance") != null) {
			double m = metres(u, me);
			if (m < 0 || m > r.i("distance", 0)) return false;
		}
		if (r.p("age_from") != null || r.p("age_to") != null) {
			if (u.get("birthday") == null || String.valueOf(u.get("birthday")).isEmpty()) return false;
			long age = (System.currentTimeMillis() / 1000 - num(u.get("birthday"))) / (365L * 24 * 3600);
			if (age < r.i("age_from", 0) || age > r.i("age_to", 200)) return false;
		}
		return true;
	}

	private Res nearby(Req r) {
		final Map<String, Object> me = me(r);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.rows("users")) {
			if (u != me && u.get("lat") != null && matches(u, me, r)) l.add(u);
		}
		l.sort(Comparator.comparingDouble(u -> metres(u, me)));
		return users(slice(l, r), me);
	}

	private Res users(List<Map<String, Object>> l, Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : l) out.add(user(u, me));
		return list("users", out);
	}

	private Res suggestions(Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.rows("users")) {
			if (u != me && !follows(me.get("id"), u.get("id")) && matches(u, me, r)) l.add(u);
		}
		l.sort(Comparator.comparingInt((Map<String, Object> u) -> -s.where("follows", "to_id", u.get("id")).size())
				.thenComparingLong(u -> num(u.get("id"))));
		return users(slice(l, r), me);
	}

	// ---------------------------------------------------------------- statuses and photos

	private Res statuses(List<Map<String, Object>> all, Req r, Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> st : page(all, r)) out.add(status(st, me, true));
		return Res.json(map("statuses", out, "total_number", all.size()));
	}

	private Res userTimeline(Req r) {
		Map<String, Object> me = me(r);
		String uid = r.p("user_id") == null ? (String) me.get("id") : r.p("user_id");
		List<Map<String, Object>> all = r.p("type") == null ? s.where("statuses", "user_id", uid)
				: s.where("statuses", "user_id", uid, "type", r.p("type"));
		return statuses(all, r, me);
	}

	private Res friendsTimeline(Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : s.rows("statuses")) {
			Object uid = st.get("user_id");
			if (uid.equals(me.get("id")) || follows(me.get("id"), uid)) all.add(st);
		}
		return statuses(all, r, me);
	}

	private Res latest(Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : s.rows("statuses")) {
			Map<String, Object> u = s.find("users", "id", (String) st.get("user_id"));
			if (matches(u, me, r)) all.add(st);
		}
		return statuses(all, r, me);
	}

	private Map<String, Object> newStatus(Map<String, Object> me, String type, String text, Object srcId, Object srcUrl) {
		return s.insert("statuses", "app_id", me.get("app_id"), "account_id", me.get("account_id"), "user_id",
				me.get("id"), "type", type, "text", text == null ? "" : text, "source_id", srcId, "source_url", srcUrl,
				"created_at", now());
	}

	private Res statusUpdate(Req r) {
		Map<String, Object> me = me(r);
		return Res.json(status(newStatus(me, "1", r.need("text"), null, null), me, true));
	}

	/** Stores the multipart "photo" and adds it to the user's album (a type-4 status). */
	private Map<String, Object> storePhoto(Req r, Map<String, Object> me) {
		byte[] data = r.files.get("photo");
		if (data == null || data.length == 0) throw new Fail(400, "missing photo");
		Map<String, Object> p = s.insert("photos", "user_id", me.get("id"), "app_id", me.get("app_id"), "url",
				s.storeImage("photos", data), "text", r.p("text"), "created_at", now());
		p.put("status_id", newStatus(me, "4", r.p("text"), p.get("id"), p.get("url")).get("id"));
		return p;
	}

	private Res statusUpload(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> p = storePhoto(r, me);
		return Res.json(status(need("statuses", (String) p.get("status_id")), me, true));
	}

	private Res photoUpload(Req r) {
		Map<String, Object> me = me(r);
		return Res.json(photo(storePhoto(r, me)));
	}

	private Res repost(Req r) {
		Map<String, Object> me = me(r);
		String type = r.need("type"), src = r.need("source_id");
		Map<String, Object> st;
		if (type.equals("2")) {
			Map<String, Object> orig = need("statuses", src);
			if ("2".equals(orig.get("type"))) orig = need("statuses", (String) orig.get("source_id"));
			st = newStatus(me, "2", r.p("text"), orig.get("id"), orig.get("source_url"));
			notify(s.find("users", "id", (String) orig.get("user_id")), me, "5", me.get("name") + " reposted your status",
					st.get("id"), orig.get("source_url"));
		} else if (type.equals("3")) {
			Map<String, Object> c = need("comments", src);
			Object url = null;
			if ("2".equals(c.get("type"))) url = need("photos", (String) c.get("source_id")).get("url");
			else url = need("statuses", (String) c.get("source_id")).get("source_url");
			st = newStatus(me, "3", r.p("text"), c.get("id"), url);
		} else {
			throw new Fail(400, "unsupported type " + type);
		}
		return Res.json(status(st, me, true));
	}

	private Res statusDestroy(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> st = need("statuses", r.need("id"));
		if (!me.get("id").equals(st.get("user_id"))) throw new Fail(403, "not your status");
		Map<String, Object> out = status(st, me, true);
		s.rows("statuses").remove(st);
		if ("4".equals(st.get("type"))) {
			Map<String, Object> p = s.find("photos", "id", (String) st.get("source_id"));
			if (p != null) s.rows("photos").remove(p);
		}
		return Res.json(out);
	}

	private Res photos(Req r, String uid) {
		Map<String, Object> me = me(r);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> p : page(s.where("photos", "user_id", uid == null ? me.get("id") : uid), r)) out.add(photo(p));
		return list("photos", out);
	}

	private Res photoShow(Req r) {
		me(r);
		return Res.json(photo(need("photos", r.need("id"))));
	}

	private Res photoDestroy(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> p = need("photos", r.need("id"));
		if (!me.get("id").equals(p.get("user_id"))) throw new Fail(403, "not your photo");
		s.rows("photos").remove(p);
		s.rows("statuses").removeAll(s.where("statuses", "type", "4", "source_id", p.get("id")));
		return Res.json(photo(p));
	}

	private Res countPhotos(Req r) {
		Map<String, Object> me = me(r);
		String uid = r.p("user_id") == null ? (String) me.get("id") : r.p("user_id");
		return Res.json(map("user_id", uid, "count", String.valueOf(s.where("photos", "user_id", uid).size())));
	}

	// ---------------------------------------------------------------- comments

	/** The owner of what a comment of this type (1 status, 2 photo) is about. */
	private Map<String, Object> commentTarget(String type, String sourceId) {
		if ("1".equals(type)) return need("statuses", sourceId);
		if ("2".equals(type)) return need("photos", sourceId);
		throw new Fail(400, "unsupported type " + type);
	}

	private Res comments(Req r) {
		Map<String, Object> me = me(r);
		String type = r.need("type"), src = r.need("source_id");
		commentTarget(type, src);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : page(s.where("comments", "type", type, "source_id", src), r)) out.add(comment(c, me));
		return list("comments", out);
	}

	private Res commentCreate(Req r, String replyTo) {
		Map<String, Object> me = me(r);
		String type = r.need("type"), src = r.need("source_id");
		Map<String, Object> target = commentTarget(type, src);
		Map<String, Object> to = replyTo == null ? null : need("comments", replyTo);
		Map<String, Object> c = s.insert("comments", "type", type, "source_id", src, "user_id", me.get("id"), "text",
				r.need("text"), "reply_to", replyTo, "created_at", now());
		Object url = "2".equals(type) ? target.get("url") : target.get("source_url");
		notify(s.find("users", "id", (String) target.get("user_id")), me, "1".equals(type) ? "5" : "6",
				me.get("name") + ": " + c.get("text"), src, url);
		if (to != null && !to.get("user_id").equals(target.get("user_id"))) {
			notify(s.find("users", "id", (String) to.get("user_id")), me, "1".equals(type) ? "5" : "6",
					me.get("name") + ": " + c.get("text"), src, url);
		}
		return Res.json(comment(c, me));
	}

	private Res commentDestroy(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> c = need("comments", r.need("id"));
		Map<String, Object> target = s.find("1".equals(c.get("type")) ? "statuses" : "photos", "id", (String) c.get("source_id"));
		if (!me.get("id").equals(c.get("user_id")) && (target == null || !me.get("id").equals(target.get("user_id")))) {
			throw new Fail(403, "not your comment");
		}
		s.rows("comments").remove(c);
		return Res.json(comment(c, me));
	}

	// ---------------------------------------------------------------- friendships, blacklists

	private Res follow(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> u = need("users", r.need("user_id"));
		if (u == me) throw new Fail(400, "cannot follow yourself");
		if (blocked(u.get("id"), me.get("id"))) throw new Fail(403, "blocked");
		if (!follows(me.get("id"), u.get("id"))) {
			s.insert("follows", "from_id", me.get("id"), "to_id", u.get("id"), "created_at", now());
			notify(u, me, "4", me.get("name") + " followed you", me.get("id"), me.get("avatar"));
		}
		return Res.json(user(u, me));
	}

	private Res unfollow(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> u = need("users", r.need("user_id"));
		s.rows("follows").removeAll(s.where("follows", "from_id", me.get("id"), "to_id", u.get("id")));
		return Res.json(user(u, me));
	}

	private Res friendshipShow(Req r) {
		Map<String, Object> me = me(r);
		String from = r.p("from_user_id") == null ? (String) me.get("id") : r.p("from_user_id");
		String to = need("users", r.need("to_user_id")).get("id").toString();
		need("users", from);
		return Res.json(map("from_user", map("id", from, "followed_by", follows(to, from), "blocked_by", blocked(to, from)),
				"to_user", map("id", to, "followed_by", follows(from, to), "blocked_by", blocked(from, to))));
	}

	private Res followList(Req r, boolean followers) {
		Map<String, Object> me = me(r);
		String uid = r.p("user_id") == null ? (String) me.get("id") : r.p("user_id");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> edges = s.where("follows", followers ? "to_id" : "from_id", uid);
		Collections.reverse(edges);
		for (Map<String, Object> f : edges) {
			Map<String, Object> u = s.find("users", "id", (String) f.get(followers ? "from_id" : "to_id"));
			if (u != null) l.add(u);
		}
		return users(slice(l, r), me);
	}

	private Res blacklist(Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : s.where("blacks", "from_id", me.get("id"))) {
			Map<String, Object> u = s.find("users", "id", (String) b.get("to_id"));
			if (u != null) l.add(u);
		}
		return users(slice(l, r), me);
	}

	private Res block(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> u = need("users", r.need("user_id"));
		if (u == me) throw new Fail(400, "cannot block yourself");
		if (!blocked(me.get("id"), u.get("id"))) s.insert("blacks", "from_id", me.get("id"), "to_id", u.get("id"));
		s.rows("follows").removeAll(s.where("follows", "from_id", u.get("id"), "to_id", me.get("id")));
		return Res.json(map("result", "ok", "user_id", u.get("id")));
	}

	private Res unblock(Req r) {
		Map<String, Object> me = me(r);
		String uid = r.need("user_id");
		s.rows("blacks").removeAll(s.where("blacks", "from_id", me.get("id"), "to_id", uid));
		return Res.json(map("result", "ok", "user_id", uid));
	}

	private Res unblockAll(Req r) {
		Map<String, Object> me = me(r);
		s.rows("blacks").removeAll(s.where("blacks", "from_id", me.get("id")));
		return ok();
	}

	// ---------------------------------------------------------------- gifts, points, deposits

	private Res giftCategories(Req r) {
		me(r);
		return list("categories", slice(s.rows("gift_categories"), r));
	}

	private Res gifts(Req r) {
		me(r);
		String cat = r.p("category_id");
		List<Map<String, Object>> l = cat == null || cat.equals("0") ? s.rows("gifts") : s.where("gifts", "category_id", cat);
		return list("gifts", slice(l, r));
	}

	private Res giftSend(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> gift = need("gifts", r.need("id"));
		Map<String, Object> to = need("users", r.need("receiver_id"));
		if (to == me) throw new Fail(400, "cannot send a gift to yourself");
		Map<String, Object> msg = message(me, to, "3", (String) gift.get("name"), gift.get("id"), gift.get("url"));
		if ("true".equals(msg.get("blocked"))) return Res.json(msg);
		long points = num(me.get("points")), cost = num(gift.get("cost"));
		if (points < cost) {
			s.rows("messages").remove(msg);
			throw new Fail(403, "not enough points");
		}
		me.put("points", String.valueOf(points - cost));
		s.insert("user_gifts", "gift_id", gift.get("id"), "sender_id", me.get("id"), "receiver_id", to.get("id"),
				"created_at", now());
		Map<String, Object> st = s.insert("statuses", "app_id", to.get("app_id"), "account_id", to.get("account_id"),
				"user_id", to.get("id"), "type", "7", "text", me.get("name") + ": " + gift.get("name"), "source_id",
				gift.get("id"), "source_url", gift.get("url"), "created_at", now());
		notify(to, me, "5", me.get("name") + " sent you " + gift.get("name"), st.get("id"), gift.get("url"));
		return Res.json(msg);
	}

	private Res userGifts(Req r) {
		Map<String, Object> me = me(r);
		String uid = r.p("user_id") == null ? (String) me.get("id") : r.p("user_id");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : s.rows("gifts")) {
			int n = s.where("user_gifts", "receiver_id", uid, "gift_id", g.get("id")).size();
			if (n > 0) l.add(map("id", g.get("id"), "name", g.get("name"), "url", g.get("url"), "cost",
					g.get("cost"), "count", String.valueOf(n)));
		}
		return list("gifts", slice(l, r));
	}

	private Res pointsUpdate(Req r) {
		Map<String, Object> me = me(r);
		String type = r.need("type");
		if (!type.equals("7") && !type.equals("11") && !type.equals("12")) throw new Fail(400, "unknown points source");
		long add = num(r.need("points"));
		if (add <= 0) throw new Fail(400, "bad points");
		add = Math.min(add, num(s.cfg("max_points_update")));
		me.put("points", String.valueOf(num(me.get("points")) + add));
		s.insert("point_logs", "user_id", me.get("id"), "type", type, "points", add, "created_at", now());
		return Res.json(map("points", me.get("points")));
	}

	private boolean sharedToday(Map<String, Object> me) {
		return System.currentTimeMillis() - num(me.get("last_share_at")) < 24L * 3600 * 1000;
	}

	private Res verifyShare(Req r) {
		Map<String, Object> me = me(r);
		if (sharedToday(me)) return Res.json(map("can_share", null));
		return Res.json(map("can_share", "true", "download_url", s.cfg("share_download_url"), "add_points",
				s.cfg("share_add_points")));
	}

	private Res share(Req r) {
		Map<String, Object> me = me(r);
		if (sharedToday(me)) throw new Fail(403, "already shared within 24 hours");
		me.put("last_share_at", String.valueOf(System.currentTimeMillis()));
		me.put("points", String.valueOf(num(me.get("points")) + num(s.cfg("share_add_points"))));
		return Res.json(map("points", me.get("points")));
	}

	@SuppressWarnings("unchecked")
	private Res deposit(Req r) {
		Map<String, Object> me = me(r);
		if (!"1".equals(r.need("type"))) throw new Fail(400, "unsupported payment type");
		String fee = r.need("total_fee").replaceFirst("\\.0+$", "");
		Object coins = ((Map<String, Object>) s.config.get("deposit_coins")).get(fee);
		if (coins == null) throw new Fail(400, "unknown fee " + fee);
		Map<String, Object> o = s.insert("orders", "user_id", me.get("id"), "fee", fee, "coins", coins, "paid", "false",
				"credited", "false", "created_at", now());
		String info = "partner=\"" + s.cfg("pay_partner") + "\"&seller=\"" + s.cfg("pay_partner") + "\"&out_trade_no=\""
				+ o.get("id") + "\"&subject=\"" + coins + " coins\"&body=\"" + coins + " coins\"&total_fee=\"" + fee
				+ "\"&notify_url=\"" + StubServer.enc("http://api.socialhub.example/account/notify.json") + "\"";
		try {
			if (payKey == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				payKey = g.generateKeyPair();
			}
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(payKey.getPrivate());
			sig.update(info.getBytes(StandardCharsets.UTF_8));
			String sign = StubServer.enc(Base64.getEncoder().encodeToString(sig.sign()));
			return Res.json(map("id", o.get("id"), "order_info", info, "sign", sign));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Credits an order's coins once, and only when the payment provider has confirmed it. */
	private Res depositSuccess(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> o = need("orders", r.need("id"));
		if (!me.get("id").equals(o.get("user_id"))) throw new Fail(403, "not your order");
		if (!"true".equals(o.get("paid"))) throw new Fail(402, "order not paid");
		if (!"true".equals(o.get("credited"))) {
			o.put("credited", "true");
			me.put("points", String.valueOf(num(me.get("points")) + num(o.get("coins"))));
		}
		return Res.json(map("id", o.get("id"), "points", me.get("points")));
	}

	@SuppressWarnings("unchecked")
	private Res appWalls(Req r) {
		me(r);
		Map<String, Object> w = (Map<String, Object>) ((Map<String, Object>) s.config.get("app_walls")).get(r.need("os_type"));
		return Res.json(w != null ? w : map("app_walls", "", "app_wall_ids", "", "app_wall_keys", ""));
	}

	// ---------------------------------------------------------------- messages, notifications

	/** Stores a message in the flat message_table shape; blocked when the receiver blacklisted the sender. */
	private Map<String, Object> message(Map<String, Object> from, Map<String, Object> to, String type, String text,
			Object srcId, Object srcUrl) {
		return s.insert("messages", "app_id", from.get("app_id"), "sender_account_id", from.get("account_id"),
				"sender_id", from.get("id"), "sender_name", from.get("name"), "sender_avatar", nz(from.get("avatar")),
				"sender_gender", nz(from.get("gender")), "receiver_account_id", to.get("account_id"), "receiver_id",
				to.get("id"), "receiver_name", to.get("name"), "receiver_avatar", nz(to.get("avatar")), "receiver_gender",
				nz(to.get("gender")), "type", type, "text", text, "source_id", nz(srcId), "source_url", nz(srcUrl),
				"readed", "false", "sended_at", now(), "readed_at", "", "blocked", blocked(to.get("id"), from.get("id")));
	}

	private Res sendMessage(Req r, String type, String text) {
		Map<String, Object> me = me(r);
		Map<String, Object> to = need("users", r.need("receiver_id"));
		if (to == me) throw new Fail(400, "cannot message yourself");
		return Res.json(message(me, to, type, text, null, null));
	}

	private Res unreadMessages(Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> l = s.where("messages", "receiver_id", me.get("id"), "readed", "false", "blocked", "false");
		// The answer shows them as they were, unread; the stored ones are delivered now.
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : l) {
			out.add(new LinkedHashMap<String, Object>(m));
			m.put("readed", "true");
			m.put("readed_at", now());
		}
		return list("messages", out);
	}

	private Res destroyMessages(Req r) {
		Map<String, Object> me = me(r);
		String other = r.need("with_user_id");
		s.rows("messages").removeAll(s.where("messages", "sender_id", me.get("id"), "receiver_id", other));
		s.rows("messages").removeAll(s.where("messages", "sender_id", other, "receiver_id", me.get("id")));
		return ok();
	}

	/** Types as the app's Globals: 4 follow (fans), 5 status (comment, repost, gift), 6 photo comment. */
	private void notify(Map<String, Object> to, Map<String, Object> from, String type, String text, Object srcId, Object srcUrl) {
		if (to == null || to.get("id").equals(from.get("id")) || blocked(to.get("id"), from.get("id"))) return;
		s.insert("notifications", "app_id", to.get("app_id"), "receiver_account_id", to.get("account_id"), "receiver_id",
				to.get("id"), "type", type, "text", text, "user_id", from.get("id"), "source_id", nz(srcId), "source_url",
				nz(srcUrl), "readed", "false", "sended_at", now(), "readed_at", "");
	}

	private Res unreadNotifications(Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> l = s.where("notifications", "receiver_id", me.get("id"), "readed", "false");
		// The answer shows them as they were, unread; the stored ones are delivered now.
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : l) {
			out.add(new LinkedHashMap<String, Object>(n));
			n.put("readed", "true");
			n.put("readed_at", now());
		}
		return list("notifications", out);
	}

	// ---------------------------------------------------------------- rankings and content

	private Res ranking(Req r, String key) {
		final Map<String, Object> me = me(r);
		List<Object[]> l = new ArrayList<Object[]>();
		for (Map<String, Object> u : s.rows("users")) {
			long v = key.equals("points") ? num(u.get("points")) : key.equals("followers_count")
					? s.where("follows", "to_id", u.get("id")).size() : key.equals("gifts_count")
					? s.where("user_gifts", "receiver_id", u.get("id")).size() : s.where("user_gifts", "sender_id", u.get("id")).size();
			l.add(new Object[] { v, u });
		}
		l.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] e : slice(l, r)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> u = (Map<String, Object>) e[1];
			out.add(map(key, String.valueOf(e[0]), "user", user(u, me)));
		}
		return list("rankings", out);
	}

	private Res showsShow(Req r) {
		client(r, false);
		Map<String, Object> sh = need("shows", r.need("id"));
		sh.put("views_count", String.valueOf(num(sh.get("views_count")) + 1));
		return Res.json(sh);
	}

	private Res showsApply(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> sh = need("shows", r.need("id"));
		// A show whose sign-up deadline (apply_end_at) has passed takes no more applications.
		if (sh.get("apply_end_at") != null && StubServer.parseTime(sh.get("apply_end_at")) < System.currentTimeMillis()) {
			throw new Fail(403, "apply_end");
		}
		if (!s.where("show_applies", "show_id", sh.get("id"), "user_id", me.get("id")).isEmpty()) {
			throw new Fail(409, "already applied");
		}
		Map<String, Object> a = s.insert("show_applies", "show_id", sh.get("id"), "user_id", me.get("id"), "text",
				r.p("text"), "created_at", now());
		return Res.json(map("id", a.get("id"), "show_id", sh.get("id")));
	}

	private Res latestVersion(Req r) {
		client(r, false);
		Map<String, Object> best = null;
		for (Map<String, Object> v : s.where("app_versions", "os_type", r.need("os_type"))) {
			if (best == null || compareRevision((String) v.get("revision"), (String) best.get("revision")) > 0) best = v;
		}
		if (best == null) throw new Fail(404, "no version");
		return Res.json(best);
	}

	private static int compareRevision(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) return d > 0 ? 1 : -1;
		}
		return 0;
	}

	private Res textPost(Req r, String table) {
		client(r, false);
		String email = r.need("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(400, "bad email");
		return Res.json(map("id", s.insert(table, "email", email, "text", r.need("text"), "created_at", now()).get("id")));
	}

	private Res report(Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> u = need("users", r.need("to_user_id"));
		return Res.json(map("id", s.insert("reports", "from_user_id", me.get("id"), "to_user_id", u.get("id"), "text",
				r.need("text"), "created_at", now()).get("id")));
	}
}
