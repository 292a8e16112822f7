package com.velrerel.suns.doctor.login.request;

import android.content.Context;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseApi;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

/**
 * 登录的接口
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
public class LoginApi extends BaseApi {

	/** 手机号和密码登录, data 为医生信息 */
	public static void login(Context context, String tel, String pwd, double lat, double lng,
			RequestCallback callback) {
		get(context, R.string.login_base_address, callback, "tel", tel, "pwd", pwd, "lat", String.valueOf(lat),
				"lng", String.valueOf(lng));
	}

	/** 登录已有账户并绑定第三方账号 (platform_id 0 微信, 1 QQ, 2 新浪), data 为医生信息 */
	public static void bindLogin(Context context, String tel, String pwd, String platformValue, String platformId,
			double lat, double lng, RequestCallback callback) {
		get(context, R.string.bind_login_base_address, callback, "tel", tel, "pwd", pwd, "platform_value",
				platformValue, "platform_id", platformId, "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}
}
