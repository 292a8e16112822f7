/*
 * Holds one constant, the APK file name suns_doctor.apk.
 */
package com.velrerel.suns.doctor.utils;

public class VersionUtil {

	public static final String  APK_NAME="suns_doctor.apk";
}
