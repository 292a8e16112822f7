/*
 * Runs the registration screen, which collects a phone number, a password, its confirmation and an
 * SMS verification code. Each text change revalidates all four fields and turns the register
 * button on or off. Tapping the code link sends the code request and starts a one-second
 * countdown. The countdown posts to mHandler, which the request also uses to report failures; any
 * failure cancels the countdown and starts a short error one. Registering sends the fields with
 * RegistCallBack, which moves to the profile step on success.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.TextWatcherHelper;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity {

	private View iv_title_back;
	private TextView tv_title_title;
	private EditText et_regist_phone;
	private EditText et_regist_pass;
	private EditText et_regist_confirm;
	private EditText et_regist_validate;
	private TextView tv_regist_validate;
	private TextView tv_regist_protocol;
	private Button btn_regist_regist;

	private String phone_number;
	private String pass;
	private String confirm_pass;
	private String validate_code;
	private String type_id;
	private int second_time;
	private Timer timer;
	private TimerTask timerTask;
	private Dialog dialog;

	/**
	 * Only GET_CODE_AFTER and GET_CODE_ERROR_AFTER are posted by this class's timers; the negative
	 * codes reach mHandler from the code request that is given the handler.
	 */
	private static final int GET_CODE_ERROR = -10;
	private static final int GET_CODE_EXIST = -11;
	private static final int GET_CODE_FREQUENTLY = -12;
	private static final int GET_CODE_NONET = -13;
	private static final int GET_CODE_AFTER = 0;
	private static final int GET_CODE_ERROR_AFTER = 1;

	/**
	 * Runs on the thread that created the activity, so timer ticks from the Timer thread can
	 * safely touch the views here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick shows second_time and then decrements it, so a 60 start shows 60 down to 1
			// and restores the link on the 61st tick, about 60 seconds after the tap.
			case GET_CODE_AFTER:
				if (second_time == 0) {
					timerTask.cancel();
					conponentResume();
				} else {
					tv_regist_validate.setText(second_time + "s后可重新获取");
					second_time--;
				}
				break;
			case GET_CODE_ERROR_AFTER:
				if (second_time == 0) {
					timerTask.cancel();
					conponentResume();
				} else {
					tv_regist_validate.setText("获取失败(" + second_time + "s)");
					second_time--;
				}
				break;
			// Each failure case cancels the running countdown before starting a new 3-second error
			// countdown. Otherwise two tasks would post ticks against the shared second_time.
			// GET_CODE_FREQUENTLY and GET_CODE_ERROR show no toast.
			case GET_CODE_EXIST:
				Toast.makeText(context, "该手机号码已注册！", Toast.LENGTH_SHORT).show();
				timerTask.cancel();
				startGetValidateTime(3, GET_CODE_ERROR_AFTER);
				break;
			case GET_CODE_FREQUENTLY:
				timerTask.cancel();
				startGetValidateTime(3, GET_CODE_ERROR_AFTER);
				break;
			case GET_CODE_NONET:
				Toast.makeText(context, "没有可用的网络连接！", Toast.LENGTH_SHORT).show();
				timerTask.cancel();
				startGetValidateTime(3, GET_CODE_ERROR_AFTER);
				break;
			case GET_CODE_ERROR:
				timerTask.cancel();
				startGetValidateTime(3, GET_CODE_ERROR_AFTER);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void iniView() {
		iv_title_back = findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		et_regist_phone = (EditText) findViewById(R.id.et_regist_phone);
		et_regist_pass = (EditText) findViewById(R.id.et_regist_pass);
		et_regist_confirm = (EditText) findViewById(R.id.et_regist_confirm);
		et_regist_validate = (EditText) findViewById(R.id.et_regist_validate);
		tv_regist_validate = (TextView) findViewById(R.id.tv_regist_validate);
		tv_regist_protocol = (TextView) findViewById(R.id.tv_regist_protocol);
		btn_regist_regist = (Button) findViewById(R.id.btn_regist_regist);
	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		tv_regist_validate.setOnClickListener(this);
		tv_regist_protocol.setOnClickListener(this);
		btn_regist_regist.setOnClickListener(this);

		// The button starts unclickable until btnClickable finds all four fields valid.
		btn_regist_regist.setClickable(false);
		et_regist_phone.addTextChangedListener(watcher);
		et_regist_pass.addTextChangedListener(watcher);
		et_regist_confirm.addTextChangedListener(watcher);
		et_regist_validate.addTextChangedListener(watcher);
	}

	@Override
	public void initData() {
		tv_title_title.setText("注册");
		// The extra may be null; onClick replaces it with "1" before registering.
		type_id = getIntent().getStringExtra("type_id");
		second_time = 60;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		// 获取验证码
		case R.id.tv_regist_validate:
			// The number is trimmed here, while btnClickable reads it untrimmed.
			phone_number = et_regist_phone.getText().toString().trim();
			if (ValidateUtils.isValidMobileNo(phone_number)) {
				getValidateCode();
			} else {
				showInfo("请输入正确的手机号码");
			}
			break;
		case R.id.tv_regist_protocol:
			ActivityHelper.gotoNextActivity(context, RegistStatementActivity.class,
					null);
			break;
		case R.id.btn_regist_regist:
			// pass holds the text from the last watcher call, because onClick does not reread the
			// field.
			if (ValidateUtils.isValidPwd(pass)) {
				dialog = DialogUtils.createLoadingDialog(RegistActivity.this, "注册中，请稍后...");
				dialog.show();
				// The value sent is always "1", whatever initData read from the intent.
				type_id = "1";
				RegistRequestData.requestDataRegist(RegistActivity.this,
						phone_number, pass, validate_code, type_id,
						new RegistCallBack());
			} else {
				ToastUtils.show(context, "密码为6-12位，由字母或数字组成！",
						Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	private void getValidateCode() {
		// The link is disabled until conponentResume runs, so it cannot be tapped again during a
		// countdown.
		startGetValidateTime(60, GET_CODE_AFTER);
		tv_regist_validate.setEnabled(false);
		tv_regist_validate.setTextColor(Color.GRAY);

		RegistRequestData.requestDataGetValidateCode(context, phone_number,
				mHandler);
	}

	/**
	 * Replaces timerTask and timer with new instances. A tick fires at once and then every 1000
	 * ms, each posting the given what code to mHandler.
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
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Runs when a countdown reaches zero and puts back the link's enabled state, label and base
	 * colour.
	 */
	private void conponentResume() {
		tv_regist_validate.setEnabled(true);
		tv_regist_validate.setText("获取验证码");
		tv_regist_validate.setTextColor(getResources().getColor(
				R.color.app_base_color));
	}

	/**
	 * Reruns on each change to any of the four fields, refreshing the cached strings that onClick
	 * later submits.
	 */
	private void btnClickable() {
		phone_number = et_regist_phone.getText().toString();
		pass = et_regist_pass.getText().toString();
		confirm_pass = et_regist_confirm.getText().toString();
		validate_code = et_regist_validate.getText().toString();
		// The button is enabled only when the phone number is valid, the password is non-empty and
		// matches its confirmation, and the code passes isValidCode. Password length is checked
		// later, in onClick.
		if (ValidateUtils.isValidMobileNo(phone_number)
				&& !TextUtils.isEmpty(pass) && pass.equals(confirm_pass)
				&& ValidateUtils.isValidCode(validate_code)) {
			btn_regist_regist.setBackgroundResource(R.drawable.btn_bg_selector);
			btn_regist_regist.setClickable(true);
			btn_regist_regist.setFocusable(true);
			btn_regist_regist.setFocusableInTouchMode(true);
			btn_regist_regist.requestFocus();
			btn_regist_regist.requestFocusFromTouch();
		} else {
			btn_regist_regist.setClickable(false);
			btn_regist_regist
					.setBackgroundResource(R.drawable.corners_btn_gray);
		}
	}

	/**
	 * TextWatcherHelper routes text changes to validate, so one watcher serves all four fields.
	 */
	private TextWatcher watcher = new TextWatcherHelper() {
		@Override
		public void validate() {
			btnClickable();
		}
	};

	class RegistCallBack implements HttpUtils.CallBack {
		@Override
		public void onRequestComplete(String result) {
			// The loading dialog is dismissed first, so it closes even when the response cannot be
			// parsed.
			dialog.dismiss();
			String resultCode;
			String id;
			// If either key cannot be read, the method returns with no message to the user.
			try {
				resultCode = JsonUtils.getValueForKey(result, "code");
				id = JsonUtils.getValueForKey(result, "data");
			} catch (Exception e) {
				return;
			}
			// On code "1" the data value is taken as the new user's id. The id and phone are
			// passed as a serialized UserInfo to RegistSetInfoActivity, and this screen then
			// closes. Codes 2, 4 and 5 get their own messages; any other code gets a generic
			// failure message.
			if (resultCode.equals("1")) {
				UserInfo info = new UserInfo();
				info.setId(id);
				info.setTelphone(phone_number);
				Bundle bd = new Bundle();
				bd.putSerializable("userInfo", info);
				ActivityHelper.gotoNextActivitySerializable(context,
						RegistSetInfoActivity.class, bd);
				finish();
			} else if (resultCode.equals("2")) {
				showInfo("手机号码不正确！");
			} else if (resultCode.equals("4")) {
				showInfo("此号码已注册！");
			} else if (resultCode.equals("5")) {
				showInfo("验证码错误！");
			} else {
				showInfo("注册未成功！");
			}
		}
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_regist;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	/**
	 * Posts through runOnUiThread, so it can be called from the network callback as well as from
	 * click handlers.
	 */
	private void showInfo(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
