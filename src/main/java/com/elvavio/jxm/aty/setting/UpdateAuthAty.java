/*
 * Collects a bank card number and a province and city to upgrade real-name verification, with name
 * and ID number taken from the launching intent. onCreate starts a background fetch of the
 * province and city list, whose raw JSON is later handed to ProvinceDialog; the bank list is
 * fetched only on the first tap and then cached. The card's bank is found by a lookup request when
 * the card field loses focus or when next is tapped, and the result (bankName, bankCode and the
 * card number it belongs to) is shared state that updataAuthNext checks before posting the
 * verification request. The isOnClick flag ties the two together, so a lookup started by next
 * resumes the submission when it succeeds.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 	升级实名认证
 */
public class UpdateAuthAty extends BaseAty{
	private static final String TAG = "UpdateAuthAty";
	
	/**
	 * Created once and reused for every showing of the bank list; setList hands it the same cached
	 * list each time.
	 */
	final BankInfoDialog bankInfoDialog = new BankInfoDialog();					// 银行信息
    
    private ArrayList<Province> provinces = new ArrayList<Province>();		// 省列表
    private ArrayList<BankInfo> bankInfos = new ArrayList<BankInfo>();		// 银行列表
    /**
     * Holds the text of JSONObject.NULL, "null", until getProvinces succeeds; showProvinceSelect
     * passes whatever value it holds at tap time.
     */
    private String jsonStr = JSONObject.NULL.toString();						// JSON格式的省列表
    
	private EditText etBankNo;							// 银行卡卡号
	private TextView tvBankName;						// 银行账户开户银行
	private TextView tvSelectProvince;					// 选择省份
	private TextView tvName;							// 姓名
	private TextView tvIdCard;							// 身份证
    
    private String mName = "";							// 姓名
    private String mIdCard = "";						// 身份证
	private String mBankNo = "";						// 银行卡卡号
	private String mProvinceName = "";					// 省份
	private String mProvinceCode = "";					// 省份Code
	private String mCityName = "";						// 城市
	private String mCityCode = "";						// 城市Code
	private String bankCode = "";						// 银行Code
    private String bankName = "";						// 银行名称
    /**
     * The card number whose lookup last succeeded; updataAuthNext compares it with the field's
     * current text, so an edited number forces a new lookup.
     */
    private String binBankNo = "";						// 查询到开户银行的卡号
    
    /**
     * Set only on a successful lookup and never cleared in this class, so it is meaningful only
     * together with binBankNo.
     */
    private boolean isGetBankName = false;				// 判断是否已查询开户银行名称
    private boolean isOnClick = false;					// 是否手动点击
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aty_update_auth);
		getProvinces();
		// Must run before initView, which copies mName and mIdCard into their text views.
		getIntentParams();
		
		initView();
	}
	
	private void getIntentParams() {
		Intent intent = getIntent();
		// Both extras are required; if either is missing, both fields stay empty strings and are
		// sent empty in the verification request.
		if(intent != null && intent.hasExtra("name") && intent.hasExtra("cardNo")){
			mName = intent.getStringExtra("name");
			mIdCard = intent.getStringExtra("cardNo");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 选择开户银行
		case R.id.update_auth_iv_promote:
			showBankInfo();
			break;
		// 选择省份
		case R.id.update_auth_tv_bankAddress:
			showProvinceSelect();
			break;
		// 下一步
		case R.id.update_auth_btn_next:
			updataAuthNext();
			break;
					
		default:
			break;
		}
	}
	
	/**
	 * 显示开户银行列表选择对话框
	 *	void
	 */
	private void showBankInfo() {
		// A request is made only while the cache is empty; after one successful fetch, every later
		// tap shows the dialog from the cached list.
		if (bankInfos == null || bankInfos.size() == 0) {
			HttpUtil.getInstance().get(UrlPath.GETBANKINFO, new RequestParams(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					try {
						if (response.getInt("ret") == Constant.SUCCESS) {
							List<BankInfo> list = new Gson().fromJson(
									response.getJSONObject("data").getString("banks"),
									new TypeToken<List<BankInfo>>() {
									}.getType());
							// addAll appends, and a second tap before the first reply sends a
							// second request, so only the reply that finds the list still empty
							// fills it and shows the dialog.
							if (bankInfos.size() == 0) {
								bankInfos.addAll(list);
								bankInfoDialog.setList(bankInfos);
								bankInfoDialog.show(getSupportFragmentManager(), TAG);
							}
						} else if (response.getInt("ret") == Constant.LinkOverTime) {
							ToastUtil.showToast(response.getString("msg"));
							MyApplication.getInstances().finishAllActivity();
							Intent intent = new Intent();
							intent.setClass(UpdateAuthAty.this, StartAty.class);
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
	 * 显示 省份选项选择对话框
	 *	void
	 */
	private void showProvinceSelect() {
		
		ProvinceDialog provinceDialog = new ProvinceDialog();
		// If the province request has not returned yet, the dialog receives the "null" text rather
		// than a list.
		provinceDialog.setProvinceJsonStr(jsonStr);
		provinceDialog.setCallBackListener(new ProvinceDialog.CallBackListener() {

			@Override
			public void rebackInfo(HashMap<String, String> infoMap) {
                // Each selection overwrites the previous one; mProvinceName is what isInputValid
                // checks, and all four values are sent with the verification request.
                mProvinceName = infoMap.get("proName");
                mProvinceCode = infoMap.get("proCode");
                mCityName = infoMap.get("cityName");
                mCityCode = infoMap.get("cityCode");
                // For example, province "A" with city "B" is shown as "A B".
                tvSelectProvince.setText(mProvinceName + " " + mCityName);
            }
        });
		provinceDialog.show(getSupportFragmentManager(), TAG);
	}
			

	@Override
	protected void initView() {
		setTitle("实名认证");
		
		tvSelectProvince = (TextView)findViewById(R.id.update_auth_tv_bankAddress);
		
		tvName = (TextView)findViewById(R.id.update_auth_tv_name);
		tvName.setText(mName);
		
		tvIdCard = (TextView)findViewById(R.id.update_auth_tv_idCard);
		tvIdCard.setText(mIdCard);
		
		etBankNo = (EditText)findViewById(R.id.update_auth_et_bankNo);
		addBankNoOnChangeClick(etBankNo);
		
		tvBankName = (TextView)findViewById(R.id.update_auth_tv_bankName);
	}
	
	/**
	 * 	添加银行卡号输入框焦点改变事件监听
	 *	@param editText
	 *	void
	 */
	private void addBankNoOnChangeClick(EditText editText) {
		// 失去焦点时查询开户银行名称
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The bank lookup runs only when the field loses focus with text in it; a number
				// edited afterwards is looked up again when next is tapped.
				if (!hasFocus && !TextUtils.isEmpty(etBankNo.getText().toString())) {
					getBankByBin(etBankNo.getText().toString());
				}
			}
		});

	}
	
	/**
	 * 	获取省,市列表
	 *	void
	 */
	private void getProvinces() {
		HttpUtil.getInstance().get(UrlPath.GETPROVINCES, new RequestParams(), new JsonHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("ret") == Constant.SUCCESS) {
						
						List<Province> list = new Gson().fromJson(
								response.getJSONObject("data").getString("provinces"),
								new TypeToken<List<Province>>() {
								}.getType());
						provinces.addAll(list);
						// The same "provinces" text is also kept as raw JSON for ProvinceDialog.
						jsonStr = response.getJSONObject("data").getString("provinces");
						
					} else if (response.getInt("ret") == Constant.LinkOverTime) {
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(UpdateAuthAty.this, StartAty.class);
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
	
	/**
	 * 	查询开户银行名称
	 *	@param cardNo
	 *	void
	 */
	private void getBankByBin(String cardNo){
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.add("cardNo", cardNo);
		
		// 查询开户银行
		HttpUtil.getInstance().get(UrlPath.GETBANKBYBIN, mRequestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("ret")) {
					case Constant.SUCCESS:
						bankName = response.getString("bankName");
						tvBankName.setText(bankName);
						bankCode = response.getString("bankCode");
						// cardNo is the number sent with this request, not the field's current
						// text, so if the field changed while it was pending, the equality check
						// in updataAuthNext fails and a fresh lookup runs.
						binBankNo = cardNo;
						isGetBankName = true;
						// Submission resumes only when next was tapped before this reply arrived;
						// a lookup started by focus loss just fills in the bank name.
						if (isOnClick) {
							updataAuthNext();
						}
						break;
					case 110100:
						// 参数有误
						ToastUtil.showToast(response.getString("msg"));
						// Returns focus to the card field; leaving it again with text in it
						// repeats the lookup through the focus listener.
						etBankNo.requestFocus();
						break;
					// 999001表示未登录或登录超时
					case Constant.LinkOverTime:
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(UpdateAuthAty.this, StartAty.class);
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
	 *  1.账号安全中认证使用 GET bindcard/getBankByBin 接口查询开户银行
	 *  2.查询到开户银行后，使用POST chinapay/getSignature 接口获取签名进行验证
	 *	void
	 */
	private void updataAuthNext(){
		
		
		// Read fresh on every call, including the call made from the lookup callback.
		mBankNo = etBankNo.getText().toString();
		
		if (isInputValid(mBankNo, mProvinceName)) {
			
			// Marks that the user pressed next, so a later successful bank lookup in getBankByBin
			// resumes this method by itself; it is cleared when the request is sent.
			isOnClick = true;
			
			// The signature request needs bankCode and bankName, so without a completed lookup of
			// this card number it is looked up first and this method runs again from that callback.
			if(isGetBankName && mBankNo.equals(binBankNo)){
				// Cleared before sending, so a later successful lookup, such as one started by
				// focus loss, does not submit a second time.
				isOnClick = false;
				RequestParams mRequestParams = new RequestParams();
				mRequestParams.add("idNo", mIdCard);
				mRequestParams.add("name", mName);
				mRequestParams.add("cardNo", mBankNo);
				mRequestParams.add("bankCode", bankCode);
				mRequestParams.add("bankName", bankName);
				mRequestParams.add("bankProvinceCode", mProvinceCode);
				mRequestParams.add("bankProvinceName", mProvinceName);
				mRequestParams.add("cityName", mCityName);
				mRequestParams.add("cityCode", mCityCode);
				
				// 获取签名
				HttpUtil.getInstance().post(UrlPath.REALCHECK, mRequestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							Intent intent = new Intent();
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								intent.setClass(UpdateAuthAty.this, BandCardAty.class);
								startActivity(intent);
								finish();
								break;

							case 110100:
							case 110101:
								// 参数有误
								etBankNo.requestFocus();
								ToastUtil.showToast(response.getString("msg"));
								break;
							// 999001表示未登录或登录超时
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								// Unlike the other timeout branches in this class, this one also
								// clears the stored preferences before returning to the start
								// screen.
								SharedPreferencesUtil.clear();// 清空用户缓存信息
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
							// Closes the shared progress dialog whichever branch ran, including
							// after a JSONException.
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
			}else{
				// Example: card X is looked up on focus loss, so binBankNo becomes X; the user
				// edits it to Y and taps next, Y does not equal X, so Y is looked up with
				// isOnClick true, and its success sets binBankNo to Y and calls this method again,
				// which now sends the request.
				getBankByBin(mBankNo);
			}
		}
		
	}
	
	/**
	 * 检查银行卡号和省份是否已填写
	 * @param  bankNo 银行卡卡号
	 * @param  provinceName 省份
	 * @return 均不为空返回true
	 */
	private boolean isInputValid(String bankNo,String provinceName) {
		// The card number is checked first, and the province only when the card is filled, so at
		// most one message is shown per call.
		boolean isValid = false;
		if (TextUtils.isEmpty(bankNo)) {
			etBankNo.setError("信息不能为空");
			etBankNo.requestFocus();
		} else if(TextUtils.isEmpty(provinceName)){
			ToastUtil.showToast("请选择所属省份");
		} else {
			isValid = true;
		}
			
		return isValid;
	}
}
