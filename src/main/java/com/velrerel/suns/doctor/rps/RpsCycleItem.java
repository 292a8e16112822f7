/*
 * All four values are strings with getters only; minutes holds the taken minutes as one
 * comma-separated string.
 */
package com.velrerel.suns.doctor.rps;

/** 一个小时的时段: 小时 ("07"), 已被占用的分钟 ("05,30"), 人数和图表下方的文字 */
public class RpsCycleItem {

	private String hour;
	private String minutes;
	private String value;
	private String label;

	public String getHour() {
		return hour;
	}

	public String getMinutes() {
		return minutes;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
