/*
 * Pages through a list of users to invite, keyed by the session account. loadPage records whether
 * the load is a reload or a next-page load, adjusts pageNum and starts the request. updateList
 * later copies userList into the adapter, either replacing or appending according to that recorded
 * loadType. The pull-to-refresh and load-more listeners on the CustomListView trigger the further
 * loads.
 */
package com.velrerel.suns.doctor.main.activity;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.adapter.UserListAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.main.bean.UserInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

/**邀请会员
 * 
 * 
 */
public class InviteUserActivity extends BaseActivity{
	/** 列表*/
	CustomListView listView;
	/** 适配器*/
	UserListAdapter adapter;
	/** 标题*/
	private TextView titleView;
	/** 回退*/
	private ImageView backButton;
	/** 用户数据*/
	ArrayList<UserInfo> userList;
	UserInfo currentUser;
	/** 加载框*/
	Dialog loadingDialog;
	/** 页面数*/
	int pageNum=0;
	/** 加载类型*/
	int loadType=0;
	/** 处理*/
	Handler handler = new InviteHandler(this);

	/** 加载页面，类型0从第一页重新加载，类型1加载下一页*/
	private void loadPage(int type){
		// loadType is remembered because updateList runs later and must know whether to clear the
		// old rows. Example: a refresh while on page 2 resets pageNum to 0, and a load-more from
		// page 0 requests page 1. Any other type leaves pageNum unchanged.
		loadType=type;
		if(type==0){
			pageNum=0;
		}else if(type==1){
			pageNum++;
		}
		loadingDialog = DialogUtils.createLoadingDialog(context,"");
		loadingDialog.show();
		TeamApi.getInviteUserList(context,UserSession.getAccount(this), pageNum+"", "", new InvitePageCallback(this));
	}

	final void refreshComplete(){
		runOnUiThread(new InviteUiRunnable(this));
	}

	/**更新列表*/
	final void updateList(){
		if(loadType==0){
			// Only a fresh load discards existing rows, so reloading page 0 does not show its rows
			// twice.
			adapter.dataList.clear();
		}
		// userList is appended as a whole, so it must hold only the newest page when this runs.
		adapter.dataList.addAll(userList);
		adapter.notifyDataSetChanged();
	}


	@Override
	public void initView() {
		listView= (CustomListView) findView(R.id.invite_file_fursuns_list);
		titleView=(TextView) findView(R.id.re_history_title);
		backButton=(ImageView) findView(R.id.re_history_left_btn);
	}

	@Override
	public void initData() {
		titleView.setText("");
		adapter = new UserListAdapter(this);
		listView.setAdapter(adapter);
		userList=new ArrayList<UserInfo>();
		// loadType starts at 0, so the first request reloads from page 0.
		loadPage(loadType);
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(new InviteRefreshListener(this));
		listView.setOnLoadListener(new InviteLoadListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_fur_invite_user_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_history_left_btn:
				finish();
				break;
			default:
				break;
		}
	}
}
