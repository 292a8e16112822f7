/*
 * Wraps Toast creation: show uses the given duration or a short one, while showTestToast shows
 * long toasts gated by isShow.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * ToastUtils  Toast统一顶层
 *
 */
public class ToastUtils {

	
	/**
	 * No setter is shown, so test toasts always display.
	 */
	private static boolean isShow = true;
	public static void showTestToast(Context con,String s){
		
		if(isShow){
			
			Toast.makeText(con, s, Toast.LENGTH_LONG).show();
		}
	}

	public static void show(Context con, CharSequence s, int duration) {
		Toast.makeText(con, s, duration).show();
	}

	/** 短时间显示 */
	public static void show(Context con, CharSequence s) {
		show(con, s, Toast.LENGTH_SHORT);
	}
}
