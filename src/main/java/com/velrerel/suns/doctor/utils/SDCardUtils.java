package com.velrerel.suns.doctor.utils;

import android.os.Environment;

/** SD 卡的工具类 */
public class SDCardUtils {

	private SDCardUtils() {
	}

	/** SD 卡是否可用 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
