/*
 * Shows a paged list of entries for the group passed as the "groupInfo" serializable extra.
 * reloadPage sets loadMode and pageIndex, loadGroups calls MyRequest.getGroupOrderNumbers, and
 * requestCallback posts the reply JSON (what 1) or the error text (what 2) to handler. The handler
 * parses the JSON into GroupInfo items, and updateList replaces or appends them. The first load
 * starts from initData, and pull-to-refresh and load-more call reloadPage again. The menu opens
 * ManageOrderNumberActivity for the same group id, and a row tap opens EditOrderNumberActivity.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGroupActivity extends BaseActivity {
	private ImageView backButton;

	private TextView titleText;
	private TextView rightText;
	private LinearLayout manageLayout;
	/**
	 * Read once in initData; its group id is used for every load and for the menu. It stays null
	 * if the extra cannot be read.
	 */
	private com.velrerel.suns.doctor.my.entity.GroupInfo groupInfo;

	Dialog loadingDialog;
	CustomListView listView;
	com.velrerel.suns.doctor.my.adapter.GroupOrderNumberAdapter adapter;
	ArrayList dataList;
	private String pageSize = "10";
	int pageIndex = 0;
	/**
	 * 0 replaces the adapter's rows and any other value appends; set in reloadPage before the
	 * request is sent.
	 */
	int loadMode = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String jsonStr = (String) msg.obj;
				// A parse failure is swallowed, and the indicators are still stopped below.
				try {
					Gson gson = new Gson();
					dataList = gson
							.fromJson(
									jsonStr,
									new TypeToken<ArrayList<com.velrerel.suns.doctor.my.entity.GroupInfo>>() {
									}.getType());
					updateList();
				} catch (Exception e) {
				}
				// Runs after success or a parse failure alike, so the list never stays in its
				// loading state.
				stopRefreshing(listView);
				break;
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				String messageStr = String.valueOf(msg.obj);
				showToast(messageStr);
				stopRefreshing(listView);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Example: a first load gives page 0, two load-mores give pages 1 and 2, and a refresh goes
	 * back to 0 with loadMode 0 so the rows are replaced.
	 */
	private void reloadPage(int orientation) {
		loadMode = orientation;
		if (orientation == 0) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		loadGroups();
	}

	private void stopRefreshing(final CustomListView listView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
		});
	}

	/**
	 * With 10 rows shown, a load-more of 10 gives 20 rows and a refresh of 10 gives 10.
	 */
	final void updateList() {
		if (loadMode == 0) {
			adapter.dataList.clear();
		}
		adapter.dataList.addAll(dataList);
		adapter.notifyDataSetChanged();
	}

	private void loadGroups() {
		// Any exception while starting the request, such as groupInfo being null, ends in the
		// toast asking the user to reopen the page instead of sending a request.
		try {
			loadingDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "获取数据中");
			loadingDialog.show();
			// This request takes the page index before the page size.
			com.velrerel.suns.doctor.my.request.MyRequest.getGroupOrderNumbers(context, String.valueOf(pageIndex),
					pageSize, groupInfo.getGroupId(),
					requestCallback);
		} catch (Exception e) {
			showToast("获取数据失败，请重新进入此页面");
		}
	}

	/**
	 * Forwards results to the handler so list and dialog work happens on the main thread.
	 */
	private com.velrerel.suns.doctor.utils.http.RequestCallback requestCallback = new RequestCallback() {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = element.toString();
			handler.sendMessage(message);
		}

		@Override
		public void onRequestFailure(String message) {
			Message handlerMessage = handler.obtainMessage();
			handlerMessage.obj = message;
			handlerMessage.what = 2;
			handler.sendMessage(handlerMessage);
		}

		@Override
		public void onRequestFinish() {
		}
	};

	@Override
	public void initView() {
		manageLayout = (LinearLayout) rootView.findViewById(R.id.layout_menu);
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
		rightText = (TextView) rootView.findViewById(R.id.txt);
		listView = (CustomListView) rootView.findViewById(R.id.group_list);
		adapter = new com.velrerel.suns.doctor.my.adapter.GroupOrderNumberAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		rightText.setText("管理排号");
		titleText.setText("我的排号组");
		try {
			// If the cast fails the trace is printed and groupInfo stays null, so the load below
			// ends in the catch in loadGroups.
			groupInfo = (com.velrerel.suns.doctor.my.entity.GroupInfo) getIntent()
					.getSerializableExtra("groupInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The only automatic load is here, not in onResume, so coming back to this screen does not
		// refresh it.
		reloadPage(0);
	}

	@Override
	public void initListener() {
		manageLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadPage(0);
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				reloadPage(1);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The tapped GroupInfo goes under the "orderNumberInfo" key for the edit screen.
				bundle.putSerializable("orderNumberInfo",
						(com.velrerel.suns.doctor.my.entity.GroupInfo) adapter.dataList
								.get(position));
				com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context,
						EditOrderNumberActivity.class, bundle);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.my_orderlist_layout;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.layout_menu:
			// Passes the group id under "groupId", the key ManageOrderNumberActivity reads with
			// getStringExtra.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("groupId", groupInfo.getGroupId());
			com.velrerel.suns.doctor.common.ActivityUtils.startActivityWithMap(context, ManageOrderNumberActivity.class,
					param);
			break;
		}
	}
}
