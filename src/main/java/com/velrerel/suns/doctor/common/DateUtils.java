package com.velrerel.suns.doctor.common;

import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间.
 * Timestamps come as numeric text in seconds (the server's times) or in milliseconds
 * (System.currentTimeMillis()): format/formatDate take a value below 10^11 as seconds, since no
 * millisecond value the app handles is that small; formatTime takes seconds only. Text that is
 * not a number is returned as given.
 */
public class DateUtils {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String HOUR_MINUTE_PATTERN = "HH:mm";
	/** format 用这个"格式"时返回时间点到现在的周岁 */
	public static final String PATTERN_AGE = "age";

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private DateUtils() {
	}

	/** 时间戳文本 (秒或毫秒) 的毫秒值 */
	private static long millisOf(String time) {
		long value = Long.parseLong(time.trim());
		return Math.abs(value) < 100000000000L ? value * 1000 : value;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 按 pattern 格式化时间戳 (秒或毫秒); null 为 "", 不是数字时原样返回 */
	public static String format(String pattern, String time) {
		if (time == null) {
			return "";
		}
		long millis;
		try {
			millis = millisOf(time);
		} catch (NumberFormatException e) {
			return time;
		}
		if (PATTERN_AGE.equals(pattern)) {
			Calendar birth = Calendar.getInstance();
			birth.setTimeInMillis(millis);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100
					+ birth.get(Calendar.DAY_OF_MONTH)) {
				age--;
			}
			return String.valueOf(age);
		}
		return format(pattern, new Date(millis));
	}

	public static String formatDate(String pattern, String time) {
		return format(pattern, time);
	}

	/** 按 pattern 格式化秒数; null 为 "", 不是数字时原样返回 */
	public static String formatTime(String pattern, String seconds) {
		if (seconds == null) {
			return "";
		}
		try {
			return format(pattern, new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/** 毫秒时间是星期几, 如 "周四" */
	public static String formatDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 按 pattern 解析成毫秒, 解析不了时为 0 */
	public static Long parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
	}

	public static long parseTime(String text, String pattern) {
		return parseDate(text, pattern);
	}

	public static long parseToMillis(String text, String pattern) {
		return parseDate(text, pattern);
	}

	public static long toMillis(String text, String pattern) {
		return parseDate(text, pattern);
	}

	/** 今天, yyyy-MM-dd */
	public static String getToday() {
		return format(DATE_PATTERN, new Date());
	}

	/** 今天往后 offset 天的那一天 */
	private static Date dayAfter(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return calendar.getTime();
	}

	/** 今天往后 offset 天, yyyy-MM-dd */
	public static String getDate(int offset) {
		return format(DATE_PATTERN, dayAfter(offset));
	}

	/** 今天往后 offset 天, MM-dd */
	public static String getDayLabel(int offset) {
		return format("MM-dd", dayAfter(offset));
	}

	/** 今天往后 offset 天是星期几, 如 "周四" */
	public static String getWeekDay(int offset) {
		return formatDay(dayAfter(offset).getTime());
	}

	/** 现在往后 days 天的时间, 秒 */
	public static long getOffsetTime(int days) {
		return dayAfter(days).getTime() / 1000;
	}

	/** date (时间戳) 那一天是否已经到了 */
	public static boolean isDateReached(String date) {
		return format(DATE_PATTERN, date).compareTo(getToday()) <= 0;
	}

	/** 登录用户的 id, 未登录时为 null */
	public static String getUserId() {
		UserInfo user = UserHelper.getUserInfo(SunsApplication.getInstance());
		return user == null ? null : user.getId();
	}
}
