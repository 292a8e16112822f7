/*
 * Shows the recovery plan menu and turns a tap on a plan row into a launch of
 * RecoveryPlanAddActivity carrying a "planType" int extra. Setup is split across the
 * setCurrentActivityResource, iniView, initListener and initData overrides. initListener and
 * initData use the views that iniView looks up, so iniView has to run first. onResume and onPause
 * bracket the visible period with Umeng page and session tracking.
 */
package com.velrerel.suns.doctor.main.activity.patient.plan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;

/**
 * RecoveryPlanActivity<br>
 * 康复计划
 */
public class RecoveryPlanActivity extends BaseActivity {

	private ImageView iv_title_back;
	private TextView tv_title_title;
	private RelativeLayout rlNormal,rlTime,rlIll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecoveryPlanActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onResume so the start and end calls pair up.
		MobclickAgent.onPageEnd("RecoveryPlanActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch(v.getId()){
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.rl_normal:	//常规计划
			bundle = new Bundle();
			bundle.putInt("planType", RecoveryPlanAddActivity.PLAN_TYPE_NORMAL);
			ActivityHelper.gotoNextActivitySerializable(context, RecoveryPlanAddActivity.class,bundle);
			break;
		case R.id.rl_time:		//时效计划
			bundle = new Bundle();
			bundle.putInt("planType", RecoveryPlanAddActivity.PLAN_TYPE_TIME);
			ActivityHelper.gotoNextActivitySerializable(context, RecoveryPlanAddActivity.class,bundle);
			break;
		default:
			break;
		}
	}
	@Override
	public int setCurrentActivityResource() {
		return R.layout.recovery_plan_activity;
	}
	@Override
	public void iniView() {
		iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) parentView.findViewById(R.id.tv_title_title);
		rlNormal = (RelativeLayout) parentView.findViewById(R.id.rl_normal);
		rlTime = (RelativeLayout) parentView.findViewById(R.id.rl_time);
		rlIll = (RelativeLayout) parentView.findViewById(R.id.rl_ill);
	}


	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		rlNormal.setOnClickListener(this);
		rlTime.setOnClickListener(this);
		rlIll.setOnClickListener(this);
	}


	@Override
	public void initData() {
		tv_title_title.setText("康复计划");
	}


	@Override
	public Context getCurrentContext() {
		return this;
	}
}
