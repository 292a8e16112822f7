/*
 * Shows a province list and relays the user's final selection back to the caller. onCreate builds
 * the list, binds it to an AreaAdapter and requests the area data. GetAreaCallBack refills the
 * shared list and asks mHandler to refresh the adapter. Tapping a province stores its id and name
 * and opens PerfectInfoLocalCityActivity1 for result 100. When that screen returns result 100, its
 * item and city extras plus the stored province are returned to the caller.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.regist.adapter.AreaAdapter;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.regist.entity.AreaInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RegistInfoHospitalActivity extends Activity implements View.OnClickListener{
	private View iv_back;
	private ListView	 local_city_lv;
	private Dialog loadingDialog;
	private AreaAdapter adapter ;
	private ArrayList<AreaInfo>  areaInfoList;
	/**
	 * Taken from the "requestCode" intent extra and forwarded unchanged to the city screen.
	 */
	private String requestCode="";
	/**
	 * Set when a province is tapped and read later in onActivityResult, so they always describe
	 * the most recent tap.
	 */
	private String	currentProvinceId;
	private String	currentProvinceName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_hospital);
		// The order matters. initData creates areaInfoList before initListener hands it to the
		// adapter, and iniView must find the views before initListener uses them.
		initData();
		iniView();
		initListener();
		// The request is sent only after the adapter is bound, so the callback fills the same list
		// the ListView is showing.
		RegistRequestData.requestDataGetArea(this, "0", new GetAreaCallBack());
		
	}
	private void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(this, "正在获取数据，请稍后");
		loadingDialog.show();
		requestCode= getIntent().getStringExtra("requestCode");
		areaInfoList=new ArrayList<AreaInfo>();
	}
	
	private void initListener() {
		iv_back.setOnClickListener(this);
		// The adapter keeps this exact list instance. The callback clears and refills it in place,
		// then notifies, so the list reference must not be replaced.
		adapter = new AreaAdapter(this,areaInfoList);
		local_city_lv.setAdapter(adapter);
		local_city_lv.setOnItemClickListener(itemClickListener);
	}
	
	
	private void iniView() {
		local_city_lv = (ListView) this.findViewById(R.id.lv_content);
		iv_back = findViewById(R.id.iv_back);
		TextView title = (TextView) this.findViewById(R.id.tv_title);
		title.setText("选择省份");
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			RegistInfoHospitalActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when both the request code and the result code are 100. It copies itemId,
		// itemName, cityId and cityName from the child's extras, adds the stored province, returns
		// result 100 and closes this screen.
		if(requestCode==100 && resultCode==100){//获取返回
			Intent intent=new Intent();
			String itemId=data.getExtras().getString("itemId");
			String itemName=data.getExtras().getString("itemName");
			String cityId=data.getExtras().getString("cityId");
			String cityName=data.getExtras().getString("cityName");
			intent.putExtra("itemId", itemId);
			intent.putExtra("itemName", itemName);
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			intent.putExtra("provinceId", currentProvinceId);
			intent.putExtra("provinceName", currentProvinceName);
			setResult(100, intent);
			finish();
			
		}
		// Reached on every path, including after finish.
		super.onActivityResult(requestCode, resultCode, data);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> hsMap = new HashMap<String, String>();
			// Looks up the tapped row through the adapter and casts it to AreaInfo.
			AreaInfo areaInfo = (AreaInfo) ((Adapter) parent.getAdapter()).getItem(position);
			currentProvinceId= areaInfo.getId();
			currentProvinceName= areaInfo.getName();
			hsMap.put("id", currentProvinceId);
			hsMap.put("name", currentProvinceName);
			hsMap.put("requestCode", requestCode);
			
			ActivityHelper.gotoNextActivityForResult(RegistInfoHospitalActivity.this, PerfectInfoLocalCityActivity1.class, hsMap, 100);
		}
	};
	
	/**
	 * Any message, whatever its what value, triggers an adapter refresh. The callback uses it to
	 * hand the refresh to this Handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadAreaData();
		}
	};
	
	private void loadAreaData(){
		adapter.notifyDataSetChanged();
	}

	private void showInfo(final String mss) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(RegistInfoHospitalActivity.this, mss, Toast.LENGTH_SHORT).show();
			}
		});
	}
	class GetAreaCallBack  implements HttpUtils.CallBack{
		@Override
		public void onRequestComplete(String result) {
			// Dismissed before parsing, so the dialog closes even when the response is unreadable.
			loadingDialog.dismiss();
			String valueForKey_code = null;
			try {
				valueForKey_code = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				 showInfo("访问服务器失败");
				return;
			}
			// On code "1", the "data" array is converted into AreaInfo entries. Clearing first
			// means a repeated response replaces the rows instead of adding duplicates.
			if (valueForKey_code.equals("1")) {
				String value = JsonUtils.getValueForKey(result, "data");
				ArrayList<JSONObject> stringFromJsonArray = JsonUtils.getStringFromJsonArray(value);
				areaInfoList.clear();
				for (int i = 0; i < stringFromJsonArray.size(); i++) {
					AreaInfo areaInfo = new AreaInfo(stringFromJsonArray.get(i));
					areaInfoList.add(areaInfo);
				}
				mHandler.sendEmptyMessage(0);
			}else{
				showInfo("获取列表失败");
			}
			}
	}
}
