/*
 * Shows one door-to-door consultation application and lets the doctor accept it with an amount or
 * refuse it with a reason. initData renders the PatientInfo from the Intent at once, then requests
 * the application details, which fillApplyInfo writes into the date, day count, address and reason
 * views. The agree and refuse buttons open the same input dialog in two modes, and the confirm
 * listener receives the mode and both edit fields. Replies go to TeamApi.replyDoorApply with
 * status "1" to agree or "0" to refuse, and each reply gets its own loading dialog, which is
 * handed to the callback.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.DoorApplyInfo;
import com.velrerel.suns.doctor.model.PatientInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.net.RequestCallback;

/**
 * 上门会诊的内容界面
 * 
 */
public class DoorReplyItemContentActivity extends BaseActivity {

	Button agreeButton, refuseButton;
	private TextView titleView, dayCountView, dateView, addressView, phoneView, birthView, contactView;
	private TextView nameView, diseaseView, reasonView;
	private ImageView backButton, headImage;
	DoorApplyInfo applyInfo;
	private DisplayImageOptions imageOptions;
	private PatientInfo patientInfo;
	/**
	 * Loading dialog for the initial details request only; agree and refuse create their own local
	 * dialogs.
	 */
	Dialog loadingDialog;
	@SuppressLint("HandlerLeak")
	Handler handler = new DoorReplyItemHandler(this);

	/**
	 * Receives the response to the details request sent from initData.
	 */
	private RequestCallback patientCallback = new DoorApplyInfoCallback(this);

	/**
	 * 弹出输入框
	 * 
	 * @param context
	 *            上下文关系
	 * @param title
	 *            标题
	 * @param type
	 *            类型，5为输入金额，其他为输入拒绝理由
	 */
	private void showInputDialog(Context context, final String title, final int type) {

		View view = LayoutInflater.from(this).inflate(R.layout.doctor_view, null);
		final EditText amountEdit = (EditText) view.findViewById(R.id.doctor_view_amount);
		final EditText reasonEdit = (EditText) view.findViewById(R.id.doctor_view_reason);
		TextView dialogTitle = (TextView) view.findViewById(R.id.title_text);

		// Type 5 shows only the amount field and any other type only the reason field; onClick
		// uses 5 for agree and 6 for refuse.
		if (type == 5) {
			amountEdit.setVisibility(View.VISIBLE);
			reasonEdit.setVisibility(View.GONE);
		} else {
			amountEdit.setVisibility(View.GONE);
			reasonEdit.setVisibility(View.VISIBLE);
		}
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Not cancelable, so the dialog can only be closed through its confirm or cancel button.
		dialog.setCancelable(false);
		dialogTitle.setText(title);
		dialog.setView(view);
		// The confirm listener gets both edit fields and the type, so it can tell which one the
		// user filled in.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new ReplyDialogConfirmListener(this, type, amountEdit, reasonEdit));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new ReplyDialogCancelListener(this));
		dialog.show();
	}

	/**
	 * 同意会诊的请求
	 * 
	 * @param content
	 *            输入的内容
	 */
	private void agreeRequest(String content) {
		Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中...");
		loadingDialog.show();
		// Status "1" marks acceptance; the entered content is sent unchanged with the patient's
		// id.
		TeamApi.replyDoorApply(context, patientInfo.getId(), "1", content, new AgreeReplyCallback(this, loadingDialog));
	}

	/**
	 * 拒绝会诊的请求
	 * 
	 * @param content
	 *            拒绝理由
	 */
	final void refuseRequest(String content) {
		Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// Status "0" marks refusal and is sent with the typed reason.
		TeamApi.replyDoorApply(context, patientInfo.getId(), "0", content, new RefuseReplyCallback(this, loadingDialog));
	}

	/**
	 * Posts the message to the UI thread, so callbacks that run on other threads can call it.
	 */
	public final void showMessage(final String message) {
		runOnUiThread(new ReplyMessageRunnable(this, message));
	}

	@Override
	public void initView() {
		// Images are cached in memory and on disk, and the default circle image appears when
		// loading fails or the URL is empty.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.default_img_circle).showImageForEmptyUri(R.drawable.default_img_circle).build();
		headImage = (ImageView) rootView.findViewById(R.id.patientInfoView_detail_headImage);
		nameView = (TextView) rootView.findViewById(R.id.patientInfoView_detail_name);
		phoneView = (TextView) rootView.findViewById(R.id.patientInfoView_detail_phone);
		diseaseView = (TextView) rootView.findViewById(R.id.patientInfoView_detail_disease);
		birthView = (TextView) rootView.findViewById(R.id.patientInfoView_detail_birth);
		contactView = (TextView) rootView.findViewById(R.id.patientInfoView_detail_contact);

		dateView = (TextView) rootView.findViewById(R.id.item_content_activity_date_text);
		dayCountView = (TextView) rootView.findViewById(R.id.item_content_activity_daycount_text);
		addressView = (TextView) rootView.findViewById(R.id.item_content_activity_address_text);
		reasonView = (TextView) rootView.findViewById(R.id.item_content_activity_reason_text);
		backButton = (ImageView) rootView.findViewById(R.id.title_back_image);
		agreeButton = (Button) rootView.findViewById(R.id.item_content_activity_agree_button);
		refuseButton = (Button) rootView.findViewById(R.id.item_content_activity_refuse_button);
		titleView = (TextView) rootView.findViewById(R.id.title_title_text);
	}

	/**
	 * 申请人信息
	 */
	@Override
	public void initData() {
		// The Intent must carry a PatientInfo under "patientInfo"; every field below is read from
		// it.
		patientInfo = (PatientInfo) getIntent().getExtras().get("patientInfo");
		titleView.setText("上门会诊申请");
		ImageLoaderHelper.getInstance(context).displayImage(imageOptions, headImage, patientInfo.getHeadImageUrl());
		nameView.setText(patientInfo.getName());
		phoneView.setText(patientInfo.getPhone());
		diseaseView.setText(patientInfo.getDisease());
		String birth = patientInfo.getBirth();
		birthView.setText(MoneyUtils.formatBirth(birth));
		String contact = patientInfo.getContact();
		contactView.setText(MoneyUtils.formatContact(contact));
		// The patient fields show at once, while the consultation details arrive later through
		// patientCallback.
		loadingDialog = DialogUtils.createLoadingDialog(context, "数据加载中");
		loadingDialog.show();
		TeamApi.getDoorApplyInfo(context, patientInfo.getId(), patientCallback);
	}

	/**
	 * ItemContent界面包含的动作有（1）同意会诊（2）拒绝会诊
	 */
	@Override
	public void initListener() {
		agreeButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_door_reply_item_content;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * 设置会诊信息
	 */
	protected void fillApplyInfo() {
		// Does nothing until applyInfo is set, so the views keep their layout text.
		if (applyInfo != null) {
			String dateText = DateUtils.formatDate("yyyy年MM月dd日", applyInfo.getDate());
			dateView.setText(dateText);
			// The day count is shown with a 天 suffix, so 3 becomes "3天".
			dayCountView.setText(String.format("%s天", applyInfo.getDayCount()));

			StringBuilder builder = new StringBuilder();
			String province = applyInfo.getProvince();
			String city = applyInfo.getCity();
			String country = applyInfo.getCounty();

			// Empty parts are skipped and each later part gets a leading slash: province A, an
			// empty city and county C give "A/C", while an empty province with city B gives "/B".
			if (!TextUtils.isEmpty(province))
				builder.append(province);
			if (!TextUtils.isEmpty(city))
				builder.append("/" + city);
			if (!TextUtils.isEmpty(country))
				builder.append("/" + country);
			addressView.setText(builder.toString());
			reasonView.setText(applyInfo.getReason());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		case R.id.item_content_activity_agree_button:
			showInputDialog(context, "金额（单位：元）", 5);
			break;
		case R.id.item_content_activity_refuse_button:
			showInputDialog(context, "拒绝理由", 6);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplyRecordItemContentActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ApplyRecordItemContentActivity");
		MobclickAgent.onResume(this);
	}
}
