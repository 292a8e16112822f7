/*
 * Edits a time-based recovery plan: a title plus a list of timed tasks (hour, minute, text) held
 * in adapter.planItems. initData either starts empty or loads an existing plan from the "planInfo"
 * extra, decoding its content as a JSON array; a team plan is converted to MyRecoveryPlanInfo and
 * shown read-only. A single dialog built around addPlanView adds, edits or deletes tasks, with
 * currentPosition and isModify recording which item it is for. Saving validates the input, encodes
 * the tasks to JSON and sends an update or create request, and the callback reports back through
 * mHandler.
 */
package com.velrerel.suns.doctor.main.activity.patient.plan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.MyRecoveryPlanInfo;
import com.velrerel.suns.doctor.entity.TeamRecoveryPlanInfo;
import com.velrerel.suns.doctor.entity.TimePlanInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.TimePlanListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.PickerUtil;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimePlanActivity extends BaseActivity {

	/**
	 * Message codes for mHandler; they share their numbers with the plan-type constants in
	 * RecoveryPlanAddActivity but are unrelated to them.
	 */
	private static final int SAVE_PLAN_RESULT_FAIL = 1001;
	private static final int SAVE_PLAN_RESULT_SUCCESS = 1002;
	
	private ImageView iv_title_back;
	private LinearLayout ll_title_right_btn;
	private TextView tv_title_title, tv_title_right_btn;
	private EditText etPlanTitle;
	private Button btnAddPlan;
	private ListView lvPlanList;
	private TimePicker tpTime;

	/**
	 * Dialog content inflated once in iniView; the time picker, the dialog buttons and the task
	 * text field live here, not in the activity layout.
	 */
	private View addPlanView;
	private Button btnCancel, btnSure, btnDelete;
	private EditText etPlanItemContent;
	private TimePlanListAdapter adapter;
	private UserInfo userInfo;
	private MyRecoveryPlanInfo planInfo;
	private String titleStr;
	
	private AlertDialog alertDialog;
	private Dialog loadingDialog;
	private TextView tvHourPick;
	
	/**
	 * currentPosition indexes planItems for the task being edited and matters only while isModify
	 * is true. canEdit stays true for new plans.
	 */
	private int currentPosition = 0;
	private boolean isModify = false,canEdit = true;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * save results posted from savePlanCallBack are handled there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SAVE_PLAN_RESULT_FAIL:
				showMsg("保存失败，请稍后再试");
				break;
			case SAVE_PLAN_RESULT_SUCCESS:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("保存计划成功!");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closes the editor only after the user acknowledges the success message.
						finish();
					}
				});
				builder.create().show();
				break;
			}
		};
	};

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_time_plan;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void iniView() {
		addPlanView = View.inflate(context, R.layout.add_time_plan_view, null);

		iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
		ll_title_right_btn = (LinearLayout) parentView.findViewById(R.id.ll_title_right_btn);
		tv_title_title = (TextView) parentView.findViewById(R.id.tv_title_title);
		tv_title_right_btn = (TextView) parentView.findViewById(R.id.tv_title_right_btn);
		tpTime = (TimePicker) addPlanView.findViewById(R.id.np_time);
		btnCancel = (Button) addPlanView.findViewById(R.id.btn_cancel);
		btnSure = (Button) addPlanView.findViewById(R.id.btn_sure);
		btnDelete = (Button) addPlanView.findViewById(R.id.btn_delete);
		etPlanItemContent = (EditText) addPlanView.findViewById(R.id.et_plan_item_content);
		etPlanTitle = (EditText) parentView.findViewById(R.id.et_plan_title);
		lvPlanList = (ListView) parentView.findViewById(R.id.lv_plan_list);
		btnAddPlan = (Button) parentView.findViewById(R.id.btn_add_plan);

		lvPlanList.setItemsCanFocus(false);
	}

	@Override
	public void initData() {
		adapter = new TimePlanListAdapter(context);
		Bundle extras = getIntent().getExtras();
		// Both checks are needed: getExtras returns null when the intent carries no extras, and a
		// plan is present only when an existing one is opened.
		if (extras != null && extras.getSerializable("planInfo") != null) {
			// getBoolean defaults to false, so an intent carrying planInfo but no canEdit opens
			// read-only and casts the extra to TeamRecoveryPlanInfo.
			canEdit = extras.getBoolean("canEdit");
			if(!canEdit){
				TeamRecoveryPlanInfo planInfoTeam = (TeamRecoveryPlanInfo) extras.getSerializable("planInfo");
				// The return value is ignored; the call sets this.planInfo, which the title line
				// below depends on.
				TeamPlanToMyPlan(planInfoTeam);	
				setCanNotEdit();
			}else{
				this.planInfo = (MyRecoveryPlanInfo) extras.getSerializable("planInfo");
			}
			etPlanTitle.setText(planInfo.getTitle());
			String content;
			content = planInfo.getContent();
			// On a JSONException, tasks parsed before the bad element stay in the list unsorted,
			// because itemOrderByTime is skipped.
			try {
				JSONArray jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					adapter.planItems.add(new TimePlanInfo(jsonArray.getJSONObject(i)));
				}
				adapter.itemOrderByTime();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		tv_title_title.setText("时效计划");
		if(canEdit){
			tv_title_right_btn.setText("保存");
		}
		userInfo = UserHelper.getUserInfo(context);
		PickerUtil.setDatePickerDividerColor(context, tpTime, getResources().getColor(R.color.app_base_color));
		lvPlanList.setAdapter(adapter);
	}
	
	/**
	 * Hides the keyboard, locks the title and removes the add and save controls; row clicks are
	 * kept out separately by the canEdit check in initListener.
	 */
	private void setCanNotEdit() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		etPlanTitle.setEnabled(false);
		btnAddPlan.setVisibility(View.INVISIBLE);
		tv_title_right_btn.setEnabled(false);
		tv_title_right_btn.setVisibility(View.GONE);
	}

	/**
	 * Copies each field into a new MyRecoveryPlanInfo and stores it in planInfo, so the rest of
	 * the screen handles both plan kinds alike.
	 */
	private MyRecoveryPlanInfo TeamPlanToMyPlan(TeamRecoveryPlanInfo planInfo) {
		this.planInfo = new MyRecoveryPlanInfo(planInfo.getId(), planInfo.getTitle(), planInfo.getAbstracts(), planInfo.getContent(), planInfo.getAdd_time(), planInfo.getStatus(), planInfo.getType(), planInfo.getDuser_id(), planInfo.getComplete_status(), planInfo.getImg(), planInfo.getTime(), planInfo.getTeam_id());
		return this.planInfo;
	}
	
	@Override
	public void initListener() {
		iv_title_back.setOnClickListener(this);
		// canEdit is read here, so read-only mode only affects the listeners if initData has
		// already set it.
		if(canEdit){
			ll_title_right_btn.setOnClickListener(this);
		}
		btnAddPlan.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		if(canEdit){
		lvPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is ignored and every other row maps one place back in planItems; tapping
				// row 3 edits planItems[2].
				if (position > 0) {
					showAddPlanDialog(adapter.planItems.get(position - 1), position - 1);
				}
			}
		});
		}
		// Keeps the dialog's confirm button in step with whether the task text is empty.
		etPlanItemContent.addTextChangedListener(new TextContentChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.btn_add_plan:
			showAddPlanDialog(null, 0);
			break;
		case R.id.btn_cancel:
			alertDialog.dismiss();
			break;
		case R.id.btn_sure:
			alertDialog.dismiss();
			TimePlanInfo planItemInfo = new TimePlanInfo(tpTime.getCurrentHour(), tpTime.getCurrentMinute(), etPlanItemContent.getText().toString());
			// isModify and currentPosition come from the last showAddPlanDialog call: an edit
			// replaces the item in place, a new task is appended, and the sort below moves it to
			// its time slot.
			if (isModify) {
				adapter.planItems.set(currentPosition, planItemInfo);
			} else {
				adapter.planItems.add(planItemInfo);
			}
			adapter.notifyDataSetChanged();
			adapter.itemOrderByTime();
			// Selecting an index equal to the list size scrolls the list to its end.
			lvPlanList.setSelection(adapter.planItems.size());
			break;
		case R.id.btn_delete:
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle("提示");
			ab.setMessage("是否删除该条任务？");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// currentPosition is valid here because the delete button is visible only when
					// the dialog was opened for an existing item.
					adapter.planItems.remove(currentPosition);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ab.show();

			break;
		case R.id.ll_title_right_btn:
			// validateData also stores the title in titleStr, which both requests below read, so
			// it must run first.
			if (validateData()) {
				loadingDialog = DialogUtils.createLoadingDialog(context, "保存数据中");
				loadingDialog.show();
				// A plan loaded from the extras keeps its id and is updated; with no planInfo a
				// new plan is created. Both paths share savePlanCallBack.
				if (planInfo != null) {
					RequestData.requestUpdateRecoveryPlan(context, planInfo.getId(), userInfo.getId(), titleStr, "0", getJsonArrayContent(), savePlanCallBack);
				} else {
					RequestData.requestSaveRecoveryPlan(context, userInfo.getId(), titleStr, "0", getJsonArrayContent(), savePlanCallBack);
				}
			}
			break;
		}
	}

	/**
	 * Builds one JSON object per task, in list order, with the keys "hour", "minute" and
	 * "content"; a task at 8:30 reading "walk" becomes an object with hour 8, minute 30 and
	 * content "walk".
	 */
	private String getJsonArrayContent() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < adapter.planItems.size(); i++) {
			JSONObject object = new JSONObject();
			TimePlanInfo planItemInfo = adapter.planItems.get(i);
			try {
				object.put("hour", planItemInfo.getHour());
				object.put("minute", planItemInfo.getMinute());
				object.put("content", planItemInfo.getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			jsonArray.put(object);
		}
		return jsonArray.toString();
	}

	/**
	 * Returns true only when the title is non-empty and at least one task exists; the title is
	 * checked first, so when both are missing only the title message is shown.
	 */
	private boolean validateData() {
		boolean b = false;
		titleStr = etPlanTitle.getText().toString();

		if (TextUtils.isEmpty(titleStr)) {
			showMsg("请填写计划标题");
		} else if (adapter.planItems.size() == 0) {
			showMsg("请添加计划任务");
		} else {
			b = true;
		}
		return b;
	}

	private void showAddPlanDialog(TimePlanInfo itemInfo, int position) {

		// The dialog is created once and reused, so the views in addPlanView keep their last
		// values between openings.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setView(addPlanView);
		}

		if (itemInfo != null) {
			btnDelete.setVisibility(View.VISIBLE);
			currentPosition = position;
			isModify = true;
			tpTime.setCurrentHour(itemInfo.getHour());
			tpTime.setCurrentMinute(itemInfo.getMinute());
			etPlanItemContent.setText(itemInfo.getContent());
		} else {
			// The text is cleared but the time picker is not reset, so a new task starts at the
			// time the picker last showed.
			btnDelete.setVisibility(View.GONE);
			isModify = false;
			etPlanItemContent.setText("");
		}

		alertDialog.show();

	}

	/**
	 * Wraps the toast in runOnUiThread so the save callback can call it from whatever thread it
	 * runs on.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private HttpUtils.CallBack savePlanCallBack = new HttpUtils.CallBack() {
		// Dismisses the loading dialog first so it closes on every outcome. A result that
		// JsonUtils cannot read is reported as a connection failure; a "code" of "1" counts as
		// success and any other value as a save failure.
		public void onRequestComplete(String result) {
			loadingDialog.dismiss();
			String code;
			try {
				code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showMsg("连接服务器失败");
				return;
			}
			if (code.equals("1")) {
				mHandler.sendEmptyMessage(SAVE_PLAN_RESULT_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(SAVE_PLAN_RESULT_FAIL);
			}
		};
	};
	
	private class TextContentChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// With empty task text the confirm button is disabled, so a task cannot be confirmed
			// without content.
			if (TextUtils.isEmpty(s.toString())) {
				btnSure.setEnabled(false);
			} else {
				btnSure.setEnabled(true);
			}
		}
	}

}
