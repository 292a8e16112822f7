/*
 * Lists the user's teams for management using the same paging scheme as team selection: page size
 * 10, loadMode 0 to refresh, and any other loadMode to append. Account type "1" gets the team
 * titles, and type "2" gets the organization wording with the join button hidden. Join and create
 * clicks are not handled here directly; they send message 1004 or 1005 to ManageHandler. onResume
 * loads the first page only while the adapter is still empty.
 */
package com.velrerel.suns.doctor.main.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.bean.Team;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.adapter.TeamListAdapter2;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

public class TeamManageActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleView;
	private ImageView backButton;
	ImageView joinIcon,createIcon;
	private Button joinButton,createOrgButton;

	CustomListView listView;
	TeamListAdapter2 adapter;
	Dialog loadingDialog;
	ArrayList<Team> teamList;
	private String pageSize = "10";
	private  int pageIndex=0;
	private  String keyword = "";

	// 0 = refresh, otherwise load more
	int loadMode = 0;
	
	LinearLayout buttonLayout;
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new ManageHandler(this);
	
	/**
	 * Mode 0 restarts at page 0 and any other value moves to the next page, then the request is
	 * sent.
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
		runOnUiThread(new ManageFinishTask(this, listView));
	}
	
	/**
	 * Sends the current pageIndex and keyword and puts up a new loading dialog for each request.
	 */
	private void requestTeams(){
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
		loadingDialog.show();
		TeamApi.getTeamList(context, UserSession.getAccount(context).getToken(), pageSize, String.valueOf(pageIndex), keyword, new ManageCallback(this));
	}
	
	@Override
	public void initViews() {
		adapter = new TeamListAdapter2(context);
		buttonLayout = (LinearLayout)rootView.findViewById(R.id.bottom_button_layout);
		listView = (CustomListView)rootView.findViewById(R.id.team_list);

		joinButton = (Button)rootView.findViewById(R.id.join_team_button);
		createOrgButton = (Button)rootView.findViewById(R.id.create_team_button);
		backButton = (ImageView)rootView.findViewById(R.id.back_button);
		joinIcon = (ImageView)rootView.findViewById(R.id.join_icon);
		createIcon = (ImageView)rootView.findViewById(R.id.create_icon);
		titleView = (TextView)rootView.findViewById(R.id.title_view);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		
		AccountInfo account = UserSession.getAccount(context);
		// Any account type other than "1" or "2" keeps the title and button text from the layout.
		if(account.getType().equals("1")){
			titleView.setText("团队管理");
		}else if(account.getType().equals("2")){
			titleView.setText("机构管理");
			joinIcon.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
			createOrgButton.setText("创建机构");
		}
		
		joinIcon.setImageResource(R.drawable.icon_scan);
		createIcon.setImageResource(R.drawable.icon_add);
		
		// Both icons are hidden for every account type after their images are set, so only the
		// buttons stay clickable.
		joinIcon.setVisibility(View.GONE);
		createIcon.setVisibility(View.GONE);
	}
	
	@Override
	public void initListeners() {
		createOrgButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		joinIcon.setOnClickListener(this);
		createIcon.setOnClickListener(this);
		
		listView.setOnItemClickListener(new ManageItemClickListener(this));
		listView.setOnRefreshListener(new ManageRefreshListener(this));
		listView.setOnLoadListener(new ManageLoadListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_manage_team;
	}

	/**
	 * A failed refresh empties the list and shows a toast. A failed load-more steps pageIndex
	 * back, so the same page is asked for again next time.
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
	 * Needs teamList to be set beforehand. Mode 0 replaces the items and any other mode appends
	 * them.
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
		case R.id.search_button:
			requestTeams();
			break;
		case R.id.join_icon:
		case R.id.join_team_button:
			// The icon and the button for each action share one message code, so ManageHandler
			// reacts to them in the same way.
			messageHandler.sendEmptyMessage(1004);
			break;
		case R.id.create_icon:
		case R.id.create_team_button:
			messageHandler.sendEmptyMessage(1005);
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
		// Loading only when the list is empty keeps pages that are already loaded when the user
		// comes back. The null check covers the case where initViews has not created the adapter
		// yet.
		if(adapter != null && adapter.items.size() < 1)
			loadPage(0);
	}

}
