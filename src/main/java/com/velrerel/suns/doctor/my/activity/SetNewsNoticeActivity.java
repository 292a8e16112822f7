/*
 * Lets the user switch two notification preferences, patient replies and health news. Each is
 * stored through SPUtils as the string "on" or "off" under a fixed key. initData reads both stored
 * values, attaches toggle listeners that write every change back, and then sets each toggle to
 * match its stored value. The only click handled through onClick is the back button.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.my.view.ToggleButton;
import com.velrerel.suns.doctor.utils.SPUtils;

/**
 * 消息提醒
 */
public class SetNewsNoticeActivity extends BaseActivity {

	/**
	 * These keys are shared by the reads in initData and the writes in the toggle listeners.
	 * Changing one makes previously saved values invisible to this screen.
	 */
	private static final String PATIENT_REPLY_NOTIFICATION_NAME = "patient_reply_notification";
	private static final String HEALTHY_NEWS_NOTIFICATION_NAME = "healthy_news_notification";
	private ImageButton set_notice_ibtn_back;
	private ToggleButton patitient_notice_tb, healthy_news_notice_tb;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetNewsNoticeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetNewsNoticeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_notice_ibtn_back:
			finish();
			break;
		}
	}

	@Override
	public void iniView() {
		set_notice_ibtn_back = (ImageButton) this
				.findViewById(R.id.set_notice_ibtn_back);
		patitient_notice_tb = (ToggleButton) this
				.findViewById(R.id.patitient_notice_tb);
		healthy_news_notice_tb = (ToggleButton) this
				.findViewById(R.id.healthy_news_notice_tb);
	}

	@Override
	public void initListener() {
		set_notice_ibtn_back.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_news_notice;
	}

	@Override
	public void initData() {
		// The default "on" means a preference that has never been saved shows as enabled.
		String ppe = (String) SPUtils.get(context,
				PATIENT_REPLY_NOTIFICATION_NAME, "on");
		String hnn = (String) SPUtils.get(context,
				HEALTHY_NEWS_NOTIFICATION_NAME, "on");
		// Each listener turns the boolean toggle state into "on" or "off" and stores it under that
		// toggle's key.
		patitient_notice_tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				SPUtils.set(context, PATIENT_REPLY_NOTIFICATION_NAME, on ? "on"
						: "off");
			}
		});
		healthy_news_notice_tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				SPUtils.set(context, HEALTHY_NEWS_NOTIFICATION_NAME, on ? "on"
						: "off");
			}
		});
		// Only the exact string "on" turns a toggle on; any other stored value shows it as off.
		if (ppe.equals("on")) {
			patitient_notice_tb.setToggleOn();
		} else {
			patitient_notice_tb.setToggleOff();
		}
		if (hnn.equals("on")) {
			healthy_news_notice_tb.setToggleOn();
		} else {
			healthy_news_notice_tb.setToggleOff();
		}
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
}
