/*
 * Describes a purchasable item as the server sends it: prices, category and type codes, a coupon
 * address, points exchange, sales figures and a cart permission flag. Gson maps each wire field
 * through @SerializedName with @Expose. totalCount is client-side and starts at 1 for a freshly
 * built item. Java serialization is supported with a fixed UID, so instances can be written and
 * read back whole.
 */
package cn.solnoro.android.api.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 商品实体
 */
public class MealItem implements Serializable {

	/**
	 * Same fixed UID value as the goods classes; it versions MealItem on its own.
	 */
	private static final long serialVersionUID = 2191272295558652355L;
	@Expose
	@SerializedName("itemId")
	private String itemId;
	@Expose
	@SerializedName("itemName")
	private String itemName;
	@Expose
	@SerializedName("imageUrl")
	private String imageUrl;
	@Expose
	@SerializedName("price")
	private double price;
	@Expose
	@SerializedName("salesPrice")
	private double salesPrice;
	@Expose
	@SerializedName("discountRate")
	private double discountRate;
	@Expose
	@SerializedName("displayIndex")
	private int displayIndex;
	/**
	 * The field name is a lowercase letter followed by an uppercase one, so its accessors are
	 * getpTypeId and setpTypeId rather than getPTypeId.
	 */
	@Expose
	@SerializedName("pTypeId")
	private String pTypeId;
	@Expose
	@SerializedName("pTypeCode")
	private String pTypeCode;
	/**
	 * The JSON key is capitalised as CouponURL, and the setter assigns the capitalised field
	 * directly because its parameter name differs.
	 */
	@Expose
	@SerializedName("CouponURL")
	private String CouponURL;		//兑换地址
	/**
	 * An int, not a boolean, so it holds whatever number the server sends, and 0 when the key is
	 * missing.
	 */
	@Expose
	@SerializedName("integralExchange")
	private int integralExchange;		//积分兑换
	@Expose
	@SerializedName("itemCategoryName")
	private String itemCategoryName;		//分类名称
	@Expose
	@SerializedName("salesPersonCount")
	private int salesPersonCount;		//销售人数
	/**
	 * Also an int flag: Gson reads the JSON number into it unchanged and leaves 0 when the key is
	 * missing.
	 */
	@Expose
	@SerializedName("isShoppingCart")
	private int isShoppingCart;		//是否允许加入购物车
	@Expose
	@SerializedName("skuId")
	private String skuId;
	@Expose
	@SerializedName("itemTypeDesc")
	private String itemTypeDesc;
	@Expose
	@SerializedName("itemSortDesc")
	private String itemSortDesc;
	/**
	 * salesQty and salesPersonCount are separate counters, and both default to 0 when absent.
	 */
	@Expose
	@SerializedName("salesQty")
	private int salesQty;		//销量
	/**
	 * Dates stay as server strings; this class does no parsing or time zone handling.
	 */
	@Expose
	@SerializedName("createDate")
	private String createDate;		//创建时间

	@Expose
	@SerializedName("remark")
	private String remark;

	/**已选择的数量*/
	private int totalCount = 1;
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(int displayIndex) {
		this.displayIndex = displayIndex;
	}

	public String getpTypeId() {
		return pTypeId;
	}

	public void setpTypeId(String pTypeId) {
		this.pTypeId = pTypeId;
	}

	public String getpTypeCode() {
		return pTypeCode;
	}

	public void setpTypeCode(String pTypeCode) {
		this.pTypeCode = pTypeCode;
	}

	public String getCouponURL() {
		return CouponURL;
	}

	public void setCouponURL(String couponURL) {
		CouponURL = couponURL;
	}

	public int getIntegralExchange() {
		return integralExchange;
	}

	public void setIntegralExchange(int integralExchange) {
		this.integralExchange = integralExchange;
	}

	public String getItemCategoryName() {
		return itemCategoryName;
	}

	public void setItemCategoryName(String itemCategoryName) {
		this.itemCategoryName = itemCategoryName;
	}

	public int getSalesPersonCount() {
		return salesPersonCount;
	}

	public void setSalesPersonCount(int salesPersonCount) {
		this.salesPersonCount = salesPersonCount;
	}

	public int getIsShoppingCart() {
		return isShoppingCart;
	}

	public void setIsShoppingCart(int isShoppingCart) {
		this.isShoppingCart = isShoppingCart;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getItemTypeDesc() {
		return itemTypeDesc;
	}

	public void setItemTypeDesc(String itemTypeDesc) {
		this.itemTypeDesc = itemTypeDesc;
	}

	public String getItemSortDesc() {
		return itemSortDesc;
	}

	public void setItemSortDesc(String itemSortDesc) {
		this.itemSortDesc = itemSortDesc;
	}

	public int getSalesQty() {
		return salesQty;
	}

	public void setSalesQty(int salesQty) {
		this.salesQty = salesQty;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Accepts any int, including 0 or negatives; this class sets only the initial value of 1.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
