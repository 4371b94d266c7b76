/*
 * Robolectric tests that drive a purchase end to end, from a product's detail page into InvestAty,
 * through the payment dialog, to PayedOrderDetailAty, and check both what the screens show and
 * what the server's Store recorded. The private helpers chain together: invest opens the detail
 * page and taps through to InvestAty, order types an amount and returns the "auth" payment dialog
 * once it exists, and pay fills in the SMS code and trade password and taps pay. Lost requests are
 * staged with TestServer.whileDown on a named endpoint. Timers are forced by idling the main
 * looper for set durations.
 */
package com.elvavio.jxm;

import static com.elvavio.jxm.ProductTest.next;
import static com.elvavio.jxm.ProductTest.open;
import static com.elvavio.jxm.ProductTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.WebViewDataAty;
import com.elvavio.jxm.aty.invest.ProductDetailAty;
import com.elvavio.jxm.aty.productlist.InvestAty;
import com.elvavio.jxm.aty.productlist.PayedOrderDetailAty;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.math.BigDecimal;
import java.time.Duration;

import lendingserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Investing in a product and paying for it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class InvestTest {

	/**
	 * Calls TestServer.get() before each test, the same accessor the tests later use to reach the
	 * store.
	 */
	@Before
	public void setUp() {
		TestServer.get();
	}

	/**
	 * ProductTest.closeAll also runs in the middle of failuresOfTheOrderRequestsAreShown, before
	 * that test opens a second InvestAty.
	 */
	@After
	public void tearDown() {
		ProductTest.closeAll();
	}

	@Test
	public void investAndPayEndsOnMyInvestments() throws Exception {
		Store store = TestServer.get().store;
		Store.User user = buyer();
		// The second card, ending 5678, is the one chosen in the card sheet; the card from buyer()
		// ends 1234.
		Store.Card other = ProductTest.addCard(user, "6227000012345678", 0);
		other.bankName = "建设银行";
		Store.RedPacket packet = new Store.RedPacket(store.newId("H"), user.phone);
		packet.amount = new BigDecimal("20");
		user.packets.add(packet);
		// The product's first offset is -3600 * 1000L = -3,600,000 ms, minus one hour.
		Store.Product p = ProductTest.addProduct("I" + user.phone, -3600 * 1000L, 3 * Store.DAY);
		// MainAty lies stopped under the buying screens.
		ActivityController<MainAty> main = open(MainAty.class, null);
		// MainAty is paused and stopped under the buying screens, and it is checked again at the
		// end for the tab that 完成 selects.
		main.pause().stop();

		InvestAty invest = invest(p);
		assertEquals(p.productName, text(invest, R.id.invest_now_tv_titile));
		// 100,000 is the amount still open before the purchase; after paying 10000 the store
		// reports 90000.
		assertEquals("100,000", text(invest, R.id.invest_now_tv_amount));
		assertEquals("20.00元", text(invest, R.id.invest_now_et_red));
		assertEquals("招商银行(尾号1234)", text(invest, R.id.invest_now_tv_card));

		// The card sheet: + 使用新卡 opens the bind page; the default card ticked; choosing the other.
		invest.findViewById(R.id.invest_now_tv_card).performClick();
		// The card sheet is shown asynchronously, so the test waits for a dialog before tapping
		// new_card.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.new_card).performClick();
		assertTrue(next(invest).getStringExtra("url").endsWith("#bind_card_new"));
		invest.findViewById(R.id.invest_now_tv_card).performClick();
		// The dialog from the first tap is still the latest until the new one replaces it, so the
		// test waits for isShowing rather than non-null.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog sheet = ShadowDialog.getLatestDialog();
		ListView cards = (ListView) sheet.findViewById(R.id.select_lv);
		assertEquals(2, cards.getCount());
		// Row 0 is the default card and shows the tick; tapping row 1 switches to the 建设银行 card.
		assertEquals(View.VISIBLE, cards.getAdapter().getView(0, null, cards).findViewById(R.id.bank_iv_select).getVisibility());
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		assertEquals("建设银行(尾号5678)", text(invest, R.id.invest_now_tv_card));

		// The first contract link: the risk notice of this product.
		Spanned agreement = (Spanned) ((TextView) invest.findViewById(R.id.invest_now_tv_agreement)).getText();
		// The first ClickableSpan in the agreement text opens the risk notice, clicked with the
		// agreement view as its argument.
		agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(invest.findViewById(R.id.invest_now_tv_agreement));
		Intent contract = next(invest);
		assertEquals(WebViewDataAty.class.getName(), contract.getComponent().getClassName());
		assertEquals("风险提示书", contract.getStringExtra("title"));
		assertTrue(contract.getStringExtra("data").contains(p.productName));

		// 收益说明 explains the expected income of the amount.
		((EditText) invest.findViewById(R.id.invest_now_et_money)).setText("10000");
		invest.findViewById(R.id.invest_now_btn_sm).performClick();
		// Idling runs the pending fragment transaction, so findFragmentByTag can find the income
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment income = (DialogFragment) invest.getSupportFragmentManager().findFragmentByTag("invest_aty");
		assertEquals(text(invest, R.id.invest_now_tv_income), text(income.getView(), R.id.income));
		assertEquals(Store.date(p.expiringDate()), text(income.getView(), R.id.end));
		income.getView().findViewById(R.id.close).performClick();

		// The order: 20 yuan of red packet off, paid from the chosen card with SMS code and trade password.
		DialogFragment auth = order(invest, "10000");
		// 10000 minus the 20-yuan packet gives 9980.00; bank_no shows the last four digits of the
		// chosen card.
		assertEquals("9980.00", text(auth.getView(), R.id.money));
		assertEquals("20.00", text(auth.getView(), R.id.red_money));
		assertEquals("尾号5678", text(auth.getView(), R.id.bank_no));
		// The code comes from the store's latest SMS for this user, which order() caused to be
		// sent.
		pay(auth, store.lastSms(user.phone), "147258");
		Intent payed = next(invest);
		assertEquals(PayedOrderDetailAty.class.getName(), payed.getComponent().getClassName());
		Store.Order order = store.ordersOf(user).get(0);
		// Status "04" for the order and "02" for the packet are the values the store holds after a
		// successful payment.
		assertEquals("04", order.status);
		assertEquals(other.cardId, order.cardId);
		// 100000 minus 10000 paid leaves 90000.
		assertEquals(90000, p.surplusAmount());
		assertEquals(1, p.purchaseCount());
		assertEquals("02", packet.status);

		PayedOrderDetailAty done = open(PayedOrderDetailAty.class, payed).get();
		assertEquals("成功支付10000", text(done, R.id.pay_reback_tv_money));
		assertEquals(Store.date(p.expiringDate()), text(done, R.id.pay_reback_tv_end));
		Spanned won = (Spanned) ((TextView) done.findViewById(R.id.pay_reback_tv_num)).getText();
		ForegroundColorSpan red = won.getSpans(0, won.length(), ForegroundColorSpan.class)[0];
		assertEquals("10", won.subSequence(won.getSpanStart(red), won.getSpanEnd(red)).toString());
		done.findViewById(R.id.pay_reback_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_share_btn_wx).performClick();
		// WXAPIFactory.SENT collects the requests sent; the last one is the share that was just
		// made.
		SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(user.batches.get(0).shareUrl, ((WXWebpageObject) shared.message.mediaObject).webpageUrl);

		// 完成 lands on my investments, MainAty's second tab.
		done.findViewById(R.id.actionbar_layout_btn_right).performClick();
		assertTrue(done.isFinishing());
		// Tab index 1 is the second tab.
		assertEquals(1, main.get().bottomMenu.getCurrentTab());
	}

	@Test
	public void refusedPaymentShowsTheBankReason() throws Exception {
		Store store = TestServer.get().store;
		// buyer is called with false here and the card is added by hand; the 5000 given to addCard
		// is the figure the refusal message names.
		Store.User user = ProductTest.buyer("1380402", false);
		ProductTest.addCard(user, "6225880012341234", 5000);
		user.tradePwd = "147258";
		Store.Product p = ProductTest.addProduct("R" + user.phone, -3600 * 1000L, 3 * Store.DAY);
		final InvestAty invest = invest(p);
		pay(order(invest, "10000"), store.lastSms(user.phone), "147258");
		TestServer.waitFor(() -> invest.getSupportFragmentManager().findFragmentByTag("RebackInfoDialog") != null);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment info = (DialogFragment) invest.getSupportFragmentManager().findFragmentByTag("RebackInfoDialog");
		assertEquals("支付金额超过银行卡单笔限额5000元", text(info.getView(), R.id.pay_reback_comtent));
		// The refused order stays at status "02" and the product's open amount is unchanged at
		// 100000.
		assertEquals("02", store.ordersOf(user).get(0).status);
		assertEquals(100000, p.surplusAmount());
		info.getView().findViewById(R.id.pay_reback_btn_cancle).performClick();
		assertTrue(invest.isFinishing());
		// RebackDialog's ten seconds run out after its host has gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
	}

	@Test
	public void amountRulesAndPaymentRefusals() throws Exception {
		Store store = TestServer.get().store;
		Store.User user = buyer();
		Store.Product p = ProductTest.addProduct("A" + user.phone, -3600 * 1000L, 3 * Store.DAY);
		InvestAty invest = invest(p);
		EditText money = (EditText) invest.findViewById(R.id.invest_now_et_money);
		View button = invest.findViewById(R.id.invest_now_btn_invest);
		// An empty amount sets an error on the field instead of a toast.
		button.performClick();
		assertEquals("请输入金额", money.getError().toString());
		money.setText("150");
		button.performClick();
		// 150 is not a multiple of 100, so the order is refused.
		assertEquals("投资金额需是100元的整数倍", ShadowToast.getTextOfLatestToast());
		money.setText("100100");
		// The refusal comes from setText alone, with no click: 100100 exceeds the 100000 still
		// open, and the field is reset to 100000.
		assertEquals("投资金额大于剩余可投金额", ShadowToast.getTextOfLatestToast());
		assertEquals("100000", money.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// None of these amounts creates a payment dialog or an order.
		assertNull(invest.getSupportFragmentManager().findFragmentByTag("auth"));
		assertTrue(store.ordersOf(user).isEmpty());

		// 获取验证码, once free after 60 s, replaces the code createOrder sent: the old one is wrong.
		DialogFragment auth = order(invest, "300");
		final String first = store.lastSms(user.phone);
		// 61 seconds of main-looper time frees the 获取验证码 button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		View again = auth.getView().findViewById(R.id.getVerCode);
		assertTrue(again.isClickable());
		again.performClick();
		TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = store.lastSms(user.phone);
		pay(auth, first, "147258");
		TestServer.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused payment the code field is cleared, and the password field is cleared
		// after a wrong password.
		assertEquals("", text(auth.getView(), R.id.vercode));
		pay(auth, code, "000000");
		TestServer.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(auth.getView(), R.id.money_password));
		// Both refusals leave the order at status "01", with nothing taken from the product.
		assertEquals("01", store.ordersOf(user).get(0).status);
		assertEquals(100000, p.surplusAmount());
	}

	@Test
	public void failuresOfTheOrderRequestsAreShown() throws Exception {
		Store.User user = buyer();
		Store.Product p = ProductTest.addProduct("F" + user.phone, -3600 * 1000L, 3 * Store.DAY);
		// Without the product the screen cannot check an amount: it says so and closes.
		assertTrue(open(InvestAty.class, new Intent()).get().isFinishing());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// Clearing the toast ensures the next assertion sees only a toast raised by the lost
		// order.
		ShadowToast.reset();

		// An order that the network loses: the toast, and the screen closes.
		InvestAty invest = invest(p);
		((EditText) invest.findViewById(R.id.invest_now_et_money)).setText("1000");
		View button = invest.findViewById(R.id.invest_now_btn_invest);
		// whileDown keeps order/createOrder unavailable for the duration of the click.
		TestServer.whileDown("order/createOrder", () -> button.performClick());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(invest.isFinishing());

		// A paid order whose check is lost: "still being confirmed", and the waiting dialog goes.
		ProductTest.closeAll();
		invest = invest(p);
		DialogFragment auth = order(invest, "1000");
		String code = TestServer.get().store.lastSms(user.phone);
		// pay returns nothing, so the block returns null to give whileDown a value, as
		// performClick's boolean does above.
		TestServer.whileDown("order/checkOrder", () -> {
			pay(auth, code, "147258");
			return null;
		});
		assertNotNull(invest.getSupportFragmentManager().findFragmentByTag("RebackInfoDialog"));
		// The payment dialog is gone while the RebackInfoDialog is shown.
		assertNull(invest.getSupportFragmentManager().findFragmentByTag("InvestAuthDialog"));
	}

	@Test
	public void aPayDialogRebuiltWithItsScreenLeavesNoTimerBehind() throws Exception {
		Store.Product p = ProductTest.addProduct("C" + buyer().phone, -3600 * 1000L, 3 * Store.DAY);
		ProductDetailAty detail = ProductTest.detail(p.productNo);
		detail.findViewById(R.id.bottom).performClick();
		ActivityController<InvestAty> screen = open(InvestAty.class, next(detail));
		order(screen.get(), "1000");
		// Turned, the screen and its dialog are built anew; the pay time then runs out.
		screen.recreate();
		// After recreate, 16 minutes of looper time pass; the expired-order toast shows the
		// rebuilt dialog's timer still fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertEquals("订单已失效，请重新购买", ShadowToast.getTextOfLatestToast());
		// The "auth" fragment is looked up on the recreated activity, so this checks the rebuilt
		// dialog and not the old one.
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("auth"));
	}

	/** A logged-in user with the card "…1234" and the trade password 147258. */
	private static Store.User buyer() throws Exception {
		// Every test in this class uses the phone 1380402, so store.lastSms(user.phone) reads this
		// user's latest code.
		Store.User user = ProductTest.buyer("1380402", true);
		user.tradePwd = "147258";
		return user;
	}

	/** The product's detail page, 立即投资, and the InvestAty it opens. */
	private static InvestAty invest(Store.Product p) throws Exception {
		ProductDetailAty detail = ProductTest.detail(p.productNo);
		// next(detail) returns the intent that the tap on bottom started, and open builds
		// InvestAty from it.
		detail.findViewById(R.id.bottom).performClick();
		return open(InvestAty.class, next(detail)).get();
	}

	/** Enters the amount, taps 确认投资 and returns the payment dialog. */
	private static DialogFragment order(final InvestAty invest, String amount) throws Exception {
		((EditText) invest.findViewById(R.id.invest_now_et_money)).setText(amount);
		invest.findViewById(R.id.invest_now_btn_invest).performClick();
		// The dialog is added asynchronously; after it appears, idling lets its view be built
		// before callers use getView.
		TestServer.waitFor(() -> invest.getSupportFragmentManager().findFragmentByTag("auth") != null);
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) invest.getSupportFragmentManager().findFragmentByTag("auth");
	}

	/**
	 * pay only types and taps, and does not wait; callers wait for the toast, dialog or next
	 * screen that follows.
	 */
	private static void pay(DialogFragment auth, String code, String password) {
		((EditText) auth.getView().findViewById(R.id.vercode)).setText(code);
		((EditText) auth.getView().findViewById(R.id.money_password)).setText(password);
		auth.getView().findViewById(R.id.pay).performClick();
	}
}
