// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Buying a product: the confirm step, the order, the SMS code for it, the payment and its result,
 * and the user's cards as the card sheet reads them.
 *
 * <pre>
 * order/toInvestConfirm(productNo)             one-time token, default card (110001 without a card)
 * order/createOrder(productNo, investAmount, cardInfoId, token)   also sends the payment code
 * user/getMsgCode(mobile, type, destination)   a code for the user's phone, kept per destination
 * order/payOrder(msgCode, transactPwd, orderNo)
 * order/checkOrder(orderNo)                    0 paid, 300001 refused by the bank, 300002 not paid
 * user/myBankCard()                            data.cardList (110001 without a card)
 * </pre>
 *
 * A payment is settled at once: the bank refuses it when the amount is above the card's limit per
 * payment or the day's paid total would pass its daily limit (a limit of 0 is none); the order is
 * then "02" with the reason. A paid order ("04") adds an investor record to the product, uses up
 * the red packets it deducted and gives the buyer a batch of red packets to share.
 */
final class OrderApi {
	/** How long an order waits for its payment. */
	static final long PAY_TIME = 15 * 60 * Store.SECOND;
	/** getMsgCode destination of the payment code. */
	static final String PAY_CODE = "5";
	static final int PAY_REFUSED = 300001;
	static final int NOT_PAID = 300002;
	private static final String TOKEN = "investToken:";

	private OrderApi() {
	}

	static void register(final LendingServer server) {
		server.route("order/toInvestConfirm", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return confirm(call);
			}
		});
		server.route("order/createOrder", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return createOrder(call);
			}
		});
		server.route("user/getMsgCode", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return msgCode(call);
			}
		});
		server.route("order/payOrder", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return payOrder(call, server.api().replace(LendingServer.PREFIX, "/") + "red.html?cid=");
			}
		});
		server.route("order/checkOrder", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return checkOrder(call);
			}
		});
		server.route("user/myBankCard", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return myBankCard(call);
			}
		});
	}

	/** productNo; the product as InvestAty reads it, with a token for createOrder. */
	static Reply confirm(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		Store.Product p = store.product(call.param("productNo"));
		String refused = saleRefusal(p, store.now());
		if (refused != null) {
			return Reply.fail(Reply.FAIL, refused);
		}
		Store.Card card = user.defaultCard();
		if (card == null) {
			return Reply.fail(Reply.NO_CARD, "您还没有绑定银行卡");
		}
		String token = store.randomText(16);
		call.session().attrs.put(TOKEN + token, p.productNo);
		return Reply.ok(Reply.map(
				"productName", p.productName,
				"productType", p.productType,
				"incomeRateCeiling", p.rateText(),
				"investDeadline", p.deadlineText(),
				"surplusAmount", String.valueOf(p.surplusAmount()),
				"productNo", p.productNo,
				"investFactorage", p.investFactorage,
				"minInvestAmount", String.valueOf(p.minInvestAmount),
				"token", token,
				"expectExpiringDate", Store.date(p.expiringDate()),
				"change", Store.yuan(usable(store, user, null)) + "元",
				"defaultCard", Reply.map(
						"bankName", card.bankName,
						"cardNoTail", card.tail(),
						"bankLogo", card.bankLogo,
						"cardInfoId", card.cardId)));
	}

	/**
	 * productNo, investAmount, cardInfoId, token. The token is used up by the order it creates; a
	 * new order closes the user's unpaid one ("03"). Usable red packets are deducted, as many as
	 * fit in the amount. The payment code is sent at once (the dialog opens with 获取验证码 locked).
	 */
	static Reply createOrder(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		Store.Session session = call.sessionIfAny();
		String productNo = call.param("productNo", "");
		String token = TOKEN + call.param("token", "");
		if (!productNo.equals(session.attrs.get(token))) {
			return Reply.fail(Reply.FAIL, "订单已提交，请勿重复提交");
		}
		Store.Product p = store.product(productNo);
		long now = store.now();
		String refused = saleRefusal(p, now);
		if (refused != null) {
			return Reply.fail(Reply.FAIL, refused);
		}
		long amount;
		try {
			amount = Long.parseLong(call.param("investAmount", ""));
		} catch (NumberFormatException e) {
			return Reply.fail(Reply.FAIL, "请输入投资金额");
		}
		long min = Math.max(1, p.minInvestAmount);
		if (amount <= 0 || amount % min != 0) {
			return Reply.fail(Reply.FAIL, "投资金额需是" + min + "元的整数倍");
		}
		if (amount > p.surplusAmount()) {
			return Reply.fail(Reply.FAIL, "投资金额大于剩余可投金额");
		}
		if (user.cards.isEmpty()) {
			return Reply.fail(Reply.NO_CARD, "您还没有绑定银行卡");
		}
		Store.Card card = user.card(call.param("cardInfoId", ""));
		if (card == null) {
			return Reply.fail(Reply.FAIL, "银行卡不存在");
		}
		for (Store.Order old : store.ordersOf(user)) {
			if (old.status.equals("01")) {
				old.status = "03";
			}
		}
		Store.Order o = new Store.Order(store.newId("O"), user.phone, productNo, amount, now);
		o.cardId = card.cardId;
		o.payDeadline = now + PAY_TIME;
		o.crAmount = usable(store, user, o);
		o.paymentAmount = BigDecimal.valueOf(amount).subtract(o.crAmount);
		store.addOrder(o);
		session.attrs.remove(token);
		sendMsgCode(call, user, PAY_CODE);
		return Reply.ok(payInfo(store, o));
	}

	/**
	 * What InvestAuthDialog reads, in its order: bankName, cardTailNo, transactLimit,
	 * paymentAmount, crAmount, orderNo, bankLogo, surplusPayTime (seconds left).
	 */
	static Map<String, Object> payInfo(Store store, Store.Order o) {
		Store.Card card = store.card(o.cardId);
		return Reply.map(
				"bankName", card == null ? "" : card.bankName,
				"cardTailNo", card == null ? "" : card.tail(),
				"transactLimit", card == null ? "" : limitText(card.transactLimit),
				"paymentAmount", Store.yuan(o.paymentAmount),
				"crAmount", Store.yuan(o.crAmount),
				"orderNo", o.orderNo,
				"bankLogo", card == null ? "" : card.bankLogo,
				"surplusPayTime", Math.max(0, (o.payDeadline - store.now()) / Store.SECOND));
	}

	/** destination (any); a new code for the logged-in user's phone, kept in the session. */
	static Reply msgCode(Call call) {
		Store.User user = call.user();
		String destination = call.param("destination", "");
		if (destination.isEmpty()) {
			return Reply.fail(Reply.FAIL, "参数有误：destination");
		}
		sendMsgCode(call, user, destination);
		return Reply.ok("验证码已发送", null);
	}

	/** Sends a new code for this destination to the user's phone; it replaces the one before. */
	static void sendMsgCode(Call call, Store.User user, String destination) {
		String key = "getMsgCode:" + destination;
		call.session().codes.put(key, call.store.sendSms(user.phone, key));
	}

	/** null when answer is the valid code getMsgCode sent for this destination, else the refusal. */
	static Reply checkMsgCode(Call call, String destination, String answer) {
		Store.Sms sms = call.session().codes.get("getMsgCode:" + destination);
		if (sms == null) {
			return Reply.fail(Reply.BAD_SMS, "请先获取短信验证码");
		}
		if (!sms.matches(answer)) {
			return Reply.fail(Reply.BAD_SMS, "短信验证码错误");
		}
		if (sms.expired(call.store.now())) {
			return Reply.fail(Reply.BAD_SMS, "短信验证码已过期，请重新获取");
		}
		return null;
	}

	/** Uses up the code of this destination. */
	static void useMsgCode(Call call, String destination) {
		call.session().codes.remove("getMsgCode:" + destination);
	}

	/** msgCode, transactPwd, orderNo. */
	static Reply payOrder(Call call, String shareBase) {
		Store store = call.store;
		Store.User user = call.user();
		Store.Order o = store.order(call.param("orderNo"));
		if (o == null || !o.userId.equals(user.phone)) {
			return Reply.fail(Reply.FAIL, "订单不存在");
		}
		long now = store.now();
		if (o.status.equals("01") && now > o.payDeadline) {
			o.status = "07";
		}
		if (!o.status.equals("01")) {
			return Reply.fail(Reply.FAIL, o.status.equals("07") ? "订单已失效，请重新购买"
					: o.status.equals("03") ? "订单已关闭，请重新购买" : "订单已支付");
		}
		if (user.tradePwd == null) {
			return Reply.fail(Reply.NO_TRADE_PWD, "请先设置交易密码");
		}
		Reply refused = checkMsgCode(call, PAY_CODE, call.param("msgCode"));
		if (refused != null) {
			return refused;
		}
		if (!user.tradePwd.equals(call.param("transactPwd"))) {
			return Reply.fail(Reply.BAD_PASSWORD, "交易密码错误");
		}
		Store.Product p = store.product(o.productNo);
		String closed = saleRefusal(p, now);
		if (closed != null) {
			return Reply.fail(Reply.FAIL, closed);
		}
		if (o.investAmount > p.surplusAmount()) {
			return Reply.fail(Reply.FAIL, "剩余可投金额不足");
		}
		useMsgCode(call, PAY_CODE);
		String bank = bankRefusal(store, user, o, now);
		if (bank != null) {
			o.status = "02";
			o.failedReason = bank;
			return Reply.ok("支付已提交", null);
		}
		store.recordPurchase(p, user, o.investAmount);
		o.status = "04";
		o.payTime = now;
		for (Store.RedPacket r : o.usedPackets) {
			r.status = "02";
			r.orderNo = o.orderNo;
		}
		Store.RedBatch batch = new Store.RedBatch(store.newId("R"), user.phone);
		batch.orderNo = o.orderNo;
		batch.totalCount = (int) Math.max(1, Math.min(10, o.investAmount / 1000));
		batch.surplusCount = batch.totalCount;
		batch.expiringTime = now + 30 * Store.DAY;
		batch.shareUrl = shareBase + batch.cid;
		user.batches.add(batch);
		return Reply.ok("支付成功", null);
	}

	/** orderNo; 0 with what PayedOrderDetailAty reads, 300001/300002 with data.orderStatusReason. */
	static Reply checkOrder(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		Store.Order o = store.order(call.param("orderNo"));
		if (o == null || !o.userId.equals(user.phone)) {
			return Reply.fail(Reply.FAIL, "订单不存在");
		}
		if (o.status.equals("02")) {
			return Reply.fail(PAY_REFUSED, "支付失败", Reply.map("orderStatusReason", o.failedReason));
		}
		if (o.status.equals("01") && store.now() <= o.payDeadline) {
			return Reply.fail(NOT_PAID, "支付确认中", Reply.map("orderStatusReason", "支付确认中，订单尚未支付"));
		}
		if (o.status.equals("01") || o.status.equals("07")) {
			return Reply.fail(Reply.FAIL, "订单已失效，请重新购买");
		}
		if (o.status.equals("03") || o.status.equals("06")) {
			return Reply.fail(Reply.FAIL, "订单已关闭");
		}
		Store.Product p = store.product(o.productNo);
		Store.RedBatch batch = null;
		for (Store.RedBatch b : user.batches) {
			if (o.orderNo.equals(b.orderNo)) {
				batch = b;
			}
		}
		return Reply.ok(Reply.map(
				"fixedProdInfo", Reply.map(
						"investAmount", String.valueOf(o.investAmount),
						"valueDate", p == null ? "" : Store.date(p.valueDate()),
						"expectExpiringDate", p == null ? "" : Store.date(p.expiringDate())),
				"cardCount", batch == null ? "0" : String.valueOf(batch.totalCount),
				"shareUrl", batch == null ? "" : batch.shareUrl));
	}

	/** data.cardList as model.Card reads it (cardId, masked cardNo); 110001 without a card. */
	static Reply myBankCard(Call call) {
		Store.User user = call.user();
		if (user.cards.isEmpty()) {
			return Reply.fail(Reply.NO_CARD, "您还没有绑定银行卡");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Card c : user.cards) {
			list.add(Reply.map(
					"cardId", c.cardId,
					"cardNo", c.masked(),
					"bankName", c.bankName,
					"bankProvice", c.province,
					"transactLimit", limitText(c.transactLimit),
					"transactLimitNumber", String.valueOf(c.transactLimit),
					"dailyLimit", limitText(c.dailyLimit),
					"dailyLimitNumber", String.valueOf(c.dailyLimit),
					"bankLogo", c.bankLogo));
		}
		return Reply.ok(Reply.map("cardList", list));
	}

	/** Why the product cannot be bought now, or null while it is on sale. */
	static String saleRefusal(Store.Product p, long now) {
		if (p == null) {
			return "产品不存在";
		}
		String status = p.saleStatus(now);
		if (status.equals("1")) {
			return null;
		}
		return status.equals("2") ? "产品尚未开售" : status.equals("7") ? "产品已售罄" : "产品销售已结束";
	}

	/**
	 * The user's usable red packets (status "01", not expired): their sum, or, for an order, as
	 * many as fit in its amount, kept in order.usedPackets.
	 */
	private static BigDecimal usable(Store store, Store.User user, Store.Order order) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Store.RedPacket r : user.packets) {
			if (!r.status.equals("01") || (r.expiringTime > 0 && r.expiringTime < store.now())) {
				continue;
			}
			if (order != null) {
				if (sum.add(r.amount).compareTo(BigDecimal.valueOf(order.investAmount)) > 0) {
					continue;
				}
				order.usedPackets.add(r);
			}
			sum = sum.add(r.amount);
		}
		return sum;
	}

	/** Why the bank refuses the order's payment on its card, or null. */
	private static String bankRefusal(Store store, Store.User user, Store.Order o, long now) {
		Store.Card card = user.card(o.cardId);
		if (card == null) {
			return "银行卡已解绑，请重新下单";
		}
		if (card.transactLimit > 0 && o.paymentAmount.compareTo(BigDecimal.valueOf(card.transactLimit)) > 0) {
			return "支付金额超过银行卡单笔限额" + limitText(card.transactLimit);
		}
		BigDecimal today = o.paymentAmount;
		for (Store.Order paid : store.ordersOf(user)) {
			if (card.cardId.equals(paid.cardId) && paid.payTime >= Store.dayStart(now, 0)) {
				today = today.add(paid.paymentAmount);
			}
		}
		if (card.dailyLimit > 0 && today.compareTo(BigDecimal.valueOf(card.dailyLimit)) > 0) {
			return "支付金额超过银行卡单日限额" + limitText(card.dailyLimit);
		}
		return null;
	}

	/** 50000 as "5万", 5000 as "5000元", 0 as "不限". */
	static String limitText(long yuan) {
		if (yuan <= 0) {
			return "不限";
		}
		return yuan % 10000 == 0 ? yuan / 10000 + "万" : yuan + "元";
	}
}
