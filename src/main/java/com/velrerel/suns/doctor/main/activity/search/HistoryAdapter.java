/*
 * Adapter for search history rows. Each row shows a keyword from the public data list. The row's
 * delete view reports the row position to an OnDeleteListener. The adapter removes nothing itself,
 * so the listener or caller must change data and call notifyDataSetChanged.
 */
package com.velrerel.suns.doctor.main.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

import java.util.ArrayList;

/**
 * 搜索历史: 每行一个关键词, 向左滑出的"删除"交给 OnDeleteListener
 */
public class HistoryAdapter extends BaseAdapter {

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	/**
	 * Public and filled by the caller; getCount and getView read it directly.
	 */
	public ArrayList<String> data = new ArrayList<String>();
	private Context context;
	/**
	 * Optional; when it is unset, delete clicks are ignored.
	 */
	private OnDeleteListener onDeleteListener;

	public HistoryAdapter(Context context) {
		this.context = context;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so only a missing convertView is inflated.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_history, null);
		}
		((TextView) convertView.findViewById(R.id.tv_history_keyword)).setText(data.get(position));
		// The click listener is set again on each bind because a recycled row can show a different
		// position; the final position captured here is the current one.
		convertView.findViewById(R.id.tv_history_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					// Passes the index into data at bind time, not the keyword.
					onDeleteListener.onDelete(position);
				}
			}
		});
		return convertView;
	}
}
