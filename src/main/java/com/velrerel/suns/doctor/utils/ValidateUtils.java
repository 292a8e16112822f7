package com.velrerel.suns.doctor.utils;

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
}
