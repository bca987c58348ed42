/*
 * Carries up to five specification pairs, each a property name and its detail value, read from the
 * JSON keys PropName1..5 and PropDetailName1..5. Any pair the server does not send stays null.
 */
package cn.solnoro.android.api.entity;

import com.google.gson.annotations.SerializedName;

public class GGEntity {

	/**
	 * These field names repeat the JSON key exactly, so the annotation changes nothing today, but
	 * it keeps the key fixed if a field is ever renamed.
	 */
	@SerializedName("PropName1")
	private String PropName1;
	@SerializedName("PropDetailName1")
	private String propDetailName1;
	@SerializedName("PropName2")
	private String PropName2;
	@SerializedName("PropDetailName2")
	private String PropDetailName2;
	@SerializedName("PropName3")
	private String PropName3;
	@SerializedName("PropDetailName3")
	private String PropDetailName3;
	@SerializedName("PropName4")
	private String PropName4;
	@SerializedName("PropDetailName4")
	private String PropDetailName4;
	@SerializedName("PropName5")
	private String PropName5;
	@SerializedName("PropDetailName5")
	private String PropDetailName5;
	/**
	 * All ten fields follow one accessor pattern. Setters for the capitalised fields assign
	 * without this, because the lowercase parameter name does not shadow the field.
	 */
	public String getPropName1() {
		return PropName1;
	}
	public void setPropName1(String propName1) {
		PropName1 = propName1;
	}
	public String getPropDetailName1() {
		return propDetailName1;
	}
	public void setPropDetailName1(String propDetailName1) {
		this.propDetailName1 = propDetailName1;
	}
	public String getPropName2() {
		return PropName2;
	}
	public void setPropName2(String propName2) {
		PropName2 = propName2;
	}
	public String getPropDetailName2() {
		return PropDetailName2;
	}
	public void setPropDetailName2(String propDetailName2) {
		PropDetailName2 = propDetailName2;
	}
	public String getPropName3() {
		return PropName3;
	}
	public void setPropName3(String propName3) {
		PropName3 = propName3;
	}
	public String getPropDetailName3() {
		return PropDetailName3;
	}
	public void setPropDetailName3(String propDetailName3) {
		PropDetailName3 = propDetailName3;
	}
	public String getPropName4() {
		return PropName4;
	}
	public void setPropName4(String propName4) {
		PropName4 = propName4;
	}
	public String getPropDetailName4() {
		return PropDetailName4;
	}
	public void setPropDetailName4(String propDetailName4) {
		PropDetailName4 = propDetailName4;
	}
	public String getPropName5() {
		return PropName5;
	}
	public void setPropName5(String propName5) {
		PropName5 = propName5;
	}
	public String getPropDetailName5() {
		return PropDetailName5;
	}
	public void setPropDetailName5(String propDetailName5) {
		PropDetailName5 = propDetailName5;
	}
	
}
