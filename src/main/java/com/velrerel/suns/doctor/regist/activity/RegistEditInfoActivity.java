/*
 * Generic text-entry screen reused for several registration fields. The caller's "requestCode"
 * string extra selects the title, the hint, the input type, and whether the single-line or
 * multi-line editor is visible. Save reads trimmed text from the visible editor and returns it as
 * "editInfo" with result code 100. Empty input shows a toast instead. Back finishes without
 * setting a result.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.ToastUtils;

public class RegistEditInfoActivity extends BaseActivity {
	private View iv_title_back;
	private TextView tv_title_title, tv_save_content;
	private EditText et_single_content;
	private EditText et_multi_content;
	
	/**
	 * Kept as a string and compared with equals, so "20" matches but a numeric extra would not.
	 */
	private String requestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistEditInfoActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistEditInfoActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void iniView() {
		iv_title_back = findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		et_single_content = (EditText) findViewById(R.id.et_single_content);
		et_multi_content = (EditText) findViewById(R.id.et_multi_content);
		tv_save_content = (TextView) findViewById(R.id.tv_save_content);
	}
	@Override
	public void initData() {
		// The caller must supply this extra, because equals is called on it directly.
		requestCode = getIntent().getStringExtra("requestCode");
		// "20" (name) and "23" (department phone) use the single-line editor, and "23" also
		// restricts input to numbers.
		if(requestCode.equals("20")) {
			et_single_content.setInputType(InputType.TYPE_CLASS_TEXT);
			et_single_content.setVisibility(View.VISIBLE);
			et_multi_content.setVisibility(View.GONE);
			et_single_content.setHint("请输入您的真实姓名");
			tv_title_title.setText("姓名");
		} else if(requestCode.equals("23")){
			et_single_content.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_single_content.setVisibility(View.VISIBLE);
			et_multi_content.setVisibility(View.GONE);
			et_single_content.setHint("请输入科室电话");
			tv_title_title.setText("科室电话");
		} else if (requestCode.equals("26")){
			et_single_content.setVisibility(View.GONE);
			et_multi_content.setVisibility(View.VISIBLE);
			et_multi_content.setHint("请输入擅长或科室介绍");
			tv_title_title.setText("擅长或科室介绍");
		} else if (requestCode.equals("30")){
			et_single_content.setVisibility(View.GONE);
			et_multi_content.setVisibility(View.VISIBLE);
			et_multi_content.setHint("请输入研究方向");
			tv_title_title.setText("研究方向");
		} else if (requestCode.equals("31")){
			et_single_content.setVisibility(View.GONE);
			et_multi_content.setVisibility(View.VISIBLE);
			et_multi_content.setHint("请输入擅长或科室介绍");
			tv_title_title.setText("发表论文");
		}
	}
	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		tv_save_content.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Created for every click, but only the save path uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.tv_save_content:
			String editInfo = null;
			// Visibility decides which editor is read, so this relies on initData having hidden
			// the other one.
			if(et_single_content.getVisibility() == View.VISIBLE) {
				editInfo = et_single_content.getText().toString().trim();
			} else {
				editInfo = et_multi_content.getText().toString().trim();
			}
			// Because the text is trimmed before this check, whitespace-only input counts as empty
			// and the screen stays open.
			if(!TextUtils.isEmpty(editInfo)) {
				intent.putExtra("editInfo", editInfo);
				// Result code 100 is used instead of RESULT_OK, so the caller must check for 100
				// before reading "editInfo".
				setResult(100, intent);
				finish();
			} else {
				ToastUtils.show(context, "请输入内容！", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_regist_edit_info;
	}
}
