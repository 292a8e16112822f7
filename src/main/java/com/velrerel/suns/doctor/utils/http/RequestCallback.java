package com.velrerel.suns.doctor.utils.http;

import com.google.gson.JsonElement;

/**
 * Api 请求的回调, 都在主线程调用: 先 onRequestStart; 回复的 code 为 "1" 时 onRequestSuccess(回复的 data),
 * 否则 onRequestFailure(提示信息); 最后 onRequestFinish.
 */
public interface RequestCallback {
	void onRequestStart();

	void onRequestSuccess(JsonElement data);

	void onRequestFailure(String message);

	void onRequestFinish();
}
