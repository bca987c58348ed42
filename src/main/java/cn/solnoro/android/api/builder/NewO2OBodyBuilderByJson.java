/*
 * Builds request strings of the form action=<method>&req=<URL-encoded JSON>. builderContent wraps
 * a parameter map in an envelope holding the channel, customer and user ids plus null Locale and
 * Token. encode percent-encodes that JSON as UTF-8, and builderPrefix supplies the action part.
 * Each request method fills a parameter map and joins the prefix with the encoded content. The id
 * setters must be called before the request methods, because the ids are read at build time and
 * are written as JSON null if unset.
 */
package cn.solnoro.android.api.builder;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class NewO2OBodyBuilderByJson implements BodyBuilder {
	/**
	 * Sent as ChannelId in every envelope; unlike the other two ids it has no getter.
	 */
	private String channelId;
	private String userId;
	private String customerId;

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String builderPrefix(String reqMethod) {
		// The placeholder is replaced as plain text and reqMethod is not encoded, so
		// "VIP.Login.GetAuthCode" gives "action=VIP.Login.GetAuthCode&req=".
		String action = "action=MOTHOD_NAME&req=";
		return action.replace("MOTHOD_NAME", reqMethod);
	}

	public String builderContent(Map<String, Object> parameters) {
		String content = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Writer sw = new StringWriter();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("ChannelId", channelId);
			// Locale and Token are written as explicit JSON nulls in every request.
			hashMap.put("Locale", null);
			hashMap.put("Token", null);
			hashMap.put("CustomerID", customerId);
			hashMap.put("UserID", userId);
			// A null or empty map becomes an empty object, so Parameters serializes as {} and
			// never as null.
			if (parameters != null && parameters.size() > 0) {
				hashMap.put("Parameters", parameters);
			} else {
				hashMap.put("Parameters", new HashMap<String, Object>());
			}
			objectMapper.writeValue(sw, hashMap);
			content = sw.toString();
			sw.flush();
			sw.close();
		} catch (Exception e) {
			// If serialization fails, the stack trace is printed and null is returned as the
			// content.
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public String encode(String content) {
		String resultUTF = "";
		try {
			// Spaces become '+' and JSON punctuation is percent-encoded, so {"A":1} becomes
			// %7B%22A%22%3A1%7D. A null content makes URLEncoder throw; the exception is caught
			// and the empty string is returned.
			resultUTF = URLEncoder.encode(content, "UTF-8").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultUTF;
	}

	/**
	 * 获取首页数据Json字符串
	 * 
	 * @return
	 */
	public String getHomeData() {
		// The empty map reaches the server as "Parameters":{}.
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		String content = builderContent(parametrsMap);
		return builderPrefix("AppConfig.HomePageConfig.HomePageConfig")
				+ encode(content);
	}

	/**
	 * 获取认证码
	 * 
	 * @param mobile
	 * @return
	 */
	public String getAuthCode(String mobile) {
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		parametrsMap.put("Mobile", mobile);
		String content = builderContent(parametrsMap);
		return builderPrefix("VIP.Login.GetAuthCode") + encode(content);
	}

	/**
	 * 手机号码登录
	 * 
	 * @param mobile
	 *            手机号
	 * @return
	 */
	public String authCodeLogin(String mobile, String authCode) {
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		parametrsMap.put("Mobile", mobile);
		parametrsMap.put("AuthCode", authCode);
		String content = builderContent(parametrsMap);
		return builderPrefix("VIP.Login.AuthCodeLogin") + encode(content);
	}

	/**
	 * Vip修改密码
	 * 
	 * @param vipId
	 *            当前用户ID
	 * @param sourceP
	 *            用户原始密码
	 * @param newP
	 *            新密码
	 * @return
	 */
	public String changeVipPwd(String vipId, String sourceP, String newP) {
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		parametrsMap.put("VipID", vipId);
		parametrsMap.put("SourcePWD", sourceP);
		parametrsMap.put("NewPWD", newP);
		String content = builderContent(parametrsMap);
		return builderPrefix("VIP.Login.ChangeVipPwd") + encode(content);

	}

	/**
	 * 获取订单列表
	 * 
	 * @param groupType
	 *            分组类型
	 * @param pageIndex
	 *            当前页码
	 * @param pageSize
	 *            页行数
	 * @return
	 */
	public String getOrders(int groupType, int pageIndex, int pageSize) {
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		// The int arguments are boxed and serialized as JSON numbers, not strings.
		parametrsMap.put("GroupingType", groupType);
		parametrsMap.put("PageIndex", pageIndex);
		parametrsMap.put("PageSize", pageSize);
		String content = builderContent(parametrsMap);
		return builderPrefix("VIP.Order.GetOrders") + encode(content);
	}

	/**
	 * 获取订单明细
	 * 
	 * @param orderID
	 *            订单ID
	 * @return
	 */
	public String getOrderDetail(String orderID) {
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		parametrsMap.put("OrderID", orderID);
		String content = builderContent(parametrsMap);
		// This action uses the Order.Order namespace, unlike the VIP.* actions above.
		return builderPrefix("Order.Order.GetOrderDetail") + encode(content);
	}

	/**
	 * 设置订单状态
	 * 
	 * @param orderId
	 *            订单ID
	 * @param actionCode
	 *            操作代码
	 * @return
	 */
	public String setOrderStatus(String orderId, int actionCode) {
		HashMap<String, Object> parametrsMap = new HashMap<String, Object>();
		parametrsMap.put("OrderID", orderId);
		// actionCode is passed through unchecked, and the server interprets its value.
		parametrsMap.put("ActionCode", actionCode);
		String content = builderContent(parametrsMap);
		return builderPrefix("Order.Order.ProcessAction") + encode(content);
	}

}
