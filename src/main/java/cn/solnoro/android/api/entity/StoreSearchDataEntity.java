/*
 * Wraps a store search result: Gson fills the list from the StoreInfos key and leaves it null when
 * that key is missing.
 */
package cn.solnoro.android.api.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 搜索门店实体
 */
public class StoreSearchDataEntity {

	@SerializedName("StoreInfos")
	private List<StoreDataEntity.StoreInfo> StoreInfo;

	public List<StoreDataEntity.StoreInfo> getStoreInfo() {
		return StoreInfo;
	}

	public void setStoreInfo(List<StoreDataEntity.StoreInfo> storeInfo) {
		StoreInfo = storeInfo;
	}

}
