package com.umeng.analytics;

/** Stand-in for the Umeng analytics settings: nothing is sent, so the flag is only kept. */
public class AnalyticsConfig {

	private static boolean encrypt;

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}
