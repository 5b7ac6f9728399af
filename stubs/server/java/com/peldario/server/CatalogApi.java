// Replacement of the app's backend for tests and the start: catalogue, videos, units, comments and system lists.
package com.peldario.server;

import com.peldario.server.BackendServer.Api;
import com.peldario.server.BackendServer.ApiError;
import com.peldario.server.BackendServer.Req;
import com.peldario.server.Store.Category;
import com.peldario.server.Store.Comment;
import com.peldario.server.Store.Unit;
import com.peldario.server.Store.User;
import com.peldario.server.Store.Video;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers for the catalogue, video, unit, comment and system endpoints into a map keyed
 * by request path, each a lambda over one shared Store. A handler reads parameters from Req, looks
 * records up in the Store, and returns nested maps and lists built with m(). Several handlers also
 * change the Store: play counts, balances, purchases, history, praise sets, comments, reports and
 * news views. A missing record or a refused action is reported by throwing ApiError with a code
 * and a Chinese message. Many maps repeat a value under several key spellings (video_id, videoId,
 * VideoId) so each key spelling a client reads finds it.
 */
class CatalogApi {

	static void register(Map<String, Api> a, Store s) {
		a.put("video/get_recommend_video.aspx", r -> banners(s));
		a.put("video/get_home_category_list.aspx", r -> homeCategories(s, r));
		// raster_id is passed to raster as a grade id, and page then cuts the result by
		// start_index and page_size.
		a.put("video/get_raster_video.aspx", r -> m("video_list", page(r, raster(s, r.s("raster_id")))));
		// category_id is used as the grade id for raster and is echoed back beside the paged list.
		a.put("video/get_home_video.aspx", r -> m("category_id", r.s("category_id"), "video_list", page(r, raster(s, r.s("category_id")))));
		// Newest first by numeric id; an id that is not a decimal number makes Long.parseLong
		// throw.
		a.put("video/get_latest_video.aspx", r -> latest(s, r, Comparator.comparing((Video v) -> Long.parseLong(v.id)).reversed()));
		// List.sort is stable, so videos with equal play counts keep their store order.
		a.put("video/get_hottest_video.aspx", r -> latest(s, r, Comparator.comparing((Video v) -> v.play_count).reversed()));
		// Unlike the latest and hottest lists, this list is not paged.
		a.put("video/get_video_list.aspx", r -> m("video_list", videos(s, videosUnder(s, r.s("category_id")))));
		a.put("video/get_video.aspx", r -> videoDetail(s, r));
		// This endpoint reads videoId, while play, praise and download read video_id.
		a.put("video/get_related_video.aspx", r -> m("video_list", videos(s, related(s, needVideo(s, r.s("videoId"))))));
		a.put("video/search_video.aspx", r -> search(s, r));
		a.put("video/play_video.aspx", r -> play(s, r));
		a.put("video/praise_video.aspx", r -> {
			Video v = needVideo(s, r.s("video_id"));
			// Praise sets are keyed with a "v" prefix for videos and a "u" prefix for units, so a
			// video and a unit with the same id keep separate counts.
			s.praise("v" + v.id).add(r.visitor());
			return m("praise_count", String.valueOf(s.praise("v" + v.id).size()));
		});
		a.put("video/get_download_url.aspx", r -> download(s, r));
		a.put("video/get_downloaded_video_info.aspx", r -> {
			List<Video> l = new ArrayList<>();
			// Ids with no stored video are skipped, and the result follows the request's order.
			for (String id : r.list("video_ids")) {
				if (s.video(id) != null) {
					l.add(s.video(id));
				}
			}
			return m("video_list", videos(s, l));
		});
		a.put("video/video_correction.aspx", r -> {
			Store.Report e = new Store.Report();
			// A guest's report is kept with a null user_id.
			e.user_id = r.user != null ? r.user.id : null;
			e.video_id = r.s("video_id");
			e.type = r.i("error_type", 0);
			e.content = r.s("error_content", "");
			e.date = Store.now();
			// A report on an unknown video is dropped and answered with is_success 0.
			boolean ok = s.video(e.video_id) != null;
			if (ok) {
				s.reports.add(e);
			}
			return m("is_success", ok ? 1 : 0);
		});
		a.put("category/get_category.aspx", r -> categories(s, r.s("category_id", "")));
		// Prices and purchased are fixed blanks at the list level; each unit's own purchased flag
		// comes from unit().
		a.put("category/get_unit_list.aspx", r -> m("unit_list", units(s, unitsUnder(s, r.s("category_id")), r.user),
				"origin_price", "", "actual_price", "", "purchased", false));
		a.put("category/get_unit_detail.aspx", r -> unitDetail(s, r));
		a.put("category/praise_category.aspx", r -> {
			Unit u = needUnit(s, r.s("category_id"));
			s.praise("u" + u.id).add(r.visitor());
			// The success flag is sent under both is_success and IsSuccess.
			return m("is_success", 1, "IsSuccess", 1, "praise_count", s.praise("u" + u.id).size());
		});
		a.put("comment/get_category_comment.aspx", r -> m("comment_list", commentPage(s, r, r.s("category_id"))));
		// category_id is passed as the default for video_id.
		a.put("comment/get_video_comment.aspx", r -> m("comment_list", commentPage(s, r, r.s("video_id", r.s("category_id")))));
		Api detail = r -> {
			Comment c = s.comment(r.s("comment_id"));
			if (c == null) {
				throw new ApiError(-1, "评论不存在");
			}
			// Integer.MAX_VALUE lists every reply, but comment() gives each reply a cap of 0, so
			// only one level of replies appears.
			return m("comment", comment(s, c, Integer.MAX_VALUE));
		};
		a.put("comment/get_category_comment_detail.aspx", detail);
		a.put("comment/get_comment_detail.aspx", detail);
		a.put("comment/write_category_comment.aspx", r -> writeComment(s, r));
		a.put("comment/write_comment.aspx", r -> writeComment(s, r));
		a.put("system/get_app_family.aspx", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.App p : s.apps) {
				// skip_code carries the package name, which also names the logo image.
				l.add(m("app_name", p.name, "app_description", p.description, "app_logo", s.url("img/app_" + p.package_name + ".png"),
						"skip_code", p.package_name, "download_url", s.url(p.download_url)));
			}
			return m("app_list", l);
		});
		a.put("system/get_qq_groups.aspx", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.QQGroup g : s.qq_groups) {
				l.add(m("group_name", g.name, "group_code", g.code, "group_key_android", g.key_android, "group_key_ios", g.key_ios,
						"status", "1", "qq_groups", g.name + "(" + g.code + ")"));
			}
			return m("qq_groups", l);
		});
		a.put("system/cheese_coupon_shop.aspx", r -> m("cc_product_list", products(s, s.cc_products), "vip_product_list", products(s, s.vip_products),
				"cc_rule", s.url("page/cc_rule"), "vip_rule", s.url("page/vip_rule"), "payTypes", s.pay_types));
		a.put("activity/get_today_activity.aspx", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.Activity t : s.activities) {
				// l.size() is read before the add, so the first activity gets activity_0.png and
				// the second activity_1.png. share_url is the same page as activity_url.
				l.add(m("activity_title", t.title, "activity_desc", t.desc, "activity_url", s.url(t.url), "share_url", s.url(t.url),
						"activity_display_image", s.url("img/activity_" + l.size() + ".png"), "activity_share_image", s.url("img/activity_" + l.size() + ".png")));
			}
			return m("activity_list", l);
		});
		// An empty or missing appVersion compares as older, so need_update is true.
		a.put("system/check_update.aspx", r -> m("need_update", older(r.s("appVersion", ""), s.latest_version)));
		a.put("logger/view_app_news.aspx", r -> {
			// Views are counted per news id; a request without news_id is counted under "".
			s.news_views.merge(r.s("news_id", ""), 1, Integer::sum);
			return m();
		});
	}

	/** Whether dotted version a is before b ("2.3.1" before "2.10"); an empty a counts as before. */
	static boolean older(String a, String b) {
		// Parts are compared as numbers, so "2.3.1" against "2.10" stops at 3 < 10 and gives true.
		// A missing part counts as 0, so "2" and "2.0" are equal and give false.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	private static int num(String v) {
		try {
			// trim lets " 3" count as 3.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			// A part that is not a number, or is too large for an int, counts as -1, below any
			// numeric part. An empty string also fails, which is how an empty version comes out
			// older: -1 < 2.
			return -1;
		}
	}

	// beans

	static Map<String, Object> m(Object... kv) {
		// The arguments alternate key, value. Keys must be Strings or the cast throws. An odd
		// count throws at kv[i + 1]. LinkedHashMap keeps keys in the order given, and m() with no
		// arguments gives an empty map.
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> video(Store s, Video v) {
		// The video's unit, its subject and its grade must all be in the store, or a null lookup
		// throws NullPointerException.
		Unit u = s.unit(v.unit_id);
		Store.Subject sub = s.subject(u.subject_id);
		return m("video_id", v.id, "videoId", v.id, "VideoId", v.id, "video_title", v.title, "video_image", s.url("img/v" + v.id + ".png"),
				"play_count", v.play_count, "subject_id", sub.id, "subject_name", sub.name, "subject_color", sub.color,
				"unit_id", u.id, "unit_name", u.name, "grade_name", s.grade(u.grade_id).name, "orderby", v.orderby,
				"author_name", u.teacher, "type", 1, "is_free", v.free, "video_length", v.length, "video_size", v.size);
	}

	static List<Object> videos(Store s, List<Video> l) {
		List<Object> out = new ArrayList<>();
		for (Video v : l) {
			out.add(video(s, v));
		}
		return out;
	}

	static Map<String, Object> unit(Store s, Unit u, User me) {
		Store.Subject sub = s.subject(u.subject_id);
		// purchased is true only for a logged-in user whose courses contain this unit's id.
		return m("unit_id", u.id, "unit_name", u.name, "unit_image", s.url("img/u" + u.id + ".png"), "teacher_name", u.teacher,
				"purchased", me != null && me.courses.contains(u.id), "discount", u.discount, "actual_price", u.actual_price,
				"origin_price", u.origin_price, "subject_id", sub.id, "subject_name", sub.name, "subject_color", sub.color);
	}

	static List<Object> units(Store s, List<Unit> l, User me) {
		List<Object> out = new ArrayList<>();
		for (Unit u : l) {
			out.add(unit(s, u, me));
		}
		return out;
	}

	/** The user aliases of §0.6; amount is the reward just given. */
	static Map<String, Object> user(Store s, User u, int amount) {
		// Adds the account fields to the public person fields. balance is sent as a String and the
		// VIP flag under three spellings.
		Map<String, Object> m = person(s, u);
		m.putAll(m("balance", String.valueOf(u.balance), "level", u.level, "is_vip", s.vip(u), "isVip", s.vip(u), "IsVip", s.vip(u),
				"student_id", u.student_id, "login_name", u.login_name, "amount", amount));
		return m;
	}

	/** What others see of a user (comment authors). */
	static Map<String, Object> person(Store s, User u) {
		// A user without an avatar gets the image img/avatar plus the user id.
		return m("user_id", u.id, "userId", u.id, "UserId", u.id, "nickname", u.nickname, "nickName", u.nickname, "NickName", u.nickname,
				"avatar", s.url(u.avatar != null ? u.avatar : "img/avatar" + u.id + ".png"));
	}

	static Map<String, Object> comment(Store s, Comment c, int subs) {
		List<Comment> replies = s.replies(c.id);
		List<Object> sub = new ArrayList<>();
		// subs caps the nested replies while reply_count still gives them all: with 5 replies and
		// subs 3, sub_comment holds 3 and reply_count is 5.
		for (int i = 0; i < replies.size() && i < subs; i++) {
			sub.add(comment(s, replies.get(i), 0));
		}
		User author = s.user(c.user_id), to = s.user(c.reply_user_id);
		return m("comment_id", c.id, "content", c.content, "image", c.image == null ? "" : s.url(c.image),
				"thumbnail", c.image == null ? "" : s.url(c.image), "comment_date", c.date, "realDate", String.valueOf(c.seq),
				"real_date", String.valueOf(c.seq), "reply_count", replies.size(), "sub_comment", sub,
				"comment_user", person(s, author), "reply_user", to == null ? null : person(s, to));
	}

	static List<Object> products(Store s, List<Store.Product> l) {
		List<Object> out = new ArrayList<>();
		for (Store.Product p : l) {
			out.add(m("product_id", p.id, "product_name", p.name, "product_price", p.price, "origin_price", p.origin_price,
					"price_discount", p.discount, "product_type", p.type, "product_image", s.url("img/p" + p.id + ".png")));
		}
		return out;
	}

	// lookups

	static Video needVideo(Store s, String id) {
		Video v = s.video(id);
		if (v == null) {
			// Unknown ids end the request with code -1 rather than returning null.
			throw new ApiError(-1, "视频不存在");
		}
		return v;
	}

	static Unit needUnit(Store s, String id) {
		Unit u = s.unit(id);
		if (u == null) {
			throw new ApiError(-1, "课程不存在");
		}
		return u;
	}

	static List<Unit> unitsUnder(Store s, String category) {
		List<Unit> l = new ArrayList<>();
		for (Unit u : s.units) {
			// A null category gives an empty list; which units match is decided by Store.under.
			if (category != null && s.under(u.category_id, category)) {
				l.add(u);
			}
		}
		return l;
	}

	static List<Video> videosUnder(Store s, String category) {
		List<Unit> units = unitsUnder(s, category);
		List<Video> l = new ArrayList<>();
		for (Video v : s.videos) {
			// The result follows the store's video order.
			if (units.contains(s.unit(v.unit_id))) {
				l.add(v);
			}
		}
		return l;
	}

	/** Same unit first, then the same subject; never the video itself. */
	static List<Video> related(Store s, Video v) {
		List<Video> l = new ArrayList<>(), more = new ArrayList<>();
		String subject = s.unit(v.unit_id).subject_id;
		for (Video o : s.videos) {
			// Compared by identity, so only this very object is left out.
			if (o == v) {
				continue;
			}
			if (o.unit_id.equals(v.unit_id)) {
				l.add(o);
			} else if (s.unit(o.unit_id).subject_id.equals(subject)) {
				more.add(o);
			}
		}
		// Same-unit videos come first and same-subject videos after them, each group in store
		// order.
		l.addAll(more);
		return l;
	}

	static <T> List<T> page(Req r, List<T> l) {
		// A negative start_index becomes 0, and a zero or negative page_size becomes 10.
		int start = Math.max(0, r.i("start_index", 0)), size = r.i("page_size", 10);
		if (size <= 0) {
			size = 10;
		}
		// Both ends are clamped to the list size: with 25 items, start 20 and size 10 give items
		// 20 to 24, and a start past the end gives an empty list. The slice is copied into a new
		// ArrayList.
		return new ArrayList<>(l.subList(Math.min(start, l.size()), Math.min(start + size, l.size())));
	}

	// endpoints

	static Object banners(Store s) {
		List<Object> l = new ArrayList<>();
		for (Store.Banner b : s.banners) {
			Video v = s.video(b.video_id);
			// A banner whose video is missing becomes an activity entry with placeholder fields.
			// It takes its colour from the first subject, so at least one subject must exist.
			Map<String, Object> m = v != null ? video(s, v) : m("video_id", "", "videoId", "", "VideoId", "", "video_title", b.title,
					"video_image", s.url("img/banner" + l.size() + ".png"), "play_count", 0, "subject_color", s.subjects.get(0).color,
					"unit_id", "", "unit_name", "", "type", 1);
			m.put("is_activity", v == null);
			m.put("activity_url", v == null ? s.url(b.activity_url) : "");
			m.put("video_desc", b.desc);
			l.add(m);
		}
		return m("video_list", l);
	}

	static Object homeCategories(Store s, Req r) {
		// Users without subscriptions, and guests, get the store's default home list.
		boolean mine = r.user != null && !r.user.subscriptions.isEmpty();
		List<Object> l = new ArrayList<>();
		for (String id : mine ? r.user.subscriptions : s.home_default) {
			Store.Grade g = s.grade(id);
			// The display name is the grade name followed by the subject name.
			String name = g.name + s.subject(g.subject_id).name;
			l.add(m("category_id", g.id, "categoryId", g.id, "CategoryId", g.id, "category_name", name, "categoryName", name,
					"CategoryName", name, "subject_name", s.subject(g.subject_id).name));
		}
		return m("category_list", l, "has_subscription", mine);
	}

	/** News (type 2) then the videos of one grade. */
	static List<Object> raster(Store s, String grade) {
		List<Object> l = new ArrayList<>();
		for (Store.News n : s.news) {
			// News of the grade come first as type 2 entries, using the view count kept by
			// logger/view_app_news.
			if (n.grade_id.equals(grade)) {
				Store.Subject sub = s.subject(s.grade(grade).subject_id);
				l.add(m("type", 2, "news_id", n.id, "news_link", s.url(n.link), "news_desc", n.desc, "video_id", "", "videoId", "", "VideoId", "",
						"video_title", n.title, "video_image", s.url("img/n" + n.id + ".png"), "play_count", s.news_views.getOrDefault(n.id, 0),
						"subject_id", sub.id, "subject_name", sub.name, "subject_color", sub.color, "unit_id", "", "unit_name", ""));
			}
		}
		for (Video v : s.videos) {
			if (s.unit(v.unit_id).grade_id.equals(grade)) {
				l.add(video(s, v));
			}
		}
		return l;
	}

	static Object latest(Store s, Req r, Comparator<Video> order) {
		// The store's list is copied before sorting, so its order is left as it was.
		List<Video> l = new ArrayList<>(s.videos);
		l.sort(order);
		return m("video_list", videos(s, page(r, l)));
	}

	static Object videoDetail(Store s, Req r) {
		Video v = needVideo(s, r.s("videoId"));
		User me = r.user;
		Map<String, Object> d = video(s, v);
		List<Comment> top = s.topComments(v.id);
		List<Object> comments = new ArrayList<>();
		// At most three top comments, each with at most three replies; total_comment still counts
		// every top comment.
		for (int i = 0; i < top.size() && i < 3; i++) {
			comments.add(comment(s, top.get(i), 3));
		}
		List<Video> rel = related(s, v);
		d.put("comment_list", comments);
		d.put("video_description", v.description);
		// Only the first three related videos are sent; has_more_related tells the client that
		// more exist.
		d.put("related_video", videos(s, rel.subList(0, Math.min(3, rel.size()))));
		d.put("has_more_related", rel.size() > 3);
		d.put("total_comment", top.size());
		d.put("is_collected", me != null && me.favourites.containsKey(v.id));
		d.put("price", String.valueOf(v.price));
		d.put("is_download", me != null && me.bought.contains(v.id));
		d.put("share_url", s.url("page/share?videoId=" + v.id));
		d.put("is_praise", s.praise("v" + v.id).contains(r.visitor()));
		d.put("praise_count", String.valueOf(s.praise("v" + v.id).size()));
		return d;
	}

	static Object search(Store s, Req r) {
		String q = r.s("search_value", "").toLowerCase();
		String cat = r.s("category_id", "");
		boolean all = cat.isEmpty() || "0".equals(cat);
		List<Object> out = new ArrayList<>();
		for (Store.Subject sub : s.subjects) {
			List<Video> hits = new ArrayList<>();
			for (Video v : s.videos) {
				Unit u = s.unit(v.unit_id);
				// An empty query matches nothing. Matching is case-insensitive over the title plus
				// the unit name.
				if (!q.isEmpty() && u.subject_id.equals(sub.id) && (all || cat.equals(sub.id) || s.under(u.category_id, cat))
						&& (v.title + " " + u.name).toLowerCase().contains(q)) {
					hits.add(v);
				}
			}
			if (!hits.isEmpty()) {
				out.add(m("subject_id", sub.id, "subject_name", sub.name, "total_count", hits.size(),
						"video_list", videos(s, all ? hits.subList(0, Math.min(3, hits.size())) : hits)));
			}
		}
		return m("subject_list", out);
	}

	/** Free videos, VIPs, bought downloads and a guest's trial plays only. */
	static Object play(Store s, Req r) {
		Video v = needVideo(s, r.s("video_id"));
		User me = r.user;
		// && binds tighter than ||, so the last term needs both a guest and a client-sent
		// free_count below the trial limit. With a limit of 3, a guest sending 2 may play and one
		// sending 3 is refused.
		boolean ok = v.free || s.vip(me) || me != null && me.bought.contains(v.id)
				|| me == null && r.i("free_count", 0) < s.rewards.free_count;
		if (!ok) {
			throw new ApiError(-1, me == null ? "试看次数已用完，请登录" : "开通VIP后即可观看");
		}
		// Counted only after the checks pass, so refused plays leave play_count unchanged.
		v.play_count++;
		if (me != null) {
			me.history.remove(v.id);
			// The tick stored here is how unitDetail finds the most recently played video.
			me.history.put(v.id, s.tick());
		}
		// Exactly one of play_url and play_web_url is filled, depending on whether the video has a
		// web page.
		return m("can_play", true, "play_url", v.web_page == null ? s.url("video/" + v.id + ".mp4") : "", "play_web_url", v.web_page == null ? "" : s.url(v.web_page),
				"balance", me == null ? "0" : String.valueOf(me.balance), "amount", 0);
	}

	/** Charges price coupons once to a non-VIP; too few gives -1043. */
	static Object download(Store s, Req r) {
		User me = r.need();
		Video v = needVideo(s, r.s("video_id"));
		// VIPs and earlier buyers pay nothing. With balance 5 and price 3, the balance becomes 2
		// and the video is marked bought, so later calls are free.
		if (!s.vip(me) && !me.bought.contains(v.id)) {
			if (me.balance < v.price) {
				// The check comes before any change, so a refused download leaves balance and
				// purchases untouched.
				throw new ApiError(-1043, "芝士券不足");
			}
			me.balance -= v.price;
			me.bought.add(v.id);
		}
		Map<String, Object> d = video(s, v);
		d.put("download_url", s.url("video/" + v.id + ".mp4"));
		d.put("balance", String.valueOf(me.balance));
		return d;
	}

	/** Children of parent; unit groups are no children but units of their parent category. */
	static Object categories(Store s, String parent) {
		// An empty parent means the root, whose id is "0".
		String p = parent.isEmpty() ? "0" : parent;
		List<Object> l = new ArrayList<>();
		for (Category c : s.categories) {
			if (c.parent_id.equals(p) && !c.unit_group) {
				boolean next = false;
				List<Object> groups = new ArrayList<>();
				for (Category o : s.categories) {
					if (o.parent_id.equals(c.id) && o.unit_group) {
						groups.add(m("unit_id", o.id, "unit_name", o.name, "subject_color", o.color, "discount", 100,
								"origin_price", "", "actual_price", "", "purchased", false));
					} else {
						// has_next_level is true only when c has a child that is not a unit group.
						next |= o.parent_id.equals(c.id);
					}
				}
				l.add(m("category_id", c.id, "category_name", c.name, "category_color", c.color, "level", c.level,
						"has_next_level", next, "unit_list", groups));
			}
		}
		return m("category_list", l);
	}

	static Object unitDetail(Store s, Req r) {
		Unit u = needUnit(s, r.s("category_id"));
		User me = r.user;
		Map<String, Object> d = unit(s, u, me);
		Map<String, List<Object>> knowledge = new LinkedHashMap<>();
		String first = null, last = null;
		long lastTick = -1;
		for (Video v : s.videos) {
			if (v.unit_id.equals(u.id)) {
				// Videos are grouped by knowledge name in the order each name is first seen.
				knowledge.computeIfAbsent(v.knowledge, k -> new ArrayList<>()).add(video(s, v));
				first = first == null ? v.id : first;
				Long t = me == null ? null : me.history.get(v.id);
				// The video with the highest history tick is taken as the one played last.
				if (t != null && t > lastTick) {
					lastTick = t;
					last = v.id;
				}
			}
		}
		List<Object> kl = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : knowledge.entrySet()) {
			kl.add(m("knowledge_name", e.getKey(), "video_list", e.getValue()));
		}
		d.put("unit_description", u.description);
		d.put("author", m("avatar", s.url("img/t" + u.id + ".png"), "realname", u.teacher, "description", u.teacher_intro));
		d.put("knowledge_list", kl);
		d.put("start_or_continue", last != null ? 1 : 0);
		d.put("validity", s.vipDays(me));
		d.put("expired_time", s.vip(me) ? me.validity : "");
		d.put("praise_count", s.praise("u" + u.id).size());
		d.put("comment_count", s.topComments(u.id).size());
		d.put("IsAttention", me != null && me.follows.contains(u.id));
		d.put("IsPraise", s.praise("u" + u.id).contains(r.visitor()));
		d.put("share_url", s.url("page/share?unitId=" + u.id));
		// Falls back to the unit's first video in store order, and to null when the unit has no
		// videos.
		d.put("will_play_video_id", last != null ? last : first);
		return d;
	}

	static List<Object> commentPage(Store s, Req r, String target) {
		List<Object> l = new ArrayList<>();
		// An empty or null target gives an empty list without reading the store.
		if (target != null && !target.isEmpty()) {
			for (Comment c : page(r, s.topComments(target))) {
				l.add(comment(s, c, 3));
			}
		}
		return l;
	}

	/** A top comment on category_id, or a reply under parent_id; the first of the day is rewarded. */
	static Object writeComment(Store s, Req r) {
		User me = r.need();
		Comment parent = s.comment(r.s("parent_id"));
		// A reply takes its parent's target, so replies hang under the same video or unit as the
		// parent.
		String target = parent != null ? parent.target : r.s("category_id", "");
		String content = r.s("content", ""), image = r.s("comment_image");
		// Refused when there is no target, when parent_id is given but unknown, or when there is
		// neither content nor comment_image.
		if (target.isEmpty() || r.s("parent_id", "").length() > 0 && parent == null || content.isEmpty() && image == null) {
			throw new ApiError(-1, "参数错误");
		}
		Comment c = new Comment();
		c.id = s.next();
		c.seq = s.tick();
		c.target = target;
		c.parent_id = parent == null ? null : parent.id;
		c.user_id = me.id;
		Comment to = s.comment(r.s("reply_id"));
		// reply_id names the comment being answered; its author becomes reply_user.
		c.reply_user_id = to == null ? null : to.user_id;
		c.content = content;
		c.date = Store.now();
		if (image != null && !image.isEmpty()) {
			try {
				// The MIME decoder tolerates line breaks. Bad Base64 ends the request before the
				// comment is added, though its id has already been taken.
				s.files.put("img/c" + c.id + ".jpg", Base64.getMimeDecoder().decode(image));
				c.image = "img/c" + c.id + ".jpg";
			} catch (IllegalArgumentException e) {
				throw new ApiError(-1, "图片格式错误");
			}
		}
		s.comments.add(c);
		s.roll(me);
		// Only the first comment since me.comment was cleared earns the reward; later ones give
		// amount 0.
		int amount = me.comment ? 0 : s.reward(me, s.rewards.comment);
		me.comment = true;
		List<Object> l = new ArrayList<>();
		// A missing real_date gives -1, so every comment is returned.
		long after = r.i("real_date", -1);
		// A top comment returns itself. A reply returns each reply under its parent whose seq is
		// newer than the client's real_date, so the client can append them.
		for (Comment o : parent == null ? Collections.singletonList(c) : s.replies(parent.id)) {
			if (o.seq > after) {
				l.add(comment(s, o, 3));
			}
		}
		return m("is_success", 1, "amount", amount, "balance", String.valueOf(me.balance), "comment_list", l);
	}
}
