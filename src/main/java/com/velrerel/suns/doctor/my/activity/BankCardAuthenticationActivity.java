/*
 * A bank card screen with a back button that closes it and a next button that only shows a
 * "service not yet available" toast. BaseActivity supplies the layout id, view lookup and listener
 * hooks, and clicks reach onClick through this activity acting as the listener.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.ToastUtils;

public class BankCardAuthenticationActivity extends BaseActivity {
	private View ibtn_back;
	private Button btn_Next;

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume are paired with page end and pause in onPause, so that time on
		// this screen is counted.
		MobclickAgent.onPageStart("BankCardAuthenticationActivity"); // 统计页面
		MobclickAgent.onResume(this);          // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BankCardAuthenticationActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View venue) {
		// Views are matched by id, and any other id does nothing.
		switch (venue.getId()) {
		case R.id.bank_card_authentication_ibtn_back:
			finish();
			break;

		case R.id.start_authentication_btn_next:
			// `context` comes from BaseActivity, and no further screen is opened.
			ToastUtils.show(context, "暂未开通此服务！", Toast.LENGTH_SHORT);
			break;

		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void iniView() {
		// Must run before initListener, whose calls would fail on null views.
		ibtn_back = findViewById(R.id.bank_card_authentication_ibtn_back);
		btn_Next = (Button) findViewById(R.id.start_authentication_btn_next);

	}

	@Override
	public void initListener() {
		// The activity itself is the listener, so both clicks arrive in onClick.
		ibtn_back.setOnClickListener(this);
		btn_Next.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		// BaseActivity takes this layout id for the screen content.
		return R.layout.bank_card_start_authentication_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
}
