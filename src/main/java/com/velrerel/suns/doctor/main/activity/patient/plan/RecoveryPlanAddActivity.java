/*
 * Confirms adding a plan of the type chosen on the previous screen, then opens the matching
 * editor. initData reads the "planType" extra into planType, and onClick later uses that field to
 * pick NormalPlanActivity or TimePlanActivity.
 */
package com.velrerel.suns.doctor.main.activity.patient.plan;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;

public class RecoveryPlanAddActivity extends BaseActivity {
	
	/**
	 * Both values arrive as the "planType" int extra sent by RecoveryPlanActivity.
	 */
	public static final int PLAN_TYPE_NORMAL = 1001;		//常规计划
	public static final int PLAN_TYPE_TIME = 1002;			//时效计划	

	private ImageView iv_title_back, ivPlanTypeSrc;
	private TextView tv_title_title;
	private Button btnAdd;
	
	private int planType;

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_plan_add;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void iniView() {
		iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) parentView.findViewById(R.id.tv_title_title);
		ivPlanTypeSrc = (ImageView) parentView.findViewById(R.id.iv_plan_type_src);
		btnAdd = (Button) parentView.findViewById(R.id.btn_add);
	}

	@Override
	public void initData() {
		tv_title_title.setText("新添计划");

		// Falls back to PLAN_TYPE_NORMAL when the key is absent.
		planType = getIntent().getExtras().getInt("planType", PLAN_TYPE_NORMAL);

		// Any value other than PLAN_TYPE_NORMAL shows the time-plan image, e.g. 1002 or an unknown
		// 0.
		ivPlanTypeSrc.setImageResource(planType == PLAN_TYPE_NORMAL ? R.drawable.plan_normal : R.drawable.plan_time);
	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.btn_add:
			Class<?> clazz;	
			switch(planType){
			case PLAN_TYPE_NORMAL:
				clazz = NormalPlanActivity.class;
				break;
			case PLAN_TYPE_TIME:
				clazz = TimePlanActivity.class;
				break;
			default:
				// Unknown types open the normal editor, matching the default used when the extra
				// is missing.
				clazz = NormalPlanActivity.class;
				break;
			}
			ActivityHelper.gotoNextActivity(context, clazz, null);
			// Finishing after the launch takes this confirmation step off the back stack, so
			// leaving the editor returns to the plan menu.
			finish();
			break;
		default:
			break;
		}
	}
}
