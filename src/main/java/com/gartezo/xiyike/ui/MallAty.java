package com.gartezo.xiyike.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.WXPackageEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallAty extends BaseAty implements View.OnClickListener {
	
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	/**
	 * Message code that links the request sent in payWei to its reply branch in handleAction.
	 */
	private static final int WHAT_PAY_WEIXIN_DATA = 104;
	private String url;
	private PullToRefreshWebView mRefreshWebView;
	/**
	 * Held statically, so each initView call replaces it with the newest MallAty's WebView.
	 */
	public static WebView webView;
	/**
	 * Created with this activity as context when the field is initialised; only goWeixinPay uses
	 * it.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_mall;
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
		// With no stored userId the login screen is opened, but initData carries on and builds the
		// URL with whatever values are stored.
		if(StringUtils.isEmpty(PreferencesUtil.get(this, "userId"))){
			Intent toLoginAty = new Intent(this, LoginAty.class);
			startActivity(toLoginAty);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		// customerId and userId come from preferences, while rid and APP_TYPE are fixed query
		// values.
		url = Configuration.getProperty("root_url") + "/HtmlApps/html/public/index/index_shop_app.html?customerId=" +
			   PreferencesUtil.get(this, "customerId")+"&userId="+PreferencesUtil.get(this, "userId")+
			   "&rid=96579&APP_TYPE=SUBSCIBE";
			
		System.out.println(url);	
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setVisibility(View.GONE);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("商城");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setText("离开");
		textMore.setOnClickListener(this);
		
		mRefreshWebView = (PullToRefreshWebView) this.findViewById(R.id.report_refresh);

		webView = mRefreshWebView.getRefreshableView();
		
		WebSettings setting = webView.getSettings();	
		//开启JavaScript脚本
		setting.setJavaScriptEnabled(true);
		// Lets page script open new windows without a user gesture.
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		//启用DOM存储
		setting.setDomStorageEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		// With caching off, every load and pull-down reload fetches the page from the network.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setWebViewClient();
		webView.loadUrl(url);
		// Shows the refresh indicator until onPageFinished calls onRefreshComplete.
		mRefreshWebView.setRefreshing();
		
		mRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// The reload ends in onPageFinished, which closes the indicator.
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
		// Dismisses the dialog shown by payWei before any branch, so failures also clear it.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		// A null or empty body means the request failed and is reported as a network error.
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
			return;
		}
		switch (msg.what) {
		case WHAT_PAY_WEIXIN_DATA:
			try {
				JSONObject data = new JSONObject(result);
				String code = data.getString("code");
				// On code "200", content.WXPackage holds a JSON string that Gson maps to
				// WXPackageEntity. Any other code shows the server's description, and a missing
				// key throws JSONException, which shows the generic error.
				if ("200".equals(code)) {
					String wxPackageJson = data.getJSONObject("content").getString("WXPackage");
					Gson gson = new Gson();
					System.out.println(wxPackageJson+">>>>>>>>>>");
					WXPackageEntity wxPackage=gson.fromJson(wxPackageJson, new TypeToken<WXPackageEntity>() {}.getType());
					goWeixinPay(wxPackage);
				} else {
					ToastUtil.postShow(this, data.getString("description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.postShow(this, "网络请求异常");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_text_right_more:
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

				} else if (url.startsWith("apppay://")) {
					// 按 = 和 & 拆分：下标1订单ID，3金额，5付款方式
					String [] parts = url.split("=|&");
					// view.getUrl() is the page showing the link, so only pages on the root host
					// can start a payment.
					if (parts.length >= 6 && isRootPage(view.getUrl())) {
						payWei(parts[1],parts[5],parts[3]);
					}
				} else {
					// Order-pay page URLs get appPay=1 added before they are loaded.
					if (url.contains("/HtmlApps/html/public/shop/order_pay.html")) {
						url = url + "&appPay=1";
					}

					// Ordinary links are loaded here explicitly, because the method returns true.
					view.loadUrl(url);
					System.out.println(url+">>>>>>>>>>>>>>>>>>>>>>>");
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

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
		});
	}
	
	/**
	 * Compares the page's host with root_url's host, ignoring case; a null URL or a null root host
	 * gives false.
	 */
	private boolean isRootPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		String rootHost = Uri.parse(Configuration.getProperty("root_url")).getHost();
		return rootHost != null && rootHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}

	@Override
    public boolean onKeyDown (int keyCode, KeyEvent event)  {
		// Back steps through the WebView history and falls through to the default handling only
		// when no history is left.
		boolean handled;  
        // 是否触发按键为back键  
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
            // 后退  
        	webView.goBack();  
            handled=true;  
        } else {  
            handled=super.onKeyDown(keyCode, event);  
        }  
        return handled;   
    } 

	/**
	 * 微信支付
	 * orderId 订单ID
	 * paymentId 付款方式
	 * amount 金额
	 */
	private void payWei(String orderId, String paymentId, String amount) {
		
		// Request parameters for the gateway's setPayOrder action, including the pay_success page
		// as return address and source id 2.
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("action", "setPayOrder");
		specialMap.put("paymentId", paymentId);
		specialMap.put("orderID", orderId);
		specialMap.put("amount", amount);
		//支付成功返回地址
		specialMap.put("returnUrl", 
				Configuration.getProperty("root_url")+"/HtmlApps/html/public/shop/pay_success.html?customerId="+PreferencesUtil.get(this, "customerId"));
		//付款来源
		specialMap.put("dataFromId", 2);
		String baseurl = Configuration.getProperty("root_url") + Configuration.getProperty("gateway");
		// Removes every "?" from root_url plus gateway before ProductUrlUtil builds the request
		// URL.
		baseurl = baseurl.replace("?", "");
		String urlString = ProductUrlUtil.generateReqContentSpecialUrl(getActivity(), baseurl, "setPayOrder", specialMap);
		
		// When offline, the user sees a toast and no request or dialog is started.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			// The reply comes back as a Message handled in handleAction under
			// WHAT_PAY_WEIXIN_DATA.
			netBehavior.startGet4String(urlString, WHAT_PAY_WEIXIN_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		}else{
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
		
	}
	
	private void goWeixinPay(WXPackageEntity pac) {
		// Registers the app before sendReq, because the request goes through msgApi.
		msgApi.registerApp("YOUR_WX_APP_ID");
		PayReq req = new PayReq();
		req.appId = pac.appid;
		req.partnerId = pac.partnerid;
		req.prepayId = pac.prepayid;
		// Every field except packageValue, which is the fixed "Sign=WXPay", is copied from the
		// server's WXPackage.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = pac.noncestr;
		req.timeStamp = pac.timestamp;
		req.sign = pac.sign;
		msgApi.sendReq(req);
		System.out.println(">>>>>>>>>>"+pac);
	}
}
