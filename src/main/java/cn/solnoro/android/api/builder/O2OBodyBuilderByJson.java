/*
 * Builds form-style request bodies of the shape "action=<name>&ReqContent=<URL-encoded JSON>" for
 * a set of server actions. Each public request method puts its arguments into a parameter map and
 * passes it to builderContent. builderContent nests that map under "special", next to a fixed
 * "common" block built from this instance's user, channel and customer IDs. encode then
 * URL-encodes the JSON, and builderPrefix supplies the action part that goes in front. The setters
 * should run before any request is built, because builderContent reads the fields on every call.
 * The user ID is created on first use if unset and is reused for every later body from the same
 * instance.
 */
package cn.solnoro.android.api.builder;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 封装Json格式参数请求代码
 */
public class O2OBodyBuilderByJson implements BodyBuilder {

	/**
	 * Copied into common.channelId on every body; until setChannelId is called it stays null and
	 * is written as JSON null.
	 */
	private String channelId;
	private String userId; // 用户ID，为空时自动生成
	/**
	 * Copied into common.customerId on every body; null until setCustomerId is called.
	 */
	private String customerId; // 接入平台客户ID

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Lazily fills userId the first time it is null or empty, using a random UUID with its four
	 * hyphens removed, so the result is 32 hex characters. Later calls return the same stored
	 * value, so every body from this instance carries one stable ID.
	 */
	private String getUserId() {
		if (userId == null || userId.equals("")) {
			userId = UUID.randomUUID().toString().replace("-", "");
		}
		return userId;
	}

	/**
	 * Setting null or "" does not clear the ID for good: the next body built will generate and
	 * store a fresh random one.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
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
		// Only the action name is substituted; it is not URL-encoded, so it must already be safe
		// in a form body. For example, "getOrderList" gives "action=getOrderList&ReqContent=", and
		// the encoded JSON is appended straight after the "=".
		return "action=MOTHOD_NAME&ReqContent=".replace("MOTHOD_NAME", method);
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
		// A new ObjectMapper and StringWriter are created per call, so no serialization state
		// carries over between requests. If anything in the try block throws, jsonBody stays null
		// and that null is what callers receive.
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Writer sw = new StringWriter();
			// 构造request的json字符串，转换为object的json字符串
			HashMap<String, Object> jsonMap = new HashMap<String, Object>();
			// common下
			HashMap<String, Object> common = new HashMap<String, Object>();
			// With default ObjectMapper settings, null values in this map are still written out,
			// so every common key appears in the JSON even when its value is null.
			common.put("locale", 1);
			// userId and openId always carry the same value, because getUserId returns the cached
			// ID on the second call rather than generating a new one.
			common.put("userId", this.getUserId());
			common.put("openId", this.getUserId());
			common.put("sessionId", null);
			common.put("version", null);
			common.put("plat", "android");
			common.put("deviceToken", null);
			common.put("osInfo", null);
			common.put("channelId", channelId);
			common.put("baiduPushAppId", null);
			common.put("baiduPushChannelId", null);
			common.put("baiduPushUserId", null);
			common.put("customerId", customerId);
			common.put("isAld", "0");
			common.put("businessZoneId", null); // 业务分区
			jsonMap.put("common", common);

			// special下
			if (specialMap != null && specialMap.size() > 0) {
				jsonMap.put("special", specialMap);
			} else {
				// 设置为""，而不是{}
				jsonMap.put("special", "");
			}

			// 转换为json字符串
			objectMapper.writeValue(sw, jsonMap);
			// The text is read from the StringWriter before flush and close; StringWriter keeps
			// its buffer in memory, so closing it afterwards does not change the string already
			// taken.
			jsonBody = sw.toString();
			sw.flush();
			sw.close();
		} catch (Exception e) {
			// The exception is only printed, never rethrown. The method then returns null, and the
			// caller goes on to pass that null to encode.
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
		// Starts as "", so any failure inside URLEncoder.encode leaves the method returning an
		// empty string instead of throwing.
		String result = "";
		try {
			// Form-encodes with UTF-8. Spaces become "+" and JSON punctuation is percent-escaped,
			// e.g. {"a":1} becomes %7B%22a%22%3A1%7D.
			result = URLEncoder.encode(parameter, "UTF-8").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 拼接获得订单列表的参数
	 * 
	 * @param page
	 * @param pageSize
	 * @param status
	 * @param orderId
	 * @return
	 */
	public String getOrderList(int page, int pageSize, String status, String orderId, String beginDate, String endDate) {
		// Every request method follows this pattern: fill a fresh map, serialize it with
		// builderContent, then prefix it. Null arguments such as status still become JSON null
		// inside special, because the map is non-empty. Keys come out in HashMap iteration order,
		// not in the order they were put.
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("page", page);
		parametersMap.put("pageSize", pageSize);
		parametersMap.put("status", status);
		parametersMap.put("orderId", orderId);
		parametersMap.put("beginDate", beginDate);
		parametersMap.put("endDate", endDate);
		String jsonBody = this.builderContent(parametersMap);
		// The action name here must match the server action; the result looks like
		// "action=getOrderList&ReqContent=%7B%22common%22...".
		return this.builderPrefix("getOrderList") + this.encode(jsonBody);
	}

	/**
	 * 拼接修改订单状态的参数
	 * 
	 * @param orderId
	 * @param status
	 * @return
	 */
	public String setOrderStatus(String orderId, String status) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("orderId", orderId);
		parametersMap.put("status", status);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setOrderStatus") + this.encode(jsonBody);
	}

	/**
	 * 拼架获得商品信息的连接
	 * 
	 * @param itemId
	 * @return
	 */
	public String getItemDetail(String itemId) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemId", itemId);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getItemDetail") + this.encode(jsonBody);
	}

	/**
	 * 拼架获得商品的门店列表的链接
	 * 
	 * @param itemId
	 * @param page
	 * @param pageSize
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public String getStoreListByItem(String itemId, int page, int pageSize, double longitude, double latitude) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemId", itemId);
		parametersMap.put("page", page);
		parametersMap.put("pageSize", pageSize);
		// Doubles are written as JSON numbers, so longitude 121.5 appears as 121.5, not as a
		// string.
		parametersMap.put("longitude", longitude);
		parametersMap.put("latitude", latitude);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getStoreListByItem") + this.encode(jsonBody);
	}

	/**
	 * 获得商品列表
	 * 
	 * @param itemName
	 * @param storeId
	 * @param pageSize
	 * @param page
	 * @param itemTypeId
	 * @param isExchange
	 * @return
	 */
	public String getItemList(String itemTypeId, int page, int pageSize, int isExchange, String storeId, String itemName, String isGroupBy) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemName", itemName);
		parametersMap.put("storeId", storeId);
		// The key is written exactly as "PageSize", while the other keys in this map begin with a
		// lower-case letter.
		parametersMap.put("PageSize", pageSize);
		parametersMap.put("page", page);
		parametersMap.put("itemTypeId", itemTypeId);
		parametersMap.put("isExchange", isExchange);
		parametersMap.put("isGroupBy", isGroupBy);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getItemList") + this.encode(jsonBody);
	}

	
	//获取商品分类列表
	public String getItemTypeList(){
		// Passing null takes the same branch as an empty map, so special is sent as "".
		String jsonBody = this.builderContent(null);
		return this.builderPrefix("getItemTypeList") + this.encode(jsonBody);
	}
	
	/**
	 * 设置商品收藏信息
	 * 
	 * @param itemId
	 * @param keepStatus
	 * @return
	 */
	public String setItemKeep(String itemId, int keepStatus) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemId", itemId);
		parametersMap.put("keepStatus", keepStatus);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setItemKeep") + this.encode(jsonBody);
	}

	/**
	 * 拼接添加购物车的连接
	 * 
	 * @param skuId
	 * @param qty
	 * @param beginData
	 * @param endData
	 */
	public String setShoppingCart(String skuId, int qty, String beginData, String endData) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("skuId", skuId);
		parametersMap.put("qty", qty);
		parametersMap.put("beginData", beginData);
		parametersMap.put("endData", endData);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setShoppingCart") + this.encode(jsonBody);
	}

	/**
	 * 得到购物车列表
	 * 
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public String getShoppingCart(int page, int pageSize) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("page", page);
		parametersMap.put("pageSize", pageSize);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getShoppingCart") + this.encode(jsonBody);
	}

	/**
	 * 注册接口
	 * 
	 * @param phone
	 * @param password
	 * @return
	 */
	public String setSignUp(String phone, String password) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("phone", phone);
		parametersMap.put("password", password);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setSignUp") + this.encode(jsonBody);
	}

	/**
	 * 登陆接口
	 * 
	 * @param phone
	 * @param password
	 * @return
	 */
	public String setSignIn(String phone, String password) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("phone", phone);
		parametersMap.put("password", password);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setSignIn") + this.encode(jsonBody);
	}

	// 修改密码
	public String modifyPWD(String phone, String sourcePwd, String newPwd) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("phone", phone);
		parametersMap.put("sourcePwd", sourcePwd);
		parametersMap.put("newPwd", newPwd);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("modifyPWD") + this.encode(jsonBody);
	}
	
	/**
	 * 返回广告ad列表
	 * 
	 * @return
	 */
	public String getADList() {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// The empty map makes builderContent send "special":"", so only the common block carries
		// data.
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getADList") + this.encode(jsonBody);
	}

	/**
	 * 返回首页分类
	 * 
	 * @return
	 */
	public String getIndexCategoryList(int page, int pageSize) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("pageSize", pageSize);
		parametersMap.put("page", page);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getIndexCategoryList") + this.encode(jsonBody);
	}

	/**
	 * 搜索门店
	 * 
	 * @param position
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public String searchStores(String position, String nameLike, int page, int pageSize, String districtId, String storeId, boolean includeHQ) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("position", position);
		parametersMap.put("nameLike", nameLike);
		parametersMap.put("pageSize", pageSize);
		parametersMap.put("page", page);
		parametersMap.put("districtId", districtId);
		parametersMap.put("storeId", storeId);
		parametersMap.put("includeHQ", includeHQ);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("searchStores") + this.encode(jsonBody);
	}

	/**
	 * 获取门店详情
	 * 
	 * @param storeId
	 * @return
	 */
	public String getStoreDetail(String storeId) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("storeId", storeId);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getStoreDetail") + this.encode(jsonBody);
	}

	

	/**
	 * 获取城市列表
	 * @return
	 */
	public String getCityList(){
		String jsonBody = this.builderContent(null);
		return this.builderPrefix("getCityList") + this.encode(jsonBody);
	}
	
	/**
	 * 获取配送时间
	 * 
	 * @return
	 */
	public String getDeliveryList() {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getDeliveryList") + this.encode(jsonBody);
	}

	
	
	
	// 取得收货地址列表
	public String fnGetVIPAddressList() {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// The special map also carries an "action" entry with the same name that builderPrefix
		// puts in front of the body.
		parametersMap.put("action", "getVipAddressList");
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getVipAddressList") + this.encode(jsonBody);

	}

	// 设置收货地址

	public String fnSetVIPAddressList(String vipAddressID, String vipid, String linkMan, String linkTel, String cityID, String address, String isDefault,
			String isDelete) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// The action name in both the map and the prefix is "setVipAddress", not the method's own
		// name; the caller's strings go through unchanged, including isDefault and isDelete.
		parametersMap.put("action", "setVipAddress");
		parametersMap.put("vipAddressID", vipAddressID);
		parametersMap.put("vipid", vipid);
		parametersMap.put("linkMan", linkMan);
		parametersMap.put("linkTel", linkTel);
		parametersMap.put("cityID", cityID);
		parametersMap.put("address", address);
		parametersMap.put("isDefault", isDefault);
		parametersMap.put("isDelete", isDelete);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setVipAddress") + this.encode(jsonBody);

	}

	/**
	 * 拼接订单的参数
	 * 
	 * @param clientId
	 * @param qty
	 * @param storeId
	 * @param totalAmount
	 * @param mobile
	 * @param email
	 * @param remark
	 * @param deliveryId
	 * @param deliveryAddress
	 * @param deliveryTime
	 * @param username
	 * @param tableNumber
	 * @param status
	 * @param aldMemberID
	 * @param orderDetailList
	 * @return
	 */
	public String setOrderInfoTwo(String clientId, int qty, String storeId, double totalAmount, String mobile, String email, String remark,
			String deliveryId, String deliveryAddress, String deliveryTime, String username, String tableNumber, String status, String aldMemberID,
			List orderDetailList) {
		// orderDetailList is a raw List placed into the map as-is; Jackson serializes its elements
		// according to their own types.
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("clientId", clientId);
		parametersMap.put("qty", qty);
		parametersMap.put("storeId", storeId);
		parametersMap.put("totalAmount", totalAmount);
		parametersMap.put("mobile", mobile);
		parametersMap.put("email", email);
		parametersMap.put("remark", remark);
		parametersMap.put("deliveryId", deliveryId);
		parametersMap.put("deliveryAddress", deliveryAddress);
		parametersMap.put("deliveryTime", deliveryTime);
		parametersMap.put("username", username);
		parametersMap.put("tableNumber", tableNumber);
		parametersMap.put("status", status);
		parametersMap.put("orderDetailList", orderDetailList);
		parametersMap.put("aldMemberID", aldMemberID);
		// reqBy goes in as the string "1", so it serializes as "1". setOrderInfo sends reqBy as a
		// JSON number, although both methods target the same setOrderInfo action.
		parametersMap.put("reqBy", "1"); // 固定传1
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setOrderInfo") + this.encode(jsonBody);

	}

	/**
	 * 拼接订单的参数
	 * 
	 * @param eventId
	 * @param clintId
	 * @param qty
	 * @param storeId
	 * @param totalAmount
	 * @param actualAmount
	 * @param mobile
	 * @param email
	 * @param remark
	 * @param deliveryId
	 * @param deliveryAddress
	 * @param deliveryTime
	 * @param username
	 * @param tableNumber
	 * @param couponsPrompt
	 * @param reqBy
	 * @param joinNo
	 * @param status
	 * @param orderDetailList
	 * @param isGroupBy
	 * @param isPanicbuying
	 * @return
	 */
	public String setOrderInfo(String eventId, String clintId, int qty, String storeId, double totalAmount, double actualAmount, String mobile, String email,
			String remark, String deliveryId, String deliveryAddress, String deliveryTime, String username, String tableNumber, String couponsPrompt,
			int reqBy, int joinNo, String status, List orderDetailList, int isGroupBy, int isPanicbuying) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("eventId", eventId);
		// The parameter clintId is sent under the key "clientId".
		parametersMap.put("clientId", clintId);
		parametersMap.put("qty", qty);
		parametersMap.put("storeId", storeId);
		parametersMap.put("totalAmount", totalAmount);
		parametersMap.put("actualAmount", actualAmount);
		parametersMap.put("mobile", mobile);
		parametersMap.put("email", email);
		parametersMap.put("remark", remark);
		parametersMap.put("deliveryId", deliveryId);
		parametersMap.put("deliveryAddress", deliveryAddress);
		parametersMap.put("deliveryTime", deliveryTime);
		parametersMap.put("username", username);
		parametersMap.put("tableNumber", tableNumber);
		parametersMap.put("couponsPrompt", couponsPrompt);
		parametersMap.put("reqBy", reqBy);
		parametersMap.put("joinNo", joinNo);
		parametersMap.put("status", status);
		parametersMap.put("orderDetailList", orderDetailList);
		parametersMap.put("isGroupBy", isGroupBy);
		parametersMap.put("isPanicbuying", isPanicbuying);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setOrderInfo") + this.encode(jsonBody);

	}

	// 支付订单信息
	public String setPayOrder(int amount, String orderId, String paymentId, String dataFromId, String storeId, String mobileNo, String returnUrl,
			String orderDesc, String dynamicId) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("amount", amount);
		parametersMap.put("orderId", orderId);
		parametersMap.put("paymentId", paymentId);
		parametersMap.put("dataFromId", dataFromId);
		// The storeId argument is sent under the key "unitId".
		parametersMap.put("unitId", storeId);
		parametersMap.put("mobileNo", mobileNo);
		parametersMap.put("returnUrl", returnUrl);
		parametersMap.put("orderDesc", orderDesc);
		parametersMap.put("dynamicId", dynamicId);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setPayOrder") + this.encode(jsonBody);
	}

	// 获得购物车数量
	public String getShoppingCartCount(String vipid) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("vipid", vipid);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getShoppingCartCount") + this.encode(jsonBody);
	}

	// 删除购物车商品
	public String deleteShoppingCart(String vipId, String[] skuIds) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("vipId", vipId);
		// The String array is serialized as a JSON array, e.g. {"s1","s2"} becomes
		// "skuIds":["s1","s2"].
		parametersMap.put("skuIds", skuIds);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("deleteShoppingCart") + this.encode(jsonBody);
	}

	// 得到区
	public String getDistrictList() {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getDistrictList") + this.encode(jsonBody);
	}

	// 获得支付信息
	public String fnOrderPay(String payChannelID, String orderID, String orderDesc, int currency, String mobileNO) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("payChannelID", payChannelID);
		parametersMap.put("orderID", orderID);
		parametersMap.put("orderDesc", orderDesc);
		parametersMap.put("currency", currency);
		parametersMap.put("mobileNO", mobileNO);
		String jsonBody = this.builderContent(parametersMap);
		// The action sent is "orderPay", which differs from this method's name.
		return this.builderPrefix("orderPay") + this.encode(jsonBody);

	}
	
	//査詢支付狀態
	public String isOrderPaid(String orderID){
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("orderID", orderID);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("isOrderPaid") + this.encode(jsonBody);
	}
	
	/**
	 * 得到商品收藏列表
	 * 
	 * @return
	 */
	public String getItemKeep(int page, int pageSize) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("page", page);
		parametersMap.put("pageSize", pageSize);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getItemKeep") + this.encode(jsonBody);
	}

	/**
	 * 分类列表
	 * 
	 * @return
	 */
	public String getCategoryList(String parentId, int page, int pageSize) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("parentId", parentId);
		parametersMap.put("page", page);
		parametersMap.put("pageSize", pageSize);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getCategoryList") + this.encode(jsonBody);
	}

	// 获得最近使用的门店
	public String getRecentlyUsedStore(String position) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("position", position);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getRecentlyUsedStore") + this.encode(jsonBody);
	}

	// 得到支付方式列表
	public String getPaymentTypeList() {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();

		String jsonBody = this.builderContent(parametersMap);
		// The action name "GetPaymentListBycId" is used exactly as written. The empty map makes
		// special "".
		return this.builderPrefix("GetPaymentListBycId") + this.encode(jsonBody);

	}

	/**
	 * @param appId
	 *            百度推送appid
	 * @param channelId
	 *            百度推送channelId
	 * @param userId
	 *            百度推送UserId
	 * @return
	 */
	public String setAndroidBasic(String appId, String channelId, String userId) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("appId", appId);
		// These appId, channelId and userId values go only into special. They do not touch this
		// instance's fields, which still fill the common block.
		parametersMap.put("channelId", channelId);
		parametersMap.put("userId", userId);

		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("setAndroidBasic") + this.encode(jsonBody);
	}

	/**
	 * @param itemName
	 *            商品名称
	 * @param itemTypeId
	 *            分类ID
	 * @param eventId
	 *            活动ID
	 * @param eventTypeId
	 *            活动分类
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页显示条数
	 * @return
	 */
	public String getPanicbuyingItemList(String itemName, String itemTypeId, String eventId, int eventTypeId, int page, int pageSize) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemName", itemName);
		parametersMap.put("itemTypeId", itemTypeId);
		parametersMap.put("eventId", eventId);
		parametersMap.put("eventTypeId", eventTypeId);
		parametersMap.put("page", page);
		parametersMap.put("pageSize", pageSize);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getPanicbuyingItemList") + this.encode(jsonBody);
	}

	/**
	 * 
	 * 获取秒杀和拼团商详情
	 * 
	 * @param itemId
	 * @param eventId
	 * @return
	 */
	public String getPanicbuyingItemDetail(String itemId, String eventId) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemId", itemId);
		parametersMap.put("eventId", eventId);
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getPanicbuyingItemDetail") + this.encode(jsonBody);
	}

	/**
	 * 
	 * 获取所有商品的接口
	 * @return
	 */
	public String getItemList() {
		// This no-argument overload of getItemList sends the same action as the filtered version,
		// but with special set to "".
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		String jsonBody = this.builderContent(parametersMap);
		return this.builderPrefix("getItemList") + this.encode(jsonBody);
	}

	/**
	 * 根据属性明细ID获取商品SKU信息
	 * 
	 * @param itemId
	 * @param propDetailId
	 * @return
	 */
	public String getSkuProp2List(String itemId, String propDetailId) {
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("itemId", itemId);
		parametersMap.put("propDetailId", propDetailId);
		String jsonBody = this.builderContent(parametersMap);
		// The final request method follows the same map, serialize and prefix steps as the rest,
		// with itemId and propDetailId both written as strings.
		return this.builderPrefix("getSkuProp2List") + this.encode(jsonBody);
	}
}
