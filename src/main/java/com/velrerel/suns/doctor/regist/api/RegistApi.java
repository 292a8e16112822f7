package com.velrerel.suns.doctor.regist.api;

import android.content.Context;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseApi;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

/**
 * 注册的接口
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
public class RegistApi extends BaseApi {

	/** 给未注册的手机号发短信验证码 */
	public static void getSmsCode(Context context, String tel, RequestCallback callback) {
		get(context, R.string.get_sms_code_base_address, callback, "tel", tel);
	}

	/** 注册新账户并绑定第三方账号 */
	public static void platformRegist(Context context, String tel, String pwd, String smsCode, String type,
			String platformId, String platformValue, RequestCallback callback) {
		get(context, R.string.platform_regist_base_address, callback, "tel", tel, "pwd", pwd, "mobile_code",
				smsCode, "type", type, "platform_id", platformId, "platform_value", platformValue);
	}
}
