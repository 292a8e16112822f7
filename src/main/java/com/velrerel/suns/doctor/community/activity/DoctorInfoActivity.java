/*
 * Shows one doctor's profile, loaded by the id in the "doctorId" extra, with a follow toggle and a
 * link to that doctor's posts. initData disables the posts tab and requests the profile through
 * loadCallback. bindDoctorInfo then fills the views from the doctor field and re-enables the
 * follow button and the tab. A follow click shows a dialog and sends a follow or unfollow request
 * to followCallback, and the posts tab opens HisForumActivity for the same doctor.
 */
package com.velrerel.suns.doctor.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.api.CommunityApi;
import com.velrerel.suns.doctor.model.DoctorInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;
import com.velrerel.suns.doctor.widget.CircleImageView;

import java.util.HashMap;

public class DoctorInfoActivity extends BaseActivity {

	DoctorInfo doctor;
	/**
	 * loadingDialog covers the profile load and requestDialog covers the follow request, so each
	 * can be dismissed on its own.
	 */
	Dialog loadingDialog, requestDialog;
	private ImageView backButton;
	private CircleImageView avatarView;
	private TextView nameView, hospitalView, departmentView, professionView,
			goodAtView, introView, titleView, forumTabView;
	private DisplayImageOptions imageOptions;
	private LinearLayout forumLayout;

	private String doctorId;
	Handler handler = new DoctorInfoHandler(this);
	private RequestCallback loadCallback = new DoctorInfoLoadCallback(this);
	private RequestCallback followCallback = new DoctorInfoFollowCallback(this);
	Button followButton;

	/**
	 * Wraps the text in DoctorInfoToastRunnable and posts it to the UI thread.
	 */
	public void showMessage(final String msg) {
		runOnUiThread(new DoctorInfoToastRunnable(this, msg));
	};

	private void loadDoctorInfo() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		CommunityApi.getDoctorInfo(context, doctorId, UserSession.getInstance(context)
				.getUserId(), loadCallback);
	}

	@Override
	public void initViews() {
		// Avatars are cached in memory and on disk, and both a failed load and an empty URI show
		// the default doctor avatar.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.doctor_avatar_default)
				.showImageForEmptyUri(R.drawable.doctor_avatar_default).build();
		backButton = (ImageView) rootView.findViewById(R.id.back);
		avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
		forumLayout = (LinearLayout) rootView.findViewById(R.id.forum_layout);
		titleView = (TextView) rootView.findViewById(R.id.title);
		forumTabView = (TextView) rootView.findViewById(2131427622);
		nameView = (TextView) rootView.findViewById(2131427349);
		hospitalView = (TextView) rootView.findViewById(2131427555);
		professionView = (TextView) rootView.findViewById(2131427554);
		departmentView = (TextView) rootView.findViewById(2131427483);
		goodAtView = (TextView) rootView.findViewById(2131427556);
		introView = (TextView) rootView.findViewById(2131427557);
		followButton = (Button) rootView.findViewById(R.id.btn_follow);
	}

	@Override
	public void initData() {
		// The posts tab stays disabled and drawn in the selected colour until bindDoctorInfo has a
		// doctor to show.
		forumLayout.setEnabled(false);
		forumTabView.setTextColor(getResources().getColor(R.color.icon_select));
		forumTabView.setText("Ta的帖子");
		doctorId = getIntent().getStringExtra("doctorId");
		titleView.setText("医生信息");
		loadDoctorInfo();
	}

	@Override
	public void initListeners() {
		followButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forumLayout.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.c_activity_doctor;
	}

	@Override
	public Context getContext() {
		return this;
	}

	protected void bindDoctorInfo() {
		// With no doctor set, nothing is bound, and the button and tab keep their earlier state.
		if (doctor != null) {
			ImageLoaderHelper.getInstance(context).displayImage(imageOptions, avatarView, doctor.getAvatar());
			nameView.setText(doctor.getName());
			hospitalView.setText(doctor.getHospital());
			departmentView.setText(doctor.getDepartment());
			professionView.setText(doctor.getProfession());
			// Blank fields show a placeholder instead of an empty view; an empty intro, for
			// example, becomes the intro prefix followed by the placeholder.
			goodAtView.setText(StringUtils.isEmpty(doctor.getGoodAt()) ? "暂无"
					: doctor.getGoodAt());
			introView.setText(String.format("简介：%s",
					StringUtils.isEmpty(doctor.getIntro()) ? "暂无!" : doctor.getIntro()));
			// Only the value "1" is shown as followed, and any other value gets the follow style
			// and label.
			if (doctor.getFollowState().equals("1")) {
				followButton.setBackgroundResource(R.drawable.btn_has_flolled);
				followButton.setText("取消关注");
			} else {
				followButton.setBackgroundResource(R.drawable.btn_follow);
				followButton.setText("关注Ta");
			}
			followButton.setEnabled(true);
			forumLayout.setEnabled(true);
			forumTabView.setTextColor(getResources().getColor(R.color.icon_normal));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_follow: {
			requestDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
			requestDialog.show();
			// The current state picks the request: "0" sends follow and anything else sends
			// unfollow, with both reporting to followCallback.
			if (doctor.getFollowState().equals("0"))
				CommunityApi.followDoctor(context, doctorId, UserSession
						.getInstance(context).getUserId(), followCallback);
			else
				CommunityApi.unfollowDoctor(context, doctorId, UserSession
						.getInstance(context).getUserId(), followCallback);
			break;
		}
		case R.id.forum_layout: {
			HashMap<String, String> map = new HashMap<String, String>();
			// The id is passed under the same "doctorId" key that HisForumActivity reads from its
			// intent.
			map.put("doctorId", doctorId);
			ActivityHelper.gotoNextActivity(context, HisForumActivity.class, map);
			break;
		}
		}
	}
}
