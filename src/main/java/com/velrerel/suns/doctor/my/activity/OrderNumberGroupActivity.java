/*
 * Finds out whether the signed-in user already has a group, and either lets them enter it or
 * create one. initData calls MyRequest.getGroups for the session user id, and createCallback posts
 * the raw reply as what 3. The handler shows the enter button and parses GroupInfo when the text
 * is non-empty, and shows the creation form otherwise. Creating validates the name, then calls
 * MyRequest.createGroup through infoCallback; on success (what 4) getGroups runs again, so the
 * same what 3 path switches the screen to its enter state. loadingDialog belongs to getGroups and
 * requestDialog to createGroup, and each is dismissed in its own callback's onRequestFinish.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

public class OrderNumberGroupActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;
	private Button createButton;
	private EditText groupNameEdit;
	private Button enterButton;
	LinearLayout memberLayout;
	LinearLayout contentLayout;
	ImageView iconView;
	/**
	 * Set only by the what 3 branch; while it is null the enter button does nothing.
	 */
	com.velrerel.suns.doctor.my.entity.GroupInfo groupInfo;
	Dialog loadingDialog;
	Dialog requestDialog;
	/**
	 * Captured by validateGroupName and sent by createGroup.
	 */
	private String groupName;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			// Empty reply text shows the creation form; any other text shows the enter button and
			// is parsed as the group.
			case 3:
				String content = msg.obj.toString();
				if (TextUtils.isEmpty(content)) {
					enterButton.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					enterButton.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					try {
						Gson gson = new Gson();
						// A parse failure is swallowed, which leaves groupInfo at its previous
						// value while the enter button stays visible.
						groupInfo = gson.fromJson(content, com.velrerel.suns.doctor.my.entity.GroupInfo.class);
					} catch (Exception e) {
					}
				}
				break;
			// Instead of using the returned group id, the group list is fetched again so the what
			// 3 branch sets groupInfo and the layout.
			case 4:
				showToast("创建成功");
				loadingDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "请求数据中");
				loadingDialog.show();
				// Reuses createCallback, so its onRequestFinish dismisses this new loadingDialog.
				com.velrerel.suns.doctor.my.request.MyRequest.getGroups(context, UserSession.getInstance(context).getUserId(), String.valueOf(1), createCallback);
				break;
			case 2:
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;

			}
		};
	};

	
	/**
	 * Nothing is sent when validation fails; validateGroupName has already shown the reason.
	 */
	private void createGroup() {
		if (validateGroupName()) {
			requestDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "请求数据中");
			requestDialog.show();
			com.velrerel.suns.doctor.my.request.MyRequest.createGroup(context, UserSession.getInstance(context).getUserId(), String.valueOf(1), groupName, infoCallback);
		}
	}

	/**
	 * On success it takes "group_id" from the reply object and posts what 4; failures become a
	 * what 2 toast.
	 */
	private RequestCallback infoCallback = new RequestCallback() {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			Message msg = handler.obtainMessage();
			msg.obj = element.getAsJsonObject().get("group_id").getAsString();
			msg.what = 4;
			handler.sendMessage(msg);
		}

		@Override
		public void onRequestFailure(String message) {
			Message msg = handler.obtainMessage();
			msg.obj = message;
			msg.what = 2;
			handler.sendMessage(msg);
		}

		@Override
		public void onRequestFinish() {
			if (requestDialog != null && requestDialog.isShowing()) {
				requestDialog.dismiss();
			}
		}
	};

	/**
	 * The name must be non-empty and free of the characters ValidateUtils.hasSpecialChar rejects. It
	 * is saved in groupName for createGroup.
	 */
	private boolean validateGroupName() {
		// Stays false unless both checks pass, and only the first failing check shows a toast.
		boolean isCorrect = false;
		groupName = groupNameEdit.getText().toString();
		if (StringUtils.isEmpty(groupName)) {
			showToast("请给您的组取个名字");
		} else if (ValidateUtils.hasSpecialChar(groupName)) {
			showToast("组名中不能包含特殊字符");
		} else {
			isCorrect = true;
		}
		return isCorrect;
	}

	/**
	 * Shared by the first lookup in initData and by the lookup after a create, so both lead to the
	 * same what 3 handling.
	 */
	private RequestCallback createCallback = new RequestCallback() {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(JsonElement element) {
			Message msg = handler.obtainMessage();
			// Forwards the raw JSON text; the what 3 branch decides between the form and the enter
			// state.
			msg.obj = element.toString();
			msg.what = 3;
			handler.sendMessage(msg);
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
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	public void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		titleText = (TextView) rootView.findViewById(R.id.title_txt);
		enterButton = (Button) rootView.findViewById(R.id.allsure_btn);
		createButton = (Button) rootView.findViewById(R.id.creat_btn);
		iconView = (ImageView) rootView.findViewById(R.id.img_head);
		groupNameEdit = (EditText) rootView.findViewById(R.id.group_name);
		memberLayout = (LinearLayout) rootView.findViewById(R.id.other_people_layout);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
	}

	@Override
	public void initData() {
		titleText.setText("我的排号组");

		// The first lookup runs when the screen opens; the layout state stays unset until its
		// reply arrives.
		loadingDialog = com.velrerel.suns.doctor.utils.DialogUtils.createLoadingDialog(context, "请求数据中");
		loadingDialog.show();
		com.velrerel.suns.doctor.my.request.MyRequest.getGroups(context, UserSession.getInstance(context).getUserId(), String.valueOf(1), createCallback);

	}

	@Override
	public void initListener() {
		enterButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.my_create_orderlist_layout;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allsure_btn:
			// Ignored until a lookup has produced a group.
			if (groupInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupInfo", groupInfo);
				com.velrerel.suns.doctor.common.ActivityUtils.startActivity(context, MyGroupActivity.class, bundle);
			}
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.creat_btn:
			createGroup();
			break;
		default:
			break;
		}
	}

}
