/*
 * Looks up a string resource by id through the Context's Resources; a null context fails with
 * NullPointerException.
 */
package com.velrerel.suns.doctor.helper;

import android.content.Context;

public class ResourceHelper {
	private ResourceHelper(){
		
	}
	/** 获取string.xml中string数据 */
	public static String getStringResourceForId(Context context,int id){
		return context.getResources().getString(id);
	}

}
