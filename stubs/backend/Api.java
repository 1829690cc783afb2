/*
 * Part of the replacement of the app's backend for local runs and tests (see Backend): the 46
 * endpoints the app's services call. Every answer is computed from the request, the catalogue and
 * the state kept here in memory (users with password, token and balance, verify codes, visitors,
 * favourites, orders with their rows and payments, money records, comments, uploads,
 * suggestions). Success is {status:1, msg, data}; a refusal is {status:0, msg} with a Chinese msg.
 */
package backend;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import javax.imageio.ImageIO;

class Api {
	static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	static final String TEL = "1\\d{10}", ID_CARD = "\\d{17}[\\dXx]";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final Catalogue cat;
	final Map<String, Function<Req, Object>> routes = new HashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final List<Visitor> visitors = new ArrayList<>();
	final List<Favourite> favourites = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Money> moneys = new ArrayList<>();
	final List<Catalogue.Comment> comments;
	final Map<String, byte[]> uploads = new HashMap<>();
	final List<String> suggestions = new ArrayList<>();
	final Map<String, Integer> searched = new HashMap<>();
	final Random random = new Random();
	final String rsaKey;
	int seq = 1000;

	static class Req {
		final String host;
		final Map<String, String> form = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		Req(String host) {
			this.host = host;
		}

		String s(String key) {
			String value = form.get(key);
			return value == null ? "" : value.trim();
		}

		int i(String key) {
			return (int) d(key);
		}

		double d(String key) {
			try {
				return Double.parseDouble(s(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	static class User {
		int uid, inviter;
		String tel, pwd, token, face = "";
		double money;
	}

	static class Visitor {
		transient int uid;
		int mid, iDefault;
		String name, tel, memo;
	}

	static class Favourite {
		int fid, uid, hotelId, houseId;
	}

	/** type 1：消费，2：奖励；from为受邀注册的用户 */
	static class Money {
		int uid, type, from;
		String description, coder, time;
		double money;
	}

	/** 一次下单：type为hotel、ticket或dining，每个入住日（使用日）一行 */
	static class Order {
		int billId, uid, productId, detailId, receipt;
		String type, sn, payCoder, createTime, name, subName, img;
		String[] tags;
		double voucher, pending;
		List<Row> rows = new ArrayList<>();
	}

	static class Row {
		int childId, number, commentStatus;
		boolean paid, joined;
		double price;
		String useDay, billCoder, paidTime;
		List<Map<String, Object>> useList;
	}

	/** createBill的info中的一项 */
	static class Stay {
		String useDay;
		int nums;
		int[] myUser;
		double payMoney;
	}

	Api(Catalogue cat) {
		this.cat = cat;
		this.comments = new ArrayList<>(cat.comments);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			rsaKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		routes.put("/my/createBill", this::createBill);
		routes.put("/my/getPayBill", this::getPayBill);
		routes.put("/my/getPayInfo", this::getPayInfo);
		routes.put("/my/createBillComment", r -> comment(r, "hotel"));
		routes.put("/my/getMyBillMoneys", this::getMyBillMoneys);
		routes.put("/my/sendPayVoucher", this::sendPayVoucher);
		routes.put("/my/getUserBills", this::getUserBills);
		routes.put("/my/getMyFavorites", this::getMyFavorites);
		routes.put("/my/addMyFavorite", this::addMyFavorite);
		routes.put("/my/delMyFavorite", this::delMyFavorite);
		routes.put("/my/uploadImg", this::uploadImg);
		routes.put("/index/getBanner", r -> ok(cat.banners));
		routes.put("/index/getHot", this::getHot);
		routes.put("/index/setMySign", this::setMySign);
		routes.put("/index/getDepot", this::getDepot);
		routes.put("/my/getCoder", this::getCoder);
		routes.put("/my/setRegister", this::setRegister);
		routes.put("/my/getLogin", this::getLogin);
		routes.put("/my/getNewPwd", this::getNewPwd);
		routes.put("/my/setPwd", this::setPwd);
		routes.put("/my/setTel", this::setTel);
		routes.put("/my/loginOut", r -> {
			user(r).token = null;
			return done("退出成功");
		});
		routes.put("/my/getMyInfo", this::getMyInfo);
		routes.put("/my/setHeaderFace", this::setHeaderFace);
		routes.put("/play/getBaseInfo", this::getPlayBaseInfo);
		routes.put("/play/getInfos", this::getPlayInfos);
		routes.put("/dining/search", this::searchRestaurants);
		routes.put("/dining/checkDining", r -> orderProduct(r, 2));
		routes.put("/dining/checkComms", r -> comment(r, r.s("productType")));
		routes.put("/search/getSearchParams", this::getSearchParams);
		routes.put("/search/getPriceByDay", this::getPriceByDay);
		routes.put("/search/getSearchHotels", this::getSearchHotels);
		routes.put("/search/getHotelById", this::getHotelById);
		routes.put("/search/getSearchHot", this::getSearchHot);
		routes.put("/search/getComments", r -> comments("hotel", r.i("hotelId"), r));
		routes.put("/sys/getVersion", this::getVersion);
		routes.put("/sys/getSuggestion", this::getSuggestion);
		routes.put("/sys/upLogs", this::upLogs);
		routes.put("/ticket/getComms", r -> comments(r.i("productType") == 2 ? "dining" : "ticket", r.i("productId"), r));
		routes.put("/ticket/search", this::searchTickets);
		routes.put("/ticket/getPrices", this::getPrices);
		routes.put("/ticket/checkTicket", r -> orderProduct(r, 1));
		routes.put("/my/getMyUsers", this::getMyUsers);
		routes.put("/my/setMyUser", r -> editVisitor(r, need(visitor(user(r), r.i("mid")), "游客不存在")));
		routes.put("/my/createMyUser", r -> editVisitor(r, null));
		routes.put("/my/delMyUser", this::delMyUser);
		routes.put("/alipay/notify", this::alipayNotify);
	}

	/** The answer to a POST to path, or null when there is no such endpoint. */
	Object call(String path, Req r) {
		Function<Req, Object> route = routes.get(path);
		if (route == null) return null;
		try {
			return route.apply(r);
		} catch (Refusal e) {
			return fail(e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return fail("服务器繁忙，请稍后再试");
		}
	}

	/** A file served by GET: the upgrade APK, an upload, or a plain placeholder image. */
	byte[] file(String path) {
		if (path.equals("/download/Pzww-" + cat.version.lastVersion + ".apk")) {
			byte[] apk = new byte[cat.version.apkSize];
			for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
			return apk;
		}
		if (path.startsWith("/upload/")) return uploads.get(path.substring(8));
		if (!path.startsWith("/img/")) return null;
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
		for (int x = 0; x < 120; x++) for (int y = 0; y < 90; y++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	// ---------- answers ----------

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	static Map<String, Object> ok(Object data) {
		return obj("status", 1, "msg", "成功", "data", data);
	}

	/** An action done: data carries its own status and msg. */
	static Map<String, Object> done(String msg) {
		return obj("status", 1, "msg", msg, "data", obj("status", 1, "msg", msg));
	}

	static Map<String, Object> fail(String msg) {
		return obj("status", 0, "msg", msg);
	}

	static void check(boolean ok, String msg) {
		if (!ok) throw new Refusal(msg);
	}

	static <T> T need(T value, String msg) {
		check(value != null, msg);
		return value;
	}

	static <T> List<T> page(List<T> list, int page, int pageSize) {
		int size = pageSize > 0 ? pageSize : 10, from = Math.max(page - 1, 0) * size;
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	static String mask(String tel) {
		return tel != null && tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static LocalDate date(String text, String msg) {
		try {
			return LocalDate.parse(text);
		} catch (RuntimeException e) {
			throw new Refusal(msg);
		}
	}

	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double rad = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * rad / 2), 2)
				+ Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.pow(Math.sin((lng2 - lng1) * rad / 2), 2);
		return (int) Math.round(12742000 * Math.asin(Math.sqrt(a)));
	}

	static String title(List<Map<String, String>> list, String key, String id) {
		for (Map<String, String> item : list) if (item.get(key).equals(id)) return item.get("title");
		return "";
	}

	// ---------- catalogue lookups ----------

	Catalogue.Depot depot(int depotId) {
		for (Catalogue.Depot depot : cat.depots) if (depot.depotId == depotId) return depot;
		return null;
	}

	Catalogue.Hotel hotel(int hotelId) {
		for (Catalogue.Hotel hotel : cat.hotels) if (hotel.hotelId == hotelId) return hotel;
		return null;
	}

	Catalogue.Spot spot(int spotId) {
		for (Catalogue.Spot spot : cat.tickets) if (spot.scenicSpotId == spotId) return spot;
		return null;
	}

	Catalogue.Restaurant restaurant(int restaurantId) {
		for (Catalogue.Restaurant shop : cat.restaurants) if (shop.restaurantId == restaurantId) return shop;
		return null;
	}

	static Catalogue.House house(Catalogue.Hotel hotel, int houseId) {
		if (hotel != null) for (Catalogue.House house : hotel.houses) if (house.houseId == houseId) return house;
		return null;
	}

	/** A ticket (productType 1) or a meal (2) with its spot's or restaurant's data. */
	Catalogue.Item item(int productType, int productId, int detailId) {
		Catalogue.Spot spot = productType == 1 ? spot(productId) : null;
		Catalogue.Restaurant shop = productType == 2 ? restaurant(productId) : null;
		List<Catalogue.Item> items = spot != null ? spot.items : shop != null ? shop.items : null;
		if (items != null) for (Catalogue.Item item : items) if ((productType == 1 ? item.ticketId : item.mealId) == detailId) return item;
		return null;
	}

	List<Catalogue.Comment> commentsOf(String productType, int productId) {
		List<Catalogue.Comment> list = new ArrayList<>();
		for (Catalogue.Comment comment : comments) if (comment.productType.equals(productType) && comment.productId == productId) list.add(comment);
		return list;
	}

	static float points(Catalogue.Comment comment) {
		return (comment.health + comment.server + comment.tools + comment.address) / 4;
	}

	static float average(List<Catalogue.Comment> list, ToDoubleFunction<Catalogue.Comment> score) {
		return list.isEmpty() ? 0 : (float) (Math.round(list.stream().mapToDouble(score).average().getAsDouble() * 10) / 10.0);
	}

	/** Sold count: the catalogue's base plus the paid rows of the product detail. */
	int sold(String type, int detailId, int base) {
		int sold = base;
		for (Order order : orders) if (order.type.equals(type) && order.detailId == detailId) for (Row row : order.rows) if (row.paid) sold += row.number;
		return sold;
	}

	// ---------- group bookings ----------

	/** Rooms booked per group (billCoder) of one room type on one day. */
	Map<String, Integer> groups(int houseId, String day) {
		Map<String, Integer> groups = new LinkedHashMap<>();
		for (Order order : orders) if (order.type.equals("hotel") && order.detailId == houseId)
			for (Row row : order.rows) if (row.useDay.equals(day)) groups.merge(row.billCoder, row.number, Integer::sum);
		return groups;
	}

	static String openGroup(Catalogue.House house, Map<String, Integer> groups) {
		for (Map.Entry<String, Integer> group : groups.entrySet()) if (group.getValue() < house.nums) return group.getKey();
		return null;
	}

	Map<String, Object> dayPrice(Catalogue.House house, LocalDate day) {
		LocalDate today = LocalDate.now();
		int price = house.price[day.getDayOfWeek().getValue() - 1];
		Map<String, Integer> groups = groups(house.houseId, day.toString());
		int booked = groups.values().stream().mapToInt(Integer::intValue).sum();
		String open = openGroup(house, groups);
		int status = house.stock <= 0 ? 7 : day.isBefore(today) ? 6 : day.isAfter(today.plusDays(cat.rules.quoteDays)) ? 5
				: booked >= house.stock ? 4 : open != null ? 2 : groups.isEmpty() ? 1 : 3;
		int leaveMax = Math.max(0, open != null ? house.nums - groups.get(open) : Math.min(house.nums, house.stock - booked));
		String info = status == 1 ? "拼够" + house.nums + "间即可成团" : status == 2 ? "已拼" + groups.get(open) + "间，再拼" + leaveMax + "间即可成团"
				: status == 3 ? "已有" + groups.size() + "个拼单成团，跟拼立享拼房价" : "";
		return obj("week", WEEK[day.getDayOfWeek().getValue() - 1], "day", day.toString(), "tuanInfo", info,
				"leaveTuan", Math.max(0, house.stock - booked) / house.nums, "leaveMax", leaveMax, "price", price,
				"diss", (float) (house.sale - price), "status", status);
	}

	Map<String, Object> hotData(Catalogue.Hotel hotel, Catalogue.House house, double lat, double lng, boolean items) {
		List<Catalogue.Comment> list = commentsOf("hotel", hotel.hotelId);
		Map<String, Object> data = obj("hotelId", hotel.hotelId, "houseId", house.houseId, "hotelName", hotel.hotelName, "houseName", house.houseName,
				"hotelStar", title(cat.stars, "starId", hotel.star), "hotelArea", title(depot(hotel.depotId).areas, "areaId", hotel.areaId),
				"hotelAddress", hotel.hotelAddress, "hotelTel", hotel.hotelTel, "description", hotel.description, "facilities", hotel.facilities,
				"img", house.img, "imgs", hotel.imgs, "houseTags", house.houseTags, "distance", lat == 0 && lng == 0 ? 0 : distance(lat, lng, hotel.lat, hotel.lng),
				"sale", house.sale, "price", house.price[LocalDate.now().getDayOfWeek().getValue() - 1], "nums", house.nums,
				"saleNumbers", sold("hotel", house.houseId, house.sold), "commentNums", list.size(), "commentPoint", average(list, Api::points),
				"lat", hotel.lat, "lng", hotel.lng);
		if (items) {
			List<Object> others = new ArrayList<>();
			for (Catalogue.House other : hotel.houses) if (other != house) others.add(hotData(hotel, other, lat, lng, false));
			data.put("items", others);
		}
		return data;
	}

	// ---------- sys ----------

	Object getVersion(Req r) {
		check(r.i("type") == 1, "暂无该平台的版本");
		Catalogue.Version version = cat.version;
		return ok(obj("lastVersion", version.lastVersion, "lastVersionName", version.lastVersionName,
				"laseUrl", "http://" + r.host + "/download/Pzww-" + version.lastVersion + ".apk", "lastInfo", version.lastInfo, "enforce", version.enforce));
	}

	Object getSuggestion(Req r) {
		check(!r.s("text").isEmpty(), "请填写您的意见");
		suggestions.add(r.s("tags") + "|" + r.s("text"));
		return done("提交成功，感谢您的反馈");
	}

	Object upLogs(Req r) {
		check(!r.files.isEmpty(), "没有收到日志文件");
		for (Map.Entry<String, byte[]> file : r.files.entrySet()) uploads.put("log" + (++seq) + "-" + r.fileNames.get(file.getKey()), file.getValue());
		return done("上传成功");
	}

	// ---------- index ----------

	Object getHot(Req r) {
		Catalogue.Depot depot = need(depot(r.i("depotId")), "该目的地暂未开通");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Catalogue.Hotel hotel : cat.hotels) if (hotel.depotId == depot.depotId)
			for (Catalogue.House house : hotel.houses) if (house.hot) list.add(hotData(hotel, house, 0, 0, true));
		list.sort(Comparator.comparingInt(m -> -(int) m.get("saleNumbers")));
		return ok(list);
	}

	Object setMySign(Req r) {
		check(!r.s("sign").isEmpty(), "请选择星座");
		return done("设置成功");
	}

	Object getDepot(Req r) {
		List<Object> list = new ArrayList<>();
		LocalDate today = LocalDate.now();
		for (Catalogue.Depot depot : cat.depots) {
			int hotels = 0, houses = 0;
			for (Catalogue.Hotel hotel : cat.hotels) if (hotel.depotId == depot.depotId) {
				hotels++;
				houses += hotel.houses.size();
			}
			Set<String> open = new HashSet<>();
			for (Order order : orders) if (order.type.equals("hotel") && hotel(order.productId).depotId == depot.depotId) for (Row row : order.rows)
				if (!LocalDate.parse(row.useDay).isBefore(today) && missing(order, row) > 0) open.add(row.billCoder);
			list.add(obj("depotId", depot.depotId, "title", depot.title, "img", depot.img, "discription", depot.discription,
					"hotelNums", hotels, "houseNums", houses, "billNums", open.size()));
		}
		return ok(list);
	}

	// ---------- account ----------

	User byTel(String tel) {
		for (User user : users.values()) if (user.tel.equals(tel)) return user;
		return null;
	}

	User user(Req r) {
		User user = users.get(r.i("uid"));
		check(user != null && user.token != null && user.token.equals(r.s("token")), "登录已失效，请重新登录");
		return user;
	}

	void useCode(String tel, String coder) {
		check(!coder.isEmpty() && coder.equals(codes.get(tel)), "验证码错误");
		codes.remove(tel);
	}

	static void checkPassword(String pwd) {
		check(pwd.length() >= 6 && pwd.length() <= 20, "密码长度为6-20位");
	}

	void reward(User user, double money, String description, int from) {
		if (money <= 0) return;
		record(user.uid, 2, from, description, "", money);
		user.money = round(user.money + money);
	}

	Object getCoder(Req r) {
		String tel = r.s("tel");
		check(tel.matches(TEL), "请输入正确的手机号码");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		System.out.println("[backend] 验证码 " + tel + " : " + code);
		return done("验证码已发送");
	}

	/** The invite page of the share link posts the inviter's uid along (the app itself does not). */
	Object setRegister(Req r) {
		String tel = r.s("tel");
		check(tel.matches(TEL), "请输入正确的手机号码");
		check(byTel(tel) == null, "该手机号已注册");
		checkPassword(r.s("pwd"));
		useCode(tel, r.s("coder"));
		User user = new User();
		user.uid = ++seq;
		user.tel = tel;
		user.pwd = r.s("pwd");
		users.put(user.uid, user);
		reward(user, cat.rules.registerGift, "新用户注册奖励", 0);
		User inviter = users.get(r.i("uid"));
		if (inviter != null && inviter != user) {
			user.inviter = inviter.uid;
			reward(inviter, cat.rules.inviteReward, "邀请好友注册奖励", user.uid);
		}
		return done("注册成功");
	}

	Object getLogin(Req r) {
		User user = need(byTel(r.s("tel")), "该手机号尚未注册");
		check(user.pwd.equals(r.s("pwd")), "密码错误");
		user.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		return ok(obj("status", 1, "msg", "登录成功", "uid", user.uid, "token", user.token));
	}

	Object getNewPwd(Req r) {
		User user = need(byTel(r.s("tel")), "该手机号尚未注册");
		checkPassword(r.s("pwd"));
		useCode(user.tel, r.s("coder"));
		user.pwd = r.s("pwd");
		user.token = null;
		return done("密码重置成功");
	}

	Object setPwd(Req r) {
		User user = user(r);
		check(user.pwd.equals(r.s("oldpwd")), "原密码错误");
		checkPassword(r.s("newpwd"));
		user.pwd = r.s("newpwd");
		user.token = null;
		return done("密码修改成功，请重新登录");
	}

	Object setTel(Req r) {
		User user = user(r);
		String tel = r.s("tel");
		check(tel.matches(TEL), "请输入正确的手机号码");
		check(byTel(tel) == null, "该手机号已被绑定");
		useCode(tel, r.s("coder"));
		user.tel = tel;
		user.token = null;
		return done("手机号修改成功，请重新登录");
	}

	Object setHeaderFace(Req r) {
		User user = user(r);
		check(!r.s("imgUrl").isEmpty(), "请选择头像");
		user.face = r.s("imgUrl");
		return done("头像修改成功");
	}

	Object getMyInfo(Req r) {
		User user = user(r);
		int pay = 0, review = 0, join = 0, send = 0, hotelOrders = 0, favourites = 0;
		for (Order order : orders) if (order.uid == user.uid) {
			if (payable(order) > 0) pay++;
			if (toReview(order)) review++;
			if (order.type.equals("hotel")) {
				hotelOrders++;
				for (Row row : order.rows) if (row.joined) join++; else send++;
			}
		}
		for (Favourite favourite : this.favourites) if (favourite.uid == user.uid) favourites++;
		return ok(obj("face", user.face, "mobile", user.tel, "money", user.money, "getCash", rewards(user), "payNums", pay, "commentNums", review,
				"joinBillNums", join, "sendBillNums", send, "myBillNums", hotelOrders, "myFavorites", favourites));
	}

	double rewards(User user) {
		double total = 0;
		for (Money money : moneys) if (money.uid == user.uid && money.type == 2) total += money.money;
		return round(total);
	}

	Object uploadImg(Req r) {
		user(r);
		check(!r.files.isEmpty(), "请选择要上传的图片");
		String field = r.files.keySet().iterator().next(), fileName = r.fileNames.get(field);
		String name = "img" + (++seq) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
		uploads.put(name, r.files.get(field));
		return ok(obj("status", 1, "msg", "上传成功", "imgUrl", "http://" + r.host + "/upload/" + name));
	}

	// ---------- play ----------

	Object getPlayBaseInfo(Req r) {
		User user = user(r);
		int people = 0;
		for (User other : users.values()) if (other.inviter == user.uid) people++;
		return ok(obj("totalMoney", rewards(user), "totalPeople", people));
	}

	Object getPlayInfos(Req r) {
		User user = user(r);
		List<Object> list = new ArrayList<>();
		for (Money money : moneys) if (money.uid == user.uid && money.from != 0)
			list.add(obj("tel", mask(users.get(money.from).tel), "time", money.time, "money", money.money));
		Collections.reverse(list);
		return ok(list);
	}

	// ---------- visitors, favourites ----------

	Visitor visitor(User user, int mid) {
		for (Visitor visitor : visitors) if (visitor.uid == user.uid && visitor.mid == mid) return visitor;
		return null;
	}

	Object getMyUsers(Req r) {
		User user = user(r);
		List<Visitor> list = new ArrayList<>();
		for (Visitor visitor : visitors) if (visitor.uid == user.uid) list.add(visitor);
		return ok(list);
	}

	/** Creates a visitor when visitor is null, else edits it. */
	Object editVisitor(Req r, Visitor visitor) {
		User user = user(r);
		check(!r.s("name").isEmpty(), "请填写姓名");
		check(r.s("tel").isEmpty() || r.s("tel").matches(TEL), "请输入正确的手机号码");
		check(r.s("memo").isEmpty() || r.s("memo").matches(ID_CARD), "请输入正确的身份证号码");
		if (visitor == null) {
			visitor = new Visitor();
			visitor.uid = user.uid;
			visitor.mid = ++seq;
			visitors.add(visitor);
		}
		visitor.name = r.s("name");
		visitor.tel = r.s("tel");
		visitor.memo = r.s("memo");
		visitor.iDefault = r.i("default") == 1 ? 1 : 0;
		return done("保存成功");
	}

	Object delMyUser(Req r) {
		check(visitors.remove(visitor(user(r), r.i("mid"))), "游客不存在");
		return done("删除成功");
	}

	Object getMyFavorites(Req r) {
		User user = user(r);
		List<Object> list = new ArrayList<>();
		for (Favourite favourite : favourites) if (favourite.uid == user.uid) {
			Catalogue.Hotel hotel = hotel(favourite.hotelId);
			Catalogue.House house = house(hotel, favourite.houseId);
			list.add(obj("fid", favourite.fid, "hotelId", hotel.hotelId, "houseId", house.houseId, "img", house.img, "title", hotel.hotelName + " " + house.houseName,
					"sale", house.sale, "price", house.price[LocalDate.now().getDayOfWeek().getValue() - 1], "tuanNum", house.nums));
		}
		return ok(page(list, r.i("page"), r.i("pageSize")));
	}

	Object addMyFavorite(Req r) {
		User user = user(r);
		Catalogue.House house = need(house(hotel(r.i("hotelId")), r.i("houseId")), "该房型不存在或已下架");
		for (Favourite favourite : favourites) check(favourite.uid != user.uid || favourite.houseId != house.houseId, "您已收藏过该房型");
		Favourite favourite = new Favourite();
		favourite.fid = ++seq;
		favourite.uid = user.uid;
		favourite.hotelId = r.i("hotelId");
		favourite.houseId = house.houseId;
		favourites.add(favourite);
		return done("收藏成功");
	}

	Object delMyFavorite(Req r) {
		User user = user(r);
		check(favourites.removeIf(favourite -> favourite.uid == user.uid && favourite.fid == r.i("fid")), "收藏不存在");
		return done("已取消收藏");
	}

	// ---------- search ----------

	Object getSearchParams(Req r) {
		Catalogue.Depot depot = need(depot(r.i("depotId")), "该目的地暂未开通");
		return ok(obj("area", depot.areas, "star", cat.stars, "priceArea", cat.priceAreas, "order", cat.orders));
	}

	Object getPriceByDay(Req r) {
		Catalogue.House house = need(house(hotel(r.i("hotelId")), r.i("houseId")), "该房型不存在或已下架");
		LocalDate from, to;
		if (!r.s("month").isEmpty()) {
			YearMonth month = YearMonth.from(date(r.s("month") + "-01", "月份格式不正确"));
			from = month.atDay(1);
			to = month.atEndOfMonth();
		} else {
			from = date(r.s("start"), "日期格式不正确");
			to = from.plusDays(Math.max(r.i("days"), 1) - 1);
		}
		List<Object> list = new ArrayList<>();
		for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) list.add(dayPrice(house, day));
		return ok(list);
	}

	Object getSearchHotels(Req r) {
		Catalogue.Depot depot = need(depot(r.i("depotId")), "该目的地暂未开通");
		String key = r.s("key"), area = r.s("areaId"), star = r.s("starId"), order = r.s("orderId");
		double lat = r.d("lat"), lng = r.d("lng");
		if (!key.isEmpty()) searched.merge(depot.depotId + "|" + key, 1, Integer::sum);
		Catalogue.PriceArea range = null;
		for (Catalogue.PriceArea priceArea : cat.priceAreas) if (!r.s("priceAreaId").isEmpty() && priceArea.priceAreaId.equals(r.s("priceAreaId"))) range = priceArea;
		List<Map<String, Object>> list = new ArrayList<>();
		for (Catalogue.Hotel hotel : cat.hotels) if (hotel.depotId == depot.depotId && (area.isEmpty() || area.equals(hotel.areaId)) && (star.isEmpty() || star.equals(hotel.star)))
			for (Catalogue.House house : hotel.houses) {
				Map<String, Object> data = hotData(hotel, house, lat, lng, true);
				int price = (int) data.get("price");
				if (range != null && (price < range.min || range.max > 0 && price >= range.max)) continue;
				if (!key.isEmpty() && !(hotel.hotelName + house.houseName + hotel.hotelAddress + data.get("hotelArea")).contains(key)) continue;
				list.add(data);
			}
		Comparator<Map<String, Object>> price = Comparator.comparingInt(m -> (int) m.get("price"));
		if (order.equals("1")) list.sort(price);
		if (order.equals("2")) list.sort(price.reversed());
		if (order.equals("3") && (lat != 0 || lng != 0)) list.sort(Comparator.comparingInt(m -> (int) m.get("distance")));
		if (order.equals("4")) list.sort(Comparator.comparingInt(m -> -(int) m.get("saleNumbers")));
		return ok(page(list, r.i("page"), r.i("pageSize")));
	}

	Object getHotelById(Req r) {
		Catalogue.Hotel hotel = hotel(r.i("hotelId"));
		return ok(hotData(hotel, need(house(hotel, r.i("houseId")), "该房型不存在或已下架"), 0, 0, true));
	}

	/** The depot's search words, most searched first, the catalogue's order among equals. */
	Object getSearchHot(Req r) {
		Catalogue.Depot depot = need(depot(r.i("depotId")), "该目的地暂未开通");
		List<String> words = new ArrayList<>(depot.searchWords);
		for (String searchedKey : searched.keySet()) {
			String word = searchedKey.substring(searchedKey.indexOf('|') + 1);
			if (searchedKey.startsWith(depot.depotId + "|") && !words.contains(word)) words.add(word);
		}
		words.sort(Comparator.comparingInt(word -> -searched.getOrDefault(depot.depotId + "|" + word, 0)));
		List<Object> list = new ArrayList<>();
		for (String word : words.subList(0, Math.min(6, words.size()))) list.add(obj("title", word));
		return ok(list);
	}

	/** type 1 all, 2 recommended (4 points and up), 3 to improve; newest first. */
	Object comments(String productType, int productId, Req r) {
		List<Catalogue.Comment> all = commentsOf(productType, productId);
		List<Object> list = new ArrayList<>();
		Set<String> people = new HashSet<>();
		int good = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			Catalogue.Comment c = all.get(i);
			people.add(c.tel);
			if (points(c) >= 4) good++;
			if (r.i("type") == 2 && points(c) < 4 || r.i("type") == 3 && points(c) >= 4) continue;
			list.add(obj("face", c.face, "tel", mask(c.tel), "dtime", c.dtime, "content", c.content, "imgs", c.imgs, "points", points(c),
					"health", c.health, "server", c.server, "tools", c.tools, "address", c.address));
		}
		Map<String, Object> base = obj("points", average(all, Api::points), "health", average(all, c -> c.health), "server", average(all, c -> c.server),
				"tools", average(all, c -> c.tools), "address", average(all, c -> c.address), "commentPeople", people.size(),
				"allNums", all.size(), "goodNums", good, "nomalNums", all.size() - good);
		return ok(obj("base", base, "list", page(list, r.i("page"), r.i("pageSize"))));
	}

	// ---------- tickets, restaurants ----------

	Map<String, Object> ticketData(Catalogue.Spot spot, Catalogue.Item ticket) {
		List<Catalogue.Comment> list = commentsOf("ticket", spot.scenicSpotId);
		return obj("scenicSpotId", spot.scenicSpotId, "scenicSpot", spot.scenicSpot, "ticketId", ticket.ticketId, "ticketType", ticket.ticketType,
				"address", spot.address, "img", spot.img, "imgs", spot.imgs, "originalPrice", ticket.originalPrice, "discountPrice", ticket.discountPrice,
				"saleNums", sold("ticket", ticket.ticketId, ticket.sold), "commentNums", list.size(), "commentPoint", average(list, Api::points),
				"htmldescription", spot.htmldescription, "htmlnotice", spot.htmlnotice, "lat", spot.lat, "lng", spot.lng);
	}

	/** A row per spot with its first ticket type; items are all its ticket types, each bought from the detail. */
	Object searchTickets(Req r) {
		List<Object> list = new ArrayList<>();
		for (Catalogue.Spot spot : cat.tickets) {
			Map<String, Object> data = ticketData(spot, spot.items.get(0));
			List<Object> types = new ArrayList<>();
			for (Catalogue.Item ticket : spot.items) types.add(ticketData(spot, ticket));
			data.put("items", types);
			list.add(data);
		}
		return ok(list);
	}

	Object searchRestaurants(Req r) {
		List<Object> list = new ArrayList<>();
		for (Catalogue.Restaurant shop : cat.restaurants) {
			List<Catalogue.Comment> comments = commentsOf("dining", shop.restaurantId);
			List<Object> items = new ArrayList<>();
			for (Catalogue.Item meal : shop.items) items.add(obj("mealId", meal.mealId, "mealType", meal.mealType, "originalPrice", meal.originalPrice,
					"discountPrice", meal.discountPrice, "description", meal.description, "saleNums", sold("dining", meal.mealId, meal.sold),
					"restaurantId", shop.restaurantId, "htmldescription", meal.htmldescription));
			list.add(obj("restaurantId", shop.restaurantId, "name", shop.name, "img", shop.img, "imgs", shop.imgs, "lat", shop.lat, "lng", shop.lng,
					"address", shop.address, "tel", shop.tel, "notice", shop.notice, "htmlnotice", shop.htmlnotice,
					"commentPoint", average(comments, Api::points), "commentNums", comments.size(), "items", items));
		}
		return ok(list);
	}

	/** The bookable days of a month: from today on, within the quote horizon. */
	Object getPrices(Req r) {
		Catalogue.Item item = need(item(r.i("productType"), r.i("productId"), r.i("productDetailId")), "该产品不存在或已下架");
		YearMonth month = YearMonth.from(date(r.s("month") + "-01", "月份格式不正确"));
		LocalDate today = LocalDate.now(), last = today.plusDays(cat.rules.quoteDays);
		List<Object> list = new ArrayList<>();
		for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1))
			if (!day.isBefore(today) && !day.isAfter(last)) list.add(obj("day", day.toString(), "week", WEEK[day.getDayOfWeek().getValue() - 1], "discountPrice", item.discountPrice));
		return ok(list);
	}

	/** A ticket (productType 1) or meal (2) order of one row. */
	Object orderProduct(Req r, int productType) {
		User user = user(r);
		Catalogue.Item item = need(item(productType, r.i("productId"), r.i("productDetailId")), "该产品不存在或已下架");
		LocalDate day = date(r.s("date"), "请选择正确的日期");
		check(!day.isBefore(LocalDate.now()) && !day.isAfter(LocalDate.now().plusDays(cat.rules.quoteDays)), "请选择正确的日期");
		check(r.i("num") >= 1, "请选择购买数量");
		check(r.s("phone").matches(TEL), "请输入正确的手机号码");
		check(productType == 2 || !r.s("name").isEmpty(), "请填写取票人姓名");
		check(productType == 2 || r.s("cardId").matches(ID_CARD), "请输入正确的身份证号码");
		Order order;
		if (productType == 1) {
			Catalogue.Spot spot = spot(r.i("productId"));
			order = newOrder(user, "ticket", spot.scenicSpotId, item.ticketId, spot.scenicSpot, item.ticketType, spot.img, null);
		} else {
			Catalogue.Restaurant shop = restaurant(r.i("productId"));
			order = newOrder(user, "dining", shop.restaurantId, item.mealId, shop.name, item.mealType, shop.img, null);
		}
		addRow(order, day.toString(), r.i("num"), item.discountPrice, order.sn, obj("name", r.s("name"), "tel", r.s("phone"), "remark", r.s("cardId")));
		return ok(obj("status", 1, "msg", "下单成功", "payCoder", order.payCoder));
	}

	// ---------- orders ----------

	Order newOrder(User user, String type, int productId, int detailId, String name, String subName, String img, String[] tags) {
		Order order = new Order();
		order.billId = ++seq;
		order.uid = user.uid;
		order.type = type;
		order.productId = productId;
		order.detailId = detailId;
		order.name = name;
		order.subName = subName;
		order.img = img;
		order.tags = tags != null ? tags : new String[] {"", "", ""};
		order.createTime = now();
		order.sn = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + order.billId;
		order.payCoder = "PC" + System.currentTimeMillis() + order.billId;
		orders.add(order);
		return order;
	}

	@SafeVarargs
	final Row addRow(Order order, String useDay, int number, double price, String billCoder, Map<String, Object>... users) {
		Row row = new Row();
		row.childId = ++seq;
		row.useDay = useDay;
		row.number = number;
		row.price = price;
		row.billCoder = billCoder;
		row.useList = List.of(users);
		order.rows.add(row);
		return row;
	}

	/** 0 待支付，2 已支付，3 已过期（未支付且日期已过） */
	static int status(Row row) {
		return row.paid ? 2 : LocalDate.parse(row.useDay).isBefore(LocalDate.now()) ? 3 : 0;
	}

	static double payable(Order order) {
		double total = 0;
		for (Row row : order.rows) if (status(row) == 0) total += row.price * row.number;
		return round(total);
	}

	static boolean toReview(Order order) {
		return status(order.rows.get(0)) == 2 && order.rows.get(0).commentStatus == 0;
	}

	Order order(User user, String payCoder) {
		for (Order order : orders) if (order.payCoder.equals(payCoder) && (user == null || order.uid == user.uid)) return order;
		throw new Refusal("订单不存在");
	}

	Object createBill(Req r) {
		User user = user(r);
		Catalogue.Hotel hotel = hotel(r.i("hotelId"));
		Catalogue.House house = need(house(hotel, r.i("houseId")), "该房型不存在或已下架");
		Stay[] stays;
		try {
			stays = new Gson().fromJson(r.s("info"), Stay[].class);
		} catch (RuntimeException e) {
			stays = null;
		}
		check(stays != null && stays.length > 0, "请选择入住日期");
		String[] refusals = {"", "", "", "", "房间已拼完", "暂无报价", "已过期", "房型已下架"};
		for (Stay stay : stays) {
			stay.useDay = date(stay.useDay, "入住日期不正确").toString();
			Map<String, Object> price = dayPrice(house, LocalDate.parse(stay.useDay));
			int status = (int) price.get("status");
			check(status <= 3, stay.useDay + refusals[status]);
			int booked = groups(house.houseId, stay.useDay).values().stream().mapToInt(Integer::intValue).sum();
			check(stay.nums >= 1 && booked + stay.nums <= house.stock, stay.useDay + "剩余房间不足");
			check(stay.myUser != null && stay.myUser.length > 0, "请完善入住人信息");
			for (int mid : stay.myUser) need(visitor(user, mid), "入住人不存在，请重新选择");
			check(Math.abs(stay.payMoney - (int) price.get("price")) < 0.01, stay.useDay + "价格已变化，请刷新后重试");
		}
		Order order = newOrder(user, "hotel", hotel.hotelId, house.houseId, hotel.hotelName, house.houseName, house.img, house.houseTags);
		order.receipt = r.i("receipt");
		for (Stay stay : stays) {
			String open = openGroup(house, groups(house.houseId, stay.useDay));
			List<Map<String, Object>> guests = new ArrayList<>();
			for (int mid : stay.myUser) {
				Visitor visitor = visitor(user, mid);
				guests.add(obj("name", visitor.name, "tel", visitor.tel, "remark", visitor.memo));
			}
			Row row = addRow(order, stay.useDay, stay.nums, stay.payMoney, open != null ? open : "G" + (++seq));
			row.useList = guests;
			row.joined = open != null;
		}
		return ok(obj("status", 1, "msg", "下单成功", "payCoder", order.payCoder));
	}

	Object getPayBill(Req r) {
		User user = user(r);
		Order order = order(user, r.s("payCoder"));
		List<Object> rows = new ArrayList<>();
		String[] states = {"可支付", "", "已支付", "已过期"};
		for (Row row : order.rows) rows.add(obj("billCoder", row.billCoder, "title", order.name, "useDay", row.useDay, "number", row.number,
				"payMoney", round(row.price * row.number), "status", status(row) == 0 ? 1 : 0, "errorStr", states[status(row)]));
		return ok(obj("base", obj("hotelName", order.name, "houseName", order.subName, "img", order.img, "tags", order.tags, "voucher", user.money), "data", rows));
	}

	/** Prepares paying the payable rows: voucher is the part taken from the balance, the rest goes through Alipay. */
	Object getPayInfo(Req r) {
		User user = user(r);
		Order order = order(user, r.s("payCoder"));
		double total = payable(order);
		if (total <= 0) return ok(obj("status", 0, "statusMsg", "订单已支付或已过期，无法支付"));
		order.pending = round(Math.max(0, Math.min(r.d("voucher"), Math.min(user.money, total))));
		return ok(obj("status", 1, "statusMsg", "可以支付", "voucherAll", order.pending >= total ? "yes" : "no", "payCoder", order.payCoder,
				"rsaKey", rsaKey, "partner", cat.alipay.get("partner"), "sellerEmail", cat.alipay.get("sellerEmail"), "subject", order.name,
				"body", order.subName, "payMoney", String.format("%.2f", total - order.pending), "notifyUrl", "http://" + r.host + "/alipay/notify/"));
	}

	/** Pays the whole order from the balance set aside by getPayInfo. */
	Object sendPayVoucher(Req r) {
		User user = user(r);
		Order order = order(user, r.s("out_trade_no"));
		double total = payable(order);
		check(total > 0, "订单已支付或已过期");
		check(r.s("voucher").equals("yes") && order.pending >= total && user.money >= total, "余额不足");
		pay(order, total);
		return done("支付成功");
	}

	/** Alipay's notice of a paid trade (out_trade_no is the payCoder); answers "success" as Alipay expects. */
	Object alipayNotify(Req r) {
		Order order = order(null, r.s("out_trade_no"));
		double total = payable(order);
		boolean paid = r.s("trade_status").equals("TRADE_SUCCESS") || r.s("trade_status").equals("TRADE_FINISHED");
		if (!paid || total <= 0 || Math.abs(r.d("total_fee") - (total - order.pending)) >= 0.01) return "fail";
		pay(order, total);
		return "success";
	}

	void pay(Order order, double total) {
		User user = users.get(order.uid);
		user.money = round(user.money - order.pending);
		order.voucher = round(order.voucher + order.pending);
		order.pending = 0;
		for (Row row : order.rows) if (status(row) == 0) {
			row.paid = true;
			row.paidTime = now();
		}
		record(user.uid, 1, 0, "支付" + order.name + " " + order.subName, order.rows.get(0).billCoder, total);
	}

	void record(int uid, int type, int from, String description, String coder, double money) {
		Money record = new Money();
		record.uid = uid;
		record.type = type;
		record.from = from;
		record.description = description;
		record.coder = coder;
		record.money = money;
		record.time = now();
		moneys.add(record);
	}

	Object getMyBillMoneys(Req r) {
		User user = user(r);
		List<Object> list = new ArrayList<>();
		for (Money money : moneys) if (money.uid == user.uid && money.type == r.i("type"))
			list.add(obj("description", money.description, "money", money.money, "coder", money.coder, "time", money.time));
		Collections.reverse(list);
		return ok(page(list, r.i("page"), r.i("pageSize")));
	}

	/**
	 * type 0 all, 1 unpaid, 2 to review; proType 3 appointments (tickets and dining), else hotel group bookings,
	 * but the unpaid and to-review lists hold every kind, as my/getMyInfo counts them.
	 */
	Object getUserBills(Req r) {
		User user = user(r);
		List<Object> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order order = orders.get(i);
			boolean hotel = order.type.equals("hotel");
			if (order.uid != user.uid || (r.i("proType") == 3 ? hotel : r.i("type") == 0 && !hotel)) continue;
			double payable = payable(order);
			if (r.i("type") == 1 && payable <= 0 || r.i("type") == 2 && !toReview(order)) continue;
			List<Object> bill = new ArrayList<>();
			for (Row row : order.rows) bill.add(billRow(order, row));
			list.add(obj("type", order.type, "img", order.img, "title", hotel ? order.name : order.name + "." + order.subName,
					"sn", order.sn, "createTime", order.createTime, "payCoder", order.payCoder, "status", payable > 0 ? 1 : 0,
					"voucher", order.voucher, "bill", bill));
		}
		return ok(page(list, r.i("page"), r.i("pageSize")));
	}

	/** Rooms the row's group still lacks to be complete; a ticket or meal row is complete by itself. */
	int missing(Order order, Row row) {
		return order.type.equals("hotel") ? house(hotel(order.productId), order.detailId).nums - groups(order.detailId, row.useDay).get(row.billCoder) : 1 - row.number;
	}

	Map<String, Object> billRow(Order order, Row row) {
		int missing = missing(order, row);
		List<Object> friends = new ArrayList<>();
		for (Order other : orders) if (other != order && other.type.equals("hotel")) for (Row w : other.rows) if (w.billCoder.equals(row.billCoder))
			friends.add(obj("face", users.get(other.uid).face, "tel", mask(users.get(other.uid).tel), "number", w.number, "time", other.createTime));
		List<Object> process = List.of(obj("status", 1, "title", "提交订单", "time", order.createTime),
				obj("status", row.paid ? 1 : 0, "title", "支付成功", "time", row.paid ? row.paidTime : ""),
				obj("status", row.paid && missing <= 0 ? 1 : 0, "title", "拼单成功", "time", ""),
				obj("status", row.paid && LocalDate.parse(row.useDay).isBefore(LocalDate.now()) ? 1 : 0, "title", "入住完成", "time", ""));
		return obj("billId", order.billId, "childId", row.childId, "status", status(row), "commentStatus", row.commentStatus, "useDay", row.useDay,
				"number", row.number, "payMoney", round(row.price * row.number), "totalMoney", round(row.price * row.number), "useList", row.useList,
				"img", order.img, "title", order.name + " " + order.subName, "leaveInfo", missing <= 0 ? "已成团" : "还差" + missing + "间成团",
				"billCoder", row.billCoder, "payCoder", order.payCoder, "processInfo", process, "myFriends", friends, "friendNums", friends.size());
	}

	/** A comment on a paid order of the user; productType is hotel, ticket or dining. */
	Object comment(Req r, String productType) {
		User user = user(r);
		Order order = null;
		for (Order o : orders) if (o.billId == r.i("billId") && o.uid == user.uid && o.type.equals(productType)) order = o;
		need(order, "订单不存在");
		Row row = null;
		for (Row w : order.rows) if (w.childId == r.i("childId")) row = w;
		need(row, "订单不存在");
		check(row.paid, "订单尚未支付，暂不能点评");
		check(row.commentStatus == 0, "您已点评过该订单");
		check(!r.s("content").isEmpty(), "请填写点评内容");
		Catalogue.Comment comment = new Catalogue.Comment();
		comment.health = (float) r.d("health");
		comment.server = (float) r.d("server");
		comment.tools = (float) r.d("tools");
		comment.address = (float) r.d("address");
		for (float score : new float[] {comment.health, comment.server, comment.tools, comment.address}) check(score > 0 && score <= 5, "请为每一项打分");
		comment.productType = productType;
		comment.productId = order.productId;
		comment.detailId = order.detailId;
		comment.tel = user.tel;
		comment.face = user.face;
		comment.dtime = now();
		comment.content = r.s("content");
		comment.imgs = r.s("imgs").isEmpty() ? new String[0] : r.s("imgs").split(",");
		comments.add(comment);
		for (Row w : order.rows) if (w.paid) w.commentStatus = 1;
		return done("点评成功");
	}
}
