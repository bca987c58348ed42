package com.gartezo.xiyike.update;

import com.google.gson.annotations.SerializedName;

public class UpgradeDataEntity2 {

	@SerializedName("ResultCode")
	private int resultCode;

	@SerializedName("Message")
	private String message;

	@SerializedName("Data")
	private UpgradeEntity2 data;

	public UpgradeEntity2 getData() {
		return data;
	}

	@Override
	public String toString() {
		return "UpgradeDataEntity2 [resultCode=" + resultCode + ", message=" + message + ", data=" + data + "]";
	}

}
