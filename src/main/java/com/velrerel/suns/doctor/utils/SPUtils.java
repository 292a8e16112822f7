/*
 * Stores values in one private preferences file. put and get pick the typed setter or getter from
 * the runtime class of the value or of the default. Serializable objects are kept as Base64 text
 * of their serialized bytes. Every write commits synchronously. A value must be read with a
 * default of the same type it was written with, because SharedPreferences throws
 * ClassCastException on a type mismatch.
 */
package com.velrerel.suns.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 的工具类, 所有数据保存在同一个文件中
 * get and put choose the stored type by the class of the value or of the default; objects are
 * kept as their serialized bytes in Base64.
 */
public class SPUtils {

	/** 保存在手机里面的文件名 */
	public static final String FILE_NAME = "suns_doctor_share_data";

	private SPUtils() {
	}

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Types that match no branch, such as Double, are stored as their toString text, so a Double
	 * 1.5 comes back only through get with a String default, as "1.5".
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object == null ? null : object.toString());
		}
		// commit writes the file synchronously and blocks the calling thread until it is saved.
		editor.commit();
	}

	/**
	 * Returns the value boxed, so callers cast it, for example (Integer) get(ctx, key, 0). A null
	 * default falls through to the String lookup.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	public static void set(Context context, String key, String value) {
		put(context, key, value);
	}

	/** 不存在时为 0 */
	public static float getFloatValue(Context context, String key) {
		return sp(context).getFloat(key, 0);
	}

	public static void setFloatValue(Context context, String key, float value) {
		put(context, key, value);
	}

	/** 保存对象, object 为 null 时清除 */
	public static void saveObjectToMemory(Context context, Object object, String key) {
		// A null object removes the key instead of storing anything, so getObjectFromMemory then
		// returns null.
		if (object == null) {
			sp(context).edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The object and everything it references must be Serializable. Otherwise writeObject
			// throws, the exception is printed and nothing is saved.
			oos.writeObject(object);
			oos.close();
			put(context, key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 取出对象, 没有或读不出时为 null */
	public static Object getObjectFromMemory(Context context, String key) {
		String text = sp(context).getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text,
					Base64.DEFAULT)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			// Bad Base64, a changed class or a truncated stream all end here and read as null, the
			// same as a missing key.
			e.printStackTrace();
			return null;
		}
	}
}
