/*
 * Collects user feedback (suggestion text, a numeric score and a contact field) and submits it
 * with the current user's id. Pressing submit shows a loading dialog and validates the inputs
 * through getData. The request is sent only if every check passes, and onRequestComplete closes
 * the dialog and finishes the screen on success.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

public class SetAdviceActivity extends BaseActivity implements HttpUtils.CallBack {

	private View ibtn_back;
	private Button btn_next;
	private Dialog loadingDialog;
	private EditText advice_et_suggestion;
	private String user_id;
	private EditText score_et_suggestion;
	private String content;
	private String score;
	private EditText qq_et_suggestion;
	private String phone;

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计代码
		MobclickAgent.onPageStart("SetAdviceActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟统计代码
		MobclickAgent.onPageEnd("SetAdviceActivity");
		MobclickAgent.onPause(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.suggestion_feedback_ibtn_back:
				finish();
				break;
			case R.id.suggestion_feedback_btn_next:
				loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
				loadingDialog.show();
				// The loading dialog is opened before validation and closed right away if any
				// field fails, so it stays open only while a request is pending.
				boolean havedata = getData();
				if (havedata) {
					RequestData.requestDateAdvice2(context, user_id, content, score, phone, this);
				} else {
					loadingDialog.dismiss();
				}
				break;
		}
	}

	/**
	 * Checks the fields in order (suggestion, score, contact) and stops at the first one that
	 * fails, with a toast for that field. It returns true only when all pass, filling user_id,
	 * content, score and phone for the request.
	 */
	public boolean getData() {
		boolean result = false;
		UserInfo userInfo = UserHelper.getUserInfo(context);
		user_id = userInfo.getId();
		content = advice_et_suggestion.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showInfo("请输入您的建议，有您的建议，我们会更加好的");
		} else {
			score = score_et_suggestion.getText().toString();
			if (TextUtils.isEmpty(score)) {
				showInfo("亲，您的评分还没有给的呢。");
			} else {
				boolean valideScore = valideScore(score);
				if (valideScore) {
					phone = qq_et_suggestion.getText().toString();
					if(TextUtils.isEmpty(phone)){
						showInfo("亲，请填写你的联系方式，方便我们联系到您");
					}else{
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Accepts any integer up to 100. For example "100" returns true, "101" shows the upper-limit
	 * toast and "abc" fails to parse and shows the range toast, all returning false.
	 */
	private boolean valideScore(String score) {
		boolean result = false;
		try {
			int _score = Integer.valueOf(score);
			if (_score > 100) {
				showInfo("亲，请输入小于100的数字");
			} else {
				result = true;
			}
		} catch (Exception e) {
			showInfo("亲，请输入0-100的数字");
		}
		
		return result;
	}

	@Override
	public void iniView() {
		ibtn_back = findViewById(R.id.suggestion_feedback_ibtn_back);
		btn_next = (Button) findViewById(R.id.suggestion_feedback_btn_next);

		advice_et_suggestion = (EditText) findViewById(R.id.advice_et_suggestion);
		score_et_suggestion = (EditText) findViewById(R.id.score_et_suggestion);
		qq_et_suggestion = (EditText) findViewById(R.id.qq_et_suggestion);

	}

	@Override
	public void initListener() {
		ibtn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_suggestion_feedback_activity;
	}

	@Override
	public void initData() {
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onRequestComplete(String json) {
		// If reading "code" throws, the reply is treated as a connection failure. Only "1" counts
		// as success and closes the screen; other codes keep the user's input on screen.
		loadingDialog.dismiss();
		String code = "1";
		try {
			code = JsonUtils.getValueForKey(json, "code");
		} catch (Exception e) {
			showInfo("服务器连接失败");
			return;
		}
		if (code.equals("1")) {
			finish();
			showInfo("提交成功");

		} else {
			showInfo("修改失败！");
		}
	}

	private void showInfo(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}


}
