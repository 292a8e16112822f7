/*
 * Saves and loads the user-info object and the selected-items object through SPUtils, each under
 * the MD5 hash of a fixed key constant. Each save and its matching getter hash the same constant,
 * so a stored value is read back under the same key.
 */
package com.velrerel.suns.doctor.helper;

import android.content.Context;

import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SPUtils;

/**
 * 	操作数据的助手类
 * 	@Description 操作数据的帮助类
 */
public class DataHelper {
	/** 用户信息的key */
	public static final String SUNS_SAVE_USER_NAME = "YDZL_SUNS_USER_NAME";
	/** 选择item界面的key */
	public static final String SUNS_SAVE_SELECTED_ITEM = "YDZL_SUNS_SUNLIFE_ITEM";

	/**
	 * The constructor throws, so creating an instance fails at runtime; every member is static.
	 */
	public DataHelper(){
		throw new RuntimeException("cannot be instantiated");
	};
	
	/** 取出保存的用户信息 */
	public static Object getUserInfoFromMemory(Context context){
		return SPUtils.getObjectFromMemory(context, getMD5String(SUNS_SAVE_USER_NAME));
	}
	
	/** 取字符串的MD5值 */
	public static String getMD5String(String text){
		// Null or empty text is rejected before hashing; the two key constants are non-empty, so
		// the save and load methods here never reach this throw.
		if(text == null || text.equals("")){
			throw new RuntimeException("MD5 String is null or ''");
		}
		return MD5.getMd5String(text); 
	}
	/** 保存用户信息 */
	public static void saveUserInfo(Context context,Object object){
		 SPUtils.saveObjectToMemory(context,object,getMD5String(SUNS_SAVE_USER_NAME));
	}
	/** 保存用户选择的items */
	public static void saveSelectedItemToMemory(Context context,Object object){
		 SPUtils.saveObjectToMemory(context,object,getMD5String(SUNS_SAVE_SELECTED_ITEM));
	}
	/** 取出用户选择的items */
	public static Object getUserSelectedItemFromMemory(Context context){
		return SPUtils.getObjectFromMemory(context, getMD5String(SUNS_SAVE_SELECTED_ITEM));
	}
}
