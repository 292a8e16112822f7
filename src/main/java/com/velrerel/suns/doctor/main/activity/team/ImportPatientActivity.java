/*
 * Offers two ways to add a patient to a team. It shows a QR code of "team_id:" followed by the
 * teamId extra, and a phone-plus-verification-code form. Typing in either field runs
 * updateSubmitState through the text watcher, which enables submit only when both values validate.
 * The get-code button validates the phone, starts a 60-second countdown on a Timer, disables
 * itself and asks TeamApi to send a code, and resetCodeButton restores it. Submit shows a loading
 * dialog and sends the team id, the session user id, the phone and the code.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.DimenUtil;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.QrCodeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ImportPatientActivity extends BaseActivity {
	private ImageView qrImage, backButton;
	private TextView titleText;
	TextView getCodeButton;
	private EditText phoneEdit, codeEdit;
	private String phone, code, teamId;
	int countdownSeconds;
	private Timer countdownTimer;
	Dialog loadingDialog;
	TimerTask countdownTask;
	private Button submitButton;
	@SuppressLint("HandlerLeak")
	Handler handler = new ImportHandler(this);
	private TextWatcher textWatcher = new InputWatcher(this);

	/**
	 * Reads the teamId extra itself instead of the field. If creating the bitmap fails, the stack
	 * trace is printed and the image is left as it was.
	 */
	private void generateQrCode(int width, int height) {
		String teamId = getIntent().getStringExtra("teamId");
		String content = "team_id:" + teamId;
		Bitmap bitmap = null;
		try {
			bitmap = QrCodeUtils.createQrBitmap(content, width, height);
			qrImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * countdownSeconds holds the seconds left, and the task runs at once and then every 1000 ms on
	 * a fresh Timer stored in countdownTimer.
	 */
	final void startCountdown(int seconds, int delay) {
		countdownSeconds = seconds;
		countdownTask = new CountdownTask(this, delay);
		countdownTimer = new Timer();
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Besides enabling the button, this stores phone and code, and those stored values are what
	 * submit later sends.
	 */
	final void updateSubmitState() {
		phone = phoneEdit.getText().toString();
		code = codeEdit.getText().toString();
		if (ValidateUtils.isValidMobileNo(phone) && ValidateUtils.isValidCode(code)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * phone must already hold a valid number, which onClick ensures. The countdown and the
	 * disabled button start before the request, whatever its outcome.
	 */
	private void requestCode() {
		startCountdown(60, 0);
		getCodeButton.setEnabled(false);
		getCodeButton.setTextColor(Color.GRAY);
		TeamApi.sendVerifyCode(context, phone, new SendCodeCallback(this));
	}

	final void resetCodeButton() {
		getCodeButton.setEnabled(true);
		getCodeButton.setText("获取验证码");
		getCodeButton.setTextColor(getResources().getColor(
				R.color.action_bar_orange));
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.common_back_btn);
		titleText = (TextView) findViewById(R.id.common_title_text);
		phoneEdit = (EditText) findViewById(R.id.common_phone_edit);
		codeEdit = (EditText) findViewById(R.id.common_code_edit);
		getCodeButton = (TextView) findViewById(R.id.common_get_code_text);
		submitButton = (Button) findViewById(R.id.common_submit_btn);
		qrImage = (ImageView) findViewById(R.id.activity_import_patient_qr_image);
	}

	@Override
	public void initData() {
		titleText.setText("导入患者");
		// The countdown starts at 60 seconds, the same length requestCode passes.
		countdownSeconds = 60;
		teamId = getIntent().getStringExtra("teamId");
		// 220 dp is converted to pixels so the QR bitmap matches the same on-screen size on any
		// screen density.
		int size = DimenUtil.dp2px(this.context, 220.0F);
		generateQrCode(size, size);
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(textWatcher);
		codeEdit.addTextChangedListener(textWatcher);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_import_patient;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_back_btn:
			finish();
			break;
		case R.id.common_get_code_text: {
			// The phone is trimmed here but not in updateSubmitState, so whichever of the two ran
			// last decides the value submit sends.
			phone = phoneEdit.getText().toString().trim();
			if (ValidateUtils.isValidMobileNo(phone)) {
				requestCode();
			} else {
				showToast("请输入正确的手机号码");
			}
			break;
		}
		case R.id.common_submit_btn:
			loadingDialog = DialogUtils.createLoadingDialog(this, "处理数据中，请稍后...");
			loadingDialog.show();
			String userId = UserSession.getInstance(context).getUserId();
			TeamApi.submitImport(context, teamId, userId, phone, code,
					new SubmitCallback(this));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImportPatientActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImportPatientActivity");
		MobclickAgent.onResume(this);
	}

}
