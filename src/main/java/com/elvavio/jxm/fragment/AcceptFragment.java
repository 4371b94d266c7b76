/*
 * Lists RedAccept items fetched from the server and shows two balances above them. onCreateView
 * builds the list and the adapter before it sends the request, because the response handler
 * appends to the same list the adapter was given and then notifies the adapter. The handler
 * branches on the ret code. Success fills the list and the balances. The link-timeout code closes
 * every activity and sends the user back to StartAty. Any other code only shows the server
 * message.
 */
package com.elvavio.jxm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.AcceptListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.model.RedAccept;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptFragment extends BaseFragment{
	private final String TAG = "AcceptFragment";
	private TextView tvDo;
	private TextView tvDid;
	private ListView lv;
	/**
	 * Sent as the page parameter; the balance labels are set only while it is 1.
	 */
	private int page = 1;
	/**
	 * Raw type, shared by reference with mAdapter, so additions here appear after the next notify.
	 */
	private List mList;
	private AcceptListAdapter mAdapter;

	public static AcceptFragment newInstance() {
		AcceptFragment orderNewFragment = new AcceptFragment();
		return orderNewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accept, container, false);
		initView(view);
		getData();
		return view;
	}

	@Override
	protected void initView(View view) {
		mList = new ArrayList();
		tvDo = (TextView) view.findViewById(R.id.red_tv_do);
		tvDid = (TextView) view.findViewById(R.id.red_tv_did);
		lv = (ListView) view.findViewById(R.id.red_list_accept);
		mAdapter = new AcceptListAdapter(getContext(), mList);
		lv.setAdapter(mAdapter);
	}
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("page", page);
		HttpUtil.getInstance().get(UrlPath.MYCHANGE, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					switch (response.getInt("ret")) {
					case Constant.SUCCESS:
						JSONObject data = response.getJSONObject("data");
						// An isEmpty value of 1 means there are no items: only a toast is shown
						// and the list stays as it was, but the balances below are still applied
						// on page 1.
						if (data.getInt("isEmpty") == 1) {
							ToastUtil.showToast("empty");
						} else {
							Gson gson = new Gson();
							// Items are parsed into RedAccept objects and appended after any
							// earlier rows instead of replacing them.
							List list = gson.fromJson(data.getString("items"), new TypeToken<List<RedAccept>>(){}.getType());
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
						if (page == 1) {
							SpannableString msp1 = new SpannableString(data.getString("usableAmount"));
							SpannableString msp2 = new SpannableString(data.getString("usedAmount"));
							tvDo.setText(msp1);
							tvDid.setText(msp2);
						}
						break;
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
					// A missing or mistyped field stops handling at that point, and the steps
					// already done, such as rows already added, remain.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
