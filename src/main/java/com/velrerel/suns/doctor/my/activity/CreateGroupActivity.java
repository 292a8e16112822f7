/*
 * Lets the user name and create a group. A click on the create button validates the typed name
 * and, if it passes, shows a loading dialog and sends the name, the user id and a fixed "1" to
 * MyApi.createGroup, which reports to createCallback. Views are looked up from rootView in
 * initViews, which must run before initData and initListeners use them.
 */
package com.velrerel.suns.doctor.my.activity;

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
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.GroupInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

public class CreateGroupActivity extends BaseActivity{
	private ImageView backIcon;
	private TextView titleText;
	private Button createButton;
	private EditText nameInput;
	
	/**
	 * Set by checkGroupName from the input on each attempt; createGroup sends this value, so the
	 * check must run first.
	 */
	private String groupName;
	Dialog loadingDialog;
	GroupInfo groupInfo;
	Handler handler = new CreateGroupHandler(this);
	private RequestCallback createCallback=new CreateGroupCallback(this);
	private void createGroup(){
		// Nothing is shown or sent when validation fails; checkGroupName has already shown the
		// reason as a toast.
		if(checkGroupName()){
			loadingDialog=DialogUtils.createLoadingDialog(context, "");
			loadingDialog.show();
			MyApi.createGroup(context, UserSession.getInstance(context).getUserId(), String.valueOf(1), groupName, createCallback);
		}
	}
	
	private boolean checkGroupName(){
		groupName=nameInput.getText().toString();
		// Empty names and names containing special characters are each rejected with their own
		// toast and return false.
		if(StringUtils.isEmpty(groupName)){
			showToast("请给您的组取个名字");
			return false;
		}
		if(ValidateUtils.hasSpecialChar(groupName)){
			showToast("组名中不能包含特殊字符");
			return false;
		}
		return true;
	}
	
	@Override
	public void initViews() {
		backIcon=(ImageView)rootView.findViewById(R.id.back_btn);
		titleText=(TextView)rootView.findViewById(R.id.title);
		createButton=(Button)rootView.findViewById(R.id.btn_create_group);
		nameInput=(EditText)rootView.findViewById(R.id.edt_groupName);
		
	}
	@Override
	public void initData() {
		titleText.setText("");
	}
	@Override
	public void initListeners() {
		createButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
	}
	@Override
	public int getLayoutId() {
		return R.layout.create_group;
	}
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public void onClick(View view) {
		// Only the create and back buttons have listeners here; other ids fall through to default
		// and are ignored.
		switch (view.getId()) {
		case R.id.btn_create_group:
			createGroup();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
	}
	}

}
