/*
 * Lists the current user's application reply records page by page, and opens
 * ApplyRecordItemContentActivity for a tapped record. loadDataInfo sets loadType and page, and
 * requestData asks RequestData.requestDataReplyRecord for currentPageSize records of that page for
 * the user's id. RequestReplyRecordCallBack parses the reply into signPatients and posts to
 * mHandler, which replaces or extends adapter.arDetailInfos depending on loadType.
 * listViewComplete then stops the matching list animation on the UI thread.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.SignPatientAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppcationRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageButton ibtn_Back;
	private CustomListView lv_application_record;
	private SignPatientAdapter adapter;
	private UserInfo userInfo;
	// 0 = pull to refresh, 1 = load more
	private int loadType;
	/**
	 * Replaced with a new list on each successful reply, so it holds only the latest page.
	 */
	public ArrayList<PatientInfo> signPatients;
	private static final int NO_MORE_DATA = 1002;
	private static final int LOAD_TABLE_DATA = 1001;
	private String currentPageSize = "10";
	private int page = 0 ;
	private Dialog loadingDialog;
	

	/**
	 * Bound to the main thread that creates the activity, so adapter changes made by these
	 * messages happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TABLE_DATA:
				loadTableData();
				break;
			// An empty reply clears the list on refresh; on load-more it takes page back one step,
			// so page 1 raised to 2 returns to 1 and is asked for again.
			case NO_MORE_DATA:
				if (loadType == 0) {
					adapter.arDetailInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv_application_record.setAdapter(adapter);
	}
	@Override
	public void iniView() {
		adapter = new SignPatientAdapter(context,1001);
		ibtn_Back = (ImageButton) findViewById(R.id.patient_manage_application_record_ibtn_back);
		lv_application_record = (CustomListView) findViewById(R.id.lv_application_record);
		lv_application_record.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		ibtn_Back.setOnClickListener(this);
		lv_application_record.setOnItemClickListener(this);
		lv_application_record.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            public void onRefresh() {
            	loadDataInfo(0);
            }
		});
		lv_application_record.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            public void onLoadMore() {
            	loadDataInfo(1);
            }
        });
	}
	/**
	 * 0 resets page to the first page; any other value advances one page before requesting.
	 */
	private void loadDataInfo(int loadViewType){
		loadType = loadViewType;
		if(loadType == 0){
			page = 0;
		}else{
			page++;
		}
		requestData();
	}
	private void requestData() {
		//显示progressDialog
		loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
		loadingDialog.show();
		// The page index is sent as a string, and the user's id identifies whose records to fetch.
		RequestData.requestDataReplyRecord(context, currentPageSize, String.valueOf(page), 
				userInfo.getId(),new RequestReplyRecordCallBack());
	}
	
	/**
	 * A refresh replaces the shown records, and a load-more appends the newly parsed page.
	 */
	private void loadTableData() {
		if (loadType == 0) {
			adapter.arDetailInfos.clear();
		} 
		adapter.arDetailInfos.addAll(signPatients);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_manage_application_record_ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("AppcationRecordActivity");
        MobclickAgent.onResume(this);
        // Each return to the screen reloads the current page using the last loadType.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AppcationRecordActivity");
        MobclickAgent.onPause(this);
    }

	@Override
	public void initData() {
		// Must run before requestData, which reads userInfo's id.
		userInfo =UserHelper.getUserInfo(context) ;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.patient_manage_application_record;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int posotion,long arg3) {
		Bundle bundle = new Bundle();
		bundle.putInt("type",1002);
		bundle.putSerializable("patientInfo", adapter.arDetailInfos.get(posotion-1));
		ActivityHelper.gotoNextActivitySerializable(context,ApplyRecordItemContentActivity.class,bundle);
	}
	private class RequestReplyRecordCallBack implements HttpUtils.CallBack {

		public RequestReplyRecordCallBack() {
		}
		@Override
		public void onRequestComplete(String result) {
			 // Dismissed before parsing so that both the failure path and the success path close
			 // it.
			 loadingDialog.dismiss();
			String resultCode;
			// If reading "code" throws, the reply counts as a server failure: the animation stops,
			// a toast appears, and page and the list stay unchanged.
			try{
				resultCode = JsonUtils.getValueForKey(result, "code");
			}catch(Exception e){
				listViewComplete(lv_application_record);
				ToastUtils.show(context, "访问服务器失败");
				return;
			}
			
			// Only code "1" counts as success; any other code is handled as no more data.
			if (resultCode.equals("1")) {
				signPatients = new ArrayList<PatientInfo>();
				String data = JsonUtils.getValueForKey(result, "data");
				String Data = JsonUtils.getValueForKey(data, "Data");
				ArrayList<JSONObject> array = JsonUtils.getStringFromJsonArray(Data);
				for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.get(i);
                    // The two final constructor arguments are not read from the reply and are
                    // given as empty strings.
                    PatientInfo detailInfo = new PatientInfo( 
                    		JsonUtils.getValueForKey(object, "user_name"),
                    		JsonUtils.getValueForKey(object, "id"),
                    		JsonUtils.getValueForKey(object, "nickname"),
                    		JsonUtils.getValueForKey(object, "illness_type"),
                    		JsonUtils.getValueForKey(object, "illness_deep"),
                    		JsonUtils.getValueForKey(object, "user_img"),
                    		JsonUtils.getValueForKey(object, "city"),
                    		JsonUtils.getValueForKey(object, "telphone"),
                    		JsonUtils.getValueForKey(object, "groupid"),
                    		JsonUtils.getValueForKey(object, "pid"),
                    		"",
                    		"");
                    signPatients.add(detailInfo);
                }
				// The list's noData flag is cleared here and set on the other branch, so it
				// follows whether this reply succeeded.
				lv_application_record.noData = false;
				mHandler.sendEmptyMessage(LOAD_TABLE_DATA);
			} else {
				lv_application_record.noData = true;
				mHandler.sendEmptyMessage(NO_MORE_DATA);
			}
			// Reached by both branches, so the refresh or load-more animation always stops once a
			// reply is parsed.
			listViewComplete(lv_application_record);
		}
	}
	/**
	 * Ends the refresh animation when loadType is 0 and the load-more animation otherwise, on the
	 * UI thread.
	 */
	private void listViewComplete(final CustomListView customListView) {
		runOnUiThread(new Runnable() {
		    public void run() {
		        if (loadType == 0) {
		        	customListView.onRefreshComplete();
		        } else {
		        	customListView.onLoadMoreComplete();
		        }
		    }
		});
	}
}
