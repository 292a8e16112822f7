/*
 * Adapter for queue rows from the public dataList; each row's state label depends on the plan
 * status and on power. changeStatus sends a new status for one plan in the group given to
 * setGroup, and on success reports the row position and status to the listener.
 */
package com.velrerel.suns.doctor.rps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.ArrayList;

/** 排队的患者; changeStatus 把一位患者的叫号状态交给服务器, 成功后告诉 QueueStatusListener */
public class RpsPlanAdapter extends BaseAdapter {

	public ArrayList<RpsPlan> dataList = new ArrayList<RpsPlan>();
	private final Context context;
	/**
	 * Only "2" changes the label of waiting rows, to "点击就诊".
	 */
	private final String power;
	private QueueStatusListener statusListener;
	/**
	 * Empty until setGroup is called; changeStatus sends whatever values are set at that moment.
	 */
	private String chkType = "";
	private String groupNum = "";

	public RpsPlanAdapter(Context context, String power) {
		this.context = context;
		this.power = power;
	}

	public void setStatusListener(QueueStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public void setGroup(String chkType, String groupNum) {
		this.chkType = chkType;
		this.groupNum = groupNum;
	}

	/**
	 * Example: 35 becomes "35岁".
	 */
	public void setAgeText(TextView textView, int age) {
		textView.setText(age + "岁");
	}

	/** 没有患者时什么也不做 */
	public void changeStatus(final int type, final int position, final String status, RpsPlan plan) {
		if (plan == null) {
			return;
		}
		PermissionRequester.changeStatus(context, UserSession.getUserId(context), chkType, groupNum, plan.getId(),
				status, new RequestCallback() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestSuccess(JsonElement data) {
						if (statusListener != null) {
							// Example: position 2 with status "3" gives "2---3"; type is passed
							// through unchanged.
							statusListener.onStatusChanged(position + "---" + status, type);
						}
					}

					@Override
					public void onRequestFailure(String message) {
						// On failure the listener is not told, so the row keeps its old state.
						ToastUtils.show(context, message);
					}

					@Override
					public void onRequestFinish() {
					}
				});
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_rps_plan, null);
		}
		RpsPlan plan = dataList.get(position);
		((TextView) convertView.findViewById(R.id.plan_name)).setText(plan.getName());
		// DateUtils.format with PATTERN_AGE must yield digits; otherwise Integer.parseInt throws
		// NumberFormatException and the row cannot be built.
		setAgeText((TextView) convertView.findViewById(R.id.plan_age),
				Integer.parseInt(DateUtils.format(DateUtils.PATTERN_AGE, plan.getBirthday())));
		((TextView) convertView.findViewById(R.id.plan_time)).setText(DateUtils.formatTime(
				DateUtils.HOUR_MINUTE_PATTERN, plan.getTime()));
		// Checks in order: "1" in progress, "3" done, "4" skipped; any other status, null
		// included, shows "点击就诊" when power is "2", otherwise "等待中".
		String status = plan.getStatus();
		((TextView) convertView.findViewById(R.id.plan_state)).setText("1".equals(status) ? "就诊中"
				: "3".equals(status) ? "已完成" : "4".equals(status) ? "过号" : "2".equals(power) ? "点击就诊" : "等待中");
		return convertView;
	}
}
