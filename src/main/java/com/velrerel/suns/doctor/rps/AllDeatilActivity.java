/*
 * Shows every patient plan of the check type and group number read from shared preferences,
 * grouped as upcoming, finished and unfinished. fetchData sends the request, and AllDetailCallback
 * stores the returned list in plans and posts an empty message. AllDetailHandler then runs
 * sortPlans, which reorders plans and copies the list and its three groups into the adapter.
 * Tapping a row opens EditRpsUserActivity in edit mode with that plan, but only when the launching
 * intent passed power "2". onRestart fetches again, so the list picks up changes made on that
 * screen.
 */
package com.velrerel.suns.doctor.rps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.utils.SPUtils;

import java.util.ArrayList;

public class AllDeatilActivity extends BaseActivity {
	
	private ImageView backButton;
	private TextView titleText;
	private ListView listView;
	AllDetailAdapter adapter;
	
	private String chkType;
	private String groupNum;
	
	/**
	 * Set from the intent extra in initData and null when the extra is absent; the item click uses
	 * "2".equals, so null simply disables editing.
	 */
	String power="";
	
	ArrayList<RpsPlan> plans;
	/**
	 * Created with the activity, so sortPlans runs on the activity's thread whichever thread
	 * delivers the callback.
	 */
	Handler handler = new AllDetailHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_button:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void fetchData(){
		showLoading("加载数据中...");
		// Uses the same user id, check type and group number each time; the callback replaces
		// plans with the fresh result.
		PermissionRequester.getGroupPlans(context, UserSession.getUserId(context), chkType, groupNum, new AllDetailCallback(this));
	}

	@Override
	public void initView() {
		backButton = (ImageView)findView(R.id.common_back_button);
		titleText = (TextView)findView(R.id.common_title_text);
		listView = (ListView)findView(R.id.group_detail_listview);
	}

	@Override
	public void initData() {
		chkType = (String)SPUtils.get(context, "chk_type", "");
		groupNum = (String)SPUtils.get(context, "group_num", "");
		power = getIntent().getStringExtra("power");
		titleText.setText(groupNum+"-所有患者");
		plans = new ArrayList<RpsPlan>();
		adapter = new AllDetailAdapter(context);
		listView.setAdapter(adapter);
		fetchData();
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AllDetailItemClickListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_group_rps_detail;
	}
	
	/**
	 * 按计划时间、是否完成把计划分成三组，依次排列后交给适配器
	 */
	final void sortPlans() {
		int len = plans.size();
		ArrayList<RpsPlan> antherplans = new ArrayList<RpsPlan>();
		ArrayList<RpsPlan> antherplans2 = new ArrayList<RpsPlan>();
		//计划未完成的
		ArrayList<RpsPlan> nottoplans = new ArrayList<RpsPlan>();
		if (len > 0) {
			// Plans with a time greater than this mark form the first group whatever their counts;
			// the rest are split by whether total count equals done count.
			long mark = DateUtils.getOffsetTime(1);
			for (int i = 0; i < len; i++) {
				RpsPlan plan = plans.get(i);
				long time = Long.parseLong(plan.getTime()); //计划时间（秒）
				if (time > mark) {
					antherplans.add(plan);
				} else {
					if(plan.getTotalCount().equals(plan.getDoneCount())){//计划完成的
						antherplans2.add(plan);
					}else{//计划未完成的
						nottoplans.add(plan);
					}
				}
			}
			// Rebuilt in group order, keeping each group's original order; allPlans is filled from
			// this list, and onItemClick looks positions up in allPlans.
			plans.clear();
			plans.addAll(antherplans);
			plans.addAll(antherplans2);
			plans.addAll(nottoplans);
		}
		// The lists are cleared before refilling. With no plans they end up empty.
		adapter.allPlans.clear();
		adapter.allPlans.addAll(plans);
		adapter.recentPlans.clear();
		adapter.finishedPlans.clear();
		adapter.unfinishedPlans.clear();
		adapter.recentPlans.addAll(antherplans);
		adapter.finishedPlans.addAll(antherplans2);
		adapter.unfinishedPlans.addAll(nottoplans);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		fetchData();
	}

	/** 计划到了: 分组排列 */
	static class AllDetailHandler extends Handler {
		private final AllDeatilActivity activity;

		AllDetailHandler(AllDeatilActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.sortPlans();
		}
	}

	static class AllDetailCallback extends PermissionRequester.Callback<AllDeatilActivity> {
		AllDetailCallback(AllDeatilActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			// Replaces the list rather than adding to it, so a refetch from onRestart does not
			// duplicate rows.
			activity.plans = PermissionRequester.list(data, RpsPlan.class);
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** 有叫号权限 (power "2") 时点计划进入修改 */
	static class AllDetailItemClickListener implements AdapterView.OnItemClickListener {
		private final AllDeatilActivity activity;

		AllDetailItemClickListener(AllDeatilActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if ("2".equals(activity.power)) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "edit");
				// position indexes allPlans, which sortPlans fills in the same upcoming, finished,
				// unfinished order.
				bundle.putSerializable("rpsinfo", activity.adapter.allPlans.get(position));
				ActivityHelper.gotoNextActivitySerializable(activity, EditRpsUserActivity.class, bundle);
			}
		}
	}
}
