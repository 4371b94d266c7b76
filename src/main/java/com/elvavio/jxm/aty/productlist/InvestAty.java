/*
 * Confirms an investment in one product. The screen is filled from a JSON string passed as the
 * "data" extra, and the user types an amount whose expected income updates as they type, picks a
 * bank card and submits. Submitting checks that the amount is a positive multiple of the minimum,
 * posts an order, and shows an authorisation dialog built from the server's reply. Card choices
 * and payment results arrive as EventBus events handled on the main thread. getData sets the
 * shared fields (product number, token, card id, rate, days, remaining amount), which the request
 * and income methods read later. A session-timeout return code closes every activity and reopens
 * the start screen.
 */
package com.elvavio.jxm.aty.productlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.BaseAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewDataAty;
import com.elvavio.jxm.aty.WebViewHtmlAty;
import com.elvavio.jxm.dialog.IncomeDetailDialog;
import com.elvavio.jxm.dialog.InvestAuthDialog;
import com.elvavio.jxm.dialog.RebackDialog;
import com.elvavio.jxm.dialog.RebackInfoDialog;
import com.elvavio.jxm.model.Card;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ImageUtil;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.ShareCards;
import com.elvavio.jxm.utils.StringUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestAty extends BaseAty {
	private TextView tvAgreement, tvTitle, tvState, tvRate, tvDays, tvAmount,
			tvIncome, tvSXF, tvCard, tvRed;
	private SpannableString msp = null;
	/**
	 * Raw product JSON from the "data" extra; getData reads each screen field from it.
	 */
	private String dataStr = "";
	private EditText etMoney;
	private String mProductNo = "";
	/**
	 * Step for the amount check in onClick and for the input hint; getData replaces it with
	 * "minInvestAmount".
	 */
	private String minMoney = "0";
	private InvestAuthDialog dialog;
	/**
	 * Sent unchanged with the create-order request.
	 */
	private String token = "";
	private String investAmount = "";
	private ImageView iv;
	/**
	 * Days left until maturity, counted in getData; income multiplies by it, so a date that fails
	 * to parse leaves the income at 0.
	 */
	private long days = 0;
	/**
	 * Annual rate in percent (8.5 means 8.5%). It is set only for productType "01", so other
	 * products keep 0 and always show zero income.
	 */
	private float rate = 0f;
	/**
	 * Card the order is placed with. It starts as the default card and is replaced by a CARD_INFO
	 * event.
	 */
	private String cardId = "";
	/**
	 * The maturity date from "expectExpiringDate". getData parses it with "yyyy/MM/dd".
	 */
	private String endDays = "2099/01/01";
	/**
	 * Waiting dialog shown while an order's payment result is queried. One instance is reused for
	 * every query.
	 */
	private RebackDialog rebackDialog = new RebackDialog();
	/**
	 * Remaining amount that can still be invested. income caps the typed amount at this value.
	 */
	private long sum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach this screen only while it
		// exists.
		EventBus.getDefault().register(this);
		setContentView(R.layout.aty_invset_now);
		// The extras must be read before getData parses dataStr. If there is no "data" extra,
		// dataStr stays "" and getData closes the screen at the first JSON parse.
		getIntentParams();
		initView();
		getData();
	}

	private void getIntentParams() {
		Intent in = getIntent();
		if (in != null && in.hasExtra("data")) {
			dataStr = in.getStringExtra("data");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invest_now_btn_sm:
			// Passes the current figures to the breakdown dialog. Empty fields fall back to "0.00"
			// income and "0" money.
			IncomeDetailDialog dialogDetail = IncomeDetailDialog.getInstance();
			Bundle bundle = new Bundle();
			bundle.putString("income", TextUtils
					.isEmpty(tvIncome.getText().toString()) ? "0.00" : tvIncome
					.getText().toString());
			bundle.putString("money",
					TextUtils.isEmpty(etMoney.getText().toString()) ? "0"
							: etMoney.getText().toString());
			bundle.putString("rate", tvRate.getText().toString());
			bundle.putString("days", days + "");
			bundle.putString("end", endDays);
			dialogDetail.setArguments(bundle);
			dialogDetail.show(getSupportFragmentManager(), "invest_aty");
			break;
		case R.id.invest_now_btn_invest:
			// Closes any authorisation dialog left from an earlier order before a new order can
			// open one.
			if (dialog != null) {
				dialog.dismiss();
			}
			investAmount = etMoney.getText().toString();
			if (!TextUtils.isEmpty(investAmount)) {
				long money = Long.decode(investAmount);
				long min = Long.decode(minMoney);
				// The amount must be a positive whole multiple of the minimum. With a minimum of
				// 100, 300 passes (remainder 0, quotient 3), 250 fails with remainder 50, and 0
				// fails because the quotient is 0.
				if (money % min == 0 && money / min > 0) {
					createOrder();
				} else {
					ToastUtil.showToast("投资金额需是" + minMoney + "元的整数倍");
				}
			} else {
				etMoney.setError("请输入金额");
				etMoney.requestFocus();
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setTitle("确认投资");
		showLeftBtn(true);
		tvAgreement = (TextView) findViewById(R.id.invest_now_tv_agreement);
		tvTitle = (TextView) findViewById(R.id.invest_now_tv_titile);
		tvState = (TextView) findViewById(R.id.invest_now_tv_state);
		tvRate = (TextView) findViewById(R.id.invest_now_tv_rate);
		tvDays = (TextView) findViewById(R.id.invest_now_tv_days);
		tvAmount = (TextView) findViewById(R.id.invest_now_tv_amount);
		etMoney = (EditText) findViewById(R.id.invest_now_et_money);
		etMoney.setText("");
		tvIncome = (TextView) findViewById(R.id.invest_now_tv_income);
		tvSXF = (TextView) findViewById(R.id.invest_now_tv_sxf);
		tvCard = (TextView) findViewById(R.id.invest_now_tv_card);
		tvCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the user's cards and opens a picker. The chosen card comes back as a
				// CARD_INFO event.
				getCards();

			}
		});
		tvRed = (TextView) findViewById(R.id.invest_now_et_red);
		iv = (ImageView) findViewById(R.id.invest_now_iv);
		// Offsets 7–14 and 15–25 are exactly the two titles in 《》 brackets. Any change to this
		// sentence must move those offsets with it.
		msp = new SpannableString("我已阅读并同意《风险提示书》、《债权转让服务协议》所有条款，充分了解并清楚知晓相应权利义务，愿意承担相关风险。");
		msp.setSpan(new ClickableSpan() {
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 去掉下划线
			}

			@Override
			public void onClick(View widget) {
				// Asks the server for the contract with number "17" for this product and opens it.
				getWebView4Data("17");

			}
		}, 7, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ClickableSpan() {
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 去掉下划线
			}

			@Override
			public void onClick(View widget) {
				// Same as the first link, but requests contract "19".
				getWebView4Data("19");

			}
		}, 15, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), 7, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(180, 106, 37)), 15, 25,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight stops the whole span flashing when a link is tapped.
		tvAgreement.setHighlightColor(Color.TRANSPARENT);
		tvAgreement.setText(msp);
		// Without LinkMovementMethod the ClickableSpans get no taps.
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		etMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every edit. setText inside this method fires the method again, so each
				// branch ends with a value that stops the loop: an empty field, or one with no
				// leading zero.
				if (etMoney.getText().length() > 0) {
					// A leading zero is never kept: typing "0" or "05" empties the field.
					if (etMoney.getText().toString().startsWith("0")) {
						etMoney.setText("");
					} else {
						if (Long.parseLong(etMoney.getText().toString()) <= 0) {
							etMoney.setText("");
							tvIncome.setText("0.00元");
						} else {
							// The label shows the income plus the yuan sign. When income caps the
							// field at sum, its setText runs this method again and the label is
							// recomputed from sum.
							tvIncome.setText(income(etMoney.getText()
									.toString(), rate, days) + "元");
						}
					}
				} else {
					tvIncome.setText("0.00元");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Expected income = amount × rate / 100 × days / 365, cut (not rounded) to two decimals.
	 * Example: 10000 at rate 5.0 over 100 days gives 136.98631…, shown as "136.98". Empty input is
	 * never passed here, because the watcher checks the length first.
	 */
	private String income(String money, float rate, long days) {
		String yuqishouyi = "0.00";
		long amount = Long.parseLong(money);
		if (amount > sum) {
			ToastUtil.showToast("投资金额大于剩余可投金额");
			// Puts the remaining amount in place of the typed value. The income for sum is also
			// returned here, so the label is right either way.
			etMoney.setText(sum + "");
			// Appending "00" makes sure two digits follow the point before cutting. For example,
			// 50.0 becomes "50.000", which is then cut to "50.00".
			yuqishouyi = sum * rate / 100 * days / 365 + "00";
			yuqishouyi = yuqishouyi.substring(0,
					yuqishouyi.indexOf(".") + 3);
		} else if (amount > 0) {
			// long times float gives float arithmetic. The division by 100 turns the percent into
			// a fraction.
			Float result = amount * rate / 100 * days / 365;
			yuqishouyi = result + "00";
			yuqishouyi = yuqishouyi.substring(0,
					yuqishouyi.indexOf(".") + 3);
		}
		return yuqishouyi;
	}

	/**
	 * Fills the screen from dataStr. Fields are read in order, and a missing key closes the screen
	 * with the failure toast, as no order can be checked or placed without them. days is computed
	 * last and stays 0 if the maturity date does not parse.
	 */
	private void getData() {
		try {
			JSONObject json = new JSONObject(dataStr);
			tvTitle.setText(json.getString("productName"));
			if (json.getString("productType").equals("01")) {
				tvRate.setText(json.getString("incomeRateCeiling"));
				tvState.setText("固收类产品");
				// The value is shown as is, but the last character is dropped before parsing:
				// "8.5%" gives 8.5.
				rate =Float.parseFloat(json.getString("incomeRateCeiling").substring(0, json.getString("incomeRateCeiling").length()-1));
			}
			tvDays.setText(json.getString("investDeadline"));
			// Read as a number, because income compares typed amounts against it.
			sum = json.getLong("surplusAmount");
			tvAmount.setText(StringUtil.num2money(sum));

			mProductNo = json.getString("productNo");
			// "--" from the server is shown as free instead of the raw dashes.
			tvSXF.setText(json.getString("investFactorage").equals("--") ? "免费"
					: json.getString("investFactorage"));
			minMoney = json.getString("minInvestAmount");
			etMoney.setHint(minMoney + "元起投，" + minMoney + "元递增");
			token = json.getString("token");
			endDays = json.getString("expectExpiringDate");
			tvRed.setText(json.getString("change"));
			JSONObject cardJson = json.getJSONObject("defaultCard");
			// Shows bank name and card tail as "name(尾号tail)", the same format the CARD_INFO
			// handler uses.
			tvCard.setText(cardJson.getString("bankName") + "(尾号"
					+ cardJson.getString("cardNoTail") + ")");
			ImageUtil.displayImage(cardJson.getString("bankLogo"), iv, 0);
			cardId = cardJson.getString("cardInfoId");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Date dateStr1 = sdf.parse(endDays);
			Date now = new Date();
			// Whole days to the maturity date plus one, with integer division truncating. A date
			// 10.5 days ahead gives 10 + 1 = 11, so a part day counts as a full day.
			days = (dateStr1.getTime() - now.getTime()) / (24 * 3600 * 1000) + 1;
		} catch (JSONException e) {
			e.printStackTrace();
			// finish is called before the toast, but the toast still shows because it goes through
			// a utility and does not need this window.
			finish();
			ToastUtil.showToast(getResources().getString(
					R.string.API_POST_FAILURE));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private void createOrder() {
		// Order request. The amount is the text checked in onClick, and cardId is the card
		// currently shown.
		RequestParams params = new RequestParams();
		params.put("productNo", mProductNo);
		params.put("investAmount", investAmount);
		params.put("cardInfoId", cardId);
		params.put("token", token);
		HttpUtil.getInstance().post(UrlPath.CREATEORDER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Only status 200 is treated as a reply. Any other status closes the
						// screen with the failure toast.
						if (statusCode == 200) {
							try {
								int ret = response.getInt("ret");
								switch (ret) {
								case Constant.SUCCESS:
									// The whole "data" string and the product title go to the
									// authorisation dialog, which handles the next step. Return
									// codes other than the two handled ones change nothing on
									// screen.
									String json = response.getString("data");
									if (dialog != null) {
										dialog.dismiss();
									}
									// A new dialog is made for each order, and the field keeps it
									// so the next order or invest tap can dismiss it.
									dialog = new InvestAuthDialog();
									Bundle b = new Bundle();
									b.putString("json", json);
									b.putString("title", tvTitle.getText()
											.toString());
									dialog.setArguments(b);
									dialog.show(getSupportFragmentManager(),
											"auth");
									break;
								// Session expired: the server's message is shown, every activity
								// is closed, and the start screen is reopened.
								case Constant.LinkOverTime:
									ToastUtil.showToast(response
											.getString("msg"));
									MyApplication.getInstances()
											.finishAllActivity();
									Intent i = new Intent();
									i.setClass(InvestAty.this, StartAty.class);
									startActivity(i);
									finish();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								finish();
								ToastUtil
										.showToast(getResources().getString(
												R.string.API_POST_FAILURE));
							}
						} else {
							finish();
							ToastUtil
									.showToast(getResources().getString(
											R.string.API_POST_FAILURE));
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil
								.showToast(getResources().getString(
										R.string.API_POST_FAILURE));
						// A network or HTTP failure closes the screen, just like a bad reply.
						finish();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	private void getWebView4Data(String type) {
		RequestParams params = new RequestParams();
		// type picks which contract to fetch. Both links send the same product number.
		params.put("contractNo", type);
		params.put("productNo", mProductNo);
		HttpUtil.getInstance().get(UrlPath.GETCONTRACT, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent i = new Intent();
							int ret = response.getInt("ret");
							switch (ret) {
							case Constant.SUCCESS:
								JSONObject json = response.getJSONObject("data");
								String title = json.getString("contractTitle");
								String str = json.getString("contractInfo");
								i.setClass(getApplicationContext(),
										WebViewDataAty.class);
								// The contract body is wrapped between UrlPath's HTML start and
								// end strings, and the web view shows the result.
								i.putExtra("data", UrlPath.htmlStart + str + UrlPath.htmlEnd);
								i.putExtra("title", title);
								startActivity(i);
								break;
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								MyApplication.getInstances()
										.finishAllActivity();
								i.setClass(InvestAty.this, StartAty.class);
								startActivity(i);
								finish();
								break;
							default:
								// For any other return code, only the server's message is shown.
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

	private void getCards() {
		RequestParams params = new RequestParams();
		// Sent with no parameters.
		HttpUtil.getInstance().get(UrlPath.MYBANKCARD, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Intent i = new Intent();
							int ret = response.getInt("ret");
							switch (ret) {
							case Constant.SUCCESS:
								JSONObject json = response.getJSONObject("data");
								String str = json.getString("cardList");
								// The picker gets the card list as raw JSON text, plus cardId so
								// it can mark the current card.
								ShareCards.showDialog(InvestAty.this, str,
										cardId);
								break;

							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								MyApplication.getInstances()
										.finishAllActivity();
								i.setClass(InvestAty.this, StartAty.class);
								startActivity(i);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		// The object is the chosen Card. Choosing the card already in use does nothing.
		case CARD_INFO:// 银行卡选择回调
			Card card = (Card) eventType.getObject();
			if (!card.getCardId().equals(cardId)) {
				tvCard.setText(card.getBankName()
						+ "(尾号"
						+ card.getCardNo().substring(
								card.getCardNo().length() - 4) + ")");
				ImageUtil.displayImage(card.getBankLogo(), iv, 0);
				cardId = card.getCardId();
			}
			break;
		// Opens the bind-card web page in WebViewHtmlAty.
		case GO_BANK:// 绑卡用HTML回调
			Intent in = new Intent(InvestAty.this, WebViewHtmlAty.class);
			in.putExtra("url",
					"https://m.invest.example/index.html#bind_card_new");
			startActivity(in);
			break;
		// Closes this screen.
		case GO_MYINVEST:
			finish();
			break;
		case CHECK_ORDER:
			// The waiting dialog is shown before the query. toCheckOrder's success and failure
			// handlers dismiss it.
			rebackDialog.show(getSupportFragmentManager(), "InvestAuthDialog");
			// The event object's string form is the order number to query.
			toCheckOrder(eventType.getObject().toString());
			break;
		}

	}

	/* 查询订单支付结果 */
	private void toCheckOrder(String str) {
		RequestParams params = new RequestParams();
		// The query is keyed only by the order number from the CHECK_ORDER event.
		params.add("orderNo", str);
		HttpUtil.getInstance().get(UrlPath.CHECKORDER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							RebackInfoDialog rebackInfoDialog = new RebackInfoDialog();
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							// The waiting dialog is closed before any field is read, so it closes
							// even if parsing fails.
							rebackDialog.dismiss();
							int ret = response.getInt("ret");
							switch (ret) {
							case Constant.SUCCESS:
								// Paid: the detail screen opens with the order data, and this
								// screen closes.
								intent.setClass(InvestAty.this,
										PayedOrderDetailAty.class);
								intent.putExtra("json", response
										.getJSONObject("data").toString());
								startActivity(intent);
								finish();
								break;
							case Constant.LinkOverTime:
								ToastUtil.showToast(response.getString("msg"));
								MyApplication.getInstances()
										.finishAllActivity();
								intent.setClass(InvestAty.this, StartAty.class);
								startActivity(intent);
								break;
							// The dialog shows the server's "orderStatusReason" from the data
							// object.
							case 300001:
								bundle.putString("content",
										response.getJSONObject("data")
												.getString("orderStatusReason")
												.toString());
								rebackInfoDialog.setArguments(bundle);
								rebackInfoDialog.show(
										getSupportFragmentManager(),
										"RebackInfoDialog");
								break;
							// Shows the same "still confirming" message that onFailure uses.
							case 300002:
								bundle.putString("content",
										"支付确认中,请到“我的投资”查看支付结果");
								rebackInfoDialog.setArguments(bundle);
								rebackInfoDialog.show(
										getSupportFragmentManager(),
										"RebackInfoDialog");
								break;
							// Shows a fixed bank-card message instead of the server's text.
							case 110115:
								bundle.putString("content", "银行卡数据异常，请联系客服");
								rebackInfoDialog.setArguments(bundle);
								rebackInfoDialog.show(
										getSupportFragmentManager(),
										"RebackInfoDialog");
								break;
							default:
								ToastUtil.showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// In finally, so the progress dialog closes on every return code and
							// on parse errors too.
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						RebackInfoDialog rebackInfoDialog = new RebackInfoDialog();
						Bundle bundle = new Bundle();
						// A failed query is shown as "payment still being confirmed", not as an
						// error. The user is pointed to check later.
						rebackDialog.dismiss();
						bundle.putString("content", "支付确认中,请到“我的投资”查看支付结果");
						rebackInfoDialog.setArguments(bundle);
						rebackInfoDialog.show(getSupportFragmentManager(),
								"RebackInfoDialog");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
