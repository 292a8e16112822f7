/*
 * Loads one out-patient service record and displays its date, day, address, travel, meal and
 * lodging costs and total. initData shows a loading dialog and requests the record through
 * RequestData with the fixed type "3" and id "4", passing this activity as the callback.
 * onRequestComplete copies fields from the returned array into instance fields and then messages
 * mHandler. The handler's upData writes those fields into the text views. Layout binding and
 * lifecycle wiring follow the BaseActivity template methods.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OutPatientDetailActivity extends BaseActivity implements
		HttpUtils.CallBack {
	/**
	 * Fixed request parameters that are sent with every load; this screen always asks for the same
	 * record.
	 */
	private String type = "3";//网络请求
	private String id = "4";
	private ImageButton my_outpatient_ibtn_back;
	private TextView date_my_outpatient_tv, day_my_outpatient_tv,
			my_outpatient_detail_tv, my_outpatient_road_money_tv,
			my_outpatient_eat_tv, my_outpatient_stay_tv,
			my_outpatient_money_total_tv;
	/**
	 * The parsed "data" array. Each element is expected to hold the seven string keys read in
	 * onRequestComplete.
	 */
	private ArrayList<JSONObject> jsonArray;
	private String service_time, service_day, pay_money, address, road_money,
			eat_money, stay_money;
	private Dialog loadingDialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_outpatient_ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OutPatientDetailActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OutPatientDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void iniView() {

		my_outpatient_ibtn_back = (ImageButton) findViewById(R.id.my_outpatient_ibtn_back);
		date_my_outpatient_tv = (TextView) findViewById(R.id.date_my_outpatient_tv);
		day_my_outpatient_tv = (TextView) findViewById(R.id.day_my_outpatient_tv);

		my_outpatient_detail_tv = (TextView) findViewById(R.id.my_outpatient_detail_tv);
		my_outpatient_road_money_tv = (TextView) findViewById(R.id.my_outpatient_road_money_tv);

		my_outpatient_eat_tv = (TextView) findViewById(R.id.my_outpatient_eat_tv);
		my_outpatient_stay_tv = (TextView) findViewById(R.id.my_outpatient_stay_tv);
		my_outpatient_money_total_tv = (TextView) findViewById(R.id.my_outpatient_money_total_tv);
	}

	@Override
	public void initListener() {
		my_outpatient_ibtn_back.setOnClickListener(this);

	}

	@Override
	public void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "正在加载中...");
		loadingDialog.show();
		// The activity itself is the callback, so the response arrives in onRequestComplete.
		RequestData.requestDateGetDetail(context, type, id, this);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_outpatient_detail;
	}

	@Override
	public void onRequestComplete(String result) {
		// The dialog closes before parsing, so it goes away on every outcome. A code other than
		// "1" leaves the views unchanged and shows no message.
		loadingDialog.dismiss();
		String requestCode = null;
		try {
			requestCode = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showMsg("服务器连接失败...");
			return;
		}
		if (requestCode.equals("1")) {
			String data = JsonUtils.getValueForKey(result, "data");
			jsonArray = JsonUtils.getStringFromJsonArray(data);
			// Each element overwrites the same fields and queues its own message, so with several
			// elements the later values replace the earlier ones. A handler update shows whatever
			// the fields hold when it runs.
			for (int i = 0; i < jsonArray.size(); i++) {
				try {
					service_time = jsonArray.get(i).getString("service_time");
					service_day = jsonArray.get(i).getString("service_day");
					pay_money = jsonArray.get(i).getString("pay_money");
					address = jsonArray.get(i).getString("address");
					road_money = jsonArray.get(i).getString("road_money");
					eat_money = jsonArray.get(i).getString("eat_money");
					stay_money = jsonArray.get(i).getString("stay_money");
					// Sent only after all seven reads succeed. If one getString throws, that
					// element's earlier fields stay overwritten but no update is queued for it.
					mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Ignores msg.what, so any message refreshes every text view from the current field values.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			upData();

		};
	};

	private void upData() {
		date_my_outpatient_tv.setText(service_time);
		day_my_outpatient_tv.setText(service_day);
		// pay_money fills the total view and address fills the detail view; the mapping goes by
		// field, not by the view's name.
		my_outpatient_money_total_tv.setText(pay_money);
		my_outpatient_detail_tv.setText(address);
		my_outpatient_eat_tv.setText(eat_money);
		my_outpatient_stay_tv.setText(stay_money);
		my_outpatient_road_money_tv.setText(road_money);
	}

	/**
	 * runOnUiThread lets this be called from the request callback on any thread, because the toast
	 * is always shown on the UI thread.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
