/*
 * Asks for the trade password before a card change. A non-empty password is posted as "tradePwd"
 * to CHECKTRADEPWD; on success the response's "data" string is handed to AuthAty, code 110001
 * shows a NoCardDialog, LinkOverTime finishes all activities and returns to StartAty, and any
 * other code shows the server message. The forget button instead opens PasswordAty in FORGET_MONEY
 * mode and closes this screen.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.dialog.NoCardDialog;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换银行卡前的身份验证（交易密码）
 */
public class ChangeCardAuthAty extends BaseAty {
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_change_card_auth);
		initView();
	}

	@Override
	public void onClick(View v) {
		// Built on every click but used only by the forget branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.change_card_btn:
			String password = etPassword.getText().toString();
			// An empty password never reaches the server; the field shows an error and takes
			// focus.
			if (TextUtils.isEmpty(password)) {
				etPassword.setError("信息为空");
				etPassword.requestFocus();
			} else {
				next(password);
			}
			break;
		case R.id.change_card_btn_forget:
			intent.setClass(this, PasswordAty.class);
			intent.putExtra("type", Constant.FORGET_MONEY);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setTitle("身份验证");
		etPassword = (EditText) findViewById(R.id.change_card_et_password);
	}

	/**
	 * 验证交易密码，通过后跳转到 AuthAty
	 * 
	 * @param password
	 */
	private void next(String password) {
		RequestParams params = new RequestParams();
		params.put("tradePwd", password);
		HttpUtil.getInstance().post(UrlPath.CHECKTRADEPWD, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent intent = new Intent();
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								// If "data" is missing, getString throws, the catch prints it, and
								// AuthAty is not started.
								String data = response.getString("data");
								intent.setClass(ChangeCardAuthAty.this,
										AuthAty.class);
								intent.putExtra("data", data);
								startActivity(intent);
								finish();
								break;
							case 110001:
								NoCardDialog dialog = new NoCardDialog();
								// The dialog is added through the support fragment manager under
								// the tag "NoCard" while this screen stays open.
								dialog.show(ChangeCardAuthAty.this.getSupportFragmentManager(), "NoCard");
								break;
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								MyApplication.getInstances().finishAllActivity();
								intent.setClass(ChangeCardAuthAty.this,
										StartAty.class);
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
