/*
 * Loads a fixed article page into a pull-to-refresh WebView under the header title "服务范围".
 * initData builds the address from the "weixin_url" configuration property plus a constant path
 * and query. initView needs that address, so it must run after initData. It sets up the WebView,
 * installs the clients from setWebViewClient, loads the page and shows the refresh indicator.
 * onPageFinished clears the indicator, a downward pull reloads, and the header back image closes
 * the screen through terminate.
 */
package com.gartezo.xiyike.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.global.Configuration;

/**
 * 在哪有服务
 * 
 *介绍的说明
 * 
 * 
 */
public class ContainAty extends BaseAty implements View.OnClickListener {
    /**
     * 左侧标题图标
     */
    private ImageView imgBack;
    /**
     * 中间的标题文字
     */
    private TextView textTitle;
    /**
     * 右侧的标题文字
     */
    private TextView textMore;

    /**
     * 带有刷新控件的webview
     */
    private PullToRefreshWebView mRefreshWebView;

    /**
     * Inner WebView taken from mRefreshWebView; the first load, reloads and followed links all use
     * this instance.
     */
    private WebView webView;

    /**
     * Set in initData and loaded in initView; reloads use the WebView's current page, not this
     * field.
     */
    private String url;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_contain;
    }

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    @Override
    protected void initData() {

        // Only the host part comes from configuration; the path and query are a constant, so
        // showing another page means editing this literal.
        url = Configuration.getProperty("weixin_url") + "/s?__biz=MzAwMzI2OTUwNg==&mid=208811567&idx=1&sn=57b026bdb81e563167fddd972d49fb38#wechat_redirect";
        // Prints the composed address to standard output.
        System.out.println(url);

    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        // Fixed title; nothing read from the intent affects it.
        textTitle.setText("服务范围");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);

        mRefreshWebView = (PullToRefreshWebView) findViewById(R.id.contain_refresh);
        webView = mRefreshWebView.getRefreshableView();
        WebSettings webSetting = webView.getSettings();
        // JavaScript and DOM storage are on for the page's scripts; a wide viewport with overview
        // mode fits the page width to the screen.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // 屏蔽控制viewport
        webSetting.setBuiltInZoomControls(false);
        // Zoom and its controls are off, and LOAD_NO_CACHE makes every load and reload go to the
        // network.
        webSetting.setSupportZoom(false);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The clients are installed before loadUrl so the first load already reaches
        // onPageFinished.
        setWebViewClient();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Shows the indicator for the initial load until onPageFinished clears it.
        mRefreshWebView.setRefreshing();
        mRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // The indicator stays until the reloaded page finishes.
                webView.reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
                // A pull up starts no load, so the indicator is cleared at once.
                mRefreshWebView.onRefreshComplete();
            }
        });

    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_img_left_back:
            terminate(v);
            break;
        default:
            break;
        }
    }

    /**
     * 处理webview链接的返回及刷新事件的监听
     * 
     */
    private void setWebViewClient() {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 以native://开头的url 都直接消化掉

                if (url.equals("native://loading/downpullstart")) {
                    // 下拉刷新开始时没什么操作
                } else if (url.equals("native://loading/downpullend")) {
                    // pull to refresh End
                } else if (url.equals("native://loading/uppullstart")) {

                } else if (url.equals("native://loading/uppullend")) {
                    // 上拉

                } else if (url.equals("native://loading/popstart")) {

                } else if (url.equals("native://loading/popend")) {
                    DialogUtils.cancelProgressDialog();
                } else {
                    if (url.startsWith("aldlinks")) {

                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the indicator, whether it was started by initView or by a pull down.
                mRefreshWebView.onRefreshComplete();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (StringUtils.isEmpty(title)) {

                }

            }
        });
    }

}
