/*
 * Shows four message categories (system, recharge, sign, outpatient) with count badges, and opens
 * each category's list screen when its row is tapped. initData reads the current user's id, shows
 * a loading dialog and requests the counts with this activity as the callback. onRequestComplete
 * closes the dialog, reads the four counts from the response's data object into fields, then posts
 * an empty message to mHandler. Its handleMessage runs loadMsgData, which updates the badges. The
 * count fields are filled only when the response code is "1", so loadMsgData relies on that
 * callback having run first.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

public class SetMyNewsActivity extends BaseActivity implements HttpUtils.CallBack {
	private ImageButton my_news_ibtn_back;
	/**
	 * The tappable rows for each category; initListener registers this activity as their click
	 * listener, and onClick maps their ids to target screens.
	 */
	private RelativeLayout sys_news_rl_my_set, recharge_rl_my_set,
			sign_rl_my_set, see_ill_rl_my_set;
	/**
	 * Badge containers. loadMsgData hides or shows each one depending on whether its count is "0".
	 */
	private FrameLayout sys_news_fl_my_set, recharge_fl_my_set,
			sign_fl_my_set, see_ill_fl_my_set;
	/**
	 * Text views inside the badges that display the count strings.
	 */
	private TextView sys_news_tv_my_set, recharge_tv_my_set, 
			sign_tv_my_set,outpatient_tv_my_set;
	private Dialog loadingDialog;
	private String user_id;
	private int type;
	private String typeNum;
	/**
	 * The counts are kept as the raw strings from the response and are compared as strings against
	 * "0" in loadMsgData.
	 */
	private String systemCount;// 系统消息
	private String rechargeCount;// 充值消息
	private String signCount;// 签约消息
	private String outpatientCount;// 门诊消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetMyNewsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetMyNewsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id opens its own activity through ActivityHelper.gotoNextActivity, passing null
		// as the third argument. Ids not listed here are ignored.
		switch (v.getId()) {
		
		case R.id.my_news_ibtn_back:
			finish();
			break;
		case R.id.sys_news_rl_my_set:
			ActivityHelper.gotoNextActivity(context, SystemNewsActivity.class,
					null);
			break;
		case R.id.recharge_rl_my_set:
			ActivityHelper.gotoNextActivity(context, RechargeActivity.class,
					null);
			break;
		case R.id.sign_rl_my_set:
			ActivityHelper.gotoNextActivity(context, SignActivity.class, null);
			break;
		case R.id.see_ill_rl_my_set:
			ActivityHelper.gotoNextActivity(context, OutpatientActivity.class,
					null);
			break;
		}
	}

	@Override
	public void iniView() {
		my_news_ibtn_back = (ImageButton) this
				.findViewById(R.id.my_news_ibtn_back);
		sys_news_rl_my_set = (RelativeLayout) this
				.findViewById(R.id.sys_news_rl_my_set);
		recharge_rl_my_set = (RelativeLayout) this
				.findViewById(R.id.recharge_rl_my_set);
		sign_rl_my_set = (RelativeLayout) this
				.findViewById(R.id.sign_rl_my_set);
		see_ill_rl_my_set = (RelativeLayout) this
				.findViewById(R.id.see_ill_rl_my_set);
		sys_news_fl_my_set = (FrameLayout) this
				.findViewById(R.id.sys_news_fl_my_set);
		recharge_fl_my_set = (FrameLayout) this
				.findViewById(R.id.recharge_fl_my_set);
		sign_fl_my_set = (FrameLayout) this
				.findViewById(R.id.sign_fl_my_set);
		see_ill_fl_my_set = (FrameLayout) this
				.findViewById(R.id.see_ill_fl_my_set);
		sys_news_tv_my_set = (TextView) this
				.findViewById(R.id.sys_news_tv_my_set);
		recharge_tv_my_set = (TextView) this
				.findViewById(R.id.recharge_tv_my_set);
		sign_tv_my_set = (TextView) this
				.findViewById(R.id.sign_tv_my_set);
		outpatient_tv_my_set = (TextView) this
				.findViewById(R.id.outpatient_tv_my_set);
	}

	@Override
	public void initListener() {
		my_news_ibtn_back.setOnClickListener(this);
		sys_news_rl_my_set.setOnClickListener(this);
		recharge_rl_my_set.setOnClickListener(this);
		sign_rl_my_set.setOnClickListener(this);
		see_ill_rl_my_set.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_news_type;
	}

	@Override
	public void initData() {
		// The user id from the stored user info is the only parameter sent with the count request.
		user_id = UserHelper.getUserInfo(getCurrentContext()).getId();
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
		loadingDialog.show();
		// The result comes back through onRequestComplete, because this activity is passed as the
		// HttpUtils callback.
		RequestData.requestDateGetCount(context, user_id, this);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	/**
	 * The handler is created in a field initializer while the activity is constructed, so it binds
	 * to that thread's Looper. loadMsgData's view changes therefore run there, whatever thread
	 * delivered the HTTP callback. The message's what value is not checked.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadMsgData();
		};
	};

	/**
	 * For each category, a count of exactly "0" hides the badge frame, and any other string shows
	 * the frame with that text. For example, rechargeCount "3" makes recharge_fl_my_set visible
	 * and sets recharge_tv_my_set to "3".
	 */
	private void loadMsgData() {
		if (rechargeCount.equals("0")) {
			recharge_fl_my_set.setVisibility(View.GONE);
		} else {
			recharge_fl_my_set.setVisibility(View.VISIBLE);
			recharge_tv_my_set.setText(rechargeCount);
		}
		if (systemCount.equals("0")) {
			sys_news_fl_my_set.setVisibility(View.GONE);
		} else {
			sys_news_fl_my_set.setVisibility(View.VISIBLE);
			sys_news_tv_my_set.setText(systemCount);
		}
		if (signCount.equals("0")) {
			sign_fl_my_set.setVisibility(View.GONE);
		} else {
			sign_fl_my_set.setVisibility(View.VISIBLE);
			sign_tv_my_set.setText(signCount);
		}
		if (outpatientCount.equals("0")) {
			see_ill_fl_my_set.setVisibility(View.GONE);
		} else {
			see_ill_fl_my_set.setVisibility(View.VISIBLE);
			outpatient_tv_my_set.setText(outpatientCount);
		}
	}

	@Override
	public void onRequestComplete(String result) {
		// Dismissed before any parsing, so the dialog closes on every outcome, including an
		// unreadable response.
		loadingDialog.dismiss();
		String code;
		// If the code field cannot be read, getValueForKey throws. That is reported as a
		// connection failure, and the badges are left untouched.
		try {
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showMsg("连接服务器失败");
			return;
		}
		if (code.equals("1")) {
			String data = JsonUtils.getValueForKey(result, "data");
			// The response keys are the Chinese category names. Each one is copied into the
			// matching count field before the handler message is sent.
			systemCount = JsonUtils.getValueForKey(data, "系统消息");
			signCount = JsonUtils.getValueForKey(data, "签约");
			rechargeCount = JsonUtils.getValueForKey(data, "充值");
			outpatientCount = JsonUtils.getValueForKey(data, "上门门诊");
			mHandler.sendEmptyMessage(0);
		} else {
			// Any code other than "1" shows a toast, and no badge is changed.
			showMsg("没有获取到数据");
		}

	}

	/**
	 * Wrapped in runOnUiThread so the toast can be requested from whichever thread runs the
	 * network callback.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
