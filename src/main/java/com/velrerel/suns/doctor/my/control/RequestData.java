/*
 * Builds keyed GET and multipart POST requests to the app's server and hands each response to an
 * HttpUtils callback. Each GET helper reads a base address from string resources, joins its
 * parameters as alternating name/value path segments, and passes them to requestAndCheckKey. That
 * method appends key/, the stored key, a slash and the parameters to the base address. When no key
 * is stored, requestDataOfKey fetches one, saves the MD5 of its data.value field in shared
 * preferences under ydzl_suns_doctor_key, and the original request is retried. The two POST
 * helpers read the stored key directly without fetching one, and they send from a new background
 * thread.
 */
package com.velrerel.suns.doctor.my.control;

import android.content.Context;
import android.util.Log;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SPUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.NetUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestData {
    
    /**
     * Only static helpers are offered; the private constructor blocks instances.
     */
    private RequestData(){
        
    }
    
    /**
     * Reports whether a key fetch stored a new key; requestAndCheckKey uses it to retry the
     * request or to report failure.
     */
    interface GetKeyCallBack{
        public void returnData(boolean isOk);
    }
    
    /**
     * 初始化获取key.
     */
    public static void requestDataOfKey(final Context context, final GetKeyCallBack keyCallBack) {
        
        // Only context is checked here, since both the address lookup and the later preference
        // write need it.
        if (context == null) {
            throw new RuntimeException("context or handler cannot be null");
        }
        
        String urlString = URLHelper.getURLForString(context, R.string.key_get_base_address);
        
        // The fetch is asynchronous, so this method returns at once and the outcome arrives only
        // through keyCallBack.
        HttpUtils.doGetAsyn(urlString, new HttpUtils.CallBack() {
            private String jsonString ;
            @Override
            public void onRequestComplete(String result) {
                try {
                    // Reads the data field of result and then that field's value; a
                    // RuntimeException from either lookup counts as a failed fetch.
                    jsonString = JsonUtils.getValueForKey(JsonUtils.getValueForKey(result, "data"), "value");
                } catch (RuntimeException e) {
                    if (keyCallBack != null){
                        keyCallBack.returnData(false);
                        return;                           
                    }
                }
                
                // The key is stored as its MD5 hash, so that hash, not the raw server value, is
                // what later appears in request URLs.
                SPUtils.put(context, "ydzl_suns_doctor_key", MD5.getMd5String(jsonString));
                keyCallBack.returnData(true);
            }
        });
    }
    
    /**
     * Sends a keyed GET for baseUrl plus paras. When offline, callBack gets null at once and no
     * request is made; if the key fetch fails, it gets the string "error"; otherwise it gets what
     * HttpUtils.doGetAsyn delivers. Callers therefore see three kinds of result: null, "error" and
     * the server text.
     */
    private static void requestAndCheckKey(final Context context, final String baseUrl, final String paras, final HttpUtils.CallBack callBack){
        if(!NetUtils.isConnected(context)) {
            callBack.onRequestComplete(null);
            return;
        }
        
        String keyValue = keyIsExist(context);
        
        if (keyValue == null) {
            // Fetches and stores a key, then calls this method again; the retry rereads the
            // preference instead of receiving the key directly.
            requestDataOfKey(context, new GetKeyCallBack() {
                @Override
                public void returnData(boolean isOk) {
                    if(isOk){
                        requestAndCheckKey(context, baseUrl, paras, callBack);
                    } else {
                        callBack.onRequestComplete("error");
                    }
                }
            });
        } else {
            
            // For example, base B, key K and paras "id/7" give B followed by "key/K/id/7"; B must
            // end in a slash for the segments to separate.
            final String urlString = String.format("%s%s/%s/%s", baseUrl, "key", keyValue, paras);
            
            // 日志中去掉key
            String url = urlString.replace(keyValue, "");
            Log.i("RequestData", "---"+url);
            HttpUtils.doGetAsyn(urlString, callBack);
        }
    }
    
    /**
     * Returns the stored key, or null when none is stored; an empty stored string counts as none,
     * and that is what makes requestAndCheckKey fetch a key.
     */
    private static String keyIsExist(Context context){
        String keyValue = (String) SPUtils.get(context,
                "ydzl_suns_doctor_key", "");
        
        if (keyValue.equals(""))
            keyValue = null;
        
        return keyValue;
    }
    
    /**
     * Requests a page of team income records; for example, type "1", userId "5", page "1" and
     * limit "10" give the path type/1/user_id/5/page/1/limit/10.
     */
    public static void requestDateGetTeamIncome(final Context context,
      String type,
      String userId,
      String page,
      String limit,
            final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_income_base_address);

        final String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "type", type, "user_id", userId,"page", page, "limit", limit);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
    
    /**
     * Requests one income record's detail through the path genre/<genre>/type/<type>/id/<id>.
     */
    public static void requestDateGetTeamIncomeDetail(final Context context,
         String genre, //1收入 
         String type, //医生1 助理2
         String id,
                final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_income_detail_base_address);

        final String paras = String.format("%s/%s/%s/%s/%s/%s", "genre", genre, "type", type,"id", id);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
    
    /**
     * Requests score detail for a single team through the path team_id/<team_id>.
     */
    public static void requestDateGeScore(final Context context,
            String team_id,
                    final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_score_detail_base_address);

        final String paras = String.format("%s/%s", "team_id", team_id);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
    
    /**
     * Posts advice as form fields, not path segments, so the content text is not placed in the
     * URL. The key is read here but never fetched, unlike in requestAndCheckKey, so a key must
     * already be stored.
     */
    public static void requestDateAdvice(final Context context,
            String doctor_id,
            String team_id,
            String content,
                    final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_advice_detail_base_address);

        final Map<String, String> paras_map = new HashMap<String, String>();
        paras_map.put("doctor_id", doctor_id);
        paras_map.put("team_id", team_id);
        paras_map.put("content", content);
        
        final String urlString = String.format("%s%s/%s", baseUrl, "key", keyIsExist(context));
        

        // The post runs on a new thread; an IOException is passed to callBack as null, the same
        // value a GET gives when offline.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                 
                    HttpUtils.post(urlString, paras_map, null, callBack);                 
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    callBack.onRequestComplete(null);
                }          
            }
        }).start();
    }  
    
    /**
     * Sends the user id and the old and new passwords as the path segments user_id, oldpwd and
     * pwd, in that order.
     */
    public static void requestDateChangePwd(final Context context,
            String user_id,
            String oldpwd,
            String pwd,
  
                    final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.change_pwd_base_address);

        final String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id",user_id, "oldpwd", oldpwd,"pwd", pwd);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
    
    /**
     * Sends feedback as path segments in the order user_id, content, score, phone.
     */
    public static void requestDateAdvice2(final Context context,
            String user_id,
            String content,
            String score,
            String phone,
                    final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.advice_base_address);

        final String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "user_id",user_id, "content", content,"score", score, "phone", phone);

        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
    
    public static void requestDateGetStatement(final Context context,
                    final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_statement_base_address);

        // The format uses only its first argument, the empty string, so paras is empty and the
        // address ends right after key/<key>/.
        final String paras = String.format("%s", "",null);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
    
    /**
     * Requests version data without building any parameter segments.
     */
    public static void requestDateGetVersion(final Context context,
                final HttpUtils.CallBack callBack) {
    String baseUrl = URLHelper.getURLForString(context,
            R.string.get_version);

    final String paras =null;
    
    requestAndCheckKey(context, baseUrl, paras, callBack);

   }

    /**
     * Requests a count for one user through the path user_id/<user_id>.
     */
    public static void requestDateGetCount(final Context context, String user_id,
            final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_count_base_address);

        final String paras = String.format("%s/%s", "user_id", user_id);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }

    /**
     * Requests a page of messages; the path shape matches requestDateGetTeamIncome, with type,
     * user_id, page and limit.
     */
    public static void requestDateGetList(final Context context, String type,
            String user_id, String page, String limit,
            final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_list_base_address);

        final String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "type", type, "user_id", user_id,"page",page,"limit",limit);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
    
    /**
     * 
     * @param context
     * @param type 消息类型
     * @param id 消息id
     * @param callBack
     */
    public static void requestDateGetDetail(final Context context, String type,
            String id,
            final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_detail_base_address);

        final String paras = String.format("%s/%s/%s/%s", "type", type, "id", id);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);
    
    }   
    
    /**
     * 
     * @param context
     * @param callBack
     * @param ids 要删除的消息id
     */
    public static void requestDateGetDelete(final Context context,
            final HttpUtils.CallBack callBack, ArrayList<String> ids ) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_delete_base_address);
        
        // Joins the ids with commas, with no comma before the first; for example, [3, 8, 12] gives
        // "3,8,12" and paras "id/3,8,12". An empty list leaves the text empty, so paras becomes
        // "id/".
        String appendMsgId = "";
        for(int i = 0; i < ids.size(); i++){
            if (i==0) {
                appendMsgId = String.format("%s%s", appendMsgId,ids.get(i) );
            } else {
                appendMsgId = String.format("%s,%s", appendMsgId,ids.get(i) );                
            }
        }
        
        final String paras = String.format("%s/%s", "id",appendMsgId);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
    
	/*
	 * 我的互动 -- 我的发帖
	 */
	public static void requestForumListByUserId(final Context context,
            String userId,String pageSize,String page, final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_forumlist_by_userid);
        // Paging names here are capitalised as PageSize and Page, unlike the lowercase page and
        // limit in requestDateGetList.
        final String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", userId, "PageSize", pageSize,"Page",
                page);
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
	
    /*
     * 我的互动 -- 我的收藏
     */
    public static void requestForumCollectByUserId(final Context context,
            String userId,String pageSize,String page, final HttpUtils.CallBack callBack) {
        // Same path shape as requestForumListByUserId; only the base address resource differs.
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_forum_collect_by_userid);
        final String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", userId, "PageSize", pageSize,"Page",
                page);
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
	
    /*
     * 我的互动 -- 我的回复
     */
    public static void requestForumReplyByUserId(final Context context,
            String userId,String pageSize,String page, final HttpUtils.CallBack callBack) {
        // Same path shape as the two methods above, sent to the reply list address.
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_forum_reply_by_userid);
        final String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", userId, "PageSize", pageSize,"Page",
                page);
        requestAndCheckKey(context, baseUrl, paras, callBack);
    }
    
    
    /**
     * 更新用户头像
     * 
     * @param context
     * @param id
     * @param file
     * @param callBack
     */
    public static void requestUpdateImage(final Context context, String id,
            File file,
            final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.update_head_image_base_address);
        // Only user_id goes as a form field; the file, when given, is sent under the part name
        // photo.jpg, and a null file sends the field alone.
        final Map<String, String> paras_map = new HashMap<String, String>();
        final Map<String, File> file_map = new HashMap<String, File>();
        paras_map.put("user_id", id);
        if (file != null) {
            file_map.put("photo.jpg", file);
        }

        // Like requestDateAdvice, this reads the stored key without fetching one, so a key must
        // already be stored.
        final String urlString = String.format("%s%s/%s", baseUrl, "key",
                keyIsExist(context));
        
        // The upload runs on a new thread; an IOException reaches callBack as null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                 
                    HttpUtils.post(urlString, paras_map, file_map, callBack);                 
                } catch (IOException e) {
                    callBack.onRequestComplete(null);
                }          
            }
        }).start();

    }
    
    public static void requestDataGetTeam(final Context context, String uid, final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_team_base_address);

        // The segment name here is dUser_id, with a capital U.
        final String paras = String.format("%s/%s", "dUser_id", uid);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
    
    public static void requestDataGetTeamDetail(final Context context, String id, final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_team_detail_base_address);

        // Requests one team's detail through the path id/<id>.
        final String paras = String.format("%s/%s", "id", id);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
    
    public static void requestDataGetTeamId(final Context context, String duser_id, final HttpUtils.CallBack callBack) {
        String baseUrl = URLHelper.getURLForString(context,
                R.string.get_team_id_base_address);

        // The segment name here is lowercase duser_id, unlike the dUser_id in requestDataGetTeam.
        final String paras = String.format("%s/%s", "duser_id", duser_id);
        
        requestAndCheckKey(context, baseUrl, paras, callBack);

    }
}
