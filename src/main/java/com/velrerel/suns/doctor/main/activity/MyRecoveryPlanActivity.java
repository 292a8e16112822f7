/*
 * Lists the current user's recovery plans page by page and opens a plan's detail screen when a row
 * is tapped. Each resume, pull-to-refresh or load-more sets loadType and page, then requestData
 * shows a loading dialog and asks the server for one page of ten plans. GetMyPlanCallBack parses
 * the reply into planInfos and posts a message to mHandler, which replaces the adapter's rows on
 * refresh or appends to them on load-more. loadType is state shared by all these steps: 0 means
 * refresh and 1 means load-more, and it decides both how rows are merged and which list completion
 * call is made.
 */
package com.velrerel.suns.doctor.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.MyRecoveryPlanInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.patient.plan.NormalPlanActivity;
import com.velrerel.suns.doctor.main.activity.patient.plan.RecoveryPlanActivity;
import com.velrerel.suns.doctor.main.activity.patient.plan.TimePlanActivity;
import com.velrerel.suns.doctor.main.adapter.RecoveryPlanAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyRecoveryPlanActivity extends BaseActivity {
	private ImageView iv_title_back;
	private ImageView iv_title_right_img;
	private TextView tv_title_title;
	
	private CustomListView clPlanList;
	private UserInfo userInfo;
	private ArrayList<MyRecoveryPlanInfo> planInfos;
	private RecoveryPlanAdapter adapter;
	private ImageView ivAddPlan;
	
	/**
	 * Zero-based page index sent to the server; a refresh resets it to 0 and each load-more
	 * advances it by one.
	 */
	private int page = 0;
	private String pageSize = "10";
	private int loadType;
	private Dialog loadingDialog;
	
	private static final int LOAD_DATA = 1001;
	private static final int DATA_NO_MORE = 1002;

	/** * 数据结果更新后的handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				showListData();
				break;
			case DATA_NO_MORE:
				if (loadType == 0) {
					adapter.planInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_recovery_plan_main;
	}
	
	/**
	 * A refresh replaces the adapter's rows with the newly fetched page; a load-more appends the
	 * page after the existing rows.
	 */
	protected void showListData() {
		if(loadType == 0){
			adapter.planInfos.clear();
		}
		adapter.planInfos.addAll(planInfos);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyRecoveryPlanActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void iniView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_right_img = (ImageView) findViewById(R.id.iv_title_right_img);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		
		clPlanList = (CustomListView) parentView.findViewById(R.id.cl_plan_list);
		adapter = new RecoveryPlanAdapter(context);
	}
	
	@Override
	public void initData() {
		tv_title_title.setText("我的计划");
		iv_title_right_img.setImageResource(R.drawable.add_plan);
		
		userInfo = UserHelper.getUserInfo(context);
		clPlanList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A resume counts as a refresh, so the fetched page replaces the rows rather than being
		// appended.
		loadType = 0;
		MobclickAgent.onPageStart("MyRecoveryPlanActivity");
		MobclickAgent.onResume(this);
		requestData();
	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		iv_title_right_img.setOnClickListener(this);
		
		clPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is one past the plan's index in the adapter list, so row
				// position 1 maps to the first plan. Type "1" opens the normal plan screen; any
				// other type opens the timed plan screen, both with editing allowed.
				MyRecoveryPlanInfo planInfo = adapter.planInfos.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("planInfo", planInfo);
				bundle.putBoolean("canEdit", true);
				if(planInfo.getType().equals("1")){
					ActivityHelper.gotoNextActivitySerializable(context,NormalPlanActivity.class,bundle);
				}else{
					ActivityHelper.gotoNextActivitySerializable(context,TimePlanActivity.class,bundle);
				}
			}
		});
		
		clPlanList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDataInfo(0);
			}
		});
		clPlanList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDataInfo(1);
			}
		});
	}
	
	private void loadDataInfo(int refresh) {
		loadType = refresh;
		if (loadType == 0) {
			page = 0;
		} else {
			page++;
		}
		requestData();
	}
	
	private void requestData() {
		loadingDialog = DialogUtils.createLoadingDialog(context,"获取数据中");
		loadingDialog.show();
		RequestData.requestGetMyPlan(context, userInfo.getId(), String.valueOf(page), pageSize, new GetMyPlanCallBack());
	}
	
	private class GetMyPlanCallBack implements HttpUtils.CallBack{
		@Override
		public void onRequestComplete(String result) {
			loadingDialog.dismiss();
			String code;
			try {
				// An unparsable reply ends the list's pending refresh or load, shows a connection
				// failure toast and leaves the rows unchanged.
				code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listViewComplete(clPlanList);
				showMsg("连接服务器失败");
				return ;
			}
			// Code "1" means success: the plans sit in the "Data" array inside "data", and each
			// array element becomes one MyRecoveryPlanInfo. Any other code marks the list as
			// having no data.
			if (code.equals("1")) {
				clPlanList.noData = false;
				planInfos = new ArrayList<MyRecoveryPlanInfo>();
				String data = JsonUtils.getValueForKey(result, "data");
				String value = JsonUtils.getValueForKey(data, "Data");
				ArrayList<JSONObject> list = JsonUtils.getStringFromJsonArray(value);
				for (int i = 0; i < list.size(); i++) {
					MyRecoveryPlanInfo planInfo = new MyRecoveryPlanInfo(list.get(i));
					planInfos.add(planInfo);
				}
				mHandler.sendEmptyMessage(LOAD_DATA);
			} else {
				clPlanList.noData = true;
				mHandler.sendEmptyMessage(DATA_NO_MORE);
			}
			// Runs after both the success branch and the other-code branch, so the list's refresh
			// or load-more indicator stops either way.
			listViewComplete(clPlanList);
		}
	}
	
	private void listViewComplete(final CustomListView customListView) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Uses the loadType of the request that just finished to end the matching
				// indicator.
				if (loadType == 0) {
					customListView.onRefreshComplete();
				} else {
					customListView.onLoadMoreComplete();
				}
			}
		});
	}
	
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_right_img:
			// The add-plan icon opens RecoveryPlanActivity without a bundle.
			ActivityHelper.gotoNextActivity(context, RecoveryPlanActivity.class, null);
			break;
		default:
			break;
		}
	}
}
