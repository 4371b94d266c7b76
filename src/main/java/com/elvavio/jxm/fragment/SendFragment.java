/*
 * Lists items fetched from the SENDEDCHANGE endpoint and lets the user share one through a dialog
 * from ShareUtil. When the view is created, a background thread downloads an icon bitmap and
 * getData requests page 1, appending the decoded RedSend items to the adapter's list. Tapping an
 * item rebinds the dialog's three actions to that item's share URL: send to a WeChat chat, post to
 * WeChat Timeline, or show a QRCodeDialog. The dialog itself only opens for items whose status is
 * "01".
 */
package com.elvavio.jxm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.MyApplication;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.SendListAdapter;
import com.elvavio.jxm.api.HttpUtil;
import com.elvavio.jxm.api.UrlPath;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.model.RedSend;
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

public class SendFragment extends BaseFragment {
    private final String TAG = "SendFragment";

    private MyListView lv;
    private SendListAdapter mAdapter;
    private List mList;
    /**
     * Sent as the page parameter and never advanced here, so only page 1 is ever requested.
     */
    private int page = 1;
    private ShareUtil shareUtil;
    private ShareWX shareWX;
    private QRCodeDialog qrCodeDialog;
    /**
     * Written by the download thread and read on the main thread at share time; it stays null
     * until the download ends, and also when the download or decoding fails.
     */
    private Bitmap bitmap = null;

    public static SendFragment newInstance() {
        SendFragment orderNewFragment = new SendFragment();
        return orderNewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send, parent,
                false);
        initView(view);
        getData();
        return view;
    }

    @Override
    protected void initView(View view) {
        shareUtil = ShareUtil.getInstance();
        // The download runs off the main thread because Android does not allow network access on
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                bitmap = getBitMBitmap("http://m.demo-app.example/images/bonus_icon.jpg");
            }
        }.start();
        shareWX = ShareWX.getInstance(getActivity());
        mList = new ArrayList();
        lv = (MyListView) view.findViewById(R.id.red_list_send);
        mAdapter = new SendListAdapter(getContext(), mList);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RedSend send = (RedSend) parent.getItemAtPosition(position);
                // The listeners are replaced on every tap, even when the dialog is then not shown,
                // so the shared dialog always acts on the last item tapped.
                shareUtil.setWx(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares whatever bitmap value is present at click time, which may still
                        // be null.
                        shareWX.shareRed(SendMessageToWX.Req.WXSceneSession, send.getShareUrl(), bitmap);
                        shareUtil.dismiss();
                    }
                });
                shareUtil.setWxCircle(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareWX.shareRed(SendMessageToWX.Req.WXSceneTimeline, send.getShareUrl(), bitmap);
                        shareUtil.dismiss();
                    }
                });
                shareUtil.setWxQRCode(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", send.getShareUrl());
                        qrCodeDialog = new QRCodeDialog();
                        qrCodeDialog.setArguments(bundle);
                        // The share URL reaches the QR dialog only through its argument bundle
                        // under the key url.
                        qrCodeDialog.show(getFragmentManager(), TAG);
                        shareUtil.dismiss();
                    }
                });
                // equals is called on the status value, so an item with a null status would throw
                // here.
                if (send.getStatus().equals("01")) {
                    shareUtil.showDialog(getActivity(),true);
                }

            }
        });
    }

    /**
     * 获取已派发数据
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        HttpUtil.getInstance().get(UrlPath.SENDEDCHANGE, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d(TAG, response.toString());
                    switch (response.getInt("ret")) {
                        case Constant.SUCCESS://加载成功
                            JSONObject data = response.getJSONObject("data");
                            // An isEmpty value of 1 leaves the list untouched and only shows a
                            // toast.
                            if (data.getInt("isEmpty") == 1) {
                                ToastUtil.showToast("empty");
                            } else {
                                Gson gson = new Gson();
                                List list = gson.fromJson(data.getString("items"), new TypeToken<List<RedSend>>() {
                                }.getType());
                                // Items are appended rather than replacing the list, because the
                                // adapter holds this same list object.
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                            break;

                        // Session-expired path: shows the server message, closes every tracked
                        // activity, and restarts at StartAty.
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

    }


    /**
     * Blocking network read, so it must run off the main thread. It returns null on an
     * IOException, and BitmapFactory also returns null when the stream cannot be decoded.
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
}
