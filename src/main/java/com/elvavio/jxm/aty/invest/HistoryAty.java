/*
 * Lists the user's past investment orders and opens an order's details when a row is tapped.
 * onCreate builds the view and an empty list before getData sends the request; the success
 * callback parses the returned orders, appends them to the list and attaches a new adapter.
 * Tapping a row sends that order's orderNo to OrderDetailAty.
 */
package com.elvavio.jxm.aty.invest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.OrderListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.model.Order;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 投资记录 */
public class HistoryAty extends BaseAty {

	/**
	 * Created in initView and filled only by the success callback, so it must exist before getData
	 * runs.
	 */
	private List list;
	private ListView lvMyHistory;
	private OrderListAdapter orderListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_history);
		initView();
		getData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		setTitle("历史投资记录");
		showLeftBtn(true);
		list = new ArrayList();
		lvMyHistory = (ListView) findViewById(R.id.history_lv);
		lvMyHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the adapter's items being Order objects, which holds because the
				// adapter is built over the parsed orders.
				Order order = (Order) parent.getItemAtPosition(position);
				// 进入投资详情
				Intent intent = new Intent();
				intent.setClass(HistoryAty.this, OrderDetailAty.class);
				intent.putExtra("orderNo", order.getOrderNo());
				startActivity(intent);
			}
		});

	}

	private void getData() {
		HttpUtil.getInstance().get(UrlPath.HISTORYORDER, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					switch (response.getInt("ret")) {
					case Constant.SUCCESS:
						// The TypeToken keeps the Order element type through Gson; an empty array
						// gives an empty list, while a missing "data" field throws JSONException
						// and nothing is shown.
						List<Order> items = new Gson().fromJson(response.getString("data"), new TypeToken<List<Order>>(){}.getType());
						list.addAll(items);
						// A fresh adapter is attached on each response instead of notifying an
						// existing one.
						orderListAdapter = new OrderListAdapter(HistoryAty.this, list);
						lvMyHistory.setAdapter(orderListAdapter);
						break;
					// On a session timeout the message is shown, all activities are finished and
					// the start screen is opened.
					case Constant.LinkOverTime:
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(HistoryAty.this, StartAty.class);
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
				// The parent handler is called only after the response has been processed.
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
