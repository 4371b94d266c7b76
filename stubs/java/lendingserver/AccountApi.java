// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.util.Base64;

/**
 * Account paths: picture captcha, login, the three registration steps, the three login-password
 * reset steps, logout. Registration and reset keep their pending step in the session, as the app
 * sends only the SMS code in the last step.
 */
final class AccountApi {
	/** Login password: 6 to 16 letters and digits, at least one of each (the app's own rule). */
	static final String LOGIN_PWD_RULE = "^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}$";

	private AccountApi() {
	}

	static void register(LendingServer server) {
		server.route("user/getCaptcha", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return getCaptcha(call);
			}
		});
		server.route("user/login", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return login(call);
			}
		});
		server.route("user/registerCheck", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return registerCheck(call);
			}
		});
		server.route("user/registerSms", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return registerSms(call);
			}
		});
		server.route("user/register", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return registerUser(call);
			}
		});
		server.route("user/loginPwdResetCheck", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return resetCheck(call);
			}
		});
		server.route("user/loginPwdResetSms", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return resetSms(call);
			}
		});
		server.route("user/resetLoginPwd", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				return resetPassword(call);
			}
		});
		server.route("user/logout", new Endpoint() {
			@Override
			public Reply handle(Call call) {
				call.logout();
				return Reply.ok("已退出登录", null);
			}
		});
	}

	/** data.captchaData: standard Base64 of a PNG; the answer stays in the session. */
	static Reply getCaptcha(Call call) {
		Store.Session session = call.session();
		String text = call.store.newCaptcha(session);
		String png = Base64.getEncoder().encodeToString(Captcha.png(text, call.store.random));
		return Reply.ok(Reply.map("captchaData", png));
	}

	/** userId, loginPwd, captcha (needed only after a failed attempt in this session or for this user). */
	static Reply login(Call call) {
		Store store = call.store;
		Store.Session session = call.session();
		String phone = call.param("userId", "");
		String password = call.param("loginPwd");
		Store.User user = store.user(phone);
		if (session.loginFailed || (user != null && user.loginFailed)) {
			String captcha = call.param("captcha", "");
			if (captcha.isEmpty()) {
				session.captcha = null;
				return Reply.fail(Reply.BAD_CAPTCHA, "请输入图形验证码");
			}
			if (!session.takeCaptcha(captcha)) {
				return Reply.fail(Reply.BAD_CAPTCHA, "图形验证码错误");
			}
		}
		if (user == null) {
			session.loginFailed = true;
			return Reply.fail(Reply.BAD_PHONE, isPhone(phone) ? "该手机号未注册" : "手机号格式不正确");
		}
		if (password == null || !password.equals(user.loginPwd)) {
			session.loginFailed = true;
			user.loginFailed = true;
			return Reply.fail(Reply.BAD_PASSWORD, "密码错误");
		}
		user.loginFailed = false;
		call.login(user);
		return Reply.ok("登录成功", Reply.map(
				"userId", user.phone,
				"role", user.role,
				"inviteCode", user.inviteCode,
				"bindResultMsg", ""));
	}

	/** userId, loginPwd, inviteCode (optional), msgCaptcha (the picture captcha). */
	static Reply registerCheck(Call call) {
		Store store = call.store;
		Store.Session session = call.session();
		session.reg = null;
		if (!session.takeCaptcha(call.param("msgCaptcha"))) {
			return Reply.fail(Reply.BAD_CAPTCHA, "图形验证码错误");
		}
		String phone = call.param("userId", "");
		if (!isPhone(phone)) {
			return Reply.fail(Reply.BAD_PHONE, "手机号格式不正确");
		}
		if (store.user(phone) != null) {
			return Reply.fail(Reply.BAD_PHONE, "该手机号已注册");
		}
		String password = call.param("loginPwd");
		if (password == null || !password.matches(LOGIN_PWD_RULE)) {
			return Reply.fail(Reply.BAD_PASSWORD, "密码须为6-16位字母和数字的组合");
		}
		String inviteCode = call.param("inviteCode", "");
		Store.User inviter = null;
		if (!inviteCode.isEmpty()) {
			inviter = store.userByInviteCode(inviteCode);
			if (inviter == null) {
				return Reply.fail(Reply.BAD_INVITE, "邀请码不存在");
			}
		}
		session.reg = new Store.Pending(phone, password, inviter == null ? null : inviter.phone);
		return Reply.ok("校验通过", null);
	}

	/** Sends the code for the registration checked in this session. */
	static Reply registerSms(Call call) {
		Store.Session session = call.sessionIfAny();
		if (session == null || session.reg == null) {
			return Reply.fail(Reply.NO_STEP, "请先填写注册信息");
		}
		session.reg.sms = call.store.sendSms(session.reg.phone, "register");
		return Reply.ok("验证码已发送", null);
	}

	/** smsCode: completes the registration checked in this session. */
	static Reply registerUser(Call call) {
		Store store = call.store;
		Store.Session session = call.sessionIfAny();
		if (session == null || session.reg == null) {
			return Reply.fail(Reply.NO_STEP, "请先填写注册信息");
		}
		Store.Pending reg = session.reg;
		Reply refused = checkSms(reg, call.param("smsCode"), store.now());
		if (refused != null) {
			return refused;
		}
		if (store.user(reg.phone) != null) {
			session.reg = null;
			return Reply.fail(Reply.BAD_PHONE, "该手机号已注册");
		}
		Store.User user = store.addUser(reg.phone, reg.password);
		if (reg.invitedBy != null && store.user(reg.invitedBy) != null) {
			user.invitedBy = reg.invitedBy;
		}
		session.reg = null;
		return Reply.ok("注册成功，请登录", Reply.map("userId", user.phone));
	}

	/** mobile, newPassword, picCaptcha. */
	static Reply resetCheck(Call call) {
		Store store = call.store;
		Store.Session session = call.session();
		session.reset = null;
		if (!session.takeCaptcha(call.param("picCaptcha"))) {
			return Reply.fail(Reply.BAD_CAPTCHA, "图形验证码错误");
		}
		String phone = call.param("mobile", "");
		if (!isPhone(phone)) {
			return Reply.fail(Reply.BAD_PHONE, "手机号格式不正确");
		}
		if (store.user(phone) == null) {
			return Reply.fail(Reply.BAD_PHONE, "该手机号未注册");
		}
		String password = call.param("newPassword");
		if (password == null || !password.matches(LOGIN_PWD_RULE)) {
			return Reply.fail(Reply.BAD_PASSWORD, "密码须为6-16位字母和数字的组合");
		}
		session.reset = new Store.Pending(phone, password, null);
		return Reply.ok("校验通过", null);
	}

	static Reply resetSms(Call call) {
		Store.Session session = call.sessionIfAny();
		if (session == null || session.reset == null) {
			return Reply.fail(Reply.NO_STEP, "请先填写找回密码信息");
		}
		session.reset.sms = call.store.sendSms(session.reset.phone, "resetLoginPwd");
		return Reply.ok("验证码已发送", null);
	}

	/** msgCaptcha: the SMS code; sets the new password kept by the check. */
	static Reply resetPassword(Call call) {
		Store store = call.store;
		Store.Session session = call.sessionIfAny();
		if (session == null || session.reset == null) {
			return Reply.fail(Reply.NO_STEP, "请先填写找回密码信息");
		}
		Store.Pending reset = session.reset;
		Reply refused = checkSms(reset, call.param("msgCaptcha"), store.now());
		if (refused != null) {
			return refused;
		}
		Store.User user = store.user(reset.phone);
		session.reset = null;
		if (user == null) {
			return Reply.fail(Reply.BAD_PHONE, "该手机号未注册");
		}
		user.loginPwd = reset.password;
		user.loginFailed = false;
		return Reply.ok("密码重置成功，请登录", null);
	}

	/** null when the code is the one sent for this step and still valid, else the refusal. */
	private static Reply checkSms(Store.Pending pending, String code, long now) {
		if (pending.sms == null) {
			return Reply.fail(Reply.BAD_SMS, "请先获取短信验证码");
		}
		if (code == null || code.trim().isEmpty()) {
			return Reply.fail(Reply.BAD_SMS, "请输入短信验证码");
		}
		if (!pending.sms.matches(code)) {
			return Reply.fail(Reply.BAD_SMS, "短信验证码错误");
		}
		if (pending.sms.expired(now)) {
			return Reply.fail(Reply.BAD_SMS, "短信验证码已过期，请重新获取");
		}
		return null;
	}

	/** 11 digits starting with 1. */
	static boolean isPhone(String phone) {
		return phone != null && phone.matches("^1[0-9]{10}$");
	}
}
