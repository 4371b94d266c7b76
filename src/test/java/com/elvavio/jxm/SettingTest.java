/*
 * Drives the app's settings tab and the account-security password forms under Robolectric against
 * the in-process lending server, checking both what the screens show and what the server stores
 * afterwards. Each test logs in its own user, edits that user's record at the server to choose
 * which account-security type and which form appear, and then types into the form and clicks its
 * button. Form checks are read from the fields' errors after the main looper idles. Server answers
 * are read from the toast, which is awaited with TestServer.waitFor.
 */
package com.elvavio.jxm;

import static com.elvavio.jxm.SettingSteps.error;
import static com.elvavio.jxm.SettingSteps.giveCard;
import static com.elvavio.jxm.SettingSteps.idle;
import static com.elvavio.jxm.SettingSteps.next;
import static com.elvavio.jxm.SettingSteps.open;
import static com.elvavio.jxm.SettingSteps.settings;
import static com.elvavio.jxm.SettingSteps.type;
import static com.elvavio.jxm.SettingSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.WebViewAty;
import com.elvavio.jxm.aty.setting.MyCardAty;
import com.elvavio.jxm.aty.setting.PasswordAty;
import com.elvavio.jxm.aty.setting.UserInfoAty;
import com.elvavio.jxm.dialog.CallPhoneDialog;

import lendingserver.Store;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The setting tab, and the four password forms of account security. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Nine digits; each test appends its own two-digit suffix, making an 11-digit number such as
	 * 13800061401, so its user stays apart from users that other tests add to the same server.
	 */
	private static final String PHONE = "138000614";

	@Before
	public void setUp() {
		// Starts the server before any activity is built, so the app's API address already points
		// at it.
		TestServer.get();
	}

	/** Logs in, gives the user the state, and opens account security's row as a user would. */
	private static PasswordAty form(String phone, boolean card, String tradePwd, int row) throws Exception {
		// The user record returned next is the server's live object, so changing its fields
		// changes what the server answers from then on.
		MainAty main = settings(phone);
		Store.User user = user(phone);
		if (card) {
			// A 16-digit card number built from the phone, e.g. 13800061402 gives 62220200 +
			// 00061402 = 6222020000061402.
			giveCard(user, "62220200" + phone.substring(3));
		}
		// Set before the account-security row is tapped, since that tap asks the server whether a
		// trade password exists and picks the screen from the answer.
		user.tradePwd = tradePwd;
		UserInfoAty info = open(next(main, R.id.setting_userinfo));
		return open(next(info, row));
	}

	private static void click(PasswordAty form, int id) {
		form.findViewById(id).performClick();
		// Idling lets the form's synchronous field checks run and show their errors before the
		// caller reads them.
		idle();
	}

	/** Clicks and waits for the server's answer, which a toast shows. */
	private static String answer(PasswordAty form, int id) throws Exception {
		// Clears any earlier toast so that an old message cannot end the wait at once.
		ShadowToast.reset();
		form.findViewById(id).performClick();
		// Runs the main looper until a toast appears, giving up with an AssertionError after ten
		// seconds.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the row while its request breaks off, as when the network fails: the row takes taps again. */
	private static void failedTap(MainAty main, int row, String path) throws Exception {
		// The path is unreachable only while the click runs and the app's request settles; the
		// path is restored afterwards even if the click throws.
		TestServer.whileDown(path, () -> main.findViewById(row).performClick());
		// The row must take taps again after the failure, or the next tap in the test would do
		// nothing.
		assertTrue(main.findViewById(row).isClickable());
	}

	@Test
	public void settingRowsOpenTheirScreens() throws Exception {
		MainAty main = settings(PHONE + "01");
		Store.User user = user(PHONE + "01");

		// 账号安全: the type follows the server's answer, 110001, 110009 or 0.
		failedTap(main, R.id.setting_userinfo, "userInfo/isSetedTradePwd");
		// No card and no trade password yet, so the answer maps to type 3.
		Intent info = next(main, R.id.setting_userinfo);
		assertEquals(UserInfoAty.class.getName(), info.getComponent().getClassName());
		// The default of 0 makes a missing extra fail this check, because 0 is never one of the
		// three types.
		assertEquals(3, info.getIntExtra("type", 0));
		assertEquals("未绑卡", info.getStringExtra("typeName"));
		giveCard(user, "6222020000140101");
		// With a card but still no trade password, the same row now gives type 2.
		info = next(main, R.id.setting_userinfo);
		assertEquals(2, info.getIntExtra("type", 0));
		assertEquals("未设置", info.getStringExtra("typeName"));
		user.tradePwd = "123456";
		// Setting the trade password straight on the server record is enough to move the row to
		// type 1, without going through a form.
		assertEquals(1, next(main, R.id.setting_userinfo).getIntExtra("type", 0));

		// 我的银行卡: MyCardAty with the server's card list.
		failedTap(main, R.id.setting_mycard, "user/myBankCard");
		Intent cards = next(main, R.id.setting_mycard);
		assertEquals(MyCardAty.class.getName(), cards.getComponent().getClassName());
		// The list carries the card added above, shown with only its first and last four digits:
		// 6222020000140101 gives 6222 **** **** 0101.
		assertEquals("6222 **** **** 0101", new JSONArray(cards.getStringExtra("data"))
				.getJSONObject(0).getString("cardNo"));

		// 客服电话: the dialog's confirm opens the dialer on the service number.
		main.findViewById(R.id.setting_call_phone).performClick();
		idle();
		// The dialog is found under MainAty.TAG, the tag that MainAty's click used to show it.
		CallPhoneDialog dialog = (CallPhoneDialog) main.getSupportFragmentManager().findFragmentByTag(MainAty.TAG);
		dialog.getView().findViewById(R.id.call_phone_btn_confirm).performClick();
		// Confirm starts a dial intent and does not place a call; the number is the app's
		// call_phone string resource.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + main.getString(R.string.call_phone), dial.getDataString());

		// 关于: the about page.
		WebViewAty about = open(next(main, R.id.setting_about));
		// The shadow WebView records the last URL it was asked to load, so nothing is fetched.
		assertEquals("http://m.app.example/index.html#about_us",
				shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void changeLoginPassword() throws Exception {
		// No card and no trade password are needed here; the login-password row is the one that
		// gets opened.
		PasswordAty form = form(PHONE + "02", false, null, R.id.user_info_btn_updateLoginPsd);
		type(form, R.id.password_login_et_old, SettingSteps.PASSWORD);
		type(form, R.id.password_login_et_new, "xyz789");
		type(form, R.id.password_login_et_confirm, "xyz789");
		// The new password mixes letters and digits, so it passes the form's format check and the
		// server's.
		assertEquals("修改登录密码成功", answer(form, R.id.password_updateLogin_btn_confirm));
		assertEquals("xyz789", user(PHONE + "02").loginPwd);
	}

	@Test
	public void loginPasswordFormRefuses() throws Exception {
		PasswordAty form = form(PHONE + "03", false, null, R.id.user_info_btn_updateLoginPsd);
		// Clicking with every field empty stops at the first field's check, and no request is
		// sent.
		click(form, R.id.password_updateLogin_btn_confirm);
		assertEquals("原始密码不能为空", error(form, R.id.password_login_et_old));
		type(form, R.id.password_login_et_old, "wrong9");
		type(form, R.id.password_login_et_new, "abcdef");
		type(form, R.id.password_login_et_confirm, "abcdef");
		click(form, R.id.password_updateLogin_btn_confirm);
		// A password of letters only fails the format check, while abc456 below passes it.
		assertEquals("密码格式不对", error(form, R.id.password_login_et_new));
		type(form, R.id.password_login_et_new, "abc456");
		click(form, R.id.password_updateLogin_btn_confirm);
		// The confirm field still holds abcdef, which no longer matches the new abc456.
		assertEquals("两次密码不一致", error(form, R.id.password_login_et_confirm));
		// A wrong old password reaches the server, which refuses it.
		type(form, R.id.password_login_et_confirm, "abc456");
		assertEquals("原登录密码错误", answer(form, R.id.password_updateLogin_btn_confirm));
		// The refused request must leave the stored password as it was at login.
		assertEquals(SettingSteps.PASSWORD, user(PHONE + "03").loginPwd);
		// After a refusal the form stays open so the user can correct it.
		assertFalse(form.isFinishing());
	}

	@Test
	public void changeTradePassword() throws Exception {
		// A card plus an existing trade password gives type 1, so this row opens the change form;
		// in setTradePassword the same row opens the set form.
		PasswordAty form = form(PHONE + "04", true, "111111", R.id.user_info_ll_updateMoneyPsd);
		type(form, R.id.password_money_et_old, "111111");
		type(form, R.id.password_money_et_new, "222222");
		type(form, R.id.password_money_et_confirm, "222222");
		assertEquals("修改交易密码成功", answer(form, R.id.password_updateMoney_btn_confirm));
		assertEquals("222222", user(PHONE + "04").tradePwd);
	}

	@Test
	public void resetTradePasswordBySms() throws Exception {
		final PasswordAty form = form(PHONE + "05", true, "111111", R.id.user_info_btn_forgetMoneyPsd);
		type(form, R.id.password_et_idCard, SettingSteps.CERT_NO);
		assertEquals("验证码已发送", answer(form, R.id.password_btn_getVerCode));
		// The SMS code is read from the server's store, which keeps the last code sent to each
		// phone.
		type(form, R.id.password_et_verCode, TestServer.get().store.lastSms(PHONE + "05"));
		form.findViewById(R.id.password_forget_btn_next).performClick();
		// The second step, with the new-password fields, appears only once the server accepts the
		// code and the identity number.
		TestServer.waitFor(() -> form.findViewById(R.id.password_forget_two).getVisibility() == View.VISIBLE);
		type(form, R.id.password_forget_et_new, "333333");
		type(form, R.id.password_forget_et_confirm, "333333");
		assertEquals("重置交易密码成功", answer(form, R.id.password_forget_btn_confirm));
		assertEquals("333333", user(PHONE + "05").tradePwd);
	}

	@Test
	public void setTradePassword() throws Exception {
		PasswordAty form = form(PHONE + "06", true, null, R.id.user_info_ll_updateMoneyPsd);
		type(form, R.id.password_setting_et_new, "444444");
		type(form, R.id.password_setting_et_confirm, "444444");
		assertEquals("设置交易密码成功", answer(form, R.id.password_setting_btn_confirm));
		assertEquals("444444", user(PHONE + "06").tradePwd);
	}

	@Test
	public void tradePasswordFormsRefuse() throws Exception {
		// Type 2: a wrong old trade password.
		PasswordAty form = form(PHONE + "07", true, "111111", R.id.user_info_ll_updateMoneyPsd);
		type(form, R.id.password_money_et_old, "999999");
		type(form, R.id.password_money_et_new, "222222");
		type(form, R.id.password_money_et_confirm, "222222");
		assertEquals("原交易密码错误", answer(form, R.id.password_updateMoney_btn_confirm));

		// Type 3: a wrong SMS code, then a wrong identity number; step two stays hidden.
		ActivityController<UserInfoAty> security = Robolectric.buildActivity(UserInfoAty.class,
				new Intent(form, UserInfoAty.class).putExtra("type", 1).putExtra("typeName", "已设置")).setup();
		// The form is opened from an account-security screen built directly with type 1 extras, so
		// this screen can be paused and resumed around the form.
		form = open(next(security.get(), R.id.user_info_btn_forgetMoneyPsd));
		// Pausing stands for leaving account security while the form is in front; the resume below
		// then checks the entry on return.
		security.pause();
		type(form, R.id.password_et_idCard, SettingSteps.CERT_NO);
		answer(form, R.id.password_btn_getVerCode);
		String code = TestServer.get().store.lastSms(PHONE + "07");
		// Picks a code that cannot match: if the sent code is 000000 the test types 111111,
		// otherwise 000000.
		type(form, R.id.password_et_verCode, code.equals("000000") ? "111111" : "000000");
		assertEquals("短信验证码错误", answer(form, R.id.password_forget_btn_next));
		// The correct code with an identity number unlike the user's gets past the SMS check and
		// is refused at the identity check.
		type(form, R.id.password_et_idCard, "110105199001011234");
		type(form, R.id.password_et_verCode, code);
		assertEquals("身份证号与实名信息不符", answer(form, R.id.password_forget_btn_next));
		assertEquals(View.GONE, form.findViewById(R.id.password_forget_two).getVisibility());
		assertEquals("111111", user(PHONE + "07").tradePwd);

		// Back on account security, the forgot entry takes taps again.
		security.resume();
		assertTrue(security.get().findViewById(R.id.user_info_btn_forgetMoneyPsd).isClickable());

		// Type 4: six digits only, checked before any request.
		user(PHONE + "07").tradePwd = null;
		UserInfoAty info = open(new Intent(form, UserInfoAty.class).putExtra("type", 2).putExtra("typeName", "未设置"));
		form = open(next(info, R.id.user_info_ll_updateMoneyPsd));
		// A letter in the sixth place fails the six-digit rule, so the click sets an error and
		// sends no request.
		type(form, R.id.password_setting_et_new, "12345a");
		type(form, R.id.password_setting_et_confirm, "12345a");
		click(form, R.id.password_setting_btn_confirm);
		assertEquals("密码格式不对", error(form, R.id.password_setting_et_new));
		assertNull(user(PHONE + "07").tradePwd);
	}
}
