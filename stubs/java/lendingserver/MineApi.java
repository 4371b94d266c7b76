// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The "我的" paths, all for the logged-in user and computed from that user's orders, red packets
 * and invitees: the asset summary, the current orders (加薪系列), the order history, one order's
 * detail, the received red packets, the red-packet batches to hand out, and the invitations.
 *
 * An order's status is read as of now: an unpaid order past its deadline has lapsed ("07"); a
 * paid one ("04"/"05") is "04" until its product's value date, "05" earning interest until the
 * expiring date, then "14" matured (11-13 are kept as held, until they too mature).
 */
final class MineApi {
	/** Bonus an inviter earns on the principal of each paid investment of an invitee. */
	static final BigDecimal BONUS_RATE = new BigDecimal("0.005");

	private MineApi() {
	}

	static void register(LendingServer server) {
		server.route("userInfo/myProperty", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return property(call);
			}
		});
		server.route("userInfo/orderList", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return orders(call, false);
			}
		});
		server.route("userInfo/historyOrder", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return orders(call, true);
			}
		});
		server.route("userInfo/getOrderInfo", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return orderInfo(call);
			}
		});
		server.route("userInfo/myChange", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return received(call);
			}
		});
		server.route("userInfo/sendedChange", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return batches(call);
			}
		});
		server.route("userInfo/myInvite", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return invite(call);
			}
		});
	}

	// ---------------------------------------------------------------- orders

	static boolean held(String status) {
		return Arrays.asList("04", "05", "11", "12", "13").contains(status);
	}

	/** Paid and not given back: held or matured. */
	static boolean paid(String status) {
		return held(status) || status.equals("14");
	}

	/** The order's status as of now (see the class comment); lapses and maturity are kept. */
	static String status(Store store, Store.Order o) {
		long now = store.now();
		Store.Product p = store.product(o.productNo);
		if (o.status.equals("01") && o.payDeadline > 0 && now >= o.payDeadline) {
			o.status = "07";
		} else if (held(o.status) && p != null) {
			if (now >= p.expiringDate()) {
				o.status = "14";
			} else if (o.status.equals("04") || o.status.equals("05")) {
				o.status = now >= p.valueDate() ? "05" : "04";
			}
		}
		return o.status;
	}

	static String statusText(String status) {
		if (status.equals("01")) {
			return "待付款";
		} else if (status.equals("02")) {
			return "支付失败";
		} else if (status.equals("03")) {
			return "已关闭";
		} else if (status.equals("04")) {
			return "支付成功";
		} else if (status.equals("06")) {
			return "已失效";
		} else if (status.equals("07")) {
			return "支付超时";
		} else if (status.equals("14")) {
			return "已到期";
		}
		return "计息中";
	}

	/** Interest of the order over `days` days at the product's rate, two decimals. */
	static BigDecimal income(Store.Order o, Store.Product p, long days) {
		return BigDecimal.valueOf(o.investAmount).multiply(new BigDecimal(p.rate)).multiply(BigDecimal.valueOf(days))
				.divide(BigDecimal.valueOf(36500), 2, RoundingMode.DOWN);
	}

	/** Interest earned so far: whole days since the value date, at most the product's days. */
	static BigDecimal earned(Store store, Store.Order o, Store.Product p) {
		long days = (store.now() - p.valueDate()) / Store.DAY;
		return income(o, p, Math.max(0, Math.min(p.days, days)));
	}

	/**
	 * userInfo/orderList: the current orders (unpaid and held); userInfo/historyOrder: every
	 * order. Both newest first, data an array of the rows OrderListAdapter reads.
	 */
	static Reply orders(Call call, boolean all) {
		Store store = call.store;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.Order o : store.ordersOf(call.user())) {
			String status = status(store, o);
			Store.Product p = store.product(o.productNo);
			if (p != null && (all || status.equals("01") || held(status))) {
				rows.add(Reply.map(
						"orderNo", o.orderNo,
						"orderStatus", status,
						"orderStatusDesc", statusText(status),
						"productName", p.productName,
						"productType", p.productType,
						"investAmout", String.valueOf(o.investAmount),
						"expectExpiringDate", Store.date(p.expiringDate()),
						"incomeType", p.incomeType,
						"incomeRateCeiling", p.rateText(),
						"incomeRateFloor", p.rateFloor + "%",
						"activityIncomeRate", p.activityRate + "%",
						"expectReturn", Store.yuan(income(o, p, p.days))));
			}
		}
		return Reply.ok(rows);
	}

	/**
	 * orderNo; what OrderDetailAty reads for each status (actualIncome and actualExpiringDate
	 * once matured), and what InvestAuthDialog reads to pay an unpaid one (OrderApi.payInfo).
	 */
	static Reply orderInfo(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		Store.Order o = store.order(call.param("orderNo"));
		Store.Product p = o == null ? null : store.product(o.productNo);
		if (p == null || !o.userId.equals(user.phone)) {
			return Reply.fail(Reply.FAIL, "订单不存在");
		}
		String status = status(store, o);
		Map<String, Object> fixed = Reply.map(
				"investAmout", String.valueOf(o.investAmount),
				"purchaseDate", Store.date(o.payTime > 0 ? o.payTime : o.createTime),
				"valueDate", Store.date(p.valueDate()),
				"expectExpiringDate", Store.date(p.expiringDate()),
				"incomeRateCeiling", p.rateText(),
				"expectReturn", Store.yuan(income(o, p, p.days)),
				"expectGotProfit", Store.yuan(earned(store, o, p)));
		if (status.equals("14")) {
			fixed.put("actualIncome", Store.yuan(income(o, p, p.days)));
			fixed.put("actualExpiringDate", Store.date(p.expiringDate()));
		}
		Map<String, Object> data = Reply.map(
				"productName", p.productName,
				"orderStatusDesc", statusText(status),
				"orderNo", o.orderNo,
				"createTime", Store.time(o.createTime),
				"productNo", p.productNo,
				"productType", p.productType,
				"orderStatus", status,
				"failedReason", o.failedReason,
				"fixedProdInfo", fixed);
		data.putAll(OrderApi.payInfo(store, o));
		return Reply.ok(data);
	}

	/**
	 * Figures of the "我的" tab: principal held plus interest so far plus usable red packets, the
	 * interest so far, the interest of matured orders, usable red packets, invitees and the bonus
	 * on their investments, and the number of current orders.
	 */
	static Reply property(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		BigDecimal principal = BigDecimal.ZERO;
		BigDecimal current = BigDecimal.ZERO;
		BigDecimal history = BigDecimal.ZERO;
		int count = 0;
		for (Store.Order o : store.ordersOf(user)) {
			String status = status(store, o);
			Store.Product p = store.product(o.productNo);
			if (p == null) {
				continue;
			}
			if (held(status)) {
				principal = principal.add(BigDecimal.valueOf(o.investAmount));
				current = current.add(earned(store, o, p));
			} else if (status.equals("14")) {
				history = history.add(income(o, p, p.days));
			}
			if (held(status) || status.equals("01")) {
				count++;
			}
		}
		BigDecimal change = packetSum(store, user, "01");
		return Reply.ok(Reply.map(
				"totalProp", Store.yuan(principal.add(current).add(change)),
				"currentIncome", Store.yuan(current),
				"historyIncome", Store.yuan(history),
				"change", Store.yuan(change),
				"inviteeCount", String.valueOf(store.invitees(user).size()),
				"bonusAmount", Store.yuan(bonus(store, user, 0, Long.MAX_VALUE)),
				"fixedPeriodOrderCount", String.valueOf(count)));
	}

	// ---------------------------------------------------------------- red packets

	/** A usable packet past its expiry has expired ("03"). */
	static String status(Store store, Store.RedPacket r) {
		if (r.status.equals("01") && r.expiringTime > 0 && store.now() > r.expiringTime) {
			r.status = "03";
		}
		return r.status;
	}

	static BigDecimal packetSum(Store store, Store.User user, String status) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Store.RedPacket r : user.packets) {
			if (status(store, r).equals(status)) {
				sum = sum.add(r.amount);
			}
		}
		return sum;
	}

	/**
	 * page (from 1); the received packets, newest first, pageSize a page. isEmpty is 1 when the
	 * user has none at all; a page past the last has no items.
	 */
	static Reply received(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i : page(call, user.packets.size())) {
			Store.RedPacket r = user.packets.get(i);
			String status = status(store, r);
			items.add(Reply.map(
					"sourceName", r.sourceName,
					"status", status,
					"statusDesc", status.equals("01") ? "未使用" : status.equals("02") ? "已使用" : "已过期",
					"amount", r.amount.stripTrailingZeros().toPlainString(),
					"expiringTime", Store.date(r.expiringTime)));
		}
		return Reply.ok(Reply.map(
				"isEmpty", user.packets.isEmpty() ? 1 : 0,
				"usableAmount", Store.yuan(packetSum(store, user, "01")),
				"usedAmount", Store.yuan(packetSum(store, user, "02")),
				"items", items));
	}

	/** page (from 1); the user's batches to hand out, newest first, as userInfo/myChange pages. */
	static Reply batches(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i : page(call, user.batches.size())) {
			Store.RedBatch b = user.batches.get(i);
			if (b.surplusCount <= 0) {
				b.status = "02";
			} else if (b.expiringTime > 0 && store.now() > b.expiringTime) {
				b.status = "03";
			}
			items.add(Reply.map(
					"cid", b.cid,
					"totalCount", String.valueOf(b.totalCount),
					"surplusCount", String.valueOf(b.surplusCount),
					"expiringTime", Store.date(b.expiringTime),
					"status", b.status,
					"statusDesc", b.status.equals("01") ? "可发送" : b.status.equals("02") ? "已发完" : "已过期",
					"shareUrl", b.shareUrl));
		}
		return Reply.ok(Reply.map("isEmpty", user.batches.isEmpty() ? 1 : 0, "items", items));
	}

	/** Indexes of the rows on the asked page, newest (last added) first. */
	private static List<Integer> page(Call call, int size) {
		int pageSize = call.store.pageSize;
		int from = (Math.max(1, call.intParam("page", 1)) - 1) * pageSize;
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = from; i < size && i < from + pageSize; i++) {
			rows.add(size - 1 - i);
		}
		return rows;
	}

	// ---------------------------------------------------------------- invitations

	/** Bonus on the paid investments of the user's invitees paid in [from, to). */
	static BigDecimal bonus(Store store, Store.User inviter, long from, long to) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Store.User u : store.invitees(inviter)) {
			sum = sum.add(bonusOf(store, u, from, to));
		}
		return sum;
	}

	static BigDecimal bonusOf(Store store, Store.User invitee, long from, long to) {
		long principal = 0;
		for (Store.Order o : store.ordersOf(invitee)) {
			long paidAt = o.payTime > 0 ? o.payTime : o.createTime;
			if (paid(status(store, o)) && paidAt >= from && paidAt < to) {
				principal += o.investAmount;
			}
		}
		return BigDecimal.valueOf(principal).multiply(BONUS_RATE);
	}

	/**
	 * Role "01": the invitee count, the bonus and invList. Other roles: yesterday's, this month's
	 * and all bonus, inviteeList, and the invite code (here invCode; login calls it inviteCode).
	 */
	static Reply invite(Call call) {
		Store store = call.store;
		Store.User user = call.user();
		List<Store.User> invitees = store.invitees(user);
		String total = Store.yuan(bonus(store, user, 0, Long.MAX_VALUE));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.User u : invitees) {
			String bonus = Store.yuan(bonusOf(store, u, 0, Long.MAX_VALUE));
			if (user.role.equals("01")) {
				rows.add(Reply.map("userId", Store.maskPhone(u.phone),
						"investStatus", bonus.equals("0.00") ? "未出借" : "已出借", "userBonus", bonus));
			} else {
				rows.add(Reply.map("userId", Store.maskPhone(u.phone),
						"userName", u.realName == null ? "未实名" : u.realName.charAt(0) + "**", "userBonus", bonus));
			}
		}
		if (user.role.equals("01")) {
			return Reply.ok(Reply.map("role", user.role, "totalCount", String.valueOf(invitees.size()),
					"totalBonus", total, "invList", rows));
		}
		long today = Store.dayStart(store.now(), 0);
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(today);
		month.set(Calendar.DAY_OF_MONTH, 1);
		return Reply.ok(Reply.map("role", user.role,
				"tommBonus", Store.yuan(bonus(store, user, Store.dayStart(today, -1), today)),
				"curMonthBonus", Store.yuan(bonus(store, user, month.getTimeInMillis(), Long.MAX_VALUE)),
				"totalBonus", total, "inviteeList", rows, "invCode", user.inviteCode));
	}
}
