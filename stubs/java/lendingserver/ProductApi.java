// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Product paths, all public: the two home lists, the detail page, its investor records and the
 * contract texts.
 */
final class ProductApi {
	private ProductApi() {
	}

	static void register(LendingServer server) {
		server.route("product/list", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return list(call);
			}
		});
		server.route("product/detail", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return detail(call);
			}
		});
		server.route("product/investRecord", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return investRecord(call);
			}
		});
		server.route("product/getContract", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return contract(call);
			}
		});
	}

	/**
	 * type 0: every product on sale or about to start (no paging). type 1: ended, earning or sold
	 * out products, pageSize per page from page 1; past the last page data is null. The app counts
	 * down from saleStartTime/saleEndTime with its own clock; serverTime is there for comparison.
	 */
	static Reply list(Call call) {
		Store store = call.store;
		int type = call.intParam("type", -1);
		long now = store.now();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (type == 0) {
			for (Store.Product p : store.currentProducts()) {
				items.add(item(p, now));
			}
			return Reply.ok(Reply.map("items", items, "serverTime", Store.time(now)));
		}
		if (type == 1) {
			int page = Math.max(1, call.intParam("page", 1));
			List<Store.Product> past = store.pastProducts();
			int from = (page - 1) * store.pageSize;
			if (page > 1 && from >= past.size()) {
				return Reply.ok("没有更多了", null);
			}
			for (int i = from; i < past.size() && i < from + store.pageSize; i++) {
				items.add(item(past.get(i), now));
			}
			return Reply.ok(Reply.map("items", items, "page", page, "total", past.size(),
					"serverTime", Store.time(now)));
		}
		return Reply.fail(Reply.FAIL, "参数有误：type");
	}

	/** One row as model.Product reads it; every value a string. */
	static Map<String, Object> item(Store.Product p, long now) {
		String status = p.saleStatus(now);
		return Reply.map(
				"productNo", p.productNo,
				"productName", p.productName,
				"productType", p.productType,
				"productStatus", status,
				"productStatusDesc", Store.Product.statusText(status),
				"forNewAchieve", p.forNew ? "1" : "0",
				"incomeType", p.incomeType,
				"incomeRateCeiling", p.rateText(),
				"incomeRateFloor", p.rateFloor + "%",
				"activityIncomeRate", p.activityRate + "%",
				"minInvestAmount", String.valueOf(p.minInvestAmount),
				"investDeadline", p.deadlineText(),
				"surplusAmount", String.valueOf(p.surplusAmount()),
				"progressRate", p.progressRate(),
				"saleStartTime", Store.time(p.saleStart),
				"saleEndTime", Store.time(p.saleEnd),
				"saledAmount", String.valueOf(p.saledAmount()),
				"saleStatus", status,
				"productTag", p.tag,
				"productSource", "",
				"productSubject", "");
	}

	/** productNo; the keys ProductDetailAty reads (note expectedExpiringDate, riskControll). */
	static Reply detail(Call call) {
		Store.Product p = call.store.product(call.param("productNo"));
		if (p == null) {
			return Reply.fail(Reply.FAIL, "产品不存在");
		}
		String status = p.saleStatus(call.store.now());
		return Reply.ok(Reply.map(
				"productNo", p.productNo,
				"productName", p.productName,
				"productType", p.productType,
				"totalAmount", String.valueOf(p.totalAmount),
				"surplusAmount", String.valueOf(p.surplusAmount()),
				"saledAmount", String.valueOf(p.saledAmount()),
				"investDeadline", p.deadlineText(),
				"minInvestAmount", String.valueOf(p.minInvestAmount),
				"purchaseCount", String.valueOf(p.purchaseCount()),
				"valueDate", Store.date(p.valueDate()),
				"expectedExpiringDate", Store.date(p.expiringDate()),
				"repaymentMode", p.repaymentMode,
				"investFactorage", p.investFactorage,
				"investLight", p.investLight,
				"canFinishedEarly", p.canFinishedEarly,
				"saleStartTime", Store.time(p.saleStart),
				"saleEndTime", Store.time(p.saleEnd),
				"incomeType", p.incomeType,
				"incomeRateCeiling", p.rateText(),
				"isForNew", p.forNew ? "1" : "0",
				"productTag", p.tag,
				"productDetail", p.detail,
				"riskControll", p.risk,
				"saleStatus", Integer.parseInt(status),
				"saleStatusDesc", Store.Product.statusText(status),
				"serverTime", Store.time(call.store.now())));
	}

	/** productNo; data.records, newest first, buyers' phones masked. */
	static Reply investRecord(Call call) {
		Store.Product p = call.store.product(call.param("productNo"));
		if (p == null) {
			return Reply.fail(Reply.FAIL, "产品不存在");
		}
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (int i = p.records.size() - 1; i >= 0; i--) {
			Store.Record r = p.records.get(i);
			records.add(Reply.map(
					"userAccount", Store.maskPhone(r.userId),
					"investAmount", String.valueOf(r.amount),
					"startTime", Store.time(r.time)));
		}
		return Reply.ok(Reply.map("records", records, "purchaseCount", String.valueOf(p.purchaseCount())));
	}

	/**
	 * contractNo 11 registration agreement, 12 qualified-investor statement (both before login),
	 * 17 risk notice and 19 transfer service agreement (productNo), 18 the loan contract of an
	 * order (orderNo; needs its owner logged in). data {contractTitle, contractInfo (HTML)}.
	 */
	static Reply contract(Call call) {
		Store store = call.store;
		String no = call.param("contractNo", "");
		String productNo = call.param("productNo", "");
		Store.Product p = null;
		if (!productNo.isEmpty()) {
			p = store.product(productNo);
			if (p == null && !no.equals("18")) {
				return Reply.fail(Reply.FAIL, "产品不存在");
			}
		}
		StringBuilder html = new StringBuilder();
		String title;
		if (no.equals("11")) {
			title = "网站注册协议（会员版）";
			para(html, "本协议由您与本平台订立。您在注册页填写手机号、设置登录密码并通过短信验证后，即成为本平台会员。");
			para(html, "会员应妥善保管登录密码和交易密码，因密码泄露造成的损失由会员自行承担。");
			para(html, "本平台依法保护会员的个人信息，未经会员同意不向第三方提供，法律另有规定的除外。");
			para(html, "本平台可根据业务需要修改本协议，修改后的协议在平台公布后生效。");
		} else if (no.equals("12")) {
			title = "合格投资人申明";
			para(html, "本人申明：本人具有完全民事行为能力，出借资金来源合法，且为本人可自由支配的资金。");
			para(html, "本人已了解网络借贷的风险，具备相应的风险识别和承受能力，自愿承担出借可能产生的损失。");
		} else if (no.equals("17")) {
			title = "风险提示书";
			para(html, "出借人在出借前应仔细阅读本提示书，充分了解出借可能面临的信用风险、流动性风险、政策风险及不可抗力风险。");
			if (p != null) {
				productLines(html, p);
				para(html, "本产品的预期收益不代表实际收益，借款人未能按期还款时，出借本金和收益可能延迟收回或发生损失。");
			}
		} else if (no.equals("19")) {
			title = "债权转让服务协议";
			para(html, "出借人通过本平台受让借款人的债权，本平台提供信息发布、资金划转和债权登记服务。");
			if (p != null) {
				productLines(html, p);
				para(html, "起息日为" + Store.date(p.valueDate()) + "，到期日为" + Store.date(p.expiringDate())
						+ "，还款方式为" + p.repaymentMode + "。");
			}
		} else if (no.equals("18")) {
			Store.User user = call.user();
			Store.Order order = store.order(call.param("orderNo"));
			if (order == null || !order.userId.equals(user.phone)) {
				return Reply.fail(Reply.FAIL, "订单不存在");
			}
			Store.Product op = store.product(order.productNo);
			title = "出借协议";
			para(html, "协议编号：" + order.orderNo);
			para(html, "出借人：" + Store.maskPhone(user.phone)
					+ (user.realName == null ? "" : "（" + esc(user.realName) + "）"));
			para(html, "订立日期：" + Store.date(order.createTime));
			para(html, "出借金额：" + order.investAmount + "元");
			if (op != null) {
				productLines(html, op);
				para(html, "起息日：" + Store.date(op.valueDate()) + "，到期日：" + Store.date(op.expiringDate()));
			}
			para(html, "出借人同意按本协议约定将上述资金出借给借款人，借款人到期归还本金并支付约定收益。");
		} else {
			return Reply.fail(Reply.FAIL, "协议不存在");
		}
		String body = "<div class=\"contract\"><h3>" + title + "</h3>" + html + "</div>";
		return Reply.ok(Reply.map("contractTitle", title, "contractInfo", body));
	}

	private static void productLines(StringBuilder html, Store.Product p) {
		para(html, "产品名称：" + esc(p.productName) + "（编号 " + esc(p.productNo) + "）");
		para(html, "预期年化收益率：" + p.rateText() + "，出借期限：" + p.deadlineText()
				+ "，起投金额：" + p.minInvestAmount + "元");
	}

	private static void para(StringBuilder html, String text) {
		html.append("<p>").append(text).append("</p>");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
