package com.velrerel.suns.doctor.utils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 文件下载, 经 XutilsHttp 的 HttpUtils; 回调在主线程
 */
public class HttpHelper {

	private static final HttpHelper instance = new HttpHelper();

	public static HttpHelper getInstance() {
		return instance;
	}

	/** 把 url 下载到 target; autoResume/autoRename 是 xUtils 的续传和按服务器文件名改名, 这里整个重新下载到 target */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		XutilsHttp.getHttp().download(url, target, callBack);
	}
}
