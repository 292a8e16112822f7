package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Stand-in for xUtils' DbUtils: create opens (or creates) the app's xUtils.db */
public class DbUtils {

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}
}
