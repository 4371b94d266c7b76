/*
 * Gathers shared values in an interface, so every field is implicitly public, static and final. It
 * covers SMS-code purpose and type codes, a data source code, result and screen codes,
 * stored-state keys, and texts and links for sharing.
 */
package com.elvavio.jxm.utils;

import com.elvavio.jxm.MyApplication;

public interface Constant {
    /** 短信验证码发送目的：注册 */
    String GETMSGCODE_DESTINATION_1 = "1";
    /** 短信验证码发送目的：忘记密码 */
    String GETMSGCODE_DESTINATION_2 = "2";
    /** 短信验证码发送目的：修改手机号-给原手机号 */
    String GETMSGCODE_DESTINATION_3 = "3";
    /** 短信验证码发送目的：修改手机号-给新手机号 */
    String GETMSGCODE_DESTINATION_4 = "4";
    /** 短信验证码发送目的：找回资金密码 */
    String GETMSGCODE_DESTINATION_5 = "5";
    /** 获取短信验证码类型：公共 */
    String GETMSGCODE_TYPE_1 = "1";
    /** 获取短信验证码类型：语音验证码type传“2” ；*/
    String GETMSGCODE_TYPE_2 = "2";

    /** 数据源 */
    String SOURCE = "04";

    // 调用成功
    int SUCCESS = 0;
    /** 登录超时 */
    int LinkOverTime = 999001;
    /** 更新登录信息 */
    int UPDATE_LOGIN = 1;
    /** 更新资金信息 */
    int UPDATE_MONEY = 2;
    /** 忘记密码 */
    int FORGET_MONEY = 3;
    /** 设置界面 */
    int SETTING = 4;

    // sp存登录状态
    String SP_KEY_LOGIN_STATE = "LOGIN_STATE";
    /**
     * Further stored-state keys alongside the login-state key; reading and writing must use the
     * same constant.
     */
    String SP_KEY_LOCAL_USER_INFO ="LOCAL_USER_INFO";
    String SP_KEY_LOGIN_ERR_STATE ="LOGIN_ERR_STATE";

    /**
     * 微信分享
     */
    String APP_ID = "YOUR_WECHAT_APP_ID";
    /**邀请好友*/
    String INVITE_TITLE = "我正式邀请你加入示例宝理财,秒拿微信现金红包";
    String INVITE_DESC = "示例宝提供7%-13%年化收益率的理财产品,首次投资秒送30元微信现金红包,身边的好友都抢疯了!";
    String INVITE_MARK = "invite";
    /** The invite link of the user logged in now. */
    static String inviteUrl() {
        // Built on every call from MyApplication.userInfo, so it reflects whoever is logged in at
        // that moment and requires userInfo to be set before the first call.
        return "http://m.finance.example/index.html#index?invitecode="+ MyApplication.userInfo.getInviteCode();
    }
    String INVITE_IMAGE_PATH = "http://m.finance.example/images/wx.png";
    /** 发现-分享 */
    String RED_TITLE = "我刚刚投资了示例宝理财，得到一个抵现礼包，快来抢啊！";
    String RED_DESC ="红包来了！示例宝理财，怎么开心怎么来!";
    String RED_MARK = "red";
    String RED_IMAGE_PATH = "http://m.finance.example/images/bonus_icon.jpg";
}
