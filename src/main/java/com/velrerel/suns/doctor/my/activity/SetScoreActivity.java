/*
 * Shows the current user's team: head image, name, member count, description, star rating and
 * score. It also offers a button that opens the team advice screen for that team. Loading takes
 * two chained requests. initData asks for the team id, and onRequestComplete stores it in team_id
 * and posts REQUEST_TEAMINFO. mHandler then runs requestTeamInfo, whose callback builds teamInfo
 * and posts SHOW_TEAMINFO, and showTeamInfo fills the views. team_id keeps its "0" starting value
 * until the first request succeeds, and the advice button checks for that.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;
import com.velrerel.suns.doctor.entity.TeamDetailInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 设置--积分
 */
public class SetScoreActivity extends BaseActivity implements HttpUtils.CallBack {
	private View ibtn_back;
	private Button advice_next;
	private UserInfo userInfo;
	private Dialog loadingDialog;
	private ImageView iv_score_doctor_head;
	private TextView team_title_tv_score, count_tv_score, introduce_tv_score,
			star_tv_score, socre_tv_score;
	/**
	 * Message codes for mHandler: one starts the team-detail request, the other renders teamInfo.
	 */
	private static final int REQUEST_TEAMINFO = 1001;
	private static final int SHOW_TEAMINFO = 1002;
	private ImageLoader loader;
	private DisplayImageOptions imageOptions;
	/**
	 * "0" marks that no team id has been received yet; onClick refuses to open the advice screen
	 * while it holds this value or null.
	 */
	private String team_id = "0";
	private String team_img;
	private DoctorDetailInfo docInfo;
	private TeamDetailInfo teamInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is initialised with the default configuration each time the screen is
		// created. Images are cached in memory and on disk, and unknow_head is shown when loading
		// fails or the URL is empty.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetScoreActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetScoreActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_score_ibtn_back:
			finish();
			break;
		case R.id.advice_team_btn_next:
			// If the team-id request failed or returned a code other than "1", team_id is still
			// "0". Tapping the button then shows a toast instead of navigating.
			if (team_id == null || team_id.equals("0")) {
				ToastUtils.show(context, "获取团队信息失败！", Toast.LENGTH_SHORT);
			} else {
				// The team id is passed to the advice screen as the "team_id" extra.
				Intent it = new Intent(this,
						SetAdviceForTeamAdviceActivity.class);
				it.putExtra("team_id", team_id);
				this.startActivity(it);
			}
			break;
		}
	}

	@Override
	public void iniView() {
		ibtn_back = this.findViewById(R.id.set_score_ibtn_back);
		advice_next = (Button) this.findViewById(R.id.advice_team_btn_next);
		iv_score_doctor_head = (ImageView) this
				.findViewById(R.id.iv_score_doctor_head);
		team_title_tv_score = (TextView) this
				.findViewById(R.id.team_title_tv_score);
		count_tv_score = (TextView) this.findViewById(R.id.count_tv_score);
		introduce_tv_score = (TextView) this
				.findViewById(R.id.introduce_tv_score);
		star_tv_score = (TextView) this.findViewById(R.id.star_tv_score);
		socre_tv_score = (TextView) this.findViewById(R.id.socre_tv_score);
	}

	@Override
	public void initListener() {
		ibtn_back.setOnClickListener(this);
		advice_next.setOnClickListener(this);

	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.score_activity;
	}

	@Override
	public void initData() {
		// The user's id is the parameter for the first request, which returns the team id.
		userInfo = UserHelper.getUserInfo(context);
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
		loadingDialog.show();
		RequestData.requestDataGetTeamId(context, userInfo.getId(), this);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	/**
	 * 获取团队id后请求团队信息
	 */
	@Override
	public void onRequestComplete(String result) {
		loadingDialog.dismiss();
		String code;
		try {
			// An unreadable code is reported as a server connection failure. team_id then stays
			// "0" and no team detail is requested.
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			showMsg("服务器连接失败");
			return;
		}
		if (code.equals("1")) {
			String data = JsonUtils.getValueForKey(result, "data");
			// The data field itself is the team id string. If the code is not "1", nothing further
			// happens beyond closing the dialog.
			team_id = data;
			// The second request is started through mHandler, so its loading dialog is created on
			// the handler's thread rather than inside the network callback.
			mHandler.sendEmptyMessage(REQUEST_TEAMINFO);
		}

	}

	/**
	 * Dispatches on msg.what: REQUEST_TEAMINFO starts the detail request and SHOW_TEAMINFO renders
	 * it. Other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_TEAMINFO:
				requestTeamInfo();
				break;
			case SHOW_TEAMINFO:
				showTeamInfo();
				break;
			}

		};
	};

	private void requestTeamInfo() {
		// A new dialog replaces the field; the one from initData was already dismissed in
		// onRequestComplete.
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
		loadingDialog.show();
		RequestData
				.requestDataGetTeamDetail(context, team_id, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						loadingDialog.dismiss();
						String code;
						try {
							code = JsonUtils.getValueForKey(result, "code");
						} catch (Exception e) {
							showMsg("连接服务器失败");
							return;
						}
						if (code.equals("1")) {
							try {
								String data = JsonUtils.getValueForKey(result,
										"data");
								// TeamDetailInfo takes nine values in constructor order: id,
								// boss_id, team_name, team_member, team_star, team_score,
								// team_address, team_desc, and the users_info array parsed into a
								// list. If any step throws, the exception is only printed,
								// SHOW_TEAMINFO is not sent, and the views keep their layout
								// contents.
								teamInfo = new TeamDetailInfo(JsonUtils
										.getValueForKey(data, "id"), JsonUtils
										.getValueForKey(data, "boss_id"),
										JsonUtils.getValueForKey(data,
												"team_name"), JsonUtils
												.getValueForKey(data,
														"team_member"),
										JsonUtils.getValueForKey(data,
												"team_star"), JsonUtils
												.getValueForKey(data,
														"team_score"),
										JsonUtils.getValueForKey(data,
												"team_address"), JsonUtils
												.getValueForKey(data,
														"team_desc"),
										JsonUtils.getStringFromJsonArray(JsonUtils
												.getValueForKey(data,
														"users_info")));
								mHandler.sendEmptyMessage(SHOW_TEAMINFO);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							showMsg("获取数据失败");
						}
					}
				});
	}

	private void showTeamInfo() {
		// The member count shown is the size of the doctor info list. For example, four entries
		// display "4". If reading the size throws, the count falls back to "1".
		String doc_nunber = "1";
		try {
			doc_nunber = String.valueOf(teamInfo.getDocInfoList().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The head image URL is the server_base_address string resource followed by the boss
		// header path taken from teamInfo.
		String imageLoc = getResources().getString(R.string.server_base_address)
				+ teamInfo.getBoss_header();
		loader.displayImage(imageLoc, iv_score_doctor_head, imageOptions);
		team_title_tv_score.setText(teamInfo.getTeam_name());
		count_tv_score.setText(doc_nunber);
		introduce_tv_score.setText(teamInfo.getTeam_desc());
		// The star rating and score are shown with the 星 and 分 suffixes appended to the raw
		// values.
		star_tv_score.setText(teamInfo.getTeam_star() + " 星");
		socre_tv_score.setText(teamInfo.getTeam_score() + " 分");
	}

	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
