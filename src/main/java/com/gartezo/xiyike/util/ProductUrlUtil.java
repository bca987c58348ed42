/*
 * Builds GET request URLs whose query carries a URL-encoded JSON object: session fields read from
 * preferences plus a caller-supplied parameter map. All four methods fill a map, serialise it with
 * Jackson, unquote embedded arrays and escaped quotes, UTF-8 URL-encode the text, then append it
 * to baseUrl. They differ in layout (fields nested under "common" beside "special", or flat beside
 * "Parameters"), in the query prefix, in the query parameter name and in where ChannelId comes
 * from. Any exception is printed and null is returned.
 */
package com.gartezo.xiyike.util;

import android.content.Context;

import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.global.XiyikeApplication;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ProductUrlUtil {
	/**
	 * Nests the session fields under "common" and the caller map under "special", producing
	 * baseUrl?action=<action>&ReqContent=<encoded JSON>.
	 */
	public static String generateReqContentSpecialUrl(Context context, String baseUrl, String action,
			Map<String, Object> special) {
		ObjectMapper mapper = new ObjectMapper();
		Writer strWriter = new StringWriter();
		String url = null;
		String writeValueAsString = "";
		try {
			HashMap<String, Object> parameterMap = new HashMap<String, Object>();
			HashMap<String, String> reqVo = new HashMap<String, String>();
			reqVo.put("Token", "");
			reqVo.put("UserId", PreferencesUtil.get(context, "userId"));
			reqVo.put("Locale", "zh");
			reqVo.put("CustomerId", PreferencesUtil.get(context, "customerId"));
			reqVo.put("JSONP", "");
			reqVo.put("OpenId", "");
			reqVo.put("ChannelId", XiyikeApplication.ChannelId);
			parameterMap.put("common", reqVo);
			// A null or empty map is sent as the empty string "", not as {} or null.
			if (special != null && special.size() > 0) {
				parameterMap.put("special", special);
			} else {
				parameterMap.put("special", "");
			}
			mapper.writeValue(strWriter, parameterMap);
			// A special value holding a JSON array as a string is sent as a real array. Jackson
			// writes it as "[{\"Id\":1}]" with outer quotes, and the replacements turn that into
			// [{"Id":1}]. Any other string containing these character pairs is changed the same
			// way.
			writeValueAsString = URLEncoder.encode(strWriter.toString().replace("\"[", "[").replace("]\"", "]")
					.replace("\\\"", "\"").replace("\\\"", "\""), "UTF-8");
			strWriter.flush();
			strWriter.close();
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("?action=").append(action);
			sb.append("&ReqContent=").append(writeValueAsString);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so the result is null then.
		return url;
	}
	
	/**
	 * Same body as generateReqContentSpecialUrl, except that the query adds type=Product before
	 * action.
	 */
	public static String generateReqSpecialUrl(Context context, String baseUrl, String action,
			Map<String, Object> special) {
		ObjectMapper mapper = new ObjectMapper();
		Writer strWriter = new StringWriter();
		String url = null;
		String writeValueAsString = "";
		try {
			HashMap<String, Object> parameterMap = new HashMap<String, Object>();
			HashMap<String, String> reqVo = new HashMap<String, String>();
			reqVo.put("Token", "");
			reqVo.put("UserId", PreferencesUtil.get(context, "userId"));
			reqVo.put("Locale", "zh");
			reqVo.put("CustomerId", PreferencesUtil.get(context, "customerId"));
			reqVo.put("JSONP", "");
			reqVo.put("OpenId", "");
			reqVo.put("ChannelId", XiyikeApplication.ChannelId);
			parameterMap.put("common", reqVo);
			if (special != null && special.size() > 0) {
				parameterMap.put("special", special);
			} else {
				parameterMap.put("special", "");
			}
			mapper.writeValue(strWriter, parameterMap);
			writeValueAsString = URLEncoder.encode(strWriter.toString().replace("\"[", "[").replace("]\"", "]")
					.replace("\\\"", "\"").replace("\\\"", "\""), "UTF-8");
			strWriter.flush();
			strWriter.close();
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("?type=Product").append("&action=").append(action);
			sb.append("&ReqContent=").append(writeValueAsString);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Puts the session fields at the top level beside "Parameters" and sends the JSON in the req
	 * query parameter.
	 */
	public static String generateReqUrl(Context context, String baseUrl, String action, Map<String, Object> special) {
		ObjectMapper mapper = new ObjectMapper();
		Writer strWriter = new StringWriter();
		String url = null;
		String writeValueAsString = "";
		try {
			HashMap<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("Token", "");
			parameterMap.put("UserId",  PreferencesUtil.get(context, "userId"));
			parameterMap.put("Locale", "zh");
			parameterMap.put("CustomerId", PreferencesUtil.get(context, "customerId"));
			parameterMap.put("OpenId", "");
			parameterMap.put("JSONP", "");
			parameterMap.put("ChannelId", XiyikeApplication.ChannelId);
			if (special != null && special.size() > 0) {
				parameterMap.put("Parameters", special);
			} else {
				parameterMap.put("Parameters", "");
			}
			mapper.writeValue(strWriter, parameterMap);
			writeValueAsString = URLEncoder.encode(strWriter.toString().replace("\"[", "[").replace("]\"", "]")
					.replace("\\\"", "\"").replace("\\\"", "\""), "UTF-8");
			strWriter.flush();
			strWriter.close();
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("?type=Product").append("&action=").append(action);
			sb.append("&req=").append(writeValueAsString);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Flat layout like generateReqUrl, but sends the ReqContent parameter and omits type=Product.
	 */
	public static String generateReqContentUrl(Context context, String baseUrl, String action,
			Map<String, Object> special) {
		ObjectMapper mapper = new ObjectMapper();
		Writer strWriter = new StringWriter();
		String url = null;
		String writeValueAsString = "";
		try {
			HashMap<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("Token", "");
			parameterMap.put("UserId", PreferencesUtil.get(context, "userId"));
			parameterMap.put("Locale", "zh");
			parameterMap.put("CustomerId", PreferencesUtil.get(context, "customerId"));
			parameterMap.put("OpenId", "");
			parameterMap.put("JSONP", "");
			// Here ChannelId is the integer 7, so it serialises as a JSON number. The first two
			// methods store XiyikeApplication.ChannelId as a String map value instead.
			parameterMap.put("ChannelId", 7);
			if (special != null && special.size() > 0) {
				parameterMap.put("Parameters", special);
			} else {
				parameterMap.put("Parameters", "");
			}
			mapper.writeValue(strWriter, parameterMap);
			writeValueAsString = URLEncoder.encode(strWriter.toString().replace("\"[", "[").replace("]\"", "]")
					.replace("\\\"", "\"").replace("\\\"", "\""), "UTF-8");
			strWriter.flush();
			strWriter.close();
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("?action=").append(action);
			sb.append("&ReqContent=").append(writeValueAsString);

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
