/*
 * Shows the result page after a successful payment and lets the user share a red-packet link
 * through WeChat. The page content comes from a JSON string passed as the "json" intent extra.
 * initView fills the amount, the date labels and a red-highlighted packet count from that JSON,
 * and keeps its "shareUrl" in url. At the same time a background thread downloads a share icon
 * into bitmap. The share buttons on the ShareUtil sheet send url and bitmap to a WeChat chat or to
 * Moments, or show them in a QR code dialog. The right action-bar button closes this page and the
 * invest page, then posts events for other screens.
 */
package com.elvavio.jxm.aty.productlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.ShareUtil;
import com.elvavio.jxm.utils.ShareWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PayedOrderDetailAty extends BaseAty {

    /**
     * Stays empty when the intent has no "json" extra; new JSONObject("") then throws, the catch
     * in initView swallows it, and the labels and url keep their defaults.
     */
    private String json = "";
    private TextView tvRight, tvStart, tvEnd, tvNum, tvMoney;
    private ShareUtil shareUtil;
    private QRCodeDialog qrCodeDialog;
    private ShareWX shareWX;
    /**
     * url and bitmap are read by the share handlers only when a button is tapped, so they hold
     * whatever initView and the download thread have set by then; bitmap stays null until the
     * download completes, and also if it fails.
     */
    private String url = "";
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_reback_order_detail);
        getIntentParams();
        initView();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent == null) return;
        if (intent.hasExtra("json")) {
            json = intent.getStringExtra("json");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_reback_btn_share:
                // Opens the share sheet whose three buttons are wired in initView.
                ShareUtil.showDialog(this, true);
                break;
        }
    }

    @Override
    protected void initView() {
        setTitle("交易成功");
        showLeftBtn(false);
        shareUtil = ShareUtil.getInstance();
        shareWX = ShareWX.getInstance(this);
        tvStart = (TextView) findViewById(R.id.pay_reback_tv_start);
        tvEnd = (TextView) findViewById(R.id.pay_reback_tv_end);
        tvRight = (TextView) findViewById(R.id.actionbar_layout_btn_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setText("完成 ");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this page and the invest page by class name, then posts GO_MYINVEST and
                // REFRESH_JXM for any EventBus subscribers to switch tab and reload.
                finish();
                MyApplication.getInstances().finishActivity("com.elvavio.jxm.aty.productlist.InvestAty");
                EventBus.getDefault().post(EventType.GO_MYINVEST);
                EventBus.getDefault().post(EventType.REFRESH_JXM);
            }
        });
        tvNum = (TextView) findViewById(R.id.pay_reback_tv_num);
        tvMoney = (TextView) findViewById(R.id.pay_reback_tv_money);

        // The download blocks on the network, which Android does not allow on the main thread, so
        // it runs here and stores its result straight into the bitmap field.
        new Thread() {
            public void run() {
                bitmap = getBitMBitmap("http://m.shop.example/images/bonus_icon.jpg");
            }
        }.start();

        try {
            JSONObject object = new JSONObject(json);
            // If a key read inside this block is missing, getString throws, the labels set before
            // it keep their text, and url stays empty.
            if (object.has("fixedProdInfo")) {
                JSONObject info = object.getJSONObject("fixedProdInfo");
                tvMoney.setText("成功支付" + info.getString("investAmount"));
                tvStart.setText(info.getString("valueDate"));
                tvEnd.setText(info.getString("expectExpiringDate"));
                // "恭喜您获得" is 5 characters, so the span from 5 covers every digit of cardCount.
                SpannableString msp = new SpannableString("恭喜您获得" + object.getString("cardCount") + "个红包，赶紧分享给小伙伴吧");
                msp.setSpan(new ForegroundColorSpan(Color.RED), 5, 5 + object.getString("cardCount").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvNum.setText(msp);
                // This parses the same string again, so shareUrl is read from the top level of the
                // JSON, not from fixedProdInfo.
                url = new JSONObject(json).getString("shareUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        shareUtil.setWx(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WXSceneSession sends to a single chat; the Moments handler below differs only in
                // passing WXSceneTimeline.
                shareWX.shareRed(SendMessageToWX.Req.WXSceneSession, url, bitmap);
                shareUtil.dismiss();
            }
        });

        shareUtil.setWxCircle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWX.shareRed(SendMessageToWX.Req.WXSceneTimeline, url, bitmap);
                shareUtil.dismiss();
            }
        });

        shareUtil.setWxQRCode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR dialog gets the share URL through its arguments bundle, under the key
                // "url".
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                qrCodeDialog = new QRCodeDialog();
                qrCodeDialog.setArguments(bundle);
                qrCodeDialog.show(getSupportFragmentManager(), "SendFragment");
                shareUtil.dismiss();
            }
        });

    }

    /**
     * This returns null when the connection fails or the stream cannot be decoded.
     */
    private static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            // decodeStream reads the whole response body; if the body is not a decodable image the
            // result is null, as it is when a connection error is caught.
            map = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

}
