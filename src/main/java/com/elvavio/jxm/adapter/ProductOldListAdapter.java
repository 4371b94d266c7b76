/*
 * Fills a list of Product rows, each inflated once from product_old_list_item and reused through a
 * ViewHolder stored in the view's tag. getView writes the product's name, term, minimum amount,
 * sold amount, rate, tag and sale end time, plus a fixed label chosen by sale status. getData
 * posts a product number to the invest-confirm URL and acts on the reply's "ret" code: it opens
 * InvestAty with the returned data, restarts at StartAty, shows NoCardDialog, or toasts the server
 * message. Both paths rely on mContext, and the restart path casts it to an Activity.
 */
package com.elvavio.jxm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class ProductOldListAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Product> mList;
    /**
     * Supplies the FragmentManager that getData uses to show NoCardDialog, so it must still be
     * attached when a reply arrives.
     */
    BaseFragment mFragment;

    public ProductOldListAdapter(Context mContext, List<Product> mList, BaseFragment mFragment) {
        this.mContext = mContext;
        this.mList = mList;
        this.mFragment = mFragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Product getItem(int position) {
        // Positions outside 0..getCount()-1 are passed straight to the list, which throws.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up; a recycled row reuses the holder it already
        // carries in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_old_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getView is only asked for positions below getCount, so the list is non-null here.
        final Product product = getItem(position);
        viewHolder.tvTitle.setText(product.getProductName());
        viewHolder.tvTerm.setText(product.getInvestDeadline());
        viewHolder.tvAmount.setText(product.getMinInvestAmount());
        viewHolder.tvMoney.setText(product.getSaledAmount());

        // Only income type "01" shows a rate; other types clear what a recycled row still shows.
        if (product.getIncomeType().equals("01")) {
            // Rate digits large, trailing unit character smaller
            String str = product.getIncomeRateCeiling();
            // For a string of length 4, characters 0-2 get 32dip and character 3 gets 20dip; the
            // second argument true makes the sizes dip rather than pixels.
            int leng = str.length();
            SpannableString msp = new SpannableString(str);
            msp.setSpan(new AbsoluteSizeSpan(32, true), 0, leng - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(20, true), leng - 1, leng, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvRate.setText(msp);
        } else {
            viewHolder.tvRate.setText("");
        }

        // The tag view is hidden when there is no tag and shown again otherwise, so a recycled row
        // never keeps another product's visibility.
        if (TextUtils.isEmpty(product.getProductTag())) {
            viewHolder.tvNew.setVisibility(View.GONE);
        } else {
            viewHolder.tvNew.setVisibility(View.VISIBLE);
            viewHolder.tvNew.setText(product.getProductTag());
        }
        // Sale status codes "3" through "7" each map to one fixed label.
        switch (product.getSaleStatus()) {
            case "3":
                viewHolder.tvState.setText("已结束");
                break;
            case "4":
                viewHolder.tvState.setText("计息中");
                break;
            case "5":
                viewHolder.tvState.setText("封闭中");
                break;
            case "6":
                viewHolder.tvState.setText("已结息");
                break;
            case "7":
                viewHolder.tvState.setText("已售罄");
                break;
        }
        // Keeps the first 16 characters, so the string needs at least that many; for a value like
        // yyyy-MM-dd HH:mm:ss this drops the seconds.
        viewHolder.tvTimeValue.setText(product.getSaleEndTime().substring(0, 16));
        return convertView;
    }

    private void getData(String productNo) {
        RequestParams params = new RequestParams();
        params.put("productNo", productNo);
        // The handler runs when the reply arrives, after getData has returned.
        HttpUtil.getInstance().post(UrlPath.TOINVESTCONFIRM, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Intent intent = new Intent();
                    // Reads the numeric "ret" field, and a missing field lands in the
                    // JSONException catch below.
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS:
                            String data = response.getString("data");
                            intent.setClass(mContext, InvestAty.class);
                            intent.putExtra("data", data);
                            mContext.startActivity(intent);
                            break;
                        case Constant.LinkOverTime:
                            ToastUtil.showToast(response.getString("msg"));
                            // Closes every tracked activity before starting StartAty, and the cast
                            // means mContext must be an Activity here.
                            MyApplication.getInstances().finishAllActivity();
                            intent.setClass(mContext, StartAty.class);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            break;
                        // This code shows NoCardDialog instead of navigating.
                        case 110001:
                            NoCardDialog dialog = new NoCardDialog();
                            dialog.show(mFragment.getFragmentManager(), "NoCard");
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
     * Holds the row's views, found once when the row is inflated, so getView avoids repeated
     * findViewById calls.
     */
    static class ViewHolder {
        TextView tvTitle, tvNew, tvRate, tvTerm, tvAmount, tvMoney, tvTimeValue;
        TextView tvTimeKey;
        TextView tvState;
        TextView tvTag;

        public ViewHolder(View itemView) {
            tvTitle = (TextView) itemView.findViewById(R.id.product_list_tv_title);
            tvNew = (TextView) itemView.findViewById(R.id.product_list_tv_new);
            tvRate = (TextView) itemView.findViewById(R.id.product_list_tv_rate);
            tvTerm = (TextView) itemView.findViewById(R.id.product_list_tv_term);
            tvAmount = (TextView) itemView.findViewById(R.id.product_list_tv_amount);
            tvMoney = (TextView) itemView.findViewById(R.id.product_list_tv_money);
            tvTimeValue = (TextView) itemView.findViewById(R.id.product_list_tv_timeValue);
            tvTimeKey = (TextView) itemView.findViewById(R.id.product_list_tv_timeKey);
            tvState = (TextView) itemView.findViewById(R.id.product_list_btn_state);
            tvTag = (TextView) itemView.findViewById(R.id.product_list_tv_new);
        }
    }
}
