/*
 * Hosts the three main tabs in a FragmentTabHost. It rebuilds them whenever one of the first two
 * tab indicators is tapped, and before rebuilding it posts a refresh event on EventBus. onClick
 * also serves the ids of setting and invest rows. Two of those rows are disabled while a request
 * runs, and the server's ret code then picks the screen to open. A session-timeout code closes
 * every activity and returns to StartAty. The activity is registered with EventBus from onCreate
 * to onDestroy, and onEventMainThread switches to the invest tab when asked.
 */
package com.elvavio.jxm.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.invest.JXMAty;
import com.elvavio.jxm.aty.invest.RedAty;
import com.elvavio.jxm.aty.setting.MyCardAty;
import com.elvavio.jxm.aty.setting.MyInviteAty;
import com.elvavio.jxm.aty.setting.UserInfoAty;
import com.elvavio.jxm.dialog.CallPhoneDialog;
import com.elvavio.jxm.fragment.MyInvestFragment;
import com.elvavio.jxm.fragment.ProductListFragment;
import com.elvavio.jxm.fragment.SettingFragment;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.SharedPreferencesUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.elvavio.jxm.view.FragmentTabHost;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装在所有fragment的主页
 */
public class MainAty extends BaseAty {
	public final static String TAG = "MainAty";
	public FragmentTabHost bottomMenu;

	/**
	 * These three arrays run in parallel: index i gives the fragment, tag and indicator layout for
	 * tab i. They must keep the same length and order.
	 */
	private final Class<?>[] MAIN_FRAGMENTS = { ProductListFragment.class,
			MyInvestFragment.class, SettingFragment.class };
	private final String[] TAB_TAG = { "productList", "myInvest", "setting" };
	private final int[] TAB_LAYOUT = {
			R.layout.main_tab_productlist_layout,
			R.layout.main_tab_myinvest_layout,
			R.layout.main_tab_setting_layout };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration pairs with the unregister in onDestroy. Between the two, onEventMainThread
		// receives EventType posts.
		EventBus.getDefault().register(this);
		setContentView(R.layout.aty_main);
		initView();
	}

	@Override
	protected void onPause() {
		// Asks the application to finish the activity with this full class name, both when this
		// screen is left and when it returns.
		MyApplication.getInstances().finishActivity("com.elvavio.jxm.aty.productlist.InvestAty");
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyApplication.getInstances().finishActivity("com.elvavio.jxm.aty.productlist.InvestAty");
		super.onResume();
	}

	@Override
	protected void initView() {
		bottomMenu = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The tab host needs the fragment manager and the container id before any tab can be
		// added.
		bottomMenu.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		for (int i = 0; i < MAIN_FRAGMENTS.length; i++) {
			TabHost.TabSpec tabSpec = bottomMenu.newTabSpec(TAB_TAG[i]).setIndicator(
					getTabView(i));
			bottomMenu.addTab(tabSpec, MAIN_FRAGMENTS[i], null);
		}
		bottomMenu.getTabWidget().setDividerDrawable(null);
		// Only tabs 0 and 1 get a custom listener, which replaces the host's own switching with
		// refreshTabView. Tab 2 keeps the default behaviour.
		bottomMenu.getTabWidget().getChildAt(0)
				.setOnClickListener(new MyOnClickListener(0));
		bottomMenu.getTabWidget().getChildAt(1)
				.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Repeats the setup from initView on an emptied host and then selects index. The listeners
	 * have to be attached again because the indicator views are newly inflated.
	 */
	private void refreshTabView(int index) {
		bottomMenu.clearAllTabs();
		for (int i = 0; i < MAIN_FRAGMENTS.length; i++) {
			TabHost.TabSpec tabSpec = bottomMenu.newTabSpec(TAB_TAG[i]).setIndicator(
					getTabView(i));
			bottomMenu.addTab(tabSpec, MAIN_FRAGMENTS[i], null);
		}
		bottomMenu.getTabWidget().setDividerDrawable(null);
		bottomMenu.getTabWidget().getChildAt(0)
				.setOnClickListener(new MyOnClickListener(0));
		bottomMenu.getTabWidget().getChildAt(1)
				.setOnClickListener(new MyOnClickListener(1));
		bottomMenu.setCurrentTab(index);

	}

	class MyOnClickListener implements View.OnClickListener {
		private int index;
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Index 0 asks the product list to refresh and index 1 asks the invest page to
			// refresh. The event is posted before the tabs are rebuilt.
			if (index == 0) {
				EventBus.getDefault().post(EventType.REFRESH_PRODUCT_LIST);
			} else if (index == 1) {
				EventBus.getDefault().post(EventType.REFRESH_MYINVEST);
			}
			refreshTabView(index);
		}

	}

	private View getTabView(int index) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each call inflates a new view with no parent, because every tab needs its own indicator
		// view.
		View view = inflater.inflate(TAB_LAYOUT[index], null);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_userinfo:
			// Disabled until the response arrives, so repeated taps do not start duplicate
			// requests. isSetedTradePwd turns it back on, in its finally block or on failure.
			findViewById(R.id.setting_userinfo).setClickable(false);
			isSetedTradePwd();
			break;
		case R.id.setting_mycard:
			// Same guard as above; re-enabled by myCard(), in its finally block or on failure.
			findViewById(R.id.setting_mycard).setClickable(false);
			myCard();
			break;
		case R.id.setting_call_phone:
			// The dialog is tagged with this activity's TAG.
			new CallPhoneDialog().show(getSupportFragmentManager(), TAG);
			break;
		case R.id.setting_about:
			intent.setClass(getApplicationContext(),
					WebViewAty.class);
			intent.putExtra("title","关于示例应用");
			intent.putExtra("url",
					"http://m.app.example/index.html#about_us");
			startActivity(intent);
			break;
		case R.id.myInvest_rl_redMoney:
			intent.setClass(getApplicationContext(), RedAty.class);
			startActivity(intent);
			break;
		case R.id.myInvest_rl_jxm:
			intent.setClass(getApplicationContext(), JXMAty.class);
			startActivity(intent);
			break;
		case R.id.myInvest_rl_myInvite:
			intent.setClass(getApplicationContext(), MyInviteAty.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Routes on ret. Success opens UserInfoAty with type 1, 110009 opens it with type 2, and
	 * 110001 opens it with type 3. The session-timeout code goes back to StartAty, 999999 shows
	 * msg, and any other code does nothing.
	 */
	private void isSetedTradePwd(){
		HttpUtil.getInstance().get(UrlPath.ISSETEDTRADEPWD,new RequestParams(),
				new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent intent = new Intent();
							switch(response.getInt("ret")){
							case Constant.SUCCESS:
								intent.setClass(getApplicationContext(),
										UserInfoAty.class);
								intent.putExtra("typeName", "已设置");
								intent.putExtra("type", 1);
								startActivity(intent);
								break;
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								// Clears the stored preferences, closes every tracked activity,
								// and starts over from StartAty.
								SharedPreferencesUtil.clear();
								MyApplication.getInstances().finishAllActivity();
								intent.setClass(getApplicationContext(),
										StartAty.class);
								startActivity(intent);
								finish();
								break;
							case 110001:
								intent.setClass(getApplicationContext(),
										UserInfoAty.class);
								intent.putExtra("typeName", "未绑卡");
								intent.putExtra("type", 3);
								startActivity(intent);
								break;
							case 110009:
								intent.setClass(getApplicationContext(),
										UserInfoAty.class);
								intent.putExtra("typeName", "未设置");
								intent.putExtra("type", 2);
								startActivity(intent);
								break;
							case 999999:
								ToastUtil.showToast(response.getString("msg"));
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally{
							// Runs even after a JSON error, so the row can be tapped again.
							findViewById(R.id.setting_userinfo).setClickable(true);
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						findViewById(R.id.setting_userinfo).setClickable(true);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
		});
	}
	
	private void myCard(){
		// The intent is built before the request and is final so that the callback can fill in and
		// start it.
		final Intent intent = new Intent();
		intent.setClass(this, MyCardAty.class);
		HttpUtil.getInstance().get(UrlPath.MYBANKCARD, new RequestParams(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// On success, data.cardList is passed as a string, or "" when data is absent.
					// Code 110001 also opens the card screen with "". Session timeout returns to
					// StartAty, and any other code shows msg.
					if (response.getInt("ret") == Constant.SUCCESS) {
						String cardList = "";
						if(response.has("data")){
							JSONObject data = response.getJSONObject("data");
							cardList = data.getString("cardList");
						}
						intent.putExtra("data", cardList);
						startActivity(intent);
					} else if(response.getInt("ret") == 110001){
						intent.putExtra("data", "");
						startActivity(intent);
					}else if(response.getInt("ret") == Constant.LinkOverTime){
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent2 = new Intent();
						intent2.setClass(MainAty.this, StartAty.class);
						startActivity(intent2);
						finish();
					} else {
						ToastUtil.showToast(
								response.getString("msg"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					findViewById(R.id.setting_mycard).setClickable(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A failed request also re-enables the row.
				findViewById(R.id.setting_mycard).setClickable(true);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}


	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread. GO_MYINVEST and MYINVEST both select tab 1, and
	 * other events are ignored.
	 */
	public void onEventMainThread(EventType event) {
		switch (event) {
		case GO_MYINVEST:
			bottomMenu.setCurrentTab(1);
			break;
		case MYINVEST:
			bottomMenu.setCurrentTab(1);
			break;
		default:
			break;
		}
	}
}
