/*
 * Binds a list of CommonInfo cities to list rows, showing each name and, unless common mode is on,
 * a capital letter header from the pinyin of rows the indexer reports as a section's first
 * position. The indexer is built once in the constructor from the same list.
 */
package com.velrerel.suns.doctor.regist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.regist.entity.CommonInfo;
import com.velrerel.suns.doctor.regist.view.ListAlphabetIndexer;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
	private List<CommonInfo> cities;
	private LayoutInflater inflater;
	private ListAlphabetIndexer indexer;
	private Context context;
	/**
	 * Defaults to false, so headers show until setIsCommon(true) is called.
	 */
	private boolean isCommon;// 是否为常用城市


	class ViewHolder {
		TextView group_tv;
		TextView content_tv;
	}

	public CityListAdapter(List<CommonInfo> cities, Context context) {
		this.cities = cities;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.indexer = new ListAlphabetIndexer(cities);
	}

	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their holder from the tag, so findViewById runs only on inflate.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_area, null);
			holder = new ViewHolder();
			holder.group_tv = (TextView) convertView.findViewById(R.id.item_group_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.item_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonInfo area = cities.get(position);

		if (!this.isCommon) {
			int section = this.indexer.getSectionFromPostion(position);
			int firstPosition = this.indexer.getPositionFromSection(section);

			// For example, if the indexer gives first position 3 for the section of rows 3 to 5,
			// only row 3 shows the header.
			if (firstPosition == position) {
				holder.group_tv.setVisibility(View.VISIBLE);
				holder.group_tv.setText(area.getPinyin().toUpperCase().charAt(0) + "");
			} else {
				// Hidden explicitly because a recycled row may still have a visible header.
				holder.group_tv.setVisibility(View.GONE);
			}
		} else {
			holder.group_tv.setVisibility(View.GONE);
		}
		holder.content_tv.setText(area.getName());
		return convertView;
	}

	public void setIsCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}

}
