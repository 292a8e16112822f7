/*
 * Shows a paged list of join-team request messages for the signed-in user, fetched by
 * MyRequest.getMessages with a fixed first argument of 5. reloadPage sets loadMode and pageIndex,
 * loadJoinRequests sends the request, and requestCallback posts the reply JSON (what 1) or error
 * text (what 2) to handler, which parses JoinTeamMsgInfo items and calls updateList. The first
 * load happens in onResume, and pull-to-refresh and load-more call reloadPage again. Tapping a row
 * opens ConfirmJoinGroupActivity with that message under "joinMsg".
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

public class ReplyJoinTeamMsgActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;
	CustomListView listView;
	com.velrerel.suns.doctor.my.adapter.JoinTeamMsgAdapter adapter;
	/**
	 * Items from the last parsed page, merged into the adapter by updateList.
	 */
	ArrayList dataList;
	private String pageSize="10";
	int pageIndex = 0;
	/**
	 * 0 replaces the adapter's rows and any other value appends; set before each request.
	 */
	int loadMode = 0;
	Dialog loadingDialog;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread because the Handler is created with the activity; what 1 is
			// reply JSON and what 2 is error text.
			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String jsonStr = (String) msg.obj;
				try {
					// A parse failure is swallowed, and the indicators are still stopped below.
					dataList = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<com.velrerel.suns.doctor.my.entity.JoinTeamMsgInfo>>() {
                    }.getType());
                    updateList();
				} catch (Exception e) {
				}
				stopRefreshing(listView);
				break;
			case 2:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				String messageStr = String.valueOf(msg.obj);
				showToast(messageStr);
				stopRefreshing(listView);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Example: a refresh sends page 0, and two load-mores after it send pages 1 and 2.
	 */
	private void reloadPage(int orientation) {
		loadMode=orientation;
		if (orientation == 0) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		loadJoinRequests();
	}
	
	private void loadJoinRequests() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// The user id comes from UserSession, and the page index is passed before the page size.
		com.velrerel.suns.doctor.my.request.MyRequest.getMessages(context, 5+"", UserSession.getInstance(context).getUserId(), String.valueOf(pageIndex), pageSize, requestCallback);
	}
	
	/**
	 * Only forwards results to the handler; the start and finish hooks do nothing.
	 */
	private RequestCallback requestCallback = new RequestCallback() {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			Message message=handler.obtainMessage();
			message.what = 1;
			message.obj =element.toString();
			handler.sendMessage(message);
		}

		@Override
		public void onRequestFailure(String message) {
			Message handlerMessage = handler.obtainMessage();
			handlerMessage.obj = message;
			handlerMessage.what = 2;
			handler.sendMessage(handlerMessage);
		}

		@Override
		public void onRequestFinish() {
		}
	};
	/**
	 * Ends both list states on the UI thread, whichever gesture started the load.
	 */
	private void stopRefreshing(final CustomListView listView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
		});
	}

	@Override
	public void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
		listView = (CustomListView) rootView.findViewById(R.id.msg_list);
		adapter = new com.velrerel.suns.doctor.my.adapter.JoinTeamMsgAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// No request here; onResume makes the first load.
		titleText.setText("入团申请消息");
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("joinMsg",
						 (com.velrerel.suns.doctor.my.entity.JoinTeamMsgInfo) adapter.dataList.get(position - 1));
				com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context,
						ConfirmJoinGroupActivity.class, bundle);
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				reloadPage(1);
			}
		});
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadPage(0);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.reply_jointeam_msg_layout;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * With 10 messages shown, a load-more of 10 gives 20 and a refresh of 10 gives 10.
	 */
	protected void updateList() {
		if (loadMode == 0) {
			adapter.dataList.clear();
		}
		adapter.dataList.addAll(dataList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 0 each time the screen resumes, so returning from the confirm screen shows
		// current messages.
		reloadPage(0);
	}

}
