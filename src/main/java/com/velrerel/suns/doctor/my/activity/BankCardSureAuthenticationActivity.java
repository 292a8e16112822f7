/*
 * The entry step of the bank card chain: next opens BankCardNextAuthenticationActivity and back
 * closes this screen. It follows the same BaseActivity pattern, where iniView finds the two
 * buttons, initListener attaches this activity as their click listener, and onClick dispatches by
 * view id.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;

public class BankCardSureAuthenticationActivity extends BaseActivity {
	private ImageButton ibtn_back;
	private Button btn_next;

	@Override
	public void onResume() {
		super.onResume();
		// Started here and ended in onPause under the same page name, so the page's time is
		// counted.
		MobclickAgent.onPageStart("BankCardSureAuthenticationActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BankCardSureAuthenticationActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View venue) {
		// Only the two ids below are acted on.
		switch (venue.getId()) {
		case R.id.bank_card_sure_ibtn_back:
			finish();
			break;

		case R.id.bank_card_sure_authentication_btn_next:
			// This screen stays open underneath, so backing out of the next step lands here.
			startActivity(new Intent(this, BankCardNextAuthenticationActivity.class));
			break;

		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void iniView() {
		// Casts assume the layout defines these ids as an ImageButton and a Button.
		ibtn_back = (ImageButton)findViewById(R.id.bank_card_sure_ibtn_back);
		btn_next = (Button) findViewById(R.id.bank_card_sure_authentication_btn_next);

	}

	@Override
	public void initListener() {
		// Both clicks go to onClick, which needs iniView to have set these fields.
		ibtn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		// BaseActivity shows this layout for the screen.
		return R.layout.bank_card_sure_authentication_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
}
