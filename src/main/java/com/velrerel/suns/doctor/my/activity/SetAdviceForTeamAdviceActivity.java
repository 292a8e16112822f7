/*
 * Lets a doctor submit free-text advice to one team. initData reads the doctor id from the
 * in-memory user info and the team id from the launching intent's "team_id" extra. Submitting
 * non-empty text sends both ids with the content. A success reply is routed through mHandler,
 * which shows a notice and closes the screen.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

public class SetAdviceForTeamAdviceActivity extends BaseActivity implements HttpUtils.CallBack {

	private ImageButton ibtn_back;
	private Button submit;
	private Dialog loadingDialog;
	private EditText advice_et_submit;
	private String doctor_id;
	private String team_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计代码
		MobclickAgent.onPageStart("SetAdviceForTeamAdviceActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟统计代码
		MobclickAgent.onPageEnd("SetAdviceForTeamAdviceActivity");
		MobclickAgent.onPause(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.advice_for_team_ibtn_back:
				finish();
				break;
			case R.id.advice_for_team_submit:
				// Empty text is rejected with a toast and no request is sent, so the loading
				// dialog opens only for real submissions.
				String content = advice_et_submit.getText().toString();
				if(TextUtils.isEmpty(content)){
					ToastUtils.show(context,"请输入内容！",Toast.LENGTH_SHORT);
				}else{
					loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
					loadingDialog.show();
					RequestData.requestDateAdvice(context, doctor_id, team_id ,content, this);
				}
				break;
		}
	}


	@Override
	public void iniView() {
		ibtn_back = (ImageButton) findViewById(R.id.advice_for_team_ibtn_back);
		submit = (Button) findViewById(R.id.advice_for_team_submit);
		advice_et_submit = (EditText) findViewById(R.id.advice_et_submit);
	}

	@Override
	public void initListener() {
		ibtn_back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.team_advice_activity;
	}

	/**
	 * team_id is null if the launching intent carries no "team_id" extra.
	 */
	@Override
	public void initData() {
		UserInfo userInfo = (UserInfo) DataHelper.getUserInfoFromMemory(context);
		doctor_id = userInfo.getId();
		Intent i = getIntent();
		team_id = i.getStringExtra("team_id");
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onRequestComplete(String json) {
		// If reading "code" throws, the reply is treated as a connection failure. Any code other
		// than "1" shows a failure notice and leaves the screen open.
		loadingDialog.dismiss();
		String code = "1";
		try {
			code = JsonUtils.getValueForKey(json, "code");
		} catch (Exception e) {
			showMsg("服务器连接失败");
			return;
		}
		if(code.equals("1")){
			mHandler.sendEmptyMessage(0);
		}else{
			showMsg("提交失败");
		}
	}

	/**
	 * Every message, whatever its what value, leads to submitAdvice. Success is posted with code 0
	 * so the screen is finished from the handler rather than from the request callback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			submitAdvice();
		}
	};

	public void submitAdvice() {
		showMsg("提交成功");
		finish();
	}

	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
