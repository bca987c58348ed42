/*
 * Sends requests to the backend set up by AppTestSupport.backend(): a page GET and a JSON POST
 * through URLConnectionHTTPClientHelper and WCFClientHelper, a POST with no body, and a long
 * multipart POST through HttpUtil.
 */
package com.melsanor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** URLConnectionHTTPClientHelper, WCFClientHelper and HttpUtil against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {

	@Test
	public void getsAPageAndPostsJsonAndEmptyBodies() throws Exception {
		// backend() returns a handle that adds a member; its VipID is used as the UserId below.
		String vipId = AppTestSupport.backend().addMember("13900000906").get("VipID").getAsString();
		String root = Configuration.getProperty("root_url");
		HTTPClientHelper http = new URLConnectionHTTPClientHelper();
		assertTrue(http.getString(root + "/HtmlApps/html/event/2.html").contains("<title>新用户优惠</title>"));
		assertEquals(200, http.getLastResponseCode());

		// The base URL ends with "action=", and the method name passed to postJSONAndGetJSON
		// completes it.
		WCFClientHelper wcf = new WCFClientHelper(root + "/VipGateway.ashx?action=");
		// The WCF helper sends through the given HTTP helper instead of one of its own.
		wcf.setHttpClientHelper(http);
		JSONObject answer = wcf.postJSONAndGetJSON("VIP.Login.GetMemberInfo", new JSONObject().put("UserId", vipId));
		assertEquals("13900000906", answer.getJSONObject("Data").getJSONObject("MemberInfo").getString("Mobile"));

		String empty = http.postAndGetString(root + "/Lib.ashx?action=Lib.Echo&req=");
		// The echo shows an empty Body, so a POST with no body is still sent and answered.
		assertTrue(empty, empty.contains("\"Body\":\"\""));
	}

	@Test
	public void aLongMultipartAnswerComesBackWhole() {
		AppTestSupport.backend();
		String note = "衬衫 干洗，羽绒服 水洗。 ".repeat(400); // far past one 2048-byte read
		String answer = HttpUtil.getStringByPost(Configuration.getProperty("root_url") + "/Lib.ashx?action=Lib.Echo&req=",
				HttpUtil.addPart(null, "note", note));
		// The whole note must come back, so the answer has to be read until the stream ends and
		// not stop after one buffer.
		assertTrue(answer.contains(note));
	}
}
