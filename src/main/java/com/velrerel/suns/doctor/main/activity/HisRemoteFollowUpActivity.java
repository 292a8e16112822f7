/*
 * Shows a follow-up history list for the user id passed in the launching intent. initData builds
 * the adapter, reads "user_id" and then starts the request. The request shows a loading dialog and
 * hands the reply to a FollowUpCallback bound to this activity. Results and item clicks are
 * handled by the handler, callback and listener objects created with this activity.
 */
package com.velrerel.suns.doctor.main.activity;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

public class HisRemoteFollowUpActivity extends BaseActivity {
	Handler handler = new FollowUpHandler(this);
	FollowUpAdapter adapter;
	private CustomListView listView;
	private ImageView backButton;
	private TextView titleView;
	private String userId="";
	ArrayList<FollowUpItem> followUpList;
	Dialog loadingDialog;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_history_follow_up;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_history_left_btn:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * A new loading dialog is created on every call and stored in the field, replacing the
	 * previous reference.
	 */
	private void submitData() {
		loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交数据...");
		loadingDialog.show();
		TeamApi.getFollowUpList(context,userId,new FollowUpCallback(this));
	}

	@Override
	public void initView() {
		listView = (CustomListView) findView(R.id.re_history_follow_up_list);
		backButton = (ImageView) findView(R.id.re_history_left_btn);
		titleView = (TextView) findView(R.id.re_history_title);
	}

	@Override
	public void initData() {
		titleView.setText("");
		adapter = new FollowUpAdapter(context);
		listView.setAdapter(adapter);
		// Read after the adapter is attached, so the list exists before any data can arrive. If
		// the intent has no "user_id", userId becomes null and is passed to the request as is.
		userId= getIntent().getStringExtra("user_id");
		submitData();
	}
	
	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new FollowUpItemClickListener(this));
	}
}
