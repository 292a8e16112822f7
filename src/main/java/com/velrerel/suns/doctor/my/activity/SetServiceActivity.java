/*
 * A service screen with a back button and a button that opens the phone dialer with a fixed number
 * filled in. ACTION_DIAL only prefills the dialer, so the user still has to place the call.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;

public class SetServiceActivity extends BaseActivity{
	private View ibtn_back;
	private Button service_btn_next;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetServiceActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetServiceActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_laohu_service_ibtn_back:
			finish();
			break;
		case R.id.service_btn_next:
			Uri uri = Uri.parse("tel:400000000");
			// Starting a dial intent rather than a call intent means no call is made without the
			// user confirming in the dialer.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;	
		}
	}
	@Override
	public void iniView() {
		ibtn_back=this.findViewById(R.id.set_laohu_service_ibtn_back);
		service_btn_next=(Button) this.findViewById(R.id.service_btn_next);
	}
	@Override
	public void initListener() {
		ibtn_back.setOnClickListener(this);
		service_btn_next.setOnClickListener(this);
	}
	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_laohu_service;
	}
	/**
	 * Left empty because this screen loads nothing; its content comes entirely from the layout.
	 */
	@Override
	public void initData() {
		
	}
	@Override
	public Context getCurrentContext() {
		return this;
	}
	

	
}
