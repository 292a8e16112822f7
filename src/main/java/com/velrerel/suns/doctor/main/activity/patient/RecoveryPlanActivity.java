/*
 * Displays the recovery plan layout, whose only wiring is a back button that closes the screen.
 * initData loads nothing.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;

public class RecoveryPlanActivity extends BaseActivity {

	private ImageButton recovery_plan_btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public int setCurrentActivityResource() {
		return R.layout.recovery_plan_activity;
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}

	/**
	 * 初始化布局
	 */
	@Override
	public void iniView() {
		recovery_plan_btn_back=(ImageButton)parentView.findViewById(R.id.recovery_plan_btn_back);
	}

	@Override
	public void initListener() {
		recovery_plan_btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {


	}
	/**
	 * Clicks reach this method through the listener set in initListener. Any id other than the
	 * back button is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.recovery_plan_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
