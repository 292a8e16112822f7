/*
 * Shared static state: a list of activities, and an image-selection limit of 9 by default.
 */
package com.velrerel.suns.doctor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	// 自定义选择图片最大可选择数量
	public static int num = 9;
}
