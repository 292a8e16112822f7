/*
 * Lazily builds shared xUtils HTTP, bitmap and database helpers held in static fields, so every
 * caller gets the same instance. saveSeesion copies cookies from the HTTP client into cookieStore,
 * and each later getHttp call puts them back on that client.
 */
package com.velrerel.suns.doctor.utils.http;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class XutilsHttp {

    private static com.lidroid.xutils.HttpUtils http;
    private static DbUtils db;
    private static BitmapUtils bitmapUtilsView;

    public static void resetHttp() {
        System.out.println("reset");
        com.lidroid.xutils.HttpUtils.sHttpCache.clear();
    }

    public static com.lidroid.xutils.HttpUtils getHttp() {
        if (http == null) {
            http = new com.lidroid.xutils.HttpUtils();
            // Cached GET responses expire after 1000 milliseconds.
            http.configDefaultHttpCacheExpiry(1000);
            http.configRequestRetryCount(5);
            http.configTimeout(5000);
        }
        // Runs on every call, not only on creation, so a store saved after the client was built
        // still gets applied.
        if (cookieStore != null) {
            http.configCookieStore(cookieStore);
        }

        return http;
    }


    public static BitmapUtils getBitmapUtilsView(Activity act) {
        if (bitmapUtilsView == null) {
            // Only the first Activity passed is used, and later arguments are ignored.
            bitmapUtilsView = new BitmapUtils(act);
            // RGB_565 has no alpha and uses 2 bytes per pixel.
            bitmapUtilsView.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        return bitmapUtilsView;
    }

    public static DbUtils getDb(Activity act) {

        if (db == null) {
            db = DbUtils.create(act);
        }
        return db;
    }

    public static CookieStore cookieStore = null;

    // 保存cookies信息至应用
    public static void saveSeesion() {
        // If getHttp was never called, cookieStore keeps its previous value.
        if (http != null) {
            DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
            cookieStore = dh.getCookieStore();
        }
    }

}
