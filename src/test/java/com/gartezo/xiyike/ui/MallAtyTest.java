package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.Configuration;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The mall tab: the shop page, pulling it, stepping back, the pay link; and the mall orders page. */
@RunWith(RobolectricTestRunner.class)
public class MallAtyTest {

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void shopPageReloadsStepsBackAndItsPayLinkReachesWeChat() throws IOException {
		String vipId = AppTestSupport.loggedInMember("13700000701").get("VipID").getAsString();
		MallAty mall = Robolectric.buildActivity(MallAty.class).setup().get();
		// webView is a static field, set by the last MallAty built.
		WebView web = MallAty.webView;
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		String shop = shadow.getLastLoadedUrl();
		// The shop address carries an empty customerId and the member's VipID as userId.
		assertEquals(Configuration.getProperty("root_url") + "/HtmlApps/html/public/index/index_shop_app.html?customerId=&userId="
				+ vipId + "&rid=96579&APP_TYPE=SUBSCIBE", shop);
		String html = AppTestSupport.fetch(shop);
		assertEquals("商城", title(html));
		// History is pushed by hand so the back key has an earlier page to return to.
		shadow.pushEntryToHistory(shop);

		// the page has loaded; pulling it down reloads it
		client.onPageFinished(web, shop);
		int reloads = shadow.getReloadInvocations();
		pullDown((PullToRefreshWebView) mall.findViewById(R.id.report_refresh));
		assertEquals(reloads + 1, shadow.getReloadInvocations());

		// the buy link opens the order's pay page in the app's pay mode
		client.shouldOverrideUrlLoading(web, href(html, "洗衣液 立即购买"));
		String orderPay = shadow.getLastLoadedUrl();
		assertTrue(orderPay, orderPay.endsWith("/shop/order_pay.html?orderId=M0001&appPay=1"));
		shadow.pushEntryToHistory(orderPay);
		String payPage = AppTestSupport.fetch(orderPay);
		assertEquals("订单支付", title(payPage));

		// its WeChat link: setPayOrder, then the backend's WXPackage goes to WeChat (which pays nothing)
		int sent = WXAPIFactory.SENT_REQS.size();
		client.shouldOverrideUrlLoading(web, href(payPage, "微信支付"));
		AppTestSupport.await(() -> WXAPIFactory.SENT_REQS.size() > sent);
		PayReq req = (PayReq) WXAPIFactory.SENT_REQS.get(sent);
		// The backend keeps one prepay package per order id, and WeChat must receive exactly its
		// fields.
		JsonObject pac = AppTestSupport.backend().prepays.get("M0001");
		assertEquals(pac.get("appid").getAsString(), req.appId);
		assertEquals(pac.get("prepayid").getAsString(), req.prepayId);
		assertEquals(pac.get("sign").getAsString(), req.sign);
		assertEquals("Sign=WXPay", req.packageValue);

		// back steps back to the shop page first
		assertTrue(mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(shop, web.getUrl());
		assertFalse(mall.isFinishing());
	}

	@Test
	public void loggedOutMallAsksForLoginAndPaysOnlyForItsOwnPagesKnownOrders() {
		MallAty mall = Robolectric.buildActivity(MallAty.class).setup().get();
		// With nobody logged in, the mall starts the login screen but still sets up its web view.
		assertEquals(LoginAty.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
		WebView web = MallAty.webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		int sent = WXAPIFactory.SENT_REQS.size();

		// a pay link on a page of another site is ignored
		web.loadUrl("http://example.com/shop.html");
		client.shouldOverrideUrlLoading(web, "apppay://orderId=M0002&amount=1&paymentTypeId=WXPAY_APP");
		assertNull(ShadowDialog.getLatestDialog());

		// the backend refuses an order without id and the app shows why
		web.loadUrl(Configuration.getProperty("root_url") + "/HtmlApps/html/public/shop/order_pay.html");
		// The order id is empty. The refusal comes from the backend, so the test waits for its
		// toast.
		client.shouldOverrideUrlLoading(web, "apppay://orderId=&amount=1&paymentTypeId=WXPAY_APP");
		AppTestSupport.await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused order sends nothing to WeChat.
		assertEquals(sent, WXAPIFactory.SENT_REQS.size());
	}

	@Test
	public void mallOrdersOpenFromMyPage() throws IOException {
		String vipId = AppTestSupport.loggedInMember("13700000702").get("VipID").getAsString();
		MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
		mine.findViewById(R.id.mine_text_mall_order).performClick();
		Activity orders = Robolectric.buildActivity(MallOrderAty.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		String url = shadowOf(webView(orders.getWindow().getDecorView())).getLastLoadedUrl();
		assertEquals(Configuration.getProperty("root_url") + "/HtmlApps/html/public/shop/my_order.html?customerId=&openId=YOUR_OPEN_ID&userId="
				+ vipId, url);
		assertEquals("我的订单", title(AppTestSupport.fetch(url)));
	}

	/** A finger pulling the page down from its top and letting go, as Android hands the touches on (the web view takes the first). */
	static void pullDown(PullToRefreshWebView view) {
		long t = SystemClock.uptimeMillis();
		view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 40, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 44, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first web view in a view tree. */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// A view that is not a group ends the loop at once and yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String title(String html) {
		// The match is non-greedy, so this is the first title only. It is null when the page has
		// none.
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/** The address of the page's link with this text. */
	static String href(String html, String text) {
		// The text is quoted. The link must be exactly an <a> with only href and this text, or the
		// assert fails.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		assertTrue(text, m.find());
		return m.group(1);
	}
}
