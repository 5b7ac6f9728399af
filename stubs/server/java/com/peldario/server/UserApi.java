// Replacement of the app's backend for tests and the start: accounts, coupons, per-user lists, feedback and orders.
package com.peldario.server;

import com.peldario.server.BackendServer.Api;
import com.peldario.server.BackendServer.ApiError;
import com.peldario.server.BackendServer.Req;
import com.peldario.server.Store.User;
import com.peldario.server.Store.Video;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.peldario.server.CatalogApi.m;

/**
 * Fills the given map with request handlers keyed by endpoint path. Each handler is a lambda that
 * reads parameters from a Req and reads or changes the in-memory Store. It answers with a map
 * built by CatalogApi.m, or throws ApiError with code -1 and a message. The check-in, launch,
 * share and ad endpoints call Store.roll before testing the per-day flags, so flags and counters
 * left from an earlier day are cleared first. After that, each of these rewards is granted once
 * per day, except shares, which are rewarded up to share_limit times. History and favourites map a
 * video id to a Store.tick value, and listOf sorts by that value, newest first. A feedback counts
 * as having a new reply while any chat of nonzero type is unseen, and fetching its detail marks
 * every chat seen. The payment sign endpoints only add a pending Order and build a sign string
 * from its id, with no call to any payment service.
 */
class UserApi {

	static void register(Map<String, Api> a, Store s) {
		a.put("user/register.aspx", r -> {
			String login = r.s("login_name", ""), pwd = r.s("password", "");
			if (login.isEmpty() || pwd.isEmpty()) {
				throw new ApiError(-1, "参数错误");
			}
			if (s.userByLogin(login) != null) {
				throw new ApiError(-1, "该邮箱已注册");
			}
			User u = newUser(s, login.split("@")[0]);
			u.login_name = login;
			u.password = pwd;
			return CatalogApi.user(s, u, s.reward(u, s.rewards.register));
		});
		a.put("user/login.aspx", r -> {
			User u = s.userByLogin(r.s("login_name"));
			if (u == null || u.password == null || !u.password.equalsIgnoreCase(r.s("password", ""))) {
				throw new ApiError(-1, "用户名或密码错误");
			}
			return CatalogApi.user(s, u, 0);
		});
		a.put("user/thirdpart_login.aspx", r -> {
			String token = r.s("login_token", "");
			int type = r.i("login_type", 0);
			if (token.isEmpty()) {
				throw new ApiError(-1, "参数错误");
			}
			for (User u : s.users) {
				if (token.equals(u.login_token) && u.login_type == type) {
					return CatalogApi.user(s, u, 0);
				}
			}
			User u = newUser(s, r.s("nickname", "用户"));
			u.login_token = token;
			u.login_type = type;
			u.avatar = r.s("avatar");
			int sex = r.i("sex", 2);
			u.sex = sex == 2 ? "" : String.valueOf(sex);
			return CatalogApi.user(s, u, s.reward(u, s.rewards.register));
		});
		a.put("user/forgot_password.aspx", r -> {
			User u = s.userByLogin(r.s("login_name"));
			if (u != null) {
				s.resets.add(u.login_name);
			}
			return m("fgt_result", u != null ? 1 : 2);
		});
		a.put("user/get_user_detail.aspx", r -> {
			User u = r.need();
			String login = u.login_name == null ? "" : u.login_name.replaceFirst("^(.{1,2})[^@]*", "$1***");
			return m("avatar", CatalogApi.person(s, u).get("avatar"), "nickname", u.nickname, "student_id", u.student_id,
					"security_login_name", login, "security_mobile", "", "sex_info", "1".equals(u.sex) ? "男" : "0".equals(u.sex) ? "女" : "保密",
					"age", u.birth_year > 0 ? LocalDate.now().getYear() - u.birth_year : 0, "region", s.cities.getOrDefault(u.region, u.region), "school", u.school,
					"specialty", u.specialty, "profession", u.profession);
		});
		a.put("user/update_nickname.aspx", r -> {
			User u = r.need();
			String name = r.s("nickname", "");
			if (!name.isEmpty()) {
				u.nickname = name;
			}
			return m("is_success", name.isEmpty() ? 0 : 1);
		});
		a.put("user/update_avatar.aspx", r -> {
			User u = r.need();
			String path = "img/a" + u.id + "_" + s.tick() + ".png";
			try {
				s.files.put(path, Base64.getMimeDecoder().decode(r.s("avatar", "")));
			} catch (IllegalArgumentException e) {
				return m("is_success", 0, "avatar_url", null);
			}
			u.avatar = path;
			return m("is_success", 1, "avatar_url", s.url(path));
		});
		a.put("user/update_age.aspx", r -> {
			User u = r.need();
			String b = r.s("birthday", "");
			if (!b.matches("\\d{4}.*")) {
				throw new ApiError(-1, "参数错误");
			}
			u.birth_year = Integer.parseInt(b.substring(0, 4));
			return m("age", LocalDate.now().getYear() - u.birth_year, "is_success", 1);
		});
		a.put("user/update_user_info.aspx", r -> {
			User u = r.need();
			String v = r.s("value", "");
			switch (r.s("column_name", "")) {
			case "sex":
				u.sex = v;
				break;
			case "school":
				u.school = v;
				break;
			case "specialty":
				u.specialty = v;
				break;
			case "profession":
				u.profession = v;
				break;
			case "region":
				u.region = v;
				break;
			default:
				return m("is_success", 0);
			}
			return m("is_success", 1);
		});
		a.put("user/update_password.aspx", r -> {
			User u = r.need();
			String n = r.s("n_password", r.s("new_password", ""));
			if (n.isEmpty() || u.password == null || !u.password.equalsIgnoreCase(r.s("old_password", ""))) {
				return m("is_success", 0);
			}
			u.password = n;
			return m("is_success", 1);
		});
		a.put("user/my_cheese_coupons.aspx", r -> {
			User u = r.need();
			s.roll(u);
			int days = s.vipDays(u);
			return m("balance", String.valueOf(u.balance), "is_vip", s.vip(u), "validity", s.vip(u) ? u.validity : "",
					"vip_countdown", days > 0 && days <= 7 ? days : 0, "checkin_info", checkinInfo(s, u), "is_checkin", u.checkin,
					"today_get", String.valueOf(u.today_get), "is_launch", u.launch, "share_video_count", u.share_count,
					"is_comment", u.comment, "launch_reward", s.rewards.launch, "register_reward", s.rewards.register,
					"share_reward", s.rewards.share, "cc_rules", s.url("page/cc_rules"),
					"cheese_100_product_code", s.product_codes.get("cheese_100"), "cheese_1000_product_code", s.product_codes.get("cheese_1000"),
					"vip_product_code", s.product_codes.get("vip"));
		});
		a.put("user/check_in.aspx", r -> {
			User u = r.need();
			s.roll(u);
			int amount = u.checkin ? 0 : s.reward(u, s.rewards.checkin);
			u.checkin = true;
			return m("checkin_info", checkinInfo(s, u), "balance", String.valueOf(u.balance), "today_get", String.valueOf(u.today_get), "amount", amount);
		});
		a.put("user/share_video.aspx", r -> {
			User u = r.need();
			s.roll(u);
			Store.Share sh = new Store.Share();
			sh.user_id = u.id;
			sh.date = Store.now();
			sh.amount = ++u.share_count <= s.rewards.share_limit ? s.reward(u, s.rewards.share) : 0;
			s.shares.add(sh);
			return m("amount", sh.amount, "balance", String.valueOf(u.balance));
		});
		a.put("user/click_ad.aspx", r -> {
			User u = r.need();
			s.roll(u);
			int amount = u.ad ? 0 : s.reward(u, s.rewards.ad);
			u.ad = true;
			return m("amount", amount, "balance", String.valueOf(u.balance));
		});
		a.put("promotion/redeem_coupon.aspx", r -> {
			User u = r.need();
			String code = r.s("coupon_code", "");
			for (Store.Code c : s.redeem_codes) {
				if (c.code.equalsIgnoreCase(code) && u.redeemed.add(c.code)) {
					int amount = s.reward(u, c.amount);
					return m("is_vip", false, "validity", "", "amount", amount, "balance", String.valueOf(u.balance), "today_get", String.valueOf(u.today_get));
				}
			}
			throw new ApiError(-1, "兑换码无效");
		});
		a.put("system/app_launch.aspx", r -> {
			User u = r.user;
			int amount = 0;
			if (u != null) {
				s.roll(u);
				amount = u.launch ? 0 : s.reward(u, s.rewards.launch);
				u.launch = true;
			}
			boolean reply = false;
			for (String id : r.list("feedback_ids")) {
				reply |= newReply(s.feedback(id));
			}
			return m("launch_image", s.url("img/launch.png"), "balance", u == null ? "0" : String.valueOf(u.balance), "amount", amount,
					"user_level", u == null ? 0 : u.level, "free_count", s.rewards.free_count, "is_vip", s.vip(u),
					"feedback_has_new_reply", reply, "validity_timestamp", s.vipEnd(u), "is_validity", s.vip(u));
		});
		// history, favourites, follows, courses
		a.put("user/get_study_history.aspx", r -> m("video_list", listOf(s, r.need().history)));
		a.put("user/sync_history.aspx", r -> {
			User u = r.need();
			List<String> ids = r.list("video_ids");
			for (int i = ids.size() - 1; i >= 0; i--) {
				if (s.video(ids.get(i)) != null) {
					u.history.remove(ids.get(i));
					u.history.put(ids.get(i), s.tick());
				}
			}
			return m("video_list", listOf(s, u.history));
		});
		a.put("user/clear_history.aspx", r -> {
			User u = r.need();
			u.history.keySet().removeAll(r.list("video_id_list"));
			return m("video_list", listOf(s, u.history));
		});
		a.put("user/collect_video.aspx", r -> {
			User u = r.need();
			Video v = CatalogApi.needVideo(s, r.s("video_id"));
			if (!u.favourites.containsKey(v.id)) {
				u.favourites.put(v.id, s.tick());
			}
			return m("is_success", 1);
		});
		a.put("user/uncollect_video.aspx", r -> {
			r.need().favourites.remove(r.s("video_id", ""));
			return m("is_success", 1);
		});
		a.put("user/delete_collect_video.aspx", r -> {
			r.need().favourites.keySet().removeAll(r.list("video_id_list"));
			return m("is_success", 1);
		});
		a.put("user/get_favorites.aspx", r -> m("video_list", listOf(s, r.need().favourites)));
		a.put("user/collect_category.aspx", r -> {
			User u = r.need();
			Store.Unit unit = s.unit(r.s("category_id"));
			if (unit != null) {
				u.follows.add(unit.id);
			}
			return m("is_success", unit != null ? 1 : 0);
		});
		a.put("user/uncollect_category.aspx", r -> {
			r.need().follows.remove(r.s("category_id", ""));
			return m("is_success", 1);
		});
		a.put("user/get_user_category_favorites.aspx", r -> {
			User u = r.need();
			List<Store.Unit> l = new ArrayList<>();
			for (String id : u.follows) {
				l.add(s.unit(id));
			}
			return m("unit_list", CatalogApi.units(s, l, u));
		});
		a.put("user/sync_my_courses.aspx", r -> {
			User u = r.need();
			for (String id : r.list("category_ids")) {
				if (s.unit(id) != null) {
					u.courses.add(id);
				}
			}
			return m();
		});
		a.put("category/join_course.aspx", r -> {
			User u = r.need();
			u.courses.add(CatalogApi.needUnit(s, r.s("category_id")).id);
			return m("is_success", 1);
		});
		// subscriptions
		a.put("subscription/get_subscription_list.aspx", r -> {
			List<String> mine = r.user == null ? new ArrayList<>() : r.user.subscriptions;
			List<Object> l = new ArrayList<>();
			for (Store.Subject sub : s.subjects) {
				List<Object> grades = new ArrayList<>();
				for (Store.Grade g : s.grades) {
					if (g.subject_id.equals(sub.id)) {
						boolean on = mine.contains(g.id);
						grades.add(m("grade_id", g.id, "gradeId", g.id, "grade_name", g.name, "gradeName", g.name,
								"subscription", on, "is_subscription", on, "isSubscription", on));
					}
				}
				if (!grades.isEmpty()) {
					l.add(m("subject_name", sub.name, "subjectName", sub.name, "grade_list", grades, "gradeList", grades));
				}
			}
			return m("subject_list", l, "subscription_ids", new ArrayList<>(mine));
		});
		a.put("subscription/user_subscription.aspx", r -> {
			User u = r.need();
			List<String> ids = r.list("subscription_ids");
			for (String id : ids) {
				if (s.grade(id) == null) {
					return m("is_success", 0);
				}
			}
			if (ids.size() > 6) {
				return m("is_success", 0);
			}
			u.subscriptions = ids;
			return m("is_success", 1);
		});
		// feedback
		a.put("system/feedback.aspx", r -> {
			String content = r.s("content", ""), type = r.s("feedback_type_id", "");
			if (content.isEmpty() || content.length() > 280 || !s.feedback_types.containsKey(type)) {
				return m("is_success", 0, "feedback_id", "");
			}
			Store.Feedback f = new Store.Feedback();
			f.id = s.next();
			f.user_id = r.user == null ? null : r.user.id;
			f.device_id = r.s("device_id");
			f.type = type;
			f.content = content;
			f.date = Store.now();
			s.feedbacks.add(f);
			return m("is_success", 1, "feedback_id", f.id);
		});
		a.put("system/get_feedback_list.aspx", r -> {
			List<Object> l = new ArrayList<>();
			for (String id : r.list("feedback_ids")) {
				Store.Feedback f = s.feedback(id);
				if (f != null) {
					l.add(m("feedback_id", f.id, "feedback_content", f.content, "feedback_type_name", s.feedback_types.get(f.type),
							"feedback_date", f.date, "has_new_reply", newReply(f)));
				}
			}
			return m("feedback_list", l);
		});
		a.put("system/get_feedback_detail.aspx", r -> {
			Store.Feedback f = s.feedback(r.s("feedback_id", r.s("id")));
			if (f == null) {
				throw new ApiError(-1, "反馈不存在");
			}
			List<Object> chats = new ArrayList<>();
			for (Store.Chat c : f.chats) {
				c.seen = true;
				chats.add(m("chat_id", c.id, "chat_type", c.type, "chat_content", c.content, "chat_date", c.date));
			}
			return m("feedback_id", f.id, "feedback_content", f.content, "feedback_date", f.date, "chats_list", chats);
		});
		a.put("system/reply_feedback.aspx", r -> {
			Store.Feedback f = s.feedback(r.s("feedback_id"));
			String content = r.s("chat_content", "");
			if (f == null || content.isEmpty()) {
				return m("is_success", 0);
			}
			Store.Chat c = new Store.Chat();
			c.id = s.next();
			c.content = content;
			c.date = Store.now();
			c.seen = true;
			f.chats.add(c);
			return m("is_success", 1, "chat_id", c.id, "chat_date", c.date);
		});
		// orders: only pending, never paid
		a.put("purchases/purchases_vip_sign.aspx", r -> sign(s, r, r.i("purchases_type", 1)));
		a.put("purchases/alipay_sign.aspx", r -> sign(s, r, 1));
		a.put("purchases/unionpay_sign.aspx", r -> sign(s, r, 2));
		a.put("purchases/wxpay_sign.aspx", r -> sign(s, r, 3));
	}

	static User newUser(Store s, String nickname) {
		User u = new User();
		int max = 0;
		for (User o : s.users) {
			max = Math.max(max, Integer.parseInt(o.id));
		}
		u.id = String.valueOf(max + 1);
		u.nickname = nickname;
		u.level = 1;
		u.student_id = String.valueOf(100000 + max + 1);
		s.users.add(u);
		return u;
	}

	static String checkinInfo(Store s, User u) {
		return u.checkin ? "今日已签到" : "签到领" + s.rewards.checkin + "芝士券";
	}

	static boolean newReply(Store.Feedback f) {
		if (f != null) {
			for (Store.Chat c : f.chats) {
				if (c.type != 0 && !c.seen) {
					return true;
				}
			}
		}
		return false;
	}

	/** Videos of an id -> order map, latest first. */
	static List<Object> listOf(Store s, Map<String, Long> ids) {
		List<String> l = new ArrayList<>(ids.keySet());
		l.sort((x, y) -> Long.compare(ids.get(y), ids.get(x)));
		List<Video> v = new ArrayList<>();
		for (String id : l) {
			v.add(s.video(id));
		}
		return CatalogApi.videos(s, v);
	}

	static Object sign(Store s, Req r, int type) {
		User u = r.need();
		String activity = r.s("activity_id", "");
		Store.Activity a = activity.isEmpty() ? null : Store.find(s.activities, activity);
		Store.Product p = s.product(a != null ? a.product_id : r.s("product_id"));
		if (p == null) {
			throw new ApiError(-1, activity.isEmpty() ? "商品不存在" : "活动不存在");
		}
		Store.Order o = new Store.Order();
		o.id = s.next();
		o.user_id = u.id;
		o.product_id = p.id;
		o.activity_id = a == null ? null : a.id;
		o.type = type;
		o.amount = p.price;
		o.date = Store.now();
		s.orders.add(o);
		String sign = type == 3 ? BackendServer.GSON.toJson(m("appId", "wx0000000000000000", "partnerId", "1000000000", "prepayId", "wx" + o.id,
				"packageValue", "Sign=WXPay", "nonceStr", "n" + o.id, "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "pending"))
				: type == 2 ? o.id : "out_trade_no=\"" + o.id + "\"&subject=\"" + (a == null ? p.name : a.title) + "\"&total_fee=\"" + o.amount + "\"";
		return m("sign", sign, "tn", o.id, "order_id", o.id);
	}
}
