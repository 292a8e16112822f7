/*
 * Drives a forgot-password flow with two steps. Tapping the code label checks the phone format,
 * starts a 60-second countdown on that label and asks the server to send a code. Tapping "next"
 * first checks that the phone exists, using this activity as the callback. It then validates the
 * code through MyRequestCallBack and, on success, opens LoginResetPassActivity with the number. A
 * Timer thread posts one message each second to mHandler, which updates the label on the main
 * thread. second_time and timerTask are shared by the timer setup, the handler and the request
 * callbacks.
 */
package com.velrerel.suns.doctor.login.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码页面
 */
public class LoginForgetPassActivity extends BaseActivity implements HttpUtils.CallBack {

	private Timer timer;

	/**
	 * The countdown task currently running; the handler and the request callbacks cancel it
	 * through this field.
	 */
	private TimerTask timerTask;

	private View ibtnBack;

	private View btnNext;

	private EditText forget_pwd_page_et_number;

	private EditText forget_pwd_page_et_code;

	private TextView get_code_tv_forget_pwd;

	private Dialog dialog;

	private String phoneNo;

	private String validateCode;

	/**
	 * Seconds left in the current countdown. The handler lowers it by one on each tick, and
	 * reaching 0 ends the countdown.
	 */
	private int second_time;

	private TimerTask task;

	/**
	 * Message 0 drives the normal countdown text and message 1 the failure text. For a 60-second
	 * run the first tick shows "60s", later ticks show 59 down to 1, and the 61st tick sees 0,
	 * cancels the task and restores the label. Message -1 stops the current countdown and starts a
	 * 3-second failure countdown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (second_time == 0) {
					timerTask.cancel();
					conponentResume();
				} else {
					get_code_tv_forget_pwd.setText(second_time + "s后可重新获取");
					second_time--;
				}
				break;
			case 1:
				if (second_time == 0) {
					timerTask.cancel();
					conponentResume();
				} else {
					get_code_tv_forget_pwd.setText("获取失败(" + second_time + "s)");
					second_time--;
				}
				break;
			case -1:
				timerTask.cancel();
				// With 3 seconds the label reads 获取失败(3s), then (2s), then (1s), and is restored
				// on the fourth tick.
				startGetValidateTime(3, 1);
				break;
			}
		};
	};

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
			// Each edit to either field re-checks whether the next button should be enabled.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_page_btn_back: // 返回键
			finish();
			break;
		case R.id.get_code_tv_forget_pwd: // 点击获取验证码
			phoneNo = forget_pwd_page_et_number.getText().toString();
			if (ValidateUtils.isValidMobileNo(phoneNo)) {
				sendValidate();
			} else {
				showInfo("请输入正确的手机号码");
			}
			break;
		case R.id.find_pwd_page_btn_next: // 下一步
			phoneNo = forget_pwd_page_et_number.getText().toString();
			validateCode = forget_pwd_page_et_code.getText().toString();

			// Only emptiness is checked here; the format checks are in btnClickable, which
			// switches the button's clickability.
			if (!phoneNo.equals("") && !validateCode.equals("")) {
				dialog = DialogUtils.createLoadingDialog(
						LoginForgetPassActivity.this, "验证中，请稍后。。。");
				dialog.show();
				RequestLoaginData.requestDataCheckPhone(getCurrentContext(),
						phoneNo, this);
			} else {
				// 验证码或手机号为空,请输入
			}
			break;
		}
	}

	/**
	 * onResume:(统计)
	 */
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("LoginForgetPassActivity");
		MobclickAgent.onResume(this);
	};

	/**
	 * onPause:(统计)
	 */
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("LoginForgetPassActivity");
		MobclickAgent.onPause(this);
	};

	/**
	 * sendValidate:(点击发送验证码). <br/>
	 */
	private void sendValidate() {
		// The label is locked and the countdown starts before the request is sent, so the user
		// cannot request again while it runs.
		startGetValidateTime(60, 0);
		get_code_tv_forget_pwd.setEnabled(false);
		get_code_tv_forget_pwd.setTextColor(Color.GRAY);

		RequestLoaginData
				.requestDataGetValidateCode(getCurrentContext(), phoneNo,
						mHandler);
	}

	/**
	 * startGetValidateTime:(按秒倒计时，每秒向mHandler发送一次what消息). <br/>
	 */
	private void startGetValidateTime(int time, final int what) {
		second_time = time;
		timerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(what);
			}
		};
		timer = new Timer();
		// With a delay of 0 and a period of 1000 ms, the first tick runs immediately.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * conponentResume:(控件置位). <br/>
	 */
	private void conponentResume() {
		// Touches views, so callers run it on the main thread, either from the handler or through
		// runOnUiThread.
		get_code_tv_forget_pwd.setEnabled(true);
		get_code_tv_forget_pwd.setText("点击获取验证码");
		get_code_tv_forget_pwd.setTextColor(getResources().getColor(
				R.color.app_base_color));
	}

	@Override
	public void iniView() {
		ibtnBack = findViewById(R.id.find_pwd_page_btn_back);
		btnNext = findViewById(R.id.find_pwd_page_btn_next);
		forget_pwd_page_et_number = (EditText) findViewById(R.id.forget_pwd_page_et_number);
		forget_pwd_page_et_code = (EditText) findViewById(R.id.forget_pwd_page_et_code); // 验证码
		get_code_tv_forget_pwd = (TextView) findViewById(R.id.get_code_tv_forget_pwd); // 获取验证码
	}

	@Override
	public void initListener() {
		ibtnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		get_code_tv_forget_pwd.setOnClickListener(this);

		forget_pwd_page_et_number.addTextChangedListener(phoneNoWatcher); // 监听输入
		forget_pwd_page_et_code.addTextChangedListener(codeWatcher); // 监听输入

	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_forget_pwd_activity;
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
		String valueForKey = null;
		try {
			valueForKey = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			dialog.dismiss();
			if (timerTask != null) {
				timerTask.cancel();
			}
			showInfo("验证失败");
			return;
		}

		// The loading dialog stays up here; MyRequestCallBack dismisses it when the code check
		// returns.
		if (valueForKey.equals("1")) {
			// 手机号存在，校验验证码
			RequestLoaginData.validateValudateCode(LoginForgetPassActivity.this, validateCode, phoneNo, new MyRequestCallBack());
		} else {
			// The countdown is only stopped and the label restored when one is running; the toast
			// is shown in either case.
			dialog.dismiss();
			// 验证失败--手机号不存在
			if (timerTask != null) {
				timerTask.cancel();
				// 回调不在主线程, 控件在主线程置位
				runOnUiThread(new Runnable() {
					public void run() {
						conponentResume();
					}
				});
			}
			showInfo("该手机号不存在");
		}

	}

	/**
	 * 按钮变色
	 */
	private void btnClickable() {
		// These fields are refreshed on every edit, so the request callbacks read the latest typed
		// values.
		phoneNo = forget_pwd_page_et_number.getText().toString();
		validateCode = forget_pwd_page_et_code.getText().toString();
		if (ValidateUtils.isValidMobileNo(phoneNo)
				&& ValidateUtils.isValidCode(validateCode)) {
			// With both a valid number and a valid code the button is restyled, made clickable and
			// focused.
			btnNext.setBackgroundResource(R.drawable.btn_bg_selector);
			btnNext.setClickable(true);
			btnNext.setFocusable(true);
			btnNext.setFocusableInTouchMode(true);
			btnNext.requestFocus();
			btnNext.requestFocusFromTouch();
		} else {
			// Focusability set in the enabled branch is left as it is; only clickability and
			// background change.
			btnNext.setClickable(false);
			btnNext.setBackgroundResource(R.drawable.corners_btn_gray);
		}
	}

	/**
	 * 
	 * showInfo:(提示信息). <br/>
	 */
	private void showInfo(final String string) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), string,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Handles the result of the code check and dismisses the dialog first on every path. Code "1"
	 * opens the reset screen with telNo, code "4" reports an unknown number, and anything else
	 * reports failure. This activity is not finished, so pressing back returns here.
	 */
	class MyRequestCallBack implements HttpUtils.CallBack {
		private String valueForKey_code;

		@Override
		public void onRequestComplete(String result) {
			dialog.dismiss();
			try {
				valueForKey_code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showInfo("连接服务器失败");
				return;
			}

			if (valueForKey_code.equals("1")) {
				// 跳转
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("telNo", phoneNo);
				ActivityHelper.gotoNextActivity(getCurrentContext(), LoginResetPassActivity.class, hashMap);
			} else if (valueForKey_code.equals("4")) {
				showInfo("手机号不存在");
			} else {
				showInfo("验证失败");
			}

		}

	}

}
