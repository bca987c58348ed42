/*
 * Builds GET query strings for the update server, each made of a prefix naming the action and a
 * URL-encoded JSON body. checkAppVersion and uploadUpdateLog fill a parameter map. builderContent
 * wraps that map with the customer and user IDs set through the setters, and encode makes the
 * result fit a query string. If the setters are not called before building, the IDs are written as
 * JSON null.
 */
package com.gartezo.xiyike.update;

import cn.solnoro.android.api.builder.BodyBuilder;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class UpgradeBodyBuilderByJson implements BodyBuilder {

	private String customerID;
	private String userId;

	public String getCustomerID() {
		return customerID;
	}
	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String builderPrefix(String methodNm) {
		// For example, "GetAPPVersion" yields "type=Product&action=GetAPPVersion&req=", and the
		// encoded body is appended to that.
		return "type=Product&action=MOTHOD_NAME&req=".replace("MOTHOD_NAME", methodNm);
	}

	@Override
	public String builderContent(Map<String, Object> map) {
		String jsonMsg = null;
		ObjectMapper mapper = null;
		Writer strWriter = null;
		try {
			mapper = new ObjectMapper();
			strWriter = new StringWriter();
			Map<String, Object> rootMap = new HashMap<String, Object>();
			rootMap.put("CustomerID", this.customerID);
			rootMap.put("UserID", this.userId);
			rootMap.put("Token", null);
			// A null or empty map is sent as an empty string rather than as an empty object.
			if ((map != null) && (map.size() > 0))
				rootMap.put("Parameters", map);
			else {
				rootMap.put("Parameters", "");
			}
			mapper.writeValue(strWriter, rootMap);
			jsonMsg = strWriter.toString();
			strWriter.flush();
			strWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null if serialization threw.
		return jsonMsg;
	}

	@Override
	public String encode(String contentParm) {
		String result = "";
		try {
			result = URLEncoder.encode(contentParm, "UTF-8").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string if encoding fails, including for null input, so the request then
		// ends at "req=".
		return result;
	}

	public String checkAppVersion(String nowVersion) {
		String methodNm = "GetAPPVersion";
		Map<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("Channel", 3);
		parametersMap.put("Plat", "androidXiEKe");
		parametersMap.put("CurrentVersionNo", nowVersion);

		String content = builderContent(parametersMap);
		return builderPrefix(methodNm) + encode(content);
	}

	/**
	 * The user ID is taken here as an argument and sent as VipId, independently of the userId
	 * field.
	 */
	public String uploadUpdateLog(String nowVersion, String userId, String downloadURL) {
		String methodNm = "AddVersionDownLoadLog";
		Map<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("Channel", 1);
		parametersMap.put("Plat", "android");
		parametersMap.put("Version", nowVersion);
		parametersMap.put("VipId", userId);
		parametersMap.put("DownloadURL", downloadURL);

		String content = builderContent(parametersMap);
		return builderPrefix(methodNm) + encode(content);
	}

}
