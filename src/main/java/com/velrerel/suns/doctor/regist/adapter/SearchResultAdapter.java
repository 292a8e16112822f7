/*
 * Adapter for search results grouped by letter over a list of CategoryInfo. The LetterIndexer is
 * built once from the same list in the constructor and decides which rows start a group. Those
 * rows show the group letter above the name. setLoading(true) reports zero rows without clearing
 * the list, and setLoading(false) shows them again. Both calls refresh the list.
 */
package com.velrerel.suns.doctor.regist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.regist.view.LetterIndexer;

import java.util.ArrayList;

/**
 * 按字母分组的搜索结果: 每组第一行显示字母. 加载中 (setLoading(true)) 不显示任何行.
 */
public class SearchResultAdapter extends BaseAdapter {

	private ArrayList<CategoryInfo> results;
	private LayoutInflater inflater;
	private LetterIndexer indexer;
	private boolean loading;

	/**
	 * Caches the two text views in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView group_tv;
		TextView content_tv;
	}

	public SearchResultAdapter(ArrayList<CategoryInfo> results, Context context) {
		this.results = results;
		this.inflater = LayoutInflater.from(context);
		// The indexer reads the list as it is now; the list should be in its final order before
		// this adapter is built.
		this.indexer = new LetterIndexer(results);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// Refreshes at once so the list empties or fills as soon as the flag changes.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The data is kept while loading; only the count hides it.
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, and the row is then tagged with its holder.
			convertView = inflater.inflate(R.layout.item_area, null);
			holder = new ViewHolder();
			holder.group_tv = (TextView) convertView.findViewById(R.id.item_group_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.item_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (indexer.isFirstInSection(position)) {
			holder.group_tv.setVisibility(View.VISIBLE);
			// The section value is a character code cast to char, so a section of 65 shows "A".
			holder.group_tv.setText(String.valueOf((char) indexer.getSectionForPosition(position)));
		} else {
			// A recycled row may still show a header from its earlier position, so it is hidden
			// explicitly.
			holder.group_tv.setVisibility(View.GONE);
		}
		holder.content_tv.setText(results.get(position).getName());
		return convertView;
	}
}
