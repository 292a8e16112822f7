/*
 * Lists the groups of one check type, lets a user create a group or switch the list into edit
 * mode, and opens the queue page of a tapped group. Requests for the list or for a new group go
 * out with the user id and the check type. GroupListCallback stores the result and posts a message
 * to GroupHandler, which copies it into the adapter. The check type and the tapped group name are
 * saved in preferences as chk_type and group_num, which the queue page reads back when its own
 * values are empty.
 */
package com.velrerel.suns.doctor.rps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.google.gson.JsonElement;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.view.NoScrollListView;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.utils.SPUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.ArrayList;

public class RpsGroupActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText, editButton;
	private NoScrollListView listView;
	GroupAdapter adapter;
	ArrayList<GroupInfo> groups;
	CheckInfo chkInfo;
	private LinearLayout createBar, editBar;
	EditText nameInput;
	private String groupName;
	Handler handler = new GroupHandler(this);

	/**
	 * 刷新组号列表
	 */
	final void refreshAdapter() {
		// Clears and refills the adapter's own list instead of replacing it, so the adapter keeps
		// the same list object.
		adapter.dataList.clear();
		adapter.dataList.addAll(groups);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 创建组
	 */
	private void createGroup() {
		showLoading("创建中...");
		PermissionRequester.addGroup(context, UserSession.getUserId(context),
				chkInfo.getType(), groupName, new CreateGroupCallback(this));
	}

	/**
	 * 获取组号列表
	 */
	private void loadGroups() {
		PermissionRequester.getGroups(context, UserSession.getUserId(context),
				chkInfo.getType(), new GroupListCallback(this));
	}

	@Override
	public void initViews() {
		titleText = (TextView) findView(R.id.titlebar_name);
		backButton = (ImageView) findView(R.id.button_action_back);
		editButton = (TextView) findView(R.id.right_do_it);
		listView = (NoScrollListView) findView(R.id.list);
		createBar = (LinearLayout) findView(R.id.create_bar);
		editBar = (LinearLayout) findView(R.id.edit_bar);
		nameInput = (EditText) findView(R.id.et_search_input);

	}

	@Override
	public void initData() {
		chkInfo = (CheckInfo) this.getIntent().getSerializableExtra(
				"chkInfo");
		if (chkInfo != null) {
			titleText.setText(chkInfo.getName());
			// Saved so that onRestart and the queue page can recover the check type later.
			SPUtils.put(context, "chk_type", (Object) chkInfo.getType());
		}
		editButton.setText("编辑");
		groups = new ArrayList<GroupInfo>();
		adapter = new GroupAdapter(context, chkInfo.getType());
		listView.setAdapter(adapter);
		showLoading("获取组号中...");
		loadGroups();
		// Power "1" cannot edit, so the edit button is hidden.
		if ("1".equals(chkInfo.getPower())) {
			editButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		createBar.setOnClickListener(this);
		listView.setOnItemClickListener(new GroupItemClickListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_rps_group;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_action_back:// 返回
			finish();
			break;
		case R.id.right_do_it:// 编辑本页
			// Edit mode is tracked by the button text: "编辑" makes the adapter editable and shows
			// the create bar, and "完成" switches back.
			if ("编辑".equals(editButton.getText().toString())) {
				adapter.setEditable(true);
				adapter.notifyDataSetChanged();
				editButton.setText("完成");
				editBar.setVisibility(View.VISIBLE);
			} else {
				adapter.setEditable(false);
				adapter.notifyDataSetChanged();
				editButton.setText("编辑");
				editBar.setVisibility(View.GONE);
			}
			break;
		case R.id.create_bar:// 创建组号
			groupName = nameInput.getText().toString();
			// An empty name only shows a toast and sends no request.
			if (!StringUtils.isEmpty(groupName)) {
				createGroup();
			} else {
				showToast("组名不能为空！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When chkInfo is null, a new one is built holding only the stored check type, which is
		// all loadGroups reads from it.
		if (chkInfo == null) {
			chkInfo = new CheckInfo();
			chkInfo.setType((String) SPUtils.get(context,
					"chk_type", ""));
		}
		loadGroups();
	}

	/** 组号列表到了: 刷新列表 */
	static class GroupHandler extends Handler {
		private final RpsGroupActivity activity;

		GroupHandler(RpsGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its code, refreshes the adapter from groups.
			activity.refreshAdapter();
		}
	}

	static class GroupListCallback extends PermissionRequester.Callback<RpsGroupActivity> {
		GroupListCallback(RpsGroupActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			// The new list replaces groups, and message 0 hands it to the handler on the main
			// thread.
			activity.groups = PermissionRequester.list(data, GroupInfo.class);
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** 创建成功: 清空组名, 重新获取组号列表 */
	static class CreateGroupCallback extends PermissionRequester.Callback<RpsGroupActivity> {
		CreateGroupCallback(RpsGroupActivity activity) {
			super(activity);
		}

		@Override
		public void onRequestSuccess(JsonElement data) {
			activity.nameInput.setText("");
			activity.showToast("创建成功");
			// After a group is created, the whole list is fetched again rather than the new group
			// being added locally.
			activity.loadGroups();
		}
	}

	/** 进入组: 记下组号, 打开这个组的排队 */
	static class GroupItemClickListener implements AdapterView.OnItemClickListener {
		private final RpsGroupActivity activity;

		GroupItemClickListener(RpsGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// No header is added to this list, so position indexes the adapter's list directly.
			GroupInfo group = activity.adapter.dataList.get(position);
			// The group name is stored as group_num, which the queue page uses as the group when
			// its own value is empty.
			SPUtils.put(activity, "group_num", group.getName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("chkInfo", activity.chkInfo);
			bundle.putSerializable("numInfo", group);
			ActivityHelper.gotoNextActivitySerializable(activity, RpsDeatilActivity.class, bundle);
		}
	}
}
