/*
 * Small static string helpers: joining two strings, pairing two arrays into a map, turning common
 * HTML entities back into characters, and testing for digits only.
 */
package com.velrerel.suns.doctor.helper;

import java.util.HashMap;

/** 字符串的助手类 */
public class StringHelper {

	/**
	 * Private so the class only serves as a holder of static methods.
	 */
	private StringHelper() {
	}

	/** 拼接两个字符串 */
	public static String appendString(String first, String second) {
		// A null argument is appended as the text "null".
		return new StringBuilder().append(first).append(second).toString();
	}

	/** keys 与 values 按下标配对 */
	public static HashMap<String, String> getMap(String[] keys, String[] values) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Keys are walked by index, so values needs at least keys.length entries, or values[i]
		// throws ArrayIndexOutOfBoundsException; a repeated key keeps the value paired with its
		// last occurrence.
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	/** 还原转义过的 html 文本 */
	public static String htmlString2String(String text) {
		if (text == null) {
			return null;
		}
		// "&amp;" is replaced last so that an escaped entity decodes only one level, e.g.
		// "&amp;lt;" is left alone by the earlier replacements and ends as "&lt;", not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/** 是否全是数字 */
	public static boolean isNum(String text) {
		// An empty string fails because \d+ needs at least one digit; signs, spaces and decimal
		// points also fail.
		return text != null && text.matches("\\d+");
	}
}
