package com.velrerel.suns.doctor.regist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;

import java.util.ArrayList;

/** 搜索结果列表, 每行显示名称; 加载中(setLoading(true))时不显示任何行 */
public class SearchResultAdapter extends BaseAdapter {

	private ArrayList<CategoryInfo> results;
	private Context context;
	private boolean loading;

	public SearchResultAdapter(ArrayList<CategoryInfo> results, Context context) {
		this.results = results;
		this.context = context;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return loading ? 0 : results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_area, null);
			convertView.findViewById(R.id.item_group_tv).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.item_content_tv)).setText(results.get(position).getName());
		return convertView;
	}
}
