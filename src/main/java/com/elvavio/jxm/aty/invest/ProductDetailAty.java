/*
 * Shows one investment product, identified by the "productNo" intent extra, and lets the user
 * start an investment in it. onCreate reads the extra, binds the views, and then requests the
 * product detail. On success, the detail handler fills the views, starts a countdown to the sale
 * start or end, and requests the investment records for the list. The bottom bar, once enabled by
 * sale status 1 or by the start countdown finishing, posts an investment confirmation and moves to
 * InvestAty. The fields sdiff, ediff and timer are shared between the detail handler and the two
 * countdown classes, and bottom's clickable flag stops repeated confirmation requests.
 */
package com.elvavio.jxm.aty.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.HistroyUserListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.productlist.InvestAty;
import com.elvavio.jxm.dialog.NoCardDialog;
import com.elvavio.jxm.model.HistoryUser;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailAty extends BaseAty {

    /**
     * Stays empty when the intent has no "productNo" extra; the requests still send it as that
     * empty string.
     */
    private String productNo = "";
    /**
     * Milliseconds from page load until sale start, minus one second; set only in the detail
     * response and reused by Time2Start.onFinish.
     */
    private long sdiff = 0;
    /**
     * Milliseconds from page load until sale end, minus one second, measured at the same moment as
     * sdiff so the two can be subtracted.
     */
    private long ediff = 0;
    /** The running sale countdown; onDestroy stops it. */
    private CountDownTimer timer;

    private TextView tvTitle;
    private TextView tvYJNHSY;
    private TextView tvTZQX;
    private TextView tvQTJE;
    private TextView tvSYKT;
    private TextView tvGMRS;
    private TextView tvCPZE;
    private TextView tvQXRQ;
    private TextView tvYJDQR;
    private TextView tvHKFS;
    private TextView tvTZSXF;
    private TextView tvSFTQJS;
    private TextView tvTimeKey;
    private TextView tvTimeValue;
    private TextView tvState;
    private TextView tvInvestLight;

    private LinearLayout bottom;
    private WebView wvDetail;
    private LinearLayout llRisk;
    private TextView tvRisk;
    private LinearLayout llHistroy;
    private RadioGroup mRadioGroup;

    /**
     * Raw list shared by reference with histroyUserListAdapter; records are appended into this
     * same instance, so replacing it would detach the adapter.
     */
    private List historyList;
    private ListView lvHistory;
    private HistroyUserListAdapter histroyUserListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_product_detail);
        // Order matters: productNo must be read before getData sends it, and initView must bind
        // the views before any response callback writes to them.
        readIntentParams();
        initView();
        getData(); // 产品详情
    }

    /**
     * Leaves productNo at its empty default when there is no intent or no extra.
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("productNo")) {
            productNo = intent.getStringExtra("productNo");
        }
    }

    /**
     * Required by BaseAty; this screen attaches its click handling to the bottom bar instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        setTitle("产品详情");
        showLeftBtn(true);
        tvTitle = (TextView) findViewById(R.id.product_detail_tv_title);
        tvYJNHSY = (TextView) findViewById(R.id.product_detail_tv_rate);
        tvTZQX = (TextView) findViewById(R.id.product_detail_tv_term);
        tvQTJE = (TextView) findViewById(R.id.product_detail_tv_amount);
        tvSYKT = (TextView) findViewById(R.id.product_detail_tv_money);
        tvTimeKey = (TextView) findViewById(R.id.product_detail_tv_timeKey);
        tvTimeValue = (TextView) findViewById(R.id.product_detail_tv_timeValue);
        tvGMRS = (TextView) findViewById(R.id.product_detail_tv_buyNum);
        tvCPZE = (TextView) findViewById(R.id.product_detail_tv_cpze);
        tvQXRQ = (TextView) findViewById(R.id.product_detail_tv_qxrq);
        tvYJDQR = (TextView) findViewById(R.id.product_detail_tv_yjdqr);
        tvSFTQJS = (TextView) findViewById(R.id.product_detail_tv_sftq);
        tvHKFS = (TextView) findViewById(R.id.product_detail_tv_hkfs);
        tvTZSXF = (TextView) findViewById(R.id.product_detail_tv_tzsxf);
        tvState = (TextView) findViewById(R.id.product_detail_tv_state);
        tvInvestLight = (TextView) findViewById(R.id.product_detail_tv_investLight);

        bottom = (LinearLayout) findViewById(R.id.bottom);

        // 产品详情 安全说明 投资记录
        llRisk = (LinearLayout) findViewById(R.id.pro_detail_ll_risk);
        llHistroy =  (LinearLayout) findViewById(R.id.pro_detail_ll_history);
        wvDetail = (WebView) findViewById(R.id.pro_detail_ll_detail_wv);
        // JavaScript is needed because the generated detail page ends with a script call to
        // App.start.
        wvDetail.getSettings().setJavaScriptEnabled(true);
        wvDetail.getSettings().setUseWideViewPort(false);
        wvDetail.getSettings().setLoadWithOverviewMode(true);
        wvDetail.getSettings().setDefaultTextEncodingName("UTF-8");

        // A plain WebViewClient keeps link navigation inside this WebView.
        wvDetail.setWebViewClient(new WebViewClient());
        wvDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        tvRisk = (TextView) findViewById(R.id.pro_detail_ll_risk_tv);
        mRadioGroup = (RadioGroup) findViewById(R.id.pro_detail_rg_rbs);
        // Each branch makes exactly one of the three panels visible; an id not listed leaves the
        // current visibility unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.pro_detail_rb_detail:
                        wvDetail.setVisibility(View.VISIBLE);
                        llRisk.setVisibility(View.GONE);
                        llHistroy.setVisibility(View.GONE);
                        break;
                    case R.id.pro_detail_rb_risk:
                        wvDetail.setVisibility(View.GONE);
                        llRisk.setVisibility(View.VISIBLE);
                        llHistroy.setVisibility(View.GONE);
                        break;
                    case R.id.pro_detail_rb_history:
                        wvDetail.setVisibility(View.GONE);
                        llRisk.setVisibility(View.GONE);
                        llHistroy.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The list is created before the adapter so the adapter holds the instance that
        // getHistroyUser later fills.
        historyList = new ArrayList<>();
        lvHistory = (ListView) this.findViewById(R.id.history_lv_users);
        histroyUserListAdapter = new HistroyUserListAdapter(this, historyList);
        lvHistory.setAdapter(histroyUserListAdapter);
    }

    /**
     * GETs the product detail, then fills the views and, on SUCCESS, chains getHistroyUser; a
     * failed request closes the screen.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("productNo", productNo);
        HttpUtil.getInstance().get(UrlPath.DETAIL, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads close the screen, so a network error never leaves a
                // half-filled page.
                finish();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                finish();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // "ret" selects the branch: SUCCESS fills the page, LinkOverTime restarts the
                    // app at StartAty, and any other code shows "msg" and closes.
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            JSONObject data = response.getJSONObject("data");
                            tvTitle.setText(data.getString("productName"));
                            tvCPZE.setText(data.getString("totalAmount"));
                            tvSYKT.setText(data.getString("surplusAmount"));
                            tvTZQX.setText(data.getString("investDeadline"));
                            tvQTJE.setText(data.getString("minInvestAmount"));
                            tvGMRS.setText(data.getString("purchaseCount") + "人已购买");
                            tvQXRQ.setText(data.getString("valueDate"));
                            tvYJDQR.setText(data.getString("expectedExpiringDate"));
                            tvHKFS.setText(data.getString("repaymentMode"));
                            tvTZSXF.setText(data.getString("investFactorage"));
                            tvInvestLight.setText(data.getString("investLight"));
                            // Only the exact string "0" shows 否; every other value shows 是.
                            tvSFTQJS.setText(data.getString("canFinishedEarly").equals("0") ? "否" : "是");
                            try {
                                // Times must match yyyy/MM/dd HH:mm:ss; a parse failure is caught
                                // here, no timer starts, and tvTimeValue keeps its layout text
                                // while the rest of the page still fills.
                                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                Date d1 = new Date();
                                Date start = df.parse(data.getString("saleStartTime"));
                                Date end = df.parse(data.getString("saleEndTime"));
                                // Example: a start of 10:00:00 seen at 09:59:00 gives 60000 - 1000
                                // = 59000 ms, so Time2Start runs for 59 seconds.
                                sdiff = (start.getTime() - d1.getTime()) - 1000;
                                ediff = (end.getTime() - d1.getTime()) - 1000;
                                // Strictly positive only; once the start has passed, the end
                                // countdown runs instead, and a non-positive ediff makes Time2End
                                // finish at once and mark the product ended.
                                if (sdiff > 0) {
                                    timer = new Time2Start(sdiff, 1000).start();
                                } else {
                                    timer = new Time2End(ediff, 1000).start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only incomeType "01" fills the rate, the new-user badge, the web
                            // detail, the risk text and the sale status; for other types these
                            // views keep their layout content and the bottom bar gets no click
                            // listener.
                            if (data.getString("incomeType").equals("01")) {
                                tvYJNHSY.setText(data.getString("incomeRateCeiling"));
                                // The badge is only ever shown here; any value other than "1"
                                // leaves its layout visibility as it is.
                                if (data.getString("isForNew").equals("1")) {
                                    findViewById(R.id.product_detail_tv_new).setVisibility(View.VISIBLE);
                                }
                                // The server's productDetail markup is wrapped in a full page, and
                                // each "<img" tag is given width 100% so images scale to the view
                                // width.
                                String html =
                                        "<!DOCTYPE html>\n" +
                                        "<html data-design-width=\"640\">\n" +
                                        "\n" +
                                        "<head>\n" +
                                        "    <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
                                        "    <meta charset=\"utf-8\">\n" +
                                        "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">\n" +
                                        "    <meta content=\"yes\" name=\"apple-mobile-web-app-capable\">\n" +
                                        "    <meta content=\"yes\" name=\"apple-touch-fullscreen\">\n" +
                                        "    <meta content=\"telephone=no,email=no\" name=\"format-detection\">\n" +
                                        "    <link href=\"favicon.ico\" type=\"image/x-icon\" rel=icon>\n" +
                                        "    <link rel=\"stylesheet\" href=\"./css/hih5/base.css\">\n" +
                                        "    <link rel=\"stylesheet\" href=\"./css/jxm/main.css?v=1.04\">\n" +
                                        "    <title>示例理财</title>\n" +
                                        "    <body>\n" +
                                        "        <header id=\"header\"></header>\n" +
                                        "        <section id=\"container\"></section>\n" +
                                        "        <footer id=\"footer\"></footer>\n" +
                                        "        <section id=\"hiui\"></section>\n" +
                                        "        <script type=\"text/javascript\" src=\"./js/hih5/hih5.js\"></script>\n" +
                                        "        <script type=\"text/javascript\" src=\"./js/hih5/require.js\"></script>\n" +
                                        "        <script type=\"text/javascript\" src=\"./js/jxm/config/config.js\"></script>\n" +
                                        "        <script type=\"text/javascript\">\n" +
                                        "            App.start(window.global_config)\n" +
                                        "        </script><div class=\"mod_pro_detail\">" + data.getString("productDetail").replace("<img", "<img width=\"100%\" ") + "</div></body>\n" +
                                        "</html>";
                                // There is no base URL, so the relative css/js paths in the page
                                // template do not resolve to any server.
                                wvDetail.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                                // Html.fromHtml turns the server's risk markup into styled text
                                // for a plain TextView.
                                tvRisk.setText(Html.fromHtml(data.getString("riskControll")));
                                // Only status 1 attaches the invest click listener; status 2 turns
                                // the bar orange without one, statuses 3 to 7 change only the
                                // label, and any other value leaves the layout defaults.
                                switch (data.getInt("saleStatus")) {
                                    case 1:
                                        bottom.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Clicks are disabled until the confirm request
                                                // returns, which stops duplicate orders. The
                                                // response handler turns clicking back on in every
                                                // success branch and on failure.
                                                bottom.setClickable(false);
                                                toInvestConfirm(productNo);
                                            }
                                        });
                                        tvState.setText("立即投资");
                                        // This is the same view as the bottom field, looked up
                                        // again by id.
                                        findViewById(R.id.bottom).setBackgroundResource(R.drawable.common_red_radius_square);
                                        break;
                                    case 2:
                                        tvState.setText("即将开始");
                                        findViewById(R.id.bottom).setBackgroundResource(R.drawable.common_orange_radius_square);
                                        break;
                                    case 3:
                                        tvState.setText("已结束");
                                        break;
                                    case 4:
                                        tvState.setText("计息中");
                                        break;
                                    case 5:
                                        tvState.setText("封闭中");
                                        break;
                                    case 6:
                                        tvState.setText("已结息");
                                        break;
                                    case 7:
                                        tvState.setText("已售罄");
                                        break;
                                }
                            }
                            // Runs for every SUCCESS response whatever the income type, so the
                            // records request always comes after the details arrive.
                            getHistroyUser();
                            break;
                        // A LinkOverTime response closes all activities through MyApplication and
                        // starts over at StartAty.
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), StartAty.class);
                            startActivity(intent);
                            finish();
                            break;
                        // Any unlisted code shows the server message and closes the screen.
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                            finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * GETs the investment records and appends them to historyList; it has no failure override, so
     * a failed request leaves the list empty.
     */
    private void getHistroyUser() {
        RequestParams params = new RequestParams();
        params.put("productNo", productNo);
        HttpUtil.getInstance().get(UrlPath.INVESTRECORD, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            JSONObject data = response.getJSONObject("data");
                            Gson gson = new Gson();
                            // "records" holds a JSON array as a string, which Gson maps to
                            // HistoryUser objects through the TypeToken.
                            List list = gson.fromJson(data.getString("records"), new TypeToken<List<HistoryUser>>() {}.getType());
                            // Appending rather than replacing keeps the adapter's list reference;
                            // notifyDataSetChanged must follow or the ListView won't redraw.
                            historyList.addAll(list);
                            histroyUserListAdapter.notifyDataSetChanged();
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), StartAty.class);
                            startActivity(intent);
                            finish();
                            break;
                        // Unlike the detail request, an unknown code here only shows the message
                        // and keeps the screen open.
                        default:
                            ToastUtil.showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * POSTs the confirmation request; on SUCCESS the "data" string is forwarded to InvestAty and
     * this screen closes.
     */
    private void toInvestConfirm(String productNo) {
        RequestParams params = new RequestParams();
        params.put("productNo", productNo);
        HttpUtil.getInstance().post(UrlPath.TOINVESTCONFIRM, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Intent intent = new Intent();
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            String data = response.getString("data");
                            intent.setClass(ProductDetailAty.this, InvestAty.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                            break;
                        // This code opens NoCardDialog and leaves the screen open so the user can
                        // try again.
                        case 110001:
                            new NoCardDialog().show(getSupportFragmentManager(), "NoCard");
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            // The same Intent created before the switch is reused for the restart
                            // target.
                            intent.setClass(ProductDetailAty.this, StartAty.class);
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
                // Reached after every branch, including a JSONException, so the bottom bar is
                // never left disabled after a success callback.
                bottom.setClickable(true);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                bottom.setClickable(true);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Time2Start.onFinish replaces timer with the Time2End it starts, so this cancels
        // whichever countdown is current.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Counts down to the sale end; the constructor sets the label at construction, before the
     * first tick.
     */
    class Time2End extends CountDownTimer {
        public Time2End(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            tvTimeKey.setText("距离结束时间：");
        }

        /**
         * At the end of the sale, the bar is made unclickable, labelled ended and turned gray,
         * whatever status the server sent.
         */
        @Override
        public void onFinish() {
            bottom.setClickable(false);
            tvState.setText("已结束");
            findViewById(R.id.bottom).setBackgroundResource(R.drawable.common_gray_radius_square);
            cancel();
        }

        @Override
        public void onTick(long l) {
            // Example: l = 90061000 ms is 90061 s, which gives 1天1小时1分1秒. Days are not capped, and
            // hours, minutes and seconds wrap at 24, 60 and 60.
            String str = (l / 1000) / 60 / 60 / 24 + "天" + ((l / 1000) / 60 / 60) % 24 + "小时" + ((l / 1000) / 60) % 60 + "分" + (l / 1000) % 60 + "秒";
            SpannableString msp = new SpannableString(str);
            // These indices bound the digit runs. For "1天1小时1分1秒", x=1, y=3, z=6 and n=8, so the
            // spans below cover [0,1), [2,3), [5,6) and [7,8), and y+2 skips the two characters of
            // 小时.
            int x = str.lastIndexOf("天");
            int y = str.lastIndexOf("小时");
            int z = str.lastIndexOf("分");
            int n = str.lastIndexOf("秒");

            //给各段数字设置颜色
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), 0, x, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), x+1, y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), y+2, z, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), z+1, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTimeValue.setText(msp);
        }
    }

    /**
     * Counts down to the sale start; when it finishes, it opens investing and chains the end
     * countdown.
     */
    class Time2Start extends CountDownTimer {

        public Time2Start(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            tvTimeKey.setText("距离开始时间：");
        }

        @Override
        public void onFinish() {
            // Attaches the same invest handler as sale status 1, since the bar had no listener
            // while waiting to start.
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottom.setClickable(false);
                    toInvestConfirm(productNo);
                }
            });
            tvState.setText("立即投资");
            // ediff was measured when the page loaded; sdiff of it has already passed
            timer = new Time2End(ediff - sdiff, 1000).start();
            findViewById(R.id.bottom).setBackgroundResource(R.drawable.common_red_radius_square);
            cancel();
        }

        @Override
        public void onTick(long l) {
            // Uses the same day, hour, minute and second breakdown and digit colouring as
            // Time2End.onTick.
            String str = (l / 1000) / 60 / 60 / 24 + "天" + ((l / 1000) / 60 / 60) % 24 + "小时" + ((l / 1000) / 60) % 60 + "分" + (l / 1000) % 60 + "秒";
            SpannableString msp = new SpannableString(str);
            int x = str.lastIndexOf("天");
            int y = str.lastIndexOf("小时");
            int z = str.lastIndexOf("分");
            int n = str.lastIndexOf("秒");

            //给各段数字设置颜色
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), 0, x, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), x+1, y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), y+2, z, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), z+1, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTimeValue.setText(msp);
        }
    }
}
