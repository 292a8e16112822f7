/*
 * The home screen after login. It finds three bottom tab rows and their three icons, marks the
 * first tab selected, and on a click of a row marks the matching icon as selected. The layout id,
 * the view lookup, the first data step and the listener setup come from the BaseActivity override
 * methods. Clicks reach onClick because the activity registers itself as each row's listener.
 */
package com.velrerel.suns.doctor.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;

/**
 * 登录后的主页: 底部三个标签 团队、社区、我的, 内容显示在 fl_main_activity 中
 */
public class MainActivity extends BaseActivity {

	private View main_page_bottom_rl_team_page;
	private View main_page_bottom_rl_shequ;
	private View main_page_bottom_rl_my;
	/**
	 * Index order is team, community, mine, which must match the indices passed to showTab in
	 * onClick.
	 */
	private ImageView[] tabIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a flag inherited from BaseActivity right after super.onCreate.
		isDoubleClickExit = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.main_activity;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void iniView() {
		main_page_bottom_rl_team_page = findViewById(R.id.main_page_bottom_rl_team_page);
		main_page_bottom_rl_shequ = findViewById(R.id.main_page_bottom_rl_shequ);
		main_page_bottom_rl_my = findViewById(R.id.main_page_bottom_rl_my);
		// The icons are separate views from the clickable rows; only the icons change their
		// selected state.
		tabIcons = new ImageView[] { (ImageView) findViewById(R.id.main_page_bottom_iv_team_page),
				(ImageView) findViewById(R.id.main_page_bottom_iv_sun_shequ),
				(ImageView) findViewById(R.id.main_page_bottom_iv_my) };
	}

	@Override
	public void initData() {
		// Starts with the team tab selected.
		showTab(0);
	}

	@Override
	public void initListener() {
		main_page_bottom_rl_team_page.setOnClickListener(this);
		main_page_bottom_rl_shequ.setOnClickListener(this);
		main_page_bottom_rl_my.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three rows fall through and change nothing.
		switch (v.getId()) {
		case R.id.main_page_bottom_rl_team_page:
			showTab(0);
			break;
		case R.id.main_page_bottom_rl_shequ:
			showTab(1);
			break;
		case R.id.main_page_bottom_rl_my:
			showTab(2);
			break;
		}
	}

	/** 选中一个标签 */
	private void showTab(int index) {
		// Exactly one icon is selected for an index from 0 to 2; an index outside that range
		// leaves every icon unselected.
		for (int i = 0; i < tabIcons.length; i++) {
			tabIcons[i].setSelected(i == index);
		}
	}
}
