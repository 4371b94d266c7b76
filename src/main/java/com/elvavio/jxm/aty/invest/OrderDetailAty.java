/*
 * Loads one investment order by the order number passed in the launching Intent and shows its
 * details, choosing which panels, labels and values appear from the product type and order status
 * the server returns. onCreate reads the Intent, binds views and then calls getData, whose handler
 * fills the views and records productNo for the product-detail button and the agreement request.
 * For an order awaiting payment it starts a TimePay countdown whose elapsed seconds the pay button
 * reads when it opens InvestAuthDialog. Events from EventBus can close the screen or trigger an
 * order-status query that leads to the paid-order screen. Each network handler treats
 * Constant.LinkOverTime the same way: it shows the server message, clears all activities and opens
 * StartAty.
 */
package com.elvavio.jxm.aty.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewDataAty;
import com.elvavio.jxm.aty.productlist.InvestAty;
import com.elvavio.jxm.aty.productlist.PayedOrderDetailAty;
import com.elvavio.jxm.dialog.InvestAuthDialog;
import com.elvavio.jxm.dialog.NoCardDialog;
import com.elvavio.jxm.dialog.RebackDialog;
import com.elvavio.jxm.dialog.RebackInfoDialog;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailAty extends BaseAty {

    /**
     * The pay button reassigns this from InvestAuthDialog.getInstance() on each press, before
     * filling its arguments and showing it.
     */
    private InvestAuthDialog dialog;

    private ImageView ivClock;
    private TextView tvTitle;
    private TextView tvState;
    private TextView tvBuyDate;
    private TextView tvInterestDate;
    private TextView tvEndDate;
    private TextView tvMoney;
    /**
     * Label beside the earnings figure; the status "14" branch is the only place that changes its
     * text.
     */
    private TextView tvYJDQSY;
    private TextView tvAmount;
    private TextView tvRate;
    private TextView tvInterest;
    /**
     * Two due-date labels that the status "14" branch sets to the same text.
     */
    private TextView tvYJDQR;
    private TextView tvYJDQR2;
    private TextView tvBegin;
    private TextView tvEnd;

    private TextView tvOrderNo;
    private TextView tvCreate;

    /**
     * Filled as bank name followed by the card tail in brackets, so a tail of "1234" shows as the
     * bank name then "[1234]".
     */
    private TextView tvCard;

    /**
     * A divider whose colour, along with the clock icon, changes only in the status "14" branch.
     */
    private View line;

    /**
     * 详情里面需要的信息
     */
    private String orderNo = "";//订单号
    /**
     * Empty until getData succeeds, so the product-detail button or the agreement request used
     * before then sends "".
     */
    private String productNo = "";//产品号

    /**
     * 待付款状态下的一些东西
     */
    private TimePay payTime;
    /**
     * Bound only in the awaiting-payment branch, just before the timer starts, because onTick
     * writes to it from the first tick.
     */
    private TextView tvTime;
    /**
     * The whole seconds that have passed since the countdown started, as of its last tick.
     */
    private int timed = 0;

    /**
     * One instance for the life of the activity, shown for each CHECK_ORDER event and dismissed in
     * both the success and the failure handler of toCheckOrder.
     */
    private RebackDialog rebackDialog = new RebackDialog();

    /**
     * The action-bar right button, reused as the agreement link; it is disabled while the contract
     * request is in flight.
     */
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.aty_order_detail);
        getIntentParams();
        initView();
        getData();
    }

    /**
     * Without an "orderNo" extra the field keeps its "" default and getData sends that value.
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("orderNo")) {
            orderNo = intent.getStringExtra("orderNo");
        }

    }

    @Override
    public void onClick(View v) {
        // Opens the product detail for the productNo recorded by getData; the button is disabled
        // and re-enabled around the startActivity call in the same click.
        if (v.getId() == R.id.order_detail_btn_productDetail) {
            findViewById(R.id.order_detail_btn_productDetail).setClickable(false);
            Intent intent = new Intent();
            intent.setClass(this, ProductDetailAty.class);
            intent.putExtra("productNo", productNo);
            startActivity(intent);
            findViewById(R.id.order_detail_btn_productDetail).setClickable(true);
        }
    }

    @Override
    protected void initView() {

        setTitle("订单详情");
        showLeftBtn(true);
        tvTitle = (TextView) findViewById(R.id.order_detail_tv_title);
        tvState = (TextView) findViewById(R.id.order_detail_tv_state);
        tvBuyDate = (TextView) findViewById(R.id.order_detail_tv_buyDate);
        tvInterestDate = (TextView) findViewById(R.id.order_detail_tv_interestDate);
        tvEndDate = (TextView) findViewById(R.id.order_detail_tv_endDate);

        tvMoney = (TextView) findViewById(R.id.order_detail_tv_money);
        tvAmount = (TextView) findViewById(R.id.order_detail_tv_amount);
        tvRate = (TextView) findViewById(R.id.order_detail_tv_rate);
        tvInterest = (TextView) findViewById(R.id.order_detail_tv_interest);
        tvBegin = (TextView) findViewById(R.id.order_detail_tv_begin);
        tvEnd = (TextView) findViewById(R.id.order_detail_tv_end);

        tvOrderNo = (TextView) findViewById(R.id.order_detail_tv_no);
        tvCreate = (TextView) findViewById(R.id.order_detail_tv_create);
        tvCard = (TextView) findViewById(R.id.order_detail_tv_card);

        line = findViewById(R.id.order_detail_line);
        ivClock = (ImageView) findViewById(R.id.order_detail_iv_clock);

        tvYJDQR = (TextView) findViewById(R.id.order_detail_tv_yjdqr);
        tvYJDQR2 = (TextView) findViewById(R.id.order_detail_tv_yjdqr2);
        tvYJDQSY = (TextView) findViewById(R.id.order_detail_tv_yjdqsy);

        tvRight = (TextView) findViewById(R.id.actionbar_layout_btn_right);
        // Shown for every order here; only the awaiting-payment and failed branch of getData hides
        // it again.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);//去除图片
        tvRight.setText("协议   ");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start several contract requests;
                // getWebView4Data enables it again in the success path's finally block and in both
                // failure callbacks.
                tvRight.setClickable(false);
                getWebView4Data();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        HttpUtil.getInstance().get(UrlPath.GETORDERINFO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:

                            JSONObject data = response.getJSONObject("data");
                            //主体信息
                            tvTitle.setText(data.getString("productName"));//标题
                            tvState.setText(data.getString("orderStatusDesc"));//状态
                            tvOrderNo.setText(data.getString("orderNo"));//订单号
                            tvCreate.setText(data.getString("createTime"));//下单时间
                            // Recorded here for the product-detail button and the agreement
                            // request, which both read the field later.
                            productNo = data.getString("productNo");
                            //定存
                            if (data.getString("productType").equals("01")) {
                                JSONObject fixedProdInfo = data.getJSONObject("fixedProdInfo");

                                tvAmount.setText(fixedProdInfo.getString("investAmout"));

                                tvCard.setText(data.getString("bankName") + "[" + data.getString("cardTailNo") + "]");//银行卡

                                //判断订单状态
                                if (data.getString("orderStatus").equals("04")
                                        || data.getString("orderStatus").equals("05")
                                        || data.getString("orderStatus").equals("11")
                                        || data.getString("orderStatus").equals("12")
                                        || data.getString("orderStatus").equals("13")) {

                                    // For statuses "04", "05", "11", "12" and "13" the success
                                    // panel shows the purchase, value and expected expiry dates
                                    // and the expected figures.
                                    findViewById(R.id.order_detail_pl_success).setVisibility(View.VISIBLE);

                                    tvBuyDate.setText(fixedProdInfo.getString("purchaseDate"));//购买日
                                    tvInterestDate.setText(fixedProdInfo.getString("valueDate"));//起息日
                                    tvBegin.setText(fixedProdInfo.getString("valueDate"));
                                    tvEndDate.setText(fixedProdInfo.getString("expectExpiringDate"));
                                    tvEnd.setText(fixedProdInfo.getString("expectExpiringDate"));
                                    // The profit is appended to fixed text, so an expectGotProfit
                                    // of "12.30" shows as that prefix followed by "12.30".
                                    tvMoney.setText("预计已赚取收益" + fixedProdInfo.getString("expectGotProfit"));
                                    tvRate.setText(fixedProdInfo.getString("incomeRateCeiling"));//预期年化收益率
                                    tvInterest.setText(fixedProdInfo.getString("expectReturn")+"(以实际到账为准)");//预期收益
                                } else if (data.getString("orderStatus").equals("14")) {

                                    // Status "14" reuses the success panel but turns the divider
                                    // orange, swaps the clock icon, hides the annual-rate label
                                    // and value, relabels the earnings and due-date labels, and
                                    // fills actual rather than expected figures.
                                    line.setBackgroundColor(Color.parseColor("#ffff8800"));
                                    ivClock.setImageResource(R.drawable.common_iv_clock_sel);

                                    findViewById(R.id.order_detail_pl_success).setVisibility(View.VISIBLE);
                                    findViewById(R.id.order_detail_tv_yjnhsy).setVisibility(View.GONE);
                                    tvRate.setVisibility(View.GONE);
                                    tvYJDQSY.setText("实际赚取收益");
                                    tvYJDQR.setText("到期日");
                                    tvYJDQR2.setText("到期日");

                                    // Shown without the "(以实际到账为准)" suffix that the
                                    // expected-return branches append.
                                    tvInterest.setText(fixedProdInfo.getString("actualIncome"));
                                    tvBuyDate.setText(fixedProdInfo.getString("purchaseDate"));//购买日
                                    tvInterestDate.setText(fixedProdInfo.getString("valueDate"));//起息日
                                    tvBegin.setText(fixedProdInfo.getString("valueDate"));
                                    tvEndDate.setText(fixedProdInfo.getString("actualExpiringDate"));
                                    tvEnd.setText(fixedProdInfo.getString("actualExpiringDate"));
                                    tvMoney.setText("实际赚取收益" + fixedProdInfo.getString("actualIncome"));
                                }
                                else if (data.getString("orderStatus").equals("06")) {

                                    // Status "06" fills the rate, expected return and date range
                                    // but does not make the success panel visible; it only changes
                                    // the state badge background.
                                    tvRate.setText(fixedProdInfo.getString("incomeRateCeiling"));//预期年化收益率
                                    tvInterest.setText(fixedProdInfo.getString("expectReturn")+"(以实际到账为准)");//预期收益
                                    tvBegin.setText(fixedProdInfo.getString("valueDate"));
                                    tvEnd.setText(fixedProdInfo.getString("expectExpiringDate"));
                                    tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_nor);

                                }

                                //待付款及异常状态
                                else if (data.getString("orderStatus").equals("01")
                                        || data.getString("orderStatus").equals("02")
                                        || data.getString("orderStatus").equals("03")
                                        || data.getString("orderStatus").equals("07")) {

                                    // Hides the agreement link for these four statuses.
                                    tvRight.setVisibility(View.GONE);

                                    if (data.getString("orderStatus").equals("01")) {//待付款
                                        tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_sel);
                                    } else {
                                        tvState.setBackgroundResource(R.drawable.myinvest_list_item_state_nor);
                                    }

                                    // The error panel is made visible for all four statuses; its
                                    // title and description are set per status below.
                                    findViewById(R.id.order_detail_pl_error).setVisibility(View.VISIBLE);//错误

                                    TextView tvErrorTitle = (TextView) findViewById(R.id.order_detail_tv_error_title);
                                    TextView tvErrorDesc = (TextView) findViewById(R.id.order_detail_tv_error_desc);

                                    tvRate.setText(fixedProdInfo.getString("incomeRateCeiling"));//预期年化收益率
                                    // Unlike the success branch, the expected return is shown here
                                    // without the suffix.
                                    tvInterest.setText(fixedProdInfo.getString("expectReturn"));//预期收益
                                    tvBegin.setText(fixedProdInfo.getString("valueDate"));
                                    tvEnd.setText(fixedProdInfo.getString("expectExpiringDate"));

                                    if (data.getString("orderStatus").equals("01")) {//待付款
                                        // Replaces the bottom button area with the payment row
                                        // that holds the countdown and the pay button.
                                        findViewById(R.id.order_detail_fl_btn).setVisibility(View.GONE);
                                        findViewById(R.id.order_detail_rl_pay).setVisibility(View.VISIBLE);
                                        tvTime = (TextView) findViewById(R.id.order_detail_tv_time);

                                        // Seconds left to pay, converted to milliseconds with one
                                        // tick per second, so 900 becomes a 900000 ms timer. If
                                        // the field is missing, getInt throws and neither the
                                        // timer nor the pay button is set up.
                                        final int surplusPayTime = data.getInt("surplusPayTime");
                                        payTime = new TimePay(surplusPayTime * 1000, 1000);
                                        payTime.start();
                                        tvErrorTitle.setText("续存信息");
                                        tvErrorDesc.setText("付款成功后，即可随时查询产品续存信息");
                                        // The same stored object as data, so the put in the click
                                        // handler changes it in place. Because the subtraction
                                        // reads the final local surplusPayTime rather than this
                                        // field, repeated presses still start from the server's
                                        // value.
                                        final JSONObject jsonObject = response.getJSONObject("data");

                                        findViewById(R.id.order_detail_btn_pay).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Requests an SMS code before the dialog opens; the
                                                // empty handler reads no result, so the dialog does
                                                // not wait for this request.
                                                sendVerificationCode();
                                                dialog = InvestAuthDialog.getInstance();
                                                Bundle bundle = new Bundle();
                                                try {
                                                    // Overwrites surplusPayTime in the shared data
                                                    // object with the seconds still left. This lets the
                                                    // auth dialog carry on the same countdown instead of
                                                    // starting again from the server value. For example,
                                                    // 900 seconds with 120 seconds gone passes 780.
                                                    jsonObject.put("surplusPayTime", surplusPayTime - timed);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The dialog gets the whole order data, with the
                                                // adjusted remaining time, as a JSON string plus the
                                                // product title shown on this screen.
                                                bundle.putString("json", jsonObject.toString());
                                                bundle.putString("title", tvTitle.getText().toString());
                                                dialog.setArguments(bundle);
                                                dialog.show(getSupportFragmentManager(), "auth");
                                            }
                                        });
                                    } else {
                                        // Status "02" shows the server's failedReason, while "03"
                                        // and "07" show fixed explanations under the server's
                                        // status text.
                                        if (data.getString("orderStatus").equals("02")) {
                                            tvErrorTitle.setText(data.getString("orderStatusDesc"));//订单状态
                                            tvErrorDesc.setText(data.getString("failedReason"));
                                        } else if (data.getString("orderStatus").equals("03")) {
                                            tvErrorTitle.setText(data.getString("orderStatusDesc"));//订单状态
                                            tvErrorDesc.setText("由于您在该笔订单支付过程中创建了另一笔支付订单，该笔订单被强制关闭");
                                        } else if (data.getString("orderStatus").equals("07")) {//支付超时
                                            tvErrorTitle.setText(data.getString("orderStatusDesc"));//订单状态
                                            tvErrorDesc.setText("由于您在时限内未完成支付，该笔订单被强制关闭");
                                        }

                                    }

                                }


                            }

                            break;
                        // Session expiry: closes all activities through MyApplication, opens
                        // StartAty and finishes this screen, which also cancels any countdown.
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailAty.this, StartAty.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            // Any other ret code closes the screen before the server message is
                            // shown.
                            finish();
                            ToastUtil.showToast(response.getString("msg"));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The superclass callback is called after the handling, including when parsing
                // failed.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 投资确认
     */
    private void toInvestConfirm(String productNo) {
        RequestParams jsonRequest = new RequestParams();
        jsonRequest.put("productNo", productNo);

        HttpUtil.getInstance().post(UrlPath.TOINVESTCONFIRM, jsonRequest, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    Intent intent = new Intent();
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            String data = response.getString("data");
                            intent.setClass(OrderDetailAty.this, InvestAty.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                            break;
                        case 110001:
                            final NoCardDialog dialog = new NoCardDialog();
                            dialog.show(getSupportFragmentManager(), "NoCard");
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            intent.setClass(OrderDetailAty.this, StartAty.class);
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
     * Every exit path, including the ones started from timers and network callbacks, goes through
     * finish(). That is why the timer is stopped here; onDestroy stops it as well, for a screen
     * that is rebuilt without finishing.
     */
    @Override
    public void finish() {
        if (payTime != null) payTime.cancel();
        super.finish();
    }

    /**
     * 得到协议HTML数据
     */
    private void getWebView4Data() {
        // Asks for the agreement by a fixed contract number together with the order and product
        // numbers, so it depends on productNo having been set by getData.
        RequestParams params = new RequestParams();
        params.put("contractNo", "18");
        params.put("orderNo", orderNo);
        params.put("productNo", productNo);
        HttpUtil.getInstance().get(UrlPath.GETCONTRACT, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Intent intent = new Intent();
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            JSONObject data = response.getJSONObject("data");
                            String title = data.getString("contractTitle");
                            String str = data.getString("contractInfo");
                            intent.setClass(getApplicationContext(), WebViewDataAty.class);
                            // The server's contractInfo goes into the page shell, handed to WebViewDataAty as "data".
                            intent.putExtra("data", UrlPath.htmlStart + str + UrlPath.htmlEnd);
                            intent.putExtra("title", title);
                            startActivity(intent);
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            intent.setClass(OrderDetailAty.this, StartAty.class);
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the link is enabled again even when parsing the response
                    // throws.
                    tvRight.setClickable(true);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The two onFailure overloads cover a non-JSON and a JSON error body; both enable
                // the link again, since the success path's finally block never runs on failure.
                tvRight.setClickable(true);
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                tvRight.setClickable(true);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    /**
     * Fire-and-forget SMS code request for the pay flow; the user id is sent in the "mobile" field
     * along with a fixed type constant and destination.
     */
    private void sendVerificationCode() {
        RequestParams params = new RequestParams();
        // MyApplication.userInfo is dereferenced here, so it must be set before the pay button is
        // pressed.
        params.put("mobile", MyApplication.userInfo.getUserId());
        params.put("type", Constant.GETMSGCODE_TYPE_1);
        params.put("destination", "5");
        HttpUtil.getInstance().post(UrlPath.GETMSGCODE, params, new JsonHttpResponseHandler() {
        });
    }

    /**
     * Countdown for an unpaid order. onTick fires about once per second and sets timed to the
     * seconds gone, so surplusPayTime minus timed is the number of seconds still left when the pay
     * button is pressed. onFinish closes the screen because the order can no longer be paid.
     */
    class TimePay extends CountDownTimer {

        /**
         * Stored so onTick can compute the elapsed time from the total and the remaining
         * milliseconds.
         */
        private final long millisInFuture;

        public TimePay(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onFinish() {
            // When the payment window runs out, the user is told the order has expired and the
            // screen closes through finish, which cancels this timer as well.
            ToastUtil.showToast("订单已失效，请重新购买");
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left are split into minutes and seconds; 125400 ms gives 125 s, shown
            // as "2 分5 秒".
            tvTime.setText((millisUntilFinished / 1000) / 60 + " 分" + (millisUntilFinished / 1000) % 60 + " 秒");
            // The seconds gone come from millisUntilFinished, not from a count of ticks: the first
            // tick comes at once, and ticks are skipped while the main thread is busy.
            timed = (int) ((millisInFuture - millisUntilFinished) / 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payTime != null) payTime.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread, so it can show dialogs and finish the activity
     * directly. GO_MYINVEST closes the screen; CHECK_ORDER needs an event object whose toString
     * gives the order number to query.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case GO_MYINVEST:
                finish();
                break;
            case CHECK_ORDER:
                // The waiting dialog is shown before the query starts; toCheckOrder dismisses it
                // in both its success and failure handlers.
                rebackDialog.show(getSupportFragmentManager(), "InvestAuthDialog");
                toCheckOrder(eventType.getObject().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 查询订单状态
     */
    private void toCheckOrder(String str) {
        // Queries the order number carried by the event, not the orderNo field, and sends the
        // waiting dialog away once any response arrives.
        RequestParams jsonRequest = new RequestParams();
        jsonRequest.add("orderNo", str);

        HttpUtil.getInstance().get(UrlPath.CHECKORDER, jsonRequest, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    RebackInfoDialog dialog = new RebackInfoDialog();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // Dismissed before the switch, so the waiting dialog closes for every ret
                    // code, including those that then throw while parsing.
                    rebackDialog.dismiss();
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            //跳转到已支付订单详情页面
                            intent.setClass(OrderDetailAty.this, PayedOrderDetailAty.class);
                            intent.putExtra("json", response.getJSONObject("data").toString());
                            startActivity(intent);
                            finish();
                            break;
                        // Codes 300001 and 300002 are handled the same way, putting the server's
                        // orderStatusReason into a RebackInfoDialog; 110115 uses a fixed message
                        // instead.
                        case 300001:
                            bundle.putString("content", response.getJSONObject("data").getString("orderStatusReason"));
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "RebackInfoDialog");
                            break;
                        case 300002:
                            bundle.putString("content", response.getJSONObject("data").getString("orderStatusReason"));
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "RebackInfoDialog");
                            break;
                        case 110115:
                            bundle.putString("content", "银行卡数据异常，请联系客服");
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "RebackInfoDialog");
                            break;
                        // Session expiry here clears all activities through MyApplication and
                        // opens StartAty.
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            intent.setClass(OrderDetailAty.this, StartAty.class);
                            startActivity(intent);
                            break;
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the progress dialog is closed even when parsing the response
                    // throws.
                    ProgressDialogUtil.close();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                rebackDialog.dismiss();
                ProgressDialogUtil.close();
                ToastUtil.showToast(getResources().getString(R.string.API_POST_FAILURE));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

}
