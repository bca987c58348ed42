/*
 * Maps one of three name constants to a new builder instance on each call, and any other name
 * yields null.
 */
package cn.solnoro.android.api.builder;

public class BodyBuilderFactory {

	public static final String NewO2OBodyBuilderByJson = "NewO2OBodyBuilderByJson";
	public static final String O2OBodyBuilderByJson = "O2OBodyBuilderByJson";
	public static final String UpgradeBodyBuilderByJson = "UpgradeBodyBuilderByJson";

	public BodyBuilder instanceBodyBuilder(String bodyBuilderStr) {
		BodyBuilder result = null;
		// bodyBuilderStr must be non-null because equals is called on it, and the match is
		// case-sensitive.
		if (bodyBuilderStr.equals(O2OBodyBuilderByJson)) {
			result = new O2OBodyBuilderByJson();
		} else if (bodyBuilderStr.equals(UpgradeBodyBuilderByJson)) {
			result = new UpgradeBodyBuilderByJson();
		} else if (bodyBuilderStr.equals(NewO2OBodyBuilderByJson)) {
			result = new NewO2OBodyBuilderByJson();
		}
		return result;
	}
}
