/*
 * Shows the registration-type choices and a line summarising how many users have registered.
 * initData fills a fixed list of types with their ids and asks the server for counts. The counts
 * are added to fixed starting values, and message 0 is posted to mHandler, which redraws the
 * summary with each number coloured. Only the first entry in the list opens the registration form,
 * passing its type_id. The other entries show a toast. Page analytics start in onResume and end in
 * onPause.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.RegistTypeInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.login.control.RequestLoaginData;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RegistSelectTypeActivity extends BaseActivity {
	
	private TextView tv_regist_doctor;
	private TextView tv_regist_medical_organization;
	private TextView tv_regist_scientific_organization;
	private TextView tv_regist_student;
	private TextView tv_regist_volunteer;
	private TextView tv_regist_count;
	private ImageView ivBack;
	
	/**
	 * Running totals for the summary line. initData sets them, the server callback adds to them,
	 * and loadCountView reads them.
	 */
	private int docCount;
	private int orgCount;
	private int stuCount;

	/**
	 * Index 0 is the doctor type with id "1". onClick reads index 0, so initData must fill the
	 * list before the doctor entry can be clicked.
	 */
	private ArrayList<RegistTypeInfo> infoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistSelectTypeActivity");
	    MobclickAgent.onResume(this);
	}
	    
	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd must run before onPause, which saves the session data
		MobclickAgent.onPageEnd("RegistSelectTypeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist_doctor:
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// Sends the id of the first list entry, "1", so the next screen knows which type is
			// registering.
			hashMap.put("type_id", infoList.get(0).getId());
			ActivityHelper.gotoNextActivity(context, RegistActivity.class, hashMap);
			break;
		case R.id.tv_regist_medical_organization:
			// These four types have no registration flow and only show a message through showMsg.
			showMsg("暂未不支持此功能！");
			break;
		case R.id.tv_regist_scientific_organization:
			showMsg("暂未不支持此功能！");
			break;
		case R.id.tv_regist_student:
			showMsg("暂未不支持此功能！");
			break;
		case R.id.tv_regist_volunteer:
			showMsg("暂未不支持此功能！");
			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void iniView() {
		tv_regist_doctor = (TextView) findViewById(R.id.tv_regist_doctor);
		
		tv_regist_medical_organization = (TextView) findViewById(R.id.tv_regist_medical_organization);
		
		tv_regist_scientific_organization = (TextView) findViewById(R.id.tv_regist_scientific_organization);
		
		tv_regist_student = (TextView) findViewById(R.id.tv_regist_student);
		
		tv_regist_volunteer = (TextView) findViewById(R.id.tv_regist_volunteer);
		
		tv_regist_count = (TextView) findViewById(R.id.tv_regist_count);
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	public void initListener() {
		tv_regist_doctor.setOnClickListener(this);
		tv_regist_medical_organization.setOnClickListener(this);
		tv_regist_scientific_organization.setOnClickListener(this);
		tv_regist_student.setOnClickListener(this);
		tv_regist_volunteer.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Fixed starting totals. Server counts are added on top, so an "ys" value of "4" makes the
		// doctor total 320.
		docCount = 316;
		orgCount = 0;
		stuCount = 0;
		
		infoList = new ArrayList<RegistTypeInfo>();
		infoList.add(new RegistTypeInfo("1", "专业医师"));
		infoList.add(new RegistTypeInfo("2", "医疗机构"));
		infoList.add(new RegistTypeInfo("3", "科研机构"));
		infoList.add(new RegistTypeInfo("4", "医学生"));
		infoList.add(new RegistTypeInfo("8", "志愿者"));
		
		// The callback changes only fields and posts to mHandler, which draws the views through
		// loadCountView.
		RequestLoaginData.requestTypeCount(context, new HttpUtils.CallBack() {
			String resultCode;
			
			@Override
			public void onRequestComplete(String result) {
				try {
					// If reading "code" throws, the summary is still drawn, using only the
					// starting totals.
					resultCode = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
					return;
				}
				if (resultCode.equals("1")) {
					String data = JsonUtils.getValueForKey(result, "data");
					// The three parses share one try block. A non-numeric "jg" skips both the org
					// and student additions, but the doctor addition already made stays.
					try {
						docCount += Integer.parseInt(JsonUtils.getValueForKey(data, "ys"));
						orgCount += Integer.parseInt(JsonUtils.getValueForKey(data, "jg"));
						stuCount += Integer.parseInt(JsonUtils.getValueForKey(data, "xs"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
					// Only the doctor entry gets its count stored on the list item.
					infoList.get(0).setCount(docCount);
					mHandler.sendEmptyMessage(0);
				} else {
					// Any code other than "1" still redraws the summary with the starting totals.
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_regist_select_type;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				loadCountView();
				break;

			default:
				break;
			}
		}
	};
	
	
	private void loadCountView() {
		tv_regist_count.setText(getChargeRecordContent(String.valueOf(docCount), String.valueOf(orgCount), 
				String.valueOf(stuCount)));
	}

	/**
	 * Formats the three counts into the sentence and colours each count by its character offsets.
	 * Those offsets depend on the fixed text in the format string staying the same length.
	 */
	private SpannableStringBuilder getChargeRecordContent(String firCount, String secCount, String thiCount) {
		String textContent = String.format("已注册%s位专业医师，%s家专业机构，%s位医学生", firCount, secCount, thiCount);
		SpannableStringBuilder style = new SpannableStringBuilder(textContent);
		// offsets skip the fixed text between the counts (3 chars, then 6 chars each)
		int firLocation = 3;
		// With counts "316", "0" and "0", the first count covers 3 to 6. The second starts at
		// 3+3+6=12 and covers 12 to 13. The third starts at 12+1+6=19.
		int secLocation = firLocation + firCount.length() + 6;
		int thiLocation = secLocation + secCount.length() + 6;
		// SPAN_EXCLUSIVE_INCLUSIVE would also colour text inserted right after a count. The
		// builder is returned without further edits, so only the digits are coloured.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#38cccc")), firLocation,
				firLocation + firCount.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		style.setSpan(new ForegroundColorSpan(Color.parseColor("#38cccc")), secLocation,
				secLocation + secCount.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		style.setSpan(new ForegroundColorSpan(Color.parseColor("#38cccc")), thiLocation,
				thiLocation + thiCount.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return style;
	}
	
	/**
	 * Runs the toast on the UI thread, so this method can be called from any thread.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {	      
		        ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
		    }
		});
	}

}
