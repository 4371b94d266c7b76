/*
 * Runs identity verification and bank-card binding, and also serves as the change-card page when a
 * "data" extra carries the user's name and ID number. onCreate starts the province download and
 * then sets up the views. When the card-number field loses focus, getBankByBin looks up the bank
 * for that number and records which number the answer belongs to. authNext checks the inputs and
 * posts the real-name check only once the lookup matches the current number; otherwise it starts a
 * lookup that calls authNext again. A successful check launches the ChinaPay auth plugin, and
 * onResume reads the plugin's result to move on to BankPhoneAty. Every handler sends an expired
 * session back to StartAty.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinapay.authplugin.activity.Initialize;
import com.chinapay.authplugin.util.CPGlobaInfo;
import com.chinapay.authplugin.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.dialog.BankInfoDialog;
import com.elvavio.jxm.dialog.ProvinceDialog;
import com.elvavio.jxm.model.BankInfo;
import com.elvavio.jxm.model.Province;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.SharedPreferencesUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息页面 实名认证&绑卡
 */
public class AuthAty extends BaseAty {

    private static final String TAG = "AuthAty";
    private EditText etIdCard, etName, etBankNo;
    private TextView tvSelectProvince, btnRight, tvBankName;
    /**
     * Non-empty only when the extra is present; initView then switches to change-card mode and
     * fills the name and ID fields from its userName and certNo.
     */
    private String dataStr = "";
    /**
     * A single dialog instance is reused, so every tap on the supported-banks button shows the
     * same fragment with the same list.
     */
    final BankInfoDialog bankInfoDialog = new BankInfoDialog();
    private ArrayList<Province> provinces = new ArrayList<Province>();
    /**
     * Filled once by the first successful bank-list reply and reused afterwards, so the list is
     * downloaded at most once after it arrives.
     */
    private ArrayList<BankInfo> bankInfos = new ArrayList<BankInfo>();

    /**
     * Holds the text "null" until getProvinces succeeds; the province dialog receives this raw
     * string, so opening it before the download finishes hands it "null" instead of a province
     * array.
     */
    private String jsonStr = JSONObject.NULL.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_auth);
        getIntentParams();
        getProvinces();
        initView();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent == null) return;
        if (intent.hasExtra("data")) {
            dataStr = intent.getStringExtra("data");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_tv_bankAddress:
                showProvinceSelect();
                break;
            case R.id.auth_btn_next:
                authNext();
                break;
        }
    }

    private void showBankInfo() {
        // With a cached list the dialog is shown at once; otherwise it appears only after a
        // successful reply.
        if (bankInfos == null || bankInfos.size() == 0) {
            HttpUtil.getInstance().get(UrlPath.GETBANKINFO, new RequestParams(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("ret") == Constant.SUCCESS) {
                            List<BankInfo> infoList = new Gson().fromJson(response.getJSONObject("data").getString("banks"),
                                    new TypeToken<List<BankInfo>>() {
                                    }.getType());
                            // A second tap before the first reply sends a second request; only the
                            // reply that finds the list still empty fills it and shows the dialog.
                            if (bankInfos.size() == 0) {
                                bankInfos.addAll(infoList);
                                bankInfoDialog.setList(bankInfos);
                                bankInfoDialog.show(getSupportFragmentManager(), TAG);
                            }
                        } else if (response.getInt("ret") == Constant.LinkOverTime) {
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(AuthAty.this, StartAty.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showToast(response.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        } else {
            bankInfoDialog.setList(bankInfos);
            bankInfoDialog.show(getSupportFragmentManager(), TAG);

        }
    }


    /**
     * isGetBankName becomes true once the card BIN lookup has filled bankCode and bankName, which
     * belong to the card number in binBankNo. isOnClick records that the user pressed next, so a
     * lookup that finishes later continues authNext() on its own, until the request is sent.
     */
    private boolean isGetBankName = false;
    private boolean isOnClick = false;

    private void showProvinceSelect() {
        ProvinceDialog dialog = new ProvinceDialog();
        dialog.setProvinceJsonStr(jsonStr);
        dialog.setCallBackListener(new ProvinceDialog.CallBackListener() {
            @Override
            public void rebackInfo(HashMap<String, String> info) {
                // The dialog returns names and codes; the names are shown and later used for
                // validation, and the codes go into the real-name request.
                mProvinceName = info.get("proName");
                mProvinceCode = info.get("proCode");
                mCityName = info.get("cityName");
                mCityCode = info.get("cityCode");
                tvSelectProvince.setText(mProvinceName + " " + mCityName);
            }
        });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initView() {

        etName = (EditText) findViewById(R.id.auth_et_name);//姓名
        etIdCard = (EditText) findViewById(R.id.auth_et_idCard);//身份证
        btnRight = (TextView) findViewById(R.id.actionbar_layout_btn_right);//银行选择
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setCompoundDrawables(null, null, null, null);
        btnRight.setText("支持银行");
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankInfo();
            }
        });
        // Change-card mode makes name and ID read-only, so only the card and province can change.
        if (!TextUtils.isEmpty(dataStr)) {
            setTitle("更换银行卡");
            etName.setFocusable(false);
            etIdCard.setFocusable(false);
            try {
                JSONObject object = new JSONObject(dataStr);
                etName.setText(object.getString("userName"));
                etIdCard.setText(object.getString("certNo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            setTitle("实名认证");
        }
        tvSelectProvince = (TextView) findViewById(R.id.auth_tv_bankAddress);//所属省份
        etBankNo = (EditText) findViewById(R.id.auth_et_bankNo);//银行卡号
        addBankNoOnChangeClick(etBankNo);
        tvBankName = (TextView) findViewById(R.id.auth_tv_bankName);//银行名称
    }

    private void addBankNoOnChangeClick(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The lookup runs only when the field loses focus and is not empty; a user who
                // taps next without leaving the field is covered by authNext starting a lookup
                // itself.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(etBankNo.getText().toString()))
                        getBankByBin(etBankNo.getText().toString());
                }

            }
        });
    }


    private void getProvinces() {
        HttpUtil.getInstance().get(UrlPath.GETPROVINCES, new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("ret") == Constant.SUCCESS) {
                        List<Province> provinceList = new Gson().fromJson(response.getJSONObject("data").getString("provinces"),
                                new TypeToken<List<Province>>() {
                                }.getType());
                        provinces.addAll(provinceList);
                        // The raw JSON array is kept alongside the parsed list because the
                        // province dialog takes the string.
                        jsonStr = response.getJSONObject("data").getString("provinces");
                    } else if (response.getInt("ret") == Constant.LinkOverTime) {
                        ToastUtil.showToast(response.getString("msg"));
                        MyApplication.getInstances().finishAllActivity();
                        Intent intent = new Intent();
                        intent.setClass(AuthAty.this, StartAty.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(response.getString("msg"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void getBankByBin(String bankNo) {

        RequestParams params = new RequestParams();
        params.add("cardNo", bankNo);
        HttpUtil.getInstance().get(UrlPath.GETBANKBYBIN, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            bankName = response.getString("bankName");
                            tvBankName.setText(bankName);
                            bankCode = response.getString("bankCode");
                            // The captured bankNo, not the current field text, is stored, so
                            // binBankNo always names the number that bankCode and bankName were
                            // found for.
                            binBankNo = bankNo;
                            isGetBankName = true;
                            // When the user already pressed next, authNext runs again here and now
                            // finds a matching lookup, so the request goes out without a second
                            // tap.
                            if (isOnClick) {
                                authNext();
                            }
                            break;
                        // For code 110100 the server message is shown and focus returns to the
                        // card field so the number can be corrected; isGetBankName is left as it
                        // was.
                        case 110100:
                            ToastUtil.showToast(response.getString("msg"));
                            etBankNo.requestFocus();
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            MyApplication.getInstances().finishAllActivity();
                            Intent intent = new Intent();
                            intent.setClass(AuthAty.this, StartAty.class);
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

            }
        });
    }

    /**
     * The m-prefixed values are read from the fields or the province dialog; bankCode, bankName
     * and binBankNo are written only by a successful card lookup.
     */
    private String mName = "", mIdCard = "", mBankNo = "", mProvinceName = "", mProvinceCode = "",
            mCityName = "", mCityCode = "", bankCode = "", bankName = "", binBankNo = "";

    /**
     * 认证下一步 添加银行卡
     */
    private void authNext() {

        mIdCard = etIdCard.getText().toString();
        mName = etName.getText().toString();
        mBankNo = etBankNo.getText().toString();

        // If validation fails, nothing is sent and isOnClick keeps its previous value.
        if (isInputValid(mIdCard, mName, mBankNo, mProvinceName)) {
            isOnClick = true;
            // A number edited since the lookup is looked up again before it is sent.
            if (isGetBankName && mBankNo.equals(binBankNo)) {
                isOnClick = false;
                RequestParams params = new RequestParams();
                params.add("certNo", mIdCard);
                params.add("usrName", mName);
                params.add("cardNo", mBankNo);
                params.add("bankCode", bankCode);
                params.add("bankName", bankName);
                params.add("provinceCode", mProvinceCode);
                params.add("provinceName", mProvinceName);
                params.add("cityName", mCityName);
                params.add("cityCode", mCityCode);
                params.add("destination", "new");

                // All nine user fields are sent together with destination "new"; bankCode and
                // bankName come from the lookup for this same number.
                HttpUtil.getInstance().post(UrlPath.REALCHECK, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            Intent intent = new Intent();
                            Log.d(TAG, "onSuccess authNext " + response.toString());
                            switch (response.getInt("ret")) {
                                case Constant.SUCCESS:
                                    JSONObject data = response.getJSONObject("data");
                                    // An empty order token is passed. startChinaPay() does not use that
                                    // parameter.
                                    startChinaPay(data.getString("signature"), "", data.getString("appSysId"));
                                    break;
                                case 110100:
                                case 110101:
                                    etBankNo.requestFocus();
                                    ToastUtil.showToast(response.getString("msg"));
                                    break;
                                case Constant.LinkOverTime:
                                    ToastUtil.showToast(response.getString("msg"));
                                    // Unlike the other expired-session branches, this one also
                                    // clears the stored preferences before restarting.
                                    SharedPreferencesUtil.clear();
                                    MyApplication.getInstances().finishAllActivity();
                                    intent.setClass(getApplicationContext(), StartAty.class);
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
                            // The progress dialog is closed whichever branch ran and even when
                            // parsing throws.
                            ProgressDialogUtil.close();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
            } else {
                // Example: the lookup ran for number A, then the user edits the field to B and
                // taps next. B does not equal binBankNo, so B is looked up. isOnClick is already
                // true, so the successful reply calls authNext, which now finds a match and posts.
                getBankByBin(mBankNo);
            }

        }

    }

    /**
     * 校验姓名、身份证号、银行卡号和所属省份是否已填写
     */
    private boolean isInputValid(String idCard, String name, String bankNo, String provinceName) {
        // The checks run in the order name, ID, card number, province, and stop at the first empty
        // one. Each text field gets an error mark and focus; a missing province, which has no
        // field, shows a toast instead.
        if (TextUtils.isEmpty(name)) {
            etName.setError("信息不能为空");
            etName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(idCard)) {
            etIdCard.setError("信息不能为空");
            etIdCard.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(bankNo)) {
            etBankNo.setError("信息不能为空");
            etBankNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(provinceName)) {
            ToastUtil.showToast("请选择所属省份");
            return false;
        }
        return true;
    }

    private void startChinaPay(String signature, String orderToken, String appSysId) {
        // The plugin is given the package name before its Initialize activity starts.
        Utils.setPackageName("com.elvavio.jxm_app");
        Intent intent = new Intent(this, Initialize.class);
        // The request is plain XML with the server's appSysId and signature inserted between the
        // tags and the environment fixed to TEST.
        String authXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<CpPay application=\"LunchPay.Req\">" + "<env>TEST</env>"
                + "<appSysId>" + appSysId + "</appSysId>"
                + "<sign>" + signature + "</sign>" + "</CpPay>";
        intent.putExtra("authXml", authXml);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The plugin stores its result statically, so it is checked when this page comes back to
        // the foreground. A result containing "0000" is a passed check: the ID type is logged and
        // BankPhoneAty goes on with the card the server now holds.
        if (Utils.getPayResult() != null
                && !(Utils.getPayResult()
                .equals(""))) {
            if (Utils.getPayResult().indexOf(
                    "0000") > -1) {
                Log.i("AuthSDK", "身份证类型："
                        + Utils.getCerType());
                startActivity(new Intent(this, BankPhoneAty.class));
                finish();
            }
        }

        // This plugin call is made on every resume, after the stored result has been checked.
        CPGlobaInfo.init();
    }
}
