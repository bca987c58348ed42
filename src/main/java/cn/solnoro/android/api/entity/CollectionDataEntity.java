/*
 * Holds one page of collection results as Gson parses it: an isNext flag and a list of
 * CollectionInfo items. Each item is a flat record of item, SKU, price and sales fields. Every
 * JSON key is fixed by @SerializedName, so renaming a Java field leaves the wire format unchanged,
 * while editing an annotation string changes it.
 */
package cn.solnoro.android.api.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * data实体
 */
public class CollectionDataEntity {

	/**
	 * Read from JSON into an int, so it stays 0, the Java default, when the key is absent.
	 */
	@SerializedName("isNext")
	private int isNext;
	/**
	 * When the JSON omits itemList this is null, not an empty list, so callers must check it
	 * before iterating.
	 */
	@SerializedName("itemList")
	private List<CollectionInfo> itemList;

	public int getIsNext() {
		return isNext;
	}
	public void setIsNext(int isNext) {
		this.isNext = isNext;
	}
	public List<CollectionInfo> getItemList() {
		return itemList;
	}
	public void setItemList(List<CollectionInfo> itemList) {
		this.itemList = itemList;
	}

	/**
	 * Static nested, so Gson can build it without an outer instance; Serializable lets whole items
	 * go through Java serialization.
	 */
	public static class CollectionInfo implements Serializable{

		@SerializedName("itemId")
		private String itemId;
		@SerializedName("itemName")
		private String itemName;
		@SerializedName("imageUrl")
		private String imageUrl;
		/**
		 * Prices, rates, index, date and counts here are all Strings. Gson reads either a JSON
		 * string or a number into them as text, so any arithmetic needs parsing first.
		 */
		@SerializedName("price")
		private String price;
		@SerializedName("salesPrice")
		private String salesPrice;
		@SerializedName("discountRate")
		private String discountRate;
		@SerializedName("displayIndex")
		private String displayIndex;
		@SerializedName("selDate")
		private String selDate;
		@SerializedName("monthSalesCount")
		private String monthSalesCount;
		@SerializedName("skuId")
		private String skuId;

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

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getSalesPrice() {
			return salesPrice;
		}

		public void setSalesPrice(String salesPrice) {
			this.salesPrice = salesPrice;
		}

		public String getDiscountRate() {
			return discountRate;
		}

		public void setDiscountRate(String discountRate) {
			this.discountRate = discountRate;
		}

		public String getDisplayIndex() {
			return displayIndex;
		}

		public void setDisplayIndex(String displayIndex) {
			this.displayIndex = displayIndex;
		}

		public String getSelDate() {
			return selDate;
		}

		public void setSelDate(String selDate) {
			this.selDate = selDate;
		}

		public String getMonthSalesCount() {
			return monthSalesCount;
		}

		public void setMonthSalesCount(String monthSalesCount) {
			this.monthSalesCount = monthSalesCount;
		}

		public String getSkuId() {
			return skuId;
		}

		public void setSkuId(String skuId) {
			this.skuId = skuId;
		}
	}
}
