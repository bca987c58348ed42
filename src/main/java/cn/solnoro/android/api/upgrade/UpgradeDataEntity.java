/*
 * Maps the outer upgrade-check reply onto three fields by JSON name through Gson's SerializedName;
 * only the inner data has a getter, while code and message appear only in toString.
 */
package cn.solnoro.android.api.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * 升级检测返回的外层数据 {ResultCode, Message, Data}
 */
public class UpgradeDataEntity {

	@SerializedName("ResultCode")
	private int resultCode;

	@SerializedName("Message")
	private String message;

	/**
	 * 升级信息
	 */
	@SerializedName("Data")
	private UpgradeEntity data;

	public UpgradeEntity getData() {
		return data;
	}

	@Override
	public String toString() {
		return "UpgradeDataEntity [resultCode=" + resultCode + ", message="
				+ message + ", data=" + data + "]";
	}

}
