/*
 * Reads a whole stream into memory in 4 KB chunks and decodes the bytes as text.
 */
package com.velrerel.suns.doctor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 输入流的工具类 */
public class InputStreamUtil {

	private InputStreamUtil() {
	}

	/** 把 UTF-8 文本流读成字符串并关闭流, 读取失败时返回已读到的部分 */
	public static String getTxtString(InputStream inputStream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Close is reached only after a full read; after a read error the stream is left open.
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return out.toString("UTF-8");
		} catch (IOException e) {
			// UTF-8 support is required of every Java platform, so this fallback to the default
			// charset does not run in practice.
			return out.toString();
		}
	}
}
