/*
 * Holds the server's update information. Gson fills the fields by reflection from the JSON keys
 * named in each SerializedName, and the class exposes only read-only getters.
 */
package com.gartezo.xiyike.update;

import com.google.gson.annotations.SerializedName;

public class UpgradeEntity {

	@SerializedName("IsNewVersion")
	private int isNewVersion;

	/**
	 * The flags are integers. UpgradeUiHelper treats an isSkip of 1 as permission for the user to
	 * decline the update prompt.
	 */
	@SerializedName("IsSkip")
	private int isSkip;

	@SerializedName("VersionNoUpdate")
	private String versionNoUpdate;

	@SerializedName("Notice")
	private String notice;

	@SerializedName("DownloadURL")
	private String downloadURL;

	public int getIsNewVersion() {
		return isNewVersion;
	}

	public int getIsSkip() {
		return isSkip;
	}

	public String getVersionNoUpdate() {
		return versionNoUpdate;
	}

	public String getNotice() {
		return notice;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	@Override
	public String toString() {
		return "UpgradeEntity [isNewVersion=" + isNewVersion + ", isSkip=" + isSkip + ", versionNoUpdate="
				+ versionNoUpdate + ", notice=" + notice + ", downloadURL=" + downloadURL + "]";
	}

}
