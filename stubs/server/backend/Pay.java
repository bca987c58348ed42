/* Stand-in backend: online payment (setPayOrder, for MallAty's shop orders and PayMethodAty's year cards:
 * the same parameters paymentId, orderID, amount, returnUrl, dataFromId). It makes a WeChat prepay order and
 * answers its WXPackage, which the app hands to the WeChat SDK; nothing is paid, so the order stays unpaid. */
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class Pay {

	static void register(Backend b) {
		b.on("setPayOrder", req -> {
			String orderId = req.param("orderID");
			if (orderId == null || orderId.isEmpty()) {
				return Backend.fail("订单不存在");
			}
			double amount;
			try {
				amount = Double.parseDouble(req.param("amount"));
			} catch (RuntimeException e) {
				amount = 0;
			}
			if (!(amount > 0)) {
				return Backend.fail("支付金额不正确");
			}
			JsonObject wx = b.data.getAsJsonObject("wxPay");
			JsonObject pac = new JsonObject();
			pac.addProperty("appid", wx.get("appid").getAsString());
			pac.addProperty("partnerid", wx.get("partnerid").getAsString());
			synchronized (b.prepays) {
				pac.addProperty("prepayid", String.format("wx%010d", b.prepays.size() + 1));
				b.prepays.put(orderId, pac);
			}
			pac.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			pac.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			pac.addProperty("sign", sign(pac, wx.get("key").getAsString()));
			// WXPackage 是 JSON 文本, 如平台所发
			return Backend.content(Collections.singletonMap("WXPackage", pac.toString()));
		});
	}

	/** WeChat's app-pay sign: MD5 of the sorted fields (with package=Sign=WXPay) and the key, upper case. */
	static String sign(JsonObject pac, String key) throws Exception {
		Map<String, String> fields = new TreeMap<>();
		pac.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().getAsString()));
		fields.put("package", "Sign=WXPay");
		StringBuilder s = new StringBuilder();
		fields.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
		s.append("key=").append(key);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, md5));
	}
}
