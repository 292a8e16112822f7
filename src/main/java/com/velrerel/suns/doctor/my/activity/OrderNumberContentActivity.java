/*
 * Shows one order-number session passed as the "numberInfo" extra: its header fields, its state
 * and its patient list, and moves the session forward. initData fills the header, picks the state
 * from the type string ("0", "1" or "2"), and then fetchNumberList loads the patients through
 * listCallback and the handler's what 1 branch. The start, next and finish buttons each confirm
 * and then call fetchNumberDetail, and infoCallback either calls markStarted with the returned
 * cid, chk_no and isLast or calls markFinished if the request fails. markStarted and markFinished
 * together decide which of the three buttons is visible. requestCallback reads a "pid" from its
 * reply and opens OrderNumberWaitActivity with it and the current cid.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.my.entity.OrderNumberInfo;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.ArrayList;

public class OrderNumberContentActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleText;
	private TextView hospitalText;
	private TextView dateText;
	private TextView doctorText;
	private TextView stateText;
	private TextView positionText;
	private OrderNumberInfo numberInfo;
	private Button startButton;
	private Button nextButton;

	private ListView listView;

	/**
	 * Current cid, stored by markStarted and sent by requestPatient.
	 */
	String cid;
	/**
	 * Current position text, shown as "（第%s位）" while more patients remain.
	 */
	String position;

	/**
	 * Patient list from the last parse; its elements are copied into the adapter, so it is a
	 * separate list from adapter.dataList.
	 */
	protected ArrayList items;
	private Button finishButton;

	com.velrerel.suns.doctor.my.adapter.NumberPatientAdapter adapter;

	/**
	 * "1" marks the current patient as the last one; any other value lets the session move to the
	 * next patient.
	 */
	String isLast = "0";

	/**
	 * what 1 carries patient-list JSON and what 2 carries error text for a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				String content = msg.obj.toString();
				try {
					items = new Gson().fromJson(content, new TypeToken<ArrayList<OrderNumberInfo>>() {
					}.getType());
					// Each reply is a full list, so the rows are replaced rather than appended.
					adapter.dataList.clear();
					adapter.dataList.addAll(items);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};
	Dialog loadingDialog;
	Dialog fetchDialog;
	Dialog requestDialog;

	/**
	 * Updates both the activity fields and numberInfo. Example: isLast "0" with position "3" shows
	 * "（第3位）" and only the next button, while isLast "1" shows the last-one label and only the
	 * finish button. An empty position leaves positionText as it was.
	 */
	final void markStarted(String id, String position, String isLast) {
		stateText.setText("已开始");
		this.cid = id;
		this.position = position;
		this.isLast = isLast;
		numberInfo.setPosition(this.position);
		numberInfo.setCid(this.cid);
		numberInfo.setIsLast(isLast);

		stateText.setTextColor(getResources().getColor(R.color.green));
		if (isLast.equals("1")) {
			if (!TextUtils.isEmpty(position)) {
				positionText.setText("（最后一位）");
			}
			nextButton.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
		} else {
			if (!TextUtils.isEmpty(position)) {
				positionText.setText(String.format("（第%s位）", position));
			}
			nextButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the position and hides all three buttons, so no further step can be started from this
	 * screen.
	 */
	final void markFinished() {
		stateText.setText("已结束");
		positionText.setText("");
		stateText.setTextColor(getResources().getColor(R.color.orange));
		nextButton.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
	}

	/**
	 * Looks up the current patient for cid; requestCallback dismisses the dialog when the request
	 * ends and opens the wait screen.
	 */
	final void requestPatient() {
		requestDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "请求数据中");
		requestDialog.show();
		com.velrerel.suns.doctor.my.request.MyRequest.getCurrentPatient(context, cid, requestCallback);
	}

	private com.velrerel.suns.doctor.utils.http.RequestCallback requestCallback = new RequestCallback() {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			// The reply must be an object with a "pid" field, which is passed on with cid to
			// OrderNumberWaitActivity.
			String pid = element.getAsJsonObject().get("pid").getAsString();
			Bundle bundle = new Bundle();
			bundle.putString("cid", cid);
			bundle.putString("pid", pid);
			com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context, OrderNumberWaitActivity.class, bundle);
		}

		@Override
		public void onRequestFailure(String message) {
			Message msg = handler.obtainMessage();
			msg.obj = message;
			msg.what = 2;
			handler.sendMessage(msg);
		}

		@Override
		public void onRequestFinish() {
			// Dismissed in onRequestFinish, so it closes on success and failure alike.
			if (requestDialog != null && requestDialog.isShowing()) {
				requestDialog.dismiss();
			}
		}
	};

	/**
	 * Shared by the start, next and finish buttons; the server reply, not the button pressed,
	 * decides the next state.
	 */
	final void fetchNumberDetail() {
		fetchDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "获取数据中");
		fetchDialog.show();
		com.velrerel.suns.doctor.my.request.MyRequest.getOrderNumberDetail(context, numberInfo.getId(), infoCallback);
	}

	private com.velrerel.suns.doctor.utils.http.RequestCallback infoCallback = new RequestCallback() {
		
		@Override
		public void onRequestStart() {
			
		}
		
		@Override
		public void onRequestSuccess(JsonElement json) {
			// Gson parses straight from the JsonElement; new_cid, chk_no and isLast become the new
			// cid, position and last flag.
			OrderNumberInfo orderNumberInfo = new Gson().fromJson(json, OrderNumberInfo.class);
			markStarted(orderNumberInfo.getNew_cid(),
					orderNumberInfo.getChk_no(), orderNumberInfo.getIsLast());
		}
		
		@Override
		public void onRequestFinish() {
			if(fetchDialog!=null&&fetchDialog.isShowing()){
				fetchDialog.dismiss();
			}
		}
		
		@Override
		public void onRequestFailure(String message) {
			// A failed detail request is treated as the session being over, so the screen switches
			// to the finished state instead of showing an error.
			markFinished();
		}
	};

	private void fetchNumberList() {
		loadingDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// Loads the patients for this entry's id; the reply goes through the handler's what 1
		// branch.
		com.velrerel.suns.doctor.my.request.MyRequest.getOrderNumberPatients(context, numberInfo.getId(), listCallback);
	}

	private com.velrerel.suns.doctor.utils.http.RequestCallback listCallback = new RequestCallback() {
		
		@Override
		public void onRequestStart() {
			
		}
		
		@Override
		public void onRequestSuccess(JsonElement json) {
			// Forwards the JSON text so parsing and adapter changes run on the main thread.
			Message message = handler.obtainMessage();
			message.obj = json.toString();
			message.what = 1;
			handler.sendMessage(message);
		}
		
		@Override
		public void onRequestFinish() {
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
		
		@Override
		public void onRequestFailure(String message) {
			Message msg = handler.obtainMessage();
			msg.obj = message;
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
		dateText = (TextView) rootView.findViewById(R.id.numbers_date_txt);
		hospitalText = (TextView) rootView.findViewById(R.id.hospital_txt);
		doctorText = (TextView) rootView.findViewById(R.id.doctor_txt);
		stateText = (TextView) rootView.findViewById(R.id.london_state_txt);
		positionText = (TextView) rootView.findViewById(R.id.london_position_txt);
		listView = (ListView) rootView.findViewById(R.id.patient_list);
		startButton = (Button) rootView.findViewById(R.id.statr_numbers_btn);
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		finishButton = (Button) rootView.findViewById(R.id.finish_button);
		adapter = new com.velrerel.suns.doctor.my.adapter.NumberPatientAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		titleText.setText("排号详情");
		try {
			// A failed cast is printed and leaves numberInfo null, which skips the header setup
			// below.
			numberInfo = (OrderNumberInfo) getIntent().getSerializableExtra("numberInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (numberInfo != null) {
			dateText.setText(DateUtils.format("yyyy年MM月dd日", numberInfo.getChk_date()));
			hospitalText.setText(numberInfo.getHospital_name());
			doctorText.setText(numberInfo.getTname());
			// Not started: the start button is shown and the next button hidden, and the finish
			// button keeps its layout visibility.
			if (numberInfo.getType().equals(String.valueOf(0))) {
				stateText.setText("未开始");
				nextButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				stateText.setTextColor(getResources().getColor(
						R.color.orange));
			} else if (numberInfo.getType().equals(String.valueOf(2))) {
				markFinished();
			} else if (numberInfo.getType().equals(String.valueOf(1))) {
				markStarted(numberInfo.getCid(), numberInfo.getPosition(),
						numberInfo.getIsLast());
			}
		}
		// The patient list is requested whatever the state.
		fetchNumberList();
	}

	@Override
	public void initListener() {
		startButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.london_task_maneger_layout1;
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
		case R.id.statr_numbers_btn:
			// Starting needs DateUtils.isDateReached to accept chk_date and at least one patient
			// row; otherwise a toast explains why nothing happens.
			if (DateUtils.isDateReached(numberInfo.getChk_date())) {
				if (adapter.dataList.size() > 0) {
					com.velrerel.suns.doctor.utils.DialogUtils.showConfirmDialog(
							context,
							"确定现在开始排号？",
							"确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Clearing items does not empty the displayed rows, because
									// the adapter holds its own copies.
									fetchNumberDetail();
									if (items != null) {
										items.clear();
									}
								}
							});
				} else {
					showToast("没有患者排号，不能开始");
				}
			} else {
				showToast("太早了吧！！");
			}
			break;
		// The next and finish buttons differ only in their confirm text; both call
		// fetchNumberDetail.
		case R.id.next_btn:
			com.velrerel.suns.doctor.utils.DialogUtils.showConfirmDialog(context, "确定当前患者结束，开始下一位患者？",
					"确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fetchNumberDetail();
						}
					});
			break;
		case R.id.finish_button:// 完成
			com.velrerel.suns.doctor.utils.DialogUtils.showConfirmDialog(context, "确定完成此次排号？", "确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							fetchNumberDetail();
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only defers to the base class.
		super.onDestroy();
	}

}
