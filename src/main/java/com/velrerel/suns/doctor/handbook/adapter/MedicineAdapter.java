/*
 * Adapts a list of Medicine for a list view, filling each row from item_medicine with the name and
 * content. The constructor keeps the caller's list itself, so later changes to it show after
 * notifyDataSetChanged.
 */
package com.velrerel.suns.doctor.handbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.handbook.bean.Medicine;

import java.util.ArrayList;

/**
 * 药品详细的列表: 每行是药品名称和说明
 */
public class MedicineAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Medicine> medicines;

	public MedicineAdapter(Context context, ArrayList<Medicine> medicines) {
		this.context = context;
		this.medicines = medicines;
	}

	@Override
	public int getCount() {
		return medicines.size();
	}

	@Override
	public Object getItem(int position) {
		return medicines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and both texts are set on every call so a reused row never
		// keeps the previous medicine's values.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_medicine, null);
		}
		Medicine medicine = medicines.get(position);
		((TextView) convertView.findViewById(R.id.tv_medicine_name)).setText(medicine.getName());
		((TextView) convertView.findViewById(R.id.tv_medicine_content)).setText(medicine.getContent());
		return convertView;
	}
}
