/*
 * Covers the 我的 tab and the screens it leads to: JXMAty, HistoryAty and OrderDetailAty. Each test
 * seeds the shared Store, starts the screen and waits on TestServer until the asynchronous results
 * show. Screens started through start() are recorded so tearDown can destroy them. The static
 * helpers are also used by MineRedTest, so their rules hold there too: login makes a brand-new
 * user, order and packet write straight into the store, and share reads the last entry of
 * WXAPIFactory.SENT, which setUp empties.
 */
package com.elvavio.jxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.WebViewDataAty;
import com.elvavio.jxm.aty.invest.HistoryAty;
import com.elvavio.jxm.aty.invest.JXMAty;
import com.elvavio.jxm.aty.invest.OrderDetailAty;
import com.elvavio.jxm.aty.invest.ProductDetailAty;
import com.elvavio.jxm.aty.invest.RedAty;
import com.elvavio.jxm.aty.productlist.PayedOrderDetailAty;
import com.elvavio.jxm.aty.setting.MyInviteAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.model.EventType;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lendingserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "我的" tab, 加薪系列 (JXMAty), the order detail and the investment history. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * Static and never reset, so each phone() call yields a number no earlier call in this JVM has
	 * used.
	 */
	private static int serial;
	/**
	 * Controllers of the screens this test started, torn down after it.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private Store store;

	@Before
	public void setUp() {
		store = TestServer.get().store;
		// Emptied so share(), which picks the last SENT entry, can only see this test's requests.
		WXAPIFactory.SENT.clear();
	}

	@Test
	public void myInvestTabShowsTheFiguresSharesTheInviteAndOpensItsRows() throws Exception {
		Store.User user = login();
		order(user, "P1002", 10000, "04");
		order(user, "P0501", 5000, "04");
		order(user, "P1002", 1000, "01");
		packet(user, "30", "01");
		packet(user, "10", "02");
		Store.User friend = store.addUser(phone(), "mine123");
		friend.invitedBy = user.phone;
		// An invitee's 20000 order, behind the invite count of 1 and the 100.00 rebate below.
		order(friend, "P1002", 20000, "04");

		MainAty main = start(MainAty.class, null);
		main.bottomMenu.getTabWidget().getChildAt(1).performClick();
		idle();
		final View tab = main.getSupportFragmentManager().findFragmentByTag("myInvest").getView();
		// Held principal 10000 before its value date, no interest yet, plus 30 of usable packets.
		TestServer.waitFor(() -> text(tab, R.id.myInvest_tv_money).equals("10030.00"));
		assertEquals("0.00", text(tab, R.id.myInvest_tv_now));
		// The matured 5000 at 8.3% for 90 days.
		assertEquals("102.32", text(tab, R.id.myInvest_tv_old));
		// Only the "01" packet of 30 counts; the "02" packet of 10 does not.
		assertEquals("30.00", text(tab, R.id.myInvest_tv_redMoney));
		assertEquals("我的邀请（1）", text(tab, R.id.myInvest_tv_myInvite));
		assertEquals("已获得返利100.00元", text(tab, R.id.myInvest_tv_rebackMoney));
		// 2 matches the two P1002 orders, held and unpaid; the matured P0501 order is left out, as
		// it is from the JXM list in the test below.
		assertEquals("加薪系列（2）", text(tab, R.id.myInvest_tv_jxm));

		String invite = "http://m.finance.example/index.html#index?invitecode=" + user.inviteCode;
		View button = tab.findViewById(R.id.actionbar_layout_btn_right);
		Runnable share = () -> button.performClick();
		SendMessageToWX.Req req = share(share, R.id.pop_share_btn_wx);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(invite, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.title.startsWith("我正式邀请你加入"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(share, R.id.pop_share_btn_wxCode).scene);
		// MyInviteAty shows its QR dialog under the same "MyInvest" tag, as MineRedTest checks.
		assertQRCode(share, main, "MyInvest", invite);

		int[] rows = {R.id.myInvest_rl_redMoney, R.id.myInvest_rl_jxm, R.id.myInvest_rl_myInvite};
		Class<?>[] opened = {RedAty.class, JXMAty.class, MyInviteAty.class};
		// Each row tap is checked against the intent it started, consumed in turn so the rows do
		// not see each other's launches.
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myInvestTabViewRebuiltByItsFragmentLoadsAgain() throws Exception {
		packet(login(), "30", "01");
		MainAty main = start(MainAty.class, null);
		main.bottomMenu.getTabWidget().getChildAt(1).performClick();
		idle();
		// ProductTest.rebuildView makes the fragment create its view again; the new view must load
		// its figures anew, here the 30 of packets alone.
		final Fragment tab = ProductTest.rebuildView(main.getSupportFragmentManager(), "myInvest");
		TestServer.waitFor(() -> text(tab.getView(), R.id.myInvest_tv_money).equals("30.00"));
	}

	@Test
	public void jxmListsTheCurrentOrdersOpensOneReloadsAfterAPaymentAndLeadsToTheHistory() throws Exception {
		Store.User user = login();
		order(user, "P1002", 1000, "01");
		Store.Order held = order(user, "P0801", 2000, "04");
		order(user, "P0501", 3000, "04");
		// A product with a floor and a ceiling rate, added for this test only and removed in the
		// finally block.
		Store.Product range = new Store.Product();
		range.productNo = "PM" + phone();
		range.productName = "区间收益";
		range.incomeType = "04";
		range.rate = "9.0";
		range.rateFloor = "7.0";
		range.days = 30;
		range.saleStart = store.now() - Store.DAY;
		range.saleEnd = store.now() + Store.DAY;
		// Added under the store's monitor, the same lock taken to remove it at the end.
		synchronized (store) {
			store.products.put(range.productNo, range);
		}
		try {
			order(user, range.productNo, 4000, "04");
			JXMAty jxm = start(JXMAty.class, null);
			final ListView list = (ListView) jxm.findViewById(R.id.jxm_lv);
			// Three of the four orders: the matured P0501 order is not listed.
			TestServer.waitFor(() -> list.getCount() == 3);
			// A range of rates reads floor~ceiling.
			assertEquals("7.0%~9.0%", text(row(list, 0), R.id.myInvest_item_tv_rate));
			View row = row(list, 1);
			assertEquals("计息中", text(row, R.id.myInvest_item_tv_state));
			assertEquals("2000", text(row, R.id.myInvest_item_tv_money));
			// Agrees with 2000 × 8.5% × 90 / 365 = 41.917…, cut to two places, as 209.58 does for
			// 10000 at 8.5% in the detail test.
			assertEquals("41.91", text(row, R.id.myInvest_item_tv_interest));
			assertEquals("待付款", text(row(list, 2), R.id.myInvest_item_tv_state));

			// Tapping the held P0801 row opens its detail with the order number as an extra.
			list.performItemClick(row, 1, 1);
			Intent detail = shadowOf(jxm).getNextStartedActivity();
			assertEquals(OrderDetailAty.class.getName(), detail.getComponent().getClassName());
			assertEquals(held.orderNo, detail.getStringExtra("orderNo"));

			order(user, "P1002", 5000, "04");
			// Posting the event the screen listens for makes it reload and pick up the order just
			// added.
			EventBus.getDefault().post(EventType.REFRESH_JXM);
			TestServer.waitFor(() -> list.getCount() == 4);

			jxm.findViewById(R.id.actionbar_layout_btn_right).performClick();
			assertEquals(HistoryAty.class.getName(), shadowOf(jxm).getNextStartedActivity().getComponent().getClassName());
		} finally {
			synchronized (store) {
				// Removed even when an assertion fails, so later tests do not list this product.
				store.products.remove(range.productNo);
			}
		}
	}

	@Test
	public void historyListsEveryOrderWhenNoneIsCurrentAndOpensOne() throws Exception {
		Store.User user = login();
		Store.Order ended = order(user, "P0501", 3000, "04");
		order(user, "P1002", 1000, "03");
		JXMAty jxm = start(JXMAty.class, null);
		// With only a matured order and a "03" order, no row is listed and the empty label shows.
		TestServer.waitFor(() -> jxm.findViewById(R.id.jxm_tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) jxm.findViewById(R.id.jxm_lv)).getCount());

		jxm.findViewById(R.id.actionbar_layout_btn_right).performClick();
		HistoryAty history = follow(jxm, HistoryAty.class);
		final ListView list = (ListView) history.findViewById(R.id.history_lv);
		// Waits for the adapter to be set rather than for a count, then checks that there are 2
		// rows.
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		// Row 0 is the "03" order and row 1 the matured P0501 order.
		assertEquals("已关闭", text(row(list, 0), R.id.myInvest_item_tv_state));
		assertEquals("已到期", text(row(list, 1), R.id.myInvest_item_tv_state));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(ended.orderNo, shadowOf(history).getNextStartedActivity().getStringExtra("orderNo"));
	}

	@Test
	public void orderDetailShowsAHeldOrderItsContractAndItsProduct() throws Exception {
		Store.User user = login();
		Store.Order o = order(user, "P0801", 10000, "04");
		// Links a card so the detail shows its bank name and the number's last four digits, 1234.
		o.cardId = card(user).cardId;
		OrderDetailAty detail = detail(o);
		TestServer.waitFor(() -> text(detail, R.id.order_detail_tv_state).equals("计息中"));
		assertEquals("加薪系列A090-08", text(detail, R.id.order_detail_tv_title));
		assertEquals(o.orderNo, text(detail, R.id.order_detail_tv_no));
		assertEquals("10000", text(detail, R.id.order_detail_tv_amount));
		assertEquals("工商银行[1234]", text(detail, R.id.order_detail_tv_card));
		assertEquals("8.5%", text(detail, R.id.order_detail_tv_rate));
		assertEquals("209.58(以实际到账为准)", text(detail, R.id.order_detail_tv_interest));
		// Whole days since P0801's value date, by integer division.
		long days = (System.currentTimeMillis() - store.product("P0801").valueDate()) / Store.DAY;
		// 85000 × days / 36500 is 10000 × 8.5% × days / 365, rounded down to cents; 10 days, for
		// example, gives 850000 / 36500 = 23.287…, shown as 23.28.
		BigDecimal earned = BigDecimal.valueOf(85000 * days).divide(BigDecimal.valueOf(36500), 2, RoundingMode.DOWN);
		assertEquals("预计已赚取收益" + earned, text(detail, R.id.order_detail_tv_money));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_pl_success).getVisibility());

		detail.findViewById(R.id.actionbar_layout_btn_right).performClick();
		// Waits because the contract screen is started after an asynchronous reply, not by the
		// click itself.
		TestServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent contract = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewDataAty.class.getName(), contract.getComponent().getClassName());
		assertEquals("出借协议", contract.getStringExtra("title"));
		assertTrue(contract.getStringExtra("data").contains("协议编号：" + o.orderNo));

		detail.findViewById(R.id.order_detail_btn_productDetail).performClick();
		Intent product = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductDetailAty.class.getName(), product.getComponent().getClassName());
		assertEquals("P0801", product.getStringExtra("productNo"));
	}

	@Test
	public void anUnpaidOrderCountsDownAndIsPaidThroughTheAuthDialog() throws Exception {
		Store.User user = login();
		// The trade password typed into the auth dialog below must match this.
		user.tradePwd = "135790";
		Store.Order o = order(user, "P1002", 2000, "01");
		o.cardId = card(user).cardId;
		// The amount the auth dialog shows as 2000.00.
		o.paymentAmount = new BigDecimal("2000");
		OrderDetailAty detail = detail(o);
		TestServer.waitFor(() -> detail.findViewById(R.id.order_detail_rl_pay).getVisibility() == View.VISIBLE);
		assertEquals("待付款", text(detail, R.id.order_detail_tv_state));
		// Two seconds of the countdown pass, leaving 14 minutes and 50-odd seconds of the 15 that
		// order() sets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(detail, R.id.order_detail_tv_time).startsWith("14 分5"));

		detail.findViewById(R.id.order_detail_btn_pay).performClick();
		idle();
		View auth = detail.getSupportFragmentManager().findFragmentByTag("auth").getView();
		assertEquals("2000.00", text(auth, R.id.money));
		assertEquals("尾号1234", text(auth, R.id.bank_no));
		// The verification SMS arrives asynchronously once the dialog opens, so its code is read
		// back from the store.
		TestServer.waitFor(() -> store.lastSms(user.phone) != null);
		((EditText) auth.findViewById(R.id.vercode)).setText(store.lastSms(user.phone));
		((EditText) auth.findViewById(R.id.money_password)).setText("135790");
		auth.findViewById(R.id.pay).performClick();
		TestServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(PayedOrderDetailAty.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The payment went through, so the stored order is now "04".
		assertEquals("04", o.status);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aLostOrderCheckClosesItsWaitingDialog() throws Exception {
		Store.Order o = order(login(), "P1002", 2000, "01");
		OrderDetailAty detail = open(o, "待付款");
		// The check that the event starts fails while order/checkOrder is unreachable.
		TestServer.whileDown("order/checkOrder", () -> {
			// as the auth dialog posts it once the payment has gone through
			EventBus.getDefault().post(EventType.CHECK_ORDER.setObject(o.orderNo));
			return null;
		});
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// The failed check dismisses the waiting dialog as well as showing the toast.
		assertNull(detail.getSupportFragmentManager().findFragmentByTag("InvestAuthDialog"));
	}

	@Test
	public void orderDetailDrawsEachEndedOrClosedStatusAndRefusesAnotherUsersOrder() throws Exception {
		Store.User user = login();
		Store.Order matured = order(user, "P0501", 5000, "04");
		Store.Order failed = order(user, "P1002", 1000, "02");
		failed.failedReason = "银行卡余额不足";
		Store.Order closed = order(user, "P1002", 1000, "03");
		Store.Order lapsed = order(user, "P1002", 1000, "01");
		// The deadline has already passed: opening the order marks it "07", as checked below.
		lapsed.payDeadline = store.now() - 1000;

		OrderDetailAty detail = open(matured, "已到期");
		assertEquals("102.32", text(detail, R.id.order_detail_tv_interest));
		assertEquals("实际赚取收益102.32", text(detail, R.id.order_detail_tv_money));
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_tv_rate).getVisibility());

		assertEquals("银行卡余额不足", text(open(failed, "支付失败"), R.id.order_detail_tv_error_desc));
		assertTrue(text(open(closed, "已关闭"), R.id.order_detail_tv_error_desc).contains("创建了另一笔支付订单"));
		detail = open(lapsed, "支付超时");
		assertTrue(text(detail, R.id.order_detail_tv_error_desc).contains("时限内未完成支付"));
		// The action bar's right button, which opens the contract for a held order, is hidden
		// here.
		assertEquals(View.GONE, detail.findViewById(R.id.actionbar_layout_btn_right).getVisibility());
		assertEquals("07", lapsed.status);

		// An order of a different user: the detail screen refuses it and closes itself.
		Store.Order foreign = order(store.addUser(phone(), "mine123"), "P1002", 1000, "04");
		OrderDetailAty refused = detail(foreign);
		TestServer.waitFor(() -> refused.isFinishing());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Screens that listen on EventBus go, so that they hear no later test's events. */
	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			// Pauses, stops and then destroys, the lifecycle order Android expects.
			screen.pause().stop().destroy();
		}
	}

	// ---------------------------------------------------------------- helpers

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	static String phone() {
		// Serial 1, for example, gives "13988000001"; past 9999 the number grows a digit.
		return String.format("1398800%04d", ++serial);
	}

	/** A new user logged in through LoginAty; the MainAty it started is left aside. */
	static Store.User login() throws Exception {
		Store.User user = TestServer.login(phone(), "mine123");
		// Clears the app-wide record of started activities, so callers' getNextStartedActivity
		// sees only the screens they start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return user;
	}

	/** An order of the user made now in the given status; an unpaid one has 15 minutes to pay. */
	static Store.Order order(Store.User user, String productNo, long amount, String status) {
		Store store = TestServer.get().store;
		Store.Order o = new Store.Order(store.newId("O"), user.phone, productNo, amount, store.now());
		o.status = status;
		// Set for every status, while only non-"01" orders get a payTime.
		o.payDeadline = store.now() + 15 * 60 * Store.SECOND;
		if (!status.equals("01")) {
			o.payTime = store.now();
		}
		return store.addOrder(o);
	}

	static Store.RedPacket packet(Store.User user, String amount, String status) {
		Store store = TestServer.get().store;
		// A packet of the given amount and status, valid for 30 days, added straight to the user's
		// list.
		Store.RedPacket r = new Store.RedPacket(store.newId("P"), user.phone);
		r.sourceName = "出借红包";
		r.amount = new BigDecimal(amount);
		r.status = status;
		r.expiringTime = store.now() + 30 * Store.DAY;
		user.packets.add(r);
		return r;
	}

	private Store.Card card(Store.User user) {
		// The number ends in 1234, the last four digits the screens show.
		Store.Card c = new Store.Card(store.newId("C"), user.phone, "6222020200001234");
		c.bankName = "工商银行";
		user.cards.add(c);
		return c;
	}

	private OrderDetailAty detail(Store.Order o) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class);
		return start(OrderDetailAty.class, intent.putExtra("orderNo", o.orderNo));
	}

	/**
	 * Opens the detail and waits until the state label reads the expected text, which also means
	 * the load has finished.
	 */
	private OrderDetailAty open(Store.Order o, final String state) throws Exception {
		final OrderDetailAty detail = detail(o);
		TestServer.waitFor(() -> text(detail, R.id.order_detail_tv_state).equals(state));
		return detail;
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Builds the next screen from the very intent that was started, so its extras are kept.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static View row(ListView list, int position) {
		// Makes a fresh row view from the adapter with no recycled view, so it works whether or
		// not the ListView has laid out that row.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the share sheet, taps one of its targets, returns what WeChat got. */
	static SendMessageToWX.Req share(Runnable sheetOpener, int target) {
		sheetOpener.run();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(target).performClick();
		// Tapping a target must close the sheet.
		assertFalse(sheet.isShowing());
		// The request just sent is the last entry in SENT.
		return (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
	}

	/** Opens the share sheet, taps its QR code target: a QRCodeDialog of the url shows. */
	static void assertQRCode(Runnable sheetOpener, FragmentActivity host, String tag, String url) {
		sheetOpener.run();
		// The share sheet is the latest dialog; its QR target opens a QRCodeDialog fragment.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_share_btn_qrCode).performClick();
		idle();
		QRCodeDialog qr = (QRCodeDialog) host.getSupportFragmentManager().findFragmentByTag(tag);
		// The url reaches the dialog through its arguments, and a non-null drawable shows the code
		// image was made.
		assertEquals(url, qr.getArguments().getString("url"));
		assertNotNull(((ImageView) qr.getView().findViewById(R.id.qrcode_iv)).getDrawable());
	}
}
