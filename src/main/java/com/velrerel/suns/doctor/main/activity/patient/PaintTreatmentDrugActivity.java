/*
 * Lists a patient's treatment records of one kind, paged from the server. initData reads the
 * patient id, type name, type code and type id from the Intent, attaches one of three adapters by
 * type, and loads the first page. requestData calls one of two endpoints with pageCount and a page
 * size of 10, passing requestCallback. refreshList converts the JSON objects in dataList into the
 * adapter's item type. UI work from other threads goes through runOnUiThread.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.adapter.DrugListAdapter;
import com.velrerel.suns.doctor.main.adapter.OperationListAdapter;
import com.velrerel.suns.doctor.main.adapter.OtherListAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.main.model.DrugItem;
import com.velrerel.suns.doctor.main.model.OperationItem;
import com.velrerel.suns.doctor.main.model.OtherItem;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 疼痛治疗、手术及其他治疗记录列表
 */
public class PaintTreatmentDrugActivity extends BaseActivity {
	CustomListView listView;

	// titlebar
	private ImageView backButton;
	private TextView titleView;

	DrugListAdapter drugAdapter;
	OperationListAdapter operationAdapter;
	OtherListAdapter otherAdapter;

	Dialog loadingDialog;
	String treatmentType;
	private String patientId;
	private String typeId;
	/**
	 * currentPage holds the last page argument given to setPageAndLoad, while pageCount is the
	 * number actually sent to the server.
	 */
	int currentPage = 0;
	int pageCount = 0;
	private String pageSize = "10";
	ArrayList<JSONObject> dataList;
	Handler handler = new DrugHandler(this);

	@Override
	public void initViews() {
		listView = (CustomListView) rootView.findViewById(R.id.list);
		backButton = (ImageView) rootView.findViewById(R.id.back_bt);
		titleView = (TextView) rootView.findViewById(R.id.title_tv);
	}

	@Override
	public void initData() {
		patientId = getIntent().getStringExtra("patientId");
		String typeName = getIntent().getStringExtra("typeName");
		treatmentType = getIntent().getStringExtra("type");
		typeId = getIntent().getStringExtra("typeId");
		titleView.setText(typeName);
		drugAdapter = new DrugListAdapter(context);
		operationAdapter = new OperationListAdapter(context);
		otherAdapter = new OtherListAdapter(context);
		// treatmentType picks the adapter: "PainTreatment" uses the drug list,
		// "treatment_operation" the operation list, and any other value the generic list. A null
		// "type" extra throws NullPointerException here.
		if (treatmentType.equals("PainTreatment")) {
			listView.setAdapter(drugAdapter);
		} else if(treatmentType.equals("treatment_operation")){
			listView.setAdapter(operationAdapter);
		}else{
			listView.setAdapter(otherAdapter);
		}
		setPageAndLoad(0);
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		// The list's load and refresh listeners each hold this activity.
		listView.setOnLoadListener(new DrugLoadListener(this));
		listView.setOnRefreshListener(new DrugRefreshListener(this));
	}

	@Override
	public int getLayoutId() {
		return 2130903110;
	}

	/**
	 * Page 0 resets pageCount to 0; any other page adds one to it instead of using the argument.
	 * For example, calls with 0, 1, 1 send page numbers 0, 1, 2.
	 */
	private void setPageAndLoad(int page) {
		currentPage = page;
		if (currentPage == 0) {
			pageCount = 0;
		} else {
			pageCount++;
		}
		requestData();
	}

	// 发送消息给UI，并让UI刷新数据
	private void runSetAdapter(CustomListView list) {
		// The list refresh is posted to the UI thread, so it can be called from a request callback
		// thread.
		runOnUiThread(new ListRefreshTask(this, list));
	}

	public void showMessage(String msg) {
		// The toast is posted to the UI thread for the same reason as runSetAdapter.
		runOnUiThread(new ToastTask(this, msg));
	}

	protected void refreshList() {
		// Acts only when currentPage is 0. It clears the adapter matching treatmentType, wraps
		// each JSONObject in dataList in that adapter's item class, appends the results and calls
		// notifyDataSetChanged. dataList must be non-null by then.
		if (currentPage == 0) {
			if (treatmentType.equals("PainTreatment")) {
				if (currentPage == 0) {
					drugAdapter.items.clear();
				}
				ArrayList<DrugItem> newItems = new ArrayList<DrugItem>();
				for (int i = 0; i < dataList.size(); i++) {
					newItems.add(new DrugItem(dataList.get(i)));
				}
				drugAdapter.items.addAll(newItems);
				drugAdapter.notifyDataSetChanged();
			} else if(treatmentType.equals("treatment_operation")){
				if (currentPage == 0) {
					operationAdapter.items.clear();
				}
				ArrayList<OperationItem> newItems = new ArrayList<OperationItem>();
				for (int i = 0; i < dataList.size(); i++) {
					newItems.add(new OperationItem(dataList.get(i)));
				}
				operationAdapter.items.addAll(newItems);
				operationAdapter.notifyDataSetChanged();
			}else{
				if (currentPage == 0) {
					otherAdapter.items.clear();
				}
				ArrayList<OtherItem> newItems = new ArrayList<OtherItem>();
				for (int i = 0; i < dataList.size(); i++) {
					newItems.add(new OtherItem(dataList.get(i)));
				}
				otherAdapter.items.addAll(newItems);
				otherAdapter.notifyDataSetChanged();
			}
		}
	}

	private void requestData() {
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// Only "PainTreatment" has its own endpoint; operation and other types share
		// getTreatmentList, and both calls send typeId.
		if (treatmentType.equals("PainTreatment")) {
			TeamApi.getPainTreatmentList(context, patientId, typeId,
					String.valueOf(pageCount), pageSize, requestCallback);
		} else {
			TeamApi.getTreatmentList(context, patientId, typeId, String.valueOf(pageCount), pageSize,
					requestCallback);
		}
	}

	/**
	 * Field initializers run during construction, so this callback exists before initData can call
	 * requestData, even though it is declared below that method.
	 */
	private RequestCallback requestCallback = new DrugRequestCallback(this);

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View view) {
		// Only the back button id is handled; other clicks routed here do nothing.
		switch (view.getId()) {
		case R.id.back_bt:
			finish();
			break;
		}
	}
}
