/*
 * Hosts a three-tab community screen: a RadioGroup picks posts, replies or collections, and each
 * pick swaps a new fragment into fl_my_set_community. onCreate sets the layout before iniView,
 * because iniView looks up views and commits the first fragment. The posts tab is shown at start,
 * and the back button finishes the activity.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.my.fragment.MyCollectionFragment;
import com.velrerel.suns.doctor.my.fragment.MyPostFragment;
import com.velrerel.suns.doctor.my.fragment.MyReplyFragment;

/**
 * 我的社区
 */
public class MyCommunityActivity extends FragmentActivity implements View.OnClickListener {

	
	private ImageButton my_commnunity_ibtn_back;
	private RadioGroup my_set_my_community_tab_menu;

	/**
	 * Each holds only the latest instance; every tab switch makes a new fragment, so nothing kept
	 * in an old one survives a switch back.
	 */
	private MyPostFragment myPostFragment;
	private MyReplyFragment myReplyFragment;
	private MyCollectionFragment myCollectionFragment;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set_my_community);
		iniView();
		initListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void iniView() {
		my_commnunity_ibtn_back = (ImageButton) findViewById(R.id.my_commnunity_ibtn_back);
		my_set_my_community_tab_menu = (RadioGroup) findViewById(R.id.my_set_my_community_tab_menu);
		//初始化选项
		myPostFragment = new MyPostFragment();
		// Shows posts at start without a checked-change event; which radio button appears checked
		// depends on the layout.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_set_community, myPostFragment).commit();
		//点击事件
		my_set_my_community_tab_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Replace removes whatever fragment is in the container, so only one tab's
				// fragment is ever attached.
				switch (checkedId) {
				case R.id.my_set_my_community_tab_post:
					myPostFragment = new MyPostFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_set_community, myPostFragment).commit();
					break;
				case R.id.my_set_my_community_tab_reply:
					myReplyFragment = new MyReplyFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_set_community, myReplyFragment).commit();
					break;
				case R.id.my_set_my_community_tab_collection:
					myCollectionFragment = new MyCollectionFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_set_community, myCollectionFragment).commit();
					break;
				default:
					break;
				}
			}
		});
	}

	public void initListener() {
		my_commnunity_ibtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.my_commnunity_ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call is kept so that FragmentActivity can pass results on to the fragment that
		// started the request.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
