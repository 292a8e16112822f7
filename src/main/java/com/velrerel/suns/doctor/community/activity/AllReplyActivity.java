/*
 * Shows the comment list for the item whose id arrives as the "id" extra, and lets the user post a
 * new comment. refreshList picks the page from pageMode and hands off to loadReplies, which shows
 * a loading dialog and requests that page with the current user id. The send button reads the
 * input and calls postReply only when it is not empty.
 */
package com.velrerel.suns.doctor.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.adapter.ReplyAdapter;
import com.velrerel.suns.doctor.community.api.CommunityApi;
import com.velrerel.suns.doctor.community.bean.ReplyBean;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

public class AllReplyActivity extends BaseActivity {

	String result;
	private ImageView backButton;
	private TextView titleView;
	private ImageView sendIcon;
	ReplyAdapter adapter;
	ArrayList<ReplyBean> replies;
	CustomListView listView;
	private String targetId;
	private String pageSize = "10";
	EditText inputEdit;
	Dialog loadingDialog;
	private Button sendButton;
	Handler handler = new AllReplyHandler(this);
	/**
	 * Both values are read by refreshList, and page is sent to the server as a string.
	 */
	int page = 0, pageMode = 0;// pageMode=0,下拉刷新;pageMode=1加载更多
	String replyContent;

	private void finishLoad(final CustomListView list) {
		runOnUiThread(new AllReplyLoadRunnable(this, list));
	}

	/**
	 * 刷新页面
	 */
	final void refreshList() {
		// Example: after the first load page is 0, one load-more with pageMode 1 makes it 1, and a
		// pull-down with pageMode 0 sets it back to 0 and clears the old rows before reloading.
		if (0 == pageMode) {
			page = 0;
			adapter.dataList.clear();
		} else {
			page++;
		}
		loadReplies();
	}

	/**
	 * 加载回复
	 */
	private void loadReplies() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中...");
		loadingDialog.show();
		CommunityApi.getReplyList(context, targetId, UserSession.getInstance(context)
				.getUserId(), String.valueOf(page),
				pageSize, new AllReplyListCallback(this));
		// finishLoad is queued as soon as the request call returns, posting AllReplyLoadRunnable
		// for the list to the UI thread.
		finishLoad(listView);
	}

	/**
	 * 发表评论
	 */
	private void postReply() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "评论中...");
		loadingDialog.show();
		// The fixed "1" is sent with every comment, alongside the target id, the user id and the
		// text.
		CommunityApi.addReply(context, targetId, UserSession
				.getInstance(context).getUserId(), replyContent, "1",
				new AllReplyPostCallback(this));
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		listView = (CustomListView) findViewById(R.id.listview);
		sendIcon = (ImageView) findViewById(R.id.send_icon);
		inputEdit = (EditText) findViewById(R.id.input_edit);
		sendButton = (Button) findViewById(R.id.send_btn);
	}

	@Override
	public void initData() {
		titleView.setText("所有评论");
		targetId = getIntent().getStringExtra("id");
		sendIcon.setVisibility(View.GONE);
		adapter = new ReplyAdapter(context);
		listView.setAdapter(adapter);
		refreshList();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		listView.setOnLoadListener(new AllReplyLoadListener(this));
		listView.setOnRefreshListener(new AllReplyRefreshListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.widget_comment_list;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_btn:
			replyContent = inputEdit.getText().toString();
			// Empty input stops here with a toast, so neither a request nor a loading dialog is
			// made.
			if (StringUtils.isEmpty(replyContent)) {
				showToast("请输入评论");
				break;
			}
			postReply();
			break;
		}
	}
}
