/*
 * Callback that receives a parsed UpgradeDataEntity, or null when the request or the parsing
 * fails.
 */
package cn.solnoro.android.api.upgrade;

public interface UpgradeResult {
	void onUpgrade(UpgradeDataEntity data);

}
