/*
 * Adapter for search result rows, showing each SearchItem's name in the platform's one-line list
 * item.
 */
package com.velrerel.suns.doctor.main.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** 搜索结果列表: 每行一项的名称 */
public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Public list filled by the caller; call notifyDataSetChanged after changing it.
	 */
	public ArrayList<SearchItem> data = new ArrayList<SearchItem>();
	private Context context;

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is why the whole row is cast to
			// TextView on the next line.
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(data.get(position).name);
		return convertView;
	}
}
