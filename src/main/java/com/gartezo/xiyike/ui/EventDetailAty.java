/*
 * Shows a web page in a WebView with a title-bar back button, taking the page address and title
 * from the intent. Both are protected fields so a subclass can set them itself in initData, as
 * long as that happens before initView reads them.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;

/**
 * @ClassName: EventDetailAty
 * @Description: 轮播图活动详情，标题为活动名称
 */
public class EventDetailAty extends BaseAty implements View.OnClickListener {

	protected String url;
	protected String name;

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_web_page;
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
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
	}

	@Override
	protected void initView() {
		ImageView imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		((TextView) findViewById(R.id.head_text_center_title)).setText(name);
		findViewById(R.id.head_text_right_more).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.web_page_webview);
		// JavaScript is enabled and a plain WebViewClient is set so links open inside this WebView
		// instead of being handed to a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	public void handleAction(Message msg) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_img_left_back) {
			terminate(v);
		}
	}
}
