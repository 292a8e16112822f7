package com.velrerel.suns.doctor.utils.net;

/**
 * Api 请求的回调, 在主线程收到回复原文 (请求失败时为 null 或 "error").
 */
public interface RequestCallback {
	void onResponse(String response);
}
