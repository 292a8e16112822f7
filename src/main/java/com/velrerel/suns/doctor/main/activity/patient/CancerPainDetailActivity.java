/*
 * Displays one cancer pain assessment record passed in the Intent as a CancerPainInfo. initView
 * binds thirteen text views. initData either fills them or, when the extra is missing, shows a
 * failure toast and leaves the layout's own text in place. The views map in order to the check
 * time, the checking user and answers one to eleven.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.evaluate.entity.CancerPainInfo;

/**
 * 癌痛评估的详情界面
 * 
 */
public class CancerPainDetailActivity extends BaseActivity {
	/**
	 * fieldView1 and fieldView2 hold the check time and the checking user; fieldView3 through
	 * fieldView13 hold answers 1 to 11, so fieldViewN shows answer N-2.
	 */
	private TextView fieldView1, fieldView2, fieldView3, fieldView4, fieldView5, fieldView6, fieldView7, fieldView8, fieldView9, fieldView10,
			fieldView11, fieldView12, fieldView13;

	private CancerPainInfo cancerPainInfo;

	/**
	 * Only called with a non-null cancerPainInfo; each getter's value is written as it is, with no
	 * formatting.
	 */
	private void fillViews() {
		fieldView1.setText(cancerPainInfo.getCheckTime());
		fieldView2.setText(cancerPainInfo.getCheckUser());
		fieldView3.setText(cancerPainInfo.getAnswer1());
		fieldView4.setText(cancerPainInfo.getAnswer2());
		fieldView5.setText(cancerPainInfo.getAnswer3());
		fieldView6.setText(cancerPainInfo.getAnswer4());
		fieldView7.setText(cancerPainInfo.getAnswer5());
		fieldView8.setText(cancerPainInfo.getAnswer6());
		fieldView9.setText(cancerPainInfo.getAnswer7());
		fieldView10.setText(cancerPainInfo.getAnswer8());
		fieldView11.setText(cancerPainInfo.getAnswer9());
		fieldView12.setText(cancerPainInfo.getAnswer10());
		fieldView13.setText(cancerPainInfo.getAnswer11());
	}

	@Override
	public void initView() {
		initTitle();
		fieldView1 = (TextView) findView(R.id.cancerpain_detail_check_time_label);
		fieldView2 = (TextView) findView(R.id.cancerpain_detail_check_user_label);
		fieldView3 = (TextView) findView(R.id.cancerpain_detail_field3_label);
		fieldView4 = (TextView) findView(R.id.cancerpain_detail_field4_label);
		fieldView5 = (TextView) findView(R.id.cancerpain_detail_field5_label);
		fieldView6 = (TextView) findView(R.id.cancerpain_detail_field6_label);
		fieldView7 = (TextView) findView(R.id.cancerpain_detail_field7_label);
		fieldView8 = (TextView) findView(R.id.cancerpain_detail_field8_label);
		fieldView9 = (TextView) findView(R.id.cancerpain_detail_field9_label);
		fieldView10 = (TextView) findView(R.id.cancerpain_detail_field10_label);
		fieldView11 = (TextView) findView(R.id.cancerpain_detail_field11_label);
		fieldView12 = (TextView) findView(R.id.cancerpain_detail_field12_label);
		fieldView13 = (TextView) findView(R.id.cancerpain_detail_field13_label);
	}

	@Override
	public void initData() {
		// The title is set before the extra is read, so it appears even when the data is missing.
		titleText.setText("癌痛评估");
		cancerPainInfo = (CancerPainInfo) getIntent().getSerializableExtra("cancerPainInfo");
		// A missing extra is reported with a toast instead of filling the views, so the screen
		// stays open with the layout's own text.
		if (cancerPainInfo == null) {
			showToast("获取数据失败");
		} else {
			fillViews();
		}
	}

	@Override
	public void initListener() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_cancerpain;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_image:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public Context getContext() {
		return null;
	}
}
