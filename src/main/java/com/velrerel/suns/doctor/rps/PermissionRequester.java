/*
 * Static request builders for the radiotherapy queue: each passes a string resource for the
 * endpoint, the callback and alternating key and value strings to BaseApi.get. list turns a JSON
 * data array into a typed ArrayList with Gson, and Callback gives screens shared failure and
 * finish handling.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.application.base.BaseApi;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.ArrayList;

/**
 * 放疗排队 (检查组, 治疗计划, 时段, 叫号) 的接口. 回调在主线程调用, 见 BaseApi.
 */
public class PermissionRequester extends BaseApi {

	/** 医生在一个检查类型下的组 */
	public static void getGroups(Context context, String userId, String type, RequestCallback callback) {
		get(context, R.string.get_rps_groups_base_address, callback, "user_id", userId, "type", type);
	}

	/**
	 * Creates a group under a check type. As in every method here, the strings after the callback
	 * come in pairs, key then value, e.g. "user_id", userId, so adding a parameter means adding
	 * both.
	 */
	public static void addGroup(Context context, String userId, String type, String name, RequestCallback callback) {
		get(context, R.string.add_rps_group_base_address, callback, "user_id", userId, "type", type, "name", name);
	}

	/** 组里所有患者的计划 */
	public static void getGroupPlans(Context context, String userId, String chkType, String groupNum,
			RequestCallback callback) {
		get(context, R.string.get_rps_plans_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum);
	}

	/** 组里今天的排队 (已开始的计划) */
	public static void getQueue(Context context, String userId, String chkType, String groupNum,
			RequestCallback callback) {
		get(context, R.string.get_rps_queue_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum);
	}

	/** 叫号: 当前和下一位患者的姓名 */
	public static void updateStatus(Context context, String userId, String chkType, String groupNum,
			String curName, String nextName, String status, RequestCallback callback) {
		get(context, R.string.update_rps_status_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum, "cur_name", curName, "next_name", nextName, "status", status);
	}

	/** 改变组里一个计划的叫号状态 */
	public static void changeStatus(Context context, String userId, String chkType, String groupNum, String planId,
			String status, RequestCallback callback) {
		get(context, R.string.set_rps_plan_status_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum, "id", planId, "status", status);
	}

	/** 组里每个小时已被占用的分钟 */
	public static void getCycles(Context context, String userId, String chkType, String groupNum,
			RequestCallback callback) {
		get(context, R.string.get_rps_cycles_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum);
	}

	/** 按电话或身份证号查患者 */
	public static void queryPatient(Context context, String userId, String chkType, String groupNum, String value,
			RequestCallback callback) {
		get(context, R.string.query_rps_patient_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum, "value", value);
	}

	/** 成功表示身份证还没有注册 */
	public static void checkIdCard(Context context, String idNumber, RequestCallback callback) {
		get(context, R.string.check_rps_idcard_base_address, callback, "id_card", idNumber);
	}

	/** 加入计划; 患者在组里已有计划时修改它. 没有 patientId 时按姓名, 电话和身份证建新患者 */
	public static void addTreatmentPlan(Context context, String userId, String chkType, String groupNum,
			String patientId, String time, String totalCount, String buyCount, String courseCount,
			String intervalDays, String name, String phone, String idNumber, RequestCallback callback) {
		get(context, R.string.add_rps_plan_base_address, callback, "user_id", userId, "chk_type", chkType,
				"group_num", groupNum, "patient_id", patientId, "time", time, "total_count", totalCount,
				"buy_count", buyCount, "course_count", courseCount, "interval_days", intervalDays, "name", name,
				"phone", phone, "id_card", idNumber);
	}

	/** 回复的 data 数组 */
	static <T> ArrayList<T> list(JsonElement data, Class<T> type) {
		// TypeToken.getParameterized builds the runtime type ArrayList<T>; with a plain
		// ArrayList.class Gson would fill the list with maps instead of T. A JSON null data gives
		// null, not an empty list.
		return new Gson().fromJson(data, TypeToken.getParameterized(ArrayList.class, type).getType());
	}

	/** 界面的回调: 失败时关闭加载框并提示, 结束时关闭加载框 */
	abstract static class Callback<A extends BaseActivity> implements RequestCallback {
		/**
		 * The screen used for toasts and for hiding the loading indicator; the callback holds it
		 * for as long as the callback itself is held.
		 */
		final A activity;

		Callback(A activity) {
			this.activity = activity;
		}

		/**
		 * Empty, so showing the loading indicator is left to the caller before it sends the
		 * request.
		 */
		@Override
		public void onRequestStart() {
		}

		/**
		 * Only shows the message; hiding the loading indicator is left to onRequestFinish, so it
		 * closes only if that is called too.
		 */
		@Override
		public void onRequestFailure(String message) {
			activity.showToast(message);
		}

		/**
		 * onRequestSuccess is left abstract, so each subclass still supplies the handling of the
		 * data.
		 */
		@Override
		public void onRequestFinish() {
			activity.hideLoading();
		}
	}
}
