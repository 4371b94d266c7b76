// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

/**
 * Account security paths (UserInfoAty, PasswordAty): whether a card and a trade password exist,
 * the login-password change, the trade-password change, its first setting, and its reset by
 * identity number and SMS code (user/getMsgCode destination 4), which hands out a one-time token
 * kept in the session.
 */
final class SettingApi {
	/** Trade password: six digits (the app's own rule). */
	static final String TRADE_PWD_RULE = "^[0-9]{6}$";
	/** Session attribute holding the token of a passed reset check. */
	static final String RESET_TOKEN = "resetTradePwdToken";
	/** user/getMsgCode destination PasswordAty sends for the reset. */
	static final String RESET_DESTINATION = "4";

	private SettingApi() {
	}

	static void register(LendingServer server) {
		server.route("userInfo/isSetedTradePwd", SettingApi::isSetedTradePwd);
		server.route("userInfo/modifyPassword", SettingApi::modifyPassword);
		server.route("userInfo/modifyTradePwd", SettingApi::modifyTradePwd);
		server.route("card/setTransactPwd", SettingApi::setTransactPwd);
		server.route("userInfo/checkForResetTradePwd", SettingApi::checkForReset);
		server.route("userInfo/resetTradePwd", SettingApi::resetTradePwd);
	}

	/** 110001 without a card, else 110009 without a trade password, else 0. */
	static Reply isSetedTradePwd(Call call) {
		Store.User user = call.user();
		if (user.cards.isEmpty()) {
			return Reply.fail(Reply.NO_CARD, "未绑定银行卡");
		}
		if (user.tradePwd == null) {
			return Reply.fail(Reply.NO_TRADE_PWD, "未设置交易密码");
		}
		return Reply.ok("已设置交易密码", null);
	}

	/** oldPwd must be the login password; newPwd follows the login-password rule. */
	static Reply modifyPassword(Call call) {
		Store.User user = call.user();
		if (!user.loginPwd.equals(call.param("oldPwd"))) {
			return Reply.fail(Reply.BAD_PASSWORD, "原登录密码错误");
		}
		String password = call.param("newPwd", "");
		if (!password.matches(AccountApi.LOGIN_PWD_RULE)) {
			return Reply.fail(Reply.BAD_PASSWORD, "密码须为6-16位字母和数字的组合");
		}
		user.loginPwd = password;
		return Reply.ok("修改登录密码成功", null);
	}

	/** oldPwd must be the trade password; newPwd six digits. */
	static Reply modifyTradePwd(Call call) {
		Store.User user = call.user();
		if (user.tradePwd == null) {
			return Reply.fail(Reply.NO_TRADE_PWD, "未设置交易密码");
		}
		if (!user.tradePwd.equals(call.param("oldPwd"))) {
			return Reply.fail(Reply.BAD_PASSWORD, "原交易密码错误");
		}
		return setTradePwd(user, call.param("newPwd", ""), "修改交易密码成功");
	}

	/** transactPwd: the first trade password, once a card is bound. */
	static Reply setTransactPwd(Call call) {
		Store.User user = call.user();
		if (user.cards.isEmpty()) {
			return Reply.fail(Reply.NO_CARD, "请先绑定银行卡");
		}
		if (user.tradePwd != null) {
			return Reply.fail(Reply.FAIL, "交易密码已设置");
		}
		return setTradePwd(user, call.param("transactPwd", ""), "设置交易密码成功");
	}

	/** idNo of the card holder and msgCode of user/getMsgCode destination 4; data.token. */
	static Reply checkForReset(Call call) {
		Store.User user = call.user();
		Store.Session session = call.session();
		session.attrs.remove(RESET_TOKEN);
		if (user.certNo == null) {
			return Reply.fail(Reply.NO_CARD, "未完成实名绑卡");
		}
		if (!user.certNo.equalsIgnoreCase(call.param("idNo", ""))) {
			return Reply.fail(Reply.FAIL, "身份证号与实名信息不符");
		}
		Reply refused = OrderApi.checkMsgCode(call, RESET_DESTINATION, call.param("msgCode"));
		if (refused != null) {
			return refused;
		}
		OrderApi.useMsgCode(call, RESET_DESTINATION);
		String token = call.store.randomText(24);
		session.attrs.put(RESET_TOKEN, token);
		return Reply.ok("验证通过", Reply.map("token", token));
	}

	/** tradePassword with the token of checkForResetTradePwd (single use). */
	static Reply resetTradePwd(Call call) {
		Store.User user = call.user();
		Store.Session session = call.session();
		Object token = session.attrs.get(RESET_TOKEN);
		if (token == null || !token.equals(call.param("token"))) {
			return Reply.fail(Reply.NO_STEP, "请先验证身份");
		}
		Reply reply = setTradePwd(user, call.param("tradePassword", ""), "重置交易密码成功");
		if (reply.ret == Reply.OK) {
			session.attrs.remove(RESET_TOKEN);
		}
		return reply;
	}

	private static Reply setTradePwd(Store.User user, String password, String msg) {
		if (!password.matches(TRADE_PWD_RULE)) {
			return Reply.fail(Reply.BAD_PASSWORD, "交易密码须为6位数字");
		}
		user.tradePwd = password;
		return Reply.ok(msg, null);
	}
}
