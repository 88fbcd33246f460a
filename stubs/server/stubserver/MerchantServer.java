/*
 * Part of the stand-in for the merchant server (stubs/server, contract in API.md): the HTTP server, the
 * router, the in-memory state, the common answer (result / message), the AccessToken check, SMS codes,
 * sign-in and the password reset. The other calls live in Messages, Orders, Payment, Wallet and Account,
 * each adding its routes here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's calls from memory, on the loopback address only. Routes are tried in the order
 * they were added, and each handler runs under one lock against the current State. A failed check
 * is answered as {result: "01", message}, a missing session as "98" and any other exception as
 * "99". Unlike the real server, nothing lasts: a new State always starts from the same merchant,
 * clerk, orders and withdrawals. reset, lastSmsCode, setNewVersion and expireSessions are hooks
 * for tests, not calls the app makes.
 */
public class MerchantServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final BigDecimal ZERO = new BigDecimal("0.00");
	private static MerchantServer once;

	volatile State st = new State();
	private final Object lock = new Object();
	private final List<Route> routes = new ArrayList<>();
	private HttpServer http;
	private ExecutorService pool;
	private int port;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	private record Route(String method, Pattern path, boolean token, Handler h) {
	}

	/** A non-JSON answer (images, pages). */
	record Raw(int status, String type, byte[] data) {
	}

	/** A refusal: answered as {result: code, message}. */
	static final class Refuse extends RuntimeException {
		final String code;

		Refuse(String code, String message) {
			super(message, null, false, false);
			this.code = code;
		}
	}

	public MerchantServer() {
		on("GET", "/ws/service/v[12]/authorization/login", false, MerchantServer::login);
		on("GET", "/ws/service/v1/base/phoneCode", false, MerchantServer::phoneCode);
		on("PUT", "/ws/service/v1/authorization/rememberPwd", false, MerchantServer::rememberPwd);
		on("GET", "/ws/stub/stop", false, this::handOver);
		Messages.routes(this);
		Orders.routes(this);
		Payment.routes(this);
		Wallet.routes(this);
		Account.routes(this);
	}

	/** Adds a route; path is a regular expression over the whole path, its groups are Req.path(n). */
	void on(String method, String path, boolean token, Handler h) {
		routes.add(new Route(method, Pattern.compile(path), token, h));
	}

	public synchronized MerchantServer start(int port) throws IOException {
		this.port = port;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "merchant-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** Starts the stand-in once per JVM on the port of the merchants.server setting, for the tests. */
	public static synchronized MerchantServer startOnce() throws IOException {
		if (once != null && once.http != null) {
			return once;
		}
		int port = configuredPort();
		MerchantServer s = new MerchantServer();
		for (int i = 0;; i++) {
			try {
				once = s.start(port);
				return once;
			} catch (BindException e) {
				// Another copy of this class (another Robolectric sandbox) holds the port: ask it to let go.
				if (i == 0) {
					askToStop(port);
				} else if (i > 60) {
					throw e;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = configuredPort();
		MerchantServer s = new MerchantServer().start(port);
		System.out.println("Merchant server stand-in on http://127.0.0.1:" + port + " (merchant "
				+ s.st.m.loginName + " / " + s.st.merchant.password + ", clerk termId " + s.st.clerk.termId + " / "
				+ s.st.clerk.password + ", withdraw password " + s.st.m.withdrawPwd + ")");
	}

	static int configuredPort() {
		String s = System.getProperty("merchants.server");
		if (s == null || s.isBlank()) {
			return 18080;
		}
		URI u = URI.create(s.trim());
		return u.getPort() > 0 ? u.getPort() : "https".equals(u.getScheme()) ? 443 : 80;
	}

	private static void askToStop(int port) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ws/stub/stop").openConnection();
			c.setConnectTimeout(1000);
			c.setReadTimeout(1000);
			c.getResponseCode();
		} catch (IOException e) {
			// whoever holds the port is not a stand-in; the retries will fail
		}
	}

	/** Only loopback callers reach it: the server listens on 127.0.0.1. */
	private Object handOver(Req r) {
		new Thread(this::stop).start();
		return new Raw(200, "text/plain", "bye".getBytes(UTF_8));
	}

	/** Reseeds the state (drops sessions, SMS codes, orders and withdrawals made since). */
	public void reset() {
		synchronized (lock) {
			st = new State();
		}
	}

	/** The last SMS code sent to that phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (lock) {
			return st.lastSms.get(phone);
		}
	}

	/** The version that /ws/apk/merchant_upgrade.txt offers. */
	public void setNewVersion(int version) {
		synchronized (lock) {
			st.newVersion = version;
		}
	}

	/** Makes every session token stale, so the next call that needs one answers "98". */
	public void expireSessions() {
		synchronized (lock) {
			st.tokens.clear();
		}
	}

	private void serve(HttpExchange ex) {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			Object out = null;
			for (Route rt : routes) {
				Matcher m = rt.path.matcher(path);
				if (!rt.method.equals(method) || !m.matches()) {
					continue;
				}
				Req r = new Req(this, ex, m);
				synchronized (lock) {
					State st = r.st = this.st;
					try {
						r.user = st.tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("AccessToken")));
						out = rt.token && r.user == null ? env("98", "登录已失效，请重新登录") : rt.h.handle(r);
					} catch (Refuse e) {
						out = env(e.code, e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						out = env("99", "系统未知错误");
					}
				}
				break;
			}
			if (out == null) {
				out = new Raw(404, "text/plain; charset=utf-8", ("no such call: " + method + " " + path).getBytes(UTF_8));
			}
			Raw raw = out instanceof Raw x ? x
					: new Raw(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type());
			ex.sendResponseHeaders(raw.status(), raw.data().length == 0 ? -1 : raw.data().length);
			ex.getResponseBody().write(raw.data());
		} catch (IOException e) {
			// the caller went away
		} finally {
			ex.close();
		}
	}

	/** One request: query parameters, JSON body, path groups and the signed-in user. */
	static final class Req {
		final MerchantServer srv;
		final HttpExchange ex;
		final Matcher m;
		final Map<String, String> query = new HashMap<>();
		final String body;
		State st;
		User user;
		private JsonObject json;

		Req(MerchantServer srv, HttpExchange ex, Matcher m) throws IOException {
			this.srv = srv;
			this.ex = ex;
			this.m = m;
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String kv : raw.split("&")) {
					int i = kv.indexOf('=');
					query.put(urlDecode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : urlDecode(kv.substring(i + 1)));
				}
			}
			body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		}

		String q(String k) {
			String v = query.get(k);
			return v == null ? null : v.trim();
		}

		String path(int group) {
			return m.group(group);
		}

		JsonObject json() {
			if (json == null) {
				try {
					JsonElement e = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
					json = e.isJsonObject() ? e.getAsJsonObject() : null;
				} catch (RuntimeException e) {
					json = null;
				}
				if (json == null) {
					throw no("请求数据有误");
				}
			}
			return json;
		}

		/** A field of the JSON body as a string, or null. */
		String s(String k) {
			JsonElement e = json().get(k);
			return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString().trim();
		}

		BigDecimal amount(String k) {
			String v = s(k);
			try {
				return v == null ? null : new BigDecimal(v);
			} catch (NumberFormatException e) {
				throw no("金额有误");
			}
		}

		Long id(String k) {
			return toLong(s(k));
		}

		/** This server's address as the caller named it. */
		String base() {
			String h = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (h != null ? h : "127.0.0.1:" + srv.port);
		}

		User merchantOnly() {
			check(!user.clerk, "店员无此权限");
			return user;
		}
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- answers ----

	static Refuse no(String message) {
		return new Refuse("01", message);
	}

	static void check(boolean ok, String message) {
		if (!ok) {
			throw no(message);
		}
	}

	static JsonObject env(String result, String message) {
		return obj("result", result, "message", message);
	}

	/** A success answer with the given key / value pairs (a "message" among them replaces the default). */
	static JsonObject ok(Object... kv) {
		return with(env("00", "成功"), kv);
	}

	static JsonObject obj(Object... kv) {
		return with(new JsonObject(), kv);
	}

	/** Adds key / value pairs; null values are left out, numbers stay numbers. */
	static JsonObject with(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement e) {
				o.add(k, e);
			} else if (v instanceof Number n) {
				o.addProperty(k, n);
			} else if (v instanceof String s) {
				o.addProperty(k, s);
			} else if (v != null) {
				o.add(k, GSON.toJsonTree(v));
			}
		}
		return o;
	}

	/** pageEntity {pageCount, list} of page pageNo (from 1) of pageSize (15) items. */
	static <T> JsonObject page(Req r, List<T> all, Function<T, JsonElement> f) {
		Long asked = toLong(r.q("pageSize")), at = toLong(r.q("pageNo"));
		int size = asked == null ? 15 : (int) Math.max(1, Math.min(100, asked)), no = at == null ? 1 : (int) Math.max(1, at);
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
			list.add(f.apply(all.get(i)));
		}
		return obj("pageCount", (long) ((all.size() + size - 1) / size), "list", list);
	}

	static Long toLong(String v) {
		try {
			return filled(v) ? Long.valueOf(v) : null;
		} catch (NumberFormatException e) {
			throw no("编号有误");
		}
	}

	static BigDecimal money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	static BigDecimal sum(Collection<BigDecimal> values) {
		return values.stream().reduce(ZERO, BigDecimal::add);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static boolean filled(String s) {
		return s != null && !s.isBlank();
	}

	static String maskCard(String card) {
		return card.length() > 10 ? card.substring(0, 6) + "******" + card.substring(card.length() - 4) : card;
	}

	static String maskPhone(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** Plain text of what the app encrypted with RSAUtilEncrypt.encrypt2string. */
	static String decrypt(String hex) {
		String plain = ServerKeys.decrypt(hex);
		check(plain != null, "数据解密失败");
		return plain;
	}

	// ---- sign-in, SMS codes, password reset ----

	private static Object login(Req r) {
		State st = r.st;
		String name = r.q("loginName"), type = r.q("loginType"), termId = r.q("termId");
		check(filled(name), "请输入用户名");
		check(name.equals(st.m.loginName), "该用户不存在");
		User u = st.merchant;
		if ("clerk".equals(type)) {
			check(filled(termId), "请输入终端号");
			check(termId.equals(st.clerk.termId), "终端号不存在");
			u = st.clerk;
		} else {
			check(type == null || "merchant".equals(type), "登录类型有误");
		}
		check(u.password.equals(decrypt(r.q("password"))), "用户名或密码错误");
		return ok("message", "登录成功", "userId", u.userId, "authToken", st.login(u), "loginName", st.m.loginName,
				"userType", u.clerk ? "2" : "1", "trueName", st.m.bsName, "loginTime", now(),
				"merchantName", st.m.merchantName, "clerkName", u.clerk ? u.clerkName : "",
				"supportWechat", st.m.supportWechat, "rateLevel", st.m.rateLevel, "channelList", st.channels);
	}

	private static Object phoneCode(Req r) {
		String phone = r.q("telephone"), type = r.q("type");
		check(isMobile(phone), "手机号码有误");
		if ("4".equals(type)) {
			check(phone.equals(r.st.m.loginName), "该手机号未注册");
		} else if ("5".equals(type) || "1".equals(type)) {
			check(!phone.equals(r.st.m.loginName), "该手机号已注册");
		}
		r.st.sendSms(phone);
		return ok("message", "验证码已发送");
	}

	private static Object rememberPwd(Req r) {
		String phone = r.q("userName");
		check(phone != null && phone.equals(r.st.m.loginName), "该手机号未注册");
		String pwd = decrypt(r.q("newPwd"));
		check(pwd.length() >= 6, "密码长度不能少于6位");
		r.st.checkSms(phone, r.q("phoneCode"));
		r.st.merchant.password = pwd;
		r.st.logout(r.st.merchant);
		return ok("message", "密码重置成功");
	}

	// ---- state ----

	static final class User {
		final Long userId;
		final boolean clerk;
		String password, termId, clerkName;

		User(Long userId, boolean clerk, String password) {
			this.userId = userId;
			this.clerk = clerk;
			this.password = password;
		}
	}

	/** The fields of viewMerchantInfo, plus (transient) what is not shown. */
	static final class Merchant {
		String merchantName, rateLevel, firstClass, secondClass, province, city, street, bsName, idCard, bsTelephone,
				bankAccount, bankName, bankProvince, bankCity, subBankName;
		transient Long merchantId = 10001L;
		transient String loginName, withdrawPwd = "654321", supportWechat = "1";
	}

	/** A channel: the PaychannelV2 fields, plus (transient) its logo, rate and balance. */
	static final class Channel {
		String channelCode, channelName, status = "1", remark1, remark2, remark3;
		transient String logo;
		transient BigDecimal rate, balance = ZERO;
		transient Long balanceId, channelId;

		Channel(String code, String name, String rate, long id, String... remarks) {
			channelCode = code;
			channelName = name;
			this.rate = new BigDecimal(rate);
			balanceId = channelId = id;
			logo = "/ws/images/" + code + "_logo.png";
			remark1 = remarks[0];
			remark2 = remarks[1];
			remark3 = remarks[2];
		}
	}

	static final class Msg {
		Long msgId;
		String title, regTime, content, urgent;
	}

	static final class Order {
		Long orderId;
		String orderCode, orderTransCode, orderName, remark, orderType, regTime, status = "0", channelCode,
				uploadFlag = "0", fromAccount, transRegTime, trueName, uploadImg;
		BigDecimal amount, fee;
	}

	/** The ViewWithDraw fields, plus (transient) the channel. */
	static final class Withdraw {
		Long id;
		String orderId, status, creTime, withdrawType, memo = "", channelName, bankName, branchBankName, accountName,
				accountNumber;
		BigDecimal withdrawAmount, withdrawFee;
		transient String channelCode;
	}

	/** A bound card: cardNo and bankName are the CardInfo fields. */
	static final class Card {
		String cardNo, bankName;
		transient String name, idNo, phone;

		Card(String cardNo, String bankName, String name, String idNo, String phone) {
			this.cardNo = cardNo;
			this.bankName = bankName;
			this.name = name;
			this.idNo = idNo;
			this.phone = phone;
		}
	}

	/** A card payment in progress, named by its transToken. */
	static final class PayTx {
		String token, cardNo, channelCode, phone, name, idNo, isBind = "0";
		Order order;
		Card bound;
		boolean firstPay;
	}

	/** Everything the stand-in knows; a new State is the seed. */
	static final class State {
		/**
		 * The seed has one merchant with one clerk, two channels and one bound card, whereas the
		 * real server serves many merchants. Its 18 paid orders, 3 unpaid ones and 4 withdrawals
		 * are built again by every new State.
		 */
		final Merchant m = GSON.fromJson("{merchantName:'晨光便利店',rateLevel:'1',firstClass:'零售',secondClass:'便利店',"
				+ "province:'北京市',city:'北京市',street:'朝阳区建国路88号',bsName:'张明',idCard:'110101198001011234',"
				+ "bsTelephone:'13800138000',bankAccount:'6222020200001234567',bankName:'工商银行',bankProvince:'北京市',"
				+ "bankCity:'北京市',subBankName:'建国路支行'}", Merchant.class);
		final User merchant = new User(10001L, false, "123456"), clerk = new User(20001L, true, "111111");
		final List<Channel> channels = List.of(
				new Channel("YB", "银行卡支付", "0.0060", 1, "单笔限额5万元", "单日限额20万元", "支持信用卡、借记卡"),
				new Channel("WX", "微信支付", "0.0038", 2, "单笔限额5万元", "付款人扫码支付", ""));
		final List<String> banks = new ArrayList<>(List.of("工商银行", "建设银行", "农业银行", "中国银行", "招商银行",
				"中信银行", "光大银行", "华夏银行", "民生银行", "广发银行", "平安银行", "浦发银行", "兴业银行", "北京银行", "上海银行",
				"邮政储蓄", "深圳发展银行"));
		final List<Msg> msgs = new ArrayList<>();
		final List<Order> orders = new ArrayList<>();
		final List<Withdraw> withdraws = new ArrayList<>();
		final Map<String, Card> cards = new LinkedHashMap<>();
		final Map<String, PayTx> txs = new HashMap<>();
		final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
		final Map<String, User> tokens = new HashMap<>();
		final Map<String, byte[]> uploads = new HashMap<>();
		final List<String> feedbacks = new ArrayList<>();
		final SecureRandom rnd = new SecureRandom();
		int newVersion = 1;
		long nextOrder = 1001, nextWithdraw = 1;

		State() {
			m.loginName = m.bsTelephone;
			clerk.termId = "88000001";
			clerk.clerkName = "李丽";
			LocalDateTime t = LocalDateTime.now().withNano(0);
			String[] titles = { "系统升级通知", "结算时间调整", "新功能上线", "节假日结算安排", "账户安全提示" };
			for (int i = 1; i <= 22; i++) {
				Msg g = new Msg();
				g.msgId = (long) i;
				g.title = titles[i % titles.length] + "（第" + i + "期）";
				g.regTime = t.minusHours(12L * (23 - i)).format(TIME);
				g.content = "<p>尊敬的商户：</p><p>" + g.title + "，详情请见<b>商户服务中心</b>。</p>";
				g.urgent = i % 5 == 0 ? "1" : "0";
				msgs.add(g);
			}
			Card card = new Card("6225880212345678", "招商银行", "王芳", "110101199001011234", "13900139000");
			cards.put(card.cardNo, card);
			String[] goods = { "矿泉水", "咖啡", "早餐套餐", "日用品", "水果" };
			for (int k = 18; k >= 1; k--) {
				boolean wx = k % 3 == 0;
				LocalDateTime when = t.minusHours(13L * k);
				Order o = newOrder(goods[k % 5], BigDecimal.valueOf(k == 2 ? 128800 : 1500 + k * 2375 % 30000, 2), "",
						wx ? "WX" : "QT", when);
				pay(o, wx ? "WX" : "YB", wx ? null : card.cardNo, wx ? "微信用户" : card.name, when.plusMinutes(2));
			}
			for (int k = 3; k >= 1; k--) {
				newOrder(goods[k], BigDecimal.valueOf(2000 + 1000L * k, 2), "待付款", "QT", t.minusMinutes(30L * k));
			}
			BigDecimal fee = new BigDecimal("2.00");
			newWithdraw(channel("YB"), new BigDecimal("500.00"), fee, "1", "1", t.minusDays(4));
			newWithdraw(channel("YB"), new BigDecimal("200.00"), fee, "1", "2", t.minusDays(3)).memo = "结算卡信息有误";
			newWithdraw(channel("YB"), new BigDecimal("300.00"), fee, "1", "3", t.minusDays(1));
			newWithdraw(channel("WX"), new BigDecimal("100.00"), fee, "1", "1", t.minusDays(2));
		}

		Channel channel(String code) {
			return channels.stream().filter(c -> c.channelCode.equals(code)).findFirst().orElse(null);
		}

		/** A live (not deleted) order, or null. */
		Order order(Long id) {
			return orders.stream().filter(o -> o.orderId.equals(id) && !"5".equals(o.status)).findFirst().orElse(null);
		}

		Order newOrder(String name, BigDecimal amount, String remark, String type, LocalDateTime when) {
			Order o = new Order();
			o.orderId = nextOrder++;
			o.orderCode = when.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", o.orderId);
			o.orderTransCode = when.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", o.orderId);
			o.orderName = name;
			o.amount = money(amount);
			o.remark = remark == null ? "" : remark;
			o.orderType = type;
			o.regTime = when.format(TIME);
			o.channelCode = "WX".equals(type) ? "WX" : null;
			orders.add(o);
			return o;
		}

		/** Marks an order paid through a channel and credits that channel's balance with the amount less fee. */
		void pay(Order o, String channelCode, String cardNo, String payer, LocalDateTime when) {
			Channel c = channel(channelCode);
			o.status = "1";
			o.channelCode = channelCode;
			o.fee = money(o.amount.multiply(c.rate));
			o.fromAccount = cardNo == null ? null : maskCard(cardNo);
			o.trueName = payer;
			o.transRegTime = when.format(TIME);
			o.uploadFlag = "YB".equals(channelCode) && o.amount.compareTo(new BigDecimal("1000.00")) > 0 ? "1" : "0";
			c.balance = c.balance.add(o.amount.subtract(o.fee));
		}

		/** Records a withdrawal; one already done ("1") is taken off the balance. */
		Withdraw newWithdraw(Channel c, BigDecimal amount, BigDecimal fee, String type, String status, LocalDateTime when) {
			Withdraw w = new Withdraw();
			w.id = nextWithdraw++;
			w.orderId = "TX" + when.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", w.id);
			w.withdrawAmount = money(amount);
			w.withdrawFee = money(fee);
			w.status = status;
			w.withdrawType = type;
			w.creTime = when.format(TIME);
			w.channelCode = c.channelCode;
			w.channelName = c.channelName;
			w.bankName = m.bankName;
			w.branchBankName = m.subBankName;
			w.accountName = m.bsName;
			w.accountNumber = m.bankAccount;
			withdraws.add(w);
			if ("1".equals(status)) {
				c.balance = c.balance.subtract(w.withdrawAmount);
			}
			return w;
		}

		String login(User u) {
			logout(u);
			String token = hex();
			tokens.put(token, u);
			return token;
		}

		void logout(User u) {
			tokens.values().removeIf(x -> x == u);
		}

		String hex() {
			byte[] b = new byte[16];
			rnd.nextBytes(b);
			return HexFormat.of().formatHex(b);
		}

		/** "Sends" a 6-digit code: prints it and keeps it for the check. */
		void sendSms(String phone) {
			String code = String.format("%06d", rnd.nextInt(1_000_000));
			sms.put(phone, code);
			lastSms.put(phone, code);
			System.out.println("SMS " + phone + " " + code);
		}

		/** Refuses unless code is the one last sent to phone; a matching code is used up. */
		void checkSms(String phone, String code) {
			check(phone != null && code != null && code.equals(sms.get(phone)), "验证码错误");
			sms.remove(phone);
		}
	}
}
