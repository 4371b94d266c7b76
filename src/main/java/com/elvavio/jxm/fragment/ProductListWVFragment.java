/*
 * Hosts a WebView that loads one fixed mobile product-list page. The page runs with JavaScript,
 * DOM storage, database and file access enabled, with the cache bypassed on loads and a suffix
 * appended to the default user agent. The hosting activity is exposed to page scripts under the
 * name app.
 */
package com.elvavio.jxm.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elvavio.jxm.R;

public class ProductListWVFragment extends BaseFragment {

    private CookieManager cookieManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productlist_wv, container, false);
        initView(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        WebView wvWebView = (WebView) view.findViewById(R.id.pl_wv);
        String url;
        url = "https://m.demo-app.example/index.html#App_list";
        wvWebView.getSettings().setAllowFileAccess(true);

        WebSettings webSettings = wvWebView.getSettings();
        //执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //无缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置可访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //设置标识头，以便定制功能
        String ua = webSettings.getUserAgentString();
        // The page can check for this suffix to tell that it runs inside the app.
        webSettings.setUserAgentString(ua + "_HiH5Hybird");
        //添加JS接口
        wvWebView.addJavascriptInterface(getActivity(), "app");

        // The default WebChromeClient is set, but no WebViewClient is, so how link clicks are
        // handled is left to the platform default.
        wvWebView.setWebChromeClient(new WebChromeClient());
        wvWebView.loadUrl(url);


    }
}
