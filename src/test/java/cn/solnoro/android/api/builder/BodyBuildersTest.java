/*
 * Robolectric tests of the request bodies made by the builders that BodyBuilderFactory returns,
 * plus one upgrade check run end to end. Each body is an action prefix followed by URL-encoded
 * JSON. The json helper asserts the prefix, decodes the rest and parses it, so fields can be
 * compared. The second test runs AsyncTask work inline and idles the main looper, so the upgrade
 * callback has fired before its result is read.
 */
package cn.solnoro.android.api.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.solnoro.android.api.upgrade.UpgradeConstructor;
import cn.solnoro.android.api.upgrade.UpgradeDataEntity;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The request bodies that the factory's builders make, and the library's own upgrade check that sends one. */
@RunWith(RobolectricTestRunner.class)
public class BodyBuildersTest {

	private final BodyBuilderFactory factory = new BodyBuilderFactory();

	@Test
	public void eachBuilderMakesTheBodyItsServerReads() {
		O2OBodyBuilderByJson o2o = (O2OBodyBuilderByJson) factory.instanceBodyBuilder(BodyBuilderFactory.O2OBodyBuilderByJson);
		o2o.setCustomerId("C1");
		JsonObject stores = json(o2o.searchStores("118.8,32.0", "小西街", 0, 10, "D1", "", false), "action=searchStores&ReqContent=");
		JsonObject common = stores.getAsJsonObject("common");
		// The userId must be 32 lowercase hex characters, and openId must carry the same value.
		assertTrue(common.get("userId").getAsString().matches("[0-9a-f]{32}"));
		assertEquals(common.get("userId"), common.get("openId"));
		assertEquals("C1", common.get("customerId").getAsString());
		assertEquals("小西街", stores.getAsJsonObject("special").get("nameLike").getAsString());
		// getADList sends special as an empty string, not an object.
		assertEquals("", json(o2o.getADList(), "action=getADList&ReqContent=").get("special").getAsString());
		assertEquals("new", json(o2o.modifyPWD("13800138000", "old", "new"), "action=modifyPWD&ReqContent=")
				.getAsJsonObject("special").get("newPwd").getAsString());

		NewO2OBodyBuilderByJson vip = (NewO2OBodyBuilderByJson) factory.instanceBodyBuilder(BodyBuilderFactory.NewO2OBodyBuilderByJson);
		vip.setUserId("V1");
		JsonObject code = json(vip.getAuthCode("13800138000"), "action=VIP.Login.GetAuthCode&req=");
		assertEquals("V1", code.get("UserID").getAsString());
		assertEquals("13800138000", code.getAsJsonObject("Parameters").get("Mobile").getAsString());
		// getHomeData sends an empty Parameters object.
		assertEquals(0, json(vip.getHomeData(), "action=AppConfig.HomePageConfig.HomePageConfig&req=").getAsJsonObject("Parameters").size());

		// An unknown builder name yields null rather than an exception.
		assertNull(factory.instanceBodyBuilder("NoSuchBuilder"));
	}

	@Test
	public void libraryUpgradeCheckSendsItsBodyAndReadsTheAnswer() {
		// Prepares the backend that AppTestSupport provides; the assertions below expect its
		// answer to flag a new version with versionNoUpdate 1.0.
		AppTestSupport.backend();
		// Running AsyncTask work on the calling thread makes the request finish before check
		// returns; idling the main looper then delivers any posted result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		UpgradeBodyBuilderByJson builder = (UpgradeBodyBuilderByJson) factory.instanceBodyBuilder(BodyBuilderFactory.UpgradeBodyBuilderByJson);
		builder.setUserId("V1");
		JsonObject check = json(builder.checkAppVersion("0.9"), "type=Product&action=GetAPPVersion&req=");
		assertEquals("android", check.getAsJsonObject("Parameters").get("Plat").getAsString());
		assertEquals("V1", check.get("UserID").getAsString());
		// A one-element array, so the lambda can store the reply it receives.
		UpgradeDataEntity[] answer = new UpgradeDataEntity[1];
		new UpgradeConstructor("0.9", "xiyike", "xiyike.apk", builder,
				Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway")).check(r -> answer[0] = r);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answer[0].getData().getIsNewVersion());
		assertEquals("1.0", answer[0].getData().getVersionNoUpdate());
	}

	private static JsonObject json(String body, String prefix) {
		assertTrue(body, body.startsWith(prefix));
		// Only the text after the prefix is URL-decoded, as UTF-8, before parsing.
		return JsonParser.parseString(URLDecoder.decode(body.substring(prefix.length()), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
