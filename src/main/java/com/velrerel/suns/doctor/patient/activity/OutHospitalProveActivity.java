/*
 * Shows the discharge certificate for one record chosen in the list screen. initData reads the
 * record from the "info" extra and the id card from "id_card". If the record has a record id,
 * loadProveData requests the certificate with the record's hospital code, record id, patient id
 * and discharge time. The callback builds an OutHospitalProveDetail from the "patientdata" and
 * "basicdata" objects and posts message 1. proveHandler then calls showProveDetail on the
 * activity's thread and closes the dialog. Gender prefers the id card over the server's code, and
 * values starting with "1" are formatted as times.
 */
package com.velrerel.suns.doctor.patient.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.community.api.CommunityApi;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;

/**
 * 出院证明
 */
public class OutHospitalProveActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;

	/**
	 * The record chosen in the list screen. Its hospital code, record id, patient id and discharge
	 * time form the request.
	 */
	private OutHospitalRecord proveInfo;
	/**
	 * Created on every successful response. Setters run only for the data objects that are
	 * present.
	 */
	OutHospitalProveDetail proveDetail;

	private TextView nameView;
	private TextView idCardView;
	private TextView genderView;
	private TextView ageView;
	private TextView admissionView;
	private TextView dischargeView;
	private TextView departmentView;
	private TextView doctorView;
	private TextView hospitalView;
	private TextView wardView;
	private TextView admissionDateView;
	private TextView dischargeDateView;
	private TextView diagnosisView;
	private TextView treatmentView;
	private TextView remarkView;
	private TextView costView;

	/**
	 * Id card passed by the list screen. When present, it is the first source for the gender
	 * shown.
	 */
	private String patientIdCard = "";

	Dialog loadingDialog;

	/**
	 * Besides empty values, the four-letter string "null" is also shown as "无".
	 */
	private void setTextOrDefault(TextView view, String data) {
		if (!StringUtils.isEmpty(data) && !"null".equals(data)) {
			view.setText(data);
		} else {
			view.setText("无");
		}
	}

	/**
	 * Uses the server's sex code: "1" shows 女 and "0" shows 男. An empty code shows 未知, and any
	 * other non-empty code leaves the view's text unchanged.
	 */
	private void showGenderFromInfo() {
		if (!StringUtils.isEmpty(proveDetail.getSex())) {
			if ("1".equals(proveDetail.getSex())) {
				genderView.setText("女");
			} else if ("0".equals(proveDetail.getSex())) {
				genderView.setText("男");
			}
		} else {
			genderView.setText("未知");
		}
	}

	/**
	 * Runs on the activity's thread. Message 1 fills the views first and then closes the dialog;
	 * any other message only closes it.
	 */
	Handler proveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showProveDetail();
				loadingDialog.dismiss();
			} else {
				loadingDialog.dismiss();
			}
		}
	};

	private void loadProveData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		CommunityApi.getOutHospitalProve(context, proveInfo.getHospitalCode(), proveInfo.getRecordId(),
				proveInfo.getPatientId(), proveInfo.getDischargeTime(),
				new RequestCallback() {
					@Override
					public void onResult(String result) {
						try {
							String flag = JsonUtils.getString(result, "code");
							if ("1".equals(flag)) {
								// Two separate response objects feed the detail: "patientdata"
								// supplies the patient and stay fields, and "basicdata" supplies
								// the dates, condition, treatment, remark and print time. Either
								// may be absent without failing the request.
								proveDetail = new OutHospitalProveDetail();
								String patientData = JsonUtils.getString(result, "patientdata");
								if (!StringUtils.isEmpty(patientData)) {
									proveDetail.setName(JsonUtils.getString(patientData, "name"));
									proveDetail.setSex(JsonUtils.getString(patientData, "sex"));
									proveDetail.setIdCard(JsonUtils.getString(patientData, "idcard"));
									proveDetail.setAge(JsonUtils.getString(patientData, "age"));
									proveDetail.setAdmissionTime(JsonUtils.getString(patientData, "admission_dt"));
									proveDetail.setDischargeTime(JsonUtils.getString(patientData, "discharge_dt"));
									proveDetail.setDepartment(JsonUtils.getString(patientData, "department"));
									// The doctor comes from the "modify" key and the hospital from
									// the "Organization" key, spelled with a capital O.
									proveDetail.setDoctor(JsonUtils.getString(patientData, "modify"));
									proveDetail.setHospital(JsonUtils.getString(patientData, "Organization"));
									proveDetail.setWard(JsonUtils.getString(patientData, "bedclass"));
								}
								String basicdata = JsonUtils.getString(result, "basicdata");
								if (!StringUtils.isEmpty(basicdata)) {
									proveDetail.setAdmissionDate(JsonUtils.getString(basicdata, "admission_dt"));
									proveDetail.setDischargeDate(JsonUtils.getString(basicdata, "discharge_dt"));
									proveDetail.setAdmissionCondition(JsonUtils.getString(basicdata, "admission_condition"));
									proveDetail.setTreatment(JsonUtils.getString(basicdata, "the_treatment"));
									proveDetail.setRemark(JsonUtils.getString(basicdata, "comment"));
									proveDetail.setPrintTime(JsonUtils.getString(basicdata, "print_dt"));
								}
								Message msg = new Message();
								msg.what = 1;
								proveHandler.sendMessage(msg);
							} else {
								showToast(JsonUtils.getString(result, "message"));
								Message msg = new Message();
								msg.what = 0;
								proveHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							// Any exception while reading the response shows a generic toast and
							// posts message 0, so the dialog still closes.
							showToast("请求失败");
							Message msg = new Message();
							msg.what = 0;
							proveHandler.sendMessage(msg);
						}
					}
				});
	}

	final void showProveDetail() {
		setTextOrDefault(nameView, proveDetail.getName());
		if (!StringUtils.isEmpty(patientIdCard)) {
			// Gender from the id card is used only when MoneyUtils returns exactly 男 or 女. Any
			// other result, or a missing id card, falls back to the server's code.
			String manOrWoman = MoneyUtils.getGenderByIdCard(patientIdCard);
			if (!StringUtils.isEmpty(manOrWoman) && ("男".equals(manOrWoman) || "女".equals(manOrWoman))) {
				genderView.setText(manOrWoman);
			} else {
				showGenderFromInfo();
			}
		} else {
			showGenderFromInfo();
		}
		setTextOrDefault(idCardView, proveDetail.getIdCard());
		setTextOrDefault(ageView, proveDetail.getAge());

		// A time that starts with "1" is passed to DateUtils.formatTime with DATE_PATTERN;
		// anything else is shown as received. Discharge time and print time follow the same rule.
		if (proveDetail.getAdmissionTime().startsWith("1")) {
			setTextOrDefault(admissionView, DateUtils.formatTime(DateUtils.DATE_PATTERN, proveDetail.getAdmissionTime()));
		} else {
			setTextOrDefault(admissionView, proveDetail.getAdmissionTime());
		}
		if (proveDetail.getDischargeTime().startsWith("1")) {
			setTextOrDefault(dischargeView, DateUtils.formatTime(DateUtils.DATE_PATTERN, proveDetail.getDischargeTime()));
		} else {
			setTextOrDefault(dischargeView, proveDetail.getDischargeTime());
		}

		setTextOrDefault(departmentView, proveDetail.getDepartment());
		setTextOrDefault(doctorView, proveDetail.getDoctor());
		setTextOrDefault(hospitalView, proveDetail.getHospital());
		setTextOrDefault(wardView, proveDetail.getWard());

		setTextOrDefault(admissionDateView, proveDetail.getAdmissionDate());
		setTextOrDefault(dischargeDateView, proveDetail.getDischargeDate());

		// The diagnosis view shows the admission condition field.
		setTextOrDefault(diagnosisView, proveDetail.getAdmissionCondition());
		setTextOrDefault(treatmentView, proveDetail.getTreatment());
		setTextOrDefault(remarkView, proveDetail.getRemark());

		if (proveDetail.getPrintTime().startsWith("1")) {
			setTextOrDefault(costView, DateUtils.formatTime(DateUtils.DATE_PATTERN, proveDetail.getPrintTime()));
		} else {
			setTextOrDefault(costView, proveDetail.getPrintTime());
		}
	}

	@Override
	public void initView() {
		titleView = (TextView) findView(R.id.title_tv);
		backButton = (ImageView) findView(R.id.back_btn);

		nameView = (TextView) findView(R.id.name_text);
		idCardView = (TextView) findView(R.id.id_card_text);
		genderView = (TextView) findView(R.id.gender_text);
		ageView = (TextView) findView(R.id.tel_text);
		admissionView = (TextView) findView(R.id.admission_date_text);
		dischargeView = (TextView) findView(R.id.discharge_date_text);
		departmentView = (TextView) findView(R.id.department_text);
		doctorView = (TextView) findView(R.id.doctor_text);
		hospitalView = (TextView) findView(R.id.hospital_text);
		wardView = (TextView) findView(R.id.ward_text);
		admissionDateView = (TextView) findView(R.id.admission_time_text);
		dischargeDateView = (TextView) findView(R.id.discharge_time_text);
		diagnosisView = (TextView) findView(R.id.diagnosis_text);
		treatmentView = (TextView) findView(R.id.treatment_text);
		remarkView = (TextView) findView(R.id.remark_text);
		costView = (TextView) findView(R.id.cost_text);
	}

	@Override
	public void initData() {
		titleView.setText("出院证明");
		patientIdCard = getIntent().getStringExtra("id_card");
		proveInfo = (OutHospitalRecord) getIntent().getSerializableExtra("info");
		// Loading needs both the record and a non-empty record id; otherwise only the title is
		// shown.
		if (proveInfo != null && !StringUtils.isEmpty(proveInfo.getRecordId())) {
			loadProveData();
		}
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_prove;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
