/*
 * First step of a region picker. It lists provinces fetched from the server with parent id "0"
 * and, on a tap, opens PerfectInfoLocalCityActivity1 for that province with request code 100. When
 * that screen returns result 100, this one adds the province id to the city name and ids it
 * received. It passes them back to its own caller with result 100 and closes. The list is built as
 * in the other pickers: parse the reply, inflate one row per entry, and hand the rows to the
 * adapter on the UI thread.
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
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils.CallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoLocalCityActivity extends BaseActivity implements
		OnItemClickListener, CallBack {
	private ListView local_city_lv;// 地区列表
	private MyListViewAdapter viewAdapter;// 地区列表适配器
	private ImageButton btnBack;// 返回按钮
	private Dialog loadingDialog;// 加载框
	private ArrayList<JSONObject> provinces;// 省
	/**
	 * Set on each tap and read when the child screen returns, so the result names the province
	 * that was opened.
	 */
	private String currentProviceId;// 当前省指示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PerfectInfoLocalCityActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PerfectInfoLocalCityActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_perfect_local_city_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		HashMap<String, String> hsMap = new HashMap<String, String>();
		try {
			// The position indexes provinces directly because rows are added in the same order.
			currentProviceId = provinces.get(arg2).getString("id");
			hsMap.put("id", provinces.get(arg2).getString("id"));
			hsMap.put("name", provinces.get(arg2).getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The child reads "id" and "name" from its intent: the id becomes the parent for its city
		// request and the name becomes its title.
		ActivityHelper.gotoNextActivityForResult(
				PerfectInfoLocalCityActivity.this,
				PerfectInfoLocalCityActivity1.class, hsMap, 100);
	}

	@Override
	public void onRequestComplete(String response) {
		// Dismissed before any parsing, so the dialog also closes on the failure paths.
		loadingDialog.dismiss();
		String DATA;
		try {
			// 获取返回码
			DATA = JsonUtils.getValueForKey(response, "code");

		} catch (Exception e) {
			Toast.makeText(PerfectInfoLocalCityActivity.this, "访问服务器失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 返回码为1 表示 成功
		if (DATA.equals("1")) {
			String data = JsonUtils.getValueForKey(response, "data");
			// 将data解析为列表
			provinces = JsonUtils.getStringFromJsonArray(data);
			addToListView();
		} else {
			showToast("获取列表失败");
		}
	}

	private void addToListView() {
		final ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < provinces.size(); i++) {
			View view = View.inflate(PerfectInfoLocalCityActivity.this,
					R.layout.local_city_list_item, null);
			TextView ill_type_item_tv = (TextView) view
					.findViewById(R.id.local_city_item_tv);
			try {
				ill_type_item_tv.setText(provinces.get(i).getString("name"));
				views.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		update(views);
	}

	private void update(final ArrayList<View> views) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				viewAdapter.arr.clear();
				viewAdapter.arr.addAll(views);
				viewAdapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the request-100 child with result 100 counts; leaving the child with
		// its back button leaves this screen open.
		if (requestCode == 100 && resultCode == 100) {
			Intent intent = new Intent();
			String result_city_name = data.getExtras().getString("city_name");
			String result_city = data.getExtras().getString("city_id");
			// The child sets "city" only in its own onActivityResult; when it returns straight
			// from a tap it sends city_id and city_name, so town is null. Example: opening
			// province p1 and tapping city c1 returns city_name, city_id=c1, town=null and
			// province=p1.
			String result_town = data.getExtras().getString("city");
			intent.putExtra("city_name", result_city_name);
			intent.putExtra("city_id", result_city);
			intent.putExtra("town", result_town);
			intent.putExtra("province", currentProviceId);
			setResult(100, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void iniView() {
		local_city_lv = (ListView) findViewById(R.id.local_city_lv);
		btnBack = (ImageButton) findViewById(R.id.regist_perfect_local_city_back);
	}

	@Override
	public void initListener() {
		viewAdapter = new MyListViewAdapter();
		local_city_lv.setAdapter(viewAdapter);
		btnBack.setOnClickListener(this);
		local_city_lv.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(this,
				"正在获取数据，请稍后");
		loadingDialog.show();
		// Parent id "0" asks for the top level; the child repeats this request with a province id.
		RequestData.requestDataGetCitys(PerfectInfoLocalCityActivity.this, "0",
				this);
	}

	/**
	 * Stores the prebuilt rows; getView ignores convertView and returns the stored row for the
	 * position.
	 */
	class MyListViewAdapter extends BaseAdapter {
		public ArrayList<View> arr = new ArrayList<View>();

		@Override
		public int getCount() {
			return arr.size();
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
			return arr.get(position);
		}

	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.perfect_info_local_city_activity;
	}

}
