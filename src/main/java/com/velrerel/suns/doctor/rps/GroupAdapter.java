/*
 * Lists group names from the public dataList; while editable is true, every row reports itself
 * disabled, so the ListView ignores clicks on it.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;

/** 检查类型下的组; 编辑时点组不进入 */
public class GroupAdapter extends BaseAdapter {

	public ArrayList<GroupInfo> dataList = new ArrayList<GroupInfo>();
	private final Context context;
	private boolean editable;

	public GroupAdapter(Context context, String type) {
		this.context = context;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * The ListView reads this when it lays out and handles clicks, so a new flag takes effect the
	 * next time it asks, e.g. after notifyDataSetChanged.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !editable;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused; only the name text is set, which is all the row shows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_rps_group, null);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(dataList.get(position).getName());
		return convertView;
	}
}
