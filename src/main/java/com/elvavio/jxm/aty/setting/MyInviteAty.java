/*
 * Shows the signed-in user's invitation screen: it asks the server for invitation figures once at
 * creation and fills one of two sections depending on the role the server returns. The role also
 * picks which rules page the rules buttons open in a web view. A title-bar button opens a share
 * sheet whose handlers send an invitation with a picture loaded on a background thread, or show a
 * QR-code dialog. When the server reports an expired session, every activity is closed and the
 * start screen is opened.
 */
package com.elvavio.jxm.aty.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.InvListAdapter;
import com.elvavio.jxm.adapter.InviteeListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.model.Inv;
import com.elvavio.jxm.model.Invitee;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ShareUtil;
import com.elvavio.jxm.utils.ShareWX;
import com.elvavio.jxm.utils.ToastUtil;
import com.elvavio.jxm.view.MyListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 我的邀请
 */
public class MyInviteAty extends BaseAty {

	private ShareUtil shareUtil;
	private ShareWX shareWX;
	private QRCodeDialog qrCodeDialog;
	private MyListView lvInvitee, lvInv;
	private TextView tvAmount, tvInviteCode, tvYesterday, tvMonth, tvNum, tvMoney;
	/**
	 * Both lists are filled once from the server response and handed to freshly built adapters, so
	 * they are never cleared or refreshed.
	 */
	private ArrayList invList = new ArrayList<>();
	private ArrayList inviteeList = new ArrayList<>();
	private InviteeListAdapter inviteeListAdapter;
	private InvListAdapter invListAdapter;
	/**
	 * Stays "01" until the response arrives, so a rules click before then opens the first rules
	 * page.
	 */
	private String role = "01";
	/**
	 * Null until the background download finishes, or for good if it fails; the share handlers
	 * pass whatever value it holds at click time.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_my_invite);

		// initView must run first because the response handler in getData writes to the views that
		// initView looks up.
		initView();
		getData();
	}

	@Override
	public void onClick(View view) {
		// One intent is built for every click, but only the web-view cases start it; the close
		// case just hides a view.
		Intent intent = new Intent();
		intent.setClass(this, WebViewAty.class);
		switch (view.getId()) {
			case R.id.myInvite_btn_detail:
				intent.putExtra("url", "http://m.invite-app.example/activity/ranking/ranking.html");
				intent.putExtra("title", "乐享星");
				startActivity(intent);
				break;
			case R.id.myInvite_btn_role:
			case R.id.myInv_btn_role:
				String url = "http://m.invite-app.example/index.html#";
				// Picks the rules page fragment by role: for example "04" appends contract_three,
				// while "01" or any unknown code falls through to contract_one.
				if (role.equals("02") || role.equals("03")) {
					url += "contract_two";
				} else if (role.equals("04") || role.equals("05")) {
					url += "contract_three";
				} else {
					url += "contract_one";
				}
				intent.putExtra("url", url);
				intent.putExtra("title", "邀请规则");
				startActivity(intent);
				break;
			case R.id.myInvite_btn_close:
				findViewById(R.id.myInvite_top_fl).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void initView() {
		setTitle(R.string.myInvite_title);
		shareUtil = ShareUtil.getInstance();
		// The picture is fetched off the main thread, since Android rejects network calls made on
		// the UI thread.
		new Thread(){
			@Override
			public void run() {
				bitmap = getBitMBitmap("http://m.invite-app.example/images/wx.png");
			}
		}.start();
		shareWX = ShareWX.getInstance(MyInviteAty.this);
		showLeftBtn(true);
		// Each press of the right button registers all three share handlers again before showing
		// the sheet, and each handler dismisses the sheet after acting.
		showRightBtn(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareUtil.setWx(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Sends to a single chat session; the next handler uses the same picture
						// but the timeline scene.
						shareWX.shareInvite(SendMessageToWX.Req.WXSceneSession, bitmap);
						shareUtil.dismiss();
					}
				});
				shareUtil.setWxCircle(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						shareWX.shareInvite(SendMessageToWX.Req.WXSceneTimeline, bitmap);
						shareUtil.dismiss();
					}
				});
				shareUtil.setWxQRCode(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						// The QR-code dialog reads its content from the "url" argument of this
						// bundle.
						bundle.putString("url", Constant.inviteUrl());

						qrCodeDialog = new QRCodeDialog();
						qrCodeDialog.setArguments(bundle);
						qrCodeDialog.show(getSupportFragmentManager(), "MyInvest");
						shareUtil.dismiss();
					}
				});
				ShareUtil.showDialog(MyInviteAty.this,true);
			}
		});

		lvInvitee = (MyListView) findViewById(R.id.myInvite_lv_invitee);
		lvInv = (MyListView) findViewById(R.id.myInvite_lv_inv);

		tvAmount = (TextView) findViewById(R.id.myInvite_tv_amount);
		tvInviteCode = (TextView) findViewById(R.id.myInvite_tv_inviteCode);
		tvYesterday = (TextView) findViewById(R.id.myInvite_tv_yesterday);
		tvMonth = (TextView) findViewById(R.id.myInvite_tv_month);
		tvNum = (TextView) findViewById(R.id.myInv_tv_num);
		tvMoney = (TextView) findViewById(R.id.myInv_tv_amount);
	}

	private void getData() {
		HttpUtil.getInstance().get(UrlPath.MYINVITE, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Dispatches on the server's "ret" code; any code other than success or
					// session timeout only shows the server's message.
					switch (response.getInt("ret")) {
						case Constant.SUCCESS:
							JSONObject data = response.getJSONObject("data");
							role = data.getString("role");
							// Role "01" fills the summary section with total count and bonus;
							// every other role fills the invitee section with daily and monthly
							// bonus figures and the invite code.
							if (role.equals("01")) {
								findViewById(R.id.myInvite_ll_inv).setVisibility(View.VISIBLE);
								tvNum.setText(data.getString("totalCount"));
								tvMoney.setText(data.getString("totalBonus"));

								Gson gson = new Gson();
								// The list arrives as a JSON string field and is parsed by Gson
								// into typed entries.
								List<Inv> list = gson.fromJson(data.getString("invList"), new TypeToken<List<Inv>>() {
								}.getType());
								// A null or empty list hides the list container instead of
								// attaching an adapter.
								if (list != null && list.size() > 0) {
									invList.addAll(list);
									invListAdapter = new InvListAdapter(getApplicationContext(), invList);
									lvInv.setAdapter(invListAdapter);
								} else {
									findViewById(R.id.myInvite_ll_inv_list).setVisibility(View.GONE);
								}
							} else {
								findViewById(R.id.myInvite_ll_invitee).setVisibility(View.VISIBLE);
								tvYesterday.setText(data.getString("tommBonus"));
								tvMonth.setText(data.getString("curMonthBonus"));
								tvAmount.setText("￥"+data.getString("totalBonus"));

								Gson gson = new Gson();
								List<Invitee> list = gson.fromJson(data.getString("inviteeList"), new TypeToken<List<Invitee>>() {
								}.getType());
								tvInviteCode.setText("我的邀请码：" + data.getString("invCode"));
								if (list != null && list.size() > 0) {
									inviteeList.addAll(list);
									inviteeListAdapter = new InviteeListAdapter(getApplicationContext(), inviteeList);
									lvInvitee.setAdapter(inviteeListAdapter);
								} else{
									findViewById(R.id.myInvite_ll_invitee_list).setVisibility(View.GONE);
								}
							}

							break;
						// On session timeout the whole activity stack is finished before the start
						// screen is launched, so back navigation cannot return here.
						case Constant.LinkOverTime:
							ToastUtil.showToast(response.getString("msg"));
							MyApplication.getInstances().finishAllActivity();
							Intent intent = new Intent();
							intent.setClass(MyInviteAty.this, StartAty.class);
							startActivity(intent);
							finish();
							break;
						default:
							ToastUtil.showToast(response.getString("msg"));
							break;

					}
				} catch (JSONException e) {
					// A missing key or wrongly typed value stops the rest of the branch, leaving
					// views already set as they are and the others at their layout defaults.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
    }

	/**
	 * 获取网络图片资源
	 */
	private static Bitmap getBitMBitmap(String urlpath) {
		// Returns null when the connection or read throws, or when the bytes cannot be decoded as
		// an image.
		Bitmap map = null;
		try {
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in;
			in = conn.getInputStream();
			map = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
