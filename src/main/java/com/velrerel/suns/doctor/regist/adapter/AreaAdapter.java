/*
 * Adapter over a list of AreaInfo that shows each area's name in a hospital_list_item row.
 */
package com.velrerel.suns.doctor.regist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.regist.entity.AreaInfo;

import java.util.ArrayList;

/** 省份列表, 每行显示地区名称; getItem 返回该行的 AreaInfo */
public class AreaAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept as is, so later changes to it show up after notifyDataSetChanged.
	 */
	private ArrayList<AreaInfo> areas;

	public AreaAdapter(Context context, ArrayList<AreaInfo> areas) {
		this.context = context;
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the AreaInfo itself, so item click handlers can cast getItem's result to read
		// its id.
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout is inflated only when no recycled view is given.
			convertView = View.inflate(context, R.layout.hospital_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_hospital)).setText(areas.get(position).getName());
		return convertView;
	}
}
