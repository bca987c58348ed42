/*
 * Maps a builder name to a new BodyBuilder instance by matching the string exactly against the
 * three name constants, and returns null for any other name.
 */
package com.gartezo.xiyike.update;

import cn.solnoro.android.api.builder.BodyBuilder;
import cn.solnoro.android.api.builder.NewO2OBodyBuilderByJson;
import cn.solnoro.android.api.builder.O2OBodyBuilderByJson;

public class BodyBuilderFactory {

	public static final String O2OBodyBuilderByJson = "O2OBodyBuilderByJson";
	public static final String UpgradeBodyBuilderByJson = "UpgradeBodyBuilderByJson";
	public static final String NewO2OBodyBuilderByJson = "NewO2OBodyBuilderByJson";

	/**
	 * A null name throws NullPointerException, because equals is called on the argument.
	 */
	public BodyBuilder instanceBodyBuilder(String bodyBuilderStr) {
		return bodyBuilderStr.equals(O2OBodyBuilderByJson) ? new O2OBodyBuilderByJson() : (bodyBuilderStr.equals(UpgradeBodyBuilderByJson) ? new UpgradeBodyBuilderByJson() : (bodyBuilderStr.equals(NewO2OBodyBuilderByJson) ? new NewO2OBodyBuilderByJson() : null));
	}
}
