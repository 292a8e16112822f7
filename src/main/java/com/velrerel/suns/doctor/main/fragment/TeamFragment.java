/*
 * Shows a doctor's team screen: a header of shortcut tiles, an auto-scrolling advert carousel and
 * a paged patient list loaded from the server. Network callbacks parse the JSON replies into
 * HomeAdvertInfo or PatientInfo lists, then post a message to mHandler, which copies the data into
 * the carousel or the list adapter. loadType and page are shared by the refresh and load-more
 * listeners, the request and the callbacks: loadType 0 replaces the list rows, 1 appends them. The
 * stored team status decides whether the list or a join-team prompt is visible and whether the
 * patient and team tiles open their screens or show a dialog.
 */
package com.velrerel.suns.doctor.main.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.HomeAdvertInfo;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.MyRecoveryPlanActivity;
import com.velrerel.suns.doctor.main.activity.patient.ApplyRecordItemContentActivity;
import com.velrerel.suns.doctor.main.activity.patient.PatientManageActivity;
import com.velrerel.suns.doctor.main.activity.team.NoTeamActivity;
import com.velrerel.suns.doctor.main.activity.team.TeamManageActivity;
import com.velrerel.suns.doctor.main.adapter.MyAdapter;
import com.velrerel.suns.doctor.main.adapter.PatientRecommendListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 团队管理列表
 * 
 */
public class TeamFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context context;
	private View view;
	private RelativeLayout ivPatientManage,ivTeamManage,ivTeamComm;
	private CustomListView lvpatient;
	private UserInfo userInfo;
	private TextView tvJoinTeam;
	private LinearLayout ll_content,rlNoTeamPromot;
	private FrameLayout flAdvert;
	
	private PatientRecommendListAdapter adapter;
	/**
	 * Holds only the rows parsed from the latest successful reply; each success replaces it with a
	 * new list, and onItemClick reads from it.
	 */
	public ArrayList<PatientInfo> signPatients;
	private ArrayList<HomeAdvertInfo> advertInfos;
	/**
	 * Page size and page number are both sent as strings; page counts from 0.
	 */
	private String currentPageSize = "10";
	private int page = 0;
	/**
	 * 0 means refresh and 1 means load more; set by loadDataInfo and read by the handler,
	 * loadRecommendPatient and listViewComplete.
	 */
	private int loadType;
	private Dialog loadingDialog;
	private AlertDialog alertDialog;
	
	private static final int LOAD_ADVERT_DATA = 1001;
	private static final int LOAD_PATIENT_DATA = 1002;
	private static final int PATIENT_DATA_NO_MORE = 1003;
	private static final int SCROLL_DOWN = 1004;
	private static final int SCROLL_UP = 1005;
	private View headView;
	/**
	 * Advert position value sent with the advert request.
	 */
	private String currentAdvertPosition = "4";
	private ViewFlow home_fragment_viewFlow;
	private CircleFlowIndicator home_fragment_flowIndicator;
	/**
	 * Callbacks post message codes here instead of touching views, so adapter and carousel updates
	 * run on the thread whose looper this handler was created on.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ADVERT_DATA:
				loadAdvertData();
				break;
			case LOAD_PATIENT_DATA:
				loadRecommendPatient();
				break;
			case PATIENT_DATA_NO_MORE:
				// On a refresh the list is emptied so old rows do not stay; on a load-more the
				// page increment is undone, e.g. page 2 fails, falls back to 1, and the next
				// load-more asks for 2 again.
				if (loadType == 0) {
					adapter.arDetailInfos.clear();
					adapter.notifyDataSetChanged();
				}else {
					page--;
				}
				break;
			case SCROLL_DOWN:
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setDuration(500);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, flAdvert.getHeight()-flAdvert.getHeight()*2, 0);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillAfter(true);//让动画停在最后一帧
				break;
			case SCROLL_UP:
				AnimationSet animationSet2 = new AnimationSet(true);
				animationSet2.setDuration(500);
				TranslateAnimation translateAnimation2 = new TranslateAnimation(
						0, 0, 0, flAdvert.getHeight()-flAdvert.getHeight()*2);
				animationSet2.addAnimation(translateAnimation2);
				animationSet2.setFillAfter(true);//让动画停在最后一帧
				break;
			default:
				break;
			}
		}
	};
	private void listViewComplete(final CustomListView customListView) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ends whichever indicator the current request started: the refresh indicator for
				// loadType 0, the load-more footer otherwise.
				if (loadType == 0) {
					customListView.onRefreshComplete();
				}else {
					customListView.onLoadMoreComplete();
				}
			}
		});
	}
	private void showMsg(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Duration 0 is Toast.LENGTH_SHORT; posted to the UI thread because callers are
				// network callbacks.
				Toast.makeText(context, msg, 0).show();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.team_fragment, null);
		context = getActivity();
		userInfo = UserHelper.getUserInfo(context);
		// initView must come first, since initListener attaches to the views it finds and creates
		// the adapter that setAdapter below uses.
		initView();
		initListener();
		initData();
		lvpatient.setAdapter(adapter);
		return view;
	}
	protected void loadRecommendPatient() {
		// Refresh replaces the rows; load-more appends the new page after the rows already shown.
		if (loadType == 0) {
			adapter.arDetailInfos.clear();
		}
		adapter.arDetailInfos.addAll(signPatients);
		adapter.notifyDataSetChanged();
	}
	protected void loadAdvertData() {
		// Local adapter shadows the patient adapter field; a new looping carousel adapter is built
		// from advertInfos on each call.
		MyAdapter adapter = new MyAdapter(context, advertInfos);
		home_fragment_viewFlow.setAdapter(adapter.setIsLooper(true));
		home_fragment_viewFlow.setmSideBuffer(advertInfos.size()); // 实际图片张数
		home_fragment_viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	private void initData() {
		// Starts the first patient request as a refresh, then shows the loading dialog that only
		// the advert callback dismisses.
		loadDataInfo(0);
		try {
			loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
			loadingDialog.show();
			RequestData.requestDataAdvert2Type(context, currentAdvertPosition,
					new RequestHomeAdvertCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		adapter = new PatientRecommendListAdapter(context);
		headView = view.findViewById(R.id.include_head_view);
		rlNoTeamPromot = (LinearLayout) view.findViewById(R.id.rl_no_team_promot);
		tvJoinTeam = (TextView) view.findViewById(R.id.tv_jogin_team);
		lvpatient = (CustomListView) view.findViewById(R.id.lv_patient_recomment);
		ivPatientManage = (RelativeLayout) headView
				.findViewById(R.id.rl_patient_manage);
		ivTeamManage = (RelativeLayout) headView.findViewById(R.id.rl_team_manage);
		ivTeamComm = (RelativeLayout) headView.findViewById(R.id.rl_team_conmunication);
		flAdvert = (FrameLayout) view.findViewById(R.id.fl_advert);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		home_fragment_viewFlow = (ViewFlow) view.findViewById(R.id.home_fragment_viewFlow);
		home_fragment_flowIndicator = (CircleFlowIndicator) view.findViewById(R.id.home_fragment_flowIndicator);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamFragment");
		// Each return to the screen restarts from the first page and refetches with the current
		// loadType.
		page = 0;
		requestData();
		home_fragment_viewFlow.setFlowIndicator(home_fragment_flowIndicator);
		// Re-read on every resume so the list or prompt visibility follows the stored team status
		// at that moment.
		userInfo = UserHelper.getUserInfo(context);
		if (userInfo.getTeam_status().equals("1")) {//已加入一个团队
			lvpatient.setVisibility(View.VISIBLE);
			rlNoTeamPromot.setVisibility(View.GONE);
		}else {
			rlNoTeamPromot.setVisibility(View.VISIBLE);
			lvpatient.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamFragment");
	}

	public void initListener() {
		ivPatientManage.setOnClickListener(this);
		ivTeamManage.setOnClickListener(this);
		ivTeamComm.setOnClickListener(this);
		lvpatient.setOnItemClickListener(this);
		tvJoinTeam.setOnClickListener(this);
		lvpatient.initScorllChangeCallback(new CustomListView.IScollVerChange() {
			
			@Override
			public void change(int type) {
				// 列表滚动方向：1001 向上，1002 向下
				switch (type) {
				case 1001:
					// Translates the list's scroll types 1001 and 1002 into the handler's own
					// codes.
					mHandler.sendEmptyMessage(SCROLL_UP);
					break;
				case 1002:
					mHandler.sendEmptyMessage(SCROLL_DOWN);
					break;
				default:
					break;
				}
			}
		});
		// 设置强制刷新或加载监听回调
		lvpatient.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDataInfo(0);
			}
		});

		lvpatient.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDataInfo(1);
			}
		});

	}

	private void loadDataInfo(int refresh) {
		// Example: page 0, two load-mores give pages 1 then 2, and a refresh resets to 0.
		loadType = refresh;
		if (loadType == 0) {
			page = 0;
		} else {
			page += 1;
		}
		requestData();
	}

	private void requestData() {
		// Fetches one page for the current user; the reply is handled by RequestPatientCallBack.
		RequestData.requestDataPatient2Id(context, userInfo.getId(),
				currentPageSize, String.valueOf(page),
				new RequestPatientCallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jogin_team:
			ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
			break;
		case R.id.rl_patient_manage:
			// Patient management opens only when the status is exactly "1"; any other value shows
			// the dialog.
			if (userInfo.getTeam_status().equals("1")) {
				ActivityHelper.gotoNextActivity(context, PatientManageActivity.class, null);	
			}else {
				showNoTeamDialog();
			}
			break;
		case R.id.rl_team_manage:
			// Team management is blocked only for status "0"; any other value, including "1",
			// opens the screen.
			if (userInfo.getTeam_status().equals("0")) {
				showNoTeamDialog();
			}else {
				ActivityHelper.gotoNextActivity(context, TeamManageActivity.class, null);	
			}
			
			break;
		case R.id.rl_team_conmunication:
			ActivityHelper.gotoNextActivity(context, MyRecoveryPlanActivity.class, null);
			break;
		default:
			break;
		}

	}
	
	private void showNoTeamDialog() {
		// The dialog is built once and reused; title, message and both buttons are set again on
		// each call.
		if (alertDialog == null) {
			alertDialog = new android.app.AlertDialog.Builder(context).create();
		}
		alertDialog.setTitle("提示");
		alertDialog.setMessage("亲，您需要先加入一个团队");
		// The empty listener leaves the button with only the dialog's own dismiss-on-click
		// behaviour.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "现在去加入团队",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
					}
				});
		alertDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Bundle bundle = new Bundle();
		// Position is shifted down by one, so the row at position 1 maps to signPatients index 0.
		bundle.putSerializable("patientInfo", signPatients.get(position-1));
		bundle.putInt("type", 1003);
		ActivityHelper.gotoNextActivitySerializable(context, ApplyRecordItemContentActivity.class, bundle);
	}
	private class RequestHomeAdvertCallBack implements HttpUtils.CallBack {
		@Override
		public void onRequestComplete(String result) {
			// Dismissed before parsing so the loading dialog closes whether the reply succeeds or
			// fails.
			loadingDialog.dismiss();
			String resultCode;
			try {
				// A reply whose code cannot be read is reported as a connection failure and
				// parsing stops.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showMsg("连接服务器失败");
				return;
			}
			if (resultCode.equals("1")) {// 请求成功
				// A fresh list is built from the data array, then LOAD_ADVERT_DATA hands it to the
				// handler to build the carousel.
				advertInfos = new ArrayList<HomeAdvertInfo>();
				String data = JsonUtils.getValueForKey(result,
						"data");
				ArrayList<JSONObject> array = JsonUtils
						.getStringFromJsonArray(data);
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.get(i);
					// 得到每个对象中含有的键值对构造广告对象
					HomeAdvertInfo advertInfo = new HomeAdvertInfo(
							JsonUtils.getValueForKey(object, "id"),
							JsonUtils.getValueForKey(object, "title"),
							JsonUtils.getValueForKey(object, "advspic"),
							JsonUtils.getValueForKey(object, "advstext"),
							JsonUtils.getValueForKey(object, "advshtml"),
							JsonUtils.getValueForKey(object, "position"),
							JsonUtils.getValueForKey(object, "link"),
							JsonUtils.getValueForKey(object, "level"),
							JsonUtils.getValueForKey(object, "advspic_path"));
					advertInfos.add(advertInfo);
				}
				mHandler.sendEmptyMessage(LOAD_ADVERT_DATA);
			} else {// 请求失败
				showMsg("获取数据失败");
			}
		}
	}

	private class RequestPatientCallBack implements HttpUtils.CallBack {
		@Override
		public void onRequestComplete(String result) {
			String resultCode;
			try {
				// If the code cannot be read, the list indicator is still ended before returning
				// so the list does not stay in a loading state.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listViewComplete(lvpatient);
				showMsg("连接服务器失败");
				return;
			}
			if (resultCode.equals("1")) {// 请求成功
				// The list's noData flag is cleared on success and set on failure.
				lvpatient.noData = false;
				signPatients = new ArrayList<PatientInfo>();
				String data = JsonUtils.getValueForKey(result,
						"data");
				// Patient rows sit two levels down, under data and then data again.
				String Data = JsonUtils.getValueForKey(data, "data");
				ArrayList<JSONObject> array = JsonUtils
						.getStringFromJsonArray(Data);
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.get(i);
					// 得到每个对象中含有的键值对构造用户对象
					PatientInfo detailInfo = new PatientInfo(
							JsonUtils.getValueForKey(object, "user_name"),
							JsonUtils.getValueForKey(object, "id"),
							JsonUtils.getValueForKey(object, "nickname"),
							JsonUtils.getValueForKey(object, "illness_type"),
							JsonUtils.getValueForKey(object, "illness_deep"),
							JsonUtils.getValueForKey(object, "user_img"),
							JsonUtils.getValueForKey(object, "city"),
							JsonUtils.getValueForKey(object, "telphone"),
							JsonUtils.getValueForKey(object, "groupid"),
							JsonUtils.getValueForKey(object, "pid"),
							"","");
					signPatients.add(detailInfo);
				}
				// A successful reply with an empty array still posts LOAD_PATIENT_DATA, which on a
				// refresh empties the list.
				mHandler.sendEmptyMessage(LOAD_PATIENT_DATA);
			} else {// 请求失败
				lvpatient.noData = true;
				// Any code other than "1" is treated as no more data; the handler then clears the
				// list or rolls back the page.
				mHandler.sendEmptyMessage(PATIENT_DATA_NO_MORE);
			}
			// Reached after both success and failure code paths, so the refresh or load-more
			// indicator always ends.
			listViewComplete(lvpatient);
		}
	}
}
