/*
 * Holds the update package path, built once when the class loads, and maps identity codes to
 * names.
 */
package com.velrerel.suns.doctor.utils;

/**
 * 应用的常量
 */
public class AppConstants {

	/** 下载的新版安装包 */
	public static final String APK_FILE_PATH = SDCardUtils.getRootPath() + "/" + "suns_doc.apk";

	private static final String[] IDENTITY_NAMES = { "", "专业医师", "医疗科研机构", "会员", "医学生" };

	/** 身份名: 1 专业医师, 2 医疗科研机构, 3 会员, 4 医学生 */
	public static String getIdentityName(int identity) {
		// Codes outside 1..4, including 0, give an empty string instead of an index error.
		return identity > 0 && identity < IDENTITY_NAMES.length ? IDENTITY_NAMES[identity] : "";
	}
}
