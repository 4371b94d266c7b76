/*
 * Runs the payment confirmation for an order: it shows card and amount details parsed from a JSON
 * string argument, collects an SMS code and trading password, and posts them to the pay endpoint.
 * Two CountDownTimers share the view: TimeCount locks the get-code button for 60 seconds, and
 * TimePay counts down the order's remaining pay time and closes the dialog when it runs out.
 * onCreateView reads the arguments before initView parses them; a pay result either posts an event
 * and closes, sends the user back to the start screen, or clears the inputs for another try.
 */
package com.elvavio.jxm.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.DensityUtil;
import com.elvavio.jxm.utils.ImageUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestAuthDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Holds the last instance built by getInstance; each call replaces it.
     */
    private static InvestAuthDialog dialog;
    private TextView tvBankName;// 银行名称
    private TextView tvBankNo;// 银行尾号
    private TextView tvBankMax;// 银行限额
    private TextView tvRedMoney;// 红包金额
    private TextView tvPay;// 支付金额
    private TextView tvTitle;// 标题
    private TextView tvTime; // 剩余支付时间
    private TextView tvGetVerCode;// 获取验证码
    private ImageView ivBank;// 银行图标
    private EditText etMoneyPsd;// 交易密码
    private EditText etVerCode;// 验证码
    private TimeCount time;
    /**
     * Card and order details from the "json" argument; an empty string makes parsing fail and
     * leaves the detail views unset.
     */
    private String json = "";//银行卡信息
    private String orderNo = "";//订单号
    private String title = "";//标题
    private String verCode = "";// 验证码
    /**
     * Copied from the inputs only when pay is tapped, then sent by pay().
     */
    private String moneyPsd = "";// 交易密码
    private TimePay payTime;

    public InvestAuthDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invest_auth, container, false);
        getParams();
        initView(view);
        return view;
    }

    private void getParams() {
        Bundle bundle = getArguments();
        // Both "json" and "title" must be present; if either is missing, neither is read and the
        // empty defaults stay.
        if (bundle != null && bundle.containsKey("json") && bundle.containsKey("title")) {
            json = bundle.getString("json");
            title = bundle.getString("title");
        }
    }

    public static InvestAuthDialog getInstance() {
        // Both branches build a new dialog, so every call returns a fresh instance and drops the
        // previous one from the static field.
        if (dialog == null) {
            dialog = new InvestAuthDialog();
        } else {
            dialog = null;
            dialog = new InvestAuthDialog();
        }
        return dialog;
    }

    private void initView(View view) {
        // Back press or an outside touch cannot close it; only close, an expired timer or a pay
        // outcome does.
        setCancelable(false);
        view.findViewById(R.id.pay).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        tvTime = (TextView) view.findViewById(R.id.time);
        tvGetVerCode = (TextView) view.findViewById(R.id.getVerCode);
        tvGetVerCode.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.title);
        tvPay = (TextView) view.findViewById(R.id.money);
        tvRedMoney = (TextView) view.findViewById(R.id.red_money);
        tvBankName = (TextView) view.findViewById(R.id.bank_name);
        tvBankNo = (TextView) view.findViewById(R.id.bank_no);
        tvBankMax = (TextView) view.findViewById(R.id.bank_max);
        ivBank = (ImageView) view.findViewById(R.id.bank_image);
        tvTitle.setText(title);
        etVerCode = (EditText) view.findViewById(R.id.vercode);
        etMoneyPsd = (EditText) view.findViewById(R.id.money_password);
        // The code cooldown starts as soon as the dialog opens, so the get-code button is
        // unclickable for the first 60 seconds.
        time = new TimeCount(60000, 1000);
        time.start();
        try {
            // Fields are read in order, and a missing or mistyped key throws and skips every later
            // step, including the pay timer, which is why payTime can stay null.
            JSONObject data = new JSONObject(json);
            tvBankName.setText(data.getString("bankName"));
            tvBankNo.setText("尾号" + data.getString("cardTailNo"));
            tvBankMax.setText(data.getString("transactLimit"));
            tvPay.setText(data.getString("paymentAmount"));
            tvRedMoney.setText(data.getString("crAmount"));
            orderNo = data.getString("orderNo");
            // bank_iv_default is passed as the fallback image for the bank logo.
            ImageUtil.displayImage(data.getString("bankLogo"), ivBank, R.drawable.bank_iv_default);
            // surplusPayTime is in seconds: 900, for example, becomes 900000 ms, a 15-minute
            // countdown ticking once per second.
            int timePay = data.getInt("surplusPayTime") * 1000;
            payTime = new TimePay(timePay, 1000);
            payTime.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.getVerCode:// 获取验证码
                // Grayed at once; TimeCount's onFinish restores the original color.
                tvGetVerCode.setTextColor(getResources().getColor(R.color.gray));
                sendVerificationCode();
                break;
            case R.id.pay:// 确认支付
                verCode = etVerCode.getText().toString();
                moneyPsd = etMoneyPsd.getText().toString();
                // Both code and password are required; nothing is sent until each field has text.
                if (TextUtils.isEmpty(verCode) || TextUtils.isEmpty(moneyPsd)) {
                    ToastUtil.showToast("请填写相应信息");
                } else {
                    pay();
                }
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        // Starts the 60-second cooldown again before the request, so the button is locked whether
        // or not the send succeeds.
        time.start();
        RequestParams params = new RequestParams();
        // The user id is sent as the mobile parameter, with fixed type and destination values.
        params.put("mobile", MyApplication.userInfo.getUserId());
        params.put("type", Constant.GETMSGCODE_TYPE_1);
        params.put("destination", "5");
        HttpUtil.getInstance().post(UrlPath.GETMSGCODE, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject
                    errorResponse) {
                // A failure only shows a toast; the cooldown keeps running.
                ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    // The server message is shown as is; a response without msg is logged and
                    // shows nothing.
                    ToastUtil.showToast(result.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, result);
            }

        });
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Cooldown over: label, color and clickability are restored so a new code can be
            // requested.
            tvGetVerCode.setText("获取验证码");
            tvGetVerCode.setTextColor(Color.rgb(180, 106, 37));
            tvGetVerCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tvGetVerCode.setClickable(false);
            // Integer division drops the fraction: with 59999 ms left the label reads 59 seconds.
            tvGetVerCode.setText("已发送（" + millisUntilFinished / 1000 + " 秒）");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置windows width_height
        int dialogWidth = DensityUtil.dip2px(getContext(), 320);
        int dialogHeight = DensityUtil.dip2px(getContext(), 475);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * 确认支付
     */
    private void pay() {
        RequestParams params = new RequestParams();
        // Sends the values captured at the pay click, plus the order number parsed in initView.
        params.put("msgCode", verCode);
        params.put("transactPwd", moneyPsd);
        params.put("orderNo", orderNo);

        HttpUtil.getInstance().post(UrlPath.PAYORDER, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject
                    response) {
                try {
                    // ret decides the outcome; a response without ret is logged and the dialog
                    // stays open.
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:// 支付成功
                            // Success posts CHECK_ORDER carrying the order number to EventBus
                            // subscribers, then closes.
                            EventBus.getDefault().post(EventType.CHECK_ORDER.setObject(orderNo));
                            dismiss();
                            break;
                        // Session timeout: every activity is finished through MyApplication,
                        // StartAty is launched from mActivity, and mActivity is then finished too.
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(mActivity, StartAty.class);
                            startActivity(intent);
                            mActivity.finish();
                            break;
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                            // Any other code shows the server message and clears both inputs, so
                            // the user must enter them again.
                            etMoneyPsd.setText("");
                            etVerCode.setText("");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable
                    throwable, JSONObject errorResponse) {
                // A failed request closes the dialog instead of leaving it open for a retry.
                dismiss();// 请求失败时关闭对话框
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void dismiss() {
        // Cancelling the pay timer first keeps its onFinish from showing the expiry toast and
        // dismissing again after the dialog has closed; payTime is null when parsing failed.
        if (payTime != null) {
            payTime.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Both countdowns belong to this view: once it is gone, neither may tick into it or
        // dismiss a dialog that is no longer attached.
        time.cancel();
        if (payTime != null) {
            payTime.cancel();
        }
        super.onDestroyView();
    }

    /**
     * 计算支付时间CountDownTimer
     */
    class TimePay extends CountDownTimer {

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 计时的时间间隔
         */
        public TimePay(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Order expired: the user is told, and dismiss closes the dialog and also cancels this
            // timer.
            ToastUtil.showToast("订单已失效，请重新购买");
            dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Minutes and seconds come from the remaining ms; for 125000 ms, 125 s gives "2 分5 秒".
            tvTime.setText(millisUntilFinished / 1000 / 60 + " 分" + millisUntilFinished / 1000 % 60 + " 秒");
        }
    }
}
