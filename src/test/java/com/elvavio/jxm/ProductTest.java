/*
 * Drives MainAty's product tab and ProductDetailAty against a lendingserver Store reached through
 * TestServer, and compares what the screens show with the store's own products, users and cards.
 * Helpers log in a fresh buyer and put cards and products straight into the store under its lock.
 * They open screens through open(), which records each controller in OPENED so that tearDown can
 * destroy them newest first. Server replies are awaited with TestServer.waitFor, and the main
 * looper is advanced by hand so countdowns, clicks and toasts run. TestServer.whileDown runs an
 * action while one endpoint fails, to reach the failure paths.
 */
package com.elvavio.jxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavio.jxm.adapter.ProductListAdapter;
import com.elvavio.jxm.adapter.ProductOldListAdapter;
import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.WebViewAty;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.aty.invest.ProductDetailAty;
import com.elvavio.jxm.aty.productlist.InvestAty;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.model.Product;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lendingserver.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The product lists on MainAty's first tab, and the product detail page. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	/**
	 * Serial for buyer's phone numbers. It is incremented before use, so each login in a run gets
	 * a new number; for example, prefix 1380401 and serial 1 give 13804010001.
	 */
	private static int serial;
	/** Screens a test opened; destroyed after it, so none stays subscribed to EventBus. */
	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// Obtains the shared test server before each test, ahead of any request a screen makes
		// while it is built.
		TestServer.get();
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so a failing test's screens never carry into the
		// next test.
		closeAll();
	}

	@Test
	public void productListShowsBothListsAndLeadsOn() throws Exception {
		final Store store = TestServer.get().store;
		Store.User user = buyer("1380401", true);
		MainAty main = open(MainAty.class, null).get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("productList").getView();
		final ListView lvNew = (ListView) tab.findViewById(R.id.proList_lv_new);
		final ListView lvOld = (ListView) tab.findViewById(R.id.proList_lv_old);
		final List<Store.Product> current = store.currentProducts();
		final List<Store.Product> past = store.pastProducts();
		// Each count includes one header row, hence the + 1. The old list's first page holds at
		// most pageSize products; for example, pageSize 10 with 25 past products gives a count of
		// 11.
		TestServer.waitFor(() -> lvNew.getCount() == current.size() + 1
				&& lvOld.getCount() == Math.min(store.pageSize, past.size()) + 1);
		// Runs pending main-looper work for 100 ms of simulated time, so the rows are settled
		// before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// Rows: the countdown to the sale end, to the sale start, and the old list's end time.
		Store.Product onSale = store.product("P1001");
		View row = row(lvNew, "P1001");
		assertEquals("立即投资", text(row, R.id.product_list_btn_state));
		assertEquals("距离购买结束:", text(row, R.id.product_list_tv_timeKey));
		String left = text(row, R.id.product_list_tv_timeValue);
		assertTrue(left, left.matches("\\d+天\\d+小时\\d+分\\d+秒"));
		// Only the day part is compared, as the whole days left until saleEnd; 3 days 5 hours
		// remaining gives "3天". The finer fields change as the countdown ticks.
		assertEquals((onSale.saleEnd - System.currentTimeMillis()) / Store.DAY + "天", left.substring(0, left.indexOf('天') + 1));
		View soon = row(lvNew, "P1003");
		assertEquals("即将开始", text(soon, R.id.product_list_btn_state));
		assertEquals("距离购买开始:", text(soon, R.id.product_list_tv_timeKey));
		// The assertion expects P1003 to start within the hour, so its countdown shows zero days
		// and zero hours.
		assertTrue(text(soon, R.id.product_list_tv_timeValue).startsWith("0天0小时"));
		soon.findViewById(R.id.product_list_btn_state).performClick();
		assertEquals("很抱歉，还未开始", ShadowToast.getTextOfLatestToast());
		Store.Product ended = past.get(0);
		View old = row(lvOld, ended.productNo);
		// The expected state text is derived from the product's status at the store's current
		// time, so the test needs no fixed label.
		assertEquals(Store.Product.statusText(ended.saleStatus(store.now())), text(old, R.id.product_list_btn_state));
		assertEquals(String.valueOf(ended.saledAmount()), text(old, R.id.product_list_tv_money));
		// Only the first 16 characters of the store's time text are expected on the row.
		assertEquals(Store.time(ended.saleEnd).substring(0, 16), text(old, R.id.product_list_tv_timeValue));

		// A tap on a list's header is its own: no row opens.
		View header = lvNew.getChildAt(0);
		// Both lists are tapped at the centre of the new list's header, which assumes both headers
		// are the same size.
		tap(lvNew, header.getWidth() / 2, header.getHeight() / 2);
		tap(lvOld, header.getWidth() / 2, header.getHeight() / 2);
		// A second of simulated time lets any delayed click handling run before the test checks
		// that nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(main).getNextStartedActivity());

		// A banner slide opens its page; a row opens the detail page.
		ViewGroup pager = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.product_list_banner)).getChildAt(0);
		pager.getChildAt(0).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewAty.class.getName(), page.getComponent().getClassName());
		assertEquals("http://news.demo-app.example/s?mid=1#rd", page.getStringExtra("url"));
		// The position comes from getPositionForView, so the header offset is already counted in
		// it.
		lvOld.performItemClick(old, lvOld.getPositionForView(old), 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailAty.class.getName(), detail.getComponent().getClassName());
		assertEquals(ended.productNo, detail.getStringExtra("productNo"));

		// A row's buy button asks order/toInvestConfirm and opens InvestAty with its data.
		row.findViewById(R.id.product_list_btn_state).performClick();
		// next() polls rather than reading once, because the start follows the server's reply and
		// does not happen during the click.
		Intent invest = next(main);
		assertEquals(InvestAty.class.getName(), invest.getComponent().getClassName());
		JSONObject data = new JSONObject(invest.getStringExtra("data"));
		assertEquals("P1001", data.getString("productNo"));
		// The default card passed on must be the one buyer() bound, matched by its id at the
		// server.
		assertEquals(user.cards.get(0).cardId, data.getJSONObject("defaultCard").getString("cardInfoId"));

		// Pull down reloads both lists: a product put on sale meanwhile appears.
		final ViewGroup scroll = (ViewGroup) tab.findViewById(R.id.product_list_sv);
		// The sale began an hour ago (-3600 × 1000 ms) and ends in three days, so the product
		// belongs in the current list.
		addProduct("T" + user.phone, -3600 * 1000L, 3 * Store.DAY);
		// Finger down at y 100, moved down through 130, 160 and 190, and lifted at 1300: a
		// downward pull on the scroll view.
		drag(scroll, 100, 130, 160, 190, 1300);
		TestServer.waitFor(() -> lvNew.getCount() == current.size() + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// row() throws if the product is absent, so this fails with the product number in the
		// message.
		assertNotNull(row(lvNew, "T" + user.phone));

		// Pull up loads the next page of the old list.
		scroll.scrollTo(0, 1000000);
		// The mirror of the pull-down: down at 1300, moved up through 1270, 1240 and 1210, and
		// lifted at 100.
		drag(scroll, 1300, 1270, 1240, 1210, 100);
		// After the second page, the old list holds up to twice pageSize past products plus its
		// header. pastProducts is read again here rather than reusing the earlier list.
		TestServer.waitFor(() -> lvOld.getCount() == Math.min(2 * store.pageSize, store.pastProducts().size()) + 1);
	}

	@Test
	public void failedPullDownEndsItsRefresh() throws Exception {
		buyer("1380401", true);
		MainAty main = open(MainAty.class, null).get();
		final ListView lvNew = (ListView) main.findViewById(R.id.proList_lv_new);
		TestServer.waitFor(() -> lvNew.getCount() > 1);
		// The drag runs while product/list fails. The refresh must then end: the error toast
		// shows, and the header is back on its 下拉刷新 label.
		TestServer.whileDown("product/list", () -> {
			drag(main.findViewById(R.id.product_list_sv), 100, 130, 160, 190, 1300);
			return null;
		});
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉刷新", text(main, R.id.pulldown_header_text));
	}

	@Test
	public void recycledRowsShowTheirOwnRate() {
		// Row 0 has a rate ceiling of 8.5% under income type 01, and row 1, of type 02, has none.
		// A reused view must therefore have its rate cleared, not keep 8.5%.
		List<Product> products = new Gson().fromJson("[{incomeType:'01',incomeRateCeiling:'8.5%',saleStatus:'3',"
				+ "saleEndTime:'2016/05/01 10:00:00'},{incomeType:'02',saleStatus:'3',saleEndTime:'2016/05/01 10:00:00'}]",
				new TypeToken<List<Product>>() {
				}.getType());
		// Both adapters are checked the same way: row 1 drawn into row 0's view.
		assertEquals("", text(recycled(new ProductListAdapter(RuntimeEnvironment.getApplication(), products, null)),
				R.id.product_list_tv_rate));
		assertEquals("", text(recycled(new ProductOldListAdapter(RuntimeEnvironment.getApplication(), products, null)),
				R.id.product_list_tv_rate));
	}

	@Test
	public void productListViewRebuiltByItsFragmentLoadsAgain() throws Exception {
		buyer("1380401", true);
		// rebuildView gives the same fragment a fresh view, and the fresh list must be fetched
		// again rather than stay empty.
		Fragment list = rebuildView(open(MainAty.class, null).get().getSupportFragmentManager(), "productList");
		final ListView lvNew = (ListView) list.getView().findViewById(R.id.proList_lv_new);
		TestServer.waitFor(() -> lvNew.getCount() == TestServer.get().store.currentProducts().size() + 1);
	}

	@Test
	public void listCountdownStopsWithItsList() throws Exception {
		buyer("1380401", true);
		MainAty main = open(MainAty.class, null).get();
		final ListView lvNew = (ListView) main.findViewById(R.id.proList_lv_new);
		TestServer.waitFor(() -> lvNew.getCount() > 1);
		// A one-element array, so the anonymous observer can count into a local.
		final int[] ticks = {0};
		DataSetObserver counter = new DataSetObserver() {
			@Override
			public void onChanged() {
				ticks[0]++;
			}
		};
		// Every data-set change on the first list's adapter, such as a countdown update, adds one
		// to ticks.
		lvNew.getAdapter().registerDataSetObserver(counter);
		// A refresh of the list, then tab 0 tapped: it refreshes and puts up a new list; then the
		// screen closes.
		EventBus.getDefault().post(EventType.REFRESH_PRODUCT_LIST);
		TestServer.settle();
		main.bottomMenu.getTabWidget().getChildAt(0).performClick();
		TestServer.settle();
		((ListView) main.findViewById(R.id.proList_lv_new)).getAdapter().registerDataSetObserver(counter);
		closeAll();
		// Reset after the screens close, so only changes that arrive later count. Three seconds of
		// simulated time give any timer still running the chance to fire.
		ticks[0] = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ticks[0]);
	}

	@Test
	public void productDetailShowsItsPanelsAndLeadsToInvesting() throws Exception {
		Store store = TestServer.get().store;
		buyer("1380401", true);
		Store.Product p = store.product("P1001");
		final ProductDetailAty detail = detail("P1001");
		final ListView records = (ListView) detail.findViewById(R.id.history_lv_users);
		TestServer.waitFor(() -> records.getCount() > 0);
		assertEquals(p.productName, text(detail, R.id.product_detail_tv_title));
		assertEquals(String.valueOf(p.totalAmount), text(detail, R.id.product_detail_tv_cpze));
		assertEquals(String.valueOf(p.surplusAmount()), text(detail, R.id.product_detail_tv_money));
		assertEquals(p.purchaseCount() + "人已购买", text(detail, R.id.product_detail_tv_buyNum));
		assertEquals(Store.date(p.expiringDate()), text(detail, R.id.product_detail_tv_yjdqr));
		assertEquals(p.investLight, text(detail, R.id.product_detail_tv_investLight));
		assertEquals("10.0%", text(detail, R.id.product_detail_tv_rate));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_detail_tv_new).getVisibility());
		assertEquals("距离结束时间：", text(detail, R.id.product_detail_tv_timeKey));
		assertTrue(text(detail, R.id.product_detail_tv_timeValue).matches("\\d+天\\d+小时\\d+分\\d+秒"));

		// The three panels: detail HTML, risk text, investor records (newest first, masked).
		WebView web = (WebView) detail.findViewById(R.id.pro_detail_ll_detail_wv);
		// The HTML is loaded with a base URL, so the last loadDataWithBaseURL call holds it.
		// contains() allows for markup wrapped around the store's detail text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(p.detail));
		// Compared with Html.fromHtml's plain text, since the view shows the HTML rendered, not
		// its markup.
		assertEquals(Html.fromHtml(p.risk).toString(), text(detail, R.id.pro_detail_ll_risk_tv));
		assertEquals(p.records.size(), records.getCount());
		Store.Record last = p.records.get(p.records.size() - 1);
		// Adapter position 0 is compared with the last record in the store's list, because the
		// page shows the newest record first.
		View first = records.getAdapter().getView(0, null, records);
		assertEquals(Store.maskPhone(last.userId), text(first, R.id.history_user_tv_account));
		assertEquals(String.valueOf(last.amount), text(first, R.id.history_user_tv_amount));
		// Each radio button shows its own panel and hides the others.
		detail.findViewById(R.id.pro_detail_rb_risk).performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pro_detail_ll_risk).getVisibility());
		detail.findViewById(R.id.pro_detail_rb_history).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.pro_detail_ll_risk).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pro_detail_ll_history).getVisibility());

		// A confirm request that the network loses leaves 立即投资 to be tapped again.
		TestServer.whileDown("order/toInvestConfirm", () -> detail.findViewById(R.id.bottom).performClick());
		assertTrue(detail.findViewById(R.id.bottom).isClickable());

		// 立即投资 opens InvestAty in its place.
		detail.findViewById(R.id.bottom).performClick();
		Intent invest = next(detail);
		assertEquals(InvestAty.class.getName(), invest.getComponent().getClassName());
		assertEquals("P1001", new JSONObject(invest.getStringExtra("data")).getString("productNo"));
		assertTrue(detail.isFinishing());

		// Without a card: NoCardDialog, whose 去绑卡 opens the bind page.
		buyer("1380401", false);
		ProductDetailAty noCard = detail("P1002");
		noCard.findViewById(R.id.bottom).performClick();
		TestServer.waitFor(() -> noCard.getSupportFragmentManager().findFragmentByTag("NoCard") != null);
		// Idling lets the dialog's view be created before its button is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) noCard.getSupportFragmentManager().findFragmentByTag("NoCard");
		dialog.getView().findViewById(R.id.call_phone_btn_confirm).performClick();
		Intent bind = shadowOf(noCard).getNextStartedActivity();
		assertEquals(WebViewHtmlAty.class.getName(), bind.getComponent().getClassName());
		assertTrue(bind.getStringExtra("url").endsWith("#bind_card_new"));
	}

	@Test
	public void saleNotStartedOrEndedIsRefused() throws Exception {
		Store store = TestServer.get().store;
		Store.User user = buyer("1380401", true);

		// Not started: no button until the countdown ends; the server still refuses before its start.
		Store.Product soon = addProduct("S" + user.phone, 120 * 1000L, 3 * Store.DAY);
		ProductDetailAty detail = detail(soon.productNo);
		assertEquals("即将开始", text(detail, R.id.product_detail_tv_state));
		assertEquals("距离开始时间：", text(detail, R.id.product_detail_tv_timeKey));
		// performClick returns false when no click listener is set, so before the start the bottom
		// bar is expected to take no click.
		assertFalse(detail.findViewById(R.id.bottom).performClick());
		// 121 s of looper time pass the 120 s left, so the page's countdown reaches zero and shows
		// the buy state. The store keeps its own clock, so the server still refuses the order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("立即投资", text(detail, R.id.product_detail_tv_state));
		detail.findViewById(R.id.bottom).performClick();
		TestServer.waitFor(() -> "产品尚未开售".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Ended at the server while the page was open.
		Store.Product closing = addProduct("E" + user.phone, -3600 * 1000L, 3 * Store.DAY);
		detail = detail(closing.productNo);
		// Changed under the store's lock, as the other helpers do, while the page stays open
		// showing the old times.
		synchronized (store) {
			// Both times are moved hundreds of days into the past, so the sale is over at the
			// server although the page still shows it open.
			closing.saleStart = store.now() - 500 * Store.DAY;
			closing.saleEnd = store.now() - 400 * Store.DAY;
		}
		detail.findViewById(R.id.bottom).performClick();
		TestServer.waitFor(() -> "产品销售已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** Logs a new user in (phone prefix + serial), with a card "…1234" when card is true. */
	static Store.User buyer(String prefix, boolean card) throws Exception {
		// %04d pads the serial to four digits, giving each buyer an 11-digit phone from a 7-digit
		// prefix.
		Store.User user = TestServer.login(String.format("%s%04d", prefix, ++serial), "abc123");
		// the MainAty that the login started (started activities are recorded app-wide)
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (card) {
			// A limit of 0 sets no per-payment limit on the card.
			addCard(user, "6225880012341234", 0);
		}
		return user;
	}

	/** Binds a card at the server directly; limit per payment in yuan, 0 none. */
	static Store.Card addCard(Store.User user, String cardNo, long limit) {
		Store store = TestServer.get().store;
		synchronized (store) {
			// newId("C") gives the card its store id. The card is tied to the user both by phone
			// and by its place in user.cards.
			Store.Card card = new Store.Card(store.newId("C"), user.phone, cardNo);
			card.bankName = "招商银行";
			card.transactLimit = limit;
			user.cards.add(card);
			return card;
		}
	}

	/** A product of the test's own, 100 yuan minimum, 100000 in all, sale times from now. */
	static Store.Product addProduct(String productNo, long start, long end) {
		Store store = TestServer.get().store;
		synchronized (store) {
			Store.Product p = new Store.Product();
			p.productNo = productNo;
			p.productName = "测试产品" + productNo;
			p.rate = "8.0";
			p.days = 30;
			p.minInvestAmount = 100;
			p.totalAmount = 100000;
			// start and end are millisecond offsets from the store's clock. A negative start puts
			// the sale's beginning in the past.
			p.saleStart = store.now() + start;
			p.saleEnd = store.now() + end;
			store.products.put(productNo, p);
			return p;
		}
	}

	/** ProductDetailAty as a list row opens it, once its detail has arrived. */
	static ProductDetailAty detail(String productNo) throws Exception {
		final ProductDetailAty detail = open(ProductDetailAty.class,
				new Intent().putExtra("productNo", productNo)).get();
		// Both fields are awaited, so the page has its detail data and its first countdown text
		// before any test reads it.
		TestServer.waitFor(() -> !text(detail, R.id.product_detail_tv_title).isEmpty()
				&& !text(detail, R.id.product_detail_tv_timeValue).isEmpty());
		return detail;
	}

	/** Builds and shows a screen, as startActivity with this intent would. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// started screen would be.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		OPENED.add(controller);
		return controller;
	}

	static void closeAll() {
		// Destroyed newest first, the reverse of the order they were opened in.
		for (int i = OPENED.size() - 1; i >= 0; i--) {
			OPENED.get(i).destroy();
		}
		OPENED.clear();
	}

	/** Waits for the activity to start another one, and returns its intent. */
	static Intent next(Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the assignment keeps the
		// one that ended the wait.
		TestServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The laid-out row of this product in a product list. */
	private static View row(ListView list, String productNo) {
		// The child index is used as the list position. This holds only while the list shows from
		// its first item, as these unscrolled lists do.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			if (((Product) list.getItemAtPosition(i)).getProductNo().equals(productNo)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + productNo);
	}

	/** Detaches and attaches the fragment again, which rebuilds its view on the same instance. */
	static Fragment rebuildView(FragmentManager fm, String tag) {
		Fragment fragment = fm.findFragmentByTag(tag);
		// Each commit is executed at once, so the detach finishes and drops the view before the
		// attach builds it anew.
		fm.beginTransaction().detach(fragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
		return fragment;
	}

	/** Row 1 drawn into the row view of row 0, as a list reuses a row scrolled out of sight. */
	private static View recycled(BaseAdapter adapter) {
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// Row 0's view is passed as convertView for row 1, so any field row 1 does not set keeps
		// row 0's value.
		return adapter.getView(1, adapter.getView(0, null, parent), parent);
	}

	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart and sharing the down time t, make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger put down at the first y, moved through the others, lifted at the last. */
	private static void drag(View view, int... ys) {
		long t = SystemClock.uptimeMillis();
		// Moves follow 20 ms apart, and the lift comes 20 ms after the last move; five ys give
		// moves at 20, 40, 60 and 80 ms and the lift at 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * ys.length, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}
}
