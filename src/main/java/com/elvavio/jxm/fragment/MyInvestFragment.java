/*
 * Shows the user's asset totals from the server and a share menu for an invite. getData fills the
 * view when it is created. It fills it again whenever EventBus delivers REFRESH_MYINVEST or
 * GO_MYINVEST, and RebackInfoDialog posts GO_MYINVEST. initView also starts a thread that
 * downloads the share image into bitmap, and the share actions read that field when they are
 * clicked. The subscription is registered with the view and removed in onDestroy.
 */
package com.elvavio.jxm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.ShareUtil;
import com.elvavio.jxm.utils.ShareWX;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestFragment extends BaseFragment {
	public static final String TAG = "MyInvestFragment";
	private ShareUtil shareUtil;
	private ShareWX shareWX;
	/**
	 * Written by the download thread and read by the share listeners. It stays null until the
	 * download finishes, or for good if the download fails, and is passed on as it is.
	 */
	private Bitmap bitmap = null;
	private QRCodeDialog qrCodeDialog;
	private TextView tvMoney;
	private TextView tvRedMoney;
	private TextView tvNowMoney;
	private TextView tvJXM;
	private TextView tvMyInvite;
	private TextView tvRebackMoney;
	private TextView tvHistoryMoney;
	private TextView tvActivityKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinvest, container, false);
		// Registered here and unregistered in onDestroy; a view created a second time finds the
		// subscriber registered already.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initView(view);
		getData();
		return view;
	}

	@Override
	protected void initView(View view) {
		TextView tvTitle = (TextView) view.findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText(R.string.main_tab_myInvest);
		TextView btnShare = (TextView) view.findViewById(R.id.actionbar_layout_btn_right);
		btnShare.setVisibility(View.VISIBLE);
		// shareUtil and shareWX are obtained through getInstance. Each click on the share button
		// sets fresh listeners on shareUtil before showing its dialog.
		shareUtil = ShareUtil.getInstance();
		new Thread(){  
            public void run() {   
            	bitmap = getBitMBitmap("http://m.sample-invest.example/images/wx.png");  
            };  
        }.start();  
        shareWX = ShareWX.getInstance(mContext);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtil.setWx(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The session scene sends to a single chat; the option below uses the
						// timeline scene.
						shareWX.shareInvite(SendMessageToWX.Req.WXSceneSession, bitmap);
						shareUtil.dismiss();
					}
				});
				shareUtil.setWxCircle(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareWX.shareInvite(SendMessageToWX.Req.WXSceneTimeline, bitmap);
						shareUtil.dismiss();
					}
				});
				shareUtil.setWxQRCode(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					    Bundle bundle = new Bundle();
					    // QRCodeDialog receives the invite link under the url key of its
					    // arguments.
					    bundle.putString("url", Constant.inviteUrl());
				        qrCodeDialog = new QRCodeDialog();
				        qrCodeDialog.setArguments(bundle);
					    qrCodeDialog.show(getFragmentManager(), "MyInvest");
						shareUtil.dismiss();
					}
				});
				shareUtil.showDialog(getActivity(), true);
			}
		});
		
		View ivBack = view.findViewById(R.id.actionbar_layout_btn_left);
		ivBack.setVisibility(View.GONE);
		tvMoney = (TextView) view.findViewById(R.id.myInvest_tv_money);
		tvRedMoney = (TextView) view.findViewById(R.id.myInvest_tv_redMoney);
		tvNowMoney = (TextView) view.findViewById(R.id.myInvest_tv_now);
		tvJXM = (TextView) view.findViewById(R.id.myInvest_tv_jxm);
		tvMyInvite = (TextView) view.findViewById(R.id.myInvest_tv_myInvite);
		tvRebackMoney = (TextView) view.findViewById(R.id.myInvest_tv_rebackMoney);
		tvHistoryMoney = (TextView) view.findViewById(R.id.myInvest_tv_old);
	}

	private void getData() {
		ProgressDialogUtil.show(getActivity(), false);
		HttpUtil.getInstance().get(UrlPath.MYPROPERTY, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					switch (response.getInt("ret")) {
					case Constant.SUCCESS:
							// Every label is read as a string. A missing key throws JSONException,
							// and the labels after it keep their old text.
							JSONObject data = response.getJSONObject("data");
							tvMoney.setText(data.getString("totalProp"));
							tvNowMoney.setText(data.getString("currentIncome"));
							tvHistoryMoney.setText(data.getString("historyIncome"));
							tvRedMoney.setText(data.getString("change"));
							// Counts are wrapped in full-width parentheses, so an inviteeCount of
							// 3 shows as 我的邀请（3）, and a bonusAmount of 12.5 shows as 已获得返利12.5元.
							tvMyInvite.setText("我的邀请（" + data.getString("inviteeCount") + "）");
							tvRebackMoney.setText("已获得返利" + data.getString("bonusAmount") + "元");
							tvJXM.setText("加薪系列（" + data.getString("fixedPeriodOrderCount") + "）");
						break;
					// Handled as in AcceptFragment: every activity is closed and StartAty is
					// started.
					case Constant.LinkOverTime:
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(getContext(), StartAty.class);
						startActivity(intent);
						getActivity().finish();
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
		ProgressDialogUtil.close();
	}
	
	/**
	 * Blocking download; returns null on an IOException or when the bytes cannot be decoded. The
	 * stream is closed once decoded.
	 */
	private static Bitmap getBitMBitmap(String urlpath) {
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
	
	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * EventBus calls this on the main thread, so getData can touch views and show the progress
	 * dialog directly.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		  case REFRESH_MYINVEST:
			  // Falls through to the case below, so both events trigger the same reload.
			  case GO_MYINVEST:
				  getData();
			break;
			default:
				break;
		}
	}

}
