/*
 * Shows one lab report. initData takes the title, test number and report time from the Intent,
 * formats the time when it starts with "1", and requests the report by test number behind a
 * loading dialog. items starts empty to hold the results, and fillItemView writes one result's six
 * fields into a row view.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.ArrayList;

public class JianYanDetailActivity extends BaseActivity {

	// 标题栏
	private ImageView backButton;
	private TextView titleView;

	private TextView reportTimeView;
	LinearLayout itemContainer;

	private String testNo = "";
	Dialog loadingDialog;
	ArrayList<ReportItem> items;
	Handler handler = new ReportHandler(this);

	private String reportTime = "";

	@Override
	public void initViews() {
		backButton = (ImageView) findView(R.id.back_bt);
		titleView = (TextView) findView(R.id.title_tv);
		reportTimeView = (TextView) findView(R.id.report_time);
		itemContainer = (LinearLayout) findView(R.id.item_container);
	}

	@Override
	public void initData() {
		String title = getIntent().getStringExtra("title");
		testNo = getIntent().getStringExtra("testno");
		reportTime = getIntent().getStringExtra("time");
		// Only a non-empty time beginning with "1" is passed to DateUtils.formatDate; any other
		// value is shown as received.
		if (!StringUtils.isEmpty(reportTime) && reportTime.startsWith("1")) {
			reportTime = DateUtils
					.formatDate(DateUtils.DATE_FORMAT, reportTime);
		}
		reportTimeView.setText("报告时间：" + reportTime);
		titleView.setText(title);
		// The list is created fresh before the request, so it starts empty for each load.
		items = new ArrayList<ReportItem>();
		requestListData();
	}

	/**
	 * The row view must contain all six ids; a missing one makes findViewById return null and
	 * setText throw.
	 */
	private void fillItemView(View view, ReportItem d) {
		((TextView) view.findViewById(R.id.name)).setText(d.getName());
		((TextView) view.findViewById(R.id.result)).setText(d.getResult());
		((TextView) view.findViewById(R.id.unit)).setText(d.getUnit());
		((TextView) view.findViewById(R.id.reference)).setText(d.getReference());
		((TextView) view.findViewById(R.id.flag)).setText(d.getFlag());
		((TextView) view.findViewById(2131428366)).setText(d.getValue());
	}

	private void requestListData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据...");
		// The dialog is shown before the report call so it stays up for the whole wait; its
		// reference is kept in a field.
		loadingDialog.show();
		TeamApi.getReport(context, testNo, new ReportCallback(this));
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return 2130903272;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_bt:
			finish();
			break;
		}
	}
}
