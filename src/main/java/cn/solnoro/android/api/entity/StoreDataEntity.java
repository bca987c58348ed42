/*
 * Only a container for the nested StoreInfo, which keeps every store field, distance and
 * coordinates included, as a public string with no parsing or validation.
 */
package cn.solnoro.android.api.entity;

import java.io.Serializable;

/**
 * 门店数据
 */
public class StoreDataEntity {

	/**
	 * 门店信息(字段名同接口返回)
	 */
	public static class StoreInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String StoreID;
		public String StoreName;
		public String ImageURL;
		public String Tel;
		public String Address;
		public String Description;
		public String Distance;
		public String DistanceDesc;
		public String longitude;
		public String dimension;
	}
}
