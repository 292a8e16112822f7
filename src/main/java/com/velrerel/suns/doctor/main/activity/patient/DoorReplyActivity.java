/*
 * Lists door-to-door consultation applications for the logged-in user in a paged pull-to-refresh
 * list. requestData shows a loading dialog and asks TeamApi for one page, passing a
 * DoorReplyListCallback bound to this activity. onResume sends that request every time the screen
 * comes back. updateList merges items into the adapter and replaces or extends it according to
 * loadMode. Tapping a row opens DoorReplyItemContentActivity with that row's PatientInfo.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.PatientInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

/**
 * 上门会诊申请界面
 * 
 * 
 */
public class DoorReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView titleView;
	private ImageView backButton;
	com.velrerel.suns.doctor.main.adapter.DoorReplyAdapter doorReplyAdapter;
	CustomListView listView;

	/**
	 * Public, so other classes can supply the latest page; updateList requires it to be non-null.
	 */
	public ArrayList<PatientInfo> items;
	Dialog loadingDialog;

	private String pageSize = "10";
	/**
	 * Zero-based page index sent as a string; pageSize stays fixed at 10 rows.
	 */
	int pageNumber = 0;
	int loadMode;

	@SuppressLint("HandlerLeak")
	Handler handler = new DoorReplyHandler(this);

	/**
	 * 改变加载模式
	 * 
	 * @param mode
	 *            0为刷新，其他为加载下一页
	 */
	private void changeLoadMode(int mode) {
		// For example, after two load-more calls pageNumber is 2; a refresh resets it to 0, and
		// the next updateList clears the adapter.
		this.loadMode = mode;
		if (this.loadMode == 0) {
			pageNumber = 0;
		} else {
			pageNumber++;
		}
		requestData();
	}

	/**
	 * 结束刷新动作
	 * 
	 * @param listView
	 *            刷新的列表
	 */
	private void finishRefresh(final CustomListView listView) {
		runOnUiThread(new DoorReplyRefreshDoneRunnable(this, listView));
	}

	/**
	 * 拉取数据
	 */
	private void requestData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
		loadingDialog.show();
		// The arguments go in this order: page size, page number, then user id.
		TeamApi.getDoorReplyList(context, pageSize, String.valueOf(pageNumber), UserSession.getInstance(context).getUserId(), new DoorReplyListCallback(this));
	}

	/**
	 * 更新界面数据
	 * 
	 */
	final void updateList() {
		// In refresh mode the old rows are dropped first, so the adapter ends up with only the new
		// page.
		if (loadMode == 0) {
			doorReplyAdapter.dataList.clear();
		}
		doorReplyAdapter.dataList.addAll(items);
		doorReplyAdapter.notifyDataSetChanged();
	}

	@Override
	public void initView() {
		titleView = (TextView) rootView.findViewById(R.id.title_title_text);
		doorReplyAdapter = new com.velrerel.suns.doctor.main.adapter.DoorReplyAdapter(context, 1001);
		backButton = (ImageView) findViewById(R.id.title_back_image);
		listView = (CustomListView) findViewById(R.id.door_reply_activity_listview);
		listView.setAdapter(doorReplyAdapter);
	}

	@Override
	public void initData() {
		titleView.setText("上门会诊申请");
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new DoorReplyRefreshListener(this));
		listView.setOnLoadListener(new DoorReplyLoadListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_door_reply;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setAdapter(doorReplyAdapter);
	}

	/**
	 * 跳转到上门会诊申请的详情界面
	 * 
	 * @param parent
	 *            列表
	 * @param view
	 *            ListView的Item的视图
	 * @param position
	 *            位置
	 * @param id
	 *            id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The row index is shifted down by one: tapping position 1 sends dataList index 0, and
		// position 3 sends index 2.
		bundle.putSerializable("patientInfo", doorReplyAdapter.dataList.get(position - 1));
		ActivityHelper.gotoNextActivitySerializable(context, DoorReplyItemContentActivity.class, bundle);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppcationRecordActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AppcationRecordActivity");
		MobclickAgent.onResume(this);
		// Reloads with the current pageNumber and loadMode, which are page 0 and mode 0 on first
		// display.
		requestData();
	}
}
