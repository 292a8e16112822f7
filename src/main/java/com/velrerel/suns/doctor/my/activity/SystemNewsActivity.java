/*
 * Shows the signed-in user's system messages as a paged list, with an edit mode for picking
 * messages and deleting them. Pull-to-refresh and load-more both go through loadChargeCordInfo,
 * which sets page and teamLoadType and then calls initData to send the list request.
 * onRequestComplete parses the reply into sysInfos and posts a code to mHandler, which merges the
 * rows into adapter. statuChange switches edit mode on or off, and adapter.hashMap holds the
 * chosen rows by index. Deleting collects the ids of the chosen rows, sends them, and on success
 * resets to page 0 and reloads.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.adapter.SystemNewsAdapter;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.SystemNewsInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：系统消息列表
 */
public class SystemNewsActivity extends BaseActivity implements HttpUtils.CallBack {

	private ImageButton sys_news_list_ibtn_back;
	private CustomListView system_news_lv;
	private SystemNewsAdapter sysAdapter;
	private ArrayList<SystemNewsInfo> sysInfos;

	/**
	 * These three codes serve both as mHandler message codes and as list modes: HAVE_RECORD means
	 * edit mode and HAVE_NO_RECORD means normal browsing, both in statuChange and in
	 * adapter.currentLVStatu.
	 */
	private static final int HAVE_RECORD = 1001;
	private static final int HAVE_NO_RECORD = 1002;
	private static final int DEL_CHARGE_RECORD_SUCCESS = 1003;

	private Dialog loadingDialog;
	private TextView title_sys_item_tv,title_desc_sys_item_tv,date_sys_item_tv,system_no_news_tv;

	private String type = "0";

	private String user_id = "";
	/**
	 * Zero-based page index sent with each request; limit is the page size that goes with it.
	 */
	private int page = 0;
	private String limit = "2";

	/**
	 * 0 after a refresh and 1 after a load-more; it decides how results merge and which completion
	 * call the list gets.
	 */
	private int teamLoadType = 0;

	private RelativeLayout system_news_del_ll;
	protected ArrayList<Integer> positions;
	private SystemNewsAdapter adapter;


	private Button system_edit_btn,system_all_btn;
	private Button btn_system_cancel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SystemNewsActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemNewsActivity");
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sys_news_list_ibtn_back:

			finish();
			break;
		case R.id.system_edit_btn:

			// Edit mode is entered only when the adapter already holds rows; otherwise a toast
			// explains there are no messages.
			if (adapter.sysInfos.size() > 0) {
				statuChange(HAVE_RECORD);
			} else {
				showMsg("当前没有系统消息");
			}

			break;
		case R.id.system_all_btn:
			
			// Select-all marks every index from 0 to size-1 in the map, which is the same index
			// space the delete dialog reads back.
			for (int i = 0; i < adapter.sysInfos.size(); i++) {
				adapter.hashMap.put(i, true);
			}
			adapter.notifyDataSetChanged();

			// The delete bar appears only if something could be selected, so an empty list keeps
			// it hidden.
			if (adapter.getCount() == 0) {
				showMsg("亲爱的,暂时没有内容可选");
				system_news_del_ll.setVisibility(View.GONE);
			} else {
				system_news_del_ll.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.system_news_del_ll:

			showDelDialog();

			break;
		case R.id.btn_system_cancel:
			
			statuChange(HAVE_NO_RECORD);
			
			break;
		default:
			break;
		}
	}
	
	/***
	 * 完成刷新
	 */
	private void listViewComplete(final CustomListView chargeRecordLV) {
		// Posted with runOnUiThread so the list can be told to finish from whichever thread
		// delivers the request callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (teamLoadType == 0) {
					chargeRecordLV.onRefreshComplete();
				} else {
					chargeRecordLV.onLoadMoreComplete();
				}
			}
		});
	}
	
	/**
	 * Pass HAVE_RECORD to enter edit mode or HAVE_NO_RECORD to leave it. Leaving clears every
	 * selection and hides the delete bar before the buttons are swapped.
	 */
	private void statuChange(int status){

		if (status == HAVE_NO_RECORD) {
			
			for (int i = 0; i < adapter.sysInfos.size(); i++) {
				adapter.hashMap.put(i, false);
			}
			
			system_news_del_ll.setVisibility(View.GONE);
		}
		
		// In edit mode refresh and load-more are turned off, so rows cannot be replaced under the
		// selection indices held in hashMap.
		system_news_lv.setCanRefresh(status==HAVE_RECORD?false:true);
		system_news_lv.setCanLoadMore(status==HAVE_RECORD?false:true);
		
		adapter.currentLVStatu = status;
		
		sys_news_list_ibtn_back.setVisibility(status == HAVE_RECORD ? View.GONE
				: View.VISIBLE);
		system_edit_btn.setVisibility(status == HAVE_RECORD ? View.GONE
				: View.VISIBLE);
		system_all_btn.setVisibility(status == HAVE_RECORD ? View.VISIBLE
				: View.GONE);
		btn_system_cancel.setVisibility(status == HAVE_RECORD ? View.VISIBLE
				: View.GONE);
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void iniView() {

		sys_news_list_ibtn_back = (ImageButton) findViewById(R.id.sys_news_list_ibtn_back);
		system_news_lv = (CustomListView) findViewById(R.id.system_news_lv);
		system_news_del_ll = (RelativeLayout) findViewById(R.id.system_news_del_ll);
		
		system_edit_btn = (Button) findViewById(R.id.system_edit_btn);
		system_all_btn = (Button) findViewById(R.id.system_all_btn);
		btn_system_cancel = (Button) findViewById(R.id.btn_system_cancel);

	}

	@Override
	public void initListener() {
		
		sysAdapter = new SystemNewsAdapter(context);

		sys_news_list_ibtn_back.setOnClickListener(this);

		system_edit_btn.setOnClickListener(this);
		system_news_del_ll.setOnClickListener(this);
		system_all_btn.setOnClickListener(this);
		btn_system_cancel.setOnClickListener(this);
		
		system_news_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadChargeCordInfo(0);
			}
		});
		
		system_news_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadChargeCordInfo(1);
			}
		});
		
		// adapter is the field that initData fills in, not sysAdapter, so the list shows the rows
		// that loadRecordData adds.
		system_news_lv.setAdapter(adapter);
		
		system_news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Taps toggle selection only in edit mode; in normal mode they do nothing here.
				if (adapter.currentLVStatu == HAVE_RECORD) {
					CheckBox itemCheckBox = (CheckBox) view
							.findViewById(R.id.sys_msg_item_cb);
					itemCheckBox.setChecked(!itemCheckBox.isChecked());
					// The key is stored one less than the clicked list position, and the delete
					// dialog reads it as an index into adapter.sysInfos.
					adapter.hashMap.put(position - 1, itemCheckBox.isChecked());
					// The delete bar stays visible while at least one entry is still true.
					// Unchecking the last one hides it.
					if (!adapter.hashMap.values().contains(true)) {
						system_news_del_ll.setVisibility(View.GONE);
					} else {
						system_news_del_ll.setVisibility(View.VISIBLE);
					}
				}

			}
		});

	}
	
	/**
	 * 加载系统消息（0：刷新，1：加载更多）
	 */
	private void loadChargeCordInfo(int refresh) {
		// A refresh resets to page 0. A load-more moves to the next page: for example, page 2
		// becomes 3 before the request is sent.
		teamLoadType = refresh;
		
		if (teamLoadType == 0) {
			page = 0;
		} else {
			page++;
		}
		initData();
	}

	@Override
	public void initData() {

		// 复用已绑定到列表的适配器
		if (adapter == null) {
			adapter = new SystemNewsAdapter(context);
		}

		// A new loading dialog is made for each request; onRequestComplete dismisses whichever one
		// the field holds.
		loadingDialog = DialogUtils.createLoadingDialog(context, "加载中");
		loadingDialog.show();

		user_id = UserHelper.getUserInfo(this).getId();

		RequestData.requestDateGetList(context, type, user_id,
				String.valueOf(page), String.valueOf(limit), this);

	}

	@Override
	public Context getCurrentContext() {
		return SystemNewsActivity.this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_news_system_news_list;
	}

	@Override
	public void onRequestComplete(String result) {

		// Dismissed first so the dialog closes on the parse-failure path as well as on success.
		loadingDialog.dismiss();

		String resultCode = "";

		// If "code" cannot be read, the reply counts as a connection failure. The list's spinner
		// is stopped and nothing else changes.
		try {
			resultCode = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			listViewComplete(system_news_lv);
			showMsg("服务器连接失败");
			return;
		}

		// Only code "1" counts as success. Any other code is handled as an empty page.
		if (resultCode.equals("1")) {
			system_news_lv.noData = false;
			// A fresh list for this page only; loadRecordData decides whether it replaces or
			// extends the adapter's rows.
			sysInfos = new ArrayList<SystemNewsInfo>();
			String data = JsonUtils.getValueForKey(result, "data");

			String dataArray = JsonUtils.getValueForKey(data, "data");
			ArrayList<JSONObject> recordsArray = JsonUtils
					.getStringFromJsonArray(dataArray);

			for (int i = 0; i < recordsArray.size(); i++) {
				JSONObject object = recordsArray.get(i);
				String id = JsonUtils.getValueForKey(object, "id");
				String title = JsonUtils.getValueForKey(object, "title");
				String title_desc = JsonUtils
						.getValueForKey(object, "title_desc");
				String u_id = JsonUtils.getValueForKey(object, "u_id");
				String addtime = JsonUtils.getValueForKey(object, "addtime");
				String user_id = JsonUtils.getValueForKey(object, "user_id");
				String boss_id = JsonUtils.getValueForKey(object, "boss_id");
				String systemType = JsonUtils.getValueForKey(object, "type");
				String state = JsonUtils.getValueForKey(object, "state");
				String img = JsonUtils.getValueForKey(object, "img");
				String title_info = JsonUtils.getValueForKey(object,
						"title_info");

				SystemNewsInfo sysInfo = new SystemNewsInfo(id, title,
						title_desc, u_id, addtime, user_id, boss_id,
						systemType, state, img, title_info);

				sysInfos.add(sysInfo);
			}

			// Parsed rows reach the adapter through mHandler, so the list data changes on the
			// handler's thread and not inside this callback.
			mHandler.sendEmptyMessage(HAVE_RECORD);

		} else {
			system_news_lv.noData = true;
			mHandler.sendEmptyMessage(HAVE_NO_RECORD);
		}

		listViewComplete(system_news_lv);

	}

	/**
	 * A Handler built with no looper argument handles messages on the thread that constructs the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HAVE_RECORD:
				loadRecordData();
				break;
			case HAVE_NO_RECORD:
				// On an empty refresh the list is cleared. On an empty load-more the page number
				// is rolled back so the next load-more asks for the same page again: for example,
				// 4 goes back to 3.
				if (teamLoadType == 0) {
					adapter.sysInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}

				break;
			// After a delete, the view returns to page 0 in refresh mode and leaves edit mode,
			// which also clears the selection map, before reloading.
			case DEL_CHARGE_RECORD_SUCCESS:
				adapter.sysInfos.clear();
				teamLoadType = 0;
				page = 0;
				statuChange(HAVE_NO_RECORD);
				initData();
				break;
			default:
				break;
			}
		}
	};

	private void loadRecordData() {

		// A refresh replaces the rows; a load-more appends the new page after those already shown.
		if (teamLoadType == 0) {
			adapter.sysInfos.clear();
		}

		adapter.sysInfos.addAll(sysInfos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 */
	private void showMsg(final String msg) {
		// Toasts must be shown on the UI thread, and callers include network callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 请求删除
	 */
	private void requestDelMessage(ArrayList<String> ids) {
		
		// A separate dialog from the list request's, so a delete does not reuse the loadingDialog
		// field.
		final Dialog  loadingDialog2 = DialogUtils.createLoadingDialog(context, "加载中");
		loadingDialog2.show();

		RequestData.requestDateGetDelete(context, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				
				loadingDialog2.dismiss();

				String resultCode = "";
				try {
					resultCode = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					showMsg("服务器连接失败");
					return;
				}

				// The handler does the reset and reload for a successful delete; the toast only
				// reports it.
				if (resultCode.equals("1")) {
					mHandler.sendEmptyMessage(DEL_CHARGE_RECORD_SUCCESS);
					showMsg("删除成功");
				} else {
					showMsg("操作失败，请稍后再试");
				}
			}
		}, ids);
	}

	private void showDelDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("提示");
		ad.setMessage("确定删除这几条充值记录？");
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						ArrayList<String> strings = new ArrayList<String>();

						// Only entries whose value is true are deleted, so rows that were checked
						// and then unchecked are skipped.
						HashMap<Integer, Boolean> hashMap = adapter.hashMap;

						positions = new ArrayList<Integer>();

						Iterator iter = hashMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							boolean value = (Boolean) entry.getValue();
							if (value) {
								int position = (Integer) entry.getKey();
								positions.add(position);
								
								// Each key is used as an index into adapter.sysInfos to look up
								// the server id that is sent for deletion.
								strings.add(adapter.sysInfos.get(position)
										.getId());
							}
						}

						requestDelMessage(strings);

					}
				});
		// The negative button only closes the dialog; the selection and edit mode stay as they
		// were.
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "先留着吧",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		ad.show();
	}

}
