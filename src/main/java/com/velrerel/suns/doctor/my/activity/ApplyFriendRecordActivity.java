/*
 * A paged list of friend-apply records with pull-to-refresh and load-more. changePage sets the
 * mode and page number, loadRecords requests that page from TeamApi with RecordsCallback, and i()
 * merges dataList into the adapter. Mode 0 replaces the adapter's rows and any other mode appends.
 * Tapping a record opens a doctor or organisation detail screen, depending on the record's target
 * type.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.contact.adapter.ApplyRecordAdapter;
import com.velrerel.suns.doctor.contact.entity.ApplyRecord;
import com.velrerel.suns.doctor.main.activity.DoctorDetailActivity;
import com.velrerel.suns.doctor.main.activity.OrgerDetailActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyFriendRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	CustomListView listView;

	private ImageView backButton;
	private TextView titleView;
	ApplyRecordAdapter adapter;
	Dialog loadingDialog;
	protected ArrayList<ApplyRecord> dataList;
	/**
	 * 0 means refresh from the first page; any other value means load the next page, and i() then
	 * appends.
	 */
	int refreshMode = 0;
	/**
	 * Zero-based page number, sent to the server as text.
	 */
	int pageIndex = 0;
	private String pageSize = "10";
	private ApplyRecord selectedItem;
	Handler handler = new ApplyRecordHandler(this);

	@Override
	public void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.back);
		titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setText("");
		listView = (CustomListView) rootView.findViewById(R.id.recordlistview);
		adapter = new ApplyRecordAdapter(context);
		adapter.setShowState(true);
	}

	@Override
	public void initData() {
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnLoadListener(new LoadMoreListener2(this));
		listView.setOnRefreshListener(new RefreshListener2(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.reviews_list;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * 转页
	 * 
	 */
	void changePage(int mode) {
		// For example, on page 2, mode 1 moves to page 3 and mode 0 goes back to page 0.
		refreshMode = mode;
		if (refreshMode == 0) {
			pageIndex = 0;
		} else {
			pageIndex += 1;
		}
		loadRecords();
	}

	void stopRefresh(final CustomListView listView) {
		// The runnable is built from the activity alone, not from the listView argument, and runs
		// on the UI thread.
		runOnUiThread(new StopLoadingRunnable(this));
	}

	public final void showToast(final String text) {
		runOnUiThread(new ShowToastRunnable(this, text));
	}

	/**
	 * 加载记录
	 */
	private void loadRecords() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "");
		loadingDialog.show();
		TeamApi.getApplyRecords(context,
				"6", UserSession
						.getUser(context).getId(), String.valueOf(pageIndex),
				pageSize, new RecordsCallback(this));
	}

	/**
	 * 更新UI
	 */
	protected void i() {
		// dataList must be non-null; a refresh returning 10 records leaves the adapter with 10
		// rows, and a following load-more of 10 makes 20.
		if (refreshMode == 0) {
			adapter.list.clear();
		}

		adapter.list.addAll(dataList);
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

	@Override
	protected void onResume() {
		// 刷新最新的数据
		loadRecords();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List positions are one ahead of adapter indexes, so position 1 maps to the first record.
		selectedItem = adapter.list.get(arg2 - 1);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("", selectedItem.getTargetId());
		map.put("type", "123");
		map.put("state", selectedItem.getState());
		map.put("msg_id", selectedItem.getMsgId());
		// Target type "1" opens the doctor screen and "2" the organisation screen; an empty or
		// other type opens nothing.
		if (!StringUtils.isEmpty(selectedItem.getTargetType())) {
			if (selectedItem.getTargetType().equals("1")) {
				ActivityHelper.gotoNextActivity(context, DoctorDetailActivity.class, map);
			} else if (selectedItem.getTargetType().equals("2")) {
				ActivityHelper.gotoNextActivity(context, OrgerDetailActivity.class, map);
			}
		}
	}

}
