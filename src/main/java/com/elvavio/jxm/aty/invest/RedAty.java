/*
 * Shows the user's red packets in two lists, received and sent, with only one visible at a time
 * according to a pair of check boxes that keep each other in the opposite state. Each list pages
 * through a server endpoint: pull-up scrolling asks for the next page, and the parsed items are
 * appended to a list that the adapter reads. Loading page 1 of the received list clears it and
 * then starts page 1 of the sent list, so the sent list is only fetched after a successful
 * received-list response. Tapping a sent packet wires the share sheet's three actions to that
 * packet's share URL. The share icon is downloaded once on a background thread and attached to
 * WeChat shares.
 */
package com.elvavio.jxm.aty.invest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.AcceptListAdapter;
import com.elvavio.jxm.adapter.SendListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.model.RedAccept;
import com.elvavio.jxm.model.RedSend;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.PullDownUtil;
import com.elvavio.jxm.utils.ShareUtil;
import com.elvavio.jxm.utils.ShareWX;
import com.elvavio.jxm.utils.ToastUtil;
import com.elvavio.jxm.view.MyLL;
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

public class RedAty extends BaseAty {
	private TextView tvDid,tvDo,tvSend,tvAccept;
	private CheckBox cbAccept,cbSend;
	private MyListView lvSend;
	private ListView lvAccept;
	private ScrollView svAccept,svSend;
	private MyLL acceptLL,sendLL;
	private PullDownUtil acceptPDU,sendPDU;
	private SendListAdapter mSendAdapter;
	private AcceptListAdapter mAcceptAdapter;
	/**
	 * Raw lists handed to the adapters at construction; clearing or appending here and then
	 * calling notifyDataSetChanged is how new pages reach the screen.
	 */
	private List mAcceptList,mSendList;
	/**
	 * Page counters start at 1. Pull-up increments one before requesting, and a failed request
	 * rolls it back to the page before the one that failed.
	 */
	private int pageAccept = 1,pageSend = 1;
	private QRCodeDialog qrCodeDialog;
	private ShareUtil shareUtil;
	private ShareWX shareWX;
	/**
	 * Written by the download thread and read by the share handlers, so it stays null until the
	 * download finishes, and also stays null if the download failed.
	 */
	private Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_red);
		 
		initView();
		// Only the received list is requested here; its page-1 success triggers the first
		// sent-list request.
		getAcceptData(pageAccept);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initView() {
		setTitle("我的红包");
		showLeftBtn(true);
		cbAccept = (CheckBox) findViewById(R.id.red_bag_tv_left);
		cbSend = (CheckBox) findViewById(R.id.red_bag_tv_right);
		svAccept = (ScrollView) findViewById(R.id.red_bag_sv_accept);
		svSend = (ScrollView) findViewById(R.id.red_bag_sv_send);
		mAcceptList = new ArrayList();
		/**
		 * 接收红包listview加载
		 */
		tvDo = (TextView) findViewById(R.id.red_tv_do);
		tvDid = (TextView) findViewById(R.id.red_tv_did);
		
		lvAccept = (ListView) findViewById(R.id.red_list_accept);
		mAcceptAdapter = new AcceptListAdapter(this,mAcceptList);
		lvAccept.setAdapter(mAcceptAdapter);
		
		tvSend = (TextView) findViewById(R.id.send_tv_empty);
		tvAccept = (TextView) findViewById(R.id.accept_tv_empty);
		acceptLL = (MyLL) findViewById(R.id.red_bag_sv_ll_accept);
		acceptPDU = new PullDownUtil(svAccept, acceptLL,mActivity);
		// In PULL_UP mode only the footer callback does work; the header callback below is left
		// empty.
		acceptPDU.setPullMode(PullDownUtil.PULL_UP);
		acceptPDU.setOnHeaderUpdatingListener(new PullDownUtil.OnUpdatingListener() {
			
			@Override
			public void onHeaderUpdating(PullDownUtil puller) {
				
			}
			
			@Override
			public void onFooterUpdating(PullDownUtil puller) {
				// Pre-increment: with pageAccept at 1 this requests page 2, and a failure sets
				// pageAccept back to 1.
				getAcceptData(++pageAccept);
			}
		});
		shareUtil = ShareUtil.getInstance();
		
		// 后台下载分享用的图标
		new Thread() {
			public void run() {
				// Runs off the main thread because the download in getBitMBitmap blocks on network
				// I/O.
				bitmap = getBitMBitmap("http://m.app.example/images/bonus_icon.jpg");
			};
		}.start();
		
		shareWX = ShareWX.getInstance(this);
		
		/**
		 * 发送红包listview加载
		 */
		mSendList = new ArrayList();
		lvSend = (MyListView) findViewById(R.id.red_list_send);
		mSendAdapter = new SendListAdapter(this,mSendList);
		lvSend.setAdapter(mSendAdapter);
		sendLL = (MyLL) findViewById(R.id.red_bag_sv_ll_send);
		sendPDU = new PullDownUtil(svSend, sendLL,mActivity);
		sendPDU.setPullMode(PullDownUtil.PULL_UP);
		sendPDU.setOnHeaderUpdatingListener(new PullDownUtil.OnUpdatingListener() {
			
			@Override
			public void onHeaderUpdating(PullDownUtil puller) {
				
			}
			
			@Override
			public void onFooterUpdating(PullDownUtil puller) {
				getSendData(++pageSend);
			}
		});
				
		lvSend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final RedSend send = (RedSend) parent.getItemAtPosition(position);
				
				
				// The three share handlers are reassigned on every tap so that each one captures
				// the share URL of the packet just tapped.
				shareUtil.setWx(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						shareWX.shareRed(SendMessageToWX.Req.WXSceneSession, send.getShareUrl(), bitmap);
						shareUtil.dismiss();
					}
					
				});
				shareUtil.setWxCircle(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						shareWX.shareRed(SendMessageToWX.Req.WXSceneTimeline, send.getShareUrl(), bitmap);
						shareUtil.dismiss();
					}
					
				});
				shareUtil.setWxQRCode(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("url", send.getShareUrl());
						qrCodeDialog = new QRCodeDialog();
						qrCodeDialog.setArguments(bundle);
						qrCodeDialog.show(getSupportFragmentManager(), "SendFragment");
						shareUtil.dismiss();
					}
					
				});
				
				// Only status "01" opens the share dialog; for any other status the handlers are
				// still set but nothing is shown.
				if (send.getStatus().equals("01")){
					ShareUtil.showDialog(RedAty.this, true);
				}
			}
		});
		
		/**
		 * 多选框监听事件
		 */
		cbAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each box sets the other to the opposite state. The other listener then sets this
				// box to the value it already has, and CompoundButton does not notify when the
				// state is unchanged, so the calls end there.
				if (isChecked){
					// 显示一个listview
					cbSend.setChecked(false);
					svAccept.setVisibility(View.VISIBLE);
					svSend.setVisibility(View.GONE);
				}else{
					cbSend.setChecked(true);
					svAccept.setVisibility(View.GONE);
					svSend.setVisibility(View.VISIBLE);
				}
			}
		});
		cbSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cbAccept.setChecked(false);
					svAccept.setVisibility(View.GONE);
					svSend.setVisibility(View.VISIBLE);
				}else{
					cbAccept.setChecked(true);
					svAccept.setVisibility(View.VISIBLE);
					svSend.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 获取红包接口
	 */
	private void getAcceptData(final int page){
		RequestParams params = new RequestParams();
		params.put("page", page);
		HttpUtil.getInstance().get(UrlPath.MYCHANGE, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					// Both pull indicators are stopped before parsing, so they also stop when a
					// JSON field is missing and the catch block runs.
					acceptPDU.setHeaderUpdatingComplete();
					acceptPDU.setFooterUpdatingComplete();
					switch (response.getInt("ret")) {
						case Constant.SUCCESS :
							JSONObject data = response.getJSONObject("data");
							// A page-1 result replaces the whole received list and restarts the
							// sent list from page 1. A refresh of the received list therefore
							// reloads both lists.
							if (page == 1) {
								mAcceptList.clear();
								pageSend = 1;
								getSendData(pageSend);
							}
							// An isEmpty value of 1 shows the empty label, and items is not read.
							if (data.getInt("isEmpty") == 1){
								tvAccept.setVisibility(View.VISIBLE);
							}else{
								Gson gson = new Gson();
								String jsDate = data.getString("items");
								List list = gson.fromJson(jsDate,new TypeToken<List<RedAccept>>(){}.getType());
								mAcceptList.addAll(list);
								mAcceptAdapter.notifyDataSetChanged();
							}
							// Checks the field, not the page argument. The totals are therefore
							// set while pageAccept is still 1, for example on the first load.
							if (pageAccept == 1) {
								SpannableString msp1 = new SpannableString(data.getString("usableAmount"));
								SpannableString msp2 = new SpannableString(data.getString("usedAmount"));
								tvDo.setText(msp1);
								tvDid.setText(msp2);
							}
							break;
						// Shows the server message, closes every activity through MyApplication,
						// and opens StartAty in their place.
						case Constant.LinkOverTime:
							ToastUtil.showToast(response.getString("msg"));
							MyApplication.getInstances().finishAllActivity();
							Intent intent = new Intent();
							intent.setClass(RedAty.this, StartAty.class);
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
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Undoes the pre-increment made by onFooterUpdating. For example, a failed page 3
				// leaves pageAccept at 2, so the next pull-up asks for page 3 again.
				pageAccept = page - 1;
				acceptPDU.setHeaderUpdatingComplete();
				acceptPDU.setFooterUpdatingComplete();
			}
		});
	}
	/**
	 * Same flow as getAcceptData for the sent list, except that page 1 clears only this list and
	 * no totals are read.
	 */
	private void getSendData(final int page){
		RequestParams params = new RequestParams();
		params.put("page", page);
		HttpUtil.getInstance().get(UrlPath.SENDEDCHANGE, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					sendPDU.setHeaderUpdatingComplete();
					sendPDU.setFooterUpdatingComplete();
					switch (response.getInt("ret")) {
					case Constant.SUCCESS :
						JSONObject data = response.getJSONObject("data");
						if (page == 1) {
							mSendList.clear();
						}
						if (data.getInt("isEmpty") == 1){
							tvSend.setVisibility(View.VISIBLE);
						}else{
							Gson gson = new Gson();
							String jsDate = data.getString("items");
							List list = gson.fromJson(jsDate,new TypeToken<List<RedSend>>(){}.getType());
							mSendList.addAll(list);
							mSendAdapter.notifyDataSetChanged();
						}
						break;
					case Constant.LinkOverTime:
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(RedAty.this, StartAty.class);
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
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Rolls pageSend back to page - 1 so the next pull-up retries the same page.
				pageSend = page - 1;
				sendPDU.setHeaderUpdatingComplete();
				sendPDU.setFooterUpdatingComplete();
			}
		});
	}
	
	// 下载图片，如果失败，返回null
	private static Bitmap getBitMBitmap(String urlpath) {
		// Stays null if the connection throws an IOException, and BitmapFactory also returns null
		// when the bytes cannot be decoded.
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
