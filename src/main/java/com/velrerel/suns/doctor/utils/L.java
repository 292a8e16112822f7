/*
 * Writes error logs under one fixed tag; a null message is logged as the text "null".
 */
package com.velrerel.suns.doctor.utils;

import android.util.Log;

/** 日志 */
public class L {

	private static final String TAG = "suns_doctor";

	private L() {
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
