/*
 * Shows a paged list of grab-single entries matching the logged-in user's illness type, and opens
 * a patient detail screen for a tapped entry. Each onResume and each pull-to-refresh or load-more
 * gesture ends in requestData, which shows a loading dialog and asks RequestData for pageSize
 * entries of page currentPage. GetGrabSingleCallBack parses the JSON reply into infos and posts a
 * message to mHandler, which changes the adapter's list. listViewComplete then stops the list's
 * refresh or load-more animation on the UI thread. loadType, set by loadTeamInfo, is the shared
 * flag that decides whether a page replaces the list or extends it.
 */
package com.velrerel.suns.doctor.main.activity.grab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.GrabSingleInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.PatientInfoActivity;
import com.velrerel.suns.doctor.main.adapter.GrabSingleAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class GrabListActivity extends BaseActivity{
	/**
	 * Message codes sent from the request callback to mHandler.
	 */
	private static final int LOAD_DATA = 1001;
	private static final int DATA_NO_MORE = 1002;
	private GrabSingleAdapter patientAdapter;
	private ArrayList<GrabSingleInfo> infos;
	private ImageButton btn_back;
	private CustomListView lvSingle;
	private UserInfo userInfo;
	private String pageSize = "10";
	/**
	 * Zero-based page index: reset to 0 on refresh, raised by one on load-more, and lowered again
	 * when the server reports no data.
	 */
	private int currentPage = 0;
	// 0 = pull to refresh, 1 = load more
	private int loadType;
	private Dialog loadingDialog;
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread, and all adapter changes happen there rather than on the thread that delivers
	 * the callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				showListData();
				break;
			// On refresh an empty reply clears the list; on load-more it undoes the increment so
			// the same page is asked for next time. For example, page 2 becomes 3 on load-more,
			// the server returns no data, and currentPage goes back to 2.
			case DATA_NO_MORE:
				if (loadType == 0) {
					patientAdapter.singleInfos.clear();
					patientAdapter.notifyDataSetChanged();
				} else {
					currentPage--;
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void iniView() {
		// The adapter and views must exist before initListener, which registers listeners on them
		// and reads the adapter.
		patientAdapter = new GrabSingleAdapter(context);
		btn_back = (ImageButton) parentView.findViewById(R.id.btn_back);
		lvSingle = (CustomListView) parentView.findViewById(R.id.lv_single);
		lvSingle.setAdapter(patientAdapter);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GrabListActivity");
        MobclickAgent.onResume(this);
        // Every return to the screen reloads currentPage using the last loadType; loadType starts
        // at 0, so the first load replaces the list.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GrabListActivity");
        MobclickAgent.onPause(this);
    }
	
	@Override
	public void initListener() {
		this.btn_back.setOnClickListener(this);
		lvSingle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            	// The list's positions run one above the adapter indexes, so a tap at position 3
            	// opens singleInfos entry 2.
            	GrabSingleInfo singleInfo = patientAdapter.singleInfos.get(position-1);
            	Intent intent = new Intent(context, PatientInfoActivity.class);
            	Bundle bundle = new Bundle();
    			// The tapped entry is passed as a Serializable extra under the key "grabSingle".
    			bundle.putSerializable("grabSingle",singleInfo);
            	intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        lvSingle.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            public void onRefresh() {
                loadTeamInfo(0);
            }
        });
        lvSingle.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            public void onLoadMore() {
                loadTeamInfo(1);
            }
        });
	}

	@Override
	public void initData() {
		// userInfo must be set before requestData runs, because requestData reads its illness
		// type.
		userInfo = UserHelper.getUserInfo(context);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.activity_grab_list;
	}

	/**
	 * refresh is 0 for pull-to-refresh and 1 for load-more, and it is kept in loadType so the
	 * handler and listViewComplete act on the same mode.
	 */
	private void loadTeamInfo(int refresh) {
		loadType = refresh;
		if (loadType == 0) {
			currentPage = 0;
		} else {
		    currentPage++;
		}
		requestData();
	}
	/**
	 * Runs through mHandler. A refresh replaces the list with infos, and a load-more appends
	 * infos, which holds only the page just parsed.
	 */
	protected void showListData() {
		if (loadType == 0) {
			patientAdapter.singleInfos.clear();
		} 
		patientAdapter.singleInfos.addAll(infos);
		patientAdapter.notifyDataSetChanged();
	}

	private void requestData() {
		// A new dialog is made for each request, and the callback dismisses it.
		loadingDialog= DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		RequestData.requestDataGetGrabSingle(context,userInfo.getIllness_type(),
											pageSize,String.valueOf(currentPage),new GetGrabSingleCallBack());
	}

	private class GetGrabSingleCallBack implements HttpUtils.CallBack {
		public GetGrabSingleCallBack() {
		}
		@Override
		public void onRequestComplete(String result) {
			// Dismissing first closes the dialog on the failure path as well as on the success
			// path.
			loadingDialog.dismiss();
			String resultCode;
			// If reading "code" throws, the reply counts as a connection failure: the animation
			// stops, a toast appears, and the list and currentPage stay unchanged.
			try {
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				listViewComplete(lvSingle);
				showMsg("连接服务器失败");
				return;
			}
			// Only code "1" counts as success; any other code is handled as no more data.
			if (resultCode.equals("1")) {
				lvSingle.noData = false;
				// A fresh list for each reply, so the handler adds only this page's entries.
				infos = new ArrayList<GrabSingleInfo>();
				String data = JsonUtils.getValueForKey(result, "data");
				// The entries sit in the array under data.Data.
				String Data = JsonUtils.getValueForKey(data, "Data");
				ArrayList<JSONObject> array = JsonUtils.getStringFromJsonArray(Data);
				for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.get(i);
                    GrabSingleInfo detailInfo = new GrabSingleInfo(
                    		JsonUtils.getValueForKey(object, "id"),
                    		JsonUtils.getValueForKey(object, "user_id"),
                    		JsonUtils.getValueForKey(object, "illness_type"),
                    		JsonUtils.getValueForKey(object, "content"),
                    		JsonUtils.getValueForKey(object, "add_time"),
							JsonUtils.getValueForKey(object, "state"),
							JsonUtils.getValueForKey(object, "comment"),
                    		JsonUtils.getValueForKey(object, "duser_id"),
                    		JsonUtils.getValueForKey(object, "ill_name"),
                    		JsonUtils.getValueForKey(object, "nickname"),
                    		JsonUtils.getValueForKey(object, "user_img"),
                    		JsonUtils.getValueForKey(object, "illness_deep"));
                    infos.add(detailInfo);
                }
				mHandler.sendEmptyMessage(LOAD_DATA);
			} else {
				lvSingle.noData = true;
				mHandler.sendEmptyMessage(DATA_NO_MORE);
			}
			// Reached by both branches, so the list animation stops whether or not data came back.
			listViewComplete(lvSingle);
		}
	}
	private void showMsg(final String msg) {
        // Toasts are posted to the UI thread because the callback may not be running on it.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
	/**
	 * Ends whichever animation matches loadType: the refresh one for 0, the load-more one
	 * otherwise.
	 */
	private void listViewComplete(final CustomListView lvSingle) {
		runOnUiThread(new Runnable() {
		    public void run() {
		        if (loadType == 0) {
		        	lvSingle.onRefreshComplete();
		        } else {
		        	lvSingle.onLoadMoreComplete();
		        }
		    }
		});
	}
}
