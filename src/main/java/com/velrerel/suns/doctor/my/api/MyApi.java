package com.velrerel.suns.doctor.my.api;

import android.content.Context;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseApi;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

/**
 * 我的 (账户, 好友, 收藏, 排号...) 的接口
 * <p>
 * Each endpoint is one static method calling the request path of BaseApi with its path resource
 * and parameters, e.g.
 * <pre>
 * public static void getXxx(Context context, String userId, RequestCallback callback) {
 *     get(context, R.string.get_xxx_base_address, callback, "user_id", userId);
 * }
 * </pre>
 * (post(context, pathId, fields, files, callback) for forms and uploads). The callback is called
 * on the main thread, as BaseApi describes.
 */
public class MyApi extends BaseApi {

	/** 服务器上的最新版本, data 为 VersionInfo */
	public static void checkVersion(Context context, RequestCallback callback) {
		get(context, R.string.check_version_base_address, callback);
	}
}
