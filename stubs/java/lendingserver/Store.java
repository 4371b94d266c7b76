// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * All state of the stand-in server, in memory: users (by phone), sessions (by cookie id),
 * products (seeded from lendingserver/products.json, sale times relative to the moment of
 * loading), orders, and the outbox of SMS codes. Cards, red packets and sent red-packet batches
 * hang off their user; invitations are the users whose invitedBy is the inviter's phone.
 * Amounts of products and orders are whole yuan (long); red-packet and payment amounts BigDecimal.
 * The server calls endpoints while holding this object's lock; tests may call the synchronized
 * helpers directly.
 */
public class Store {
	public static final long SECOND = 1000L;
	public static final long DAY = 24 * 3600 * SECOND;
	/** How long an SMS code stays valid. */
	public static final long SMS_TTL = 10 * 60 * SECOND;
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	public final Random random = new SecureRandom();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	public final Map<String, Product> products = new LinkedHashMap<String, Product>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Every SMS "sent", oldest first. Nothing leaves the machine. */
	public final List<Sms> outbox = new ArrayList<Sms>();
	/** Rows per page of paged lists (product/list type 1 and later ones). */
	public int pageSize = 5;
	private String lastCaptcha;
	private int serial;

	public Store() {
		loadProducts();
	}

	public long now() {
		return System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- users

	/** Registers a user (role "01", no card, no trade password) with a fresh invite code. */
	public synchronized User addUser(String phone, String loginPwd) {
		if (users.containsKey(phone)) {
			throw new IllegalArgumentException("already registered: " + phone);
		}
		String code;
		do {
			code = randomText(6);
		} while (userByInviteCode(code) != null);
		User u = new User(phone, loginPwd, code, now());
		users.put(phone, u);
		return u;
	}

	public synchronized User user(String phone) {
		return phone == null ? null : users.get(phone.trim());
	}

	/** The user owning this invite code (any case), or null. */
	public synchronized User userByInviteCode(String code) {
		if (code == null) {
			return null;
		}
		for (User u : users.values()) {
			if (u.inviteCode.equalsIgnoreCase(code.trim())) {
				return u;
			}
		}
		return null;
	}

	/** Users registered with this user's invite code, oldest first. */
	public synchronized List<User> invitees(User inviter) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (inviter.phone.equals(u.invitedBy)) {
				list.add(u);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- sessions

	public synchronized Session newSession() {
		Session s = new Session(newSessionId());
		sessions.put(s.id, s);
		return s;
	}

	public synchronized Session session(String id) {
		return id == null ? null : sessions.get(id);
	}

	/** Gives the session a new id; the old one stops working. */
	public synchronized void rotate(Session s) {
		sessions.remove(s.id);
		s.id = newSessionId();
		sessions.put(s.id, s);
	}

	public synchronized void endSession(Session s) {
		sessions.remove(s.id);
		s.user = null;
	}

	private String newSessionId() {
		StringBuilder b = new StringBuilder();
		while (b.length() < 32) {
			b.append(Integer.toHexString(random.nextInt(16)).toUpperCase(Locale.US));
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- captcha and SMS

	/** A new 4-character picture-captcha answer, kept in the session (single use). */
	public synchronized String newCaptcha(Session s) {
		String text = randomText(4, Captcha.alphabet());
		s.captcha = text;
		lastCaptcha = text;
		return text;
	}

	/** The answer of the last picture captcha issued to anyone. */
	public synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** "Sends" a random 6-digit code: kept in the outbox and printed, nothing else. */
	public synchronized Sms sendSms(String phone, String purpose) {
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		Sms sms = new Sms(phone, code, purpose, now());
		outbox.add(sms);
		System.out.println("[lendingserver] SMS to " + phone + " (" + purpose + "): " + code);
		return sms;
	}

	/** The code of the last SMS sent to this phone, or null. */
	public synchronized String lastSms(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).phone.equals(phone)) {
				return outbox.get(i).code;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- products

	public synchronized Product product(String productNo) {
		return productNo == null ? null : products.get(productNo.trim());
	}

	/** product/list type 0: on sale or about to start, by start time. */
	public synchronized List<Product> currentProducts() {
		long now = now();
		List<Product> list = new ArrayList<Product>();
		for (Product p : products.values()) {
			if (p.current(now)) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Product>() {
			@Override
			public int compare(Product a, Product b) {
				return Long.compare(a.saleStart, b.saleStart);
			}
		});
		return list;
	}

	/** product/list type 1: ended or sold out, latest sale end first. */
	public synchronized List<Product> pastProducts() {
		long now = now();
		List<Product> list = new ArrayList<Product>();
		for (Product p : products.values()) {
			if (!p.current(now)) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Product>() {
			@Override
			public int compare(Product a, Product b) {
				return Long.compare(b.saleEnd, a.saleEnd);
			}
		});
		return list;
	}

	/** A paid investment: lowers the remaining amount and adds an investor record. */
	public synchronized Record recordPurchase(Product p, User u, long amount) {
		if (amount <= 0 || amount > p.surplusAmount()) {
			throw new IllegalArgumentException("amount " + amount + " not available in " + p.productNo);
		}
		Record r = new Record(u.phone, amount, now());
		p.records.add(r);
		return r;
	}

	// ---------------------------------------------------------------- orders, cards

	public synchronized Order order(String orderNo) {
		return orderNo == null ? null : orders.get(orderNo.trim());
	}

	public synchronized Order addOrder(Order o) {
		orders.put(o.orderNo, o);
		return o;
	}

	/** The user's orders, newest first. */
	public synchronized List<Order> ordersOf(User u) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.userId.equals(u.phone)) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** The card with this id, whoever owns it, or null. */
	public synchronized Card card(String cardId) {
		for (User u : users.values()) {
			Card c = u.card(cardId);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** A new unique id such as "O20240101120000" + serial, for orders, cards, packets. */
	public synchronized String newId(String prefix) {
		serial++;
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now()))
				+ String.format(Locale.US, "%04d", serial);
	}

	/** Random capitals and digits without look-alikes (no I, O, 0, 1). */
	public String randomText(int length) {
		return randomText(length, CODE_CHARS);
	}

	public String randomText(int length, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- formats

	/** yyyy/MM/dd HH:mm:ss in this machine's zone (the app parses it the same way). */
	public static String time(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	/** yyyy/MM/dd. */
	public static String date(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(ms));
	}

	/** Midnight starting the day that is `days` days after the day of ms. */
	public static long dayStart(long ms, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/** 13812345678 as 138****5678. */
	public static String maskPhone(String phone) {
		if (phone == null || phone.length() != 11) {
			return phone == null ? "" : phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 30 as "30.00". */
	public static String yuan(BigDecimal amount) {
		return (amount == null ? BigDecimal.ZERO : amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- seed

	private void loadProducts() {
		try {
			InputStream in = Store.class.getResourceAsStream("/lendingserver/products.json");
			if (in == null) {
				// run from the project folder without the resources on the classpath
				File f = new File("stubs/resources/lendingserver/products.json");
				if (!f.exists()) {
					throw new IllegalStateException("lendingserver/products.json not found");
				}
				in = new FileInputStream(f);
			}
			Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			try {
				JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
				long base = now();
				for (JsonElement e : root.getAsJsonArray("products")) {
					Product p = Product.fromSeed(e.getAsJsonObject(), base);
					products.put(p.productNo, p);
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read products.json", e);
		}
	}

	private static String str(JsonObject o, String key, String def) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	private static long num(JsonObject o, String key, long def) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsLong();
	}

	// ================================================================ records

	public static class User {
		/** The phone number, which is also the userId the app keeps. */
		public final String phone;
		public String loginPwd;
		/** null until set (card/setTransactPwd). */
		public String tradePwd;
		public final String inviteCode;
		/** Phone of the user whose invite code was given at registration, or null. */
		public String invitedBy;
		/** "01".."05" as userInfo/myInvite reads it. */
		public String role = "01";
		/** Identity recorded when a card is bound; null before. */
		public String realName;
		public String certNo;
		/** A failed login happened: the next login needs the picture captcha. */
		public boolean loginFailed;
		public final long created;
		public final List<Card> cards = new ArrayList<Card>();
		/** Red packets received (userInfo/myChange). */
		public final List<RedPacket> packets = new ArrayList<RedPacket>();
		/** Red-packet batches to hand out (userInfo/sendedChange). */
		public final List<RedBatch> batches = new ArrayList<RedBatch>();

		User(String phone, String loginPwd, String inviteCode, long created) {
			this.phone = phone;
			this.loginPwd = loginPwd;
			this.inviteCode = inviteCode;
			this.created = created;
		}

		/** The first bound card, or null. */
		public Card defaultCard() {
			return cards.isEmpty() ? null : cards.get(0);
		}

		public Card card(String cardId) {
			for (Card c : cards) {
				if (c.cardId.equals(cardId)) {
					return c;
				}
			}
			return null;
		}
	}

	public static class Session {
		public String id;
		public User user;
		/** Answer of the picture captcha last shown to this session, null once used. */
		public String captcha;
		/** A login failed in this session: the next one needs the captcha. */
		public boolean loginFailed;
		/** user/registerCheck passed: waiting for the SMS code. */
		public Pending reg;
		/** user/loginPwdResetCheck passed: waiting for the SMS code. */
		public Pending reset;
		/** Other SMS codes issued to this session, by purpose ("pay", "tradePwd", "bindCard"...). */
		public final Map<String, Sms> codes = new HashMap<String, Sms>();
		/** Anything else a flow keeps between calls (tokens, a pending card binding...). */
		public final Map<String, Object> attrs = new HashMap<String, Object>();

		Session(String id) {
			this.id = id;
		}

		/** Checks and uses up the captcha: true when the answer matches (any case). */
		public boolean takeCaptcha(String answer) {
			String expected = captcha;
			captcha = null;
			return expected != null && answer != null && expected.equalsIgnoreCase(answer.trim());
		}
	}

	/** A registration or password reset between its check and its SMS code. */
	public static class Pending {
		public final String phone;
		public final String password;
		/** Inviter's phone (registration only), or null. */
		public final String invitedBy;
		public Sms sms;

		public Pending(String phone, String password, String invitedBy) {
			this.phone = phone;
			this.password = password;
			this.invitedBy = invitedBy;
		}
	}

	public static class Sms {
		public final String phone;
		public final String code;
		public final String purpose;
		public final long time;

		Sms(String phone, String code, String purpose, long time) {
			this.phone = phone;
			this.code = code;
			this.purpose = purpose;
			this.time = time;
		}

		public boolean expired(long now) {
			return now - time > SMS_TTL;
		}

		public boolean matches(String answer) {
			return answer != null && code.equals(answer.trim());
		}

		@Override
		public String toString() {
			return phone + " " + purpose + " " + code;
		}
	}

	public static class Product {
		public String productNo;
		public String productName;
		/** "01" fixed income (the only type the app shows a rate for). */
		public String productType = "01";
		public String incomeType = "01";
		/** Percent without the sign, e.g. "8.5". */
		public String rate = "0";
		public String rateFloor = "0";
		public String activityRate = "0";
		public int days;
		public long minInvestAmount;
		public long totalAmount;
		public long saleStart;
		public long saleEnd;
		/** New-user product (isForNew "1"). */
		public boolean forNew;
		/** Badge text, "" for none. */
		public String tag = "";
		public String repaymentMode = "";
		public String investFactorage = "--";
		public String investLight = "";
		public String canFinishedEarly = "0";
		/** HTML fragment shown in the detail panel. */
		public String detail = "";
		/** HTML text of the risk panel. */
		public String risk = "";
		/** Paid investments, oldest first; the amounts and buyer count derive from them. */
		public final List<Record> records = new ArrayList<Record>();

		public long saledAmount() {
			long sum = 0;
			for (Record r : records) {
				sum += r.amount;
			}
			return sum;
		}

		public long surplusAmount() {
			return Math.max(0, totalAmount - saledAmount());
		}

		/** Distinct buyers. */
		public int purchaseCount() {
			Set<String> buyers = new HashSet<String>();
			for (Record r : records) {
				buyers.add(r.userId);
			}
			return buyers.size();
		}

		/** Sold fraction with two decimals, e.g. "0.35". */
		public String progressRate() {
			double f = totalAmount <= 0 ? 0 : (double) saledAmount() / totalAmount;
			return String.format(Locale.US, "%.2f", f);
		}

		/** Interest starts the day after the sale ends. */
		public long valueDate() {
			return dayStart(saleEnd, 1);
		}

		public long expiringDate() {
			return dayStart(valueDate(), days);
		}

		/**
		 * "1" on sale, "2" starts later, "3" ended, "4" earning interest, "6" interest paid,
		 * "7" sold out. ("5" closed is not used.)
		 */
		public String saleStatus(long now) {
			boolean soldOut = surplusAmount() <= 0;
			if (now < saleStart) {
				return "2";
			}
			if (now < saleEnd) {
				return soldOut ? "7" : "1";
			}
			if (now < valueDate()) {
				return soldOut ? "7" : "3";
			}
			return now < expiringDate() ? "4" : "6";
		}

		public static String statusText(String status) {
			String[] texts = {"销售中", "即将开始", "已结束", "计息中", "封闭中", "已结息", "已售罄"};
			int i = status.length() == 1 ? "1234567".indexOf(status) : -1;
			return i < 0 ? "" : texts[i];
		}

		/** On sale or about to start: the type 0 list. */
		public boolean current(long now) {
			String s = saleStatus(now);
			return s.equals("1") || s.equals("2");
		}

		public String rateText() {
			return rate + "%";
		}

		public String deadlineText() {
			return days + "天";
		}

		static Product fromSeed(JsonObject o, long base) {
			Product p = new Product();
			p.productNo = str(o, "productNo", null);
			p.productName = str(o, "productName", p.productNo);
			p.productType = str(o, "productType", p.productType);
			p.incomeType = str(o, "incomeType", p.incomeType);
			p.rate = str(o, "rate", p.rate);
			p.rateFloor = str(o, "rateFloor", p.rate);
			p.activityRate = str(o, "activityRate", p.activityRate);
			p.days = (int) num(o, "days", 30);
			p.minInvestAmount = num(o, "minInvestAmount", 100);
			p.totalAmount = num(o, "totalAmount", 0);
			p.saleStart = base + num(o, "startOffset", 0) * SECOND;
			p.saleEnd = base + num(o, "endOffset", 0) * SECOND;
			p.forNew = o.has("forNew") && o.get("forNew").getAsBoolean();
			p.tag = str(o, "tag", p.tag);
			p.repaymentMode = str(o, "repaymentMode", p.repaymentMode);
			p.investFactorage = str(o, "investFactorage", p.investFactorage);
			p.investLight = str(o, "investLight", p.investLight);
			p.canFinishedEarly = str(o, "canFinishedEarly", p.canFinishedEarly);
			p.detail = str(o, "detail", p.detail);
			p.risk = str(o, "risk", p.risk);
			JsonArray records = o.getAsJsonArray("records");
			if (records != null) {
				for (JsonElement e : records) {
					JsonObject r = e.getAsJsonObject();
					p.records.add(new Record(str(r, "user", ""), num(r, "amount", 0),
							base + num(r, "offset", 0) * SECOND));
				}
			}
			return p;
		}
	}

	/** One paid investment in a product (product/investRecord). */
	public static class Record {
		public final String userId;
		public final long amount;
		public final long time;

		public Record(String userId, long amount, long time) {
			this.userId = userId;
			this.amount = amount;
			this.time = time;
		}
	}

	/**
	 * An order. Status: "01" waiting for payment, "02" payment failed (failedReason), "03" closed
	 * because a newer order was created, "04"/"05"/"11"/"12"/"13" paid and held, "06" inactive,
	 * "07" payment time ran out, "14" matured.
	 */
	public static class Order {
		public final String orderNo;
		public final String userId;
		public final String productNo;
		public final long investAmount;
		public String cardId;
		/** Red-packet deduction and the amount left to pay. */
		public BigDecimal crAmount = BigDecimal.ZERO;
		public BigDecimal paymentAmount = BigDecimal.ZERO;
		public String status = "01";
		public final long createTime;
		/** When an unpaid order lapses. */
		public long payDeadline;
		public long payTime;
		public String failedReason = "";
		/** Red packets spent on this order. */
		public final List<RedPacket> usedPackets = new ArrayList<RedPacket>();

		public Order(String orderNo, String userId, String productNo, long investAmount, long createTime) {
			this.orderNo = orderNo;
			this.userId = userId;
			this.productNo = productNo;
			this.investAmount = investAmount;
			this.createTime = createTime;
		}
	}

	public static class Card {
		public final String cardId;
		public final String userId;
		/** Full card number. */
		public final String cardNo;
		public String bankName = "";
		public String bankCode = "";
		public String bankLogo = "";
		public String province = "";
		public String city = "";
		/** Limits per payment and per day, in yuan. */
		public long transactLimit;
		public long dailyLimit;
		/** The phone the bank has for this card. */
		public String bankPhone = "";

		public Card(String cardId, String userId, String cardNo) {
			this.cardId = cardId;
			this.userId = userId;
			this.cardNo = cardNo;
		}

		public String tail() {
			return cardNo.length() <= 4 ? cardNo : cardNo.substring(cardNo.length() - 4);
		}

		/** "6225 **** **** 1234". */
		public String masked() {
			return (cardNo.length() >= 8 ? cardNo.substring(0, 4) : "****") + " **** **** " + tail();
		}
	}

	/** A red packet received: status "01" usable, "02" used, "03" expired. */
	public static class RedPacket {
		public final String id;
		public final String userId;
		public String sourceName = "";
		public BigDecimal amount = BigDecimal.ZERO;
		public String status = "01";
		public long expiringTime;
		/** Order it was spent on, or null. */
		public String orderNo;

		public RedPacket(String id, String userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	/** A batch of red packets a user may hand out: status "01" some left, "02" all given, "03" expired. */
	public static class RedBatch {
		public final String cid;
		public final String userId;
		public String orderNo;
		public int totalCount;
		public int surplusCount;
		public long expiringTime;
		public String shareUrl = "";
		public String status = "01";

		public RedBatch(String cid, String userId) {
			this.cid = cid;
			this.userId = userId;
		}
	}
}
