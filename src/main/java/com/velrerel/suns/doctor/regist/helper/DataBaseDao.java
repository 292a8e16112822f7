/*
 * Reads registration pick lists (districts, hospitals, departments, schools, majors, degrees and
 * staff positions) from a local SQLite database opened once in the constructor through
 * DataBaseHelper. Most list queries turn rows into sorted CommonInfo items through the shared
 * getValue helper, which also closes the cursor. An SQLiteException is swallowed, so a list query
 * then returns null rather than an empty list. getNameById resolves a single name from a type word
 * and an id.
 */
package com.velrerel.suns.doctor.regist.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velrerel.suns.doctor.regist.entity.CommonInfo;
import com.velrerel.suns.doctor.regist.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;

public class DataBaseDao {
	private DataBaseHelper helper;
	/**
	 * This single handle stays open for the object's lifetime and every query uses it.
	 */
	private SQLiteDatabase db;
	private Context context;

	public DataBaseDao(Context context) {
		this.context = context;
		helper = new DataBaseHelper(context);
		db = helper.getReadableDatabase();
	}

	/**
	 * Provinces are the district rows whose upid is "0". queryCity reads the same table with the
	 * province id as upid.
	 */
	public ArrayList<CommonInfo> queryProvince() {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			String[] columns = { "id", "name" };
			String selection = "upid=?";
			String[] selectionArgs = { "0" };
			Cursor query = db.query("suns_district", columns, selection,
					selectionArgs, null, null, null);
			list = getValue(query, list1);
		} catch (SQLiteException e) {

		}
		return list;
	}

	public ArrayList<CommonInfo> queryCity(String id) {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			String[] columns = { "id", "name" };
			String selection = "upid=?";
			String[] selectionArgs = { id + "" };
			Cursor queryCity = db.query("suns_district", columns, selection,
					selectionArgs, null, null, null);
			list = getValue(queryCity, list1);
		} catch (SQLiteException e) {

		}
		return list;
	}

	public ArrayList<CommonInfo> queryHospital(String id) {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			String[] columns = { "id", "name" };
			String selection = "parent_id=?";
			String[] selectionArgs = { id + "" };
			Cursor queryCity = db.query("suns_hospitaltest", columns,
					selection, selectionArgs, null, null, null);
			list = getValue(queryCity, list1);
		} catch (SQLiteException e) {

		}
		return list;
	}

	/**
	 * Departments come from the hospital row's department_id text. That row must exist, because an
	 * empty cursor makes getString throw, and that exception is not an SQLiteException so it is
	 * not caught here.
	 */
	public ArrayList<CommonInfo> queryDepartment(String id) {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			String[] columns = { "department_id" };
			String selection = "id=?";
			String[] selectionArgs = { id };
			Cursor queryDepartment = db.query("suns_hospitaltest", columns,
					selection, selectionArgs, null, null, null);
			queryDepartment.moveToNext();
			String ids = queryDepartment.getString(queryDepartment
					.getColumnIndex("department_id"));
			// "-1" means all departments, otherwise a comma-terminated id list
			if (ids.equals("-1")) {
				queryDepartment = db.query("suns_department", null, null, null,
						null, null, null);
				list = getValue(queryDepartment, list1);
			} else {
				// Drops the trailing comma before building the IN clause: "3,7,12," becomes
				// "3,7,12" and the query uses id in (3,7,12). A value with no comma makes
				// lastIndexOf return -1 and substring throw.
				ids = ids.substring(0, ids.lastIndexOf(","));
				String selection1 = "id in (" + ids + ")";
				// A listed subset is read from suns_wdepartment, while the "-1" case reads
				// suns_department.
				Cursor queryDepartment1 = db.query("suns_wdepartment", null,
						selection1, null, null, null, null);
				list = getValue(queryDepartment1, list1);
			}
		} catch (SQLiteException e) {
		}
		return list;
	}

	public ArrayList<CommonInfo> querySchool(String id) {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			String[] columns = { "id", "name" };
			String selection = "city=?";
			String[] selectionArgs = { id + "" };
			Cursor querySchool = db.query("suns_schooltest", columns,
					selection, selectionArgs, null, null, null);
			list = getValue(querySchool, list1);
		} catch (SQLiteException e) {
		}
		return list;
	}

	/**
	 * Degrees are built inline instead of through getValue. Every pinyin is the constant "A" and
	 * the list is not sorted, so items keep the table's row order, and on an SQLiteException the
	 * partial list is dropped for null.
	 */
	public ArrayList<CommonInfo> queryDegree() {
		ArrayList<CommonInfo> list = null;
		try {
			list = new ArrayList<CommonInfo>();
			Cursor queryDegree = db.query("suns_degree", null, null, null, null,
					null, null);
			while (queryDegree.moveToNext()) {
				CommonInfo area = new CommonInfo();
				int id = queryDegree.getInt(queryDegree.getColumnIndex("id"));
				area.setId(id + "");
				area.setName(queryDegree.getString(queryDegree
						.getColumnIndex("name")));
				area.setPinyin("A");
				list.add(area);
			}
		} catch (SQLiteException e) {
			list = null;
		}
		return list;
	}

	public ArrayList<CommonInfo> queryMajor(String school_id) {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			String[] columns = { "major" };
			String selection = "id=?";
			String[] selectionArgs = { school_id };
			Cursor queryMajor = db.query("suns_schooltest", columns, selection,
					selectionArgs, null, null, null);
			queryMajor.moveToNext();
			String ids = queryMajor.getString(queryMajor
					.getColumnIndex("major"));
			// "-1" means all majors, otherwise a comma-terminated id list
			if (ids.equals("-1")) {
				queryMajor = db.query("suns_major", null, null, null, null,
						null, null);
				list = getValue(queryMajor, list1);
			} else {
				// Uses the same trailing-comma trim as queryDepartment, so the school row's major
				// value must end with a comma unless it is "-1".
				ids = ids.substring(0, ids.lastIndexOf(","));
				String selection1 = "id in (" + ids + ")";
				Cursor queryMajor1 = db.query("suns_major", null, selection1,
						null, null, null, null);
				list = getValue(queryMajor1, list1);
			}

		} catch (SQLiteException e) {

		}
		return list;
	}

	public ArrayList<CommonInfo> queryStaff() {
		ArrayList<CommonInfo> list = null;
		try {
			ArrayList<CommonInfo> list1 = new ArrayList<CommonInfo>();
			Cursor queryStaff = db.query("suns_staff", null, null, null, null,
					null, null);
			list = getValue(queryStaff, list1);
		} catch (SQLiteException e) {

		}

		return list;
	}

	/**
	 * Maps type to a table ("hospital", "department", "position", "college", "professinal" or
	 * "degree") and returns the name of the row with that id. An SQLiteException from the query
	 * gives "", and a missing row also gives "" through getValue. An unrecognised type leaves the
	 * table name empty.
	 */
	public String getNameById(String id, String type) {
		String s = null;
		try {
			String tableName = "";
			if (type.equals("hospital")) {
				tableName = "suns_hospitaltest";
			} else if (type.equals("department")) {
				tableName = "suns_department";
			} else if (type.equals("position")) {
				tableName = "suns_staff";
			} else if (type.equals("college")) {
				tableName = "suns_schooltest";
			} else if (type.equals("professinal")) {
				tableName = "suns_major";
			} else if (type.equals("degree")) {
				tableName = "suns_degree";
			}
			String[] columns = { "name" };
			String selection = "id=?";
			String[] selectionArgs = { id + "" };
			try {
				Cursor cursor = db.query(tableName, columns, selection,
						selectionArgs, null, null, null);
				s = getValue(cursor);
			} catch (SQLiteException e) {
				e.printStackTrace();
				s = "";
			}
		} catch (SQLiteException e) {
		}
		return s;
	}

	/**
	 * Expects the cursor to carry id and name columns. The integer id is stored as text and the
	 * pinyin of the name is computed per row. Collections.sort relies on CommonInfo's natural
	 * order, and the cursor is closed here, so callers must not reuse it.
	 */
	private ArrayList<CommonInfo> getValue(Cursor cursor,
			ArrayList<CommonInfo> list) {
		while (cursor.moveToNext()) {
			CommonInfo area = new CommonInfo();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			area.setId(id + "");
			area.setName(cursor.getString(cursor.getColumnIndex("name")));
			area.setPinyin(PinyinUtils.getPinyin(cursor.getString(cursor
					.getColumnIndex("name"))));
			list.add(area);
		}
		Collections.sort(list);
		cursor.close();
		return list;
	}

	/**
	 * Returns the name from the first row only, or "" when the cursor is empty, and closes the
	 * cursor.
	 */
	private String getValue(Cursor cursor) {
		String result = "";
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("name"));
			Log.i("DataBaseDao", cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return result;
	}

}
