/*
 * Holds one version-check record. Gson fills it from the JSON keys IsNewVersion, IsSkip,
 * VersionNoUpdate, Notice and DownloadURL through the SerializedName annotations, using the
 * no-argument constructor. The fields have only getters, so their values come only from parsing,
 * and UpgradeUiHelper reads them to build its dialog and to choose the download URL.
 */
package cn.solnoro.android.api.upgrade;

import com.google.gson.annotations.SerializedName;

public class UpgradeEntity {
	/**
	 * 是否为最新版本
	 */
	@SerializedName("IsNewVersion")
	private  int isNewVersion;

	/**
	 * 是否跳过此版本
	 */
	@SerializedName("IsSkip")
	private  int isSkip;

	/**
	 * 下一次更新的app版本 跟app进行比对 是否相同
	 */
	@SerializedName("VersionNoUpdate")
	private  String versionNoUpdate;


	/**
	 * 更新提示
	 */
	@SerializedName("Notice")
	private  String notice;


	/**
	 * 下载路径
	 */
	@SerializedName("DownloadURL")
	private String downloadURL;

	public UpgradeEntity() {
		super();

	}
	public   int getIsNewVersion() {
		return isNewVersion;
	}

	public   int getIsSkip() {
		return isSkip;
	}

	public   String getVersionNoUpdate() {
		return versionNoUpdate;
	}

	public   String getNotice() {
		return notice;
	}

	public   String getDownloadURL() {
		return downloadURL;
	}


	@Override
	public String toString() {
		return "UpgradeEntity [isNewVersion=" + isNewVersion + ", isSkip="
				+ isSkip + ", versionNoUpdate=" + versionNoUpdate + ", notice="
				+ notice + ", downloadURL=" + downloadURL + "]";
	}

}
