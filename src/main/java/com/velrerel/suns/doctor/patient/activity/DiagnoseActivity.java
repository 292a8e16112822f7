/*
 * Loads one diagnosis record and shows it as read-only text. initData reads a DiagnoseInfo from
 * the "dinfo" extra and, if it is present, loadDiagnoseData requests the detail by diagnose id and
 * patient id. The callback parses the JSON into a DiagnoseDetail and posts a message to
 * diagnoseHandler. The handler closes the loading dialog and, on success, calls showDiagnoseDetail
 * to fill the views. Every text field falls back to "无" when its value is empty.
 */
package com.velrerel.suns.doctor.patient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;

/**
 * 诊断建议详情
 */
public class DiagnoseActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private TextView nameView;
	private TextView diagnosisTextA;
	private TextView diagnosisTextB;
	private TextView diagnosisTextC;
	private TextView diagnosisTextD;
	/**
	 * Read from the "dinfo" intent extra in initData. Its diagnose id and patient id key the
	 * request, and a null value means no request is made.
	 */
	private DiagnoseInfo diagnoseInfo;

	private TextView genderView;
	private TextView idCardView;
	private TextView telView;
	/**
	 * Built fresh in the request callback and read only by showDiagnoseDetail, which the handler
	 * calls after message 1 arrives.
	 */
	DiagnoseDetail diagnoseDetail;
	private TextView addressView;
	private TextView occupationView;
	private TextView nationView;
	private TextView marriageView;
	private TextView ageView;
	private TextView admissionView;

	Dialog loadingDialog;

	/**
	 * Shows "无" whenever StringUtils.isEmpty reports the value empty, so each field shows a
	 * visible placeholder instead of blank text.
	 */
	private void setTextOrDefault(TextView view, String data) {
		if (!StringUtils.isEmpty(data))
			view.setText(data);
		else
			view.setText("无");
	}

	@SuppressLint("HandlerLeak")
	Handler diagnoseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loadingDialog.dismiss();
				showDiagnoseDetail();
			} else {
				loadingDialog.dismiss();
			}
		}
	};

	private void loadDiagnoseData() {
		// Kept in a field so the handler can dismiss it once the response has been handled.
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		TeamApi.getDiagnoseDetail(context, diagnoseInfo.getDiagnoseId(), diagnoseInfo.getPatientId(), new RequestCallback() {
			@Override
			public void onResult(String result) {
				try {
					// Only code "1" counts as success. The "info" object is then read key by key,
					// and any exception while parsing falls to the catch below, which posts
					// message 0.
					String flag = JsonUtils.getString(result, "code");
					if ("1".equals(flag)) {
						String info = JsonUtils.getString(result, "info");
						if (!StringUtils.isEmpty(info)) {
							diagnoseDetail = new DiagnoseDetail();
							// The name view is filled from the "history_no" key.
							diagnoseDetail.setName(JsonUtils.getString(info, "history_no"));
							diagnoseDetail.setIdCard(JsonUtils.getString(info, "id_card"));
							diagnoseDetail.setSex(JsonUtils.getString(info, "sex"));
							diagnoseDetail.setPhone(JsonUtils.getString(info, "phone"));

							diagnoseDetail.setOccupation(JsonUtils.getString(info, "patienttypename"));
							diagnoseDetail.setAddress(JsonUtils.getString(info, "address"));
							diagnoseDetail.setNation(JsonUtils.getString(info, "national"));
							diagnoseDetail.setMarriage(JsonUtils.getString(info, "marriage"));
							diagnoseDetail.setBirthday(JsonUtils.getString(info, "birthday"));
							diagnoseDetail.setAdmission(JsonUtils.getString(info, "admission"));

							diagnoseDetail.setDiagnosis(JsonUtils.getString(info, "diagnosis"));
							diagnoseDetail.setAdvice(JsonUtils.getString(info, "advice"));
							diagnoseDetail.setOtherDoctor(JsonUtils.getString(info, "otherdoctor"));
							diagnoseDetail.setFollowUp(JsonUtils.getString(info, "isfollow"));
							// Message 1 is posted only after every field is set, so
							// showDiagnoseDetail works on a fully filled object.
							Message msg = new Message();
							msg.what = 1;
							diagnoseHandler.sendMessage(msg);
						}
					} else {
						// The server's message text is shown, then message 0 lets the handler
						// close the dialog.
						showToast(JsonUtils.getString(result, "message"));
						Message msg = new Message();
						msg.what = 0;
						diagnoseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					showToast("请求失败");
					Message msg = new Message();
					msg.what = 0;
					diagnoseHandler.sendMessage(msg);
				}
			}
		});
	}

	final void showDiagnoseDetail() {
		setTextOrDefault(nameView, diagnoseDetail.getName());
		setTextOrDefault(idCardView, diagnoseDetail.getIdCard());
		setTextOrDefault(telView, diagnoseDetail.getPhone());
		// Sex code "1" shows 男 and "2" shows 女; any other value, including null, shows 未知.
		if ("1".equals(diagnoseDetail.getSex())) {
			genderView.setText("男");
		} else if ("2".equals(diagnoseDetail.getSex())) {
			genderView.setText("女");
		} else {
			genderView.setText("未知");
		}
		setTextOrDefault(addressView, diagnoseDetail.getAddress());
		setTextOrDefault(occupationView, diagnoseDetail.getOccupation());
		setTextOrDefault(nationView, diagnoseDetail.getNation());
		setTextOrDefault(marriageView, diagnoseDetail.getMarriage());
		try {
			// The birthday is parsed as an int and passed to DateUtils.formatTime with
			// DATE_PATTERN. A non-numeric value such as "abc" throws NumberFormatException, and
			// the raw birthday text is shown instead.
			int birth = Integer.parseInt(diagnoseDetail.getBirthday());
			String age = DateUtils.formatTime(DateUtils.DATE_PATTERN, birth + "");
			setTextOrDefault(ageView, age);
		} catch (Exception e) {
			e.printStackTrace();
			setTextOrDefault(ageView, diagnoseDetail.getBirthday());
		}
		setTextOrDefault(admissionView, diagnoseDetail.getAdmission());
		// The four diagnosis views take diagnosis, advice, other doctor and follow-up, in that
		// order.
		setTextOrDefault(diagnosisTextA, diagnoseDetail.getDiagnosis());
		setTextOrDefault(diagnosisTextB, diagnoseDetail.getAdvice());
		setTextOrDefault(diagnosisTextC, diagnoseDetail.getOtherDoctor());
		setTextOrDefault(diagnosisTextD, diagnoseDetail.getFollowUp());
	}

	@Override
	public void initView() {
		titleView = (TextView) findView(R.id.title_tv);
		backButton = (ImageView) findView(R.id.back_btn);

		nameView = (TextView) findView(R.id.name_text);
		genderView = (TextView) findView(R.id.gender_text);
		idCardView = (TextView) findView(R.id.id_card_text);
		telView = (TextView) findView(R.id.tel_text);

		addressView = (TextView) findView(R.id.address_text);
		occupationView = (TextView) findView(R.id.occupation_text);
		nationView = (TextView) findView(R.id.nation_text);
		marriageView = (TextView) findView(R.id.marriage_text);
		ageView = (TextView) findView(R.id.age_text);
		admissionView = (TextView) findView(R.id.admission_text);
		diagnosisTextA = (TextView) findView(R.id.diagnosis_text_a);
		diagnosisTextB = (TextView) findView(R.id.diagnosis_text_b);
		diagnosisTextC = (TextView) findView(R.id.diagnosis_text_c);
		diagnosisTextD = (TextView) findView(R.id.diagnosis_text_d);
	}

	@Override
	public void initData() {
		// Without the "dinfo" extra, only the title is set and no request is made.
		diagnoseInfo = (DiagnoseInfo) getIntent().getSerializableExtra("dinfo");
		titleView.setText("诊断详情");
		if (diagnoseInfo != null) {
			loadDiagnoseData();
		}
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_diagnose_detail;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered in initListener, and it closes the screen.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
