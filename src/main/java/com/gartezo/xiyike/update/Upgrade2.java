package com.gartezo.xiyike.update;

public interface Upgrade2 {
	public void check(UpgradeResult2 result);
}
