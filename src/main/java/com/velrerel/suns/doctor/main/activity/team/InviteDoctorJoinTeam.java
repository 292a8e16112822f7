/*
 * Menu screen offering three ways to invite doctors into the team whose id arrives as the "teamId"
 * extra. Each option forwards that id. Two of them pass it in a string map to
 * ActivityHelper.gotoNextActivity, for InviteSearchDoctorJoinTeam and InviteFriendsJoinTeam, and
 * the third sends an explicit Intent to InviteFriendsActivity with inviteType 2.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.my.activity.InviteFriendsActivity;

import java.util.HashMap;

public class InviteDoctorJoinTeam extends BaseActivity {
	private LinearLayout inviteFriendsTeamLayout;
	private LinearLayout searchDoctorLayout;
	private LinearLayout inviteFriendsLayout;
	private ImageView backButton;
	private TextView titleText;
	private String teamId;

	@Override
	public void initViews() {
		// Views are looked up through rootView rather than findViewById, so rootView must already
		// be set up when initViews runs.
		backButton = (ImageView) rootView.findViewById(R.id.common_back_btn);
		titleText = (TextView) rootView.findViewById(R.id.common_title_text);
		inviteFriendsTeamLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_into_invite_into_friend_team);
		searchDoctorLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_into_search_doctor_team);
		inviteFriendsLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_into_invite_into_friend);
	}

	@Override
	public void initData() {
		teamId = getIntent().getStringExtra("teamId");
		titleText.setText("邀请医生入团");
	}

	@Override
	public void initListeners() {
		searchDoctorLayout.setOnClickListener(this);
		inviteFriendsTeamLayout.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_invite_doctor_join_team;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View view) {
		// A new map is made on every click, even for back, but only the two options that start
		// InviteSearchDoctorJoinTeam and InviteFriendsJoinTeam fill it.
		HashMap<String, String> data = new HashMap<String, String>();
		switch (view.getId()) {
		case R.id.common_back_btn:
			finish();
			break;
		// 搜索系统用户
		case R.id.activity_into_search_doctor_team:
			data.put("teamId", teamId);
			ActivityHelper.gotoNextActivity(context,
					InviteSearchDoctorJoinTeam.class, data);
			break;
		// 邀请好友入团
		case R.id.activity_into_invite_into_friend_team:
			data.put("teamId", teamId);
			ActivityHelper.gotoNextActivity(context, InviteFriendsJoinTeam.class, data);
			break;
		case R.id.activity_into_invite_into_friend:
			// Intent extras are used here because inviteType is an int, which a HashMap<String,
			// String> cannot carry.
			Intent intent = new Intent(context,InviteFriendsActivity.class);
			intent.putExtra("inviteType", 2);
			intent.putExtra("teamId", teamId);
			ActivityHelper.gotoNextActivity(this,intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InviteDoctorJoinTeam"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InviteDoctorJoinTeam");
		MobclickAgent.onResume(this);
	}
	
}
