/*
 * Computes lowercase hex MD5 digests of a UTF-8 string, a byte array or a file's contents. All
 * three pass through the same hex conversion, which turns the 16-byte digest into 32 characters.
 */
package com.velrerel.suns.doctor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 加密 */
public class MD5 {

	private MD5() {
	}

	/** 32 位小写十六进制的 MD5 值 */
	public static String getMd5String(String text) {
		try {
			// A null text throws NullPointerException here, before any digest is made.
			return getMessageDigest(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 字节的 MD5 值, 32 位小写十六进制 */
	public static String getMessageDigest(byte[] data) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 文件的 MD5 值, 32 位小写十六进制; 文件不存在或读不出时为 null */
	public static String getFileMd5(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				// Reads in 8 KB chunks, so a large file is never held in memory all at once.
				while ((len = in.read(buf)) != -1) {
					digest.update(buf, 0, len);
				}
			} finally {
				in.close();
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into the range 0-255, so byte -1 becomes 255
			// and prints as "ff" rather than as a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
