package com.velrerel.suns.doctor.main.api;

import android.content.Context;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseApi;
import com.velrerel.suns.doctor.utils.net.RequestCallback;

/**
 * 团队, 患者和医生的接口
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
public class TeamApi extends BaseApi {

	/** 药品库: 名称含 keyword 的药品 (keyword 为空时全部), data 为 [{id, code, name}] */
	public static void searchMedicines(Context context, String keyword, RequestCallback callback) {
		get(context, R.string.search_medicine_base_address, callback, "keyword", keyword);
	}

	/** 编码为 code 的药品, data 为 {id, code, name}; id 是本地药品表的 medicine_id */
	public static void getMedicineDetail(Context context, String code, RequestCallback callback) {
		get(context, R.string.get_medicine_detail_base_address, callback, "code", code);
	}
}
