package com.gartezo.xiyike.update;

public interface UpgradeResult2 {
	public void onUpgrade(UpgradeDataEntity2 entity);
}
