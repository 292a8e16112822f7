/*
 * Queries the bundled database through DataBaseHelper for the name and content of the
 * suns_medicine rows whose medicine_id matches, ordered by the id column.
 */
package com.velrerel.suns.doctor.handbook.db;

import android.content.Context;
import android.database.Cursor;

import com.velrerel.suns.doctor.handbook.bean.Medicine;
import com.velrerel.suns.doctor.regist.helper.DataBaseHelper;

import java.util.ArrayList;

/**
 * 读本地数据库 (随应用带的 suns.db) 的药品表 suns_medicine
 */
public class MedicineRepository {

	private DataBaseHelper helper;

	public MedicineRepository(Context context) {
		helper = new DataBaseHelper(context);
	}

	/** 服务器药品 id 下的各个药品, 按表中顺序 */
	public ArrayList<Medicine> queryMedicines(String id) {
		ArrayList<Medicine> list = new ArrayList<Medicine>();
		String[] columns = { "name", "content" };
		// Concatenation turns a null id into the text "null", which matches no row.
		String[] selectionArgs = { id + "" };
		Cursor cursor = helper.getReadableDatabase().query("suns_medicine", columns, "medicine_id=?",
				selectionArgs, null, null, "id");
		while (cursor.moveToNext()) {
			list.add(new Medicine(cursor.getString(0), cursor.getString(1)));
		}
		// The cursor is closed before returning. No match gives an empty list, never null.
		cursor.close();
		return list;
	}
}
