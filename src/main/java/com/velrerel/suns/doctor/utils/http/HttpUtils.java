/*
 * Sends HTTP requests over HttpURLConnection. Plain GET and form POST run on a fresh thread, while
 * multipart/form-data POSTs of fields and files run on the caller's thread. Every path ends in
 * request, which sends the bytes, treats any status other than 200 as a failure and decodes the
 * reply as UTF-8. Multipart bodies are built fully in memory first: each part opens with the
 * shared boundary line and postMultipart closes the body, so the length is known before sending.
 */
package com.velrerel.suns.doctor.utils.http;

import com.velrerel.suns.doctor.regist.entity.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Http请求的工具类
 * The asynchronous calls run on a new thread and hand the reply body to the callback on that
 * thread, or null when the request fails. The multipart posts are synchronous and throw
 * IOException; their callers run them on a thread of their own.
 */
public class HttpUtils {

	/**
	 * Used for both the connect timeout and the read timeout: 15000 ms, that is, 15 seconds each.
	 */
	private static final int TIMEOUT_IN_MILLIONS = 15000;
	/**
	 * Separates the multipart parts. It must not appear inside any field value or file content, or
	 * the body would be split there.
	 */
	private static final String BOUNDARY = "----SunsDoctorFormBoundary";

	public interface CallBack {
		void onRequestComplete(String result);
	}

	/** 异步的Get请求 */
	public static void doGetAsyn(final String urlStr, final CallBack callBack) {
		new Thread() {
			public void run() {
				String result = null;
				try {
					// request raises a non-200 status as an IOException, so that case also gives
					// null here.
					result = request(urlStr, null, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/** 异步的Post请求, params 形如 name1=value1&name2=value2 */
	public static void doPostAsyn(final String urlStr, final String params, final CallBack callBack) {
		new Thread() {
			public void run() {
				String result = null;
				try {
					result = request(urlStr, "application/x-www-form-urlencoded; charset=UTF-8",
							params == null ? new byte[0] : params.getBytes("UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/** 表单提交, files 的 key 是表单字段名, 可以为 null */
	public static void post(String url, Map<String, String> params, Map<String, File> files, CallBack callBack)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// Text fields are written before any file part; the order of the file parts follows the
		// map's iteration order.
		writeFields(out, params);
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				writeFile(out, entry.getKey(), entry.getValue());
			}
		}
		// callBack must be non-null here. It runs on the calling thread once the whole upload has
		// finished.
		callBack.onRequestComplete(postMultipart(url, out, body));
	}

	/** 分组上传图片: 第 i 组的每张图片都以字段 image&lt;i&gt; 提交 */
	public static void postFile(String url, Map<String, String> params, ArrayList<ArrayList<ImageInfo>> images,
			CallBack callBack) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		writeFields(out, params);
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				for (ImageInfo image : images.get(i)) {
					// Images with a null or empty path are skipped. For i = 1 with two images, two
					// parts are sent, both named image1.
					if (image.getPath() != null && image.getPath().length() > 0) {
						writeFile(out, "image" + i, new File(image.getPath()));
					}
				}
			}
		}
		callBack.onRequestComplete(postMultipart(url, out, body));
	}

	/** 上传崩溃日志 */
	public static void postCrash(String url, String type, String filePath, CallBack callBack) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		writeField(out, "type", type);
		// The whole file is read into the request body. A missing path throws
		// FileNotFoundException before anything is sent.
		writeFile(out, "file", new File(filePath));
		callBack.onRequestComplete(postMultipart(url, out, body));
	}

	private static String postMultipart(String url, DataOutputStream out, ByteArrayOutputStream body)
			throws IOException {
		// The closing boundary, with its trailing "--", must come after every part, so
		// postMultipart is the last step of each builder.
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.flush();
		return request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	private static void writeFields(DataOutputStream out, Map<String, String> params) throws IOException {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				writeField(out, entry.getKey(), entry.getValue());
			}
		}
	}

	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + "\r\n");
		// Names and values are encoded as UTF-8. writeBytes keeps only the low byte of each char,
		// so it is used only for ASCII text.
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.writeBytes("\r\n");
	}

	private static void writeFile(DataOutputStream out, String name, File file) throws IOException {
		out.writeBytes("--" + BOUNDARY + "\r\n");
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
				+ "\"\r\n").getBytes("UTF-8"));
		out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.writeBytes("\r\n");
	}

	/** GET when body is null, else POST; returns the reply body, or throws on a failed status */
	private static String request(String urlStr, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		try {
			conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
			conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length streaming sends Content-Length up front and stops the connection
				// from buffering the body a second time.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			} else {
				conn.setRequestMethod("GET");
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200, including other 2xx codes, is reported as an
				// IOException that carries the code.
				throw new IOException("responseCode is " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				copy(is, baos);
			} finally {
				is.close();
			}
			return baos.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including the status error thrown above.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
