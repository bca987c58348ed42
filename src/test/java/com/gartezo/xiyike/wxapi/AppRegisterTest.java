/*
 * Checks that the app answers WeChat's refresh broadcast by registering its app id through the
 * SDK's factory.
 */
package com.gartezo.xiyike.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** WeChat's refresh broadcast registers the app with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void theBroadcastRegistersTheApp() {
		// REGISTERED_APPS is static, so registrations left by earlier tests are cleared first.
		WXAPIFactory.REGISTERED_APPS.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		ShadowLooper.idleMainLooper();
		// The string form of a one-element list: exactly one registration, with this id.
		assertEquals("[YOUR_WECHAT_APP_ID]", WXAPIFactory.REGISTERED_APPS.toString());
	}
}
