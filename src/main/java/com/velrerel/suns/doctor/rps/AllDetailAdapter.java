/*
 * Adapter whose rows come from allPlans; each row's state label comes from looking the plan up in
 * recentPlans and finishedPlans. All four lists are public and filled directly by callers.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.common.DateUtils;

import java.util.ArrayList;

/** 组里所有患者的计划, 依次为近期的, 已完成的, 未完成的 */
public class AllDetailAdapter extends BaseAdapter {

	/**
	 * The rows shown; the other three lists only decide each row's label.
	 */
	public ArrayList<RpsPlan> allPlans = new ArrayList<RpsPlan>();
	public ArrayList<RpsPlan> recentPlans = new ArrayList<RpsPlan>();
	public ArrayList<RpsPlan> finishedPlans = new ArrayList<RpsPlan>();
	public ArrayList<RpsPlan> unfinishedPlans = new ArrayList<RpsPlan>();
	private final Context context;

	public AllDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return allPlans.size();
	}

	@Override
	public Object getItem(int position) {
		return allPlans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; every text below is rewritten, so nothing stale shows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_rps_all_detail, null);
		}
		// contains uses equals, which RpsPlan does not override, so a label matches only if the
		// same object is in that list; recent wins over finished, and anything else is unfinished.
		RpsPlan plan = allPlans.get(position);
		((TextView) convertView.findViewById(R.id.plan_name)).setText(plan.getName());
		((TextView) convertView.findViewById(R.id.plan_time)).setText(DateUtils.formatTime("yyyy-MM-dd HH:mm",
				plan.getTime()));
		((TextView) convertView.findViewById(R.id.plan_count)).setText(plan.getDoneCount() + "/"
				+ plan.getTotalCount() + "次");
		((TextView) convertView.findViewById(R.id.plan_state)).setText(recentPlans.contains(plan) ? "近期"
				: finishedPlans.contains(plan) ? "已完成" : "未完成");
		return convertView;
	}
}
