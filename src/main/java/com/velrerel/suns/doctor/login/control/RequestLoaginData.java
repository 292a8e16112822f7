/*
 * Static builders for login-related server calls. Most of them read a base address from string
 * resources, build slash-separated name/value path segments and pass both with the caller's
 * callback to requestAndCheckKey from BaseRequestData. The validation-code request handles its key
 * itself. It reads the key with keyIsExist, fetches one with requestDataOfKey when none exists and
 * then calls itself again. It reports failure by sending message -1 to a Handler.
 */
package com.velrerel.suns.doctor.login.control;

import android.content.Context;
import android.os.Handler;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseRequestData;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.NetUtils;

/**
 * 注册登录相关的请求数据
 */
public class RequestLoaginData extends BaseRequestData {
	/**
	 * 获取请求验证码
	 */
	public static void requestDataGetValidateCode(final Context context,
			final String mobileNUmber, final Handler handler) {
		// When offline, the handler gets -1 right away and no request is made.
		if (!NetUtils.isConnected(context)) {
			handler.sendEmptyMessage(-1);
			return;
		}
		if (context == null )
			throw new RuntimeException("context or handler cannot be null");
		String key = keyIsExist(context);
		if (key == null) {
			// After a key is fetched successfully the method reruns, so keyIsExist is consulted
			// again; a failed fetch sends -1.
			requestDataOfKey(context, new BaseRequestData.GetKeyCallBack() {
				public void returnData(boolean isOk) {
					if (isOk) {
						requestDataGetValidateCode(context, mobileNUmber,
								handler);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			});
		} else {
			String url = URLHelper.getURLForString(context,
					R.string.get_code_findpass_base_address);
			// Yields base + "key/<key>/mobile/<number>"; the base is joined directly to "key", so
			// it must already end with a separator.
			url = String
					.format("%s%s/%s/%s/%s", url, "key", key,
							"mobile", mobileNUmber);
			HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
				private String resultCode;

				@Override
				public void onRequestComplete(String result) {
					try {
						resultCode = JsonUtils.getValueForKey(result,
								"code");
					} catch (Exception e) {//返回字段异常
						handler.sendEmptyMessage(-1);
						return;
					}
					// Only code "0" is reported; any other code sends no message, so the handler
					// hears only about failures.
					if (resultCode.equals("0"))  {//返回错误
						handler.sendEmptyMessage(-1);
					}
				}
			});
		}
	}

	/**
	 * 校验验证码是否正确
	 */
	public static void validateValudateCode(Context context,
			String valudateCode, String phoneNo, HttpUtils.CallBack callBack) {
		String url = URLHelper.getURLForString(context,
				R.string.check_code_base_address);
		// Builds "mobile/<phone>/mobile_code/<code>", appended by requestAndCheckKey to the base
		// address.
		String parameters = String.format("%s/%s/%s/%s", "mobile",
				phoneNo, "mobile_code", valudateCode);
		requestAndCheckKey(context, url, parameters, callBack);
	}

	/**
	 * 验证对应的电话号码是否存在
	 */
	public static void requestDataCheckPhone(Context context, String phoneNo,
			HttpUtils.CallBack callBack) {
		String url = URLHelper.getURLForString(context,
				R.string.check_phone_number_base_address);
		String parameters = String.format("%s/%s", "tel", phoneNo);
		requestAndCheckKey(context, url, parameters, callBack);
	}

	/**
	 * 登录请求
	 */
	public static void requestDataLogin(Context context, String phoneNo,
			String pwd, HttpUtils.CallBack callBack) {
		String url = URLHelper.getURLForString(context,
				R.string.login_base_address);
		// Adds the device's local IPv4 address as the "ip" segment after the phone number and
		// password.
		String parameters = String.format("%s/%s/%s/%s/%s/%s", "tel",
				phoneNo, "pwd", pwd, "ip", NetUtils.getLocalIpAddressIPV4());
		requestAndCheckKey(context, url, parameters, callBack);
	}

	/**
	 * 重置密码请求
	 */
	public static void requestDataResetPwd(Context context, String phoneNo,
			String pwd, HttpUtils.CallBack callBack) {
		String url = URLHelper.getURLForString(context,
				R.string.reset_pwd_base_address);
		String parameters = String.format("%s/%s/%s/%s", "tel",
				phoneNo, "pwd", pwd);
		requestAndCheckKey(context, url, parameters, callBack);
	}
	
	// 获取类型数量
	public static void requestTypeCount(Context context, HttpUtils.CallBack callBack) {
		String url = URLHelper.getURLForString(context,
				R.string.get_type_count_base_address);
		// Unlike the other requests, no parameter string is built; null is passed in its place.
		requestAndCheckKey(context, url, null, callBack);
	}
}
