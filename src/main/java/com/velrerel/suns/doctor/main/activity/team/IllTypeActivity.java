/*
 * Lets the user pick categories from a list loaded from the server, with a select-all toggle, and
 * hands the whole list back to the caller. initData reads a list the caller passed under
 * "infoList" into savedItems, then requests categories through TeamApi.loadCategories with this
 * activity as the RequestCallback. onResponse parses the JSON into typeItems and posts message
 * 1000 to the handler, and restoreSelection can copy the saved checks onto the new list. Each call
 * to finish, including the back button, stores typeItems as the result with result code 10.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.activity.team.adapter.SelectableCategoryAdapter;
import com.velrerel.suns.doctor.main.activity.team.model.SelectableCategory;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class IllTypeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RequestCallback {
	private Dialog loadingDialog;
	private TextView titleText;
	private ImageView backButton;
	private ListView listView;
	private LinearLayout selectAllLayout;
	private ArrayList<SelectableCategory> savedItems;
	private ArrayList<SelectableCategory> typeItems;
	SelectableCategoryAdapter adapter;
	@SuppressLint("HandlerLeak")
	private Handler handler = new TypeHandler(this);

	/**
	 * Applies one state to the select-all view and to every item, then redraws the list from the
	 * updated items.
	 */
	private void setAllSelected(boolean selected) {
		selectAllLayout.setSelected(selected);
		for (int i = 0; i < typeItems.size(); i++) {
			typeItems.get(i).setSelected(selected);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Saved entries are matched to typeItems by position, so the saved list must have the same
	 * order, and no checked entry may sit beyond the end of typeItems. A status of "1" on any
	 * saved entry turns select-all on.
	 */
	final void restoreSelection() {
		if (savedItems == null || savedItems.size() == 0) {
			return;
		}
		for (int i = 0; i < savedItems.size(); i++) {
			if (savedItems.get(i).getStatus().equals("1")) {
				selectAllLayout.setSelected(true);
			}
			if (savedItems.get(i).isChecked()) {
				typeItems.get(i).setSelected(true);
			}
		}
	}

	/**
	 * The whole list goes back, selected and unselected items alike, under result code 10 rather
	 * than RESULT_OK, so the caller has to check for 10.
	 */
	private void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("infoList", typeItems);
		setResult(10, intent);
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.common_back_btn);
		titleText = (TextView) findViewById(R.id.common_title_text);
		selectAllLayout = (LinearLayout) findViewById(R.id.all_select);
		listView = (ListView) findViewById(R.id.illtype_listview);
	}

	/**
	 * The loading dialog is dismissed first so it closes on every outcome. If "code" cannot be
	 * read, a toast is shown and the list stays unchanged. Only code "1" is treated as success,
	 * and typeItems is cleared before it is filled so that a repeated response does not duplicate
	 * entries.
	 */
	@Override
	public void onResponse(String response) {
		loadingDialog.dismiss();
		String code;
		try {
			code = JsonUtils.getString(response, "code");
		} catch (Exception e) {
			Toast.makeText(this, "访问服务器失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (code.equals("1")) {
			String data = JsonUtils.getString(response, "data");
			ArrayList<JSONObject> jsonItems = JsonUtils.toJsonList(data);
			SelectableCategory info;
			typeItems.clear();
			for (int i = 0; i < jsonItems.size(); i++) {
				info = new SelectableCategory(jsonItems.get(i));
				typeItems.add(info);
			}
			handler.sendEmptyMessage(1000);
		} else {
			Toast.makeText(this, "获取列表失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initData() {
		titleText.setText("专业类型");
		// May be null when the caller passes no list; restoreSelection returns early on null or
		// empty.
		savedItems = (ArrayList<SelectableCategory>) getIntent()
				.getSerializableExtra("infoList");
		if (typeItems == null) {
			typeItems = new ArrayList<SelectableCategory>();
		}
		// The adapter holds the same typeItems list, so the entries filled in by onResponse appear
		// once the adapter is notified.
		adapter = new SelectableCategoryAdapter(context, typeItems, null);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The server is asked only while the list is empty.
		if (typeItems.size() == 0) {
			loadingDialog = DialogUtils.createLoadingDialog(this, "加载数据中");
			loadingDialog.show();
			TeamApi.loadCategories(context, "1", this);
		}
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_illtype;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Overriding finish means every exit that goes through it, including the system back key, sets
	 * the result first.
	 */
	@Override
	public void finish() {
		saveResult();
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_back_btn:
			finish();
			break;
		case R.id.all_select:
			setAllSelected(!selectAllLayout.isSelected());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The item index comes from the tag on the check view, not from the position argument. After
	 * the toggle, any unchecked item turns select-all off, and only a full pass over all checked
	 * items turns it on. Example: with 3 items all checked, the loop reaches i = 2 and sets it.
	 * With an empty list the loop never runs and select-all stays as it was.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		View holder = view.findViewById(R.id.select_check);
		int index = (Integer) holder.getTag();
		holder.setSelected(!holder.isSelected());
		typeItems.get(index).setSelected(holder.isSelected());
		for (int i = 0; i < typeItems.size(); i++) {
			if (typeItems.get(i).isChecked() == false) {
				selectAllLayout.setSelected(false);
				break;
			} else {
				if (i == typeItems.size() - 1) {
					selectAllLayout.setSelected(true);
				}
			}
		}
		Log.i("", "---oclick");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IllTypeActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IllTypeActivity");
		MobclickAgent.onResume(this);
	}
}
