/*
 * Builds request URLs by joining the server_base_address string resource with the string resource
 * for a given id through StringHelper.appendString. Both methods throw RuntimeException when the
 * context is null.
 */
package com.velrerel.suns.doctor.helper;

import android.content.Context;

import com.velrerel.suns.doctor.R;

/***
 * http请求的URL助手类
 */
public class URLHelper {
	/** 登录的地址 */
	public static final int LOGIN_SERVER = 101;
	
	private URLHelper(){
		
	}

	/** 取得URL字符串 */
	public static String getURLForString(Context context,int id){
		if(context == null)
			throw new RuntimeException("context cannot be null");
		// The base address comes first and the resource string is appended after it, so the id
		// must name a path string resource.
		return StringHelper.appendString(getServerBaseAddress(context),ResourceHelper.getStringResourceForId(context, id));
	} 
	/** 取得基地址 */
	public static String getServerBaseAddress(Context context){
		if(context == null)
			throw new RuntimeException("context cannot be null");
		return ResourceHelper.getStringResourceForId(context, R.string.server_base_address);
	}
	
}
