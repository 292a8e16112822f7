/*
 * The latest version on the server, with name, minimum usable version, notes, package MD5 and
 * download url. Two static helpers read the installed version name and turn a dotted version into
 * a number for comparison.
 */
package com.velrerel.suns.doctor.my.entity;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 服务器上的最新版本 (check_version 的 data): 版本名, 最低可用版本, 说明, 安装包的 MD5 和下载地址
 */
public class VersionInfo {

	private String versionName;
	private String minVersion;
	private String description;
	private String md5;
	private String downloadUrl;

	/** 已安装的版本名 */
	public static String getLocalVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name is returned when the package is not found, which versionToInt turns
			// into 0.
			return "";
		}
	}

	/** "a.b.c" 转为 a*10000 + b*100 + c, 以便比较; 空或非数字的部分为 0 */
	public static int versionToInt(String versionName) {
		// null becomes no parts, so the result is 0.
		String[] parts = versionName == null ? new String[0] : versionName.split("\\.");
		int value = 0;
		// Only the first three parts count, each taking two decimal places: "1.2.10" gives
		// ((1)*100+2)*100+10 = 10210, and "1.2" gives 10200. A part of 100 or more reaches the
		// next place, e.g. "1.100.0" gives 20000, the same as "2.0.0".
		for (int i = 0; i < 3; i++) {
			int part = 0;
			try {
				// A missing part or one that is not a number counts as 0, e.g. "1.x.3" gives
				// 10003.
				part = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
			} catch (NumberFormatException e) {
			}
			value = value * 100 + part;
		}
		return value;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public String getDescription() {
		return description;
	}

	public String getMd5() {
		return md5;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
