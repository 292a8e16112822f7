/*
 * Lets the user change a patient's therapy status to one of two options and save it. initData
 * reads the user id and the current status from the Intent and preselects the matching option.
 * Tapping either option row calls selectOption, which keeps the two radios exclusive and records
 * "1" or "2". The submit text sends the status through TeamApi.updateTherapyStatus only when both
 * the status and the user id are non-empty.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

/**
 * 修改疗养的状态的
 * 
 * 
 */
public class EditUserStausActivity extends BaseActivity {
	private TextView titleView, submitView;
	private ImageView backButton;
	/** 用户的id号码和疗养状态 */
	private String userId, therapyStatus = "";
	private RelativeLayout option1Layout, option2Layout;
	private RadioButton option1Radio, option2Radio;
	Dialog loadingDialog;

	/**
	 * 选择其中的一个状态，"1"或"2"
	 * 
	 * @param radioButton
	 *            radioButton
	 */
	private void selectOption(RadioButton radioButton) {
		// The radios are set by hand here, so each branch sets both of them; any other button
		// leaves the state unchanged.
		if (radioButton == option1Radio) {
			option1Radio.setChecked(true);
			option2Radio.setChecked(false);
			therapyStatus = "1";// 修改状态值
		} else if (radioButton == option2Radio) {
			option1Radio.setChecked(false);
			option2Radio.setChecked(true);
			therapyStatus = "2";// 修改状态值
		}
	}

	/**
	 * 请求修改状态
	 */
	private void saveStatus() {
		loadingDialog = DialogUtils.createLoadingDialog(this, "正在保存数据");
		loadingDialog.show();
		TeamApi.updateTherapyStatus(context, userId, therapyStatus, new EditStatusCallback(this));
	}

	@Override
	public void initView() {
		submitView = (TextView) findView(R.id.title_submit_text);
		backButton = (ImageView) findView(R.id.title_back_image);
		titleView = (TextView) findView(R.id.title_title_text);
		option1Layout = (RelativeLayout) findView(R.id.edit_user_status_therapy_layout);
		option2Layout = (RelativeLayout) findView(R.id.edit_user_status_nospecial_layout);
		option1Radio = (RadioButton) findView(R.id.edit_user_status_therapy_radio);
		option2Radio = (RadioButton) findView(R.id.edit_user_status_nospecial_radio);
	}

	@Override
	public void initData() {
		titleView.setText("当前状态");
		submitView.setText("完成");
		userId = getIntent().getStringExtra("user_id");
		therapyStatus = getIntent().getStringExtra("therapy");
		// Only "1" and "2" preselect a radio; any other non-empty value is kept as therapyStatus
		// with neither option checked.
		if (!StringUtils.isEmpty(therapyStatus)) {
			if (therapyStatus.equals("1")) {
				selectOption(option1Radio);
			} else if (therapyStatus.equals("2")) {
				selectOption(option2Radio);
			}
		}
	}

	@Override
	public void initListener() {
		option1Layout.setOnClickListener(this);
		option2Layout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_user_status;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		case R.id.edit_user_status_therapy_layout:
			selectOption(option1Radio);
			break;
		case R.id.edit_user_status_nospecial_layout:
			selectOption(option2Radio);
			break;
		case R.id.title_submit_text:
			// The status is checked before the user id, so with both missing only the
			// choose-status toast appears.
			if (!StringUtils.isEmpty(therapyStatus)) {
				if (!StringUtils.isEmpty(userId)) {
					saveStatus();
				} else {
					showToast("用户id没有拿到");
				}
			} else {
				showToast("请选择状态");
			}
			break;
		default:
			break;
		}
	}

}
