/*
 * Single-method contract for starting a version check whose outcome is handed to an UpgradeResult.
 */
package com.gartezo.xiyike.update;

public interface Upgrade {
	public void check(UpgradeResult result);
}
