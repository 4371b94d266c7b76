/*
 * Shows the user's bank cards from a JSON array passed in the "data" extra, or a prompt to bind a
 * card when that extra is absent or empty. With cards, Gson parses the JSON into Card objects for
 * MyCardAdapter, and the action-bar right button becomes a "+" that opens the bind-card web page;
 * without cards, tapping the prompt opens the same page. Tapping a card calls CHANGECHECK, whose
 * "ret" sends the user to ChangeCardAuthAty, to PasswordAty to set a password, back to StartAty,
 * or leaves them here with a message. getIntentParams must run before initView, which reads data
 * to choose the layout.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.MyCardAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.model.Card;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 没有银行卡数据时引导绑卡，有数据时展示银行卡列表。
 */
public class MyCardAty extends BaseAty {
	private static final String TAG = "MyCardAty";
	private ListView lvCard;
	/**
	 * Raw list shared with the adapter; cards are added to it and the adapter is then notified.
	 */
	private List cardlist;
	private MyCardAdapter adapter;
	private TextView tvChange;
	private LinearLayout llNo;
	private ScrollView svYes;
	private TextView tvBankName, tvBankNo, tvDaily, tvTransact;
	private ImageView iv;
	/**
	 * Defaults to "", so a missing extra leads to the no-card layout.
	 */
	private String data = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_my_card);
		getIntentParams();
		initView();
	}

	// 获取参数
	private void getIntentParams() {
		Intent intent = getIntent();
		// If the extra exists but is not a string, getStringExtra returns null, which
		// TextUtils.isEmpty in initView also treats as empty.
		if (intent != null && intent.hasExtra("data")) {
			data = intent.getStringExtra("data");
		}
	}

	/**
	 * Clicks are handled by the listeners set in initView; this override does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		setTitle("我的银行卡");
		cardlist = new ArrayList();
		adapter = new MyCardAdapter(MyCardAty.this, cardlist);
		lvCard = (ListView) findViewById(R.id.my_card_lv);
		lvCard.setAdapter(adapter);
		// A tap on a bound card starts the card change.
		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position and id are ignored, so every row leads to the same server check.
				changeCard();
			}
		});
		tvChange = (TextView) findViewById(R.id.actionbar_layout_btn_right);
		tvBankName = (TextView) findViewById(R.id.my_card_tv_name);
		tvBankNo = (TextView) findViewById(R.id.my_card_tv_bankNo);
		tvDaily = (TextView) findViewById(R.id.my_card_tv_daily);
		tvTransact = (TextView) findViewById(R.id.my_card_tv_transact);
		llNo = (LinearLayout) findViewById(R.id.my_card_ll_no);
		svYes = (ScrollView) findViewById(R.id.my_card_sv_yes);
		iv = (ImageView) findViewById(R.id.my_card_iv);

		// Null or "" shows the bind prompt; any other text is taken as card JSON.
		if (TextUtils.isEmpty(data)) {
			llNo.setVisibility(View.VISIBLE);
			llNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							WebViewHtmlAty.class);
					intent.putExtra("url",
							"http://m.app.example/index.html#bind_card_new");
					startActivity(intent);
					// Finishing here means that leaving the web page does not return to this list.
					finish();
				}
			});
		} else {
			svYes.setVisibility(View.VISIBLE);
			// The TypeToken keeps the generic type List<Card>, so data must be a JSON array of
			// card objects; for example, a two-element array yields two Card items.
			List<Card> data_list = new Gson().fromJson(data,
					new TypeToken<List<Card>>() {
					}.getType());
			cardlist.addAll(data_list);
			adapter.notifyDataSetChanged();
			// Replaces the button's icon with a large "+" text; setTextSize(float) uses scaled
			// pixels, so this is 24sp.
			tvChange.setText("+  ");
			tvChange.setTextSize(24);
			tvChange.setCompoundDrawables(null, null, null, null);
			showRightBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							WebViewHtmlAty.class);
					intent.putExtra("url",
							"http://m.app.example/index.html#bind_card_new");
					startActivity(intent);
					finish();
				}
			});
		}

	}

	/**
	 * 更改银行卡跳转
	 */
	private void changeCard() {
		HttpUtil.getInstance().get(UrlPath.CHANGECHECK,
				new RequestParams(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent intent = new Intent();
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								intent.setClass(MyCardAty.this,
										ChangeCardAuthAty.class);
								startActivity(intent);
								finish();
								break;
							// For this code the user is sent to PasswordAty in SETTING mode to set
							// a password first.
							case 110009:
								ToastUtil.showToast("set password");
								intent.setClass(MyCardAty.this, PasswordAty.class);
								intent.putExtra("type", Constant.SETTING);
								startActivity(intent);
								finish();
								break;
							// Both codes only show the server message and keep the card list open.
							case 110200:
							case 110201:
								ToastUtil.showToast(response.getString("msg"));
								break;
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								MyApplication.getInstances().finishAllActivity();
								intent.setClass(MyCardAty.this,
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
						} finally {
							// Closes the progress dialog whether or not the response parsed.
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

}
