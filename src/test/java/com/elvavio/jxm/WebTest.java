/*
 * Checks the app's WebView screens under Robolectric: what each one loads, that the logged-in
 * session cookie is set for the page's site, how links and page-called methods behave, and
 * AuthDialog's two buttons. Tests log in through TestServer, build each screen from intent extras
 * given in pairs, and read the results from Robolectric's WebView shadow, from the CookieManager
 * and from toasts. PostingWebView replaces the shadow of every WebView in the class so that posted
 * loads are recorded too.
 */
package com.elvavio.jxm;

import static com.elvavio.jxm.SettingSteps.idle;
import static com.elvavio.jxm.SettingSteps.js;
import static com.elvavio.jxm.SettingSteps.sessionId;
import static com.elvavio.jxm.SettingSteps.text;
import static com.elvavio.jxm.SettingSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvavio.jxm.aty.WebViewAty;
import com.elvavio.jxm.aty.WebViewCPAty;
import com.elvavio.jxm.aty.WebViewDataAty;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.aty.invest.WVOrderDetailAty;
import com.elvavio.jxm.dialog.AuthDialog;
import com.elvavio.jxm.fragment.ProductListWVFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

/** The web screens with the session cookie and their page-called methods; AuthDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.PostingWebView.class)
public class WebTest {
	private static final String PHONE = "138000616";
	/**
	 * The order-detail page address, used both for loading the order screen and for looking up its
	 * cookies.
	 */
	private static final String ORDER_URL = "http://m.app.example/index.html#order_detail";

	/** Robolectric's WebView, keeping also the address postUrl was given. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Left null until postUrl is called; only the URL is kept, not the posted bytes.
		 */
		String postedUrl;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Nothing is loaded; recording the address is enough for the check on the posting
			// screen.
			postedUrl = url;
		}
	}

	@Before
	public void setUp() {
		// The server must be running before login or any screen tries to reach the API.
		TestServer.get();
	}

	private static <T extends Activity> T page(Class<T> cls, String... extras) {
		Intent intent = new Intent();
		// Reads the extras as key-value pairs; a trailing key with no value is skipped, e.g.
		// ("title", "x", "url") puts only title.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup runs create, start and resume, so each screen has made its load call by the time
		// it returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.webView);
	}

	private static String cookie(String url) {
		// String.valueOf turns a missing cookie into "null", so contains checks fail cleanly and
		// do not throw.
		return String.valueOf(CookieManager.getInstance().getCookie(url));
	}

	@Test
	public void webPagesLoadWithTheSessionCookie() throws Exception {
		TestServer.login(PHONE + "01", SettingSteps.PASSWORD);
		// The expected cookie holds the session id that the server gave this user at login.
		String session = "JSESSIONID=" + sessionId(user(PHONE + "01"));

		String ranking = "http://m.invite-app.example/activity/ranking/ranking.html";
		WebViewAty titled = page(WebViewAty.class, "title", "乐享星", "url", ranking);
		assertEquals("乐享星", text(titled, R.id.actionbar_layout_tv_title));
		assertEquals(ranking, shadowOf(web(titled)).getLastLoadedUrl());
		assertTrue(cookie(ranking).contains(session));

		WebViewDataAty contract = page(WebViewDataAty.class, "title", "风险提示书", "data", "<p>风险提示 #1: 100%</p>");
		assertEquals("风险提示书", text(contract, R.id.actionbar_layout_tv_title));
		// The data reaches the WebView unchanged, including characters such as # and % that would
		// break a URL.
		assertEquals("<p>风险提示 #1: 100%</p>", shadowOf(web(contract)).getLastLoadDataWithBaseURL().data);

		String bind = "https://m.invest.example/index.html#bind_card_new";
		WebViewHtmlAty html = page(WebViewHtmlAty.class, "url", bind);
		assertEquals(bind, shadowOf(web(html)).getLastLoadedUrl());
		assertTrue(cookie(bind).contains(session));
		// A link to another site opens in the browser, away from the page's "app" interface.
		WebViewClient client = shadowOf(web(html)).getWebViewClient();
		// A link on the same site returns false, so the WebView keeps it and loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web(html), "https://m.invest.example/index.html#my_cards"));
		assertTrue(client.shouldOverrideUrlLoading(web(html), "http://other.example/page.html"));
		// The link to the other site is handed to an activity carrying that URL as its data.
		assertEquals("http://other.example/page.html", shadowOf(html).getNextStartedActivity().getDataString());

		// WVOrderDetailAty first drops every cookie, then sets the session's for its page.
		CookieManager.getInstance().setCookie(ranking, "old=1");
		WVOrderDetailAty order = page(WVOrderDetailAty.class, "title", "订单详情", "url", ORDER_URL);
		assertEquals(ORDER_URL, shadowOf(web(order)).getLastLoadedUrl());
		assertTrue(cookie(ORDER_URL).contains(session));
		assertFalse(cookie(ranking).contains("old=1"));

		WebViewCPAty chinaPay = page(WebViewCPAty.class);
		// Shadow.extract returns the PostingWebView shadow registered for this class, whose
		// postedUrl the posting screen filled.
		assertEquals("http://bianmin-test.chinapay.com/CPPayWeb/trans!certification.ac",
				((PostingWebView) Shadow.extract(web(chinaPay))).postedUrl);

		// The product list page, loaded over https, whose "app" is the hosting screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ProductListWVFragment list = new ProductListWVFragment();
		// commit only queues the transaction; the idle after it runs it, so the fragment's view
		// exists before it is read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		idle();
		WebView listWeb = (WebView) list.getView().findViewById(R.id.pl_wv);
		assertEquals("https://m.demo-app.example/index.html#App_list", shadowOf(listWeb).getLastLoadedUrl());
		// assertSame checks that the page's app interface is the very activity hosting the list,
		// not a copy.
		assertSame(host, shadowOf(listWeb).getJavascriptInterface("app"));
	}

	@Test
	public void orderPageMethodsAct() throws Exception {
		TestServer.login(PHONE + "02", SettingSteps.PASSWORD);
		WVOrderDetailAty order = page(WVOrderDetailAty.class, "title", "订单详情", "url", ORDER_URL);
		// The page-side call is made as the page would make it, with the product id as its
		// argument.
		js(web(order), "orderDetail", "productDetail", "P1001");
		assertEquals("产品详情", text(order, R.id.actionbar_layout_tv_title));
		// The detail page is loaded with the id and an android flag, e.g. P1001 gives
		// #detail?pid=P1001&android=true.
		assertEquals("http://m.app.example/index.html#detail?pid=P1001&android=true",
				shadowOf(web(order)).getLastLoadedUrl());
		// Moving to the detail page keeps the session cookie for the order site.
		assertTrue(cookie(ORDER_URL).contains("JSESSIONID=" + sessionId(user(PHONE + "02"))));
		js(web(order), "orderDetail", "pay", "P1001:1000");
		// pay shows its argument in a toast, so the argument can be read back unchanged.
		assertEquals("P1001:1000", ShadowToast.getTextOfLatestToast());
		js(web(order), "orderDetail", "productBuy", "P1002");
		assertEquals("P1002", ShadowToast.getTextOfLatestToast());
		js(web(order), "orderDetail", "loginOverTime");
		// With no argument, the method shows its own name.
		assertEquals("loginOverTime", ShadowToast.getTextOfLatestToast());
		js(web(order), "orderDetail", "goToMyInvest");
		assertEquals("goToMyInvest", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authDialogButtonsCallTheirListeners() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> clicks = new ArrayList<String>();
		AuthDialog dialog = new AuthDialog();
		// The setter name is the dialog's own, spelled as it stands.
		dialog.setConfrimOnClick(v -> clicks.add("confirm"));
		dialog.setCancelOnClick(v -> clicks.add("cancel"));
		dialog.show(host.getSupportFragmentManager(), "auth");
		// show only queues the fragment transaction; idling commits it so the dialog's view can be
		// found by its tag.
		idle();
		View view = host.getSupportFragmentManager().findFragmentByTag("auth").getView();
		view.findViewById(R.id.auth_btn_confirm).performClick();
		view.findViewById(R.id.auth_btn_cancel).performClick();
		// Each listener runs once per click, in click order: confirm, then cancel.
		assertEquals(Arrays.asList("confirm", "cancel"), clicks);
	}
}
