package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK: page and session statistics are not sent anywhere, the
 * calls only keep the page that is open so the app's calls have a receiver.
 */
public class MobclickAgent {

	private static String currentPage;
	private static boolean activityDurationTrack = true;

	public static void onPageStart(String page) {
		currentPage = page;
	}

	public static void onPageEnd(String page) {
		if (page != null && page.equals(currentPage)) {
			currentPage = null;
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}
}
