/*
 * The middle step of the bank card chain: next opens BankCardFinishAuthenticationActivity, while
 * back and the change card button both finish this screen and return to the one below it. Views
 * are found in iniView and wired in initListener, following the BaseActivity hooks.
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

public class BankCardNextAuthenticationActivity extends BaseActivity {
	private ImageButton ibtn_back;
	private Button btn_next;
	private Button change_bank_card_btn;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause so this page's time is recorded.
		MobclickAgent.onPageStart("BankCardNextAuthenticationActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BankCardNextAuthenticationActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View venue) {
		// Matched by view id, and unknown ids do nothing.
		switch (venue.getId()) {
		case R.id.bank_card_next_ibtn_back:
			finish();
			break;
		case R.id.bank_card_next_btn_next:
			// This screen is kept on the stack, so back from the finish screen returns here.
			Intent intent = new Intent(this,BankCardFinishAuthenticationActivity.class);
			startActivity(intent);
			break;
		// Behaves the same as back: closing this step returns to the previous screen to pick a
		// card again.
		case R.id.change_bank_card_btn:
			finish();
			break;

		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void iniView() {
		// Looks up all three buttons from bank_card_next_authentication_activity before
		// initListener uses them.
		ibtn_back = (ImageButton)findViewById(R.id.bank_card_next_ibtn_back);
		btn_next = (Button) findViewById(R.id.bank_card_next_btn_next);
		change_bank_card_btn = (Button) findViewById(R.id.change_bank_card_btn);

	}

	@Override
	public void initListener() {
		// Each button sends its click to onClick in this activity.
		ibtn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		change_bank_card_btn.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		// BaseActivity inflates this layout as the screen content.
		return R.layout.bank_card_next_authentication_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

}
