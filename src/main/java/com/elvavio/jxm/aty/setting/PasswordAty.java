/*
 * Handles four password flows on one screen, chosen by the "type" intent extra: changing the login
 * password, changing the trade password, setting a trade password, and a two-step reset of a
 * forgotten trade password. onCreate reads the mode, then initView shows the matching layout panel
 * and binds only that panel's inputs, so the EditText fields of every other mode stay null. Taps
 * arrive in onClick, which reads the inputs, runs a per-mode validator that marks the first bad
 * field, and posts the values through HttpUtil. Except for the verification-code request, every
 * reply is sorted by its "ret" code into success (close the screen), expired session (restart at
 * StartAty) or a shown server message. The forgot flow also shares a countdown timer and a server
 * token across its two steps.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.StringUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordAty extends BaseAty {

    /**
     * Mode read from the intent; it stays 0 when the extra is absent, and initView only reacts
     * when it equals one of the four mode constants.
     */
    private int mType;
    /**
     * Send-code control that also shows the countdown; it is bound only in the forgot mode.
     */
    private TextView btnGetVerCode;
    /**
     * One panel per mode; the forgot flow uses two, swapping One for Two once the server accepts
     * the ID card number and code.
     */
    private LinearLayout llForgetMoneyOne = null;
    private LinearLayout llForgetMoneyTwo = null;
    private LinearLayout llUpdateLogin = null;
    private LinearLayout llUpdateMoney = null;
    private LinearLayout llSettingMoney = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_password);
        // getIntentParams must run before initView, because initView's switch reads mType.
        getIntentParams();
        initView();
    }

    /**
     * Leaves mType at its field default of 0 when there is no intent or no "type" extra.
     */
    private void getIntentParams() {
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("type")) {
            mType = intent.getIntExtra("type", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown exists only in the forgot-password mode.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each button id to one action. Each action reads inputs bound by its own mode's init
        // method, and those fields are null in every other mode.
        switch (v.getId()) {
            case R.id.password_btn_getVerCode:
                sendVerificationCode();
                break;
            case R.id.password_forget_btn_next:
                forgetMoneyOne();
                break;
            case R.id.password_forget_btn_confirm:
                forgetMoneyTwo();
                break;
            case R.id.password_setting_btn_confirm:
                setting();
                break;
            case R.id.password_updateLogin_btn_confirm:
                updateLogin();
                break;
            case R.id.password_updateMoney_btn_confirm:
                updateMoney();
                break;
        }
    }

    @Override
    protected void initView() {
        llForgetMoneyOne = (LinearLayout) findViewById(R.id.password_forget_one);
        llForgetMoneyTwo = (LinearLayout) findViewById(R.id.password_forget_two);
        llUpdateLogin = (LinearLayout) findViewById(R.id.password_updateLogin);
        llUpdateMoney = (LinearLayout) findViewById(R.id.password_updateMoney);
        llSettingMoney = (LinearLayout) findViewById(R.id.password_setting);
        // 1: update login password, 2: update trade password, 3: forgot trade password, 4: set trade password
        switch (mType) {
            case Constant.UPDATE_LOGIN:
                setTitle(R.string.password_title_updateLogin);
                llUpdateLogin.setVisibility(View.VISIBLE);
                initUpdateLogin();
                break;
            case Constant.UPDATE_MONEY:
                setTitle(R.string.password_title_updateMoney);
                llUpdateMoney.setVisibility(View.VISIBLE);
                initUpdateMoney();
                break;
            case Constant.FORGET_MONEY:
                setTitle(R.string.password_title_forgetMoney);
                llForgetMoneyOne.setVisibility(View.VISIBLE);
                initForgetMoneyOne();
                break;
            case Constant.SETTING:
                setTitle("设置交易密码");
                llSettingMoney.setVisibility(View.VISIBLE);
                initSetting();
                break;
        }
    }

    /**
     * Login-password inputs and the text last read from them; they are bound only in the
     * update-login mode.
     */
    private EditText etLoginOld;
    private String mLoginOld = "";
    private EditText etLoginNew;
    private String mLoginNew = "";
    private EditText etLoginConfirm;
    private String mLoginConfirm = "";

    private void initUpdateLogin() {
        etLoginOld = (EditText) findViewById(R.id.password_login_et_old);
        etLoginNew = (EditText) findViewById(R.id.password_login_et_new);
        etLoginConfirm = (EditText) findViewById(R.id.password_login_et_confirm);
    }

    /**
     * Copies the three inputs into fields, validates them, then posts the old and new password.
     * The confirm value is only checked locally and is never sent.
     */
    private void updateLogin() {
        mLoginOld = etLoginOld.getText().toString();
        mLoginNew = etLoginNew.getText().toString();
        mLoginConfirm = etLoginConfirm.getText().toString();
        if (isValidUpdateLogin(mLoginOld, mLoginNew, mLoginConfirm)) {
            RequestParams params = new RequestParams();
            params.add("oldPwd", mLoginOld);
            params.add("newPwd", mLoginNew);
            HttpUtil.getInstance().post(UrlPath.MODIFYPASSWORD, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A missing "ret" or "msg" key throws JSONException, which is only
                        // printed, so the user sees nothing and the screen stays open.
                        switch (response.getInt("ret")) {
                            case Constant.SUCCESS:
                                ToastUtil.showToast("修改登录密码成功", true);
                                finish();
                                break;
                            case Constant.LinkOverTime:
                                // login required: return to the start screen
                                ToastUtil.showToast(response.getString("msg"));
                                // Tracked activities are cleared before StartAty is started, so
                                // the new start screen is not part of that clearing.
                                MyApplication.getInstances().finishAllActivity();
                                Intent intent = new Intent();
                                intent.setClass(PasswordAty.this, StartAty.class);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(response.getString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which puts the error text and
     * focus on that field: empty old, empty new, empty confirm, new-password format, then match.
     * For example, new "abc123" with confirm "abc12" fails only at the last step, on the confirm
     * field, provided the format check passes.
     */
    private boolean isValidUpdateLogin(String loginOld, String loginNew, String loginConfirm) {
        if (TextUtils.isEmpty(loginOld)) {
            etLoginOld.setError("原始密码不能为空");
            etLoginOld.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(loginNew)) {
            etLoginNew.setError("新密码不能为空");
            etLoginNew.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(loginConfirm)) {
            etLoginConfirm.setError("确认密码不能为空");
            etLoginConfirm.requestFocus();
            return false;
        }
        // Only the new password is format-checked, here with the login rule isValidPassword. The
        // old one only has to be non-empty, so its correctness is left to the server.
        if (!StringUtil.isValidPassword(loginNew)) {
            etLoginNew.setError("密码格式不对");
            etLoginNew.requestFocus();
            return false;
        }
        // equals is exact and case-sensitive, so "Ab12" and "ab12" count as different.
        if(!loginNew.equals(loginConfirm)) {
            etLoginConfirm.setError("两次密码不一致");
            etLoginConfirm.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Inputs for forgot step one. The timer is created alongside them, so it is null outside this
     * mode.
     */
    private EditText etForgetIdCard;
    private String mForgetIdCard = "";
    private EditText etForgetVerCode;
    private String mForgetVerCode = "";
    private TimeCount time;

    private void initForgetMoneyOne() {
        etForgetIdCard = (EditText) findViewById(R.id.password_et_idCard);
        etForgetVerCode = (EditText) findViewById(R.id.password_et_verCode);
        btnGetVerCode = (TextView) findViewById(R.id.password_btn_getVerCode);
        // 60 000 ms in total with a 1 000 ms tick, which gives about sixty label updates in whole
        // seconds.
        time = new TimeCount(60000, 1000);
    }

    /**
     * Step one: validate the ID card number and code, then ask the server to verify them.
     */
    private void forgetMoneyOne() {
        mForgetIdCard = etForgetIdCard.getText().toString();
        mForgetVerCode = etForgetVerCode.getText().toString();
        if(isValidForgetMoneyOne(mForgetIdCard, mForgetVerCode)) {
            next();
        }
    }

    /**
     * On SUCCESS this switches to the step-two panel and stores the returned data.token.
     * finishForget sends that token back, so step two depends on this reply.
     */
    private void next() {
        RequestParams params = new RequestParams();
        params.put("idNo", mForgetIdCard);
        params.put("msgCode", mForgetVerCode);
        HttpUtil.getInstance().post(UrlPath.CHECKFORRESETTRADEPWD, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            // The panel switch happens before the token is read. If "data" or
                            // "token" is missing, the JSONException comes after the switch and
                            // token keeps its earlier value, which is "" at first.
                            initForgetMoneyTwo();
                            token = response.getJSONObject("data").getString("token");
                            llForgetMoneyOne.setVisibility(View.GONE);
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(PasswordAty.this, StartAty.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Only checks that both inputs are non-empty; the formats of the ID card number and code are
     * left to the server.
     */
    private boolean isValidForgetMoneyOne(String forgetIdCard, String forgetVerCode) {
        if (TextUtils.isEmpty(forgetIdCard)) {
            etForgetIdCard.setError("身份证号不能为空");
            etForgetIdCard.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(forgetVerCode)) {
            etForgetVerCode.setError("验证码不能为空");
            etForgetVerCode.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Disables the button and starts the countdown before posting, so the button stays locked for
     * the full minute whether the request succeeds or fails. This works only in forgot mode, where
     * btnGetVerCode and time are bound.
     */
    private void sendVerificationCode() {
        btnGetVerCode.setClickable(false);
        time.start();
        RequestParams params = new RequestParams();
        // The user id is sent as the "mobile" value, and type and destination are fixed values
        // passed as given.
        params.put("mobile", MyApplication.userInfo.getUserId());
        params.put("type", Constant.GETMSGCODE_TYPE_1);
        params.put("destination", "4");
        HttpUtil.getInstance().post(UrlPath.GETMSGCODE, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    ToastUtil.showToast(result.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, result);
            }
        });
    }

    /**
     * Reset token taken from the step-one reply and sent with the new trade password in
     * finishForget.
     */
    private String token = "";
    private EditText etForgetNew;
    private String mForgetNew = "";
    private EditText etForgetConfirm;
    private String mForgetConfirm = "";

    /**
     * Called from next's success handler, not at screen start, so the step-two inputs stay null
     * until step one passes.
     */
    private void initForgetMoneyTwo() {
        llForgetMoneyOne.setVisibility(View.GONE);
        llForgetMoneyTwo.setVisibility(View.VISIBLE);
        etForgetNew = (EditText) findViewById(R.id.password_forget_et_new);
        etForgetConfirm = (EditText) findViewById(R.id.password_forget_et_confirm);
    }

    private void forgetMoneyTwo() {
        mForgetNew = etForgetNew.getText().toString();
        mForgetConfirm = etForgetConfirm.getText().toString();
        if (isValidForgetMoneyTwo(mForgetNew, mForgetConfirm)) {
            finishForget();
        }
    }

    /**
     * Posts the new trade password together with the step-one token. The confirm copy stays local,
     * and the success toast shows the server's msg.
     */
    private void finishForget() {
        RequestParams params = new RequestParams();
        params.put("tradePassword", mForgetNew);
        params.put("token", token);
        HttpUtil.getInstance().post(UrlPath.RESETTRADEPWD, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            ToastUtil.showToast(response.getString("msg"), true);
                            finish();
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(PasswordAty.this, StartAty.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Same ordered, stop-at-first-failure checks as the login validator, but the format test uses
     * the trade-password rule isValidMoneyPassword.
     */
    private boolean isValidForgetMoneyTwo(String forgetNew, String forgetConfirm) {
        if (TextUtils.isEmpty(forgetNew)) {
            etForgetNew.setError("新密码不能为空");
            etForgetNew.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(forgetConfirm)) {
            etForgetConfirm.setError("确认密码不能为空");
            etForgetConfirm.requestFocus();
            return false;
        }
        if(!StringUtil.isValidMoneyPassword(forgetNew)) {
            etForgetNew.setError("密码格式不对");
            etForgetNew.requestFocus();
            return false;
        }
        if(!forgetNew.equals(forgetConfirm)) {
            etForgetConfirm.setError("两次密码不一致");
            etForgetConfirm.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Trade-password change inputs and their last read text; they are bound only in the
     * update-trade mode.
     */
    private EditText etMoneyOld;
    private String mMoneyOld = "";
    private EditText etMoneyNew;
    private String mMoneyNew = "";
    private EditText etMoneyConfirm;
    private String mMoneyConfirm = "";

    private void initUpdateMoney() {
        etMoneyOld = (EditText) findViewById(R.id.password_money_et_old);
        etMoneyNew = (EditText) findViewById(R.id.password_money_et_new);
        etMoneyConfirm = (EditText) findViewById(R.id.password_money_et_confirm);
    }

    /**
     * The new value is read before the old one. All three inputs are read before validation, so
     * this order has no effect.
     */
    private void updateMoney() {
        mMoneyNew = etMoneyNew.getText().toString();
        mMoneyOld = etMoneyOld.getText().toString();
        mMoneyConfirm = etMoneyConfirm.getText().toString();
        if (isValidUpdateMoney(mMoneyOld, mMoneyNew, mMoneyConfirm)) {
            RequestParams params = new RequestParams();
            params.put("oldPwd", mMoneyOld);
            params.put("newPwd", mMoneyNew);
            HttpUtil.getInstance().post(UrlPath.MODIFYTRADEPWD, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        switch (response.getInt("ret")) {
                            case Constant.SUCCESS:
                                ToastUtil.showToast("修改交易密码成功", true);
                                finish();
                                break;
                            case Constant.LinkOverTime:
                                ToastUtil.showToast(response.getString("msg"));
                                MyApplication.getInstances().finishAllActivity();
                                Intent intent = new Intent();
                                intent.setClass(PasswordAty.this, StartAty.class);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(response.getString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * Ordered checks: empty old, empty new, empty confirm, trade-password format of the new value,
     * then an exact match with the confirm value. The first failure gets the error and focus.
     */
    private boolean isValidUpdateMoney(String oldPassword, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(oldPassword)) {
            etMoneyOld.setError("旧密码不能为空");
            etMoneyOld.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            etMoneyNew.setError("新密码不能为空");
            etMoneyNew.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            etMoneyConfirm.setError("确认密码不能为空");
            etMoneyConfirm.requestFocus();
            return false;
        }
        if(!StringUtil.isValidMoneyPassword(newPassword)) {
            etMoneyNew.setError("密码格式不对");
            etMoneyNew.requestFocus();
            return false;
        }
        if(!newPassword.equals(confirmPassword)) {
            etMoneyConfirm.setError("两次密码不一致");
            etMoneyConfirm.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Inputs for first-time trade-password setup; they are bound only in the setting mode.
     */
    private EditText etSettingNew;
    private String mSettingNew = "";
    private EditText etSettingConfirm;
    private String mSettingConfirm = "";

    private void initSetting() {
        etSettingNew = (EditText) findViewById(R.id.password_setting_et_new);
        etSettingConfirm = (EditText) findViewById(R.id.password_setting_et_confirm);
    }

    /**
     * Sends only the new password as "transactPwd"; this mode asks for no old password.
     */
    private void setting() {
        mSettingNew = etSettingNew.getText().toString();
        mSettingConfirm = etSettingConfirm.getText().toString();
        Log.d("------------", "---------------");
        if (isValidSetting(mSettingNew, mSettingConfirm)) {
            RequestParams params = new RequestParams();
            params.put("transactPwd", mSettingNew);
            // This handler overrides both failure callbacks. The JSON one shows the generic
            // failure toast, and the text one below only logs.
            HttpUtil.getInstance().post(UrlPath.SETTRANSACTPWD, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        switch (response.getInt("ret")) {
                            case Constant.SUCCESS:
                                ToastUtil.showToast("设置交易密码成功", true);
                                finish();
                                break;
                            case Constant.LinkOverTime:
                                ToastUtil.showToast(response.getString("msg"));
                                MyApplication.getInstances().finishAllActivity();
                                Intent intent = new Intent();
                                intent.setClass(PasswordAty.this, StartAty.class);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(response.getString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                // The failure overload that receives the body as text logs the status, headers,
                // body and throwable, and shows no message to the user.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("---------", "" + statusCode);
                    Log.d("---------", "" + headers.toString());
                    Log.d("---------", "" + responseString);
                    Log.d("---------", "" + throwable.toString());
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Ordered checks: empty new, empty confirm, trade-password format, then exact match. It stops
     * at the first failure and marks that field.
     */
    private boolean isValidSetting(String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            etSettingNew.setError("新密码不能为空");
            etSettingNew.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            etSettingConfirm.setError("确认密码不能为空");
            etSettingConfirm.requestFocus();
            return false;
        }
        if(!StringUtil.isValidMoneyPassword(newPassword)) {
            etSettingNew.setError("密码格式不对");
            etSettingNew.requestFocus();
            return false;
        }
        if(!newPassword.equals(confirmPassword)) {
            etSettingConfirm.setError("两次密码不一致");
            etSettingConfirm.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Countdown for the send-code button. As an inner class, it reaches btnGetVerCode and the
     * resources through the enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, colour and clickability so another code can be requested.
            btnGetVerCode.setText("获取验证码");
            btnGetVerCode.setTextColor(Color.rgb(180, 106, 37));
            btnGetVerCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the button again on each tick and shows the remaining whole seconds by
            // integer division; for example, 42 300 ms left shows 42.
            btnGetVerCode.setClickable(false);
            btnGetVerCode.setTextColor(getResources().getColor(R.color.gray));
            btnGetVerCode.setText("已发送（" + millisUntilFinished / 1000 + " 秒）");
        }
    }
}
