package com.velrerel.suns.doctor.regist.utils;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Class containing some static utility methods.
 * 
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * API Level 16 : Android 4.1.x(JELLY_BEAN) 新增加的方法。
	 * */
	public static void postOnAnimation(View view, Runnable runnable) {
		
		// View.postOnAnimation exists only from API level 16, so call this only on such devices.
		view.postOnAnimation(runnable);
	}
}
