/*
 * Shows a paged list of order-number entries for the group named by the "groupId" intent extra,
 * and offers a popup menu that leads to the temp-order or create-order screens. Each load runs
 * reloadPage, then loadOrderNumbers, then MyRequest.getOrderNumbers with requestCallback, which
 * posts the reply JSON or the error text to handler. The handler parses the JSON into dataList,
 * and updateList then replaces or extends the adapter's rows. reloadPage must set refreshMode and
 * pageIndex before the request goes out, because updateList reads refreshMode only when the reply
 * arrives. Tapping a row opens OrderNumberContentActivity for that entry.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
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
import com.velrerel.suns.doctor.my.entity.OrderNumberInfo;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageOrderNumberActivity extends BaseActivity {
	CustomListView listView;
	com.velrerel.suns.doctor.my.adapter.OrderNumberAdapter adapter;
	private TextView newNumberText;
	private TextView titleText;
	private ImageView backButton;
	private LinearLayout menuLayout;
	private TextView createOrderButton;
	private TextView tempOrderButton;
	String groupId;
	Dialog loadingDialog;
	private View popupView;
	private AlertDialog popupDialog;
	/**
	 * Kept as a string because the request helper takes every paging argument as text.
	 */
	private String pageSize = "10";
	/**
	 * Page number sent with each request: a refresh resets it to 0 and each load-more adds one, so
	 * two load-mores in a row fetch pages 1 and then 2.
	 */
	int pageIndex = 0;
	/**
	 * Written by reloadPage and read by updateList: 0 means replace the adapter's rows, and any
	 * other value means append to them.
	 */
	int refreshMode = 0;
	ArrayList dataList;
	/**
	 * Created on the main thread, so this Handler runs its messages there and the view updates in
	 * it happen on the UI thread; what 1 carries reply JSON and what 2 carries error text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String jsonStr = (String) msg.obj;
				try {
					Gson gson = new Gson();
					// A parse failure is swallowed here, which leaves the adapter unchanged, but
					// the indicators are still stopped below.
					dataList = gson.fromJson(jsonStr, new TypeToken<ArrayList<OrderNumberInfo>>() {
					}.getType());
					updateList();
				} catch (Exception e) {
				}
				// Called in both branches, so the list's refresh or load-more state ends whether
				// the request succeeds or fails.
				stopRefreshing(listView);
				break;
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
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
	 * orientation 0 means refresh from the first page, and anything else means the next page; for
	 * example, after two load-mores pageIndex is 2, and a pull-to-refresh sets it back to 0 so the
	 * reply replaces the list.
	 */
	private void reloadPage(int orientation) {
		refreshMode = orientation;
		if (orientation == 0) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		loadOrderNumbers();
	}

	/**
	 * Ends the refresh and load-more states together on the UI thread, so the caller need not
	 * track which gesture started the load.
	 */
	private void stopRefreshing(final CustomListView listView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
		});
	}

	private void loadOrderNumbers() {
		// A new dialog is made for each load and kept in loadingDialog, because the handler
		// dismisses it in both branches.
		loadingDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		com.velrerel.suns.doctor.my.request.MyRequest.getOrderNumbers(context, groupId, pageSize, String.valueOf(pageIndex), requestCallback);
	}

	/**
	 * Only forwards results to the handler instead of touching views itself; the start and finish
	 * hooks do nothing.
	 */
	private com.velrerel.suns.doctor.utils.http.RequestCallback requestCallback = new RequestCallback() {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			Message message = handler.obtainMessage();
			message.what = 1;
			// Sends the raw JSON text, so all Gson parsing happens in the handler.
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
	protected void onResume() {
		super.onResume();
		// Page 0 is reloaded each time the screen resumes, which is also the first load, since
		// initData makes no request; returning from the temp-order or create screens therefore
		// shows current data.
		reloadPage(0);
	}

	/**
	 * Builds the dialog on the first menu tap only and reuses it, so popupView is attached once.
	 */
	private void showPopup() {
		if (popupDialog == null) {
			popupDialog = new AlertDialog.Builder(context).create();
			popupDialog.setView(popupView);
		}
		popupDialog.show();
	}

	@Override
	public void initView() {
		// The popup's two text items are the temp-order and create-order actions handled in
		// onClick.
		popupView = View.inflate(context, R.layout.popup_dialog_view, null);
		tempOrderButton = (TextView) popupView.findViewById(R.id.text_1);
		createOrderButton = (TextView) popupView.findViewById(R.id.text_2);
		menuLayout = (LinearLayout) rootView.findViewById(R.id.layout_menu);
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
		newNumberText = (TextView) rootView.findViewById(R.id.txt);
		listView = (CustomListView) rootView.findViewById(R.id.order_number_list);
		adapter = new com.velrerel.suns.doctor.my.adapter.OrderNumberAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		groupId = getIntent().getStringExtra("groupId");
		titleText.setText("管理排号");
		newNumberText.setText("新建排号");
	}

	@Override
	public void initListener() {
		tempOrderButton.setOnClickListener(this);
		createOrderButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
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
				// Uses the "numberInfo" key, which OrderNumberContentActivity reads back as an
				// OrderNumberInfo.
				Bundle bundle = new Bundle();
				bundle.putSerializable("numberInfo",
						(OrderNumberInfo) adapter.dataList.get(position));
				com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context,
						OrderNumberContentActivity.class, bundle);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.my_ordernumber_manage_layout2;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * With 10 rows shown, a refresh reply of 10 leaves 10 rows, while a load-more reply of 10
	 * leaves 20.
	 */
	protected void updateList() {
		if (refreshMode == 0) {
			adapter.dataList.clear();
		}
		adapter.dataList.addAll(dataList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Filled only by the create-order branch.
		HashMap<String, String> parameter = new HashMap<String, String>();
		switch (v.getId()) {
		// type 0 makes TempOrderActivity open its picker popup straight away.
		case R.id.text_1:
			popupDialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putString("groupId", groupId);
			bundle.putInt("type", 0);
			com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context, TempOrderActivity.class,
					bundle);
			break;
		// The create screen gets the group id through a string map instead of a Bundle.
		case R.id.text_2:
			popupDialog.dismiss();
			parameter.put("groupId", groupId);
			com.velrerel.suns.doctor.common.ActivityUtils.startActivityWithMap(context, CreateOrderNumberActivity.class,
					parameter);
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.layout_menu:
			showPopup();
			break;
		}
	}

}
