/*
 * Builds addresses for the doctor app's server calls and sends them off, with each static method
 * pairing one address resource with the parameters that call needs. Read-style calls turn their
 * arguments into alternating name/value path segments and pass the base address and that segment
 * string to the inherited requestAndCheckKey, which sends the request. Write-style calls instead
 * append a key segment from the inherited keyIsExist to the address, gather form fields in a map
 * and post them from a newly started thread. Every method returns before any response arrives, and
 * results reach the caller only through the supplied HttpUtils.CallBack.
 */
package com.velrerel.suns.doctor.main.control;

import android.content.Context;
import android.util.Log;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseRequestData;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载网络数据
 */
public class RequestData extends BaseRequestData {

    /**
     * 获取广告图片地址
     *
     * @param context
     * @param type        类型
     * @param callBack
     */
    public static void requestDataAdvert2Type(Context context, String type, HttpUtils.CallBack callBack) {
        // The host and path come from a string resource, so moving an endpoint means editing
        // resources, not this code.
        String urlString = URLHelper.getURLForString(context, R.string.home_page_advert_base_address);
        // The type becomes a single name/value pair: type "3" gives "position/3".
        String paras = String.format("%s/%s", "position", type);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    public static void requestDataPatient2Id(Context context, String id, String count, String page, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.home_page_patient_base_address);
        // Segments are joined with "/" in name, value order, so id "12", count "10" and page "1"
        // give "user_id/12/limit/10/page/1". String.format does no URL encoding, so a value that
        // holds "/" adds extra segments and breaks the pairing.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", id, "limit", count, "page", page);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 获取签约的患者列表
     *
     * @param context
     * @param count
     * @param page
     * @param type
     * @param dId
     * @param callBack
     */
    public static void requestDataSignPatient(Context context, String count, String page, String type, String dId, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.request_sign_patient_base_address);
        // Paging is named PageSize and Page here, unlike the limit/page pair above. Each endpoint
        // expects its own spelling, so copy the names from the matching method when adding a call.
        String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "PageSize", count, "Page", page, "type", type, "duser_id", dId);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 获取回复记录列表
     *
     * @param context
     * @param count
     * @param page
     * @param dId
     * @param callBack
     */
    public static void requestDataReplyRecord(Context context, String count, String page, String dId, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.request_reply_record_base_address);
        // Same paging names as the signed-patient list, with duser_id last: count "20", page "2"
        // and dId "5" give "PageSize/20/Page/2/duser_id/5".
        String paras = String.format("%s/%s/%s/%s/%s/%s", "PageSize", count, "Page", page, "duser_id", dId);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    public static void requestDoctorInfoByTel(Context context, String telno, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_doctor_info_by_tel_base_address);
        // The phone number goes into the path as typed, so a leading "+" or embedded spaces are
        // sent without encoding.
        String paras = String.format("%s/%s", "telphone", telno);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    public static void requestPatientInfoByTel(Context context, String telno, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_patient_info_by_tel_base_address);
        // Same segment shape as the doctor lookup; only the address resource differs.
        String paras = String.format("%s/%s", "telphone", telno);
        requestAndCheckKey(context, urlString, paras, callBack);
    }


    /**
     * 获取病种列表
     *
     * @param context
     * @param typeID
     */
    public static void requestDataGetIllTypes(Context context, String typeID, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.ill_type_get_base_address);
        // A null typeID is written by String.format as the text "null", giving "id/null" rather
        // than failing here.
        String paras = String.format("%s/%s", "id", typeID);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 获取地区列表
     *
     * @param context
     * @param typeID
     */
    public static void requestDataGetCitys(Context context, String typeID, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.city_get_base_address);
        // The segment name sent is upid even though the argument is called typeID. The server sees
        // only the segment name, so that name must stay as it is.
        String paras = String.format("%s/%s", "upid", typeID);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 获取患者信息
     *
     * @param context
     * @param patientID
     */
    public static void requestDataGetPatientDetail(Context context, String patientID, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_patient_detail_base_address);
        // The patient id is sent under user_id, the same name the patient list uses.
        String paras = String.format("%s/%s", "user_id", patientID);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 查询患者信息
     *
     * @param context
     * @param dId
     * @param count
     * @param page
     * @param cityId
     * @param diseaseId
     * @param sign      是否签约
     */
    public static void requestDataQueryPatient(Context context, String dId, String count, String page, String cityId, String diseaseId, String sign, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.query_patient_base_address);
        // The pairs are not in argument order, because sign is sent before city and disease. With
        // dId "7", count "10", page "1", cityId "3", diseaseId "4" and sign "1", the result is
        // "duser_id/7/PageSize/10/Page/1/is_qianyue/1/city/3/illness_type/4".
        String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s", "duser_id", dId, "PageSize", count, "Page", page, "is_qianyue", sign, "city", cityId, "illness_type", diseaseId);
        requestAndCheckKey(context, urlString, paras, callBack);
    }


    /**
     * 获取医生所在的团队
     *
     * @param context
     * @param dId
     */
    public static void requestDataGetTeam(Context context, String dId, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_team_base_address);
        // This endpoint spells the name dUser_id with a capital U, while others use duser_id. Keep
        // each endpoint's own spelling.
        String paras = String.format("%s/%s", "dUser_id", dId);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 退出团队
     *
     * @param context
     * @param did
     * @param telno
     * @param groupId
     * @param teamId
     */
    public static void requestDataQuitTeam(Context context, String did, String telno, String groupId, String teamId, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.exit_team_base_address);
        // Four pairs are sent in this order: doctor id, phone, group id, team id. Each value goes
        // in unencoded.
        String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "dUser_id", did, "telphone", telno, "groupid", groupId, "team_id", teamId);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 加入团队-获取全部的团队列表
     *
     * @param context
     * @param pageSize
     * @param page
     * @param code
     * @param callBack
     */
    public static void requestDataGetAllTeam(Context context, String pageSize, String page, String code, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_all_team_base_address);
        // code is sent first, ahead of the paging pair, and PageSize comes before Page.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "code", code, "PageSize", pageSize, "Page", page);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    public static void requestDataGetTeamDetail(Context context, String id, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_team_detail_base_address);
        String paras = String.format("%s/%s", "id", id);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 申请加入某个团队
     *
     * @param context
     * @param id
     * @param dId
     * @param telphone
     * @param groupId
     * @param reason
     * @param callBack
     */
    public static void requestDataJoinTeam(Context context, String id, String dId, String telphone, String groupId, String reason, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.join_team_base_address);
        // The fields go into a HashMap, so their order in the posted body follows the map's
        // iteration order, not the order of these put calls. HashMap also accepts null values, so
        // no argument is checked before sending.
        final Map<String, String> paras_map = new HashMap<String, String>();
        paras_map.put("id", id);
        paras_map.put("dUser_id", dId);
        paras_map.put("telphone", telphone);
        paras_map.put("groupid", groupId);
        paras_map.put("text_info", reason);
        // The base address is joined straight to "key" with no separator, so the resource string
        // must end with its own "/". The key is read on the calling thread before the worker
        // starts.
        urlString = String.format("%s%s/%s", urlString, "key", keyIsExist(context));

        final String strUrl = urlString;
        // Every call starts a new thread, with no pool or limit. The method returns at once and
        // the failure callback below runs on this worker thread, so any UI work inside the
        // callback has to be posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // callBack is captured without final, which relies on Java 8 effectively-final
                    // capture. Reassigning the parameter anywhere in the method would stop this
                    // compiling.
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    // On IOException the callback receives null, so every callback must treat null
                    // as a failed request rather than an empty response.
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    public static void requestDataCheckTeamName(Context context, String name, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.check_team_name_base_address);
        // The team name goes into the path, so the same unencoded-value rule applies: a "/" in the
        // name would split it into extra segments.
        String paras = String.format("%s/%s", "TeamName", name);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 创建团队
     *
     * @param context
     * @param teamName
     * @param teamType
     * @param teamDesc
     * @param dId
     * @param callBack
     */
    public static void requestDataCreateTeam(Context context, String teamName, String teamType, String teamDesc, String dId, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.create_team_base_address);
        final Map<String, String> paras_map = new HashMap<String, String>();
        // The team fields travel in the posted body rather than the path, so slashes or spaces in
        // the name or description do not split segments.
        paras_map.put("TeamName", teamName);
        paras_map.put("team_type", teamType);
        paras_map.put("team_desc", teamDesc);
        paras_map.put("dUser_id", dId);
        // Same key suffix and separator rule as the join request.
        urlString = String.format("%s%s/%s", urlString, "key", keyIsExist(context));
        final String strUrl = urlString;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posting and failure handling match the join request: it runs on a worker
                    // thread and returns null to the callback on IOException.
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    /**
     * 获取创建所在团队的成员列表
     *
     * @param context
     * @param id
     */
    public static void requestDataGetGroupInfo2Id(Context context, String id, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_group_info_base_address);
        // The group id is a single pair, for example id "9" gives "groupid/9".
        String paras = String.format("%s/%s", "groupid", id);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 获取疾病抢单列表
     *
     * @param context
     * @param sicknessType
     * @param count
     * @param page
     */
    public static void requestDataGetGrabSingle(Context context, String sicknessType, String count, String page, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_grab_single_list_base_address);
        // The disease type comes first, then PageSize and Page.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "ill_type", sicknessType, "PageSize", count, "Page", page);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 申请抢单
     *
     * @param context
     * @param id       订单ID
     * @param dId      当前医生ID
     * @param callBack
     */
    public static void requestGrabSingle(Context context, String id, String dId, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.grab_single_base_address);
        // The doctor id is sent before the order id, the reverse of the argument order.
        String paras = String.format("%s/%s/%s/%s", "duser_id", dId, "id", id);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 申请检查
     *
     * @param context
     * @param id
     * @param past
     * @param monery
     * @param desc
     * @param callBack
     */
    public static void requestDoctorExamineReply(Context context, String id, String past, String monery, String desc, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.doctor_examine_apply_base_address);
        final Map<String, String> paras_map = new HashMap<String, String>();
        paras_map.put("id", id);
        paras_map.put("past", past);
        // The argument is named monery but the posted field name is money. Only the field name
        // matters to the server.
        paras_map.put("money", monery);
        paras_map.put("desc", desc);
        // The key is fetched once and kept, so the same value can be appended to the address and
        // removed from the logged copy.
        String key = keyIsExist(context);
        str_url = String.format("%s%s/%s", str_url, "key", key);
        final String strUrl = str_url;
        // 日志中去掉key
        String s = key == null ? strUrl : strUrl.replace(key, "");
        // The field values, including desc, are written to the log in plain text after the
        // address. There is no "/" before "desc", so the description follows it directly.
        Log.i("RequestData", "---" + s + "/id/" + id + "/past/" + past + "/money/" + monery + "desc" + desc);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    public static void requestGetHistoryRecord(Context context, String user_id, String page, String count, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_history_record_base_address);
        String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", user_id, "page", page, "limit", count);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    public static void requestGetMessageBox(Context context, String user_id, String page, String count, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.get_message_box_base_address);
        String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", user_id, "page", page, "limit", count);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 医生详情
     *
     * @param context
     * @param id
     * @param callBack
     */
    public static void requestDataDoctorDetail(Context context, String id, HttpUtils.CallBack callBack) {
        String urlString = URLHelper.getURLForString(context, R.string.doctor_detail_base_address);
        String paras = String.format("%s/%s", "id", id);
        requestAndCheckKey(context, urlString, paras, callBack);
    }

    /**
     * 回复医生申请
     *
     * @param context
     * @param id
     * @param type
     * @param team_id
     * @param dUser_id
     * @param groupid
     * @param desc
     * @param callBack
     */
    public static void requestExamineReplyForDoctor(Context context, String id, String type, String team_id, String dUser_id, String groupid, String desc, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.examine_doctor_apply_base_address);
        final Map<String, String> paras_map = new HashMap<String, String>();
        paras_map.put("id", id);
        paras_map.put("type", type);
        paras_map.put("team_id", team_id);
        paras_map.put("dUser_id", dUser_id);
        paras_map.put("groupid", groupid);
        // type must not be null, because equals is called on it. msg is added only when type is
        // exactly "1", so for any other value desc is dropped and not sent.
        if (type.equals("1")) {
            paras_map.put("msg", desc);
        }
        str_url = String.format("%s%s/%s", str_url, "key", keyIsExist(context));
        final String strUrl = str_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    /**
     * 上传崩溃日志
     *
     * @param context
     * @param type
     * @param str_file
     * @param callBack
     */
    public static void requestUploadCrash(Context context, String type, String str_file, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.updload_crash_base_address);
        // Uses the same key suffix as the posts above, but builds no field map.
        str_url = String.format("%s%s/%s", str_url, "key", keyIsExist(context));
        final String strUrl = str_url;
        // The type and path are copied into finals only so the runnable can capture them. Neither
        // is reassigned later.
        final String strType = type;
        final String strPath = str_file;


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The type and file path are passed unchanged to HttpUtils.postCrash. Unlike
                    // most other posts, the failure path prints nothing before reporting null.
                    HttpUtils.postCrash(strUrl, strType, strPath, callBack);
                } catch (IOException e) {
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    /**
     * 个人信息管理- 获取自己的康复计划列表
     *
     * @param context
     * @param uId
     * @param Page
     * @param PageSize
     * @param callBack
     */
    public static void requestGetMyPlan(Context context, String uId, String Page, String PageSize, HttpUtils.CallBack callBack) {
        String str_urls = URLHelper.getURLForString(context, R.string.get_my_plan_list_base_address);
        // The owner id is sent under duser_id, with Page before PageSize: uId "4", Page "1" and
        // PageSize "10" give "duser_id/4/Page/1/PageSize/10".
        String paras = String.format("%s/%s/%s/%s/%s/%s", "duser_id", uId, "Page", Page, "PageSize", PageSize);
        requestAndCheckKey(context, str_urls, paras, callBack);
    }

    /**
     * 获取团队内所有患者列表
     *
     * @param context
     * @param id
     * @param Page
     * @param PageSize
     * @param callBack
     */
    public static void requestGetAllPatientOfTeam(Context context, String id, String Page, String PageSize, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.get_my_plan_list_base_address);
        // The team member id is sent as user_id, with Page before PageSize, in the same shape as
        // the personal plan list.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", id, "Page", Page, "PageSize", PageSize);
        requestAndCheckKey(context, str_url, paras, callBack);
    }

    /**
     * 个人信息管理-保存康复计划
     *
     * @param context
     * @param dId
     * @param title
     * @param type
     * @param content
     * @param callBack
     */
    public static void requestSaveRecoveryPlan(Context context, String dId, String title, String type, String content, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.save_plan_base_address);
        final Map<String, String> paras_map = new HashMap<String, String>();
        // Title, type and content travel in the posted body, not the path, so slashes in the plan
        // text do not split segments.
        paras_map.put("duser_id", dId);
        paras_map.put("title", title);
        paras_map.put("type", type);
        paras_map.put("content", content);
        // Same key suffix and trailing-separator rule as every other post in this class.
        str_url = String.format("%s%s/%s", str_url, "key", keyIsExist(context));
        final String strUrl = str_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    /**
     * 个人患者的获取发布出去的记录
     *
     * @param context
     * @param dUserId
     * @param umember_id
     * @param page
     * @param pageSize
     * @param callBack
     */
    public static void requestGetPlanHistory(Context context, String dUserId, String umember_id, String page, String pageSize, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.get_history_push_by_patient_base_address);
        // Four pairs are sent, with PageSize before Page, which is the reverse of the argument
        // order.
        String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "duser_id", dUserId, "umember_id", umember_id, "PageSize", pageSize, "Page", page);
        requestAndCheckKey(context, str_url, paras, callBack);
    }

    /**
     * 推送团队康复计划
     *
     * @param context
     * @param duser_id
     * @param rc_id
     * @param callBack
     */
    public static void pushTeamRecoveryPlan(Context context, String duser_id, String rc_id, String umemberids, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.push_team_recovery_plan);
        // umemberids is sent as one value under umemberStr. If it joins several ids, the separator
        // must not be "/", or the name/value pairing breaks.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "duser_id", duser_id, "rc_id", rc_id, "umemberStr", umemberids);
        requestAndCheckKey(context, str_url, paras, callBack);
    }


    /**
     * 个人信息管理-修改康复计划
     *
     * @param context
     * @param planId
     * @param dId
     * @param title
     * @param type
     * @param content
     * @param callBack
     */
    public static void requestUpdateRecoveryPlan(Context context, String planId, String dId, String title, String type, String content, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.update_plan_base_address);
        final Map<String, String> paras_map = new HashMap<String, String>();
        // rc_id picks the plan being changed. The remaining fields are the same as in the save
        // request.
        paras_map.put("rc_id", planId);
        paras_map.put("duser_id", dId);
        paras_map.put("title", title);
        paras_map.put("type", type);
        paras_map.put("content", content);
        str_url = String.format("%s%s/%s", str_url, "key", keyIsExist(context));
        final String strUrl = str_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }

    /**
     * 团队计划列表获取
     *
     * @param context
     * @param id
     * @param page
     * @param pageSize
     * @param callBack
     */
    public static void requestGetTeamPlan(Context context, String id, String page, String pageSize, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.get_team_plan_list_base_address);
        // Sent as duser_id, then Page, then PageSize.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "duser_id", id, "Page", page, "PageSize", pageSize);
        requestAndCheckKey(context, str_url, paras, callBack);
    }

    /**
     * 获取记录列表
     *
     * @param context
     * @param id
     * @param page
     * @param pageSize
     * @param callBack
     */
    public static void requestGetTeamPlanHistory(Context context, String id, String page, String pageSize, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.get_history_push_by_team_base_address);
        // PageSize is sent before Page here, unlike the team plan list just above.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "duser_id", id, "PageSize", pageSize, "Page", page);
        requestAndCheckKey(context, str_url, paras, callBack);
    }


    /**
     * 获取康复计划回复记录
     *
     * @param context
     * @param planId
     * @param page
     * @param pageSize
     * @param callBack
     */
    public static void requestPlanRecordReply(Context context, String planId, String page, String pageSize, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.get_reply_record_base_address);
        // The plan id comes first, then Page and PageSize.
        String paras = String.format("%s/%s/%s/%s/%s/%s", "rc_id", planId, "Page", page, "PageSize", pageSize);
        requestAndCheckKey(context, str_url, paras, callBack);
    }

    /**
     * 获取康复计划详情
     *
     * @param context
     * @param planId
     * @param callBack
     */
    public static void requestPlanDetail2Id(Context context, String planId, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.get_plan_detail_base_address);
        // A single pair: planId "15" gives "rc_id/15".
        String paras = String.format("%s/%s", "rc_id", planId);
        requestAndCheckKey(context, str_url, paras, callBack);
    }

    /**
     * 回复患者
     *
     * @param context
     * @param planId
     * @param dId
     * @param userId
     * @param desc
     * @param callBack
     */
    public static void requestPlanReply2Patient(Context context, String planId, String dId, String userId, String desc, HttpUtils.CallBack callBack) {
        String str_url = URLHelper.getURLForString(context, R.string.request_reply_patient_base_address);
        final Map<String, String> paras_map = new HashMap<String, String>();
        // Four fields are posted: plan id, doctor id, patient member id and reply text. The reply
        // text is not trimmed or checked.
        paras_map.put("rc_id", planId);
        paras_map.put("duser_id", dId);
        paras_map.put("umember_id", userId);
        paras_map.put("content", desc);
        str_url = String.format("%s%s/%s", str_url, "key", keyIsExist(context));
        final String strUrl = str_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.post(strUrl, paras_map, null, callBack);
                } catch (IOException e) {
                    // The error message is not printed here, so the caller learns of the failure
                    // only through the null result.
                    callBack.onRequestComplete(null);
                }
            }
        }).start();
    }


}
