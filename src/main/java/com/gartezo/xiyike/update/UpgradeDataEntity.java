/*
 * Gson mapping of an upgrade reply's ResultCode, Message and Data fields; only Data has a getter,
 * while the other two appear only in toString.
 */
package com.gartezo.xiyike.update;

import com.google.gson.annotations.SerializedName;

public class UpgradeDataEntity {

	@SerializedName("ResultCode")
	private int resultCode;

	@SerializedName("Message")
	private String message;

	@SerializedName("Data")
	private UpgradeEntity data;

	public UpgradeEntity getData() {
		return data;
	}

	@Override
	public String toString() {
		return "UpgradeDataEntity [resultCode=" + resultCode + ", message=" + message + ", data=" + data + "]";
	}

}
