package com.elvavio.jxm;

import static com.elvavio.jxm.SettingSteps.CERT_NO;
import static com.elvavio.jxm.SettingSteps.error;
import static com.elvavio.jxm.SettingSteps.giveCard;
import static com.elvavio.jxm.SettingSteps.idle;
import static com.elvavio.jxm.SettingSteps.js;
import static com.elvavio.jxm.SettingSteps.next;
import static com.elvavio.jxm.SettingSteps.open;
import static com.elvavio.jxm.SettingSteps.sessionId;
import static com.elvavio.jxm.SettingSteps.settings;
import static com.elvavio.jxm.SettingSteps.started;
import static com.elvavio.jxm.SettingSteps.text;
import static com.elvavio.jxm.SettingSteps.type;
import static com.elvavio.jxm.SettingSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinapay.authplugin.activity.Initialize;
import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.aty.setting.AuthAty;
import com.elvavio.jxm.aty.setting.BandCardAty;
import com.elvavio.jxm.aty.setting.BankPhoneAty;
import com.elvavio.jxm.aty.setting.ChangeCardAuthAty;
import com.elvavio.jxm.aty.setting.MyCardAty;
import com.elvavio.jxm.aty.setting.PasswordAty;
import com.elvavio.jxm.aty.setting.UpdateAuthAty;
import com.elvavio.jxm.dialog.BankInfoDialog;
import com.elvavio.jxm.dialog.ProvinceDialog;
import com.elvavio.jxm.view.widget.WheelView;

import java.time.Duration;

import lendingserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My cards with the bind page, and the native real-name and card binding screens. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Each test appends two digits to this prefix so it gets its own user, e.g. PHONE + "01" is
	 * "13800061501".
	 */
	private static final String PHONE = "138000615";
	private static final String BIND_URL = "http://m.app.example/index.html#bind_card_new";

	@Before
	public void setUp() {
		// Called for its effect only; the returned server is not kept.
		TestServer.get();
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.webView);
	}

	/**
	 * Builds the row straight from the adapter with no recycled view, so it works whether or not
	 * the list has been laid out.
	 */
	private static String row(MyCardAty cards, int position, int id) {
		ListView list = (ListView) cards.findViewById(R.id.my_card_lv);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The dialog the screen shows under its tag, once it is there. */
	private static DialogFragment dialog(final FragmentActivity host, final String tag, final Class<?> cls)
			throws Exception {
		// Waits on the class, not just the tag: AuthAty and UpdateAuthAty use one tag for both
		// ProvinceDialog and BankInfoDialog, so the fragment already under the tag may be the
		// other dialog.
		TestServer.waitFor(() -> cls.isInstance(host.getSupportFragmentManager().findFragmentByTag(tag)));
		return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Once the provinces are in, opens the wheel and picks a province (items rows down) and its first city. */
	private static void pickProvince(FragmentActivity host, int row, String tag, int items) throws Exception {
		// Lets the province request finish first; a wheel opened before the reply is blank, as
		// provinceWheelWithoutData shows.
		TestServer.settle();
		host.findViewById(row).performClick();
		View view = dialog(host, tag, ProvinceDialog.class).getView();
		WheelView wheel = (WheelView) view.findViewById(R.id.province_wv_province);
		// One upward drag of 40 px per row, all events sharing downTime t. With items = 2 the
		// finger ends at y = 420; items = 0 is a tap that leaves the first province selected.
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - 40 * items, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 - 40 * items, 0));
		view.findViewById(R.id.province_btn_confirm).performClick();
		// Lets the confirm callback write the picked province and city into the screen's field.
		idle();
	}

	/** Leaves the field as a user does by moving on, and waits for what that starts. */
	private static void leave(Activity host, int id) throws Exception {
		// The field must hold focus before clearFocus can take it away; only then does its
		// focus-lost handling run.
		host.findViewById(id).requestFocus();
		host.findViewById(id).clearFocus();
		// Leaving the field starts a bank-name lookup, which has to finish before the name is
		// read.
		TestServer.settle();
	}

	/** Asks for the bind SMS code and types it. */
	private static void smsCode(BandCardAty band, final String phone) throws Exception {
		band.findViewById(R.id.band_card_btn_getVerCode).performClick();
		// The code is filed under the account's phone, not the bank phone typed on BankPhoneAty;
		// the two differ in changeCardThroughRealNameAndBankPhone.
		TestServer.waitFor(() -> TestServer.get().store.lastSms(phone) != null);
		type(band, R.id.band_card_et_verCode, TestServer.get().store.lastSms(phone));
	}

	@Test
	public void myCardsAndTheBindPage() throws Exception {
		MainAty main = settings(PHONE + "01");
		Store.User user = user(PHONE + "01");

		// No card: the panel opens the bind page, with the session cookie for its host.
		MyCardAty none = open(next(main, R.id.setting_mycard));
		Intent bind = next(none, R.id.my_card_ll_no);
		WebViewHtmlAty page = open(bind);
		assertEquals(BIND_URL, shadowOf(web(page)).getLastLoadedUrl());
		// The bind page gets the same session id the server holds for this user.
		assertTrue(CookieManager.getInstance().getCookie(BIND_URL).contains("JSESSIONID=" + sessionId(user)));

		// The page binds a card and calls goMyCards: MyCardAty lists the server's cards.
		giveCard(user, "6222020000150101");
		js(web(page), "app", "goMyCards");
		// goMyCards replaces the page: the new screen starts and the page finishes.
		MyCardAty cards = open(started(page));
		assertTrue(page.isFinishing());
		assertEquals("工商银行", row(cards, 0, R.id.my_card_tv_name));
		// Only the first and last four digits show: 6222020000150101 gives "6222 **** **** 0101".
		assertEquals("6222 **** **** 0101", row(cards, 0, R.id.my_card_tv_bankNo));
		assertEquals("5万", row(cards, 0, R.id.my_card_tv_transact));
		assertEquals("20万", row(cards, 0, R.id.my_card_tv_daily));

		// "+" opens the page again; setMoneyPsd leads to setting the trade password.
		page = open(next(cards, R.id.actionbar_layout_btn_right));
		js(web(page), "app", "setMoneyPsd");
		Intent set = started(page);
		assertEquals(PasswordAty.class.getName(), set.getComponent().getClassName());
		// The same type 4 that band_card_btn_finish sends at the end of
		// changeCardThroughRealNameAndBankPhone.
		assertEquals(4, set.getIntExtra("type", 0));

		// The intent from the no-card panel can be opened again for each bridge call tested.
		page = open(bind);
		js(web(page), "app", "goBack");
		assertTrue(page.isFinishing());

		// outTime ends the session.
		page = open(bind);
		js(web(page), "app", "outTime");
		assertEquals(StartAty.class.getName(), started(page).getComponent().getClassName());
		assertEquals("连接超时，请重新登录", ShadowToast.getTextOfLatestToast());
		// Besides the toast and StartAty, outTime clears the stored user id.
		assertNull(MyApplication.userInfo.getUserId());
	}

	@Test
	public void changeCardThroughRealNameAndBankPhone() throws Exception {
		MainAty main = settings(PHONE + "02");
		Store.User user = user(PHONE + "02");
		giveCard(user, "6222020000150201");
		user.tradePwd = "135790";

		// A tap on the bound card checks that it may be changed and asks for the trade password.
		MyCardAty cards = open(next(main, R.id.setting_mycard));
		ListView rows = (ListView) cards.findViewById(R.id.my_card_lv);
		// performItemClick needs a row view; one is built from the adapter since none has been
		// laid out.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ChangeCardAuthAty check = open(started(cards));
		assertTrue(cards.isFinishing());
		type(check, R.id.change_card_et_password, "000000");
		check.findViewById(R.id.change_card_btn).performClick();
		TestServer.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong trade password gives only the toast: no next screen is started.
		assertNull(shadowOf(check).getNextStartedActivity());

		// The right one opens AuthAty with the holder's name and identity number.
		type(check, R.id.change_card_et_password, "135790");
		// The controller is kept so the screen can later be paused and resumed around the plugin.
		ActivityController<AuthAty> screen = Robolectric.buildActivity(AuthAty.class, next(check, R.id.change_card_btn)).setup();
		AuthAty auth = screen.get();
		assertEquals("更换银行卡", text(auth, R.id.actionbar_layout_tv_title));
		assertEquals("张三", text(auth, R.id.auth_et_name));
		assertEquals(CERT_NO, text(auth, R.id.auth_et_idCard));

		// One row down the wheel is 广东, and the city follows the province.
		pickProvince(auth, R.id.auth_tv_bankAddress, "AuthAty", 1);
		assertEquals("广东 广州", text(auth, R.id.auth_tv_bankAddress));

		// 支持银行 lists the server's banks, once, even when tapped twice before the reply.
		auth.findViewById(R.id.actionbar_layout_btn_right).performClick();
		auth.findViewById(R.id.actionbar_layout_btn_right).performClick();
		// Both taps' requests have to be answered before the dialog is looked up.
		TestServer.settle();
		View banks = dialog(auth, "AuthAty", BankInfoDialog.class).getView();
		ListView list = (ListView) banks.findViewById(R.id.bank_info_listview);
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("单笔限额5万,单日限额20万", ((TextView) first.findViewById(R.id.bank_info_tv_limit)).getText());
		banks.findViewById(R.id.bank_info_btn_cancel).performClick();

		// A card named on leaving the field, then edited: the new number's BIN names the bank.
		type(auth, R.id.auth_et_bankNo, "6228480000150203");
		leave(auth, R.id.auth_et_bankNo);
		assertEquals("农业银行", text(auth, R.id.auth_tv_bankName));

		// The card's BIN names the bank, the server signs, the auth plugin starts with the signature.
		type(auth, R.id.auth_et_bankNo, "6225880000150202");
		// Set before open(plugin), which runs the plugin with this result.
		Initialize.setNextResult("0000");
		Intent plugin = next(auth, R.id.auth_btn_next);
		assertEquals("招商银行", text(auth, R.id.auth_tv_bankName));
		// appSysId of word characters, followed at once by a non-empty sign.
		assertTrue(plugin.getStringExtra("authXml").matches(".*<appSysId>\\w+</appSysId><sign>[^<]+</sign>.*"));

		// The plugin passes the check; back on AuthAty the app goes on to BankPhoneAty with the card.
		screen.pause();
		open(plugin);
		screen.resume();
		assertTrue(auth.isFinishing());
		final BankPhoneAty phone = open(started(auth));
		// BankPhoneAty fills in the holder and card after a reply, so the name is waited for.
		TestServer.waitFor(() -> text(phone, R.id.bank_phone_tv_name).equals("张三"));
		assertEquals("6225 **** **** 0202", text(phone, R.id.bank_phone_tv_bankNo));
		assertEquals("招商银行", text(phone, R.id.bank_phone_tv_bankName));
		assertEquals("广东 广州", text(phone, R.id.bank_phone_tv_bankAddress));
		type(phone, R.id.bank_phone_et_phone, "13900150202");
		BandCardAty band = open(next(phone, R.id.bank_phone_btn_next));
		smsCode(band, PHONE + "02");
		assertEquals(4, next(band, R.id.band_card_btn_finish).getIntExtra("type", 0));

		// 我的银行卡 shows the new card in place of the old one.
		cards = open(next(main, R.id.setting_mycard));
		assertEquals(1, ((ListView) cards.findViewById(R.id.my_card_lv)).getAdapter().getCount());
		assertEquals("招商银行", row(cards, 0, R.id.my_card_tv_name));
		// The phone typed on BankPhoneAty is stored on the new card.
		assertEquals("13900150202", user.cards.get(0).bankPhone);
	}

	@Test
	public void updateAuthBindsCardAndSetsTradePassword() throws Exception {
		TestServer.login(PHONE + "03", SettingSteps.PASSWORD);
		Store.User user = user(PHONE + "03");
		// name and cardNo arrive as extras; the screen shows the name as given.
		UpdateAuthAty auth = Robolectric.buildActivity(UpdateAuthAty.class, new Intent()
				.putExtra("name", "李四").putExtra("cardNo", "110105199001011234")).setup().get();
		assertEquals("李四", text(auth, R.id.update_auth_tv_name));
		// Zero rows keeps the first province, whose first city is checked as 北京市 at the end.
		pickProvince(auth, R.id.update_auth_tv_bankAddress, "UpdateAuthAty", 0);

		// Two taps on the bank list before the reply open one list of the server's banks.
		auth.findViewById(R.id.update_auth_iv_promote).performClick();
		auth.findViewById(R.id.update_auth_iv_promote).performClick();
		TestServer.settle();
		View banks = dialog(auth, "UpdateAuthAty", BankInfoDialog.class).getView();
		assertEquals(5, ((ListView) banks.findViewById(R.id.bank_info_listview)).getAdapter().getCount());
		banks.findViewById(R.id.bank_info_btn_cancel).performClick();

		// A card named on leaving the field, then edited: the new number's BIN names the bank.
		type(auth, R.id.update_auth_et_bankNo, "6225880000150304");
		leave(auth, R.id.update_auth_et_bankNo);
		assertEquals("招商银行", text(auth, R.id.update_auth_tv_bankName));
		type(auth, R.id.update_auth_et_bankNo, "6228480000150303");
		BandCardAty band = open(next(auth, R.id.update_auth_btn_next));
		assertEquals("农业银行", text(auth, R.id.update_auth_tv_bankName));

		// The send button counts down in gray, then offers a new code in its own colour.
		smsCode(band, PHONE + "03");
		TextView send = (TextView) band.findViewById(R.id.band_card_btn_getVerCode);
		// 61 s of main-looper time runs the countdown out with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新验证", send.getText().toString());
		assertEquals(R.drawable.common_orange_radius_square, shadowOf(send.getBackground()).getCreatedFromResId());

		final PasswordAty form = open(next(band, R.id.band_card_btn_finish));
		type(form, R.id.password_setting_et_new, "246810");
		type(form, R.id.password_setting_et_confirm, "246810");
		form.findViewById(R.id.password_setting_btn_confirm).performClick();
		// The form finishes only after the server accepts the trade password.
		TestServer.waitFor(form::isFinishing);
		assertEquals("6228480000150303", user.cards.get(0).cardNo);
		assertEquals("北京市", user.cards.get(0).city);
		assertEquals("李四", user.realName);
		assertEquals("246810", user.tradePwd);
	}

	@Test
	public void provinceWheelWithoutData() throws Exception {
		// The provinces never come: the wheel opens blank, and next still asks for a province.
		TestServer.newSession();
		// The screen is built inside whileDown so its province request fails and the wheel gets no
		// data.
		AuthAty auth = TestServer.whileDown("card/getProvinces", () -> {
			AuthAty form = Robolectric.buildActivity(AuthAty.class).setup().get();
			pickProvince(form, R.id.auth_tv_bankAddress, "AuthAty", 0);
			return form;
		});
		type(auth, R.id.auth_et_name, "王五");
		type(auth, R.id.auth_et_idCard, CERT_NO);
		type(auth, R.id.auth_et_bankNo, "6222020000150501");
		auth.findViewById(R.id.auth_btn_next).performClick();
		assertEquals("请选择所属省份", ShadowToast.getTextOfLatestToast());

		// A province without cities is picked with a blank city.
		ProvinceDialog wheel = new ProvinceDialog();
		// A province with an empty cities array, to check the callback copes with no city.
		wheel.setProvinceJsonStr("[{\"provName\":\"香港\",\"provCode\":\"810000\",\"cities\":[]}]");
		final String[] picked = new String[1];
		// A one-element array, since the lambda can only write through a final reference.
		wheel.setCallBackListener(info -> picked[0] = info.get("proName") + "|" + info.get("cityName"));
		wheel.show(auth.getSupportFragmentManager(), "wheel");
		idle();
		wheel.getView().findViewById(R.id.province_btn_confirm).performClick();
		assertEquals("香港|", picked[0]);
	}

	@Test
	public void cardChecksRefuse() throws Exception {
		TestServer.login(PHONE + "04", SettingSteps.PASSWORD);
		Store.User user = user(PHONE + "04");
		giveCard(user, "6222020000150401");
		user.tradePwd = "135790";

		// ChangeCardAuthAty: an empty trade password.
		ChangeCardAuthAty check = Robolectric.buildActivity(ChangeCardAuthAty.class).setup().get();
		check.findViewById(R.id.change_card_btn).performClick();
		assertEquals("信息为空", error(check, R.id.change_card_et_password));

		// UpdateAuthAty: no card number, no province, a card no bank issues.
		UpdateAuthAty auth = Robolectric.buildActivity(UpdateAuthAty.class, new Intent()
				.putExtra("name", "张三").putExtra("cardNo", CERT_NO)).setup().get();
		auth.findViewById(R.id.update_auth_btn_next).performClick();
		assertEquals("信息不能为空", error(auth, R.id.update_auth_et_bankNo));
		// The number goes in first, so the province check is reached: an empty number is refused
		// on the field, then a missing province by toast, and only then is the card checked on the
		// server.
		type(auth, R.id.update_auth_et_bankNo, "6200000000150402");
		auth.findViewById(R.id.update_auth_btn_next).performClick();
		assertEquals("请选择所属省份", ShadowToast.getTextOfLatestToast());
		pickProvince(auth, R.id.update_auth_tv_bankAddress, "UpdateAuthAty", 2);
		auth.findViewById(R.id.update_auth_btn_next).performClick();
		TestServer.waitFor(() -> "暂不支持该银行卡，请核对卡号".equals(ShadowToast.getTextOfLatestToast()));

		// A known card goes on to BandCardAty, where a wrong SMS code binds nothing.
		type(auth, R.id.update_auth_et_bankNo, "6222020000150403");
		BandCardAty band = open(next(auth, R.id.update_auth_btn_next));
		smsCode(band, PHONE + "04");
		String code = TestServer.get().store.lastSms(PHONE + "04");
		// Whatever code was sent, the typed one is sure to differ from it.
		type(band, R.id.band_card_et_verCode, code.equals("000000") ? "111111" : "000000");
		band.findViewById(R.id.band_card_btn_finish).performClick();
		TestServer.waitFor(() -> "短信验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code leaves only the card given at the start.
		assertEquals(1, user.cards.size());

		// BankPhoneAty: the bank's phone must be a phone number.
		final BankPhoneAty phone = Robolectric.buildActivity(BankPhoneAty.class).setup().get();
		// BankPhoneAty opened without extras fills in the bound card after a reply; next is tapped
		// only once that has arrived.
		TestServer.waitFor(() -> text(phone, R.id.bank_phone_tv_bankName).equals("工商银行"));
		type(phone, R.id.bank_phone_et_phone, "12345");
		phone.findViewById(R.id.bank_phone_btn_next).performClick();
		TestServer.waitFor(() -> "请输入正确的银行预留手机号".equals(String.valueOf(error(phone, R.id.bank_phone_et_phone))));
	}
}
