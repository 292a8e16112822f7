/*
 * Loads one sign-detail record and shows its start time, end time and sum of money. initData sends
 * the request with this activity as the callback. onRequestComplete copies the values into fields
 * and posts a message, and mHandler writes them to the three TextViews.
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

public class SignDetailActivity extends BaseActivity implements HttpUtils.CallBack{
	private ImageButton sign_detail_ibtn_back;
	private TextView start_sign_detail_tv;
	private TextView end_sign_detail_tv;
	private TextView sum_money_sign_detail_tv;
	private ArrayList<JSONObject> jsonArray;
	/**
	 * Request type and record id are fixed values; nothing shown here changes them.
	 */
	private String type = "2";
	private String id = "1";
	private Dialog loadingDialog;
	private String start_time;
	private String end_time;
	private String sum_money;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SignDetailActivity");
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignDetailActivity");
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_detail_ibtn_back:
			finish();
			break;
		}
	}
	public void iniView() {
		sign_detail_ibtn_back = (ImageButton)findViewById(R.id.sign_detail_ibtn_back);
		start_sign_detail_tv = (TextView)findViewById(R.id.start_sign_detail_tv);
		end_sign_detail_tv = (TextView)findViewById(R.id.end_sign_detail_tv);
		sum_money_sign_detail_tv = (TextView)findViewById(R.id.sum_money_sign_detail_tv);	
	}

	public void initListener() {
		sign_detail_ibtn_back.setOnClickListener(this);
	}

	public void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中...");
		loadingDialog.show();
		RequestData.requestDateGetDetail(context,type,id,this);
	}

	public Context getCurrentContext() {
		return this;
	}

	public int setCurrentActivityResource() {
		return R.layout.my_set_my_sign_detail;
	}

	/**
	 * A reply whose code cannot be read shows a toast and leaves the views as they were.
	 */
	public void onRequestComplete(String result) {
		loadingDialog.dismiss();
		String statsCode = null;
		try {
			statsCode = JsonUtils.getValueForKey(result, "code");

		} catch (Exception e) {
			showMsg("服务器连接失败...");
			return;
		}
		// Code "1" means success; the "data" value is parsed as a JSON array.
		if (statsCode.equals("1")) {// 数据加载成功
			String resultJson = JsonUtils.getValueForKey(result, "data");// 返回数据
			jsonArray = JsonUtils.getStringFromJsonArray(resultJson);
			// Each element overwrites the three shared fields and posts a message. An element
			// missing one of the keys is skipped after printing its stack trace.
			for(int i = 0; i< jsonArray.size(); i++){
				try {
					start_time = jsonArray.get(i).getString("start_time");
					end_time = jsonArray.get(i).getString("end_time");
					sum_money = jsonArray.get(i).getString("sum_money");
					
					mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			showMsg("获取数据失败...");
		}
	
	}

	/**
	 * The handler reads the fields when it runs, not when the message was posted. After the loop,
	 * that means the last element's values.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			upData();
		}
	};

	private void upData() {
		start_sign_detail_tv.setText(start_time);
		end_sign_detail_tv.setText(end_time);
		sum_money_sign_detail_tv.setText(sum_money);

	}

	private void showMsg(final String msg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
