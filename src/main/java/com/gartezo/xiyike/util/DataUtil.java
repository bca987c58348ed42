/*
 * Formats amounts for display.
 */
package com.gartezo.xiyike.util;

import java.util.Locale;

public class DataUtil {

	/**
	 * 千分位格式化,保留两位小数: "1234.5" -> "1,234.50"
	 */
	public static String fmtMicrometer(String text) {
		double number;
		try {
			number = Double.parseDouble(text);
		} catch (Exception e) {
			// 金额为空("null")时按0显示
			number = 0;
		}
		// Locale.US fixes ',' grouping and '.' decimals on any device; null or unparsable input
		// prints "0.00".
		return String.format(Locale.US, "%,.2f", number);
	}
}
