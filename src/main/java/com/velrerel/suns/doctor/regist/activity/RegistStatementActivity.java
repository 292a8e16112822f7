/*
 * Shows the registration agreement text. initData reads the raw protocol resource into one string
 * and puts it in tv_protocol. The back arrow is the only view given a listener, and it finishes
 * the screen. onResume and onPause bracket the page with matching analytics page start and end
 * calls.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.InputStreamUtil;

import java.io.InputStream;

public class RegistStatementActivity extends BaseActivity {

	private View ivBack;
	private TextView tv_protocol;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistStatementActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistStatementActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regist_statement_terms_iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void iniView() {
		ivBack = findViewById(R.id.regist_statement_terms_iv_back);
		tv_protocol = (TextView)findViewById(R.id.tv_protocol);
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_statement_activity;
	}
	
	@Override
	public void initData() {
		// tv_protocol must already be set by iniView, or setText here fails; InputStreamUtil turns
		// the raw resource stream into the displayed text.
		InputStream inputStream = getResources().openRawResource(R.raw.doc_protocol);
		String strTxt = InputStreamUtil.getTxtString(inputStream);
		tv_protocol.setText(strTxt);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

}
