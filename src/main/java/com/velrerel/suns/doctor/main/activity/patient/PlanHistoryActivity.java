/*
 * Lists the plan records for one patient, whose id arrives as the "id" intent extra, in a
 * pull-to-refresh, load-more list. Each load runs loadTeamInfo, then requestData, then
 * GetPlanHistoryCallBack, which parses a page into recordInfos and posts to mHandler so
 * showListData replaces or extends the adapter's rows. loadType and page carry the mode and page
 * number between those steps. Tapping a row opens PlanHistoryDetailActivity with the patient id
 * and that record.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.annotation.SuppressLint;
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

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PushPlanRecordInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.PlanHistoryAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class PlanHistoryActivity extends BaseActivity {
	/**
	 * Message codes for mHandler; separately, loadType 0 means a refresh from page 0 and 1 means
	 * loading the next page.
	 */
	private final static int LOAD_DATA = 0;
	private final static int DATA_NO_MORE = 1;// 数据加载完毕
	private int loadType;
	private String pageSize = "10";
	private int page = 0;
	private ImageView iv_title_back;
	private TextView tv_title_title;
	private CustomListView clv_plan_history;
	private PlanHistoryAdapter adapter;
	private Dialog loadingDialog;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				showListData();
				break;
			case DATA_NO_MORE:
				// An answer without code 1 empties the list on a refresh, or steps page back on a
				// load-more so the same page is asked for next time (for example, 3 goes back to
				// 2).
				if (loadType == 0) {
					adapter.recordInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
			}
		}
	};
	private UserInfo userInfo;
	private String patientId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_plan_history;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void iniView() {
		 iv_title_back = (ImageView)findViewById(R.id.iv_title_back);
		 tv_title_title = (TextView)findViewById(R.id.tv_title_title);
		 clv_plan_history = (CustomListView)findViewById(R.id.clv_plan_history);
	}
	/**
	 * Holds only the records parsed from the latest successful response.
	 */
	private ArrayList<PushPlanRecordInfo> recordInfos;
	private void showListData() {
		// A refresh replaces the adapter's rows, while a load-more appends this batch after them.
		if(loadType==0){
			adapter.recordInfos.clear();;
		}
		adapter.recordInfos.addAll(recordInfos);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void initData() {
		adapter = new PlanHistoryAdapter(context);
		userInfo = UserHelper.getUserInfo(context);
		// patientId comes from the launching intent; it is sent with every request and passed on
		// to the detail screen.
		patientId = getIntent().getStringExtra("id");
		// tv_title_title and clv_plan_history are used here, so iniView must run before initData.
		tv_title_title.setText("历史记录");
		clv_plan_history.setAdapter(adapter);
		requestData();
	}

	@Override
	public void initListener() {
		clv_plan_history.setOnItemClickListener(itemClickListener);
		iv_title_back.setOnClickListener(this);
		clv_plan_history.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 任务下拉刷新
				loadTeamInfo(0);
			}
		});
		clv_plan_history.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 加载更多任务
				loadTeamInfo(1);
			}
		});
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putString("patientId", patientId);
			// Positions run one ahead of recordInfos, so position 1 opens recordInfos.get(0).
			bundle.putSerializable("recordInfo", (Serializable) recordInfos.get(position-1));
			ActivityHelper.gotoNextActivitySerializable(context, PlanHistoryDetailActivity.class, bundle);
		}
	};
	private void loadTeamInfo(int i) {
		loadType = i;
		// A refresh resets page to 0, while a load-more advances it, for example from 0 to 1.
		if (loadType == 0) {
			page = 0;
		} else {
			page++;
		}
		requestData();
	}

	private void requestData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// userInfo and patientId must already be set by initData; here the page number is passed
		// before the page size.
		RequestData.requestGetPlanHistory(context, userInfo.getId(), patientId, String.valueOf(page), pageSize, new GetPlanHistoryCallBack());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		}
	}

	private void listViewComplete(final CustomListView customListView) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Chooses the completion call from loadType, the mode of the latest request.
				if (loadType == 0) {
					customListView.onRefreshComplete();
				} else {
					customListView.onLoadMoreComplete();
				}
			}
		});
	}

	class GetPlanHistoryCallBack implements HttpUtils.CallBack {
		@Override
		public void onRequestComplete(String result) {
			loadingDialog.dismiss();
			String resultCode = "";
			try {
				// If the code cannot be read, the list's animation is stopped and a toast is
				// shown, and the adapter is left as it was.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listViewComplete(clv_plan_history);
				showMsg("访问服务器失败！");
				return;
			}
			// Only code "1" fills recordInfos, with each JSON object in data.Data becoming one
			// PushPlanRecordInfo.
			if (resultCode.equals("1")) {
				clv_plan_history.noData = false;
				recordInfos = new ArrayList<PushPlanRecordInfo>();
				String data = JsonUtils.getValueForKey(result, "data");
				String Data = JsonUtils.getValueForKey(data, "Data");
				ArrayList<JSONObject> jsonArray = JsonUtils.getStringFromJsonArray(Data);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.get(i);
					PushPlanRecordInfo recordInfo = new PushPlanRecordInfo(jsonObject);
					recordInfos.add(recordInfo);
				}
				mHandler.sendEmptyMessage(LOAD_DATA);
			} else {
				clv_plan_history.noData = true;
				mHandler.sendEmptyMessage(DATA_NO_MORE);
			}
			listViewComplete(clv_plan_history);
		}

	}
	private void showMsg(final String msg) {
		// Posts the toast to the UI thread, so it can be called from the request callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
