/*
 * Tests whether a string is null or has no characters.
 */
package com.velrerel.suns.doctor.utils;

/** 字符串的工具类 */
public class StringUtils {

	private StringUtils() {
	}

	/** null 或长度为 0 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
