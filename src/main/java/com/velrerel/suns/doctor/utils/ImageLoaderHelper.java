/*
 * Process-wide singleton around the shared ImageLoader; creating it initializes the loader with
 * the default configuration unless the loader was already initialized elsewhere.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络/本地图片显示, Universal Image Loader 的封装; 第一次使用时初始化 ImageLoader
 */
public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	private final ImageLoader loader = ImageLoader.getInstance();

	private ImageLoaderHelper(Context context) {
		if (!loader.isInited()) {
			// The application context is used so the loader's configuration holds no Activity.
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * Synchronized so two threads cannot both build an instance; the context passed after the
	 * first call is ignored.
	 */
	public static synchronized ImageLoaderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderHelper(context);
		}
		return instance;
	}

	/** 显示 url 指向的图片(http:// 或 file://), 失败或空地址时显示 options 中的默认图 */
	public void displayImage(DisplayImageOptions options, ImageView imageView, String url) {
		loader.displayImage(url, imageView, options);
	}
}
