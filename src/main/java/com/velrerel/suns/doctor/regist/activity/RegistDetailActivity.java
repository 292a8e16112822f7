/*
 * Collects a doctor's name and password after the phone step and submits the registration. Three
 * text watchers call btnClickable on every edit, which enables the next button only when all three
 * fields are filled and the two passwords match. A click re-runs the full format checks in
 * checkEditIsValidate, shows a loading dialog and sends the request with the phone number and code
 * carried in the launching intent. RegistCallBack reads the response code and, on success, passes
 * a UserInfo on to RegistInfoPerfectActivity.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 基本信息类
 */
public class RegistDetailActivity extends BaseActivity {
	private EditText et_regist_name;
	private TextView tvItem;
	private EditText set_pwd_et_regist;
	private EditText sure_pwd_et_regist;
	private View ivBack;
	/**
	 * Read from the "telNo" intent extra in onCreate. It is sent with the registration request and
	 * copied into the UserInfo on success.
	 */
	private String telNo;
	private Button regis_name_btn_next;
	private Dialog dialog;
	/**
	 * pass, confirm and name are refreshed by btnClickable and checkEditIsValidate. onClick and
	 * RegistCallBack read these cached values instead of the fields, so they hold the text as of
	 * the last check.
	 */
	private String pass;
	private String confirm;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telNo = getIntent().getStringExtra("telNo");
	}

	@Override
	public void iniView() {
		ivBack = findViewById(R.id.regist_name_iv_back);
		tvItem = (TextView) findViewById(R.id.regist_name_tv_item);
		et_regist_name = (EditText) findViewById(R.id.et_regist_name);
		set_pwd_et_regist = (EditText) findViewById(R.id.set_pwd_et_regist);
		sure_pwd_et_regist = (EditText) findViewById(R.id.sure_pwd_et_regist);
		regis_name_btn_next = (Button) findViewById(R.id.regis_name_btn_next);
		
	}
	
	/**
	 * The three watchers differ only in which field they are attached to. Each forwards
	 * afterTextChanged to btnClickable, so the button state is recomputed after any edit in any of
	 * the three fields.
	 */
	private TextWatcher nameWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			btnClickable();
		}
	};
	private TextWatcher passWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			btnClickable();
		}
	};
	private TextWatcher confirmWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			btnClickable();
		}
	};

	@Override
	public void initListener() {
		ivBack.setOnClickListener(this);
		tvItem.setOnClickListener(this);
		regis_name_btn_next.setOnClickListener(this);
		// The button starts unclickable and only becomes usable once btnClickable sees valid
		// input.
		regis_name_btn_next.setClickable(false);
		et_regist_name.addTextChangedListener(nameWatcher);
		set_pwd_et_regist.addTextChangedListener(passWatcher);
		sure_pwd_et_regist.addTextChangedListener(confirmWatcher);
	}

	@Override
	public void initData() {
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_detail_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
	/**
	 * Only checks for empty fields and matching passwords; format rules are left to
	 * checkEditIsValidate. For example, name "Li", pass "ab1" and confirm "ab12" do not match, so
	 * the button turns gray and cannot be clicked.
	 */
	private void btnClickable(){
		name = et_regist_name.getText().toString();
		pass = set_pwd_et_regist.getText().toString();
		confirm = sure_pwd_et_regist.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(confirm) || !pass.equals(confirm)) {
			regis_name_btn_next.setClickable(false);
			regis_name_btn_next
					.setBackgroundResource(R.drawable.corners_btn_gray);
		} else {
			// Enabling also moves focus onto the button.
			regis_name_btn_next.setBackgroundResource(R.drawable.btn_bg_selector);
			regis_name_btn_next.setClickable(true);
			regis_name_btn_next.setFocusable(true);
			regis_name_btn_next.setFocusableInTouchMode(true);
			regis_name_btn_next.requestFocus();
			regis_name_btn_next.requestFocusFromTouch();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_name_iv_back:
			RegistDetailActivity.this.finish();
			break;
		case R.id.regist_name_tv_item:
			startActivity(new Intent(this,RegistStatementActivity.class));
			break;
		case R.id.regis_name_btn_next:
			// Validates again on click, because the enabled state does not cover the name or
			// password format.
			if (checkEditIsValidate()) {
				dialog=DialogUtils.createLoadingDialog(RegistDetailActivity.this,"注册中，请稍后...");
				dialog.show();
				// The verification code is read straight from the launching intent's "code" extra.
				// The literal "1" is passed through unchanged.
				RegistRequestData.requestDataRegist(this, telNo, pass, getIntent().getStringExtra("code"),"1", new RegistCallBack());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查输入是否合法
	 */
	private boolean checkEditIsValidate() {
		// Rules are checked in order and the first failure shows its toast and returns false. With
		// pass "" and confirm "", the empty-password message appears; with pass "" and confirm
		// "x", the mismatch message appears instead.
		boolean flag = false;
		name = et_regist_name.getText().toString();
		pass = set_pwd_et_regist.getText().toString();
		confirm = sure_pwd_et_regist.getText().toString();
		if (name.equals("")) {
			showToast("姓名不能为空");
		} else if (!ValidateUtils.isNickValid(name)) {
			showToast("姓名是不能包含除了汉字和字母之外的字符");
		} else if (pass.equals(confirm) && confirm.equals("")) {
			showToast("密码不能为空");
		} else if (!pass.equals(confirm)) {
			showToast("两次输入密码不一致");
		} else if(!ValidateUtils.isPwdValid(pass)){
			showToast("密码是由6-12位字母和数字组成");
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Posts the toast through runOnUiThread, so network callbacks can call this method as well as
	 * UI handlers.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Handles the registration response. It uses the outer activity's dialog, telNo and name
	 * fields.
	 */
	class RegistCallBack implements HttpUtils.CallBack{
		private String resultCode;
		private String id;

		@Override
		public void onRequestComplete(String result) {
			// The dialog is dismissed before parsing, so it closes on every outcome, including a
			// parse error.
			dialog.dismiss();
			try {
				resultCode = JsonUtils.getValueForKey(result, "code");
				id=JsonUtils.getValueForKey(result, "data");
				  
			} catch (Exception e) {
				// If the response cannot be parsed, the method returns without any message.
				return;
			}
			// Code "1" continues to the next step, "2" and "4" get specific messages, and any
			// other code gets a generic failure toast.
			if (resultCode.equals("1")) {
			    UserInfo info=new UserInfo();
                info.setId(id);
                info.setTelphone(telNo);
                info.setUser_name(name);
                Intent intent = new Intent(context, RegistInfoPerfectActivity.class);
                Bundle bundle = new Bundle();
                // UserInfo travels as a Serializable under "userInfo". The finish call that
                // follows removes this screen from the back stack.
                bundle.putSerializable("userInfo", info);
                intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else if(resultCode.equals("2")){
				showToast("手机号码不正确！");
			}else if(resultCode.equals("4")){
				showToast("此号码已注册！");
			}else {
				showToast("注册失败");
			}
		}
		
	}
}
