/*
 * Builds keyed GET requests. A key fetched from the server is stored in preferences as its MD5
 * hash and placed in every request URL. requestAndCheckKey is the entry point: with no stored key
 * it calls requestDataOfKey and retries itself once the key is saved. Callers learn of failure
 * only through their callback, which gets null when offline and "error" when the key cannot be
 * fetched.
 */
package com.velrerel.suns.doctor.application.base;

import android.content.Context;
import android.util.Log;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SPUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.NetUtils;

public class BaseRequestData {

    public static interface GetKeyCallBack {
        void returnData(boolean isOk);
    }

    /**
     * An empty stored value is treated as absent, so callers only check for null.
     */
    public static String keyIsExist(Context context) {
        String ydzl_suns_doctor_key = (String) SPUtils.get(context, "ydzl_suns_doctor_key", "");
        ydzl_suns_doctor_key = ydzl_suns_doctor_key.equals("") ? null : ydzl_suns_doctor_key;
        return ydzl_suns_doctor_key;
    }

    /**
     * A RuntimeException while reading "data" and then "value" reports false and stores nothing.
     * On success the MD5 of the value, not the value itself, is saved before true is reported.
     */
    public static void requestDataOfKey(final Context context, final GetKeyCallBack keyCallBack) {
        if (context == null) {
            throw new RuntimeException("context or handler cannot be null");
        }
        String urlString = URLHelper.getURLForString(context, R.string.key_get_base_address);
        HttpUtils.doGetAsyn(urlString, new HttpUtils.CallBack() {
            private String jsonString;

            @Override
            public void onRequestComplete(String result) {
                try {
                    result = JsonUtils.getValueForKey(result, "data");
                    jsonString = JsonUtils.getValueForKey(result, "value");
                } catch (RuntimeException e) {
                    if (keyCallBack != null) {
                        keyCallBack.returnData(false);
                    }
                    return;
                }
                SPUtils.put(context, "ydzl_suns_doctor_key", MD5.getMd5String(jsonString));
                if (keyCallBack != null) {
                    keyCallBack.returnData(true);
                }
            }
        });
    }

    /**
     * Rejects the request up front when there is no network, and passes null to the callback.
     */
    public static void requestAndCheckKey(final Context context, final String baseUrl, final String paras, final HttpUtils.CallBack callBack) {
        if (!NetUtils.isConnected(context)) {
            callBack.onRequestComplete(null);
            return;
        }
        // 如果检测到key不为空直接使用key.如果为空访问服务器获取并保持
        final String keyValue = keyIsExist(context);
        if (keyValue == null) {
            requestDataOfKey(context, new GetKeyCallBack() {
                @Override
                public void returnData(boolean isOk) {
                    if (isOk) {
                        // The key has just been stored, so the retry finds it and takes the branch
                        // that sends the request.
                        requestAndCheckKey(context, baseUrl, paras, callBack);
                    } else {
                        callBack.onRequestComplete("error");
                    }
                }
            });
        } else {
            // Nothing is inserted before "key", so baseUrl must end with its own separator. For
            // example, baseUrl "B/", key "K" and paras "p" give "B/key/K/p".
            String urlString = String.format("%s%s/%s/%s", baseUrl, "key", keyValue, paras);
            String url = urlString;
            // The key is cut out of the logged URL, so only the rest of the address reaches the
            // log.
            Log.i("BaseRequestData", "---" + url.replace(keyValue, ""));
            HttpUtils.doGetAsyn(urlString, callBack);
        }
    }
}
