/*
 * Lets the user pick a temporary order entry, submit it to a group, and then go on to its detail
 * screen. With intent type 0, initData opens a popup listing entries from MyRequest.getTempOrders;
 * picking one stores orderId, closes the popup and calls submitOrder, and the reply is parsed into
 * numberInfo through the handler's what 5 branch. Any other type takes numberInfo from the
 * "numberInfo" extra and sends it through the same what 5 branch as JSON. The confirm button then
 * opens OrderNumberContentActivity with numberInfo and closes this screen. The popup has its own
 * loading, empty and list views, switched by loadTempOrders and the handler's what 1 and 2
 * branches.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.my.entity.OrderNumberInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.ArrayList;

public class TempOrderActivity extends BaseActivity {
	ListView listView;
	/**
	 * Last parsed temp-order list; its elements are copied into the adapter.
	 */
	ArrayList items;

	private TextView titleText;
	private ImageView backButton;
	ImageView actionIcon;
	private Button detailButton;
	LinearLayout loadingLayout;
	LinearLayout emptyLayout;
	TextView emptyText;
	private TextView reloadButton;
	com.velrerel.suns.doctor.my.adapter.TempOrderAdapter adapter;
	/**
	 * Set when a popup row is picked and sent by submitOrder.
	 */
	String orderId = null;
	private String groupId;
	Dialog loadingDialog;
	AlertDialog popupDialog;
	private View popupView;
	/**
	 * what 1 is list JSON, what 2 a list failure that shows the empty view, what 3 a submit
	 * failure toast, and what 5 the JSON of the chosen entry.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String content;
			switch (msg.what) {
			case 3:
				showToast((String) msg.obj);
				break;
			case 1:
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				try {
					items = new Gson().fromJson(msg.obj.toString(), new TypeToken<ArrayList<OrderNumberInfo>>() {
					}.getType());
					adapter.dataList.clear();
					adapter.dataList.addAll(items);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				// With no message text only the empty layout shows, and its text line is hidden.
				if (msg.obj == null) {
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText((String) msg.obj);
				}
				break;
			case 5:
				content = msg.obj.toString();
				try {
					// A parse failure shows a toast and leaves numberInfo at its previous value.
					numberInfo = new Gson().fromJson(content, OrderNumberInfo.class);
				} catch (Exception e) {
					showToast("获取数据异常");
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows no dialog; the popup's loading layout is the progress indicator until the handler
	 * switches views.
	 */
	private RequestCallback listCallback = new RequestCallback() {
		
		@Override
		public void onRequestStart() {
		}
		
		@Override
		public void onRequestSuccess(JsonElement element) {
			Message message = handler.obtainMessage();
			message.obj = element.toString();
			message.what = 1;
			handler.sendMessage(message);
		}
		
		@Override
		public void onRequestFinish() {
		}
		
		@Override
		public void onRequestFailure(String message) {
			Message msg = handler.obtainMessage();
			msg.obj = message;
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Set only through the what 5 branch, and read by the confirm button.
	 */
	protected OrderNumberInfo numberInfo;
	
	/**
	 * Built on first use and reused. Entries are fetched only while the adapter is empty, so
	 * reopening the popup does not fetch again; the reload text forces a fetch.
	 */
	private void showPopup() {
		if (popupDialog == null) {
			popupDialog = new AlertDialog.Builder(context).create();
			popupDialog.setView(popupView);
			popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		popupDialog.show();
		if (adapter.dataList.size() == 0) {
			loadTempOrders();
		}
	}
	
	

	/**
	 * Leaves only the loading layout visible until the what 1 or what 2 branch swaps in the list
	 * or the empty view.
	 */
	private void loadTempOrders() {
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		com.velrerel.suns.doctor.my.request.MyRequest.getTempOrders(context, listCallback);
	}

	/**
	 * Sends the picked orderId, this screen's groupId and the signed-in doctor's id;
	 * submitCallback dismisses the dialog when the request ends.
	 */
	final void submitOrder() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		com.velrerel.suns.doctor.my.request.MyRequest.submitTempOrder(context, 
				orderId, groupId, com.velrerel.suns.doctor.common.UserSession.getInstance(context).getDoctorInfo().getId(), submitCallback);
	}

	private RequestCallback submitCallback = new RequestCallback() {
		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			// The reply JSON goes to what 5, which becomes numberInfo for the confirm button.
			Message message = handler.obtainMessage();
			message.obj = element.toString();
			message.what = 5;
			handler.sendMessage(message);
		}

		@Override
		public void onRequestFinish() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onRequestFailure(String message) {
			Message msg = handler.obtainMessage();
			msg.obj = message;
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};
	
	@Override
	public void initView() {
		detailButton=(Button) rootView.findViewById(R.id.allsure_btn);
		popupView = View.inflate(context, R.layout.temp_order_layout, null);
		listView = (ListView) popupView.findViewById(R.id.temp_order_list);
		loadingLayout = (LinearLayout) popupView.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) popupView.findViewById(R.id.empty_layout);
		emptyText = (TextView) popupView.findViewById(R.id.empty_text);
		reloadButton = (TextView) popupView.findViewById(R.id.reload_text);
		adapter = new com.velrerel.suns.doctor.my.adapter.TempOrderAdapter(context);
		listView.setAdapter(adapter);
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		actionIcon = (ImageView) rootView.findViewById(R.id.img_head);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
	}

	@Override
	public void initData() {
		titleText.setText("临时排号");
		groupId = getIntent().getStringExtra("groupId");
		// Defaults to -1 when the extra is missing, so only an explicit 0 opens the picker.
		int type = getIntent().getIntExtra("type", -1);
		if (type == 0) {
			showPopup();
		} else {
			numberInfo = (OrderNumberInfo) getIntent().getSerializableExtra("numberInfo");
			// Turning the extra back into JSON lets the what 5 branch be the one place numberInfo
			// is parsed; the message is handled after initData returns.
			String json=new Gson().toJson(numberInfo);
			Message message=handler.obtainMessage();
			message.what=5;
			message.obj=json;
			handler.sendMessage(message);
		}
	}

	@Override
	public void initListener() {
		reloadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A plain ListView, so the position indexes the adapter's data directly.
				orderId = ((OrderNumberInfo) adapter.dataList.get(position)).getId();
				popupDialog.dismiss();
				submitOrder();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_posion;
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
		case R.id.reload_text:
			loadTempOrders();
			break;
		case R.id.allsure_btn:
			// Proceeds only when numberInfo has a non-empty id; finish() removes this screen, so
			// going back from the detail screen skips it.
			if (!TextUtils.isEmpty(numberInfo.getId())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("numberInfo", numberInfo);
				com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context, OrderNumberContentActivity.class, bundle);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
