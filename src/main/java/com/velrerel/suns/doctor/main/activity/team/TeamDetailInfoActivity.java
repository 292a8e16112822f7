/*
 * Shows one team's details for the team id passed in the "teamId" extra, and sends taps on its
 * rows to other screens or to edits. initView binds the views and builds the avatar-picker and
 * price dialogs, and initData then starts loadTeamInfo, whose request goes out with a
 * SaveFieldCallback holding this activity. refreshView fills the views from teamInfo and switches
 * the quit wording and the price row on whether the signed-in doctor created the team. Most
 * actions return early until teamInfo is set, and the avatar, ill-type, name and description
 * actions also require the signed-in doctor to be the creator. Results from the gallery (1002),
 * camera (1003), ill-type picker (1008) and introduction editor (1013) come back through
 * onActivityResult, which stores state and posts a message to the handler.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.team.model.SelectableCategory;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.TeamInfo;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.KeyboardUtils;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团队管理
 */
public class TeamDetailInfoActivity extends BaseActivity {
	CircleImageView teamAvatar;
	private LinearLayout memberLayout;
	private LinearLayout historyLayout;
	private LinearLayout inviteDoctorLayout;
	private LinearLayout guideLayout;
	private LinearLayout recoveryPlanLayout;
	private LinearLayout inviteOrgLayout;
	private LinearLayout illTypeLayout;
	private LinearLayout typeLayout;
	private LinearLayout takePhotoLayout;
	private LinearLayout pickPhotoLayout;
	private ImageView backButton;
	private TextView titleText;
	TextView teamNameText;
	private TextView teamSubtitleText;
	private TextView quitButton;
	private TextView priceText;
	private TextView priceConfirm;
	private ImageView priceCancel;
	private ImageView nameEditIcon;
	private ImageView descEditIcon;
	ImageView photoImage;
	private EditText nameEdit;
	private EditText descEdit;
	private EditText priceEdit;
	private View avatarPickView;
	private View priceView;
	private AlertDialog avatarDialog;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Null until the team is loaded, and onClick guards against that. It is package-visible, so
	 * same-package classes such as the handler and callbacks, which receive this activity, can
	 * reach it.
	 */
	TeamInfo teamInfo;
	Dialog loadingDialog, uploadDialog, unusedDialog, priceDialog;
	Bitmap photoBitmap;

	private String teamId;
	/**
	 * False means the name field is read-only and shows the write icon. Each tap on the name icon
	 * flips it, so taps alternate between starting and committing an edit.
	 */
	private boolean nameEditing = false;
	private boolean descEditing = false;
	/**
	 * Passed as the image argument of every updateTeamInfo call made from the edit icons.
	 */
	private String imageUrl = "";
	/**
	 * Compared with the edited text so unchanged edits send no request. It must be non-null when
	 * an edit is committed, because equals is called on it.
	 */
	private String originalName;
	private String originalDesc;
	private String priceInput;
	private RelativeLayout dissolveLayout;
	private RelativeLayout teamAvatarLayout;

	private DisplayImageOptions imageOptions;
	ArrayList<SelectableCategory> selectedIllTypes;
	private ArrayList<SelectableCategory> illTypeItems;
	/**
	 * Comma-joined ill-type ids, for example "3,7", without a trailing comma. This is what
	 * saveTeamInfo sends.
	 */
	private String selectedIllTypeIds = "";

	/**
	 * Built with this activity, so queued messages such as 1007, 1011 and 1014 are handled against
	 * its state.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new TeamDetailHandler(this);

	/**
	 * Only the creator sees "解散团队" and the price row. Everyone else sees "退出团队" with the price row
	 * hidden.
	 */
	final void refreshView() {
		// The isEmpty check means a blank creator id never matches the session doctor.
		if (!StringUtils.isEmpty(teamInfo.getCreatorId())
				&& UserSession.getInstance(context)
						.getDocId().equals(teamInfo.getCreatorId())) {
			quitButton.setText("解散团队");
			dissolveLayout.setVisibility(View.VISIBLE);
		} else {
			dissolveLayout.setVisibility(View.GONE);
			quitButton.setText("退出团队");
		}

		// The large name view shows the introduction text, and the subtitle shows the team name.
		teamNameText.setText(teamInfo.getIntroduction());
		ImageLoaderHelper.getInstance(context)
				.displayImage(imageOptions, teamAvatar,
						teamInfo.getAvatarUrl());
		teamSubtitleText.setText(teamInfo.getTeamName());
		
		// priceText lives in the price dialog's view, so initPriceDialog must already have run.
		priceText.setText(teamInfo.getPrice());

		// Joins ids with a trailing comma and then cuts the last character: ids 3 and 7 give
		// "3,7," and then "3,7". If the string is empty, the earlier selectedIllTypeIds is kept.
		String illTypeIdsStr = "";
		ArrayList<CategoryInfo> selectedCategories = new ArrayList<CategoryInfo>();
		for (int i = 0; i < selectedCategories.size(); i++) {
			illTypeIdsStr += selectedCategories.get(i).getId() + ",";
		}
		if(!StringUtils.isEmpty(illTypeIdsStr) &&illTypeIdsStr.length()>=2){
			selectedIllTypeIds = illTypeIdsStr.substring(0,illTypeIdsStr.length()-1);
		}
		
		String[] illTypeIds = selectedIllTypeIds.split(",");
		ArrayList<CategoryInfo> allCategories = new ArrayList<CategoryInfo>();
		for (int i = 0; i < allCategories.size(); i++) {
			// Categories named "全部" are left out of the selectable list.
			if (!allCategories.get(i).getName().equals("全部")) {
				SelectableCategory selectableIllType = new SelectableCategory();
				selectableIllType.setId(allCategories.get(i).getId());
				selectableIllType.setName(allCategories.get(i).getName());
				// 定制适应页面的数据
				if (illTypeIds != null && illTypeIds.length > 0) {
					// An item is marked checked when its id equals any id in the selected list.
					for (int j = 0; j < illTypeIds.length; j++) {
						if (selectableIllType.getId().equals(illTypeIds[j])) {
							selectableIllType.setChecked(true);
						}

					}
				}
				illTypeItems.add(selectableIllType);
			}

		}
		
		
		
		// Team type "1" hides the type row and "2" shows it. Any other value leaves its visibility
		// unchanged.
		if (teamInfo.getTeamType().equals("1")) {
			typeLayout.setVisibility(View.GONE);
		} else if (teamInfo.getTeamType().equals("2")) {
			typeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dialog is kept in a field, and the name and description edits later reuse it.
	 */
	final void loadTeamInfo() {
		loadingDialog = DialogUtils.createLoadingDialog(getContext(),
				"加载中");
		loadingDialog.show();
		TeamApi.getTeamInfo(context, teamId,
				new SaveFieldCallback(this));
	}

	/**
	 * The dialog stays local and is handed to SaveTeamCallback together with the activity.
	 */
	final void saveTeamInfo() {
		Dialog dialog = DialogUtils.createLoadingDialog(context, "保存数据中");
		dialog.show();
		TeamApi.saveTeamIllTypes(context, teamId, selectedIllTypeIds,
				new SaveTeamCallback(this, dialog));
	}

	/**
	 * Needs teamInfo loaded and photoFile set by onActivityResult before it is called.
	 */
	final void uploadAvatar() {
		uploadDialog = DialogUtils.createLoadingDialog(getContext(),
				"加载中");
		uploadDialog.show();
		TeamApi.uploadTeamAvatar(context, teamInfo.getTeamId(), photoFile,
				new UploadAvatarCallback(this));
	}

	private File photoFile;

	/**
	 * Sends the raw price text as typed, along with the session doctor id and teamId.
	 */
	private void updatePrice(String newPrice) {
		TeamApi.updateTeamPrice(context, newPrice, UserSession.getInstance(context).getDocId(), teamId, new LoadTeamCallback(this));
	}

	@Override
	public void initView() {
		// Keeps the soft keyboard closed on entry even though the screen contains EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		backButton = (ImageView) findViewById(R.id.topBack);
		titleText = (TextView) findViewById(R.id.topTitle);
		teamAvatar = (CircleImageView) findViewById(R.id.teamAvatar);
		memberLayout = (LinearLayout) findViewById(R.id.teamDetailMember);
		historyLayout = (LinearLayout) findViewById(R.id.teamDetailHistory);
		inviteDoctorLayout = (LinearLayout) findViewById(R.id.teamDetailInviteDoctor);
		guideLayout = (LinearLayout) findViewById(R.id.teamDetailGuide);
		recoveryPlanLayout = (LinearLayout) findViewById(R.id.teamDetailRecoveryPlan);
		teamSubtitleText = (TextView) findViewById(R.id.teamSubtitle);
		teamNameText = (TextView) findViewById(R.id.teamName);
		quitButton = (TextView) findViewById(R.id.teamQuit);
		illTypeLayout = (LinearLayout) findViewById(R.id.teamDetailIllType);
		inviteOrgLayout = (LinearLayout) findViewById(R.id.teamDetailInviteOrg);
		nameEdit = (EditText) findViewById(R.id.team_name_edit);
		descEdit = (EditText) findViewById(R.id.team_desc_edit);
		nameEditIcon = (ImageView) findViewById(R.id.team_name_icon);
		descEditIcon = (ImageView) findViewById(R.id.team_desc_icon);
		typeLayout = (LinearLayout) findViewById(R.id.team_type_layout);
		teamAvatarLayout = (RelativeLayout) findViewById(R.id.out_team_avatar_layout);
		dissolveLayout = (RelativeLayout) findView(R.id.dissolve_layout);
		// Both dialog views are inflated here, so their child views and listeners exist before
		// refreshView or onClick touch them.
		initAvatarDialog();
		initPriceDialog();
	}

	@Override
	public void initData() {
		titleText.setText("团队信息");
		illTypeItems = new ArrayList<SelectableCategory>();
		// Must be read before loadTeamInfo runs at the end of this method, because that request
		// uses it.
		teamId = getIntent().getStringExtra("teamId");
		// The head drawable is shown while loading, on failure and for an empty URI. Images are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.head).showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head).build();
		nameEditIcon.setImageResource(R.drawable.write);
		descEditIcon.setImageResource(R.drawable.write);

		loadTeamInfo();
	}

	@Override
	public void initListener() {
		// Every listener is this activity, and all taps are dispatched in onClick by view id.
		teamAvatarLayout.setOnClickListener(this);
		teamNameText.setOnClickListener(this);
		inviteDoctorLayout.setOnClickListener(this);
		guideLayout.setOnClickListener(this);
		recoveryPlanLayout.setOnClickListener(this);
		illTypeLayout.setOnClickListener(this);
		teamAvatar.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		illTypeLayout.setOnClickListener(this);
		nameEditIcon.setOnClickListener(this);
		descEditIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
		inviteOrgLayout.setOnClickListener(this);
		dissolveLayout.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.team_activity_detail_info;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The result returns to onActivityResult with request code 1002.
	 */
	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		ActivityHelper.gotoNextActivityForResult(this,
				intent, 1002);
	}

	/**
	 * With storage available, the camera is told to write photo.png in the external storage root.
	 * That is the file the no-data branch of onActivityResult reads back.
	 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (SDCardUtils.isSDCardEnable()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "photo.png")));
		}
		ActivityHelper.gotoNextActivityForResult(this,
				intent, 1003);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1003) {
				if (SDCardUtils.isSDCardEnable()) {
					if (data != null) {
						Uri uri = data.getData();
						if (uri == null) {
							return;
						}
						String path = ToolFor9Ge.getRealFilePath(context,
								uri);
						photoFile = new File(path, "photo.png");
					} else {
						photoFile = new File(
								Environment
										.getExternalStorageDirectory(),
								"photo.png");
					}
					photoBitmap = BitmapFactory.decodeFile(photoFile
							.getAbsolutePath());
					handler.sendEmptyMessage(1007);
				} else {
					Toast.makeText(context, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (data == null) {
				return;
			}

			if (requestCode == 1002) {
				Uri uri = data.getData();
				if (uri != null) {
					String path = ToolFor9Ge.getRealFilePath(context,
							uri);
					photoFile = new File(path);
					photoBitmap = BitmapFactory.decodeFile(photoFile
							.getAbsolutePath());
					handler.sendEmptyMessage(1007);
				}
			} else if (requestCode == 1008) {
				try {
					// The list comes back under the same "infoList" key that onClick sent it with.
					// Any failure is caught, so message 1011 is still posted.
					selectedIllTypes = (ArrayList<SelectableCategory>) data
							.getSerializableExtra("infoList");
					if (selectedIllTypes != null && selectedIllTypes.size() > 0) {
						String illIds = "";
						for (int i = 0; i < selectedIllTypes.size(); i++) {
							if (selectedIllTypes.get(i).isChecked()) {
								illIds += selectedIllTypes.get(i).getId() + ",";
							}
						}
						// Checked ids 2 and 5 give "2,5," and then "2,5". If nothing is checked,
						// selectedIllTypeIds keeps its previous value.
						if (!TextUtils.isEmpty(illIds) && illIds.length() > 1) {
							selectedIllTypeIds = illIds.substring(0,
									illIds.length() - 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1011);
			} else if (requestCode == 1013) {
				String newDesc = data.getStringExtra("teamDesc");
				// An empty or missing description from the editor leaves teamInfo unchanged.
				if (!StringUtils.isEmpty(newDesc)) {
					teamInfo.setTeamDesc(newDesc);
					handler.sendEmptyMessage(1014);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Filled only by the navigation cases that pass extras through ActivityHelper.
		HashMap<String, String> params = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.teamAvatar:
			if (teamInfo == null
					|| !teamInfo.getCreatorId().equals(
							UserSession.getInstance(context)
									.getDocId()))
				return;
			// Created on the first tap and reused after that. The custom view is set after show so
			// it replaces the alert's default content.
			if (avatarDialog == null) {
				avatarDialog = new AlertDialog.Builder(context).create();
				avatarDialog.show();
				avatarDialog.setContentView(avatarPickView);
			} else {
				avatarDialog.show();
			}
			break;

		case R.id.teamName:
			if (teamInfo == null)
				return;
			Bundle bundle = new Bundle();
			bundle.putSerializable("teamInfo", teamInfo);
			Intent intent = new Intent(context, TeamIntroductionActivity.class);
			intent.putExtras(bundle);
			// The edited introduction returns under "teamDesc" with request code 1013.
			ActivityHelper.gotoNextActivityForResult(this,
					intent, 1013);

			break;

		case R.id.teamDetailIllType:
			if (teamInfo == null
					|| !teamInfo.getCreatorId().equals(
							UserSession.getInstance(context)
									.getDocId()))
				return;
			Intent i = new Intent(TeamDetailInfoActivity.this,
					IllTypeActivity.class);
			i.putExtra("infoList", (ArrayList) teamInfo.getIllTypes());
			ActivityHelper.gotoNextActivityForResult(this,
					i, 1008);

			break;

		case R.id.teamDetailMember:
			if (teamInfo == null)
				return;
			params.put("teamId", teamInfo.getTeamId());
			params.put("tm_type", teamInfo.getTeamType());
			ActivityHelper.gotoNextActivity(context,
					TeamMemberActivity.class, params);
			break;

		case R.id.teamDetailHistory:
			// Unlike the other rows, this one does not wait for teamInfo and uses the id from the
			// intent.
			params.put("teamId", teamId);
			ActivityHelper.gotoNextActivity(context,
					HistoryRecordActivity.class, params);
			break;
		case R.id.teamDetailInviteDoctor:
			if (teamInfo == null)
				return;
			params.put("teamId", teamId);
			ActivityHelper.gotoNextActivity(context,
					InviteDoctorJoinTeam.class, params);
			break;

		case R.id.teamDetailInviteOrg:
			if (teamInfo == null)
				return;
			// The key here is "team_id", unlike the "teamId" used by the other screens.
			params.put("team_id", teamId);
			ActivityHelper.gotoNextActivity(context,
					InviteOrgMemberActivity.class, params);
			break;

		case R.id.teamDetailGuide:
			if (teamInfo == null)
				return;
			
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("cat_info", new CategoryInfo("", "资料库"));
			bundle1.putSerializable("team_id", teamId);
			ActivityHelper.gotoNextActivitySerializable(context, GuideActivity.class,bundle1);
			break;

		case R.id.teamDetailRecoveryPlan:
			if (teamInfo == null)
				return;
			params.put("teamId", teamInfo.getTeamId());
			ActivityHelper.gotoNextActivity(context,
					TeamRecoveryPlanActivity.class, params);
			break;
		case R.id.team_name_icon:
			if (teamInfo == null
					|| !UserSession.getInstance(context)
							.getDocId().equals(teamInfo.getCreatorId()))
				return;
			// The first tap enables the field, shows the keyboard and puts the cursor at the end.
			// The second tap disables the field and saves only if the text differs from
			// originalName.
			if (nameEditing) {
				nameEditIcon.setImageResource(R.drawable.write);

				nameEdit.setEnabled(false);
				String newName = nameEdit.getText().toString();
				if (!originalName.equals(newName)) {
					if (loadingDialog != null) {
						loadingDialog.show();
					} else {
						loadingDialog = DialogUtils
								.createLoadingDialog(context,
										"保存中...");
					}
					TeamApi.updateTeamInfo(context, teamInfo.getTeamId(), newName,
							imageUrl, null, new SaveTeamDescCallback(this));
				}
			} else {
				KeyboardUtils.showKeyboard(nameEdit, context);
				nameEditIcon.setImageResource(R.drawable.checkbox_down);
				nameEdit.setEnabled(true);
				nameEdit.requestFocus();
				nameEdit.setSelection(nameEdit.getText().length());
			}
			nameEditing = !nameEditing;
			break;
		case R.id.team_desc_icon:
			if (teamInfo == null
					|| !UserSession.getInstance(context)
							.getDocId().equals(teamInfo.getCreatorId()))
				return;
			if (descEditing) {
				descEditIcon.setImageResource(R.drawable.write);

				descEdit.setEnabled(false);
				String newDesc = descEdit.getText().toString();
				if (!originalDesc.equals(newDesc)) {
					if (loadingDialog != null) {
						loadingDialog.show();
					} else {
						loadingDialog = DialogUtils
								.createLoadingDialog(context,
										"保存中...");
					}
					TeamApi.updateTeamInfo(context, teamInfo.getTeamId(), newDesc, imageUrl,
							null, new SaveTeamDescCallback(this));
				}
			} else {
				KeyboardUtils.showKeyboard(descEdit, context);
				descEditIcon.setImageResource(R.drawable.checkbox_down);
				descEdit.setEnabled(true);
				descEdit.requestFocus();
				descEdit.setSelection(descEdit.getText().length());
			}
			descEditing = !descEditing;
			break;
		// These two buttons sit inside the avatar dialog, which is dismissed once the pick or
		// capture screen has been launched.
		case R.id.team_pick_photo_layout:
			pickImage();
			avatarDialog.dismiss();
			break;
		case R.id.team_take_photo_layout:
			takePhoto();
			avatarDialog.dismiss();
			break;

		case R.id.teamQuit:// 退出团队
			if (teamInfo == null)
				return;
			// One callback serves both outcomes; only the confirmation text depends on whether the
			// user created the team.
			DissolveCallback dissolveCallback = new DissolveCallback(this);
			if (teamInfo != null
					&& UserSession
							.getInstance(context).getDocId()
							.equals(teamInfo.getCreatorId())) {// 解散团队
				DialogUtils
						.showConfirmDialog(context,
								"如果有团队成员或者有签约患者的团队不符合解散团队的条件，确定解散团队？",
								"解散团队", dissolveCallback);
			} else {
				DialogUtils.showConfirmDialog(context,
						"确定退出团队？", "退出团队",
						dissolveCallback);
			}
			break;

		case R.id.topBack:
			finish();
			break;

		// The dissolve row, which refreshView shows only to the creator, opens the price dialog.
		case R.id.dissolve_layout:
			showPriceDialog();
			break;
			
		case R.id.price_cancel:
			priceDialog.dismiss();
			break;
			
		case R.id.price_confirm:
			priceInput = priceEdit.getText().toString();
			// A negative result from parsePrice rejects the input and leaves the dialog open for
			// another try.
			if(MoneyUtils.parsePrice(priceInput)<0){
				showToast("请填写正确的价格");
			}else{
				updatePrice(priceInput);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Inflates the picker layout once. onClick attaches it to avatarDialog when the dialog is
	 * first shown.
	 */
	private void initAvatarDialog() {
		avatarPickView = View.inflate(context,
				R.layout.team_view_avatar_dialog, null);
		pickPhotoLayout = (LinearLayout) avatarPickView
				.findViewById(R.id.team_pick_photo_layout);
		takePhotoLayout = (LinearLayout) avatarPickView
				.findViewById(R.id.team_take_photo_layout);
		pickPhotoLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
	}
	
	/**
	 * Binds the price dialog's controls, so confirm and cancel taps are handled in onClick.
	 */
	private void initPriceDialog() {
		priceView = View.inflate(context,
				R.layout.team_view_price_dialog, null);
		priceEdit = (EditText) priceView
				.findViewById(R.id.price_edit);
		priceText = (TextView) priceView
				.findViewById(R.id.price_title);
		priceCancel = (ImageView) priceView
				.findViewById(R.id.price_cancel);
		priceConfirm = (TextView) priceView
				.findViewById(R.id.price_confirm);
		priceCancel.setOnClickListener(this);
		priceConfirm.setOnClickListener(this);
		
	}
	
	/**
	 * The dialog is built lazily from priceView on first use, and the same instance is shown again
	 * later.
	 */
	private void showPriceDialog() {
		if (priceDialog == null) {
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(priceView);
			priceDialog = dialogBuilder.create();
		}
		priceDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page timing is paired with onResume under the same page name.
		MobclickAgent.onPageEnd("TeamDetailInfoActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamDetailInfoActivity");
		MobclickAgent.onResume(this);
	}
}
