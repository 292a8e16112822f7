/*
 * Shows one pushed plan record: its photo and title, a dropdown popup with the plan's content, and
 * a paged list of replies with a dialog for posting a new reply to the patient. Network callbacks
 * parse the server's "code" field and send a message code to mHandler, which updates the views and
 * adapters. Toasts and list completion go through runOnUiThread instead. The reply list is fetched
 * once in initData and again on pull-to-refresh or load-more, and page and loadType are shared
 * between each request and the handling of its result. Plan content is fetched only when the popup
 * is opened and no parsed detail exists yet.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PlanItemChatInfo;
import com.velrerel.suns.doctor.entity.PushPlanRecordInfo;
import com.velrerel.suns.doctor.entity.RecoveryPlanDetailInfo;
import com.velrerel.suns.doctor.entity.TimePlanInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.PLanReplyListAdapter;
import com.velrerel.suns.doctor.main.adapter.PlanContentAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.DimenUtil;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlanHistoryDetailActivity extends BaseActivity {

	/**
	 * Message codes that the request callbacks send to mHandler; each pair marks the success or
	 * failure of one kind of request.
	 */
	private static final int PLAN_CONTENT_GET_FAIL = 2;
	private static final int PLAN_CONTENT_GET_SUCCESS = 3;
	private static final int PLAN_REPLY_RECORD_SUCCESS = 4;
	private static final int PLAN_REPLY_RECORD_FAIL = 5;
	private static final int REPLY_RESULT_SUCCESS = 6;
	private static final int REPLY_RESULT_FAIL = 7;
	
	/**
	 * Internal plan kinds. initData maps record type "0" to PLAN_TYPE_TIME and any other type to
	 * PLAN_TYPE_NORMAL, and both the detail parser and loadPlanContentData branch on this value.
	 */
	private static final int PLAN_TYPE_TIME = 1;
	private static final int PLAN_TYPE_NORMAL = 0;

	private ImageView iv_title_back, iv_direct, iv_photo;
	private LinearLayout ll_plan_name_area, ll_get_content;
	private LinearLayout ll_get_fail_area;

	private ListView lv_plan_content;
	private CustomListView clv_plan_history_replay;

	private TextView tv_title_title, tv_plan_title, tv_reply;
	private TextView tv_get_content_agin;

	/**
	 * Stays null until a detail response with code "1" is parsed, so each opening of the popup
	 * requests the detail again until one succeeds.
	 */
	private RecoveryPlanDetailInfo planDetailInfo;
	private PushPlanRecordInfo recordInfo;
	private UserInfo userInfo;
	private String patientId;
	private String replyContent;

	/**
	 * The detail parser fills only the list that matches planType; the other list stays null.
	 */
	private ArrayList<TimePlanInfo> planInfos;
	private ArrayList<String> normalPlans;

	private PopupWindow popupWindow;
	private View popupView;

	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;

	private int planType;

	// 弹出式评论界面
	private View view_reply_content;
	private TextView tv_cancel;
	private TextView tv_commit;
	private EditText et_reply_content;

	private AlertDialog alertDialog;
	// 加载等待对话框
	private static Dialog loadingDialog;

	/* 用于显示计划内容的适配器 */
	private PlanContentAdapter planAdapter;
	/* 用于显示聊天记录的适配器 */
	private PLanReplyListAdapter adapter;
	/**
	 * Replaced on every successful reply response, then merged into the adapter's list by
	 * loadAllReply on the handler.
	 */
	private ArrayList<PlanItemChatInfo> chatInfos;

	/* 分页 */
	private int page = 0;
	private String pageSize = "10";
	/**
	 * 0 means refresh, which replaces the list, and 1 means load-more, which appends. requestData
	 * sets it, and the code that handles the response reads it.
	 */
	private int loadType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Applies the outcomes posted by the request callbacks, so view and adapter changes happen
	 * here rather than inside the callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAN_CONTENT_GET_FAIL:
				ll_get_fail_area.setVisibility(View.VISIBLE);
				ll_get_content.setVisibility(View.GONE);
				lv_plan_content.setVisibility(View.GONE);
				break;
			case PLAN_CONTENT_GET_SUCCESS:
				ll_get_fail_area.setVisibility(View.GONE);
				ll_get_content.setVisibility(View.GONE);
				lv_plan_content.setVisibility(View.VISIBLE);
				/* 装载计划内容 */
				loadPlanContentData();
				break;
			case PLAN_REPLY_RECORD_SUCCESS:
				loadAllReply();
				break;
			case PLAN_REPLY_RECORD_FAIL:
				// A failed refresh empties the visible list, while a failed load-more only undoes
				// the page step. For example, page 3 goes back to 2, so the next load-more asks
				// for page 3 again.
				if (loadType == 0) {
					adapter.chatInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			case REPLY_RESULT_SUCCESS:
				// Shows the posted reply at once without a refetch. The timestamp is in seconds,
				// so 1700000000123 ms becomes 1700000000.
				PlanItemChatInfo itemChatInfo = new PlanItemChatInfo("1",
						replyContent,
						String.valueOf(System.currentTimeMillis() / 1000),
						userInfo.getD_user_img());
				adapter.chatInfos.add(itemChatInfo);
				adapter.notifyDataSetChanged();
				// Clearing the input fires afterTextChanged, which empties replyContent and
				// disables the commit button until new text is typed.
				et_reply_content.setText("");
				showMsg("回复成功");

				break;
			case REPLY_RESULT_FAIL:
				showMsg("回复失败");
				break;

			}
		};
	};
	private HttpUtils.CallBack requestPlanRecordReplyCallBack = new HttpUtils.CallBack() {

		@Override
		public void onRequestComplete(String result) {
			// Dismissed before parsing so that the dialog closes on every outcome, including a
			// response that cannot be parsed.
			loadingDialog.dismiss();
			String code;

			// Any exception while reading "code" counts as a failed request. It ends the refresh
			// or load-more state and leaves the list untouched.
			try {
				code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listOnComplete(clv_plan_history_replay);
				showMsg("请求服务器失败");
				return;
			}

			// Only code "1" counts as success and clears noData. Any other code sets noData and
			// sends the fail message.
			if (code.equals("1")) {
				clv_plan_history_replay.noData = false;

				String data_data = JsonUtils.getValueForKey(
						JsonUtils.getValueForKey(result, "data"), "Data");
				chatInfos = new ArrayList<PlanItemChatInfo>();

				ArrayList<JSONObject> jsonObjs = JsonUtils
						.getStringFromJsonArray(data_data);

				PlanItemChatInfo chatInfo;
				// 循环顺序颠倒一下，使得数据能一直往上加
				for (int i = jsonObjs.size() - 1; i >= 0; i--) {
					chatInfo = new PlanItemChatInfo(jsonObjs.get(i));
					chatInfos.add(chatInfo);
				}

				mHandler.sendEmptyMessage(PLAN_REPLY_RECORD_SUCCESS);
			} else {
				clv_plan_history_replay.noData = true;
				mHandler.sendEmptyMessage(PLAN_REPLY_RECORD_FAIL);
			}
			// Runs on both the success and non-success paths, so the list's refresh or load-more
			// state always ends.
			listOnComplete(clv_plan_history_replay);
		}
	};

	/**
	 * On refresh the adapter's list is replaced, and on load-more the new page is appended after
	 * the existing items; itemOrderByTime is called after the notify.
	 */
	protected void loadAllReply() {
		if (loadType == 0)
			adapter.chatInfos.clear();
		adapter.chatInfos.addAll(chatInfos);
		adapter.notifyDataSetChanged();

		adapter.itemOrderByTime();

	}

	/**
	 * Fills the popup list from whichever parsed list matches planType. It relies on the detail
	 * parser having created that list first.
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
		return R.layout.activity_plan_history_detail;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void iniView() {
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(context));

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
				.showImageForEmptyUri(R.drawable.unknow_head).build();

		// 回复的界面
		view_reply_content = View.inflate(context, R.layout.view_reply_content,
				null);
		// 去掉背景边框
		view_reply_content.getBackground().setAlpha(0);

		et_reply_content = (EditText) view_reply_content
				.findViewById(R.id.et_reply_content);
		tv_commit = (TextView) view_reply_content.findViewById(R.id.tv_commit);
		tv_cancel = (TextView) view_reply_content.findViewById(R.id.tv_cancel);

		popupView = View.inflate(context, R.layout.view_plan_content, null);
		// Sets the minimum height to a third of the screen, e.g. 640 px on a 1920 px screen;
		// lv_plan_content below gets the same fixed height.
		popupView
				.setMinimumHeight(DimenUtil.getScreenHeight(context) * 1 / 3);
		// 背景颜色
		popupView.getBackground().setAlpha(240);

		iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
		iv_direct = (ImageView) parentView.findViewById(R.id.iv_direct);
		iv_photo = (ImageView) parentView.findViewById(R.id.iv_photo);

		tv_title_title = (TextView) parentView
				.findViewById(R.id.tv_title_title);
		tv_plan_title = (TextView) parentView.findViewById(R.id.tv_plan_title);
		tv_reply = (TextView) parentView.findViewById(R.id.tv_reply);

		ll_plan_name_area = (LinearLayout) parentView
				.findViewById(R.id.ll_plan_name_area);

		// The loading area, the fail area and the content list belong to the popup view, not to
		// the activity layout.
		ll_get_content = (LinearLayout) popupView
				.findViewById(R.id.ll_get_content);
		tv_get_content_agin = (TextView) popupView
				.findViewById(R.id.tv_get_content_agin);
		clv_plan_history_replay = (CustomListView) parentView
				.findViewById(R.id.clv_plan_history_replay);
		clv_plan_history_replay.setItemsCanFocus(false);

		ll_get_fail_area = (LinearLayout) popupView
				.findViewById(R.id.ll_get_fail_area);
		lv_plan_content = (ListView) popupView.findViewById(R.id.lv_plan_content);
		lv_plan_content.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DimenUtil.getScreenHeight(context) * 1 / 3));
		lv_plan_content.setItemsCanFocus(false);
	}

	@Override
	public void initData() {
		// Reads the "recordInfo" and "patientId" extras without null checks, picks the adapter
		// kind from the record type, and starts the first reply request as a refresh of page 0.
		userInfo = UserHelper.getUserInfo(context);

		// 获取计划信息
		recordInfo = (PushPlanRecordInfo) getIntent().getExtras()
				.getSerializable("recordInfo");

		patientId = getIntent().getExtras().getString("patientId");

		mLoader.displayImage(recordInfo.getImg(), iv_photo, imageOptions);

		// 获取计划的内容
		if (recordInfo.getType().equals("0")) {
			// 时间计划
			planType = PLAN_TYPE_TIME;
			planAdapter = new PlanContentAdapter(context,
					PlanContentAdapter.TYPE_TIME);
		} else {
			// 普通计划
			planType = PLAN_TYPE_NORMAL;
			planAdapter = new PlanContentAdapter(context,
					PlanContentAdapter.TYPE_NORMAL);
		}

		// 初始化回复列表的适配器
		adapter = new PLanReplyListAdapter(context, mLoader, imageOptions);

		tv_title_title.setText("记录详情");
		tv_plan_title.setText(String.format("《%s》", recordInfo.getTitle()));

		lv_plan_content.setAdapter(planAdapter);
		clv_plan_history_replay.setAdapter(adapter);

		requestReplyData();
	}

	/**
	 * data.content is a JSON array. Each item becomes either the plain string under its "content"
	 * key or a TimePlanInfo, and the outcome is handed to the handler.
	 */
	public void requestDetailData() {
		// 获取计划的内容
		RequestData.requestPlanDetail2Id(context, recordInfo.getId(),
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						String code;

						try {
							code = JsonUtils.getValueForKey(result, "code");
						} catch (Exception e) {
							mHandler.sendEmptyMessage(PLAN_CONTENT_GET_FAIL);
							return;
						}
						if (code.equals("1")) {

							// 循环添加到planInfos中
							String data = JsonUtils.getValueForKey(result,
									"data");

							// 提取出待处理的数据
							String content;

							planDetailInfo = new RecoveryPlanDetailInfo(
									JsonUtils.getValueForKey(data, "id"),
									JsonUtils.getValueForKey(data, "content"));
							content = planDetailInfo.getContent();

							String contentOne;
							ArrayList<JSONObject> jsonObjs = JsonUtils
									.getStringFromJsonArray(content);

							// The literal 0 equals PLAN_TYPE_NORMAL, so normal plans keep only
							// each item's text.
							if (planType == 0) {
								normalPlans = new ArrayList<String>();
								for (int i = 0; i < jsonObjs.size(); i++) {
									contentOne = JsonUtils.getValueForKey(
											jsonObjs.get(i), "content");
									normalPlans.add(contentOne);
								}
							} else {
								planInfos = new ArrayList<TimePlanInfo>();

								for (int i = 0; i < jsonObjs.size(); i++) {
									planInfos.add(new TimePlanInfo(jsonObjs
											.get(i)));
								}
							}

							mHandler.sendEmptyMessage(PLAN_CONTENT_GET_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(PLAN_CONTENT_GET_FAIL);
						}

					}
				});
	}

	/**
	 * Each call puts a new loading dialog in the static field and requests the current page with
	 * pageSize 10. The shared callback dismisses that dialog.
	 */
	public void requestReplyData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();

		RequestData.requestPlanRecordReply(context, recordInfo.getId(),
				String.valueOf(page), pageSize, requestPlanRecordReplyCallBack);

	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		ll_plan_name_area.setOnClickListener(this);
		tv_get_content_agin.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_reply.setOnClickListener(this);

		// Keeps replyContent in step with the input and enables the commit button only for
		// non-empty text.
		et_reply_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				replyContent = s.toString();

				if (TextUtils.isEmpty(replyContent)) {
					tv_commit.setEnabled(false);
				} else {
					tv_commit.setEnabled(true);
				}
			}
		});

		clv_plan_history_replay
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						requestData(1);
					}
				});

		clv_plan_history_replay
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						requestData(0);
					}
				});
	}

	/**
	 * The parameter shadows the field. It is stored so that the response handler and
	 * listOnComplete know which mode they are finishing.
	 */
	private void requestData(int loadType) {
		// 请求数据
		this.loadType = loadType;

		if (loadType == 0) {
			// 下拉刷新
			page = 0;

		} else {
			// 上拉刷新
			page++;
		}

		requestReplyData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.ll_plan_name_area:
			iv_direct.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.direct_change_positive));
			showPopupWindow();
			// 获取计划内容
			if (planDetailInfo == null) {
				requestDetailData();
			}

			break;
		case R.id.tv_reply:
			// 评论的界面
			// 输入回复
			showInputReply();
			break;
		case R.id.tv_cancel:
			alertDialog.dismiss();
			break;
		case R.id.tv_commit:
			// The text sent is replyContent as the text watcher last captured it.
			alertDialog.dismiss();

			final Dialog loadingDialog = DialogUtils.createLoadingDialog(
					context, "提交数据中");
			loadingDialog.show();

			RequestData.requestPlanReply2Patient(context, recordInfo.getId(),
					userInfo.getId(), patientId, replyContent, new HttpUtils.CallBack() {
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

							// On success the reply is only appended locally through
							// REPLY_RESULT_SUCCESS. A parse exception shows a toast without
							// sending any message.
							if (code.equals("1")) {
								mHandler.sendEmptyMessage(REPLY_RESULT_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(REPLY_RESULT_FAIL);
							}

						}
					});

			break;
		case R.id.tv_get_content_agin:
			// Shows the loading area again before retrying, in place of the fail message.
			ll_get_content.setVisibility(View.VISIBLE);
			ll_get_fail_area.setVisibility(View.GONE);
			requestDetailData();
			break;
		}
	}

	private void showPopupWindow() {
		// Built once, on the first opening. Its width is taken from the name area at that moment
		// and kept for later openings.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow.setContentView(popupView);
			popupWindow.setFocusable(true);
			popupWindow.setWidth(ll_plan_name_area.getWidth());
			popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popup_animation_style);
			popupWindow.setTouchable(true);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// Dismissal plays the reverse arrow animation, pairing with the forward one started in
			// onClick.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					iv_direct.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.direct_change_nagative));
				}
			});

			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false passes every touch on to the popup's normal handling.
					return false;
				}
			});

			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_window_bg));

		}

		int[] location = new int[2];
		ll_plan_name_area.getLocationOnScreen(location);

		// Places the popup's top-left corner 4 px below the name area. For example, an area at y
		// 200 with height 80 puts the popup at y 284.
		popupWindow.showAtLocation(ll_plan_name_area, Gravity.NO_GRAVITY,
				location[0], location[1] + ll_plan_name_area.getHeight() + 4);
	}

	private void showInputReply() {
		// The dialog is created once and reused, so the same input view and its text carry over
		// between openings.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setView(view_reply_content);

		}

		alertDialog.show();
	}

	/**
	 * Chooses the completion call from loadType, and always acts on clv_plan_history_replay
	 * whichever list is passed in.
	 */
	private void listOnComplete(final CustomListView customListView) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadType == 0) {
					clv_plan_history_replay.onRefreshComplete();
				} else {
					clv_plan_history_replay.onLoadMoreComplete();
				}
			}
		});

	}

	/**
	 * Wraps the Toast in runOnUiThread so that request callbacks can call this method directly.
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
