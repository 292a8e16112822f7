/*
 * Shows a list of payment records. initData opens a loading dialog and requests the details with
 * the fixed type "1" and id "1", and the activity itself receives the reply as the HTTP callback.
 * A reply with code "1" has its "data" array parsed into JSONObjects. mHandler then runs upData on
 * the activity's thread, which builds one row view per record and swaps the rows into the adapter.
 * Any other reply only closes the dialog, leaving the list as it was.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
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

/** 我的收支明细 */
public class MyRechargeDetailActivity extends BaseActivity implements
		HttpUtils.CallBack {
	private ImageButton my_recharge_list_btn_back;
	private ListView my_recharge_list_lv;
	private View view1;
	private RechargeDetailAdapter rechargeDetailAdapter;
	/**
	 * Records from the last successful reply. onRequestComplete writes them and upData reads them
	 * after the handler message.
	 */
	private ArrayList<JSONObject> jsonArray;
	private ArrayList<View> list;
	private Dialog loadingDialog;
	private String pay_time;
	private String pay_name;
	private String pay_money;
	private TextView tv_recharge_date;
	private TextView tv_money_number;
	private TextView tv_payway;
	private static final String type = "1";

	private String id = "1";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyRechargeDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyRechargeDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_recharge_list_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void iniView() {
		my_recharge_list_btn_back = (ImageButton) findViewById(R.id.my_recharge_list_btn_back);
		my_recharge_list_lv = (ListView) findViewById(R.id.my_recharge_list_lv);
		rechargeDetailAdapter = new RechargeDetailAdapter();
		my_recharge_list_lv.setAdapter(rechargeDetailAdapter);
	}

	@Override
	public void initListener() {
		my_recharge_list_btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(context,
				"加载中,请稍后...");
		loadingDialog.show();
		RequestData.requestDateGetDetail(context, type, id, this);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_recharge_list;
	}

	@Override
	public void onRequestComplete(String result) {
		// The dialog is closed before parsing, so it goes away on failure as well as on success.
		loadingDialog.dismiss();
		String code = null;
		try {
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showMsg("连接服务器失败...");
			return;
		}
		// A code other than "1" gives no message to the user and keeps the current rows.
		if (code.equals("1")) {
			String data = JsonUtils.getValueForKey(result, "data");
			jsonArray = JsonUtils.getStringFromJsonArray(data);
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * A Handler made without a Looper argument binds to the Looper of the thread that creates it,
	 * here the activity's main thread. That lets upData change views there rather than on the
	 * callback thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			upData();
		}
	};

	private void upData() {
		list = new ArrayList<View>();
		// Each record gets its own inflated view. If a record lacks pay_time, pay_money or
		// pay_name, the JSONException is caught, the texts set before the missing key stay, and
		// the row is still added.
		for (int i = 0; i < jsonArray.size(); i++) {
			view1 = View.inflate(context, R.layout.my_set_my_recharge_detail,
					null);
			tv_recharge_date = (TextView) view1
					.findViewById(R.id.tv_recharge_date);
			tv_money_number = (TextView) view1
					.findViewById(R.id.tv_money_number);
			tv_payway = (TextView) view1.findViewById(R.id.tv_payway);
			try {
				tv_recharge_date.setText(jsonArray.get(i).getString("pay_time"));
				tv_money_number.setText(jsonArray.get(i).getString("pay_money"));
				tv_payway.setText(jsonArray.get(i).getString("pay_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(view1);
		}
		// Clearing before addAll replaces the rows instead of appending them. notifyDataSetChanged
		// then redraws the list.
		rechargeDetailAdapter.arrayList.clear();
		rechargeDetailAdapter.arrayList.addAll(list);
		rechargeDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds ready-made row views rather than data. getView returns the stored view for each
	 * position and ignores the recycled one, so every row stays in memory.
	 */
	private class RechargeDetailAdapter extends BaseAdapter {

		ArrayList<View> arrayList = new ArrayList<View>();

		public RechargeDetailAdapter() {
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			return arrayList.get(position);
		}
	}

	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
