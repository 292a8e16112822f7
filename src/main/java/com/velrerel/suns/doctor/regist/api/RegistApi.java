package com.velrerel.suns.doctor.regist.api;

import android.content.Context;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseApi;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

	/** 提交机构用户的基本信息与头像(文件 photo.jpg, 可为空) */
	public static void submitOrgUser(Context context, AccountInfo account, File avatar,
			com.velrerel.suns.doctor.utils.callback.RequestCallback callback) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("id", account.getUserId());
		fields.put("user_name", account.getUserInfo().getUserName());
		fields.put("department", account.getUserInfo().getDepartment());
		fields.put("id_card", account.getUserInfo().getIdCard());
		fields.put("gender", account.getUserInfo().getGender());
		Map<String, File> files = new HashMap<String, File>();
		if (avatar != null) {
			files.put("photo.jpg", avatar);
		}
		post(context, R.string.submit_org_user_base_address, fields, files, callback);
	}
}
