// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Card paths: the catalogues of supported banks (with their card BINs) and of provinces and
 * cities, the bank of a card number, and the binding. Binding is a pending step kept in the
 * session: chinapay/getSignature records holder, card, bank and region (both parameter sets the
 * app sends), bindcard/realStatusCheck shows it, bindcard/bindCard adds the bank's phone,
 * bindcard/getBindCardMsg sends the SMS code and bindcard/checkBindCardMsg binds the card to the
 * user, whose name and identity number are then known. chinapay/changeCheck and then
 * chinapay/checkTradePwd open a card change: the next card bound in that session replaces the
 * user's cards.
 */
final class CardApi {
	static final String APP_SYS_ID = "JXM0000001";
	/** Session attribute holding the pending {@link Binding}. */
	static final String BINDING = "binding";
	/** Session attribute: how far a card change got, CHECKED and then VERIFIED. */
	static final String CHANGE = "change";
	static final String CHECKED = "checked";
	static final String VERIFIED = "verified";

	/** code, name, per-payment and daily limits in yuan, BINs (first six digits). */
	static final Object[][] BANKS = {
			{"ICBC", "工商银行", 50000L, 200000L, "622202", "621226"},
			{"ABC", "农业银行", 20000L, 100000L, "622848"},
			{"BOC", "中国银行", 10000L, 50000L, "621661"},
			{"CCB", "建设银行", 50000L, 100000L, "621700", "436742"},
			{"CMB", "招商银行", 50000L, 200000L, "622588", "621483"}};

	/** province code, name, then city code and name pairs. */
	static final String[][] PROVINCES = {
			{"110000", "北京", "110100", "北京市"},
			{"440000", "广东", "440100", "广州", "440300", "深圳", "440400", "珠海"},
			{"330000", "浙江", "330100", "杭州", "330200", "宁波"},
			{"310000", "上海", "310100", "上海市"}};

	/** A card binding between its signature and its SMS check. */
	static final class Binding {
		String name;
		String certNo;
		String cardNo;
		Object[] bank;
		String[] province;
		String cityCode;
		String cityName;
		String signature;
		/** The phone the bank has for the card (bindcard/bindCard), or null. */
		String mobile;
		Store.Sms sms;
	}

	private CardApi() {
	}

	static void register(LendingServer server) {
		server.route("card/getBankInfo", CardApi::bankInfo);
		server.route("card/getProvinces", CardApi::provinces);
		server.route("bindcard/getBankByBin", CardApi::bankByBin);
		server.route("chinapay/getSignature", CardApi::signature);
		server.route("bindcard/realStatusCheck", CardApi::realStatus);
		server.route("bindcard/bindCard", CardApi::bankPhone);
		server.route("bindcard/getBindCardMsg", CardApi::bindSms);
		server.route("bindcard/checkBindCardMsg", CardApi::checkBindSms);
		server.route("chinapay/checkTradePwd", CardApi::checkTradePwd);
		server.route("chinapay/changeCheck", CardApi::changeCheck);
	}

	/** data.banks: bankCode, bankName, transactLimit, dailyLimit. */
	static Reply bankInfo(Call call) {
		call.user();
		List<Object> banks = new ArrayList<Object>();
		for (Object[] b : BANKS) {
			banks.add(Reply.map("bankCode", b[0], "bankName", b[1],
					"transactLimit", OrderApi.limitText((Long) b[2]), "dailyLimit", OrderApi.limitText((Long) b[3])));
		}
		return Reply.ok(Reply.map("banks", banks));
	}

	/** data.provinces: provName, provCode, cities (cityName, cityId). */
	static Reply provinces(Call call) {
		call.user();
		List<Object> provinces = new ArrayList<Object>();
		for (String[] p : PROVINCES) {
			List<Object> cities = new ArrayList<Object>();
			for (int i = 2; i + 1 < p.length; i += 2) {
				cities.add(Reply.map("cityName", p[i + 1], "cityId", p[i]));
			}
			provinces.add(Reply.map("provName", p[1], "provCode", p[0], "cities", cities));
		}
		return Reply.ok(Reply.map("provinces", provinces));
	}

	/** cardNo: bankName and bankCode beside ret (not in data); 110100 for an unknown card. */
	static Reply bankByBin(Call call) {
		call.user();
		Object[] bank = bank(call.param("cardNo", ""));
		if (bank == null) {
			return Reply.fail(110100, "暂不支持该银行卡，请核对卡号");
		}
		return Reply.ok(null).top("bankName", bank[1]).top("bankCode", bank[0]);
	}

	/**
	 * AuthAty: certNo, usrName, provinceCode, provinceName, destination; UpdateAuthAty: idNo, name,
	 * bankProvinceCode, bankProvinceName; both: cardNo, bankCode, bankName, cityName, cityCode.
	 * data.signature and data.appSysId for the auth plugin; the binding waits in the session.
	 */
	static Reply signature(Call call) throws Exception {
		Store.User user = call.user();
		Binding b = new Binding();
		b.name = first(call, "usrName", "name");
		b.certNo = first(call, "certNo", "idNo").toUpperCase();
		b.cardNo = call.param("cardNo", "");
		b.bank = bank(b.cardNo);
		String provinceCode = first(call, "provinceCode", "bankProvinceCode");
		b.cityCode = call.param("cityCode", "");
		if (b.name.isEmpty() || !b.certNo.matches("^[0-9]{17}[0-9X]$")) {
			return Reply.fail(Reply.FAIL, "请填写正确的姓名和身份证号");
		}
		if (user.certNo != null && !user.certNo.equalsIgnoreCase(b.certNo)) {
			return Reply.fail(Reply.FAIL, "身份信息与实名认证不符");
		}
		if (b.bank == null) {
			return Reply.fail(110100, "暂不支持该银行卡，请核对卡号");
		}
		if (!b.bank[0].equals(call.param("bankCode"))) {
			return Reply.fail(110101, "银行卡与开户银行不符");
		}
		if (bound(call.store, b.cardNo)) {
			return Reply.fail(110101, "该银行卡已被绑定");
		}
		for (String[] p : PROVINCES) {
			for (int i = 2; p[0].equals(provinceCode) && i + 1 < p.length; i += 2) {
				if (p[i].equals(b.cityCode)) {
					b.province = p;
					b.cityName = p[i + 1];
				}
			}
		}
		if (b.province == null) {
			return Reply.fail(Reply.FAIL, "开户省市有误");
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((APP_SYS_ID + "|" + b.certNo + "|"
				+ b.cardNo + "|" + b.bank[0] + "|" + call.store.newId("S")).getBytes(StandardCharsets.UTF_8));
		b.signature = Base64.getEncoder().encodeToString(digest);
		call.session().attrs.put(BINDING, b);
		return Reply.ok(Reply.map("signature", b.signature, "appSysId", APP_SYS_ID));
	}

	/**
	 * phase "3" and defaultCheckMode "01" with the pending binding's holder, card, bank and region
	 * (all beside ret); phase "4" when a card is bound, "1" before any binding.
	 */
	static Reply realStatus(Call call) {
		Store.User user = call.user();
		Binding b = (Binding) call.session().attrs.get(BINDING);
		if (b == null) {
			return Reply.ok(null).top("phase", user.cards.isEmpty() ? "1" : "4").top("defaultCheckMode", "01");
		}
		Store.Card shown = new Store.Card("", user.phone, b.cardNo);
		return Reply.ok(null).top("phase", "3").top("defaultCheckMode", "01")
				.top("idNo", b.certNo).top("name", b.name).top("cardNo", shown.masked())
				.top("bankName", b.bank[1]).top("provinceName", b.province[1]).top("cityName", b.cityName);
	}

	/** mobile: the bank's phone for the pending card; 100001 when it is no phone number. */
	static Reply bankPhone(Call call) {
		Binding b = binding(call);
		String mobile = call.param("mobile", "");
		if (!AccountApi.isPhone(mobile)) {
			return Reply.fail(Reply.BAD_PHONE, "请输入正确的银行预留手机号");
		}
		b.mobile = mobile;
		return Reply.ok("已提交银行预留手机号", null);
	}

	/** mobile: the user's phone, which gets the code. */
	static Reply bindSms(Call call) {
		Store.User user = call.user();
		Binding b = binding(call);
		if (!user.phone.equals(call.param("mobile", ""))) {
			return Reply.fail(Reply.BAD_PHONE, "手机号与登录账号不符");
		}
		b.sms = call.store.sendSms(user.phone, "bindCard");
		return Reply.ok("验证码已发送", null);
	}

	/** msgCode: binds the pending card and records the holder's name and identity number. */
	static Reply checkBindSms(Call call) {
		Store.User user = call.user();
		Binding b = binding(call);
		if (b.sms == null) {
			return Reply.fail(Reply.BAD_SMS, "请先获取短信验证码");
		}
		if (!b.sms.matches(call.param("msgCode")) || b.sms.expired(call.store.now())) {
			return Reply.fail(Reply.BAD_SMS, "短信验证码错误或已过期");
		}
		if (bound(call.store, b.cardNo)) {
			return Reply.fail(110101, "该银行卡已被绑定");
		}
		Store.Card card = new Store.Card(call.store.newId("C"), user.phone, b.cardNo);
		card.bankCode = (String) b.bank[0];
		card.bankName = (String) b.bank[1];
		card.transactLimit = (Long) b.bank[2];
		card.dailyLimit = (Long) b.bank[3];
		card.province = b.province[1];
		card.city = b.cityName;
		card.bankPhone = b.mobile == null ? user.phone : b.mobile;
		if (VERIFIED.equals(call.session().attrs.remove(CHANGE))) {
			user.cards.clear();
		}
		user.cards.add(card);
		user.realName = b.name;
		user.certNo = b.certNo;
		call.session().attrs.remove(BINDING);
		return Reply.ok("绑卡成功", null);
	}

	/** tradePwd: data userName and certNo of the card holder. */
	static Reply checkTradePwd(Call call) {
		Store.User user = call.user();
		if (user.cards.isEmpty()) {
			return Reply.fail(Reply.NO_CARD, "未绑定银行卡");
		}
		if (user.tradePwd == null) {
			return Reply.fail(Reply.NO_TRADE_PWD, "未设置交易密码");
		}
		if (!user.tradePwd.equals(call.param("tradePwd"))) {
			return Reply.fail(Reply.BAD_PASSWORD, "交易密码错误");
		}
		if (CHECKED.equals(call.session().attrs.get(CHANGE))) {
			call.session().attrs.put(CHANGE, VERIFIED);
		}
		return Reply.ok(Reply.map("userName", user.realName, "certNo", user.certNo));
	}

	/** A card change needs a bound card (110200) and a trade password (110009). */
	static Reply changeCheck(Call call) {
		Store.User user = call.user();
		if (user.cards.isEmpty()) {
			return Reply.fail(110200, "未绑定银行卡，无需更换");
		}
		if (user.tradePwd == null) {
			return Reply.fail(Reply.NO_TRADE_PWD, "请先设置交易密码");
		}
		call.session().attrs.put(CHANGE, CHECKED);
		return Reply.ok(null);
	}

	/** The bank of a 16 to 19 digit card number by its first six digits, or null. */
	static Object[] bank(String cardNo) {
		if (cardNo == null || !cardNo.matches("^[0-9]{16,19}$")) {
			return null;
		}
		for (Object[] b : BANKS) {
			for (int i = 4; i < b.length; i++) {
				if (cardNo.startsWith((String) b[i])) {
					return b;
				}
			}
		}
		return null;
	}

	private static boolean bound(Store store, String cardNo) {
		for (Store.User u : store.users.values()) {
			for (Store.Card c : u.cards) {
				if (c.cardNo.equals(cardNo)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Binding binding(Call call) {
		call.user();
		Binding b = (Binding) call.session().attrs.get(BINDING);
		if (b == null) {
			throw Reply.fail(Reply.NO_STEP, "请先完成实名认证").halt();
		}
		return b;
	}

	private static String first(Call call, String name, String other) {
		return call.param(name, call.param(other, ""));
	}
}
