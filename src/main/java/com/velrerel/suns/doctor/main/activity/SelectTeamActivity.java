/*
 * Lets the user pick a team from a paged list fetched through TeamApi.getTeamList with a page size
 * of 10, and offers buttons to join or create a team. loadPage sets loadMode and moves pageIndex,
 * and requestTeams shows a loading dialog and sends the request with the current keyword.
 * updateTeamList and showLoadFailure then apply the result according to loadMode. onResume sends a
 * request again every time the activity comes back to the front.
 */
package com.velrerel.suns.doctor.main.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.bean.Team;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.team.CreatTeamActivity;
import com.velrerel.suns.doctor.main.activity.team.JoinTeamActivity;
import com.velrerel.suns.doctor.main.adapter.TeamListAdapter2;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectTeamActivity extends BaseActivity{

	private Button joinButton, createButton;
	private TextView titleView;
	private ImageView backButton;
	private EditText searchEdit;

	/**
	 * Read from the intent in initData, and -1 when the caller passed none.
	 */
	int requestCode;
	CustomListView listView;
	TeamListAdapter2 adapter;
	Dialog loadingDialog;
	ArrayList<Team> teamList;
	private String pageSize = "10";
	private  int pageIndex=0;
	/**
	 * Sent with every request and changed only by the search button.
	 */
	private  String keyword = "";

	// 0 = refresh, otherwise load more
	int loadMode = 0;
	
	LinearLayout searchLayout,buttonLayout;
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new TeamHandler(this);
	
	/**
	 * Mode 0 restarts at page 0 and any other value moves to the next page. For example, a refresh
	 * and then one load-more ask for pages 0 and 1.
	 */
	private void loadPage(int loadMode){
		this.loadMode = loadMode;
		if(this.loadMode == 0){
			pageIndex = 0;
		}else{
			pageIndex++;
		}
		requestTeams();
	}

	private void finishLoading(final CustomListView listView) {
		runOnUiThread(new TeamFinishTask(this, listView));
	}
	
	/**
	 * Reuses the current pageIndex and keyword without changing them, so a search or a resume asks
	 * for whichever page was loaded last. Each call creates and shows a new dialog stored in
	 * loadingDialog.
	 */
	private void requestTeams(){
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
		loadingDialog.show();
		TeamApi.getTeamList(context, UserSession.getAccount(context).getToken(), pageSize, String.valueOf(pageIndex), keyword, new TeamCallback(this));
	}
	
	@Override
	public void initViews() {
		adapter = new TeamListAdapter2(context);
		searchLayout = (LinearLayout)rootView.findViewById(R.id.search_layout);
		buttonLayout = (LinearLayout)rootView.findViewById(R.id.bottom_button_layout);
		listView = (CustomListView)rootView.findViewById(R.id.team_list);
		titleView = (TextView)rootView.findViewById(R.id.title_view);

		searchEdit = (EditText)rootView.findViewById(R.id.search_edit);
		joinButton = (Button)rootView.findViewById(R.id.join_team_button);
		createButton = (Button)rootView.findViewById(R.id.create_team_button);
		backButton = (ImageView)rootView.findViewById(R.id.back_button);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		requestCode = getIntent().getIntExtra("requestCode", -1);
		
		titleView.setText("选择团队");
		
	}
	
	@Override
	public void initListeners() {
		createButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new TeamItemClickListener(this));
		listView.setOnRefreshListener(new TeamRefreshListener(this));
		listView.setOnLoadListener(new TeamLoadListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_select_team;
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * If a refresh fails, the list is emptied and a toast is shown. If a load-more fails,
	 * pageIndex is stepped back, so a retry asks for the same page again. For example, a failed
	 * request for page 3 leaves the index at 2, and the next load-more asks for 3.
	 */
	protected void showLoadFailure() {
		if (loadMode == 0) {
			adapter.items.clear();
			adapter.notifyDataSetChanged();
			showToast("获取团队列表失败");
		} else {
			pageIndex--;
		}
	}

	/**
	 * teamList has to hold the fetched page before this runs. A refresh replaces the items and a
	 * load-more appends them.
	 */
	protected void updateTeamList() {
		if (loadMode == 0) {
			adapter.items.clear();
		}
		adapter.items.addAll(teamList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.clear_search_button:
			searchEdit.setText("");
			break;
		case R.id.search_button:
			keyword = searchEdit.getText().toString();
			requestTeams();
			break;
		case R.id.join_team_button:
			// The null is cast to HashMap to pick the gotoNextActivity overload that takes a map.
			ActivityHelper.gotoNextActivity(context, JoinTeamActivity.class, (HashMap) null);
			break;
		case R.id.create_team_button:
			ActivityHelper.gotoNextActivity(context, CreatTeamActivity.class, (HashMap) null);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		requestTeams();
	}
}
