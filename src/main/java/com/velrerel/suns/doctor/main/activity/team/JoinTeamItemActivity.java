/*
 * Shows one team's details and lets the user act on them: apply to join, enter the team chat, or
 * accept or reject an invitation. initData uses the fromType extra to choose which layouts show
 * (1006 or 1007) and reads the team and message ids. onResume asks for the detail each time the
 * screen comes to the front. A callback class stores the result in teamDetail, and refreshView
 * fills every view from it. The status "1" or "2" decides the labels and enabled states of the
 * join, agree and reject buttons. Each kind of request has its own loading dialog field.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.apply.adapter.ApplyRecordAdapter;
import com.velrerel.suns.doctor.apply.model.ApplyRecord;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.TeamDetail;
import com.velrerel.suns.doctor.model.TeamInfo;
import com.velrerel.suns.doctor.model.TeamMemberInfo;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A BaseActivity whose layout and view setup run through initViews, initData and bindListeners.
 */
public class JoinTeamItemActivity extends BaseActivity {

    private TextView limitText;
	private TextView feeText;
	private ListView memberList;
	/**
	 * Null until the detail callback stores a result; the agree and reject handlers check for
	 * null.
	 */
	TeamDetail teamDetail;
	/**
	 * True means the next tap on the tags widens them to ten lines, and false means the next tap
	 * shrinks them to one.
	 */
	private boolean expanded;
	private DisplayImageOptions imageOptions;
	private View backButton;
	private TextView titleText;
	private ImageView teamAvatar;
	private TextView teamName;
	private TextView leaderText;
	private TextView introText;
	private TextView starText;
	private TextView scoreText;
	private TextView tagsText;
	private TextView memberCountText;
	private EditText reasonInput;
	Button joinButton;
	/**
	 * One loading dialog per request kind: reply to invite, load detail, and apply to join.
	 */
	Dialog applyDialog;
	Dialog detailDialog;
	Dialog agreeDialog;
	private Button agreeButton;
	private Button rejectButton;
	private LinearLayout bottomLayout;
	private LinearLayout inviteLayout;
	ApplyRecordAdapter memberAdapter;
	@SuppressLint("HandlerLeak")
	Handler handler = new JoinTeamItemHandler(this);

	private RequestCallback callback = new JoinTeamItemReplyCallback(this);

	/**
	 * Joins the category names with commas and cuts the last comma. For example, "A" and "B" give
	 * "A,B," and then "A,B". An empty list gives "", and the isEmpty check avoids calling
	 * substring on it. The list must really be an ArrayList, or the cast throws
	 * ClassCastException.
	 */
	private String formatCategories(List<CategoryInfo> categories) {
		String name = "";
		ArrayList<CategoryInfo> cs = (ArrayList<CategoryInfo>) categories;
		for (int i = 0; i < cs.size(); i++) {
			name += cs.get(i).getName() + ",";
		}
		return !StringUtils.isEmpty(name) ? name.substring(0, name.length() - 1)
				: "";
	}

	private String teamId;
	private String msgId;

	/**
	 * isAgree is "1" to accept or "0" to reject. The team id, message id and user id are sent with
	 * it.
	 */
	private void applyJoin(String isAgree) {
		applyDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
		applyDialog.show();
		TeamApi.replyTeamInvite(context, teamId, msgId, UserSession.getInstance(context).getUserId(), isAgree, callback);
	}

	/**
	 * Called from onResume, so returning from the intro or chat screens fetches the detail again.
	 */
	private void loadTeamDetail() {
		detailDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
		detailDialog.show();
		TeamApi.getTeamDetail(context, teamId, msgId, UserSession.getInstance(context).getUserId(), new JoinTeamItemDetailCallback(this));
	}

	private AdapterView.OnItemClickListener itemClickListener = new JoinTeamItemMemberClickListener(this);

	/**
	 * Builds a one-off AlertDialog from the toast_message layout. It isn't stored, so it closes
	 * only through the dialog's own dismissal.
	 */
	final void showSubmittedDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		View contentView = View.inflate(context,
				R.layout.toast_message, null);
		TextView contentText = (TextView) contentView
				.findViewById(R.id.toast_content);
		contentText.setText("您已成功提交申请，请耐心等待审核");
		TextView titleText = (TextView) contentView
				.findViewById(R.id.toast_title);
		titleText.setText("提交成功");
		dialog.setView(contentView);
		dialog.show();
	}

	@Override
	public void initViews() {
		backButton = findViewById(R.id.back_icon);
		titleText = (TextView) findViewById(R.id.text_title);
		inviteLayout=(LinearLayout) rootView.findViewById(R.id.invitate_into_team_layout);
		bottomLayout = (LinearLayout) rootView 
				.findViewById(R.id.join_team_bottom_layout);
		teamAvatar = (ImageView) findViewById(R.id.avatar_team);
		teamName = (TextView) findViewById(R.id.text_team_name);
		leaderText = (TextView) findViewById(R.id.text_team_leader);
		introText = (TextView) findViewById(R.id.text_team_intro);
		starText = (TextView) findViewById(R.id.text_team_star);
		scoreText = (TextView) findViewById(R.id.text_team_score);
		tagsText = (TextView) findViewById(R.id.text_team_tags);
		memberCountText = (TextView) findViewById(R.id.text_team_members);
		reasonInput = (EditText) findViewById(R.id.edit_join_team_reason);
		joinButton = (Button) findViewById(R.id.button_join_team_apply);
		agreeButton = (Button) findViewById(R.id.button_join_team_agree);
		rejectButton = (Button) findViewById(R.id.button_join_team_reject);
		memberList = (ListView) findViewById(R.id.list_team_members);
		feeText = (TextView) findViewById(R.id.text_org_fee);
		limitText = (TextView) findViewById(R.id.text_org_limit);
	}

	@Override
	public void initData() {
		expanded = true;
		String fromType = getIntent().getStringExtra("fromType");
		// The isEmpty check keeps parseInt away from a null or empty extra. A non-numeric value
		// would still throw NumberFormatException. Values other than 1006 and 1007 leave the
		// layout's default visibility.
		if (!TextUtils.isEmpty(fromType)
				&& Integer.parseInt(fromType)==1006) {
			titleText.setText("团队信息");
			bottomLayout.setVisibility(View.GONE);
			findViewById(R.id.button_quit_team).setVisibility(View.GONE);
			inviteLayout.setVisibility(View.GONE);
			// If the user is neither a doctor nor an organization, the join button keeps the
			// visibility set in the layout.
			if(UserSession.isDoctor(context))//医生显示进入团队
				joinButton.setVisibility(View.VISIBLE);
			else if(UserSession.isOrganization(context))//组织隐藏加入团队
				joinButton.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(fromType)
				&& Integer.parseInt(fromType)==1007) {
			titleText.setText("邀请团队详情");
			bottomLayout.setVisibility(View.GONE);
			findViewById(R.id.button_quit_team).setVisibility(View.GONE);//如果是邀请进入的要隐藏
			inviteLayout.setVisibility(View.VISIBLE);
			joinButton.setVisibility(View.GONE);
		} 
		// The same default drawable is used while loading, on failure and for an empty URI. Images
		// are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.ic_default_user)
				.showImageOnLoading(R.drawable.ic_default_user)
				.showImageForEmptyUri(R.drawable.ic_default_user).build();
		// Both ids are sent with every detail, reply and apply request on this screen.
		teamId = getIntent().getStringExtra("teamId");
		msgId = getIntent().getStringExtra("msg_id");
		memberAdapter = new ApplyRecordAdapter(context);
		memberList.setAdapter(memberAdapter);
	}

	@Override
	public void bindListeners() {
		introText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
		memberList.setOnItemClickListener(itemClickListener);
		tagsText.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_join_team_item;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Status "1": join becomes enter-team and the invite buttons are disabled showing agreed.
	 * Status "2": join is disabled showing under review and the invite buttons are disabled
	 * showing rejected. Any other status: join is enabled showing apply. The invite buttons are
	 * set up even when their layout is hidden.
	 */
	protected void refreshView() {
		if ("1".equals(teamDetail.getStatus())) {
			joinButton.setEnabled(true);
			joinButton.setText("进入团队");

			agreeButton.setText("已同意");
			agreeButton.setEnabled(false);
			rejectButton.setEnabled(false);
		} else {
			if ("2".equals(teamDetail.getStatus())) {
				joinButton.setText("正在审核");
				joinButton.setEnabled(false);

				agreeButton.setText("已拒绝");
				agreeButton.setEnabled(false);
				rejectButton.setEnabled(false);
			} else {
				joinButton.setEnabled(true);
				joinButton.setText("申请加入");
			}
		}
		// Runs after the status branch, so for an organization it overrides any visibility set
		// there.
		if(UserSession.isOrganization(context))//组织看团队隐藏加入团队
			joinButton.setVisibility(View.GONE);
		ImageLoaderHelper.getInstance(context).displayImage(imageOptions,
				teamAvatar, teamDetail.getAvatarUrl());
		leaderText.setText("团长:" + teamDetail.getLeaderName());
		teamName.setText(teamDetail.getName());
		introText.setText(teamDetail.getIntroduction().trim());
		int memberCount = teamDetail.getMembers().size();
		memberCountText.setText(String.format("(%s)", memberCount + ""));
		starText.setText(String.format("%s星", teamDetail.getStar()));
		scoreText.setText(String.format("%s分", teamDetail.getScore()));
		tagsText.setText(formatCategories(teamDetail.getCategories()));
		feeText.setText(teamDetail.getFee() + "元/月");
		limitText.setText(teamDetail.getMessageLimit() + "条/月");

		// The member adapter shows ApplyRecord rows, so each TeamMemberInfo is copied field by
		// field into a new ApplyRecord.
		ArrayList<ApplyRecord> applyRecords = new ArrayList<ApplyRecord>();
		ArrayList<TeamMemberInfo> members = teamDetail.getMembers();
		if (members != null && members.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				ApplyRecord r = new ApplyRecord();
				r.setId(members.get(i).getId());
				r.setName(members.get(i).getName());
				r.setAvatar(members.get(i).getAvatar());
				r.setHospital(members.get(i).getHospital());
				r.setDepartment(members.get(i).getDepartment());
				r.setTitle(members.get(i).getTitle());
				r.setPhone(members.get(i).getPhone());
				r.setUserId(members.get(i).getUserId());
				applyRecords.add(r);
			}
		}
		// Clear then add, so each onResume reload replaces the rows instead of adding duplicates.
		memberAdapter.dataList.clear();
		memberAdapter.dataList.addAll(applyRecords);
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.text_team_tags:
			// toggles between the full tag list and a single line
			if (expanded) {
				tagsText.setMaxLines(10);
				Drawable drawable = getResources().getDrawable(
						R.drawable.phone_down);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tagsText.setCompoundDrawables(null, null, drawable, null);
			} else {
				tagsText.setMaxLines(1);
				Drawable drawable = getResources().getDrawable(
						R.drawable.phone_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tagsText.setCompoundDrawables(null, null, drawable, null);
			}
			expanded = !expanded;
			break;
		case R.id.text_team_intro:
			// Hands the intro screen a serializable TeamInfo with the id, introduction, name and
			// team id.
			bundle = new Bundle();
			TeamInfo teamInfo = new TeamInfo();
			teamInfo.setId(teamDetail.getId());
			teamInfo.setIntroduction(teamDetail.getIntroduction());
			teamInfo.setName(teamDetail.getName());
			teamInfo.setTeamId(teamId);
			bundle.putSerializable("teamInfo", teamInfo);
			ActivityHelper.gotoNextActivitySerializable(context, TeamIntroductionActivity.class, bundle);
			break;
		case R.id.back_icon:
			onBackPressed();
			break;
		case R.id.button_join_team_agree:
			// Before the detail has loaded, taps on agree or reject do nothing.
			if (teamDetail != null)
				applyJoin(String.valueOf(1));
			break;
		case R.id.button_join_team_reject:
			if (teamDetail != null)
				applyJoin(String.valueOf(0));
			break;
		case R.id.button_join_team_apply:
			// Status "1" opens the team chat for the group id. Any other status sends a join
			// application.
			if ("1".equals(teamDetail.getStatus())) {
				HashMap<String, String> params3 = new HashMap<String, String>();
				params3.put("groupId", teamDetail.getGroupId());
				ActivityHelper.gotoNextActivity(context, TeamCommunicationActivity.class,
						params3);
			} else {
				agreeDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
				agreeDialog.show();
				// An empty reason falls back to the user's name from the doctor or organization
				// profile. If the user has neither role, the reason stays empty.
				String em = reasonInput.getText().toString();
				if (TextUtils.isEmpty(em))
					if (UserSession.isDoctor(context)) {
						em = UserSession.getInstance(context).getDoctorInfo().getUser_name();
					} else if (UserSession.isOrganization(context)) {
						em = UserSession.getInstance(context).getOrgInfo().getUser_name();
					}
				TeamApi.applyJoinTeam(context, teamId, UserSession
						.getInstance(context).getUserId(), UserSession
						.getInstance(context).getUserName(),
						teamDetail.getGroupId(), em, new JoinTeamItemApplyCallback(this));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page end reported here pairs with the page start that onResume reports.
		com.umeng.analytics.MobclickAgent.onPageEnd("JoinTeamItemActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("JoinTeamItemActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Runs after super.onResume on every resume, so the detail, the members and the button
		// states are fetched fresh each time the screen comes to the front.
		loadTeamDetail();
	}
}
