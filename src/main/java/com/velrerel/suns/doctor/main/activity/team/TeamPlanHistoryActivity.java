/*
 * Shows the team push-record list a page at a time. initData makes the adapter and asks for the
 * first page. Pull-to-refresh and load-more both go through loadTeamInfo, which sets loadType and
 * page and then calls requestData. GetPlanHistoryCallBack parses the reply and posts to mHandler,
 * which replaces or appends the adapter rows. iniView must run before initData, because initData
 * writes to tv_title_title and clv_plan_history. Tapping a row opens TeamPlanHistoryDetailActivity
 * with that row's TeamHistoryInfo.
 */
package com.velrerel.suns.doctor.main.activity.team;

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

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.TeamHistoryInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.TeamPlanHistoryAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  项目名称：SUNS-DOCTOR
 *  类描述：团队推送记录列表
 */
public class TeamPlanHistoryActivity extends BaseActivity {

	/**
	 * The handler and showListData change the adapter's public historyInfos list directly, then
	 * call notifyDataSetChanged.
	 */
	private TeamPlanHistoryAdapter adapter;
	private ImageView iv_title_back;
	private TextView tv_title_title;
	private CustomListView clv_plan_history;
	private UserInfo userInfo;
	private String patientId;
	/**
	 * Each successful reply puts a new list here, so it holds only the latest page until
	 * showListData copies it into the adapter.
	 */
	private ArrayList<TeamHistoryInfo> historyInfos;
	private static final int LOAD_DATA = 0;
	private static final int DATA_NO_MORE = 1;					// 暂无数据
	/**
	 * 0 means refresh or first load, 1 means load more. It is set before the request and read
	 * again when the reply arrives, to choose between replacing and appending rows and to pick the
	 * completion call in listViewComplete.
	 */
	private int loadType;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				showListData();
				break;
			case DATA_NO_MORE:
				// A failed refresh empties the list. A failed load-more undoes the page step
				// instead: page 2 goes to 3 in loadTeamInfo, and a reply whose code is not "1"
				// puts it back to 2, so the next load-more asks for page 3 again.
				if (loadType == 0) {
					adapter.historyInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			default:
				break;
			}
		};
	};
	private Dialog loadingDialog;
	private String pageSize = "10";
	/**
	 * The page number is sent as a string. It starts at 0 and is reset to 0 on each refresh.
	 */
	private int page = 0;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list's positions run one above the adapter's indexes, so tapping position 1
			// opens adapter item 0.
			TeamHistoryInfo teamHistoryInfo = adapter.getItem(position - 1);
			Bundle b = new Bundle();
			b.putSerializable("teamHistoryInfo", teamHistoryInfo);
			ActivityHelper.gotoNextActivitySerializable(context, TeamPlanHistoryDetailActivity.class, b);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		clv_plan_history = (CustomListView) findViewById(R.id.clv_plan_history);
	}

	private void showListData() {
		// On refresh the old rows are dropped first. On load-more the new page is appended to the
		// rows already shown.
		if (loadType == 0) adapter.historyInfos.clear();
		adapter.historyInfos.addAll(historyInfos);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void initData() {
		adapter = new TeamPlanHistoryAdapter(context);
		userInfo = UserHelper.getUserInfo(context);
		patientId = getIntent().getStringExtra("id");
		tv_title_title.setText("推送记录");
		clv_plan_history.setAdapter(adapter);
		// loadType and page both start at 0, so this first load is handled as a refresh of page 0.
		requestData();
	}

	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		clv_plan_history.setOnItemClickListener(itemClickListener);
		clv_plan_history.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadTeamInfo(0);
			}});
		
		clv_plan_history.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadTeamInfo(1);
			}});
	}

	/**
	 * refresh 0 resets page to 0, and any other value moves to the next page. The value is kept in
	 * loadType so the callback knows which case it is answering.
	 */
	private void loadTeamInfo(int refresh) {
		loadType = refresh;
		if (loadType == 0) {
			page = 0;
		} else {
			page++;
		}
		requestData();
	}

	private void requestData() {
		// A new loading dialog is made for each request and is closed at the start of the
		// callback.
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// The request sends the signed-in user's id together with the current page and a page size
		// of 10.
		RequestData.requestGetTeamPlanHistory(context, userInfo.getId(), String.valueOf(page), pageSize, new GetPlanHistoryCallBack());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		}
	}
	
	class GetPlanHistoryCallBack implements HttpUtils.CallBack {

		@Override
		public void onRequestComplete(String result) {
			loadingDialog.dismiss();
			String code = "-1";
			try {
				// If the reply can't be parsed, both the list's pending refresh or load-more are
				// closed and a toast is shown, and nothing else changes.
				code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listViewComplete(clv_plan_history);
				showMsg("访问服务器失败！");
				return;
			}

			// Only code "1" counts as success. Any other code is handled like an empty page
			// through DATA_NO_MORE.
			if (code.equals("1")) {
				clv_plan_history.noData = false;
				historyInfos = new ArrayList<TeamHistoryInfo>();
				
				String data = JsonUtils.getValueForKey(result, "data");
				// The rows sit two levels down, in the "Data" array inside the "data" object.
				String memlist = JsonUtils.getValueForKey(data, "Data");
				
				ArrayList<JSONObject> infos = JsonUtils.getStringFromJsonArray(memlist);
				for (int i = 0; i < infos.size(); i++) {
					TeamHistoryInfo teamHistoryInfo = new TeamHistoryInfo(infos.get(i));
					historyInfos.add(teamHistoryInfo);
				}
				// The parsed page goes to mHandler, so the adapter list is changed on the
				// handler's thread and not here.
				mHandler.sendEmptyMessage(LOAD_DATA);
			} else {
				clv_plan_history.noData = true;
				mHandler.sendEmptyMessage(DATA_NO_MORE);
			}
			// This finishes the list's pull or load indicator for every reply that could be
			// parsed, whether the code was a success or a failure.
			listViewComplete(clv_plan_history);
		}
	}
	
	/**
	 * This runs on the UI thread and reads loadType to close the indicator that matches the
	 * gesture that started the request.
	 */
	private void listViewComplete(final CustomListView customListView) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TeamPlanHistoryActivity.this.loadType == 0) {
					customListView.onRefreshComplete();
				} else {
					customListView.onLoadMoreComplete();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamPlanHistoryActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamPlanHistoryActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * The toast is sent through runOnUiThread, so the network callback can call this method.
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
