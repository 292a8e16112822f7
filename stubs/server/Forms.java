package server;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/** Reads a POST body, urlencoded or multipart/form-data, into a request's params and files */
class Forms {

	static void read(String contentType, byte[] body, BackendServer.Request request)
			throws UnsupportedEncodingException {
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			readMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body, request);
			return;
		}
		for (String pair : new String(body, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty name are dropped here, unlike the URL standard's
			// urlencoded parser, which keeps "a" with an empty value and "=b" with an empty name.
			if (eq > 0) {
				request.params.put(BackendServer.decode(pair.substring(0, eq)),
						BackendServer.decode(pair.substring(eq + 1)));
			}
		}
	}

	private static void readMultipart(String boundary, byte[] body, BackendServer.Request request)
			throws UnsupportedEncodingException {
		byte[] delimiter = ("--" + boundary).getBytes("UTF-8");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), partStart);
			String headers = new String(body, partStart, headerEnd - partStart, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(headers, "name=\"");
			if (headers.contains("filename=\"")) {
				String key = name;
				for (int i = 1; request.files.containsKey(key); i++) {
					key = name + "#" + i;
				}
				request.files.put(key, content);
			} else {
				request.params.put(name, new String(content, "UTF-8"));
			}
			start = next;
		}
	}

	private static String between(String text, String prefix) {
		int from = text.indexOf(prefix) + prefix.length();
		return text.substring(from, text.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
