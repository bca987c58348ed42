/*
 * Shows the user's shop order page in a pull-to-refresh WebView. initData builds the page URL from
 * the stored customerId and userId. initView then sets up the header, where the back arrow calls
 * terminate and the right text is hidden, configures the WebView, loads that URL and starts the
 * refresh indicator. The WebViewClient keeps every navigation inside the WebView, and
 * onPageFinished closes the indicator. handleAction ignores all messages, and there is no payment
 * link handling.
 */
package com.gartezo.xiyike.ui;

import android.annotation.SuppressLint;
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
import com.gartezo.xiyike.global.PreferencesUtil;

public class MallOrderAty extends BaseAty implements View.OnClickListener {
	
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	/**
	 * Instance field, unlike MallAty's static WebView, so the anonymous listeners reach this
	 * activity's view.
	 */
	private WebView webView;
	private String url;
	private PullToRefreshWebView mRefreshWebView;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_mall_order;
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
		// customerId and userId are read from preferences each time initData runs.
		url = Configuration.getProperty("root_url") + "/HtmlApps/html/public/shop/my_order.html?customerId=" +
		   PreferencesUtil.get(this, "customerId")+"&openId=YOUR_OPEN_ID&userId="+PreferencesUtil.get(this, "userId");
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("商城订单");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		
		mRefreshWebView = (PullToRefreshWebView) this.findViewById(R.id.mall_order_refresh);

		webView = mRefreshWebView.getRefreshableView();
		
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		// With caching off, each load and pull-down reload fetches the page from the network.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setWebViewClient();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// The indicator stays visible until onPageFinished calls onRefreshComplete.
		mRefreshWebView.setRefreshing();
		
		mRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// The reload's onPageFinished closes the indicator.
				webView.reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pull-up loads nothing and only closes the indicator.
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
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("native://loading/downpullstart")) {

				} else if (url.equals("native://loading/downpullend")) {

				} else if (url.equals("native://loading/uppullstart")) {

				} else if (url.equals("native://loading/uppullend")) {

				} else if (url.equals("native://loading/popstart")) {

				} else if (url.equals("native://loading/popend")) {
					DialogUtils.cancelProgressDialog();
				} else if (url.startsWith("aldlinks")) {

				} else {
					// Any other link is loaded into this WebView explicitly.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the indicator started by setRefreshing or by a pull.
				mRefreshWebView.onRefreshComplete();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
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
