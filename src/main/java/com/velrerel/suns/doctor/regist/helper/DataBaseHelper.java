/*
 * Opens suns.db at schema version 1 through SQLiteOpenHelper; because onCreate and onUpgrade are
 * empty, every table must already be in the file.
 */
package com.velrerel.suns.doctor.regist.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开启动时从 raw/suns 复制来的 suns.db; 表都在复制来的文件中, 这里不建表
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "suns.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call the empty onUpgrade, which changes nothing.
	 */
	private static final int DB_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
