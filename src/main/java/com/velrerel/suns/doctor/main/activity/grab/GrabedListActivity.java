/*
 * Shows the current user's grabbed orders in a paged pull-to-refresh list. requestData shows a
 * loading dialog and asks TeamApi for one page of pageSize rows at pageNumber for the session's
 * user id, passing a GrabedListCallback bound to this activity. onResume sends that request every
 * time the screen comes back. updateList merges grabItems into the adapter and clears it first
 * when loadMode is 0, so loadMode and pageNumber must agree on whether a page replaces the list or
 * extends it.
 */
package com.velrerel.suns.doctor.main.activity.grab;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.GrabOrder;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

/**
 * 已抢单列表界面
 * 
 */
public class GrabedListActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backButton;
	private FrameLayout emptyLayout;

	com.velrerel.suns.doctor.main.adapter.GrabListAdapter grabAdapter;

	CustomListView listView;
	/**
	 * 0 means the next page replaces the list; any other value means it is appended.
	 */
	int loadMode;
	/**
	 * Package-private, so other classes in this package can assign the page that updateList
	 * merges; it must be non-null when updateList runs.
	 */
	ArrayList<GrabOrder> grabItems;
	Dialog loadingDialog;
	private String pageSize = "10";
	int pageNumber = 0;
	Handler handler = new GrabedListHandler(this);

	/**
	 * Mode 0 restarts at page 0 and anything else advances one page (pageNumber 2 becomes 3), then
	 * a request is sent for that page.
	 */
	private void changeLoadMode(int loadMode) {
		this.loadMode = loadMode;
		if (this.loadMode == 0) {
			pageNumber = 0;
		} else {
			pageNumber++;
		}
		requestData();
	}

	private void finishRefresh(final CustomListView listView) {
		runOnUiThread(new GrabedRefreshDoneRunnable(this, listView));
	}

	public void showMessage(final String message) {
		runOnUiThread(new GrabedMessageRunnable(this, message));
	}

	private void requestData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		TeamApi.getGrabbedList(context, UserSession.getInstance(context).getUserId(), pageSize, String.valueOf(pageNumber), new GrabedListCallback(this));
	}

	@Override
	public void initView() {
		grabAdapter = new com.velrerel.suns.doctor.main.adapter.GrabListAdapter(context);
		backButton = (ImageView) rootView.findViewById(R.id.back_image);
		listView = (CustomListView) rootView.findViewById(R.id.grap_list_activity_listview);
		titleView = (TextView) rootView.findViewById(R.id.title_text);
		emptyLayout = (FrameLayout) rootView.findViewById(R.id.grap_list_activity_empty_layout);
		listView.setAdapter(grabAdapter);
	}

	@Override
	public void initData() {
		titleView.setText("已抢单");
		emptyLayout.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new GrabedItemClickListener(this));
		listView.setOnRefreshListener(new GrabedRefreshListener(this));
		listView.setOnLoadListener(new GrabedLoadListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_grap_list;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * With loadMode 0 the adapter is emptied first, so refreshing with 10 rows leaves exactly
	 * those 10 rows; otherwise they are added after the existing rows.
	 */
	protected void updateList() {
		if (loadMode == 0) {
			grabAdapter.dataList.clear();
		}
		grabAdapter.dataList.addAll(grabItems);
		grabAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GrabListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GrabListActivity");
		MobclickAgent.onResume(this);
		// Requests the current pageNumber with the current loadMode, which are page 0 and mode 0
		// on first display.
		requestData();
	}
}
