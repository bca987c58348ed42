/*
 * Mirrors GoodsInfo field for field, except that the gg specification is a single String instead
 * of a GGEntity, so it suits responses where the spec arrives as text. Gson maps the same keys and
 * honours @Expose the same way, and isSelected is left out of expose-only output. Being
 * Serializable, instances can pass through Java serialization. toString lists every field on one
 * line.
 */
package cn.solnoro.android.api.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsInfoWithGgText implements Serializable {

	/**
	 * Shares its UID value with GoodsInfo and MealItem; each class is versioned separately, so the
	 * shared number does not link them.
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
	/**
	 * Prices and the discount are doubles, and a missing key leaves 0.0, which cannot be told
	 * apart from a real zero.
	 */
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
	@Expose
	@SerializedName("qty")
	private int qty;
	@Expose
	@SerializedName("selDate")
	private String selDate;
	@Expose
	@SerializedName("skuId")
	private String skuId;
	/**
	 * A String field: Gson accepts a JSON string or number here, but a nested object under gg
	 * makes Gson throw a JsonSyntaxException, so the two goods classes cannot be swapped for the
	 * same response.
	 */
	@Expose
	@SerializedName("gg")
	private String gg; // 规格属性
	@Expose
	@SerializedName("itemCategoryName")
	private String itemCategoryName;
	@Expose
	@SerializedName("beginDate")
	private String beginDate;
	@Expose
	@SerializedName("endDate")
	private String endDate;
	@Expose
	@SerializedName("dayCount")
	private int dayCount;
	private boolean isSelected = true;  //是否选中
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

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getSelDate() {
		return selDate;
	}

	public void setSelDate(String selDate) {
		this.selDate = selDate;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getItemCategoryName() {
		return itemCategoryName;
	}

	public void setItemCategoryName(String itemCategoryName) {
		this.itemCategoryName = itemCategoryName;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getDayCount() {
		return dayCount;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	/**
	 * Returns the class constant and needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * gg prints as the spec text itself, since it is a String here.
	 */
	@Override
	public String toString() {
		return "GoodsInfo [itemId=" + itemId + ", itemName=" + itemName
				+ ", imageUrl=" + imageUrl + ", price=" + price
				+ ", salesPrice=" + salesPrice + ", discountRate="
				+ discountRate + ", displayIndex=" + displayIndex + ", qty="
				+ qty + ", selDate=" + selDate + ", skuId=" + skuId + ", gg="
				+ gg + ", itemCategoryName=" + itemCategoryName
				+ ", beginDate=" + beginDate + ", endDate=" + endDate
				+ ", dayCount=" + dayCount + ", isSelected=" + isSelected + "]";
	}
	
	
}
