/*
 * Shows a doctor's patients in two swipeable tabs, signed (tab 0) and expired (tab 1), each a
 * pull-to-refresh, load-more list with its own SignPatientAdapter. Every load runs loadTeamInfo,
 * then requestData, then RequestSignPatientCallBack, which parses the response into signPatients
 * and posts a message to mHandler. The handler then copies that batch into the adapter of
 * whichever tab is selected at that moment. The shared fields teamLoadType, page and currentIndex
 * decide whether a batch replaces or extends a list, which page is requested and which tab's list
 * and request type are used. A title-bar menu opens a popup that links to other patient screens.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.team.TeamRecoveryPlanActivity;
import com.velrerel.suns.doctor.main.adapter.SignPatientAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.patient.adapter.MyViewPagerAdapter;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PatientManageActivity extends BaseActivity {

	private UserInfo userInfo;
	/**
	 * Message codes for mHandler; LOAD_PAITENT_DATA and LOAD_DATE_OVER_PAITENT_DATA are also
	 * passed to the two adapters as their second constructor argument.
	 */
	private final static int LOAD_PAITENT_DATA = 1001;
	private final static int LOAD_DATE_OVER_PAITENT_DATA = 1002;
	private final static int NO_MORE = 1003;// 数据加载完毕
	/**
	 * Sent as the type argument of requestDataSignPatient: type_sign for tab 0 and
	 * type_out_of_date for tab 1.
	 */
	private String type_sign = "0";// 签约
	private String type_out_of_date = "1"; // 过期
	/**
	 * Page size sent with every request, as a string like the page number.
	 */
	private String currentPageSize = "10";
	/**
	 * 0 means a refresh that restarts at page 0 and replaces the rows, and 1 means a load-more
	 * that asks for the next page and appends; set by loadTeamInfo and read later by the handler
	 * and by listViewComplete.
	 */
	private int teamLoadType;

	/**
	 * Zero-based page of the latest request; only loadTeamInfo moves it forward, and a load-more
	 * answered without code 1 moves it back in mHandler.
	 */
	private int page = 0; // 最好第0页
	private int offset = 0;// 动画图片偏移量
	private int currentIndex = 0;// 当前页卡编号
	/**
	 * Set to the screen width in pixels by iniView, so the tab indicator moves by half the screen
	 * per tab.
	 */
	private int bmpW;// 动画图片宽度

	private View view1, view2;// 各个页卡
	private ViewPager viewPager;

	private ImageView imageView, iv_title_back, iv_title_right_img;
	private TextView tv_title_title;

	private View popupWindowView;
	private PopupWindow popupWindow;

	private RelativeLayout patient_sign_record_rl;
	private TextView recovery_plan_tv, check_patient_tv;

	private ViewPager vp_patient_manage;
	private LinearLayout ll_sigin, ll_expire;
	/**
	 * currentList is the list of the tab that issued the latest request, and the callback marks
	 * and completes that list.
	 */
	private CustomListView sign_patient_lv, expire_patient_lv, currentList;

	private Dialog loadingDialog;
	private SignPatientAdapter signPatientAdapter;
	/**
	 * The batch parsed from the most recent successful response; the handler copies it into one
	 * adapter.
	 */
	private ArrayList<PatientInfo> signPatients;
	private SignPatientAdapter expirePatientAdapter;
	
	
	/**
	 * Bound to the looper of the thread that builds the activity, so the adapter updates the
	 * callback asks for are carried out on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PAITENT_DATA:
				// The target adapter follows currentIndex at the time the message is handled, not
				// at the time the request was sent.
				if(currentIndex==0){
					loadPatientData();
				}else{
					loadPatientOutOfDate();
				}
				break;
			// On a refresh, a reply without data clears the current tab; on a load-more, page is
			// stepped back so the next load-more asks for the same page again (for example, 2
			// becomes 3 for the request and goes back to 2 here).
			case NO_MORE:
				if (teamLoadType == 0) {
					if(currentIndex==0){
						signPatientAdapter.arDetailInfos.clear();
						signPatientAdapter.notifyDataSetChanged();
					}else{
						expirePatientAdapter.arDetailInfos.clear();
						expirePatientAdapter.notifyDataSetChanged();
					}
				} else {
					page--;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	protected void loadPatientOutOfDate() {
		// A refresh (teamLoadType 0) replaces the expired tab's rows, while a load-more keeps them
		// and appends signPatients.
		if(teamLoadType == 0){
			expirePatientAdapter.arDetailInfos.clear();
		}
		expirePatientAdapter.arDetailInfos.addAll(signPatients);
		expirePatientAdapter.notifyDataSetChanged();
	}

	protected void loadPatientData() {
		// Same replace-or-append rule as loadPatientOutOfDate, applied to the signed tab's
		// adapter.
		if(teamLoadType == 0){
			signPatientAdapter.arDetailInfos.clear();
		}
		signPatientAdapter.arDetailInfos.addAll(signPatients);
		signPatientAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PatientManageActivity");
		MobclickAgent.onResume(this);
		// Resets the indicator image to its start position on every resume, so imageView must
		// already have been found by iniView.
		InitImageView();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PatientManageActivity");
		MobclickAgent.onPause(this);
	};
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_patient_manage);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.team_manage_sign_patient, null);
		view2 = inflater.inflate(R.layout.team_manage_expire_patient, null);
		views.add(view1);
		views.add(view2);
		// Page 0 holds the signed list layout and page 1 the expired one, matching currentIndex
		// and the two request types.
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		// The listener's step size is fixed when it is created here, so bmpW must be set before
		// InitViewPager runs, as iniView does.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private List<View> views;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance per tab: with offset 0 and a screen 1080 pixels wide, one is 540, so moving
		 * from tab 0 to tab 1 slides the indicator from x 0 to x 540.
		 */
		int one = offset * 1 + bmpW / 2;// 页卡1 -> 页卡2 偏移量
		int two = one * 1;// 页卡1 ->页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			// The start x uses the old currentIndex, so it must be computed before currentIndex is
			// updated on the next line.
			Animation animation = new TranslateAnimation(one * currentIndex, one * arg0, 0, 0);
			currentIndex = arg0;
			// Every tab switch reloads that tab from page 0 and replaces its rows.
			loadTeamInfo(0);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		// Puts the indicator's image matrix back at x offset, which is 0, the slot of tab 0.
		offset = 0;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void showPopup() {
		// A new PopupWindow is built on every tap; onClick dismisses whichever one is current
		// before navigating.
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(popupWindowView);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Any dismissal, whether from a menu item or otherwise, restores full window opacity.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(iv_title_right_img, -8, -14);
		// Dims the activity window to 70% opacity while the popup is open.
		backgroundAlpha(0.7f);
	}
	/**
	 * 设置屏幕背景透明度
	 * 
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha) {
		// The change takes effect only through setAttributes, which writes the edited attributes
		// back to the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	public void iniView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width is read before InitViewPager so the page listener can base its indicator
		// step on it.
		bmpW = dm.widthPixels;

		InitViewPager();
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_right_img = (ImageView) findViewById(R.id.iv_title_right_img);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		// The two lists live inside the inflated page views, so they are looked up on view1 and
		// view2 instead of on the activity.
		sign_patient_lv = (CustomListView) view1.findViewById(R.id.sign_patient_lv);
		expire_patient_lv = (CustomListView) view2.findViewById(R.id.expire_patient_lv);
		signPatientAdapter = new SignPatientAdapter(context, LOAD_PAITENT_DATA);
		expirePatientAdapter = new SignPatientAdapter(context, LOAD_DATE_OVER_PAITENT_DATA);
		sign_patient_lv.setAdapter(signPatientAdapter);
		expire_patient_lv.setAdapter(expirePatientAdapter);
		imageView = (ImageView) parentView.findViewById(R.id.iv_sign1);
		
		// The popup menu's views are inflated once here and reused by every popup that showPopup
		// creates.
		popupWindowView = getLayoutInflater().inflate(R.layout.patient_popu, null);
		patient_sign_record_rl = (RelativeLayout) popupWindowView.findViewById(R.id.patient_sign_record_rl);
		check_patient_tv = (TextView) popupWindowView.findViewById(R.id.query_patient_tv);
		recovery_plan_tv = (TextView) popupWindowView.findViewById(R.id.recovery_plan_tv);
		
		// Looks up the same pager as viewPager; onClick switches tabs through this reference.
		vp_patient_manage = (ViewPager) findViewById(R.id.vp_patient_manage);
		ll_sigin = (LinearLayout) findViewById(R.id.ll_sigin);
		ll_expire = (LinearLayout) findViewById(R.id.ll_expire);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_right_img:
			showPopup();
			break;
		case R.id.ll_sigin:
			vp_patient_manage.setCurrentItem(0);
			break;
		case R.id.ll_expire:
			vp_patient_manage.setCurrentItem(1);
			break;
		case R.id.patient_sign_record_rl:
			// These three menu items sit in popupWindowView, which is shown only through
			// showPopup, so popupWindow is set by the time they are clicked.
			popupWindow.dismiss();
			ActivityHelper.gotoNextActivity(context, AppcationRecordActivity.class, null);
			break;

		case R.id.query_patient_tv: 
			// 查询用户
			popupWindow.dismiss();
			ActivityHelper.gotoNextActivity(context, QueryPatientActivity.class, null);
			break;
		case R.id.recovery_plan_tv:
			popupWindow.dismiss();
			ActivityHelper.gotoNextActivity(context, TeamRecoveryPlanActivity.class, null);
			break;
		}
	}

	public void initListener() {
		sign_patient_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle bundle = new Bundle();
				// List positions run one ahead of adapter entries, so position 1 opens the first
				// patient in signPatientAdapter.
				bundle.putSerializable("patientInfo", signPatientAdapter.arDetailInfos.get(arg2 - 1));
				ActivityHelper.gotoNextActivitySerializable(context, GroupChatActivity.class, bundle);
			}
		});
		patient_sign_record_rl.setOnClickListener(this);
		check_patient_tv.setOnClickListener(this);
		recovery_plan_tv.setOnClickListener(this);
		ll_sigin.setOnClickListener(this);
		ll_expire.setOnClickListener(this);
		iv_title_back.setOnClickListener(this);
		iv_title_right_img.setOnClickListener(this);
		// Both lists use the same pair of actions: a pull reloads page 0 and a load-more asks for
		// the next page, while requestData picks the list and request type from currentIndex.
		sign_patient_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 任务下拉刷新
				loadTeamInfo(0);
			}
		});
		sign_patient_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 加载更多任务
				loadTeamInfo(1);
			}
		});
		expire_patient_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 任务下拉刷新
				loadTeamInfo(0);
			}
		});
		expire_patient_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 加载更多任务
				loadTeamInfo(1);
			}
		});
	}

	/**
	 * Type 0 resets page to 0 before the request; any other type advances page by one, for example
	 * from 0 to 1 on the first load-more.
	 */
	private void loadTeamInfo(int type) {
		teamLoadType = type;
		if (teamLoadType == 0) {
			page = 0;
		} else {
			page++;
		}
		requestData();
	}

	private void requestData() {
		// A new loading dialog is shown for each request and dismissed first thing in the
		// callback.
		loadingDialog = DialogUtils.createLoadingDialog(context, "数据获取中");
		loadingDialog.show();
		if(currentIndex==0){
			currentList = sign_patient_lv;
			// userInfo must already be set, as initData does before its first request.
			RequestData.requestDataSignPatient(context, currentPageSize, String.valueOf(page), type_sign, userInfo.getId(),
					new RequestSignPatientCallBack());
		}else{
			currentList = expire_patient_lv;
			RequestData.requestDataSignPatient(context, currentPageSize, String.valueOf(page), type_out_of_date, userInfo.getId(),
					new RequestSignPatientCallBack());
		}
	}

	@Override
	public void initData() {
		// The first load uses the field defaults: tab 0, page 0 and refresh mode.
		userInfo = UserHelper.getUserInfo(context);
		requestData();
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_patient_manage;
	}

	private void listViewComplete(final CustomListView sunTeamList) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Ends the pull or load-more animation that matches the mode of the latest
				// request.
				if (teamLoadType == 0) {
					sunTeamList.onRefreshComplete();
				} else {
					sunTeamList.onLoadMoreComplete();
				}
			}
		});
	}

	private class RequestSignPatientCallBack implements HttpUtils.CallBack {

		@Override
		public void onRequestComplete(String result) {
			loadingDialog.dismiss();
			String resultCode = "";
			try {
				// A response whose code cannot be read counts as a failed connection: the list's
				// animation is stopped and a toast is shown, with nothing loaded.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listViewComplete(currentList);
				ToastUtils.show(context, "连接服务器失败");
				return;

			}
			if (resultCode.equals("1")) {
				// A fresh list is built for each response, so signPatients holds only this page's
				// patients; the handler decides whether they replace or extend the adapter.
				signPatients = new ArrayList<PatientInfo>();
				String data = JsonUtils.getValueForKey(result, "data");
				String Data = JsonUtils.getValueForKey(data, "Data");
				ArrayList<JSONObject> array = JsonUtils.getStringFromJsonArray(Data);
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.get(i);
					// Maps each JSON object's fields to PatientInfo in constructor order; the last
					// two arguments are always empty strings.
					PatientInfo detailInfo = new PatientInfo(JsonUtils.getValueForKey(object, "user_name"), JsonUtils.getValueForKey(object, "id"),
							JsonUtils.getValueForKey(object, "nickname"), JsonUtils.getValueForKey(object, "illness_type"), JsonUtils.getValueForKey(
									object, "illness_deep"), JsonUtils.getValueForKey(object, "user_img"), JsonUtils.getValueForKey(object, "city"),
							JsonUtils.getValueForKey(object, "telphone"), JsonUtils.getValueForKey(object, "groupid"), JsonUtils.getValueForKey(object,
									"pid"), "", "");
					signPatients.add(detailInfo);
				}
				currentList.noData = false;
				mHandler.sendEmptyMessage(LOAD_PAITENT_DATA);
			} else {
					currentList.noData = true;
					mHandler.sendEmptyMessage(NO_MORE);
			}
			// Runs after both kinds of answer, once the handler message has been queued.
			listViewComplete(currentList);
		}
	}
}
