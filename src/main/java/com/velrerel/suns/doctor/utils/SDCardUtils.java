/*
 * Reports external storage state and builds the app's directories under the storage root, creating
 * each one when it is asked for. The sound directory sits inside the app directory.
 */
package com.velrerel.suns.doctor.utils;

import android.os.Environment;

import java.io.File;

/** SD 卡的工具类 */
public class SDCardUtils {

	private SDCardUtils() {
	}

	/** SD 卡是否可用 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD 卡的根目录 */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** 应用在 SD 卡上的目录 (安装包等), 没有时创建 */
	public static String getAppPath() {
		return dir(new File(getRootPath(), "suns_doctor"));
	}

	/** 录音文件的目录, 没有时创建 */
	public static String getSoundPath() {
		return dir(new File(getAppPath(), "sound"));
	}

	private static String dir(File dir) {
		// The result of mkdirs is ignored, so the path is returned even when the directory could
		// not be made.
		dir.mkdirs();
		return dir.getPath();
	}
}
