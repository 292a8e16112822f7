/*
 * Shows one doctor's profile and lets the current user send a red packet or change their
 * relationship state with that doctor. initData reads the doctor id and an optional "type" from
 * the intent. When an id is present, loadDoctorInfo requests the details with this activity as the
 * RequestCallback. onResponse parses the JSON into member fields and the shared doctorInfo, then
 * signals the handler, and refreshView copies those values into the views. An option dialog built
 * from a separately inflated layout sends one of four state codes through updateFriendState.
 */
package com.velrerel.suns.doctor.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.bean.DoctorInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;
import com.velrerel.suns.doctor.widget.CircleImageView;

/** 医生详情Activity
 * 
 * 
 */
public class OrgerDetailActivity extends BaseActivity implements RequestCallback {
	/// 头像
	@ViewInject(R.id.docdet_avatar)
	private CircleImageView avatarView;
	/// 名称
	@ViewInject(R.id.docdet_name)
	private TextView nameText;
	/// 详细信息
	@ViewInject(R.id.docdet_detail)
	private TextView detailText;
	/// 年龄
	@ViewInject(R.id.docdet_age)
	private TextView ageText;
	/// 电话
	@ViewInject(R.id.docdet_tel)
	private TextView telText;
	/// 个人简介
	@ViewInject(R.id.docdet_intro)
	private TextView introText;

	@ViewInject(R.id.docdet_send_button)
	TextView redPacketButton;
	@ViewInject(2131427546)
	private LinearLayout actionBar;
	@ViewInject(2131427549)
	private LinearLayout messageLayout;
	@ViewInject(R.id.docdet_weixin_button)
	private TextView relationButton;
	/**标题*/
	@ViewInject(R.id.re_history_title)
	private TextView titleView;
	// 医生id
	String doctorId;

	/** 加载框*/
	Dialog loadingDialog;

	/** 选项一*/
	private TextView optionOne;
	/** 选项二*/
	private TextView optionTwo;
	/** 选项四*/
	private TextView optionFour;
	/** 选项三*/
	private TextView optionThree;

	/** 联系方式*/
	private String contactTel;
	/** 年龄*/
	private String age;
	/** 加入状态*/
	private String joinState;
	private DoctorInfo doctorInfo;
	private AlertDialog confirmDialog;
	private View optionView;
	private String friendState;

	private DisplayImageOptions options;
	// 消息id
	private String msgId = "";
	Handler handler = new DetailHandler(this);

	/**状态码*/
	private String getStatusText(String stateCode){
		// Codes outside "0" to "4" yield null. The only caller passes a non-null joinState that is
		// not "0", so the "0" branch is not reached from there.
		String text=null;
		if(stateCode.equals("0")){
			text="";
		}else if(stateCode.equals("1")){
			text="";
		}else if(stateCode.equals("2")){
			text="";
		}else if(stateCode.equals("3")){
			text="已加入黑名单";
		}else if(stateCode.equals("4")){
			text="";
		}
		return text;
	}

	/** 设置关注状态*/
	private void updateFriendState(String state){
		// The state is one of "1" to "4", chosen in onClick. The session user is dereferenced
		// directly, so a logged-in user is assumed. The reply goes to FriendStateCallback, not to
		// onResponse.
		loadingDialog = DialogUtils.createLoadingDialog(context, "");
		loadingDialog.show();
		TeamApi.updateFriendState(context,UserSession.getUser(context).getUserId(),doctorId,state,new FriendStateCallback(this));
	}

	/** 初始化选项框*/
	private void initDialogViews(){
		// The options are looked up inside optionView rather than the activity layout. initView
		// must inflate optionView before this runs.
		optionOne = (TextView)optionView.findViewById(R.id.option_one);
		optionTwo= (TextView)optionView.findViewById(R.id.option_two);
		optionFour = (TextView)optionView.findViewById(R.id.option_four);
		optionThree = (TextView)optionView.findViewById(R.id.option_three);
	}

	/** 医生详情*/
	private void loadDoctorInfo(){
		loadingDialog = DialogUtils.createLoadingDialog(context, "");
		loadingDialog.show();
		// Passes this activity as the callback, so the reply arrives in onResponse. msgId keeps
		// its initial value unless the intent type was "123".
		TeamApi.getDoctorDetail(context,doctorId,UserSession.getUser(context).getUserId(),msgId,this);
	}

	/**显示选项框*/
	private void showContactDialog(){
		// The dialog is created once and reused, so optionView is attached only once. Later calls
		// just show the same dialog again.
		if (confirmDialog == null) {
			confirmDialog = new AlertDialog.Builder(context).create();
			confirmDialog.setView(optionView);
		}
		confirmDialog.show();
	}

	/**刷新View*/
	final void refreshView(){
		telText.setText(contactTel);
		ageText.setText(age);
		detailText.setText(doctorInfo.getPro());
		introText.setText(doctorInfo.getIntroduction());
		nameText.setText(doctorInfo.getName());
		// Each known friendState enables or disables the send button. "0" and "1" disable it,
		// while "2", "3" or an empty state enable it. Any other value leaves the button as it was.
		if (TextUtils.isEmpty(friendState)) {
			redPacketButton.setText("");
			redPacketButton.setEnabled(true);
		}else if (friendState.equals("1")) {
			redPacketButton.setText("");
			redPacketButton.setEnabled(false);
		}else if (friendState.equals("3")) {
			redPacketButton.setText("");
			redPacketButton.setEnabled(true);
		}else if (friendState.equals("0")) {
			redPacketButton.setText("");
			redPacketButton.setEnabled(false);
		}else if (friendState.equals("2")) {
			redPacketButton.setText("");
			redPacketButton.setEnabled(true);
		}
		// On one's own profile the action bar is hidden and sending is disabled, overriding
		// whatever the state branch above set.
		if (UserSession.getUser(context).getUserId().equals(doctorId)) {
			actionBar.setVisibility(View.GONE);
			redPacketButton.setEnabled(false);
		}
		ImageLoaderHelper.getInstance(context).displayImage(options,avatarView,doctorInfo.getImage());
	}

	/**确认提示*/
	private void showRedPacketConfirm(){
		// The message wraps the doctor name in a font tag. The confirm callback bound to this
		// activity handles the user's answer.
		String msg="确定加   <font color='black'>"+doctorInfo.getName()+"";
		DialogUtils.showConfirmDialog(context, msg, "", new RedPacketConfirmCallback(this));
	}


	/**打开发红包页面*/
	private void openRedPacket(){
		// Returns silently when there is no session user or no doctor data.
		if(UserSession.getUser(context)==null){
			return;
		}
		if(doctorInfo==null){
			return;
		}
		// Compares against doctorInfo.getId(), which onResponse sets to doctorId, so this matches
		// the check in refreshView once the details have loaded.
		if(UserSession.getUser(context).getUserId().equals(doctorInfo.getId())){
			showMessage("不能给自己发红包哦！");
		}else{
			Bundle bun = new Bundle();
			// The whole DoctorInfo goes to RedPacketsActivity under "docInfo", the key that
			// activity reads back in initData.
			bun.putSerializable("docInfo", doctorInfo);
			ActivityHelper.gotoNextActivitySerializable(context, RedPacketsActivity.class, bun);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_orgger_detail;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void initView() {
		// xUtils injection fills the @ViewInject fields and routes the @OnClick ids to onClick. It
		// must run before initData or initListener touch any of those fields.
		ViewUtils.inject(this);
		optionView = View.inflate(context, R.layout.zgpa, null);
		initDialogViews();
	}

	@Override
	public void initData() {
		doctorInfo = new DoctorInfo();
		doctorId= getIntent().getStringExtra("");
		String type=getIntent().getStringExtra("type");
		// Only type "123" switches to message mode: it reads the join state and message id, hides
		// the action bar and shows the message layout. Any other type keeps joinState null, so the
		// relation button opens the option dialog directly.
		if(!StringUtils.isEmpty(type)){
			if(type.equals("123")){
				joinState=getIntent().getStringExtra("state");
				msgId = getIntent().getStringExtra("msg_id");
				actionBar.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
			}
		}
		// 头像显示参数
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.icon_suns_import)
				.showImageForEmptyUri(R.drawable.icon_suns_import).build();
		// Without a doctor id no request is made, and the views keep their layout defaults.
		if (!TextUtils.isEmpty(doctorId)) {
			loadDoctorInfo();
		}
		titleView.setText("");
	}

	@Override
	public void initListener() {
		// These views are not in the @OnClick list, so they are registered here and reach the same
		// onClick.
		relationButton.setOnClickListener(this);
		optionOne.setOnClickListener(this);
		optionThree.setOnClickListener(this);
		optionFour.setOnClickListener(this);
		optionTwo.setOnClickListener(this);
	}

	@Override
	@OnClick({ R.id.re_open, R.id.docdet_send_button, R.id.re_history_left_btn })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_open:
				openRedPacket();
				break;
			case R.id.re_history_left_btn:
				finish();
				break;
			case R.id.docdet_send_button:
				showRedPacketConfirm();
				break;
			case R.id.docdet_weixin_button:
				// A null or "0" joinState opens the option dialog. Any other state only shows its
				// status text; for example, "3" shows the blacklist message.
				if(joinState!=null&&!joinState.equals("0")){
					showMessage(getStatusText(joinState));
				}else{
					showContactDialog();
				}

				break;
			case R.id.option_one:
				updateFriendState("1");
				break;
			case R.id.option_three:
				updateFriendState("3");
				break;
			case R.id.option_four:
				updateFriendState("4");
				break;
			case R.id.option_two:
				updateFriendState("2");
				break;
			default:
				break;
		}
	}

	@Override
	public void onResponse(String code) {
		// Dismissed first, so the dialog closes whichever branch follows.
		loadingDialog.dismiss();
		String responseCode=null;
		// If reading "code" throws, a message is shown and nothing else is parsed.
		try {
			responseCode = JsonUtils.getString(code,"code");
		} catch (Exception e) {
			showMessage("");
			return;
		}
		// Only code "1" counts as success. The nested "data" object is then read field by field
		// into member fields and doctorInfo.
		if(responseCode.equals("1")){
			String data= JsonUtils.getString(code,"data");
			String userName= JsonUtils.getString(data,"user_name");
			String pro= JsonUtils.getString(data,"");
			age=JsonUtils.getString(data,"age");
			String diseaseCheck= JsonUtils.getString(data,"");
			contactTel=JsonUtils.getString(data,"contact_tel");
			String headIcon=JsonUtils.getString(data,"user_img");
			String introduction=JsonUtils.getString(data,"introduction");
			friendState=JsonUtils.getString(data, "duser_friend");
			// Reuses the instance created in initData. The id comes from doctorId rather than the
			// response, which keeps the self-checks in refreshView and openRedPacket consistent.
			doctorInfo.setId(doctorId);
			doctorInfo.setName(userName);
			doctorInfo.setUserImg(headIcon);
			doctorInfo.setIntroduction(introduction);
			doctorInfo.setDiseaseCheck(diseaseCheck);
			doctorInfo.setPro(pro);
			// No views are touched in this method; the handler is signalled with message code
			// 1000.
			handler.sendEmptyMessage(1000);
		}else{
			showMessage("");
		}
	}
}
