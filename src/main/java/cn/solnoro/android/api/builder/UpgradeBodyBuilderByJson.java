/*
 * Builds form bodies of the shape "type=Product&action=<name>&req=<URL-encoded JSON>" for
 * app-version requests. The JSON holds CustomerID and UserID taken from this instance, a Token
 * always set to null, and the caller's map under "Parameters". Unlike the O2O builder, no user ID
 * is ever generated here, so an unset field is sent as JSON null.
 */
package cn.solnoro.android.api.builder;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 封装Json格式参数请求代码
 */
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

	/**
	 * 构造请求体的前半段参数
	 * 
	 * @param method
	 *            接口方法名
	 * @return 请求期的前半段参数
	 */
	@Override
	public String builderPrefix(String method) {
		// For example, "GetAPPVersion" gives "type=Product&action=GetAPPVersion&req="; the name is
		// not URL-encoded.
		return "type=Product&action=MOTHOD_NAME&req=".replace("MOTHOD_NAME", method);
	}

	/**
	 * 构造请求体的后半段参数
	 * 
	 * @param specialMap
	 *            特殊参数
	 * @return 后半段请求参数期
	 */
	@Override
	public String builderContent(Map<String, Object> specialMap) {
		// 构造request的json字符串
				String jsonBody = null;
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					Writer sw = new StringWriter();
					// 构造request的json字符串，转换为object的json字符串
					HashMap<String, Object> jsonMap = new HashMap<String, Object>();
					
					// The fields are read on every call, so setCustomerID and setUserId must run
					// before building a body; otherwise both values serialize as null.
					jsonMap.put("CustomerID", this.customerID);
					jsonMap.put("UserID", this.userId);
					jsonMap.put("Token", null);

					// Parameters下
					if (specialMap != null && specialMap.size() > 0) {
						jsonMap.put("Parameters", specialMap);
					} else {
						// 设置为""，而不是{}
						jsonMap.put("Parameters", "");
					}

					// 转换为json字符串
					objectMapper.writeValue(sw, jsonMap);
					jsonBody = sw.toString();
					sw.flush();
					sw.close();
				} catch (Exception e) {
					// The failure is only printed; jsonBody stays null and is returned to the
					// caller.
					e.printStackTrace();
				}
				return jsonBody;
	}

	/**
	 * URL编码
	 * 
	 * @param parameter
	 *            参数
	 * @return 编码后的串
	 */
	@Override
	public String encode(String parameter) {
		String result = "";
		try {
			result = URLEncoder.encode(parameter, "UTF-8").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 版本检测
	 * @param currentVersionNo
	 * @return
	 */
	public String checkAppVersion(String currentVersionNo) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// Channel is the integer 3 here, while uploadUpdateLog sends 1.
		parametersMap.put("Channel", 3);
		parametersMap.put("Plat", "android");
		parametersMap.put("CurrentVersionNo", currentVersionNo);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("GetAPPVersion") + this.encode(jsonBody);
	}
	
	
	/**
	 * 上传更新接口
	 * @param version 版本号
	 * @param userId 用户ID
	 * @param downloadURL 升级的地址
	 * @return
	 */
	public String uploadUpdateLog(String version,String userId,String downloadURL){
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("Channel", 1);
		parametersMap.put("Plat", "android");
		parametersMap.put("Version", version);
		// The userId argument goes into Parameters as VipId, separate from the instance's UserID
		// field at the top level.
		parametersMap.put("VipId", userId);
		parametersMap.put("DownloadURL", downloadURL);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("AddVersionDownLoadLog") + this.encode(jsonBody);
	}

}
