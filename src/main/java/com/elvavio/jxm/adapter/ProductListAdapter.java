/*
 * Renders the product list. Each row shows name, term, minimum amount, remaining amount, an
 * optional tag and a rate whose last character is drawn smaller. The sale status decides the
 * button text, its colour, its click behaviour and a countdown in days, hours, minutes and
 * seconds. Tapping an open product posts its number to the invest-confirm endpoint, and getData
 * routes the reply: to InvestAty, to a no-card dialog shown through the fragment, or back to
 * StartAty when the session has timed out. Time2End is a CountDownTimer that writes the same
 * countdown text into the TextViews it is given.
 */
package com.elvavio.jxm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.productlist.InvestAty;
import com.elvavio.jxm.dialog.NoCardDialog;
import com.elvavio.jxm.fragment.BaseFragment;
import com.elvavio.jxm.model.Product;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<Product> mList;
	/**
	 * Reused for each countdown string. The rate block declares a local msp that shadows this
	 * field.
	 */
	private SpannableString msp = null;
	/**
	 * Supplies the FragmentManager used to show the no-card dialog in getData.
	 */
	BaseFragment mFragment;

	public ProductListAdapter(Context context, List<Product> list,
			BaseFragment mFragment) {
		this.mContext = context;
		this.mList = list;
		this.mFragment = mFragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Product getItem(int position) {
		// Returns null only when the list itself is null. An out-of-range position falls through
		// to List.get.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is given. The holder is kept in the tag so
		// later binds reuse the looked-up views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.product_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Product product = getItem(position);
		viewHolder.tvTitle.setText(product.getProductName());

		viewHolder.tvTerm.setText(product.getInvestDeadline());
		viewHolder.tvAmount.setText(product.getMinInvestAmount());
		viewHolder.tvMoney.setText(product.getSurplusAmount());
		// Only income type "01" shows a rate; other types clear what a recycled row still shows.
		if (product.getIncomeType().equals("01")) {
			// The ceiling text must have at least one character for the span ranges below.
			String str = product.getIncomeRateCeiling();
			int leng = str.length();
			SpannableString msp = new SpannableString(str);
			// 设置字体大小（绝对值,单位：dip）
			msp.setSpan(new AbsoluteSizeSpan(32, true), 0, leng - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 最后一个字符用较小字号（绝对值,单位：dip）
			msp.setSpan(new AbsoluteSizeSpan(20, true), leng - 1, leng,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// For "8.5%" (length 4), "8.5" covers 0..3 at 32dip and "%" covers 3..4 at 20dip.
			viewHolder.tvRate.setText(msp);
		} else {
			viewHolder.tvRate.setText("");
		}
		// An empty or null tag hides the tag view, so a recycled row never shows the previous
		// product's tag.
		if (TextUtils.isEmpty(product.getProductTag())) {
			viewHolder.tvNew.setVisibility(View.GONE);
		} else {
			viewHolder.tvNew.setVisibility(View.VISIBLE);
			viewHolder.tvNew.setText(product.getProductTag());
		}
		switch (product.getSaleStatus()) {
		case "1":// 销售中
			viewHolder.tvState.setText("立即投资");
			viewHolder.tvTimeKey.setText("距离购买结束:");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_red_radius_square);
			// Less than one second of selling time left counts as ended: the button turns grey,
			// its listener is removed, and the end time replaces the countdown.
			if (product.geteLongTime() < 1000) {
				viewHolder.tvState.setText("已结束");
				viewHolder.tvState.setOnClickListener(null);
				viewHolder.tvState
						.setBackgroundResource(R.drawable.common_gray_radius_square);
				viewHolder.tvTimeKey.setText("购买结束时间:");
				viewHolder.tvTimeValue.setText(product.getSaleEndTime());
			} else {
				// Only an open, still-running sale makes the button start the invest-confirm
				// request.
				viewHolder.tvState.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getData(product.getProductNo());
					}
				});
				// The remaining milliseconds are split into whole days, hours mod 24, minutes mod
				// 60 and seconds mod 60. For example, 90061000 ms becomes "1天1小时1分1秒".
				String str = product.geteLongTime() / 1000 / 60 / 60 / 24
						+ "天"
						+ product.geteLongTime() / 1000 / 60 / 60 % 24
						+ "小时"
						+ product.geteLongTime() / 1000 / 60 % 60
						+ "分"
						+ product.geteLongTime() / 1000 % 60 + "秒";
				msp = new SpannableString(str);
				// These indices mark the unit characters. For "1天1小时1分1秒", x=1, y=3, z=6 and n=8.
				int x = str.lastIndexOf("天");
				int y = str.lastIndexOf("小时");
				int z = str.lastIndexOf("分");
				int n = str.lastIndexOf("秒");
				// 设置数字部分的前景色
				msp.setSpan(
						new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						0,
						x,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The hour digits start right after 天, at x+1.
				msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						x + 1, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The minute digits start two characters after y, because the unit 小时 is two
				// characters long.
				msp.setSpan(
						new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						y + 2,
						z,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The second digits run from just after 分 up to 秒.
				msp.setSpan(
						new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						z + 1,
						n,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvTimeValue.setText(msp);// 赋值
			}
			break;
		case "2":// 即将开始
			// Before checking the time, the row is first shown as not yet started, with an orange
			// button and a start-time label.
			viewHolder.tvState.setText("即将开始");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_orange_radius_square);
			viewHolder.tvTimeKey.setText("距离购买开始:");
			// When less than one second remains before the start, the row is treated as open: it
			// gets red styling and the button invests directly.
			if (product.getsLongTime() < 1000) {
				viewHolder.tvState.setText("立即投资");
				viewHolder.tvState.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getData(product.getProductNo());
					}
				});
				viewHolder.tvState
						.setBackgroundResource(R.drawable.common_red_radius_square);
			} else {
				// While the start is still ahead, a tap only shows a toast saying the sale has not
				// begun.
				viewHolder.tvState.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtil.showToast("很抱歉，还未开始");
					}
				});
				// Uses the same countdown format as the selling case, built from the time left
				// until the sale starts.
				String str = product.getsLongTime() / 1000 / 60 / 60 / 24
						+ "天"
						+ product.getsLongTime() / 1000 / 60 / 60 % 24
						+ "小时"
						+ product.getsLongTime() / 1000 / 60 % 60
						+ "分"
						+ product.getsLongTime() / 1000 % 60 + "秒";
				msp = new SpannableString(str);
				int x = str.lastIndexOf("天");
				int y = str.lastIndexOf("小时");
				int z = str.lastIndexOf("分");
				int n = str.lastIndexOf("秒");
				msp.setSpan(
						new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						0,
						x,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						x + 1, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						msp.setSpan(
						new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						y + 2,
						z,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						msp.setSpan(
						new ForegroundColorSpan(Color.rgb(180, 106, 37)),
						z + 1,
						n,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvTimeValue.setText(msp);// 赋值
				
				break;
			}

			break;
		case "3":// 已结束
			// Statuses "3" to "7" all show a grey button with their own label and the sale end
			// time in place of a countdown.
			viewHolder.tvState.setText("已结束");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.tvTimeKey.setText("购买结束时间:");
			viewHolder.tvTimeValue.setText(product.getSaleEndTime());
			break;
		case "4":// 计息中
			viewHolder.tvState.setText("计息中");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.tvTimeKey.setText("购买结束时间:");
			viewHolder.tvTimeValue.setText(product.getSaleEndTime());
			break;
		case "5":// 封闭中
			viewHolder.tvState.setText("封闭中");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.tvTimeKey.setText("购买结束时间:");
			viewHolder.tvTimeValue.setText(product.getSaleEndTime());
			break;
		case "6":// 已结息
			viewHolder.tvState.setText("已结息");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.tvTimeKey.setText("购买结束时间:");
			viewHolder.tvTimeValue.setText(product.getSaleEndTime());
			break;
		case "7":// 已售罄
			viewHolder.tvState.setText("已售罄");
			viewHolder.tvState
					.setBackgroundResource(R.drawable.common_gray_radius_square);
			viewHolder.tvTimeKey.setText("购买结束时间:");
			viewHolder.tvTimeValue.setText(product.getSaleEndTime());
			break;
		}
		// Statuses "1" and "2" set their listeners in the switch; the closed ones clear it.
		if (product.getSaleStatus().equals("1")) {
			// The progress rate is read as a fraction scaled by 100, so "0.45" sets the bar to 45.
			viewHolder.progressBar.setProgress((int) (Float
					.parseFloat(product.getProgressRate()) * 100));
		} else {
			if (!product.getSaleStatus().equals("2")) {
				viewHolder.tvState.setOnClickListener(null);
			}
			// Every status other than "1" resets the bar, so recycled rows do not keep the old
			// progress.
			viewHolder.progressBar.setProgress(0);
		}
		return convertView;
	}

	/**
	 * Posts the product number and branches on the "ret" code of the JSON reply. Only the success
	 * case reads "data", and it passes that string to InvestAty as the "data" extra.
	 */
	private void getData(String productNo) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("productNo", productNo);
		HttpUtil.getInstance().post(UrlPath.TOINVESTCONFIRM, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent intent = new Intent();
							switch (response.getInt("ret")) {
							case Constant.SUCCESS:
								String data = response.getString("data");
								intent.setClass(mContext, InvestAty.class);
								intent.putExtra("data", data);
								mContext.startActivity(intent);
								break;
							// Code 110001 opens NoCardDialog through the fragment's
							// FragmentManager.
							case 110001:
								NoCardDialog dialog = new NoCardDialog();
								dialog.show(mFragment.getFragmentManager(),
										"NoCard");
								break;
							// On a session timeout, all activities are finished and StartAty is
							// started. The cast requires mContext to be an Activity.
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								MyApplication.getInstances()
										.finishAllActivity();
								intent.setClass(mContext, StartAty.class);
								mContext.startActivity(intent);
								((Activity) mContext).finish();
								break;
							default:
								ToastUtil.showToast(response.getString("msg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after the reply has been handled, whichever branch ran.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * Both TextViews must be set through the setters before the timer starts, because onTick and
	 * onFinish use them without null checks.
	 */
	class Time2End extends CountDownTimer {

		private TextView tvState, tvValue;

		public void setTvState(TextView tvState) {
			this.tvState = tvState;
		}

		public void setValue(TextView txt) {
			this.tvValue = txt;
		}

		public Time2End(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Sets the row to the same grey ended state used when getView finds less than a second
			// left.
			tvState.setText("已结束");
			tvState.setOnClickListener(null);
			tvState.setBackgroundResource(R.drawable.common_gray_radius_square);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Writes plain text in the same day/hour/minute/second format as getView, but without
			// the coloured digit spans.
			tvValue.setText(millisUntilFinished / 1000 / 60 / 60 / 24 + "天"
					+ millisUntilFinished / 1000 / 60 / 60 % 24 + "小时"
					+ millisUntilFinished / 1000 / 60 % 60 + "分"
					+ millisUntilFinished / 1000 % 60 + "秒");
		}
	}

	/**
	 * Caches the nine text views and the progress bar found when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tvTitle, tvNew, tvRate, tvTerm, tvAmount, tvMoney, tvTimeValue, tvTimeKey, tvState;
		ProgressBar progressBar;

		public ViewHolder(View view) {
			this.tvTitle = (TextView) view
					.findViewById(R.id.product_list_tv_title);
			this.tvNew = (TextView) view.findViewById(R.id.product_list_tv_new);
			this.tvRate = (TextView) view
					.findViewById(R.id.product_list_tv_rate);
			this.tvTerm = (TextView) view
					.findViewById(R.id.product_list_tv_term);
			this.tvAmount = (TextView) view
					.findViewById(R.id.product_list_tv_amount);
			this.tvMoney = (TextView) view
					.findViewById(R.id.product_list_tv_money);
			this.tvTimeValue = (TextView) view
					.findViewById(R.id.product_list_tv_timeValue);
			this.tvTimeKey = (TextView) view
					.findViewById(R.id.product_list_tv_timeKey);
			this.tvState = (TextView) view.findViewById(R.id.product_list_btn_state);
			this.progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar);
		}
	}
}
