/*
 * Loads the user's orders with one GET, refills the list the adapter already holds, and shows the
 * empty label when no order came back. The request runs in onCreate after initView, because its
 * callback uses the list, adapter and label that initView creates. EventBus registration lasts
 * from onCreate to onDestroy, so refresh events reach only a live screen.
 */
package com.elvavio.jxm.aty.invest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.OrderListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.model.Order;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加薪系列: the user's fixed-period orders (userInfo/orderList). A row opens the order detail, the
 * action bar's right button the investment history; reloads on REFRESH_JXM after a payment.
 */
public class JXMAty extends BaseAty {

	/**
	 * Shared with orderListAdapter: it is assigned only in initView and is afterwards cleared and
	 * refilled in place.
	 */
	private List list;
	private ListView lvJXM;
	private TextView tvEmpty;
	private OrderListAdapter orderListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_jxm);
		EventBus.getDefault().register(this);
		initView();
		getData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		setTitle("加薪系列");
		showLeftBtn(true);
		showRightBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JXMAty.this, HistoryAty.class);
				startActivity(intent);
			}
		});
		// When the button exists, its drawables are removed so it shows only the text label.
		if (actionBarRightButton != null) {
			actionBarRightButton.setCompoundDrawables(null, null, null, null);
			actionBarRightButton.setText("历史");
		}
		tvEmpty = (TextView) findViewById(R.id.jxm_tv_empty);
		// Hidden until a response arrives, so the empty label does not show before loading.
		tvEmpty.setVisibility(View.GONE);
		// The adapter keeps this list instance; getData refills it.
		list = new ArrayList();
		orderListAdapter = new OrderListAdapter(this, list);
		lvJXM = (ListView) findViewById(R.id.jxm_lv);
		lvJXM.setAdapter(orderListAdapter);
		lvJXM.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so this is the Order at
				// that row.
				Order order = (Order) parent.getItemAtPosition(position);
				// 进入投资详情
				Intent intent = new Intent();
				intent.setClass(JXMAty.this, OrderDetailAty.class);
				intent.putExtra("orderNo", order.getOrderNo());
				startActivity(intent);
			}
		});
	}

	private void getData() {
		HttpUtil.getInstance().get(UrlPath.ORDERLIST, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// ret selects the outcome; a missing key throws JSONException, and the list
					// then stays as it was.
					switch (response.getInt("ret")) {
					case Constant.SUCCESS:
						// When data is JSON null, Gson yields null items, so the list ends up
						// empty and the empty label becomes visible.
						List<Order> items = new Gson().fromJson(response.getString("data"), new TypeToken<List<Order>>(){}.getType());
						list.clear();
						if (items != null) {
							list.addAll(items);
						}
						orderListAdapter.notifyDataSetChanged();
						tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						break;
					// The session has expired. finishAllActivity finishes every screen, including
					// this one, and blanks the user. StartAty is then started from this
					// still-running context before finish.
					case Constant.LinkOverTime:
						ToastUtil.showToast(response.getString("msg"));
						MyApplication.getInstances().finishAllActivity();
						Intent intent = new Intent();
						intent.setClass(JXMAty.this, StartAty.class);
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

	/**
	 * EventBus calls this on the main thread; REFRESH_JXM follows a payment.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case REFRESH_JXM:
			getData();
			break;
		default:
			break;
		}
	}
}
