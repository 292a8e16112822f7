package com.velrerel.suns.doctor.application.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The request path of the Api classes (TeamApi, MyApi, CommunityApi, RegistApi, LoginApi), which
 * extend it. An endpoint method is one static method that calls
 * {@code get(context, R.string.xxx_base_address, callback, "name1", value1, "name2", value2)}
 * (the pairs become path segments after key/&lt;key&gt;/, as BaseRequestData.requestAndCheckKey
 * builds them) or {@code post(context, R.string.xxx_base_address, fields, files, callback)} (form
 * fields and files, files may be null). The path resource is {@code <name>_base_address} =
 * {@code api/<name>/} in res/values/strings.xml.
 *
 * The callback is one of the three RequestCallback kinds and is called on the main thread:
 * utils.http.RequestCallback gets onRequestStart at once, then onRequestSuccess with the reply's
 * data when its code is "1", else onRequestFailure with its message, then onRequestFinish;
 * utils.net.RequestCallback.onResponse and utils.callback.RequestCallback.onResult get the reply
 * text (null or "error" when the request failed).
 */
public class BaseApi {

	protected static void get(Context context, int pathId, Object callback, String... params) {
		start(callback);
		StringBuilder paras = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			paras.append(i == 0 ? "" : "/").append(encode(params[i]));
		}
		BaseRequestData.requestAndCheckKey(context, URLHelper.getURLForString(context, pathId), paras.toString(),
				reply(callback));
	}

	protected static void post(Context context, int pathId, Map<String, String> fields, Map<String, File> files,
			Object callback) {
		start(callback);
		send(context, URLHelper.getURLForString(context, pathId), fields, files, callback);
	}

	private static void send(final Context context, final String baseUrl, final Map<String, String> fields,
			final Map<String, File> files, final Object callback) {
		String key = BaseRequestData.keyIsExist(context);
		if (key == null) {
			BaseRequestData.requestDataOfKey(context, new BaseRequestData.GetKeyCallBack() {
				@Override
				public void returnData(boolean isOk) {
					if (isOk) {
						send(context, baseUrl, fields, files, callback);
					} else {
						reply(callback).onRequestComplete("error");
					}
				}
			});
			return;
		}
		final String url = String.format("%s%s/%s", baseUrl, "key", key);
		new Thread() {
			public void run() {
				try {
					HttpUtils.post(url, fields, files, reply(callback));
				} catch (IOException e) {
					e.printStackTrace();
					reply(callback).onRequestComplete(null);
				}
			}
		}.start();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static void start(Object callback) {
		if (callback instanceof com.velrerel.suns.doctor.utils.http.RequestCallback) {
			((com.velrerel.suns.doctor.utils.http.RequestCallback) callback).onRequestStart();
		}
	}

	/** Hands the reply text to the callback on the main thread */
	private static HttpUtils.CallBack reply(final Object callback) {
		return new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(callback, result);
					}
				});
			}
		};
	}

	private static void deliver(Object callback, String result) {
		if (callback instanceof com.velrerel.suns.doctor.utils.net.RequestCallback) {
			((com.velrerel.suns.doctor.utils.net.RequestCallback) callback).onResponse(result);
			return;
		}
		if (callback instanceof com.velrerel.suns.doctor.utils.callback.RequestCallback) {
			((com.velrerel.suns.doctor.utils.callback.RequestCallback) callback).onResult(result);
			return;
		}
		com.velrerel.suns.doctor.utils.http.RequestCallback requestCallback = (com.velrerel.suns.doctor.utils.http.RequestCallback) callback;
		JsonObject reply = null;
		String code = null;
		try {
			reply = JsonParser.parseString(result).getAsJsonObject();
			code = reply.get("code").getAsString();
		} catch (RuntimeException e) {
			reply = null;
		}
		if ("1".equals(code)) {
			JsonElement data = reply.get("data");
			requestCallback.onRequestSuccess(data == null ? JsonNull.INSTANCE : data);
		} else if (reply == null) {
			requestCallback.onRequestFailure("访问服务器失败");
		} else {
			JsonElement message = reply.get("message");
			requestCallback.onRequestFailure(message == null || message.isJsonNull() ? "请求失败" : message.getAsString());
		}
		requestCallback.onRequestFinish();
	}
}
