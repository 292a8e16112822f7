package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for xUtils' HttpUtils, with what the app calls: download a url into a file over
 * HttpURLConnection on a worker thread (retried up to the retry count, callbacks on the main
 * thread), the timeout, and the client whose cookie store the app saves. The response cache (for
 * GET requests, which the app does not send through here) is only cleared and configured.
 */
public class HttpUtils {

	public static final Map<String, String> sHttpCache = new ConcurrentHashMap<String, String>();

	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final Handler main = new Handler(Looper.getMainLooper());
	private long cacheExpiry = 60 * 1000;
	private int retryCount = 3;
	private int timeout = 15000;

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
		return this;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				for (int attempt = 0;; attempt++) {
					try {
						final File file = fetch(url, new File(target), callBack);
						main.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
						return;
					} catch (IOException e) {
						if (attempt >= retryCount) {
							main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
							return;
						}
					}
				}
			}
		}.start();
	}

	private File fetch(String url, File file, final RequestCallBack<File> callBack) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
		}
		final long total = connection.getContentLength();
		file.getParentFile().mkdirs();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				current += read;
				final long loaded = current;
				main.post(() -> callBack.onLoading(total, loaded, false));
			}
		} finally {
			in.close();
			out.close();
			connection.disconnect();
		}
		return file;
	}
}
