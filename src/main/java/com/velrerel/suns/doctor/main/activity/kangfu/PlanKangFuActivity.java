/*
 * Shows one official rehabilitation plan passed in through the launching Intent. initData reads a
 * KangFuPlanModel from the extras and fills the name, formatted date and content views. The back
 * image finishes the activity, and pause and resume report the page to the analytics agent.
 */
package com.velrerel.suns.doctor.main.activity.kangfu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.main.entity.KangFuPlanModel;

/** 官方康复计划详情界面 */
public class PlanKangFuActivity extends BaseActivity {
	private TextView titleView;
	private TextView contentView;
	private TextView nameView;
	private TextView dateView;
	private ImageView backButton;

	private KangFuPlanModel planModel;
	private String content, planName, planDate;

	@Override
	public void initView() {
		backButton = (ImageView) findView(R.id.title_back_image);
		nameView = (TextView) findView(R.id.plan_kangfu_activity_name_text);
		titleView = (TextView) findView(R.id.title_title_text);
		dateView = (TextView) findView(R.id.plan_kangfu_activity_date_text);
		contentView = (TextView) findView(R.id.plan_kangfu_activity_content_text);
	}

	@Override
	public void initData() {
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		// The Intent must carry a KangFuPlanModel under this key; a missing extras bundle or model
		// makes the following getters throw.
		planModel = (KangFuPlanModel) bundle.getSerializable("kangFuPlanModle");
		planName = planModel.getName();
		content = planModel.getContent();
		planDate = planModel.getDate();
		titleView.setText("官方康复计划");
		nameView.setText(planName);
		// Only the year-month-day part is shown, using the pattern passed to DateUtils.
		dateView.setText(DateUtils.formatDate("yyyy-MM-dd", planDate));
		// Two full-width spaces indent the first line of the content paragraph.
		contentView.setText("　　" + content);
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_plan_kangfu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("PlanKangFuActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("PlanKangFuActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
