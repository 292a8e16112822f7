/*
 * Static time formatting helpers: a shared Chinese year-month-day formatter, formatting a
 * timestamp with a pattern through DateUtils, and zero-padding a number to two digits.
 */
package com.velrerel.suns.doctor.helper;

import com.velrerel.suns.doctor.common.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** 时间的显示 */
public class TimeHelper {

	/** 年月日, 如 2016年05月17日 */
	public static final SimpleDateFormat sdf_ymd_chinese = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

	private TimeHelper() {
	}

	/** 按 pattern 格式化时间戳 (秒) */
	public static String getTimeForInt(String pattern, String time) {
		return DateUtils.formatTime(pattern, time);
	}

	/** 补足两位, 如 5 → "05" */
	public static String getTimeString2Int(int value) {
		// Pads to at least two digits, so 5 gives "05" and 123 stays "123".
		return String.format(Locale.CHINA, "%02d", value);
	}
}
