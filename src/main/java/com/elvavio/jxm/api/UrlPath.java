/*
 * Holds the relative API method paths and an HTML page shell as constants. The paths have no
 * leading slash and are appended to HttpUtil.API by requestGetJson, post and get. For example, the
 * reset flow in ForgetAty and ForgetNextAty posts to LOGINPWDRESETCHECK and then RESETLOGINPWD.
 * htmlStart and htmlEnd are two halves of one page, meant to be joined with markup in between.
 */
package com.elvavio.jxm.api;

/**
 * Fields in an interface are implicitly public, static and final, so the explicit modifiers here
 * change nothing.
 */
public interface UrlPath {
	/**
	 * 首页
	 */
	public static final String LIST = "product/list";
	public static final String DETAIL = "product/detail";
	public static final String INVESTRECORD = "product/investRecord"; //出借记录
	public static final String GETCONTRACT = "product/getContract"; //出借协议
	/**
	 * Grouped with the product paths but served under the bindcard prefix, like GETBANKBYBIN
	 * below.
	 */
	public static final String REALSTATUSCHECK = "bindcard/realStatusCheck";

	/**
	 * 账号信息
	 */
	public static final String LOGIN = "user/login";
	public static final String LOGOUT = "user/logout";
	public static final String REGISTERCHECK = "user/registerCheck";
	public static final String REGISTERSMS = "user/registerSms";
	public static final String GETMSGCODE = "user/getMsgCode"; //短信验证码发送
	public static final String REGISTER = "user/register"; //立即注册
	public static final String INFO = "user/info";
	/**
	 * ForgetAty reads the image from data.captchaData in the response as Base64 and decodes it
	 * into a bitmap.
	 */
	public static final String GETCAPTCHA = "user/getCaptcha"; //获取图形验证码
	/**
	 * ForgetNextAty sends this as a GET that carries no mobile number, only the source parameter
	 * that HttpUtil adds.
	 */
	public static final String LOGINPWDRESETSMS = "user/loginPwdResetSms"; //短信验证码发送
	/**
	 * ForgetAty posts mobile, newPassword and picCaptcha here; a ret equal to Constant.SUCCESS
	 * moves on to ForgetNextAty.
	 */
	public static final String LOGINPWDRESETCHECK = "user/loginPwdResetCheck"; //修改密码环节一
	/**
	 * ForgetNextAty posts only msgCaptcha here; the phone and new password went with the earlier
	 * check call through the same cookie-holding client.
	 */
	public static final String RESETLOGINPWD = "user/resetLoginPwd"; //修改密码环节二
	public static final String MYBANKCARD = "user/myBankCard"; //我的银行卡


	/**
	 * 个人账户
	 */
	public static final String MYPROPERTY = "userInfo/myProperty"; //我的资产
	public static final String SENDEDCHANGE = "userInfo/sendedChange"; //收益明细
	public static final String ORDERLIST = "userInfo/orderList"; //出借记录
	public static final String MYINVITE = "userInfo/myInvite"; //邀请记录
	public static final String HISTORYORDER = "userInfo/historyOrder"; //历史出借订单
	public static final String ISSETEDTRADEPWD = "userInfo/isSetedTradePwd"; //判断是否设置交易密码
	public static final String MYCHANGE = "userInfo/myChange"; //零钱管理
	public static final String CHECKFORRESETTRADEPWD = "userInfo/checkForResetTradePwd"; //重置交易密码前判断
	public static final String RESETTRADEPWD = "userInfo/resetTradePwd"; //重置交易密码
	public static final String MODIFYTRADEPWD = "userInfo/modifyTradePwd"; //修改交易密码
	public static final String MODIFYPASSWORD = "userInfo/modifyPassword"; //修改登录验证密码
	public static final String GETORDERINFO = "userInfo/getOrderInfo"; //合同下载

	/**
	 * 绑定银行卡
	 */
	public static final String GETPROVINCES = "card/getProvinces";
	public static final String GETBANKBYBIN = "bindcard/getBankByBin"; //根据卡前6位获取银行信息
	public static final String BINDCARD = "bindcard/bindCard";
	public static final String GETBINDCARDMSG = "bindcard/getBindCardMsg";
	public static final String CHECKBINDCARDMSG = "bindcard/checkBindCardMsg";
	/**
	 * Uses the card prefix, while the binding steps above use bindcard; the prefix is part of the
	 * path sent to the server.
	 */
	public static final String SETTRANSACTPWD = "card/setTransactPwd";
	public static final String GETBANKINFO = "card/getBankInfo";

	/**
	 * 购买
	 */
	public static final String TOINVESTCONFIRM = "order/toInvestConfirm";// 购买确认
	public static final String CREATEORDER = "order/createOrder";
	/**
	 * The trade password check sits under the chinapay prefix, not order.
	 */
	public static final String CHECKTRADEPWD = "chinapay/checkTradePwd";
	public static final String CHECKORDER = "order/checkOrder";
	public static final String PAYORDER = "order/payOrder";
	public static final String REALCHECK = "chinapay/getSignature"; // 密码控件第一次认证
	public static final String CHANGECHECK = "chinapay/changeCheck"; // 二次认证

	/**
	 * 网站页面HTML
	 */
	public static final String htmlStart = "<!DOCTYPE html>\n"
			+ "<html data-design-width=\"640\">\n" + "\n"
			+ "<head>\n"
			+ "    <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"
			+ "    <meta charset=\"utf-8\">\n"
			+ "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">\n"
			+ "    <meta content=\"yes\" name=\"apple-mobile-web-app-capable\">\n"
			+ "    <meta content=\"yes\" name=\"apple-touch-fullscreen\">\n"
			+ "    <meta content=\"telephone=no,email=no\" name=\"format-detection\">\n"
			+ "    <link href=\"favicon.ico\" type=\"image/x-icon\" rel=icon>\n"
			+ "    <link rel=\"stylesheet\" href=\"./css/hih5/base.css\">\n"
			+ "    <link rel=\"stylesheet\" href=\"./css/jxm/main.css?v=1.04\">\n"
			+ "    <title>加薪猫</title>\n"
			+ "    <body>\n"
			+ "        <header id=\"header\"></header>\n"
			+ "        <section id=\"container\"></section>\n"
			+ "        <footer id=\"footer\"></footer>\n"
			+ "        <section id=\"hiui\"></section>\n"
			+ "        <script type=\"text/javascript\" src=\"./js/hih5/hih5.js\"></script>\n"
			+ "        <script type=\"text/javascript\" src=\"./js/hih5/require.js\"></script>\n"
			+ "        <script type=\"text/javascript\" src=\"./js/jxm/config/config.js\"></script>\n"
			+ "        <script type=\"text/javascript\">\n"
			+ "            App.start(window.global_config)\n"
			+ "        </script>";
	/**
	 * htmlStart stops inside the open body element, after the inline start script, so content goes
	 * between it and htmlEnd, which closes body and html. Its stylesheet and script links are
	 * relative, so they resolve against the base URL the page is loaded with.
	 */
	public static final String htmlEnd = "</body>\n"
			+ "</html>";

}
