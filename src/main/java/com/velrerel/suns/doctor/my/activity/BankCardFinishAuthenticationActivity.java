/*
 * The last screen in the bank card chain, opened from BankCardNextAuthenticationActivity. Back
 * finishes it, and the finish button builds an Intent naming MyFragment and starts it. Analytics
 * page tracking follows the same resume/pause pairing as the other steps.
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
import com.velrerel.suns.doctor.main.fragment.MyFragment;

public class BankCardFinishAuthenticationActivity extends BaseActivity {
	private ImageButton ibtn_back;
	private Button finish_btn;

	@Override
	public void onResume() {
		super.onResume();
		// The page name string must match the one passed to onPageEnd in onPause for the page to
		// be closed out.
		MobclickAgent.onPageStart("BankCardFinishAuthenticationActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BankCardFinishAuthenticationActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View venue) {
		// Any click from an unlisted view id is ignored.
		switch (venue.getId()) {
		case R.id.bank_card_finish_ibtn_back:
			finish();
			break;
		case R.id.bank_card_finish_btn:
			// This activity is not finished first, so it stays below whatever is started.
			Intent intent = new Intent(this,MyFragment.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void iniView() {
		// These ids must exist in bank_card_finish_authentication_activity, or the casts and
		// listener calls fail.
		ibtn_back = (ImageButton)findViewById(R.id.bank_card_finish_ibtn_back);
		finish_btn = (Button)findViewById(R.id.bank_card_finish_btn);

	}

	@Override
	public void initListener() {
		// Both buttons send their clicks to onClick here.
		ibtn_back.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.bank_card_finish_authentication_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

}
