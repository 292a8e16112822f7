/*
 * Handles the first registration step: the phone number and SMS code. The get-code label starts a
 * one-second Timer whose ticks reach mHandler, which counts the label down and restores it at
 * zero. The next button first asks whether the number is registered, with this activity as the
 * callback. If it is not registered, the code is verified through MyRequestCallBack, and success
 * opens RegistDetailActivity with the number and code. The two watchers only enable the next
 * button when both fields pass ValidateUtils.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class RegistSimpleActivity extends BaseActivity implements HttpUtils.CallBack{
	private View ivBack;
	private EditText regist_phonenumber_et;
	private TextView tv_Obtaincode;
	private Button regis_phone_btn_next;
	private EditText tv_inputcode;
	private Dialog dialog;
	private String phoneNo;
	private String validateCode;
	/**
	 * Shared countdown value. startGetValidateTime sets it and mHandler decrements it once per
	 * tick.
	 */
	private int second_time = 60;
	private Timer timer;
	private TimerTask timerTask;
	
	private TextWatcher phoneNoWatcher=new TextWatcher() {
		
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
	
	
	private TextWatcher codeWatcher=new TextWatcher() {
		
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_phone_iv_back:
			RegistSimpleActivity.this.finish();
			break;
		case R.id.tv_Obtaincode:
			// The number is checked before any code is requested. An invalid number only shows a
			// toast and starts no countdown.
			phoneNo = regist_phonenumber_et.getText().toString();
			if(ValidateUtils.isMobileNO(phoneNo)){
				sendValidate();
			}else{
				showInfo("请输入正确的手机号码");
			}
			
			break;
		case R.id.regis_phone_btn_next:
			// The phone number is re-read here, but validateCode keeps the value btnClickable last
			// stored.
			phoneNo = regist_phonenumber_et.getText().toString();
			dialog = DialogUtils.createLoadingDialog(
					RegistSimpleActivity.this, "验证中，请稍后。。。");
			dialog.show();
			// 判断手机号是否注册
			RegistRequestData.requestDataCheckPhone(getCurrentContext(),phoneNo, this);
			break;

		default:
			break;
		}
	}
	/**
	 * 开始发送验证码
	 */
	private void sendValidate() {
		// The countdown starts before the send request, and the label stays disabled until
		// conponentResume runs.
		startGetValidateTime(60, 0);
		tv_Obtaincode.setEnabled(false);
		tv_Obtaincode.setTextColor(Color.GRAY);
		RegistRequestData.requestDataSendValidate(getCurrentContext(), phoneNo, mHandler);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// what 0 is the normal countdown, what 1 is the failure countdown, and what -1 switches to
		// a 3-tick failure countdown. For a start of 60, the ticks show 60 down to 1; the tick
		// after that finds zero, cancels the task and restores the label.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				 if(second_time==0){
					 timerTask.cancel();
					 conponentResume();
				 }else{
					 tv_Obtaincode.setText(second_time + "s后可重新获取");
					 second_time--;
				 }
				break;
			case 1:
				 if(second_time==0){
					 timerTask.cancel();
					 conponentResume();
				 }else{
					 tv_Obtaincode.setText("获取失败" + "(" + second_time + "s)");
					 second_time--;
				 }
				break;
			case -1:
				// The current task is cancelled before the new one is scheduled, so two tasks do
				// not tick at once.
				timerTask.cancel();
				startGetValidateTime(3, 1);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Each call replaces timerTask and creates a new Timer. The first tick runs at once and then
	 * every 1000 ms, and each tick sends the given what to mHandler.
	 */
	private void startGetValidateTime(int time,final int what){
		second_time=time;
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
	 * 恢复到原状
	 */
	private void conponentResume(){
		// Re-enables the label, resets its text and sets its color to the app base color.
		tv_Obtaincode.setEnabled(true);
		tv_Obtaincode.setText("获取验证码");
		tv_Obtaincode.setTextColor(this.getResources().getColor(
				R.color.app_base_color));
	}
	@Override
	public void iniView() {
		regis_phone_btn_next = (Button) findViewById(R.id.regis_phone_btn_next);
		ivBack = findViewById(R.id.regist_phone_iv_back);
		regist_phonenumber_et = (EditText) findViewById(R.id.regist_phonenumber_et);
		tv_inputcode = (EditText) findViewById(R.id.tv_inputcode);
		tv_Obtaincode = (TextView) findViewById(R.id.tv_Obtaincode);
	
	}

	@Override
	public void initListener() {
		regis_phone_btn_next.setOnClickListener(this);
		// The button starts unclickable until btnClickable accepts both fields.
		regis_phone_btn_next.setClickable(false);
		ivBack.setOnClickListener(this);
		tv_Obtaincode.setOnClickListener(this);
		regist_phonenumber_et.addTextChangedListener(phoneNoWatcher);
		tv_inputcode.addTextChangedListener(codeWatcher);
		
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Enabled only when the number satisfies isMobileNO and the code satisfies isValidateCode;
	 * otherwise it is gray and unclickable.
	 */
	private void btnClickable(){
		phoneNo = regist_phonenumber_et.getText().toString();
		validateCode = tv_inputcode.getText().toString();
		if (ValidateUtils.isMobileNO(phoneNo) && ValidateUtils.isValidateCode(validateCode)) {
			regis_phone_btn_next
					.setBackgroundResource(R.drawable.btn_bg_selector);
			regis_phone_btn_next.setClickable(true);
			regis_phone_btn_next.setFocusable(true);
			regis_phone_btn_next.setFocusableInTouchMode(true);
			regis_phone_btn_next.requestFocus();
			regis_phone_btn_next.requestFocusFromTouch();
		} else {
			regis_phone_btn_next.setClickable(false);
			regis_phone_btn_next
					.setBackgroundResource(R.drawable.corners_btn_gray);
		}
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_simple_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onRequestComplete(String result) {
		String valueForKey_code;
		dialog.dismiss();
		try {
			valueForKey_code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			// timerTask is null if no code was ever requested, so it is checked before cancelling.
			if (timerTask != null) {
				timerTask.cancel();
			}
			showInfo("验证失败");
			return;
		}
		if (valueForKey_code.equals("1")) {
			showInfo("该手机号码已注册");
		} else {//未注册
			// The verification request is sent, and then any running countdown is stopped and the
			// label is restored.
			RegistRequestData.validateValudateCode(this,validateCode,phoneNo,new MyRequestCallBack());
			 if(timerTask!=null){
				 timerTask.cancel();
				 conponentResume();
			 }
		}
	}
	/**
	 * Handles the code-verification response. It reads phoneNo and validateCode from the outer
	 * activity.
	 */
	class MyRequestCallBack implements HttpUtils.CallBack{
		private String valueForKey_code;

		@Override
		public void onRequestComplete(String result) {
			dialog.dismiss();
			try {
				valueForKey_code = JsonUtils.getValueForKey(result, "code");
			}  catch (Exception e) {
				showInfo("验证失败");
				return;
			}
			if(valueForKey_code.equals("1")){
				// 如果验证码正确
				HashMap<String, String> map = new HashMap<>();
				// These keys match the "telNo" and "code" extras that RegistDetailActivity reads.
				map.put("telNo", phoneNo);
				map.put("code", validateCode);
				ActivityHelper.gotoNextActivity(context,
						RegistDetailActivity.class, map);
				finish();
			} else{
				showInfo("验证失败");
			}
		}
	}
	
	/**
	 * Uses runOnUiThread so the network callbacks above can show toasts.
	 */
	private void showInfo(final String mss) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), mss, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
