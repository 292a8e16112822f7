/*
 * Builds and sends the server requests used during doctor registration and profile setup. Each URL
 * starts from a base address read from a string resource, followed directly by a "key/<key>"
 * segment taken from keyIsExist and then by path segments or form fields. Most lookups hand their
 * base address and path segment to requestAndCheckKey, and registration posts a form string. The
 * profile and authentication uploads run a blocking HttpUtils call on a new Thread. Outcomes reach
 * callers through a CallBack result, null on failure, or as negative what-codes sent to a Handler.
 */
package com.velrerel.suns.doctor.regist.control;

import android.content.Context;
import android.os.Handler;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseRequestData;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.regist.entity.ImageInfo;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils.CallBack;
import com.velrerel.suns.doctor.utils.http.NetUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistRequestData extends BaseRequestData {
	/**
	 * Asks the server to send a registration code to the given number. Results come back only as
	 * Handler messages: -13 when offline, -10 when the key cannot be fetched or the reply is
	 * refused or unreadable, and -11 and -12 for server codes "5" and "6".
	 */
	public static void requestDataGetValidateCode(final Context context,
			final String mobileNUmber, final Handler handler) {
		if (!NetUtils.isConnected(context)) {
			handler.sendEmptyMessage(-13);
		} else {
			if (context == null) {
				throw new RuntimeException("context or handler cannot be null");
			}
			// A null key means none is stored yet, so one is fetched first and the whole request
			// restarts from the callback.
			String keyValue = keyIsExist(context);
			if (keyValue == null) {
				requestDataOfKey(context, new GetKeyCallBack() {
					@Override
					public void returnData(boolean isOk) {
						if (isOk) {
							// Calls itself again with the same arguments once the key request
							// succeeds, so the network check and key lookup run again before the
							// code is requested.
							requestDataGetValidateCode(context, mobileNUmber,
									handler);
						} else {
							handler.sendEmptyMessage(-10);
						}
					}
				});
			} else {
				String urlString = URLHelper.getURLForString(context,R.string.get_code_regist_base_address);
				// No separator is added between the base address and "key"; with base B and key k
				// the URL becomes Bkey/k/mobile/<number>.
				urlString = String.format("%s%s/%s/%s/%s", urlString, "key",
						keyValue, "mobile", mobileNUmber);
				HttpUtils.doGetAsyn(urlString, new CallBack() {
					private String resultCode;

					@Override
					public void onRequestComplete(String result) {
						try {

							resultCode = JsonUtils.getValueForKey(result,
									"code");
						} catch (Exception e) {
							// A reply without a readable "code" is handled like a server refusal,
							// and the method returns here so resultCode is never compared.
							handler.sendEmptyMessage(-10);
							return;
						}
						// Code "1" and any code outside "0" to "6" send no message, so the caller
						// sees silence on success; "0", "2", "3" and "4" all map to -10.
						if (resultCode.equals("0")) {
							handler.sendEmptyMessage(-10);

						} else if (resultCode.equals("1")) {
							// success sends no message
						} else if (resultCode.equals("2")) {
							handler.sendEmptyMessage(-10);
						} else if (resultCode.equals("3")) {
							handler.sendEmptyMessage(-10);
						} else if (resultCode.equals("4")) {
							handler.sendEmptyMessage(-10);
						} else if (resultCode.equals("5")) {
							handler.sendEmptyMessage(-11);
						} else if (resultCode.equals("6")) {
							handler.sendEmptyMessage(-12);
						}

					}
				});
			}
		}
	}

	/**
	 * Checks a received code for a phone number by passing the segment
	 * mobile/<phone>/mobile_code/<code> to requestAndCheckKey, together with callBack.
	 */
	public static void validateValudateCode(Context context,
			String valudateCode, String phoneNo, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.check_code_base_address);
		String paras = String.format("%s/%s/%s/%s", "mobile", phoneNo,
				"mobile_code", valudateCode);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	public static void requestDataCheckPhone(Context context, String tel,
			final CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.check_phone_number_base_address);
		String paras = String.format("%s/%s", "tel", tel);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/**
	 * Registers the account with a POST whose body is the form string
	 * tel=..&mobile_code=..&pwd=..&type=..&ip=<local IPv4>, with the stored key in the URL path.
	 */
	public static void requestDataRegist(Context context, String tel,
			String pwd, String code, String type, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.register_base_address);
		String params = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", "tel",
				tel, "mobile_code", code, "pwd", pwd, "type", type, "ip",
				NetUtils.getLocalIpAddressIPV4());
		try {
			HttpUtils.doPostAsyn(
					String.format("%s%s/%s", baseUrl, "key",
							keyIsExist(context)), params, callBack);
		} catch (Exception e) {
			// Any exception while starting the request is reported as a null result on the calling
			// thread, the same signal the upload methods use for an IOException.
			callBack.onRequestComplete(null);
		}
	}

	public static void requestDataGetArea(Context context, String uid,
			CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_area_base_address);
		String paras = String.format("%s/%s", "upid", uid);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	public static void requestDataGetHospital(Context context,
			String region_id, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_hospital_base_address);
		String paras = String.format("%s/%s", "region_id", region_id);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/**
	 * The staff, degree and department lookups take no arguments and pass null as the path
	 * segment.
	 */
	public static void requestDataGetstaff(Context context, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_staff_base_address);
		requestAndCheckKey(context, baseUrl, null, callBack);
	}

	public static void requestDataGetCollegeByCity(Context context,
			String provinveId, String cityId, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_college_base_address);
		String paras = String.format("%s/%s/%s/%s", "province", provinveId,
				"city", cityId);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	public static void requestDataGetProfessinalByCollege(Context context,
			String collegeId, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_professinal_base_address);
		String paras = String.format("%s/%s", "provinveId", collegeId);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	public static void requestDataGetDegree(Context context, CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_degree_base_address);
		requestAndCheckKey(context, baseUrl, null, callBack);
	}

	public static void requestDataGetDepartment(Context context,CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_department_base_address);
		requestAndCheckKey(context, baseUrl, null, callBack);
	}
	
	/**
	 * Saves the optional profile fields. The college, professional and degree entries of userInfo
	 * must be non-null because their ids are read here. The key is read on the calling thread, and
	 * then the blocking post runs on a new Thread, where an IOException is reported as a null
	 * result, so callBack should not assume the main thread.
	 */
	public static void requestDataUpdateUserInfo(final Context context,
			UserInfo userInfo, final CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.update_userinfo_base_address);

		final Map<String, String> paras_map = new HashMap<String, String>();
		paras_map.put("id", userInfo.getId());
		paras_map.put("practitioners_year", userInfo.getYears());
		paras_map.put("introduction", userInfo.getIntroduction());
		paras_map.put("school", userInfo.getCollegeInfo().getId());
		paras_map.put("major", userInfo.getProfessinalInfo().getId());
		paras_map.put("degree", userInfo.getDegreeInfo().getId());
		paras_map.put("direction", userInfo.getDirection());
		paras_map.put("paper", userInfo.getPaper());
		final String urlString = String.format("%s%s/%s", baseUrl, "key",
				keyIsExist(context));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtils.post(urlString, paras_map, null, callBack);
				} catch (IOException e) {
					callBack.onRequestComplete(null);
				}
			}
		}).start();

	}

	/**
	 * Saves the required profile fields plus an optional photo. When file is null the file map is
	 * still sent but empty; otherwise the file goes under the part name "photo.jpg". The hospital,
	 * department and position entries of userInfo must be non-null.
	 */
	public static void requestDataUpdateUserInfoNecessary(final Context context,
			UserInfo userInfo, File file, final CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.update_necessary_userinfo_base_address);

		final Map<String, String> paras_map = new HashMap<String, String>();
		final Map<String, File> file_map = new HashMap<String, File>();
		paras_map.put("id", userInfo.getId());
		paras_map.put("user_name", userInfo.getUser_name());
		paras_map.put("province", userInfo.getProvince());
		paras_map.put("city", userInfo.getCity());
		paras_map.put("hospital_add", userInfo.getHospitalInfo().getId());
		paras_map.put("department", userInfo.getDepartmentInfo().getId());
		paras_map.put("department_phone", userInfo.getDepartment_phone());
		paras_map.put("staff_name", userInfo.getPositionInfo().getId());
		if (file != null) {
			file_map.put("photo.jpg", file);
		}
		final String urlString = String.format("%s%s/%s", baseUrl, "key",
				keyIsExist(context));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtils.post(urlString, paras_map, file_map, callBack);
				} catch (IOException e) {
					callBack.onRequestComplete(null);
				}
			}
		}).start();

	}

	/**
	 * Uploads authentication data to the same update_userinfo address as the profile save, passing
	 * the caller's params and the nested image lists to HttpUtils.postFile on a new Thread.
	 */
	public static void reuquestDataAuthentication(final Context context, final Map<String, String> params,
			final ArrayList<ArrayList<ImageInfo>> imageList,final CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.update_userinfo_base_address);
		
		final String urlString = String.format("%s%s/%s", baseUrl,
				"key", keyIsExist(context));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpUtils.postFile(urlString, params, imageList, callBack);
				} catch (IOException e) {
					callBack.onRequestComplete(null);
				}
			}
		}).start();
	}
	/**
	 * 发送注册验证码。发送失败(无网络、取 key 失败、返回无法解析或 code 不为 "1")时 handler 收到 -1。
	 */
	public static void requestDataSendValidate(Context context, String phoneNo, final Handler handler) {
		String baseUrl = URLHelper.getURLForString(context,R.string.get_code_regist_base_address);
		String paras = String.format("%s/%s", "mobile", phoneNo);
		requestAndCheckKey(context, baseUrl, paras, new CallBack() {
			@Override
			public void onRequestComplete(String result) {
				try {
					if (JsonUtils.getValueForKey(result, "code").equals("1")) {
						return;
					}
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * 保存完整的个人资料和头像(文件 photo.jpg), 在新线程上以表单提交到 update_userinfo。
	 */
	public static void requestDataGetUserInfo(Context context, String id, String name, String departmentId,
			String departPhone, String provinceId, String cityId, String hospitalId, String positionId, String years,
			String beGoodAt, String collegeId, String professinalId, String degreeId, String direction, String paper,
			File photo, final CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,R.string.update_userinfo_base_address);
		final Map<String, String> paras_map = new HashMap<String, String>();
		final Map<String, File> file_map = new HashMap<String, File>();
		paras_map.put("id", id);
		paras_map.put("user_name", name);
		paras_map.put("department", departmentId);
		paras_map.put("department_phone", departPhone);
		paras_map.put("province", provinceId);
		paras_map.put("city", cityId);
		paras_map.put("hospital_add", hospitalId);
		paras_map.put("staff_name", positionId);
		paras_map.put("practitioners_year", years);
		paras_map.put("introduction", beGoodAt);
		paras_map.put("school", collegeId);
		paras_map.put("major", professinalId);
		paras_map.put("degree", degreeId);
		paras_map.put("direction", direction);
		paras_map.put("paper", paper);
		if (photo != null) {
			file_map.put("photo.jpg", photo);
		}
		final String urlString = String.format("%s%s/%s", baseUrl, "key", keyIsExist(context));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtils.post(urlString, paras_map, file_map, callBack);
				} catch (IOException e) {
					callBack.onRequestComplete(null);
				}
			}
		}).start();
	}
}
