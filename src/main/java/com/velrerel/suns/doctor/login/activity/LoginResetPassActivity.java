/*
 * Lets a user set a new password for the phone number passed in as the "telNo" intent extra, and
 * opens the login screen once the server accepts it. Two text watchers rerun one check on every
 * edit to enable or grey out the save button. The save click runs a stricter check that shows a
 * toast for the first rule that fails, and only then sends the request. iniView must bind the
 * views before initListener attaches listeners to them. The server reply arrives in
 * onRequestComplete, which closes the loading dialog opened on save.
 */
package com.velrerel.suns.doctor.login.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.login.control.RequestLoaginData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 重写设置密码
 *
 */
public class LoginResetPassActivity extends BaseActivity implements HttpUtils.CallBack{
	/**返回按钮*/
	private View btnBack;
	/**保存按钮*/
	private Button btnSave;

	/**新密码*/
	private EditText new_pwd_et_reset;
	/**确认密码*/
	private EditText agin_pwd_et_reset;
	/**手机号码*/	
	private String telNo;
	/**
	 * Both validatePwd and btnClickable overwrite these from the two fields; the password sent is
	 * newPwd as the last validatePwd call left it.
	 */
	private String newPwd;
	private String confirmPwd;
	/**加载动画*/
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when the extra is absent, and that null is what the reset
		// request would receive.
		telNo = getIntent().getStringExtra("telNo");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one in onPageEnd so the analytics page visit is
		// paired.
		MobclickAgent.onPageStart("LoginResetPassActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginResetPassActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//返回事件
		case R.id.reset_pwd_page_btn_back:
			this.finish();
			break;
		//保存
		case R.id.reset_pwd_page_btn_save:
			// A failed check only shows a toast; on success the dialog is kept in a field so
			// onRequestComplete can dismiss it.
			if (validatePwd()) {
				loadingDialog = DialogUtils.createLoadingDialog(this, "保存中，请稍后。。。");
				loadingDialog.show();
				// The activity serves as both the context and the callback, so the reply comes
				// back to onRequestComplete below.
				RequestLoaginData.requestDataResetPwd(this, telNo, newPwd, this);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * 验证密码
	 */
	private boolean validatePwd(){
		boolean isOk = false;
		confirmPwd = new_pwd_et_reset.getText().toString();
		newPwd = agin_pwd_et_reset.getText().toString();
		// Only two empty fields give the empty message; one empty and one filled, e.g. "" and
		// "abc123", falls through to the mismatch branch.
		if (newPwd.equals(confirmPwd) && confirmPwd.equals("")) {
			showToast("密码不能为空");
		} else if(!newPwd.equals(confirmPwd)){
			showToast("两次输入密码不一致");
		}else if(!ValidateUtils.isValidPwd(newPwd)){
			showToast("密码是由6-12位字母和数字组成");
		}else{
			isOk = true;
		}
		return isOk;
	}
	
	
	/**
	 * 显示自动消失的提示框
	 * 
	 * @param msg
	 */
	public void showToast(final String msg) {
		// Posting to the UI thread lets this be called from a network callback as well as from a
		// click.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void iniView() {
		btnBack = (View) findViewById(R.id.reset_pwd_page_btn_back);
		btnSave = (Button) findViewById(R.id.reset_pwd_page_btn_save);
		new_pwd_et_reset = (EditText) findViewById(R.id.new_pwd_et_reset);
		agin_pwd_et_reset = (EditText) findViewById(R.id.agin_pwd_et_reset);
	}

	@Override
	public void initListener() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// Both watchers call btnClickable, so an edit to either field re-evaluates the save
		// button.
		new_pwd_et_reset.addTextChangedListener(phoneNoWatcher);
		agin_pwd_et_reset.addTextChangedListener(codeWatcher);
	}

	private TextWatcher phoneNoWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			btnClickable();
		}
	};
	private TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			btnClickable();
		}
	};

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_reset_pwd_activity;
	}

	@Override
	public void initData() {
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onRequestComplete(String result) {
		// The dialog is set on save, the only place this request is sent, so it exists here.
		loadingDialog.dismiss();
		String code;
		try {
			// A reply that cannot be parsed or has no "code" key lands in the catch and reports a
			// server failure.
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showToast("请求服务器失败");
			return;
		}
		// Only "1" counts as success; any other code, including "0", shows the save-failed toast.
		if (code.equals("1")) {// 成功
		   ActivityHelper.gotoNextActivity(this, LoginActivity.class, null);
		}else{
			showToast("保存失败");
		}
	}
	
	

	/**
	 * 按钮的显示判断，是否可用
	 */
	private void btnClickable() {
		newPwd = new_pwd_et_reset.getText().toString();
		confirmPwd = agin_pwd_et_reset.getText().toString();
		// Each field must pass isValidPwd on its own and both must be equal; e.g. "abc123" and
		// "abc124" are each valid but still disable the button.
		if ( ValidateUtils.isValidPwd(newPwd)&&
			 ValidateUtils.isValidPwd(confirmPwd)&&
			 newPwd.equals(confirmPwd)) {
			btnSave.setBackgroundResource(R.drawable.btn_bg_selector);
			btnSave.setClickable(true);
			btnSave.setFocusable(true);
			btnSave.setFocusableInTouchMode(true);
			btnSave.requestFocus();
			btnSave.requestFocusFromTouch();
		}else {
			// The disabled state only clears clickable and swaps the background; the focus flags
			// set by the enabled branch are left as they were.
			btnSave.setClickable(false);
			btnSave.setBackgroundResource(R.drawable.corners_btn_gray);
		}
	}
	
}
