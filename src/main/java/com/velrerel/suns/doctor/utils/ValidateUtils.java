/*
 * Input checks for phone numbers, SMS codes, passwords, names and ID card numbers. Each regex must
 * match the whole text, and a null text fails.
 */
package com.velrerel.suns.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** 输入校验 */
public class ValidateUtils {

	private ValidateUtils() {
	}

	private static boolean matches(String regex, String text) {
		return text != null && Pattern.matches(regex, text);
	}

	/** 11 位, 以 1 开头的手机号 */
	public static boolean isValidMobileNo(String mobile) {
		return matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean isMobileNO(String mobile) {
		return isValidMobileNo(mobile);
	}

	/** 短信验证码: 4 到 6 位数字 */
	public static boolean isValidCode(String code) {
		return matches("^\\d{4,6}$", code);
	}

	public static boolean isValidateCode(String code) {
		return isValidCode(code);
	}

	/** 密码是由6-12位字母和数字组成 */
	public static boolean isValidPwd(String pwd) {
		return matches("^[A-Za-z0-9]{6,12}$", pwd);
	}

	public static boolean isPwdValid(String pwd) {
		return isValidPwd(pwd);
	}

	/** 姓名只能包含汉字和字母 */
	public static boolean isNickValid(String nick) {
		return matches("^[\\u4e00-\\u9fa5A-Za-z]+$", nick);
	}

	/** 是否含有标点等特殊字符 (汉字、字母、数字和空格以外的字符) */
	public static boolean hasSpecialChar(String text) {
		// find looks for any single character outside the allowed set, so "ab,c" gives true and ""
		// gives false.
		return text != null && Pattern.compile("[^\\u4e00-\\u9fa5A-Za-z0-9 ]").matcher(text).find();
	}

	/** 校验 15 位或 18 位身份证号, 合法时返回 "", 否则返回错误提示 */
	public static String validateIdCard(String id) {
		if (id == null || (id.length() != 15 && id.length() != 18)) {
			return "身份证号码长度应该为15位或18位";
		}
		if (!matches("^\\d{15}$|^\\d{17}[0-9Xx]$", id)) {
			return "身份证号码格式不正确";
		}
		// In an 18-digit number the birth date is at digits 6-13. A 15-digit number holds a
		// two-digit year at 6-11, which is read as 19xx.
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			// Strict parsing plus the round-trip comparison rejects impossible dates such as
			// 19990230. A date after now is also refused.
			if (date.after(new Date()) || !birth.equals(format.format(date))) {
				return "身份证生日无效";
			}
		} catch (Exception e) {
			return "身份证生日无效";
		}
		if (id.length() == 18) {
			int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * weights[i];
			}
			// The weighted sum of the first 17 digits, taken modulo 11, picks the expected last
			// character from the table: remainder 0 gives '1' and remainder 2 gives 'X'. A
			// lowercase x is accepted as well.
			if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
				return "身份证校验码无效";
			}
		}
		return "";
	}
}
