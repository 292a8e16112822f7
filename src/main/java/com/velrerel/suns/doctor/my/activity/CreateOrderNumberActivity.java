/*
 * Builds a scheduling order for a group: the user picks a date, a hospital, a check item and a
 * list of patients, each with an hour and minute, then submits them in one request. The content of
 * each dialog is inflated once in initViews. The dialogs themselves are created lazily on first
 * show and then reused. Adding a patient starts from a fresh ScheduledPatient in currentPatient.
 * The time dialog's OK button stamps the picked hour and minute on it and appends it to
 * patientAdapter. The create icon validates the input and asks for confirmation before submitting,
 * and network results arrive through callback objects built with a reference to this activity.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.Patient;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.my.adapter.CheckItemAdapter;
import com.velrerel.suns.doctor.my.adapter.OrderListAdapter;
import com.velrerel.suns.doctor.my.adapter.PatientAdapter;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.OrderEntity;
import com.velrerel.suns.doctor.my.entity.ScheduledPatient;
import com.velrerel.suns.doctor.regist.activity.RegistSelectInfoActivity;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.PickerUtil;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CreateOrderNumberActivity extends BaseActivity {
	/**
	 * Dismissed after the delete and modify actions have acted on the row at selectedPosition.
	 */
	AlertDialog patientActionDialog;
	AlertDialog patientDialog;
	private AlertDialog timeDialog;
	AlertDialog checkItemDialog;
	/**
	 * Patient being added or edited; the time dialog's OK button writes the picked hour and minute
	 * into it and appends it to patientAdapter.
	 */
	ScheduledPatient currentPatient;
	OrderListAdapter myPatientAdapter;
	private TextView hospitalText;//排号医院
	private TextView addPatientText;//选择排号患者
	private TextView dateText;//排号日期
	private TextView titleText;
	private Button dateOkButton;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button timeOkButton;
	private ImageView backImage;
	private ImageView createImage;//创建排号
	/**
	 * Chosen date in seconds (parsed milliseconds divided by 1000); 0 means no date has been
	 * picked yet, which validateInput rejects.
	 */
	private long orderDate = 0;
	/**
	 * Page size is sent to the server as a string, unchanged.
	 */
	private String pageSize = "10";
	private View datePickerView;
	private View myPatientsView;
	private View timePickerView;
	View modifyView;
	private View checkItemView;
	private String hospitalId;
	private String groupId;
	private ListView patientListView;
	ListView checkItemListView;
	private PatientAdapter patientAdapter;
	protected ArrayList<Patient> patients;//患者名单
	TextView checkItemText;//检查项
	ArrayList<OrderEntity> orderEntities;
	private TextView emptyText;
	private View deleteView;
	private View modifyTimeView;
	CustomListView myPatientListView;
	CheckItemAdapter checkItemAdapter;
	TextView checkItemErrorText;//获取检查项错误信息
	LinearLayout checkItemLoadingLayout;
	LinearLayout checkItemErrorLayout;
	LinearLayout patientLoadingLayout;
	LinearLayout patientErrorLayout;
	TextView patientErrorText;
	Dialog loadingDialog;
	Handler handler = new OrderHandler(this);
	private RequestCallback submitCallback = new SubmitCallback(
			this);
	private RequestCallback patientListCallback = new OrderListCallback(
			this);
	/**
	 * Zero-based page of the group patient list to request next; it is reset or advanced only in
	 * setLoadMode.
	 */
	int pageIndex = 0;
	/**
	 * 0 means the next result replaces the picker list; any other value means it is appended (see
	 * refreshOrderList).
	 */
	int loadMode = 0;
	private RequestCallback checkItemCallback = new CheckItemCallback(
			this);
	
	/**
	 * Mode 0 restarts at page 0 for a refresh; any other mode advances one page for load-more. For
	 * example, after pages 0 and 1 have loaded, a load-more requests pageIndex 2. A request is
	 * sent on every call.
	 */
	private void setLoadMode(int mode){
			loadMode = mode;
			if (mode == 0) pageIndex = 0;
			else
				pageIndex++;
			loadOrders();
	}
	
	/**
	 * With a non-null patient, makes it currentPatient and preloads its stored hour and minute, so
	 * an edit starts from the saved time. With null, the picker keeps whatever it last showed.
	 */
	private void showTimeDialog(ScheduledPatient patient){
		if (timeDialog == null) {
			timeDialog = new AlertDialog.Builder(context).create();
			timeDialog.setView(timePickerView);
		}
		if (patient != null) {
			currentPatient = patient;
			timePicker.setCurrentHour(patient.getHour());
			timePicker.setCurrentMinute(patient.getMinute());
		}
		timeDialog.show();
	}
	
	/**
	 * Wraps the list in an OrderLoadingRunnable and runs it on the UI thread, where any view
	 * changes it makes must happen.
	 */
	private void finishListLoading(CustomListView listView){
		runOnUiThread(new OrderLoadingRunnable(this, listView));
	}
	
	/**
	 * Requests one page of the group's patients using the current pageIndex and pageSize; the
	 * response goes to patientListCallback. An exception thrown while sending only shows a toast
	 * asking the user to reopen the page.
	 */
	private void loadOrders(){
		try {
			MyApi.getGroupPatients(context,
					String.valueOf(pageIndex), pageSize, groupId, patientListCallback);
		}catch (Exception e) {
			showToast("获取数据失败，请重新进入此页面");
		}
	}
	
	/**
	 * Warns that the order cannot be changed once pushed; the listener receives this activity so
	 * the confirmation can lead to submitOrder.
	 */
	private void showSubmitConfirm(){
		DialogUtils.showConfirmDialog(context,
					"推送之后不能更改，是否再确认一下所填信息？",
					"已确认", new ConfirmClickListener(this));
	}
	
	/**
	 * Keeps the loading dialog in loadingDialog so that code holding this activity can close it
	 * when the response arrives.
	 */
	final void submitOrder(){
		loadingDialog = DialogUtils
				.createLoadingDialog(context, "请求数据中");
		loadingDialog.show();
		// The check item id comes from checkItemText's tag, which must hold the chosen
		// OrderEntity. validateInput only checks the text, so the tag and text must be set
		// together. Patients are sent as a JSON array string built by patientAdapter.
		MyApi.createOrderNumber(context, groupId, orderDate, hospitalId,
				((OrderEntity)checkItemText.getTag()).getId(),
				patientAdapter.toJsonArray().toString(), submitCallback);
	}
	
	/**
	 * Checks date, hospital, check item and patients in that order and shows a toast only for the
	 * first one missing. For example, with no date and no patients, only the date toast appears.
	 */
	private boolean validateInput(){
		boolean valid = false;
		if (0 == orderDate ) showToast("请选择排号日期");
		else if (TextUtils.isEmpty(hospitalId)) showToast("请选择排号医院");
		else if (TextUtils.isEmpty(checkItemText.getText())) showToast("请选择检查项");
		else if (patientAdapter.items.size() == 0) showToast("请添加排号患者");
		else valid = true;
		return valid;
	}
	
	/**
	 * The dialog is created on first use and reused after that.
	 */
	private void showCheckItemDialog(){
		if (checkItemDialog == null) {
			checkItemDialog = new AlertDialog.Builder(
					context).create();
			checkItemDialog.setView(checkItemView);
		}
		checkItemDialog.show();
		// Fetches check items only while the adapter is empty, such as on first open or after a
		// failed load; later opens reuse the loaded items.
		if (checkItemAdapter.items.size() == 0) loadCheckItems();
	}
	
	/**
	 * Shows only the loading layout while the request runs; the retry text calls this same method
	 * to try again.
	 */
	private void loadCheckItems(){
		checkItemLoadingLayout
				.setVisibility(View.VISIBLE);
		checkItemErrorLayout.setVisibility(View.GONE);
		checkItemListView.setVisibility(View.GONE);
		checkItemErrorText.setVisibility(View.GONE);
		MyApi.getCheckItems(context, checkItemCallback);
	}
	
	/**
	 * Keeps the empty hint in step with patientAdapter and is called after every add and delete.
	 */
	private void updateEmptyHint(){
		if (patientAdapter.items.size() == 0) emptyText
				.setVisibility(View.VISIBLE);
		else emptyText.setVisibility(View.GONE);
	}
	
	/**
	 * When the group list is empty, hides the list, loading and error-text views, shows the error
	 * layout and requests page 0 before showing the dialog. A non-empty list is shown as already
	 * loaded.
	 */
	private void showPatientPicker(){
		if (patientDialog == null) {
			patientDialog = new AlertDialog.Builder(
					context).create();
			patientDialog.setView(myPatientsView);
		}
		if (myPatientAdapter.items.size() == 0) {
			myPatientListView.setVisibility(View.GONE);
			patientLoadingLayout.setVisibility(View.GONE);
			patientErrorText.setVisibility(View.GONE);
			patientErrorLayout.setVisibility(View.VISIBLE);
			setLoadMode(0);
		}
		patientDialog.show();

	}
	
	/**
	 * Limits the picker to the range from tomorrow through the same day next year. The range is
	 * recomputed on each open, so it follows the current clock.
	 */
	private void showDatePicker(){
		Calendar c = Calendar.getInstance();
		long now = new Date().getTime();
		c.setTime(new Date(now));
		c.add(Calendar.YEAR, 1);
		datePicker.setMaxDate(c.getTimeInMillis());
		// The calendar is reset to now because the previous add moved it a year ahead; without
		// this, the minimum date would be a year and a day away.
		c.setTime(new Date(now));
		c.add(Calendar.DATE, 1);
		datePicker.setMinDate(c.getTimeInMillis());
		if (dateDialog == null) {
			dateDialog = new AlertDialog.Builder(
					context).create();
			dateDialog.setView(datePickerView);
		}
		dateDialog.show();
	}

	/**
	 * Dialog content views are inflated without a parent so the lazily created dialogs can take
	 * them through setView; their children are looked up here once.
	 */
	@Override
	public void initViews() {
		datePickerView = View.inflate(context,
				R.layout.dialog_date_picker, null);
		myPatientsView = View.inflate(context,
				R.layout.dialog_my_patients, null);
		timePickerView = View.inflate(context,
				R.layout.dialog_timepicker, null);
		modifyView = View.inflate(context,
				R.layout.dialog_timepicker_modify, null);
		checkItemView = View.inflate(context,
				R.layout.dialog_checkitem, null);
		timePicker = (TimePicker) timePickerView
				.findViewById(R.id.time_picker);
		timeOkButton = (Button) timePickerView
				.findViewById(R.id.btn_time_ok);
		deleteView = modifyView.findViewById(R.id.tv_delete);
		modifyTimeView = modifyView.findViewById(R.id.tv_modify);
		checkItemListView = (ListView) checkItemView
				.findViewById(R.id.lv_dialog_checkitem);
		checkItemLoadingLayout = (LinearLayout) checkItemView
				.findViewById(R.id.ll_dialog_check_item_loading);
		checkItemErrorLayout = (LinearLayout) checkItemView
				.findViewById(R.id.ll_dialog_check_item_error);
		checkItemErrorText = (TextView) checkItemView
				.findViewById(R.id.tv_dialog_check_item_errorinfo);
		checkItemRetryText = (TextView) checkItemView
				.findViewById(R.id.tv_dialog_check_item_retry);
		// These views belong to the activity's own layout (rootView), not to a dialog.
		createImage = (ImageView) rootView.findViewById(R.id.iv_create);
		patientLoadingLayout = (LinearLayout) myPatientsView
				.findViewById(R.id.ll_mypatients_loading);
		patientErrorLayout = (LinearLayout) myPatientsView
				.findViewById(R.id.ll_mypatients_error);
		backImage = (ImageView) rootView.findViewById(R.id.iv_back_left);
		titleText = (TextView) rootView.findViewById(R.id.tv_title_bar_title);
		checkItemText = (TextView) rootView.findViewById(R.id.cn_order_item);
		emptyText = (TextView) rootView.findViewById(R.id.tv_create_order_empty);
		addPatientText = (TextView) rootView.findViewById(R.id.tv_create_order_add);
		dateText = (TextView) rootView.findViewById(R.id.cn_order_date);
		hospitalText = (TextView) rootView.findViewById(R.id.cn_order_hospital);
		patientErrorText = (TextView) myPatientsView
				.findViewById(R.id.tv_my_patients_error);
		patientRetryText = (TextView) myPatientsView
				.findViewById(R.id.tv_my_patient_retry);
		dateOkButton = (Button) datePickerView.findViewById(R.id.btn_date_ok);
		datePicker = (DatePicker) datePickerView.findViewById(R.id.date_picker);
		patientListView = (ListView) rootView.findViewById(R.id.lv_create_order);
		myPatientListView = (CustomListView) myPatientsView
				.findViewById(R.id.lv_doctor_list);
		// Both pickers get white text to match the dialog layouts.
		PickerUtil.setPickerColor(context, timePicker,
				getResources().getColor(R.color.text_white));
		PickerUtil.setPickerColor(context, datePicker,
				getResources().getColor(R.color.text_white));
		// myPatientAdapter backs the group list in the picker dialog, patientAdapter holds the
		// patients chosen for this order, and checkItemAdapter holds the check items.
		myPatientAdapter = new OrderListAdapter(context);
		patientAdapter = new PatientAdapter(context);
		checkItemAdapter = new CheckItemAdapter(context);
		checkItemListView.setAdapter(checkItemAdapter);
		patientListView.setAdapter(patientAdapter);
		myPatientListView.setAdapter(myPatientAdapter);
	}

	/**
	 * groupId comes from the intent extra "groupId". The hospital defaults to the logged-in user's
	 * hospital, which the user can replace through onActivityResult.
	 */
	@Override
	public void initData() {
		groupId = getIntent().getStringExtra("groupId");
		createImage.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_create_number));
		titleText.setText("新建排号");
		// Requires the session to have a user with hospital info; the id is sent on submit and the
		// name is only displayed.
		hospitalId = UserSession.getInstance(context).getUser()
				.getHospitalInfo().getId();
		hospitalText.setText(UserSession.getInstance(context).getUser()
				.getHospitalInfo().getName());
	}

	@Override
	public void initListeners() {
		patientRetryText.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		checkItemRetryText.setOnClickListener(this);
		modifyTimeView.setOnClickListener(this);
		timeOkButton.setOnClickListener(this);
		createImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
		dateOkButton.setOnClickListener(this);
		addPatientText.setOnClickListener(this);
		checkItemText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		hospitalText.setOnClickListener(this);
		myPatientListView
				.setOnRefreshListener(new OrderRefreshListener(
						this));
		myPatientListView
				.setOnLoadListener(new OrderLoadListener(this));
		myPatientListView
				.setOnItemClickListener(new OrderItemClickListener(
						this));
		patientListView
				.setOnItemClickListener(new PatientItemClickListener(
						this));
		checkItemListView
				.setOnItemClickListener(new CheckItemItemClickListener(
						this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_create_order_number;
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * loadMode 0 clears the picker list first so a refresh replaces it; otherwise the new page is
	 * appended. patients must hold the latest page, and an empty page adds nothing.
	 */
	protected void refreshOrderList(){
		if (loadMode == 0) myPatientAdapter.items.clear();
		myPatientAdapter.items.addAll(patients);
		myPatientAdapter.notifyDataSetChanged();
	}

	/**
	 * Retry controls inside the check-item and patient dialogs; both are handled in onClick.
	 */
	private TextView checkItemRetryText;

	private TextView patientRetryText;

	/**
	 * Accepts the hospital picker result only for request code 21, and only when province id, city
	 * id, hospital id and name are all non-empty; otherwise the previous hospital stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == 21) {
			Bundle b = data.getExtras();
			String bProvinceId = b
					.getString("provinceId");
			String bCityId = b
					.getString("cityId");
			String bHosId = b
					.getString("itemId");
			String bHosName = b
					.getString("itemName");
			// 获取内容显示在主页面，如果没有获得返回
			if (!TextUtils.isEmpty(bProvinceId)
					&& !TextUtils.isEmpty(bCityId)
					&& !TextUtils.isEmpty(bHosId)
					&& !TextUtils.isEmpty(bHosName)) {
				hospitalText.setText(bHosName);
				hospitalId = bHosId;
			}
		}
	}

	/**
	 * One click handler serves the activity's views and the views inside every dialog, dispatching
	 * on the view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Retry repeats the same view setup as opening an empty picker, then reloads from page 0.
		case R.id.tv_my_patient_retry:
			myPatientListView.setVisibility(View.GONE);
			patientLoadingLayout.setVisibility(View.GONE);
			patientErrorText.setVisibility(View.GONE);
			patientErrorLayout.setVisibility(View.VISIBLE);
			setLoadMode(0);
			break;
		case R.id.iv_create:
			if (validateInput()) showSubmitConfirm();
			break;
		case R.id.iv_back_left:
			finish();
			break;
		// A fresh ScheduledPatient for each add, so adding never edits a patient already in the
		// list.
		case R.id.tv_create_order_add:
			currentPatient = new ScheduledPatient();
			showPatientPicker();
			break;
		case R.id.cn_order_item:
			showCheckItemDialog();
			break;
		case R.id.tv_dialog_check_item_retry:
			loadCheckItems();
			break;
		// Request code 21 is sent both as the result code and in the extras map, matching the
		// check in onActivityResult.
		case R.id.cn_order_hospital:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("requestCode",
					String.valueOf(21));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistSelectInfoActivity.class,
					map, 21);
			break;
		case R.id.cn_order_date:
			showDatePicker();
			break;
		case R.id.btn_date_ok:
			dateDialog.dismiss();
			// DatePicker months are zero-based, hence the +1. The same text is shown to the user
			// and parsed back with the matching pattern.
			String ymd = String.format(
					"%d年%s月%s日", datePicker
							.getYear(),
					TimeHelper
							.getTimeString2Int(datePicker
									.getMonth() + 1),
					TimeHelper
							.getTimeString2Int(datePicker
									.getDayOfMonth()));
			// Stored in seconds because the parsed milliseconds are divided by 1000.
			orderDate = DateUtils
					.parseToMillis(ymd,
							"yyyy年MM月dd日") / 1000;
			dateText.setText(ymd);
			break;
		// Copies the picker's hour and minute into currentPatient, appends it, then refreshes the
		// empty hint.
		case R.id.btn_time_ok:
			timeDialog.dismiss();
			currentPatient.setHour(timePicker
					.getCurrentHour());
			currentPatient
					.setMinute(timePicker
							.getCurrentMinute());
			patientAdapter.addPatient(currentPatient);
			updateEmptyHint();
			break;
		// selectedPosition must index an existing row of patientAdapter.items when this runs; an
		// out-of-range value makes remove or get throw.
		case R.id.tv_delete:
			patientAdapter.items
					.remove(selectedPosition);
			patientAdapter
					.notifyDataSetChanged();
			patientActionDialog.dismiss();
			updateEmptyHint();
			break;
		case R.id.tv_modify:
			showTimeDialog(patientAdapter.items
					.get(selectedPosition));
			patientActionDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily in showDatePicker; btn_date_ok lives inside this dialog, so by the time it is
	 * clicked the dialog already exists.
	 */
	private AlertDialog dateDialog;
	/**
	 * Row of patientAdapter targeted by the delete and modify actions; starts at 0.
	 */
	int selectedPosition = 0;

}
