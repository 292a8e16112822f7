/*
 * Edits a team's introduction. The TeamInfo comes in under the "teamInfo" extra from the team
 * detail screen, which waits for the edited text under request code 1013. initData shows the team
 * name and introduction. For anyone but the creator it hides the confirm button and makes the text
 * read-only. For the creator, confirm calls saveIntro, which sends the text through updateTeamInfo
 * with a SaveIntroCallback holding this activity.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.TeamInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;

public class TeamIntroductionActivity extends BaseActivity {
	private ImageView backButton;
	private ImageView confirmButton;
	private TextView titleText;
	private EditText introEdit;
	private TeamInfo teamInfo;
	Dialog loadingDialog;
	private String imageUrl = "";
	/**
	 * The text last sent by saveIntro. It is package-visible, so same-package callbacks that
	 * receive this activity can read it.
	 */
	String content;
	
	Handler handler = new IntroductionHandler(this);
	
	private void saveIntro(){
		content = introEdit.getText().toString();
		loadingDialog = DialogUtils.createLoadingDialog(context, "保存数据中");
		loadingDialog.show();
		// The team name argument is null, and the introduction travels in the text slot.
		TeamApi.updateTeamInfo(context, teamInfo.getTeamId(), content, imageUrl,
				null, new SaveIntroCallback(this));
	}
	
	@Override
	public void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.topBack);
		confirmButton = (ImageView) rootView.findViewById(R.id.top_right_confirm);
		titleText = (TextView) rootView.findViewById(R.id.topTitle);
		introEdit = (EditText) rootView.findViewById(R.id.intro_edit);
	}

	@Override
	public void initData() {
		confirmButton.setImageDrawable(getResources().getDrawable(R.drawable.confirm_button_selector));
		//获取TeamDetailInfoActivity传过来的数据
		try {
			// If the extras are missing, the exception is caught, teamInfo stays null and the
			// views keep their layout defaults.
			teamInfo = (TeamInfo) getIntent().getExtras().getSerializable("teamInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(teamInfo!=null){
			titleText.setText(teamInfo.getTeamName());
			introEdit.setText(teamInfo.getIntroduction());
			// A non-creator can read the introduction but cannot edit it or save it.
			if(!teamInfo.getCreatorId().equals(UserSession.getInstance(context).getDocId()))
			{
				confirmButton.setVisibility(View.GONE);
				introEdit.setEnabled(false);
			}
		}
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.team_activity_introduction;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		case R.id.top_right_confirm:
			saveIntro();
			break;
		default:
			break;
		}
	}
	
}
