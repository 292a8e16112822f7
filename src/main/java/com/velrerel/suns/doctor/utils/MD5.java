package com.velrerel.suns.doctor.utils;

import java.security.MessageDigest;

/** MD5 加密 */
public class MD5 {

	private MD5() {
	}

	/** 32 位小写十六进制的 MD5 值 */
	public static String getMd5String(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
