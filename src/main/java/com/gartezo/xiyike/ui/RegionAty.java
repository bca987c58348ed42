/*
 * Shows the service-area screen: a header with a back button, a region image taken from the
 * launching intent, and a web page in a pull-to-refresh container. initData builds the image URL
 * and page URL that initView then uses, so it has to run first. setWebViewClient installs the
 * callbacks that end the refresh indicator when a page finishes and that intercept in-page
 * navigation. Pulling down reloads the page, and pulling up just ends the indicator.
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
import com.gartezo.xiyike.util.ImageLoaderUtil;

/**
 * 服务区域
 */
public class RegionAty extends BaseAty implements View.OnClickListener{

	private String imgUrl;
	private String url;
	private ImageView imgRegion,imgBack;
	private TextView textMore,textTitle;
	private WebView webView; 
	private PullToRefreshWebView mRefreshWebView;
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_region;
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
		// May be null or empty, and initView then shows a placeholder drawable in its place.
		imgUrl = getIntent().getStringExtra("UnitImageURL");
		// The page address is the configured "root_url" followed by a fixed page path and a query
		// string.
		url = Configuration.getProperty("root_url")+"/HtmlApps/html/special/washing/mapServer.html?customerId=YOUR_CUSTOMER_ID&version=2015/8/2419:32:23";
	}

	@Override
	protected void initView() {
		imgBack =(ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle =(TextView)findViewById(R.id.head_text_center_title);
		textTitle.setText("服务区域");
		textMore=(TextView)findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		
		imgRegion =(ImageView) findViewById(R.id.region_img);
		// An empty or missing image URL falls back to the bundled no_unitimage drawable; any other
		// value is loaded asynchronously by URL.
		if(StringUtils.isEmpty(imgUrl)){
			imgRegion.setImageResource(R.drawable.no_unitimage);
		}else{
			ImageLoaderUtil.displayImageByUrl(imgRegion, imgUrl);
		}
		
		mRefreshWebView =(PullToRefreshWebView) findViewById(R.id.region_refresh);
		webView = mRefreshWebView.getRefreshableView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);// 自适应屏幕
		webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
		 webView.getSettings().setBuiltInZoomControls(false); //关闭内置缩放控件
		 webView.getSettings().setSupportZoom(false); //禁止缩放
		// With no cache, both the first load and each pull-down reload fetch the page from the
		// network again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		// This must run before loadUrl so the first page load already triggers onPageFinished,
		// which clears the indicator started below.
		setWebViewClient();// 设置页面加载回调
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// Shows the refresh indicator for the initial load; onPageFinished in setWebViewClient
		// ends it.
		mRefreshWebView.setRefreshing();
		mRefreshWebView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<WebView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// Only starts the reload; the indicator is ended later by onPageFinished.
				webView.reload();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// Pull-up loads nothing, so the indicator is ended at once.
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
		// Keeps every link inside this WebView and ties the end of a page load to the refresh
		// indicator.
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
				} else if (!url.startsWith("aldlinks")) {
					view.loadUrl(url);
				}
				// Returning true for every URL means the WebView never navigates on its own, and
				// all loading goes through the branches above.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the pull-to-refresh indicator after both the initial load and each
				// pull-down reload.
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
