/*
 * Shows the account security screen: the formatted user id, the trading-password status text
 * passed in by the launcher, and buttons that open password screens, a web page, or log out. The
 * int extra "type" decides where the trading-password buttons go: 1 opens PasswordAty to change or
 * recover the password, 2 opens it in setting mode, and any other value opens the web page. The
 * forgot button is disabled when tapped and re-enabled in onResume, so it cannot be tapped again
 * until the user returns to this screen.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *	账号安全界面
 */
public class UserInfoAty extends BaseAty {
	@SuppressWarnings("unused")
	private static final String TAG = "UserInfoAty";

	private TextView tvPhone;						// 用户ID
	private TextView tvMoneyPsdState;				// 交易密码设置状态

	private String name; 
	private String idNo; 
	private String cardNo; 
	private String bankName; 
	private String phase; 
	private String provinceName; 
	private String cityName; 
	private String defaultCheckMode;				// 绑卡默认校验方式

	/**
	 * Defaults used when the launching intent lacks either extra: this status text and type 3,
	 * which falls into the web-page branch.
	 */
	private String state = "未设置"; 
	private int type = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aty_userinfo);
		getIntentParams();
		initView();
	}
	
	private void getIntentParams() {
		Intent intent = getIntent();
		// Both extras are needed; if only one is present, neither is read and the defaults stay.
		if(intent !=null && intent.hasExtra("type")&&intent.hasExtra("typeName")){
			this.state = intent.getStringExtra("typeName");
			// 3 is the fallback if "type" is absent as an int extra.
			this.type = intent.getIntExtra("type", 3);
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent per click, filled in by whichever branch matches; unmatched ids leave it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {

		// 修改登录密码
		case R.id.user_info_btn_updateLoginPsd:
			intent.setClass(getApplicationContext(), PasswordAty.class);
			intent.putExtra("type", Constant.UPDATE_LOGIN);
			startActivity(intent);
			break;
			
		// 修改交易密码
		case R.id.user_info_ll_updateMoneyPsd:
			// With type 2, both the change and forgot buttons open PasswordAty in setting mode.
			if(this.type==1){
				intent.setClass(getApplicationContext(), PasswordAty.class);
				intent.putExtra("type", Constant.UPDATE_MONEY);
			}else if(this.type==2){
				intent.setClass(getApplicationContext(), PasswordAty.class);
				intent.putExtra("type", Constant.SETTING);
			}else{
				intent.setClass(getApplicationContext(), WebViewHtmlAty.class);
				intent.putExtra("url", "http://m.app.example/index.html#bind_card_new");
			}
			
			startActivity(intent);
			break;
		// 忘记交易密码
		case R.id.user_info_btn_forgetMoneyPsd:
			
			// This disables further taps on the forgot button until this screen comes back to the
			// foreground, where onResume turns them back on.
			findViewById(R.id.user_info_btn_forgetMoneyPsd).setClickable(false);
			if(this.type==1){
				intent.setClass(UserInfoAty.this, PasswordAty.class);
				intent.putExtra("type", Constant.FORGET_MONEY);
				startActivity(intent);
			}else if(this.type==2){
				intent.setClass(UserInfoAty.this, PasswordAty.class);
				intent.putExtra("type", Constant.SETTING);
				startActivity(intent);
			}else{
				intent.setClass(getApplicationContext(), WebViewHtmlAty.class);
				intent.putExtra("url", "http://m.app.example/index.html#bind_card_new");
				startActivity(intent);
			}
			break;
			
		// 退出
		case R.id.user_info_btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the foreground, including the first display, and
		// undoes the disable set in onClick.
		findViewById(R.id.user_info_btn_forgetMoneyPsd).setClickable(true);
	}

	@Override
	protected void initView() {
		setTitle(R.string.user_info_title);
		
		tvMoneyPsdState = (TextView)findViewById(R.id.user_info_tv_moneyPsdState);
		tvMoneyPsdState.setText(state);
		
		tvPhone = (TextView)findViewById(R.id.user_info_tv_phone);
		// MyApplication.userInfo is dereferenced directly, so it must already be set when this
		// screen opens.
		tvPhone.setText(StringUtil.formatPhone(MyApplication.userInfo.getUserId()));
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// Only onSuccess is overridden, so the screen navigates to the start screen only after a
		// successful reply.
		HttpUtil.getInstance().get(UrlPath.LOGOUT, new RequestParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Intent intent = new Intent();
				// All activities are closed before StartAty is started, so the start screen is
				// left as the only one.
				MyApplication.getInstances().finishAllActivity();
				intent.setClass(UserInfoAty.this.getApplicationContext(), StartAty.class);
				startActivity(intent);
				UserInfoAty.this.finish();
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
