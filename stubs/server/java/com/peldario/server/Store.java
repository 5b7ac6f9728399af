// Replacement of the app's backend for tests and the start: the seed catalogue and what the app sent.
package com.peldario.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loaded from seed.json; tests read it through BackendServer.store(). Lock on it while reading.
 */
public class Store {

	public static class Item {
		public String id;
	}

	public static class Subject extends Item {
		public String name, color;
	}

	public static class Grade extends Item {
		public String subject_id, name;
	}

	public static class Category extends Item {
		public String parent_id, name, color;
		public int level;
		// a unit group: listed as a unit of its parent, its courses opened with get_unit_list
		public boolean unit_group;
	}

	public static class Unit extends Item {
		public String name, category_id, grade_id, subject_id, teacher, teacher_intro, description, origin_price, actual_price;
		public int discount = 100;
	}

	public static class Video extends Item {
		// web_page: the video's web player page; such a video has no stream
		public String unit_id, knowledge, title, description, web_page;
		public boolean free;
		public int length, size, price, orderby;
		public long play_count;
	}

	public static class Banner {
		public String video_id, title, activity_url, desc;
	}

	public static class News extends Item {
		public String grade_id, title, link, desc;
	}

	public static class Activity extends Item {
		// product_id: the VIP product the activity's page sells
		public String title, desc, url, product_id;
	}

	public static class Product extends Item {
		public String name;
		public int price, origin_price, discount, type;
	}

	public static class App {
		public String name, description, package_name, download_url;
	}

	public static class QQGroup {
		public String name, code, key_android, key_ios;
	}

	public static class Code {
		public String code;
		public int amount;
	}

	public static class Rewards {
		public int register, launch, checkin, share, share_limit, comment, ad, free_count;
	}

	public static class User extends Item {
		public String login_name, password, nickname, avatar, student_id, validity, sex = "", region = "", school = "", specialty = "", profession = "";
		public String login_token;
		public int balance, level, birth_year, login_type;
		public boolean is_vip;
		// daily counters, reset when day changes
		public String day;
		public int today_get, share_count;
		public boolean checkin, launch, comment, ad;
		// video id -> order of the last play / favouring
		public Map<String, Long> history = new LinkedHashMap<>(), favourites = new LinkedHashMap<>();
		public Set<String> follows = new LinkedHashSet<>(), courses = new LinkedHashSet<>(), bought = new LinkedHashSet<>(), redeemed = new LinkedHashSet<>();
		public List<String> subscriptions = new ArrayList<>();
	}

	public static class Comment extends Item {
		public String target, parent_id, user_id, reply_user_id, content, image, date;
		public long seq;
	}

	public static class Chat extends Item {
		public int type;
		public String content, date;
		public boolean seen;
	}

	public static class Feedback extends Item {
		public String user_id, device_id, type, content, date;
		public List<Chat> chats = new ArrayList<>();
	}

	public static class Order extends Item {
		public String user_id, product_id, activity_id, date, status = "pending";
		public int type, amount;
	}

	public static class Share {
		public String user_id, date;
		public int amount;
	}

	public static class Report {
		public String user_id, video_id, content, date;
		public int type;
	}

	// seed
	public Rewards rewards;
	public List<Subject> subjects;
	public List<Grade> grades;
	public List<String> home_default;
	public List<Category> categories;
	public List<Unit> units;
	public List<Video> videos;
	public List<Banner> banners;
	public List<News> news;
	public List<Activity> activities;
	public List<Product> cc_products, vip_products;
	public Map<String, String> product_codes, feedback_types;
	// city id (the app's assets/region.json) -> "province city"
	public Map<String, String> cities;
	public String pay_types;
	// the newest app version; check_update answers need_update to an older appVersion
	public String latest_version;
	public List<App> apps;
	public List<QQGroup> qq_groups;
	public List<Code> redeem_codes;
	public List<User> users;

	// state
	public List<Comment> comments = new ArrayList<>();
	public List<Feedback> feedbacks = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Share> shares = new ArrayList<>();
	public List<Report> reports = new ArrayList<>();
	public List<String> resets = new ArrayList<>();
	// "v"+video id or "u"+unit id -> user ids (guests as "dev:"+device id)
	public Map<String, Set<String>> praises = new HashMap<>();
	public Map<String, Integer> news_views = new HashMap<>();
	transient String base;
	// uploaded images by path
	final transient Map<String, byte[]> files = new ConcurrentHashMap<>();
	private long seq = 1000;

	static Store load() {
		Store s = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Store.class);
		for (Category c : s.categories) {
			for (Category p = c; p != null; p = s.category(p.parent_id)) {
				c.level++;
			}
		}
		Map<String, Integer> n = new HashMap<>();
		for (Video v : s.videos) {
			v.orderby = n.merge(v.unit_id, 1, Integer::sum);
		}
		return s;
	}

	static <T extends Item> T find(List<T> list, String id) {
		for (T t : list) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public User user(String id) {
		return id == null ? null : find(users, id);
	}

	public User userByLogin(String login) {
		for (User u : users) {
			if (login != null && u.login_name != null && u.login_name.equalsIgnoreCase(login.trim())) {
				return u;
			}
		}
		return null;
	}

	public Video video(String id) {
		return id == null ? null : find(videos, id);
	}

	public Unit unit(String id) {
		return id == null ? null : find(units, id);
	}

	public Category category(String id) {
		return id == null ? null : find(categories, id);
	}

	public Comment comment(String id) {
		return id == null ? null : find(comments, id);
	}

	public Feedback feedback(String id) {
		return id == null ? null : find(feedbacks, id);
	}

	Subject subject(String id) {
		return find(subjects, id);
	}

	Grade grade(String id) {
		return find(grades, id);
	}

	Product product(String id) {
		Product p = id == null ? null : find(cc_products, id);
		return p != null || id == null ? p : find(vip_products, id);
	}

	/** Whether category id lies at or below ancestor. */
	boolean under(String id, String ancestor) {
		for (Category c = category(id); c != null; c = category(c.parent_id)) {
			if (c.id.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	Set<String> praise(String key) {
		return praises.computeIfAbsent(key, k -> new LinkedHashSet<>());
	}

	List<Comment> topComments(String target) {
		List<Comment> l = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.parent_id == null && c.target != null && c.target.equals(target)) {
				l.add(c);
			}
		}
		return l;
	}

	List<Comment> replies(String parent) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments) {
			if (parent.equals(c.parent_id)) {
				l.add(c);
			}
		}
		return l;
	}

	/** A staff answer to a feedback (the admin way in for tests); it shows as a new reply. */
	public synchronized void staffReply(String feedbackId, String content) {
		Chat c = new Chat();
		c.id = next();
		c.type = 1;
		c.content = content;
		c.date = now();
		feedback(feedbackId).chats.add(c);
	}

	/** VIP with a validity not yet past; nothing but the seed sets it. */
	public boolean vip(User u) {
		return u != null && u.is_vip && u.validity != null && u.validity.compareTo(today()) >= 0;
	}

	/** The end of the user's VIP in epoch ms, 0 when there never was one. */
	long vipEnd(User u) {
		return u == null || u.validity == null ? 0
				: LocalDate.parse(u.validity.substring(0, 10)).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	int vipDays(User u) {
		return vip(u) ? (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(u.validity.substring(0, 10))) : 0;
	}

	void roll(User u) {
		String t = today();
		if (!t.equals(u.day)) {
			u.day = t;
			u.today_get = u.share_count = 0;
			u.checkin = u.launch = u.comment = u.ad = false;
		}
	}

	/** Adds a reward to the balance and today's earnings. */
	int reward(User u, int amount) {
		roll(u);
		u.balance += amount;
		u.today_get += amount;
		return amount;
	}

	String next() {
		return String.valueOf(++seq);
	}

	long tick() {
		return ++seq;
	}

	String url(String rel) {
		return rel == null || rel.startsWith("http") ? rel : base + rel;
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
