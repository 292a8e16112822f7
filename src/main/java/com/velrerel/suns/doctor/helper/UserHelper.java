/*
 * Reads the object stored under the user-info key through DataHelper and casts it to UserInfo;
 * anything else stored under that key makes the cast throw ClassCastException.
 */
package com.velrerel.suns.doctor.helper;

import android.content.Context;

import com.velrerel.suns.doctor.entity.UserInfo;

/**
 * 此类可以方便获取用户对象
 */
public class UserHelper {
	private UserHelper(){
		
	}
	
	/** 获取用户对象 */
	public static UserInfo getUserInfo(Context context){
		 UserInfo userInfo = (UserInfo)DataHelper.getUserInfoFromMemory(context);
		 return userInfo;
	}
}
