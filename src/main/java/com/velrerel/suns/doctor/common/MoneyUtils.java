/*
 * Validates numeric and money text, parses it, and formats money and profile fields for display.
 * The parsers return 0, or -1 for prices, instead of throwing.
 */
package com.velrerel.suns.doctor.common;

import java.util.Locale;
import java.util.regex.Pattern;

/** 金额与数字 */
public class MoneyUtils {

	private MoneyUtils() {
	}

	/** 不带符号的整数或小数, 如 "65" "7.35" */
	public static boolean isNumber(String text) {
		// Pattern.matches needs the whole text to match: "007" passes, while "-1", "1." and ".5"
		// fail.
		return text != null && Pattern.matches("^\\d+(\\.\\d+)?$", text);
	}

	public static boolean isValidNumber(String text) {
		return isNumber(text);
	}

	/** 金额: 可带负号, 最多两位小数 */
	public static boolean isMoney(String text) {
		// "-3.5" passes, while "1.234" and "1." fail.
		return text != null && Pattern.matches("^-?\\d+(\\.\\d{1,2})?$", text);
	}

	/** 解析不了时为 0 */
	public static double toDouble(String text) {
		// The catch also covers null text (trim throws). Exponent text such as "1e3" parses to
		// 1000.
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 解析不了时为 0 */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 价格, 不是合法金额时为 -1 */
	public static double parsePrice(String text) {
		// isMoney runs first, so "1e3" gives -1 rather than 1000.
		return isMoney(text) ? toDouble(text) : -1;
	}

	/** 分数, 解析不了时为 0 */
	public static double parseScore(String text) {
		return toDouble(text);
	}

	/** 两位小数, 四舍五入, 如 12.5 → "12.50" */
	public static String format(double money) {
		// Locale.US keeps '.' as the decimal point on any device locale, and there is no grouping:
		// 1234.5 gives "1234.50".
		return String.format(Locale.US, "%.2f", money);
	}

	public static String formatMoney(Double money) {
		// A null money fails when unboxed.
		return format(money);
	}

	/** 出生日期: 时间戳显示成 yyyy-MM-dd, 为空时 "暂无" */
	public static String formatBirth(String birth) {
		// Non-numeric text comes back unchanged from DateUtils.format.
		return birth == null || birth.length() == 0 ? "暂无" : DateUtils.format(DateUtils.DATE_PATTERN, birth);
	}

	/** 联系方式, 为空时 "暂无" */
	public static String formatContact(String contact) {
		return contact == null || contact.length() == 0 ? "暂无" : contact;
	}

	/** 身份证号的性别: 第 17 位 (15 位号码为最后一位) 奇数为男, 偶数为女; 号码不对时为 "" */
	public static String getGenderByIdCard(String idCard) {
		if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
			return "";
		}
		// Index 16 is the 17th character of an 18-character number, and index 14 is the last of a
		// 15-character one. For example, '3' gives 3 % 2 = 1, so the result is 男.
		char c = idCard.charAt(idCard.length() == 18 ? 16 : 14);
		// Covers a letter at that position, such as an 'X'.
		if (!Character.isDigit(c)) {
			return "";
		}
		return (c - '0') % 2 == 1 ? "男" : "女";
	}
}
