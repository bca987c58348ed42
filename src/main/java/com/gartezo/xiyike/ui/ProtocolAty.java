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
 * 用户协议
 *
 */
public class ProtocolAty extends BaseAty implements View.OnClickListener {
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	private WebView webView;
	private PullToRefreshWebView mRefreshWebView;
	private String url;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_protocal;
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
		// The page path is fixed; only the root_url host part comes from Configuration.
		url = Configuration.getProperty("root_url")+ "/HtmlApps/html/special/washing/vipCardRule.html";
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("用户协议");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		mRefreshWebView = (PullToRefreshWebView) findViewById(R.id.protocal_refresh);
		webView = mRefreshWebView.getRefreshableView();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport together with overview mode fits the page to the screen width;
		// LOAD_NO_CACHE makes each load and reload fetch from the network.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);// 缩放
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		setWebViewClient();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
				// Shows the refresh indicator for the first load; the indicator is cleared in
				// onPageFinished.
				mRefreshWebView.setRefreshing();
		mRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						webView.reload();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// Pull-up has nothing to load, so it only ends the refresh state it
						// started.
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

	private void setWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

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
					// Any other URL, except those starting with aldlinks, opens in this same
					// WebView instead of an external browser.
					view.loadUrl(url);
				}
				// Returning true for every URL tells the WebView the app has handled the
				// navigation itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the refresh indicator for both the first load and each pull-down reload.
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
