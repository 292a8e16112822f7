/*
 * Static helpers that start another activity from an explicit Intent, from a String map copied
 * into extras, or from a Bundle, and then apply a fade-in/fade-out transition. Each public method
 * throws RuntimeException when its context, activity, fragment, intent or target class is null.
 * Methods that take a Context cast it to Activity, so a non-Activity context fails with
 * ClassCastException. The ForResult variants call startActivityForResult on the Activity or
 * Fragment that was passed, so the result goes back to that caller. Both map-based paths build
 * their Intent through the private getIntent.
 */
package com.velrerel.suns.doctor.helper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActivityHelper {
	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private ActivityHelper(){
		
	}

	/** 通过 map 去设置intent */
	public static void gotoNextActivity(Context context,Class<?> nextActivity,HashMap<String,String> map){
		if(context == null || nextActivity == null){
			throw new RuntimeException("context or nextActivityClass cannot be null");
		}
		// The cast runs before startActivity, so a non-Activity Context throws ClassCastException
		// before anything is launched.
		Activity activity = (Activity) context;
		context.startActivity(getIntent(context, nextActivity, map));
		// overridePendingTransition must follow startActivity directly to affect this transition
		// rather than the default one.
		activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		return;
	}
	/** 通过 intent 跳转 */
	public static void gotoNextActivity(Activity activity,Intent intent){
		if(activity == null || intent == null){
			throw new RuntimeException("activity or intent cannot be null");
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		return;
	}
	/** bundle方式跳转 */
	public static void gotoNextActivitySerializable(Context context,Class<?> nextActivity,Bundle bundle){
		if(context == null || nextActivity == null){
			throw new RuntimeException("context or nextActivityClass cannot be null");
		}
        Intent intent = new Intent(context, nextActivity);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	/** 通过 map 设置 intent */
	private static Intent getIntent(Context context,Class<?> nextActivity,HashMap<String,String> map){
		// Extras are copied by walking values() and keySet() into two lists and pairing the i-th
		// key with the i-th value, so both walks must visit the map's entries in the same order. A
		// null map gives an Intent with only the target class; {"EnterVersionCode" -> "1.0"} gives
		// one String extra.
		Intent intent = new Intent();
		if(map != null){
			ArrayList<String> valueList = new ArrayList<String>();
			ArrayList<String> keyList = new ArrayList<String>();
			Collection<String>values = map.values();
			for(Iterator<String> iterator = values.iterator();iterator.hasNext();){
				valueList.add(iterator.next());
			}
			Set<String> keys = map.keySet();
			for(Iterator<String> iterator = keys.iterator();iterator.hasNext();){
				keyList.add(iterator.next());
			}
			
			for(int i = 0; i < keyList.size(); i++){
				intent.putExtra(keyList.get(i), valueList.get(i));
			}
		}
		// The class is set after the extras; the order of these two steps does not change the
		// resulting Intent.
		intent.setClass(context, nextActivity);
		return intent;
	}
	/** 跳转并且返回结果 */
	public static void gotoNextActivityForResult(Activity activity,Intent intent,int requestCode){
		if(activity == null || intent == null)
			throw new RuntimeException("activity or intent cannot be null");
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		return;
		
	}
	/** 通过 map 跳转 */
	public static void gotoNextActivityForResult(Activity activity,Class<?> nextActivity,HashMap<String,String> map,int requestCode){
		if(activity == null || nextActivity == null){
			throw new RuntimeException("activity or nextActivityClass cannot be null");
		}
		activity.startActivityForResult(getIntent(activity, nextActivity, map), requestCode);
		activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		return;
	}
	/** context 为 Activity 时通过 map 跳转并且返回结果 */
	public static void gotoNextActivityForResult(Context context,Class<?> nextActivity,HashMap<String,String> map,int requestCode){
		// A null context passes the cast unchanged and is then rejected by the delegate's null
		// check.
		gotoNextActivityForResult((Activity) context, nextActivity, map, requestCode);
	}
	/** bundle方式跳转并且返回结果 */
	public static void gotoNextActivitySerializableForResult(Context context,Class<?> nextActivity,Bundle bundle,int requestCode){
		if(context == null || nextActivity == null){
			throw new RuntimeException("context or nextActivityClass cannot be null");
		}
        Intent intent = new Intent(context, nextActivity);
        intent.putExtras(bundle);
        ((Activity)context).startActivityForResult(intent, requestCode);
        ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	/** 通过Bundle 跳转 */
	public static void gotoNextActivitySerializableForResult(Fragment fragment,Class<?> nextActivity,Bundle bundle,int requestCode){
		if(fragment == null || nextActivity == null){
			throw new RuntimeException("activity or nextActivityClass cannot be null");
		}
        Intent intent = new Intent(fragment.getActivity(), nextActivity);
        intent.putExtras(bundle);
        // Starting from the fragment sends the result to the fragment's onActivityResult rather
        // than only to its host activity.
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        return;
	}
	/** fragment 通过intent 跳转 并且返回结果 */
	public static void gotoNextActivityForResult(Fragment fragment,Intent intent,int requestCodeint){
		if(fragment == null || intent == null)
			throw new RuntimeException("activity or intent cannot be null");
		fragment.startActivityForResult(intent, requestCodeint);
		fragment.getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		return;
		
	}
	
}
