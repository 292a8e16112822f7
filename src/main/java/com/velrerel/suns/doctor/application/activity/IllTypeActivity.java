/*
 * Screen that loads disease categories from the server and returns the chosen one to its caller.
 * initData shows a loading dialog and sends the request. onRequestComplete parses the reply into
 * illTypes, puts an "all" entry with an empty id at the front, and builds one row view per entry
 * for the adapter, which initListener creates. A tap sends the row text as "type" and the entry id
 * as "typeId" with result code 10, then closes the screen.
 */
package com.velrerel.suns.doctor.application.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils.CallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IllTypeActivity extends BaseActivity implements
		OnItemClickListener, CallBack {
	private ListView ill_type_lv;// 疾病类别列表
	private MyListViewAdapter listViewAdapter;// 疾病类别适配器
	private ImageButton regist_perfect_ill_type_back;// 返回按钮
	/**
	 * This field hides BaseActivity.loadingDialog, so showLoading() and hideLoading() do not
	 * affect this dialog.
	 */
	private Dialog loadingDialog;
	private ArrayList<JSONObject> illTypes;// 疾病类别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IllTypeActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IllTypeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_patient_ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		TextView ill_type_item_tv = (TextView) arg1
				.findViewById(R.id.ill_type_item_tv);
		String ill_type_id = null;
		try {

			// Rows are built in illTypes order, so the tapped position indexes the same entry; the
			// "全部" row at position 0 gives an empty typeId.
			ill_type_id = (String) illTypes.get(arg2).get("id");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("type", ill_type_item_tv.getText());
		intent.putExtra("typeId", ill_type_id);
		// The caller has to check for result code 10 before reading type and typeId.
		setResult(10, intent);

		finish();
	}

	@Override
	public void onRequestComplete(String response) {
		// The dialog is dismissed before parsing, so it also closes on the failure paths below.
		loadingDialog.dismiss();
		String DATA;
		try {
			// 获取返回码
			DATA = JsonUtils.getValueForKey(response, "code");

		} catch (Exception e) {
			Toast.makeText(IllTypeActivity.this, "访问服务器失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 返回码为1 表示 成功
		if (DATA.equals("1")) {
			String data = JsonUtils.getValueForKey(response, "data");
			// 将data解析为列表
			illTypes = JsonUtils.getStringFromJsonArray(data);
			JSONObject object = new JSONObject();
			try {
				object.put("title", "全部");
				object.put("id", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Inserting at index 0 keeps the "全部" entry at the top, ahead of the server's
			// categories.
			illTypes.add(0, object);
			addToListView();
		} else {
			showToast("获取列表失败");
		}
	}

	private void addToListView() {
		// Every entry gets its own inflated row up front, and the adapter hands these rows back
		// unchanged instead of recycling views.
		final ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < illTypes.size(); i++) {
			View view = View.inflate(IllTypeActivity.this,
					R.layout.ill_type_list_item, null);
			TextView ill_type_item_tv = (TextView) view
					.findViewById(R.id.ill_type_item_tv);
			try {
				ill_type_item_tv.setText(illTypes.get(i).getString("title"));
				views.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		update(views);
	}

	private void update(final ArrayList<View> views) {

		// The adapter's list is swapped and notified inside runOnUiThread, so the ListView sees
		// the change only on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listViewAdapter.views.clear();
				listViewAdapter.views.addAll(views);
				listViewAdapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void iniView() {
		ill_type_lv = (ListView) findViewById(R.id.ill_type_lv);
		regist_perfect_ill_type_back = (ImageButton) findViewById(R.id.query_patient_ibtn_back);

	}

	@Override
	public void initListener() {
		regist_perfect_ill_type_back.setOnClickListener(this);
		// Runs after initData in BaseActivity's hook order. iniView runs first, so the ListView
		// has already been found here.
		listViewAdapter = new MyListViewAdapter();
		ill_type_lv.setAdapter(listViewAdapter);
		ill_type_lv.setOnItemClickListener(this);

	}

	@Override
	public void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(this, "加载数据中");
		loadingDialog.show();
		// The "1" is passed unchanged to RequestData; the reply comes back through
		// onRequestComplete because this activity is the callback.
		RequestData.requestDataGetIllTypes(IllTypeActivity.this, "1", this);
	}

	/**
	 * getItem and getItemId return placeholders; item data is read from illTypes by position
	 * instead.
	 */
	class MyListViewAdapter extends BaseAdapter {
		ArrayList<View> views;

		public MyListViewAdapter() {
			views = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return views.get(position);

		}

	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.perfectinfo_illtype_activity;
	}

}
