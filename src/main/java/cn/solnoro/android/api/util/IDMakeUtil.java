/*
 * Derives an int from a string by summing each character code times its index.
 */
package cn.solnoro.android.api.util;

public class IDMakeUtil {
	/**
	 * 根据字符串生成ID
	 * */
	public static int makeId(String name){
		int id = 0;
		int lenth = name.length();
		for (int i = 0; i < lenth; i++) {
			int c = name.charAt(i);
			id += (c * i);
		}
		return id;
	}
}
