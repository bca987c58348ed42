/*
 * Contract for a filter option that exposes a text id and a text name.
 */
package cn.solnoro.android.api.filter;

public interface IFilter {
	Integer getTextId();
	String getTextName();

}
