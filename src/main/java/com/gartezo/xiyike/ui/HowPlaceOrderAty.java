/*
 * Reuses the web-page screen, replacing the intent extras with a fixed page under the configured
 * root URL and a fixed title.
 */
package com.gartezo.xiyike.ui;

import com.gartezo.xiyike.global.Configuration;

/**
 * @ClassName: HowPlaceOrderAty
 * @Description: 如何下单，服务器上的说明页
 */
public class HowPlaceOrderAty extends EventDetailAty {

	@Override
	protected void initData() {
		url = Configuration.getProperty("root_url") + "/HtmlApps/html/special/washing/howPlaceOrder.html";
		name = "如何下单";
	}
}
