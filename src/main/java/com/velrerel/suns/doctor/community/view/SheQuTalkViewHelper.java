/*
 * Singleton helper for the community talk tab. initView stores the fragment's activity as the
 * Context, finds the talk ListView in the given view, and attaches a click listener and an
 * adapter. The adapter always shows ten rows inflated from one layout, reusing recycled rows. Item
 * clicks currently do nothing.
 */
package com.velrerel.suns.doctor.community.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velrerel.suns.doctor.R;

public class SheQuTalkViewHelper implements AdapterView.OnItemClickListener {

	private Fragment fragment;
	private Context context;

	private static SheQuTalkViewHelper viewHelper;
	private ListView shequ_talk_ll;

	/**
	 * A single instance serves every caller. Calling initView again rebinds it to the newest
	 * fragment and view.
	 */
	public static synchronized SheQuTalkViewHelper getInstance() {
		if (viewHelper == null) {
			viewHelper = new SheQuTalkViewHelper();
		}
		return viewHelper;
	}

	private SheQuTalkViewHelper() {
	}

	/**
	 * 设置数据
	 */
	@SuppressLint("NewApi")
	public void initView(View view, Fragment fragment) {
		this.fragment = fragment;
		// The Context must be assigned before setAdapter, because the adapter's getView inflates
		// rows with it. The fragment must also be attached, or getActivity() returns null.
		context = this.fragment.getActivity();
		shequ_talk_ll = (ListView) view.findViewById(R.id.shequ_talk_ll);
		shequ_talk_ll.setOnItemClickListener(this);
		shequ_talk_ll.setAdapter(new MyListAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed at ten, independent of any data.
			return 10;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.shequ_talk_list_item, null);
			}
			return convertView;
		}

	}

}
