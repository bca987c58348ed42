package cn.solnoro.android.api.upgrade;

/**
 * Starts a version check and reports the outcome through the given callback.
 */
public interface Upgrade {
	/**
	 * @param upgradeResult 升级后回调接口
	 */
	public void check(UpgradeResult upgradeResult);
	
}
