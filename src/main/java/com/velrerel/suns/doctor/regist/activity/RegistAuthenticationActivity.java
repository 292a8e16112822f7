/*
 * First step of doctor authentication: it reads the name, ID number and phone from three text
 * fields, validates them, and forwards them with the incoming id to RegistAuthPerfectActivity.
 * onCreate reads the id from the intent. The next button then runs validate and, only on success,
 * launches the next screen and finishes this one.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;

import java.io.File;
import java.util.HashMap;

public class RegistAuthenticationActivity extends BaseActivity{

	private ImageButton ibtnBack;
	private Button btnNext;

	// 手机号
	private String telNo;
	// 姓名
	private String name;

	private File file;
	
	private EditText name_et_auth;
	private EditText person_prove_et_auth;
	private EditText tellphone_et_auth;

	private Dialog loadingDialog;
	
	private String id;
	private String user_name;
	private String cart_id;
	private String department_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here and passed on unchanged as the "id" entry.
		id = getIntent().getStringExtra("id");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistAuthenticationActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistAuthenticationActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_authentication_ibtn_back:
			finish();
			break;
		case R.id.regis_authentication_btn_next:
			user_name = name_et_auth.getText().toString();
			cart_id = person_prove_et_auth.getText().toString();
			department_phone = tellphone_et_auth.getText().toString();
			// Nothing is sent when validation fails; validate has already shown the reason.
			if (validate()) {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("id", id);
				map.put("user_name", user_name);
				map.put("cart_id", cart_id);
				map.put("department_phone", department_phone);
				ActivityHelper.gotoNextActivity(getCurrentContext(), RegistAuthPerfectActivity.class, map);
				// Finishing means the back key on the next screen does not return here.
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in order: emptiness, name, ID number, phone. Only the first failure is
	 * toasted, and true is returned only when all pass.
	 */
	public boolean validate() {
		boolean valid = false;
		user_name = name_et_auth.getText().toString();
		cart_id = person_prove_et_auth.getText().toString();
		department_phone = tellphone_et_auth.getText().toString();
		if (user_name.equals("") || cart_id.equals("") || department_phone.equals("")) {
			showInfo("信息不完整！");
		} else {
			// Every character must fall in the common CJK ideograph range. The empty name passing
			// this pattern never gets here, because it was rejected above.
			if (!user_name.matches("^[\u4e00-\u9fa5]*$")) {
				showInfo("姓名应为汉字！");
			} else {
				// matches() needs the whole string to be exactly 15 or 18 digits, so an
				// 18-character value ending in a letter such as X fails.
				if (!cart_id.matches("\\d{15}|\\d{18}")) {
					showInfo("请按正确格式输入身份证号码！");
				} else {
					// Eleven digits starting with 1 and then 3, 5 or 8, e.g. 13812345678 passes
					// and 14712345678 fails.
					if (!department_phone.matches("[1][358]\\d{9}")) {
						showInfo("请输入正确的手机号码！");
					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}
	
	@Override
	public void iniView() {
		ibtnBack = (ImageButton) findViewById(R.id.regist_authentication_ibtn_back);
		btnNext = (Button) findViewById(R.id.regis_authentication_btn_next);
		
		name_et_auth = (EditText) findViewById(R.id.name_et_auth);
		person_prove_et_auth = (EditText) findViewById(R.id.person_prove_et_auth);
		tellphone_et_auth = (EditText) findViewById(R.id.tellphone_et_auth);
	}

	@Override
	public void initListener() {
		ibtnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_authentication_activity;
	}

	@Override
	public void initData() {
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
	private void showInfo(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getCurrentContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
