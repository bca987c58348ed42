/*
 * Sets one declared field of an object from a string, converting the value to the field's type by
 * reflection.
 */
package com.melsanor.lib.util;

import java.lang.reflect.Field;

/**
 * 按字段名给对象赋值（查询结果转对象用）
 */
public class BeanUtil {

	/*把字符串值按字段类型转换后赋给字段；没有该字段或值为null时不处理*/
	public static void SetValueByField(Object bean, String fieldName, String value) throws IllegalAccessException {
		Field field;
		try {
			// getDeclaredField sees only fields declared on the bean's own class, so inherited
			// fields are skipped like unknown names.
			field = bean.getClass().getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			return;
		}
		if (value == null) {
			return;
		}
		field.setAccessible(true);
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(bean, value);
		} else if (type == int.class || type == Integer.class) {
			// Text that is not a number, such as "abc", makes valueOf throw a
			// NumberFormatException out of this method.
			field.set(bean, Integer.valueOf(value));
		} else if (type == long.class || type == Long.class) {
			field.set(bean, Long.valueOf(value));
		} else if (type == double.class || type == Double.class) {
			field.set(bean, Double.valueOf(value));
		} else if (type == float.class || type == Float.class) {
			field.set(bean, Float.valueOf(value));
		} else if (type == boolean.class || type == Boolean.class) {
			// "true" in any letter case and "1" give true; "0" gives false. Fields of any type not
			// listed here are left unchanged.
			field.set(bean, Boolean.valueOf(value) || "1".equals(value));
		}
	}
}
