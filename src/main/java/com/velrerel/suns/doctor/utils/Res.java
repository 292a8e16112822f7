/*
 * Keeps a static application context set by init; because it uses getApplicationContext, the
 * static field holds no activity.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;

/** 图片选择相关界面按名称取资源时所用的上下文, 在界面创建时 init 一次 */
public class Res {

	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
