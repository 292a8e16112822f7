/*
 * Lists the posts of the doctor named by the "doctorId" extra in a pull-to-refresh list that pages
 * ten items at a time. refreshPage records the mode and picks the page, and loadForums shows a
 * dialog and requests that page through loadCallback. bindForums merges the loaded forums into the
 * adapter, replacing the rows on a refresh and appending them on load-more.
 */
package com.velrerel.suns.doctor.community.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.community.adapter.CollectionAdapter2;
import com.velrerel.suns.doctor.community.api.CommunityApi;
import com.velrerel.suns.doctor.community.bean.ArticleItem;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

public class HisForumActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	CustomListView listView;
	CollectionAdapter2 adapter;
	ArrayList<ArticleItem> forums;
	Dialog loadingDialog;
	/**
	 * refreshMode starts at 0, so the first load from initData, which bypasses refreshPage, is
	 * bound as a refresh.
	 */
	int refreshMode, pageNo = 0;
	private String doctorId, pageSize = "10";
	Handler handler = new HisForumHandler(this);
	private RequestCallback loadCallback = new HisForumCallback(this);

	private void refreshPage(int flag) {
		// Example: starting from page 0, two calls with flag 1 give pageNo 2, and a call with flag
		// 0 resets it to 0.
		if ((refreshMode = flag) == 0)
			pageNo = 0;
		else
			pageNo++;
		loadForums();
	}

	/**
	 * Both helpers cast context to Activity to post their runnables to the UI thread.
	 */
	private void finishLoad(final CustomListView view) {
		((Activity) context).runOnUiThread(new HisForumLoadRunnable(this, view));
	}

	public void showMessage(final String message) {
		((Activity) context).runOnUiThread(new HisForumToastRunnable(this, message));
	}

	/**
	 * 加载帖子
	 */
	private void loadForums() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		CommunityApi.getDoctorForums(context, doctorId,
				String.valueOf(pageNo), pageSize, loadCallback);
	}

	@Override
	public void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.title);
		backButton = (ImageView) rootView.findViewById(R.id.back);
		listView = (CustomListView) rootView.findViewById(R.id.collection_list);
	}

	@Override
	public void initData() {
		doctorId = getIntent().getStringExtra("doctorId");
		titleView.setText("医生帖子");
		adapter = new CollectionAdapter2(context);
		listView.setAdapter(adapter);
		loadForums();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new HisForumItemClickListener(this));
		listView.setOnLoadListener(new HisForumLoadListener(this));
		listView.setOnRefreshListener(new HisForumRefreshListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.c_activity_collection;
	}

	@Override
	public Context getContext() {
		return this;
	}

	protected void bindForums() {
		if (refreshMode == 0)
			adapter.dataList.clear();
		// On a refresh the old rows were cleared just above, so page 0 replaces the list, while
		// load-more appends after the existing rows.
		adapter.dataList.addAll(forums);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
