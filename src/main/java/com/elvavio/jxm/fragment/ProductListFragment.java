/*
 * Shows two product lists inside one pull-to-refresh scroll view, below an auto-scrolling banner
 * of three fixed slides. A header pull, or a REFRESH_PRODUCT_LIST event from EventBus, calls
 * getNewData. That method loads the type 0 list and, on success, chains into getOldData for page 1
 * of the type 1 list; a footer pull asks getOldData for the next page. The static page counter is
 * shared by every instance of the class and is rolled back when a page comes back empty or fails.
 * A one-day Time2End countdown, restarted on each successful type 0 load, recomputes the sale
 * timings and status of every type 0 product once a second.
 */
package com.elvavio.jxm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.ProductListAdapter;
import com.elvavio.jxm.adapter.ProductOldListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.aty.WebViewAty;
import com.elvavio.jxm.aty.invest.ProductDetailAty;
import com.elvavio.jxm.model.BannerInfo;
import com.elvavio.jxm.model.EventType;
import com.elvavio.jxm.model.Product;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ProgressDialogUtil;
import com.elvavio.jxm.utils.PullDownUtil;
import com.elvavio.jxm.utils.ToastUtil;
import com.elvavio.jxm.view.MyLL;
import com.elvavio.jxm.view.banner.Banner;
import com.elvavio.jxm.view.banner.BaseSliderView;
import com.elvavio.jxm.view.banner.DefaultSliderView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends BaseFragment {
    public static final String TAG = "ProductListFragment";
    private Banner banner;
    private ArrayList<BannerInfo> bannerList = new ArrayList<BannerInfo>();

    /**
     * Static, so all instances share it; it holds the last type 1 page requested and is reset to 1
     * by every type 0 reload.
     */
    private static int page = 1;
    private boolean startFlag = false;
    private boolean endFlag = false;

    private ListView lvNew;
    private ListView lvOld;
    private List oldList;
    private List newList;
    private ProductListAdapter newAdapter;
    private ProductOldListAdapter oldAdapter;

    private LinearLayout oldHeard;
    private LinearLayout newHeard;

    private ScrollView svLayout;
    private MyLL linearLayout;

    private PullDownUtil pullDownUtil;
    /**
     * Only one timer runs at a time: getNewData cancels the previous one before creating another,
     * and onDestroy cancels the last.
     */
    private Time2End time2End;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productlist, parent,
                false);
        // greenrobot EventBus throws if the same subscriber registers twice, so the check keeps a
        // recreated view from failing here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//EventBus 事件处理
        }
        initView(view);
        getNewData();
        return view;
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.actionbar_layout_tv_title))
                .setText(R.string.main_tab_productList);
        view.findViewById(R.id.actionbar_layout_btn_left).setVisibility(View.GONE);

        banner = (Banner) view.findViewById(R.id.product_list_banner);//banner

        svLayout = (ScrollView) view.findViewById(R.id.product_list_sv);//下拉刷新
        linearLayout = (MyLL) view.findViewById(R.id.product_list_ll);
        // PullDownUtil drives both refresh directions; each request callback must call its
        // matching complete method or the header or footer stays in its updating state.
        pullDownUtil = new PullDownUtil(svLayout, linearLayout, getActivity());
        pullDownUtil.setOnHeaderUpdatingListener(new PullDownUtil.OnUpdatingListener() {
            @Override
            public void onHeaderUpdating(PullDownUtil puller) {
                getNewData();
            }

            @Override
            public void onFooterUpdating(PullDownUtil puller) {
                // The counter is advanced before the request; getOldData moves it back by one if
                // the page has no data or the request fails.
                page++;
                getOldData(page);
            }
        });

        // bannerList is a field that outlives the view, so it is cleared first to keep a second
        // initView from adding the slides twice.
        bannerList.clear();
        bannerList.add(new BannerInfo("http://news.demo-app.example/s?mid=1#rd", "", R.drawable.banner_one));
        bannerList.add(new BannerInfo("http://news.demo-app.example/s?mid=2#rd", "", R.drawable.banner_two));
        bannerList.add(new BannerInfo("http://news.demo-app.example/s?mid=3#rd", "", R.drawable.banner_three));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

        oldList = new ArrayList<>();
        newList = new ArrayList<>();

        lvOld = (ListView) view.findViewById(R.id.proList_lv_old);
        lvNew = (ListView) view.findViewById(R.id.proList_lv_new);
        oldHeard = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_list_heardview_old_layout, lvOld, false);
        newHeard = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_list_heardview_new_layout, lvNew, false);

        // The header views shift adapter positions by one; getItemAtPosition in the click
        // listeners goes through the header-wrapping adapter, so position still maps to the right
        // product.
        lvOld.addHeaderView(oldHeard);
        lvNew.addHeaderView(newHeard);

        oldAdapter = new ProductOldListAdapter(getContext(), oldList, this);
        newAdapter = new ProductListAdapter(getContext(), newList, this);

        lvOld.setAdapter(oldAdapter);
        lvNew.setAdapter(newAdapter);

        lvOld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both lists open the same detail screen; only the product number is passed, so
                // the detail screen has to load everything else itself.
                Product product = (Product) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(getContext(), ProductDetailAty.class);
                intent.putExtra("productNo", product.getProductNo());
                startActivity(intent);
            }
        });

        lvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(getContext(), ProductDetailAty.class);
                intent.putExtra("productNo", product.getProductNo());
                startActivity(intent);

            }
        });
        initBanner(bannerList);
        dismissProgress();
    }


    /**
     * 初始化banner
     *
     * @param list
     */
    private void initBanner(List<BannerInfo> list) {
        // Existing slides are removed first so a repeated call rebuilds the banner rather than
        // appending to it.
        banner.removeAllSlider();
        for (final BannerInfo info : list) {
            DefaultSliderView textSliderView = new DefaultSliderView(getContext());
            // Slides use local drawables only; the info's URL is used just for the click target,
            // and the final variable lets each listener keep its own info.
            textSliderView.image(info.getImageId())
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebViewAty.class);
                    intent.putExtra("title", "示例应用");
                    intent.putExtra("url", info.getUrl());
                    startActivity(intent);
                }
            });

            banner.addSlider(textSliderView);
        }

        banner.setIndicatorPosition(Banner.IndicatorPosition.Center_Bottom);
        banner.startAutoScroll();
    }

    /**
     * 更新直销数据
     */
    private void getNewData() {
        RequestParams params = new RequestParams();
        // The type 0 list is always requested with page 0 and is replaced whole, so it has no
        // paging of its own.
        params.put("type", 0);
        params.put("page", 0);
        // Resetting the shared counter here makes the next footer pull after a reload ask for page
        // 2 of the type 1 list.
        page = 1;
        HttpUtil.getInstance().get(UrlPath.LIST, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The header spinner is stopped before the ret code is read, so it
                            // also stops when parsing later throws.
                            pullDownUtil.setHeaderUpdatingComplete();
                            switch (response.getInt("ret")) {
                                case Constant.SUCCESS://加载成功
                                    JSONObject data = response.getJSONObject("data");
                                    Gson gson = new Gson();
                                    List list = gson.fromJson(data.getString("items"), new TypeToken<List<Product>>() {
                                    }.getType());
                                    // The list is replaced in place rather than reassigned,
                                    // because the adapter holds this same list object.
                                    newList.clear();
                                    newList.addAll(list);
                                    // Cancelling first prevents two timers from updating the same
                                    // products.
                                    if (time2End != null) {
                                        time2End.cancel();
                                    }
                                    // The timer is only started while the fragment is attached,
                                    // since its ticks notify the adapter. The adapter for this
                                    // list is not notified directly here; the timer's ticks
                                    // refresh it.
                                    if (isAdded()) {
                                        time2End = new Time2End(24 * 60 * 60 * 1000, 1000);
                                        time2End.start();
                                    }
                                    //更新完直销之后，更新转让
                                    page = 1;
                                    // The type 1 reload is chained only on success, so a failed
                                    // type 0 load leaves the type 1 list as it was.
                                    getOldData(page);
                                    break;

                                // Session-expired path: shows the server message, closes every
                                // activity tracked by the application, and restarts at StartAty.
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

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        pullDownUtil.setHeaderUpdatingComplete();
                        // No list is cleared on failure, so the previous contents stay on screen.
                        ToastUtil.showToast(MyApplication.getInstances().getString(R.string.API_POST_FAILURE));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });

    }

    /**
     * 更新统销数据
     *
     * @param page
     */
    private void getOldData(int page) {
        RequestParams params = new RequestParams();
        params.put("type", 1);
        // The parameter shadows the static field; the field is referred to as
        // ProductListFragment.page where it must be changed.
        params.put("page", page);
        HttpUtil.getInstance().get(UrlPath.LIST, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            pullDownUtil.setFooterUpdatingComplete();
                            switch (response.getInt("ret")) {
                                case Constant.SUCCESS://加载成功
                                    // A null data field ends paging: the counter is set back one
                                    // below the requested page, so the next footer pull asks for
                                    // the same page again. For example, a pull from page 3
                                    // requests 4, and then the counter returns to 3.
                                    if (response.isNull("data")) {
                                        ToastUtil.showToast("没有更多了");
                                        ProductListFragment.page = page - 1;
                                        break;
                                    } else {
                                        JSONObject data = response.getJSONObject("data");
                                        Gson gson = new Gson();
                                        List list = gson.fromJson(data.getString("items"), new TypeToken<List<Product>>() {
                                        }.getType());
                                        // 第一页表示重新加载，先清空旧数据
                                        if (page == 1) {
                                            oldList.clear();
                                        }
                                        // Only an empty first page shows the toast; an empty later
                                        // page simply adds nothing, and the counter is not rolled
                                        // back in that case.
                                        if (page == 1 && list.size() == 0) {
                                            ToastUtil.showToast("没有更多了");
                                        } else {
                                            oldList.addAll(list);
                                        }
                                        oldAdapter.notifyDataSetChanged();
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
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        pullDownUtil.setFooterUpdatingComplete();
                        // Same rollback as the empty-data case, so a failed page is retried on the
                        // next footer pull.
                        ProductListFragment.page = page - 1;
                        ToastUtil.showToast(MyApplication.getInstances().getString(R.string.API_POST_FAILURE));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
        // This runs as soon as the request has been handed to HttpUtil, before any response
        // arrives.
        ProgressDialogUtil.close();
    }


    /**
     * 销毁Event
     */
    @Override
    public void onDestroy() {
        // Unregistering and cancelling the timer stops events and ticks from reaching this
        // fragment's lists after it is destroyed.
        EventBus.getDefault().unregister(this);//EventBus 解耦
        if (time2End != null) {
            time2End.cancel();
        }
        super.onDestroy();
    }

    /**
     * EventBus 事件监听方法
     *
     * @param type
     */
    public void onEventMainThread(EventType type) {
        switch (type) {
            case REFRESH_PRODUCT_LIST:
                getNewData();
                break;
        }
    }


    /**
     * Used only as a one-second ticker for up to one day; each tick derives every type 0 product's
     * times from the device clock rather than from the ticks remaining.
     */
    class Time2End extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public Time2End(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Only cancels; no further refresh happens once the day has run out.
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 倒计时中，更新各产品的剩余时间和状态
            for (int i = 0; i < newList.size(); i++) {
                DateFormat df = null;
                try {
                    // Both sale times must be in this exact pattern; a product whose time fails to
                    // parse is skipped for that tick by the catch below, and its fields keep their
                    // last values.
                    df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date d1 = new Date();
                    Date start = df.parse(((Product) newList.get(i)).getSaleStartTime());
                    Date end = df.parse(((Product) newList.get(i)).getSaleEndTime());
                    // Both differences are shifted one second earlier. Example: start 10 s ago and
                    // end in 60 s give sdiff = -11000 and ediff = 59000, so the status becomes
                    // "1"; once the end has also passed, it becomes "3".
                    long sdiff = start.getTime() - d1.getTime() - 1 * 1000;//毫秒
                    long ediff = end.getTime() - d1.getTime() - 1 * 1000;//毫秒
                    // When sdiff is not below zero, or ediff is exactly zero, neither branch runs
                    // and the status from the server is kept.
                    if (sdiff < 0 && ediff > 0) {
                        ((Product) newList.get(i)).setSaleStatus("1");
                    }
                    if (sdiff < 0 && ediff < 0) {
                        ((Product) newList.get(i)).setSaleStatus("3");
                    }
                    ((Product) newList.get(i)).setsLongTime(sdiff);
                    ((Product) newList.get(i)).seteLongTime(ediff);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The notify call is inside the loop, so it runs once per product on each tick,
                // and not at all when the list is empty.
                newAdapter.notifyDataSetChanged();
            }
        }
    }
}
