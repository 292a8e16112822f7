/*
 * Shows one team push record: the member photo, the plan title and the patients taken from the
 * passed TeamHistoryInfo, with no request needed for those. The plan content is loaded only when
 * the user taps the title area. That tap opens a drop-down popup, and if nothing is loaded yet it
 * calls requestDetailData. requestDetailData parses the content into text items or TimePlanInfo
 * items, chosen by planType, and posts to mHandler. mHandler switches the popup between its
 * loading, failure and list views and fills planAdapter. iniView must run before initData, because
 * initData uses mLoader, lv_plan_content and the views found there.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PlanItemChatInfo;
import com.velrerel.suns.doctor.entity.RecoveryPlanDetailInfo;
import com.velrerel.suns.doctor.entity.TeamHistoryInfo;
import com.velrerel.suns.doctor.entity.TimePlanInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.PatientListAdapter;
import com.velrerel.suns.doctor.main.adapter.PlanContentAdapter;
import com.velrerel.suns.doctor.main.adapter.TeamHistoryDetailPatientListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.DimenUtil;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  项目名称：SUNS-DOCTOR
 *  类描述：记录详情
 */
public class TeamPlanHistoryDetailActivity extends BaseActivity {

	/**
	 * This is the record sent by the list screen under the key "teamHistoryInfo". initData reads
	 * it.
	 */
	private TeamHistoryInfo recordInfo;

	private ImageView iv_title_back;
	private ImageView iv_direct;
	private ImageView iv_photo;
	private TextView tv_title_title;
	private TextView tv_plan_title;

	/**
	 * The popup is built the first time showPopupWindow is called and is reused after that.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private PlanContentAdapter planAdapter;
	private ListView lv_plan_content;
	private TextView tv_get_content_agin;
	private LinearLayout ll_get_content;
	private LinearLayout ll_get_fail_area;
	private LinearLayout ll_plan_name_area;
	private static Dialog loadingDialog;
	private AlertDialog alertDialog;
	private PatientListAdapter patientListAdapter;
	private TeamHistoryDetailPatientListAdapter mPatientListAdapter;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;
	private UserInfo userInfo;
	private ListView clv_plan_history_patient;

	private int page = 0;
	private String pageSize = "10";
	private int loadType = 0;
	/**
	 * This stays null until a detail reply with code "1" arrives. onClick checks it to decide
	 * whether the content still has to be fetched.
	 */
	private RecoveryPlanDetailInfo planDetailInfo;
	private static final int PLAN_TYPE_NORMAL = 0;		// 正常
	private static final int PLAN_TYPE_TIME = 1;
	/**
	 * initData sets this from the record type, and it decides which of planInfos or normalPlans
	 * the callback fills and the adapter reads.
	 */
	private int planType;

	private ArrayList<TimePlanInfo> planInfos;
	private ArrayList<String> normalPlans;
	private ArrayList<PlanItemChatInfo> chatInfos;
	
	private static final int PLAN_CONTENT_GET_FAIL = 2;
	private static final int PLAN_CONTENT_GET_SUCCESS = 3;
	private static final int PLAN_REPLY_RECORD_SUCCESS = 4;
	private static final int PLAN_REPLY_RECORD_FAIL = 5;
	private static final int REPLY_RESULT_SUCCESS = 6;
	private static final int REPLY_RESULT_FAIL = 7;
	
	/**
	 * Each message sets the visibility of the popup's three parts: the loading area, the failure
	 * area and the content list.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure the retry area is shown and both the loading area and the list are
			// hidden.
			case PLAN_CONTENT_GET_FAIL:
				ll_get_fail_area.setVisibility(View.VISIBLE);
				ll_get_content.setVisibility(View.GONE);
				lv_plan_content.setVisibility(View.GONE);
				break;
			case PLAN_CONTENT_GET_SUCCESS:
				// On success the list replaces the loading area, and then it is filled.
				ll_get_fail_area.setVisibility(View.GONE);
				ll_get_content.setVisibility(View.GONE);
				lv_plan_content.setVisibility(View.VISIBLE);
				loadPlanContentData();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The same adapter list takes strings or TimePlanInfo objects, depending on planType. This
	 * matches the adapter type chosen in initData, and the matching list must already have been
	 * filled by requestDetailData.
	 */
	protected void loadPlanContentData() {
		planAdapter.planInfos.clear();
		if (planType == PLAN_TYPE_NORMAL) {
			planAdapter.planInfos.addAll(normalPlans);
		} else {
			planAdapter.planInfos.addAll(planInfos);
		}
		planAdapter.notifyDataSetChanged();
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_team_plan_history_detail;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void iniView() {
		mLoader = ImageLoader.getInstance();
		// The image loader is set up here, before initData uses it to show the member photo.
		// Failed or empty image URLs show the unknown-head drawable.
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();
		popupView = View.inflate(context, R.layout.view_plan_content, null);
		// The popup is at least one third of the screen height, and its background alpha is set to
		// 240 out of 255, so it is slightly see-through.
		popupView.setMinimumHeight(DimenUtil.getScreenHeight(context) / 3);
		popupView.getBackground().setAlpha(240);

		iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
		iv_direct = (ImageView) parentView.findViewById(R.id.iv_direct);
		iv_photo = (ImageView) parentView.findViewById(R.id.iv_photo);
		tv_title_title = (TextView) parentView.findViewById(R.id.tv_title_title);
		tv_plan_title = (TextView) parentView.findViewById(R.id.tv_plan_title);
		ll_plan_name_area = (LinearLayout) parentView.findViewById(R.id.ll_plan_name_area);
		ll_get_content = (LinearLayout) popupView.findViewById(R.id.ll_get_content);
		tv_get_content_agin = (TextView) popupView.findViewById(R.id.tv_get_content_agin);
		clv_plan_history_patient = (ListView) parentView.findViewById(R.id.clv_plan_history_patient);
		ll_get_fail_area = (LinearLayout) popupView.findViewById(R.id.ll_get_fail_area);
		lv_plan_content = (ListView) popupView.findViewById(R.id.lv_plan_content);
		// The content list is fixed at one third of the screen height, for example 640 px on a
		// screen 1920 px tall, and anything longer scrolls inside it.
		lv_plan_content.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.getScreenHeight(context) / 3));
		lv_plan_content.setItemsCanFocus(false);
	}

	@Override
	public void initData() {
		userInfo = UserHelper.getUserInfo(context);
		recordInfo = (TeamHistoryInfo) getIntent().getExtras().getSerializable("teamHistoryInfo");
		mLoader.displayImage(recordInfo.getMember_img(), iv_photo, imageOptions);
		// Only type "0" is handled as a timed plan. Every other value falls through to the normal
		// plan type.
		if (recordInfo.getType().equals("0")) {
			planType = PLAN_TYPE_TIME;
			planAdapter = new PlanContentAdapter(context, PlanContentAdapter.TYPE_TIME);
		} else {
			planType = PLAN_TYPE_NORMAL;
			planAdapter = new PlanContentAdapter(context, PlanContentAdapter.TYPE_NORMAL);
		}
		tv_title_title.setText("记录详情");
		// The plan title is shown inside the 《 》 title brackets.
		tv_plan_title.setText(String.format("《%s》", recordInfo.getTitle()));
		lv_plan_content.setAdapter(planAdapter);
		// The patient list comes straight from the record, so no request is made for it.
		mPatientListAdapter = new TeamHistoryDetailPatientListAdapter(recordInfo.getItemPatienInfos(), context);
		clv_plan_history_patient.setAdapter(mPatientListAdapter);
	}

	public void requestDetailData() {
		// The plan is fetched by the record's id, and the reply arrives through the callback
		// below.
		RequestData.requestPlanDetail2Id(context, recordInfo.getId(), new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				String code = "-1";
				try {
					code = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					mHandler.sendEmptyMessage(PLAN_CONTENT_GET_FAIL);
					return;
				}

				// Only code "1" counts as success. An unparsable reply and any other code both
				// lead to the failure view.
				if (code.equals("1")) {
					String data = JsonUtils.getValueForKey(result, "data");
					planDetailInfo = new RecoveryPlanDetailInfo(
							JsonUtils.getValueForKey(data, "id"),
							JsonUtils.getValueForKey(data, "content"));
					
					// The plan's "content" field is itself a JSON array string, and each element
					// of that array becomes one list item.
					ArrayList<JSONObject> infos = JsonUtils.getStringFromJsonArray(planDetailInfo.getContent());
					if (planType == PLAN_TYPE_NORMAL) {
						normalPlans = new ArrayList<String>();
						for (int i = 0; i < infos.size(); i++) {
							// For normal plans only the text in each element's "content" key is
							// kept.
							normalPlans.add(JsonUtils.getValueForKey(infos.get(i), "content"));
						}
					} else {
						planInfos = new ArrayList<TimePlanInfo>();
						for (int i = 0; i < infos.size(); i++) {
							// For timed plans each whole element is handed to TimePlanInfo.
							planInfos.add(new TimePlanInfo(infos.get(i)));
						}
					}

					// The parsed lists are only handed to the adapter when the handler receives
					// this message.
					mHandler.sendEmptyMessage(PLAN_CONTENT_GET_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(PLAN_CONTENT_GET_FAIL);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamPlanHistoryDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamPlanHistoryDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		ll_plan_name_area.setOnClickListener(this);
		tv_get_content_agin.setOnClickListener(this);
	}

	/**
	 * This only updates loadType and page and sends no request.
	 */
	private void requestData(int type) {
		loadType = type;
		if (loadType == 0) {
			page = 0;
		} else {
			page++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.ll_plan_name_area:
			// The arrow plays its turn animation and the popup opens at once. A request is sent
			// only while no detail has been loaded, so later taps reuse the content already in the
			// adapter.
			iv_direct.startAnimation(AnimationUtils.loadAnimation(context, R.anim.direct_change_positive));
			showPopupWindow();
			if (planDetailInfo == null) {
				requestDetailData();
			}
			break;
		case R.id.tv_get_content_agin:
			// Retry shows the loading area again and hides the failure area before asking again.
			ll_get_content.setVisibility(View.VISIBLE);
			ll_get_fail_area.setVisibility(View.GONE);
			requestDetailData();
			break;
		case R.id.tv_cancel:
			alertDialog.dismiss();
			break;
		}
	}
	
	/**
	 * The settings in this block are applied only once, so the width is taken from the title area
	 * the first time the popup opens.
	 */
	private void showPopupWindow() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow.setContentView(popupView);
			popupWindow.setFocusable(true);
			// The popup is as wide as the title area it drops down from.
			popupWindow.setWidth(ll_plan_name_area.getWidth());
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popup_animation_style);
			popupWindow.setTouchable(true);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Closing the popup plays the reverse arrow animation.
					iv_direct.startAnimation(AnimationUtils.loadAnimation(context, R.anim.direct_change_nagative));
				}
			});
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets every touch continue to the popup's normal handling.
					return false;
				}
			});
			popupWindow
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
		}
		// The popup is placed 4 px below the anchor's bottom edge in screen coordinates. For
		// example, an anchor at (0, 300) that is 120 px tall opens the popup at (0, 424).
		int[] anchorLoc = new int[2];
		ll_plan_name_area.getLocationOnScreen(anchorLoc);
		// 以下拉方式显示popupwindow
		popupWindow
				.showAtLocation(ll_plan_name_area, Gravity.NO_GRAVITY, anchorLoc[0],
						anchorLoc[1] + ll_plan_name_area.getHeight() + 4);
	}

	/**
	 * Toasts go through runOnUiThread, so this can be called from a network callback.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
