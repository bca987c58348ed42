/*
 * Callback that receives the parsed upgrade reply, which the caller here null-checks.
 */
package com.gartezo.xiyike.update;

public interface UpgradeResult {
	public void onUpgrade(UpgradeDataEntity entity);
}
