/*
 * Lists a patient's discharge records and opens one on tap. initData reads name, id card and phone
 * from the intent and calls loadProveList, which shows a loading dialog and passes requestCallback
 * to MyApi.getOutHospitalRecords. The callback rebuilds proveList from the "history" array and
 * posts message 1 to proveHandler. On the activity's thread, the handler shows the list, gives it
 * to the adapter and sorts it newest first. Tapping a row hands that record and the id card to
 * OutHospitalProveActivity.
 */
package com.velrerel.suns.doctor.patient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 出院记录
 */
public class OutHosProveListActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;

	/**
	 * Filled in response order and then sorted by the handler. Item clicks index into this same
	 * list by position.
	 */
	private CustomListView proveListView;
	ArrayList<OutHospitalRecord> proveList;
	OutHospitalRecordAdapter proveAdapter;

	/**
	 * Name, phone and id card come from the intent and are sent as request parameters. The id card
	 * is also forwarded to the detail screen.
	 */
	private String patientName = "";
	String patientIdCard = "";
	private String patientTel = "";
	TextView listTitleView;

	Dialog loadingDialog;

	/**
	 * Runs on the activity's thread. The list header and the list stay hidden unless message 1
	 * arrives with at least one record. The loading dialog is dismissed in every case.
	 */
	Handler proveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (proveList.size() > 0) {
					listTitleView.setVisibility(View.VISIBLE);
					proveListView.setVisibility(View.VISIBLE);
					proveAdapter.setData(proveList);
					sortProveList(proveList);
				}
			}
			loadingDialog.dismiss();
		}
	};

	/**
	 * Orders records newest first by discharge time read as a long. For times 1500 and 1400,
	 * compare returns -1, so 1500 comes first. Equal times return 0 and keep their order, because
	 * Collections.sort is stable.
	 */
	private void sortProveList(ArrayList<OutHospitalRecord> proveList) {
		Collections.sort(proveList, new Comparator<OutHospitalRecord>() {

			@Override
			public int compare(OutHospitalRecord lhs, OutHospitalRecord rhs) {
				if (Long.parseLong(lhs.getDischargeTime()) > Long.parseLong(rhs.getDischargeTime()))
					return -1;
				else if (Long.parseLong(lhs.getDischargeTime()) < Long.parseLong(rhs.getDischargeTime()))
					return 1;
				else
					return 0;
			}
		});
	}

	private RequestCallback requestCallback = new RequestCallback() {

		@Override
		public void onResult(String result) {
			try {
				// The dialog is dismissed here as well as in the handler, so an error code or an
				// exception, neither of which posts a message, still closes it.
				loadingDialog.dismiss();
				if ("1".equals(JsonUtils.getString(result, "code"))) {
					if (proveList == null) {
						proveList = new ArrayList<OutHospitalRecord>();
					}
					// Cleared before refilling so that a repeated load does not duplicate rows.
					proveList.clear();
					JSONArray history = new JSONObject(result).optJSONArray("history");
					// A missing "history" array leaves the list empty. Message 1 is still sent,
					// and the handler then keeps the list hidden.
					if (history != null) {
						for (int i = 0; i < history.length(); i++) {
							JSONObject jsonObject = history.optJSONObject(i);
							OutHospitalRecord proveInfo = new OutHospitalRecord(jsonObject);
							proveList.add(proveInfo);
						}
					}
					Message msg = new Message();
					msg.what = 1;
					proveHandler.sendMessage(msg);
				} else {
					showToast(JsonUtils.getString(result, "message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取数据错误");
			}
		}
	};

	private void loadProveList() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中...");
		loadingDialog.show();
		MyApi.getOutHospitalRecords(context, patientName, patientTel, patientIdCard, requestCallback);
	}

	@Override
	public void initView() {
		backButton = (ImageView) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_tv);

		listTitleView = (TextView) findView(R.id.list_item_title);
		proveListView = (CustomListView) findView(R.id.prove_list);
	}

	@Override
	public void initData() {
		titleView.setText("出院记录");
		patientName = getIntent().getStringExtra("name");
		patientIdCard = getIntent().getStringExtra("id_card");
		patientTel = getIntent().getStringExtra("tel");
		proveList = new ArrayList<OutHospitalRecord>();
		proveAdapter = new OutHospitalRecordAdapter(context);
		proveListView.setAdapter(proveAdapter);
		loadProveList();
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		proveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen record and the patient's id card are passed as "info" and "id_card",
				// the two extras OutHospitalProveActivity reads.
				OutHospitalRecord item = proveList.get(position);
				Intent in = new Intent(context, OutHospitalProveActivity.class);
				in.putExtra("info", item);
				in.putExtra("id_card", patientIdCard);
				startActivity(in);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_outproves_list;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// MobclickAgent records page and session timing under the class's simple name; timing ends
		// on pause and starts on resume.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
}
