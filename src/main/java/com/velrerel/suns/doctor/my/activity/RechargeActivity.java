/*
 * Shows the user's recharge records as a paged, pull-to-refresh list and lets the user select and
 * delete several records at once. Each load goes through initData, which sends a page request;
 * onRequestComplete parses the reply off the UI thread and posts a message to mHandler, which
 * updates the adapter. Selection state lives in the adapter's hashMap, keyed by record index, and
 * the adapter's currentLVStatu switches between normal and selection mode. Confirming a delete
 * sends the selected ids, and a successful delete resets to page 0 and reloads.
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
import com.velrerel.suns.doctor.my.adapter.ChargeRecordListAdapter;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.ChargeRecordInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements
		HttpUtils.CallBack {

	/**
	 * 消息列表的适配器
	 */
	private ChargeRecordListAdapter adapter = null;
	private ImageButton recharge_ibtn_back;
	/**
	 * Rebuilt each time a delete is confirmed, holding the adapter indexes of the records that
	 * were checked.
	 */
	protected ArrayList<Integer> positions;
	private RelativeLayout recharge_del_ll;

	private CustomListView recharge_news_lv;
	private TextView recharge_news_tv;
	private Dialog loadingDialog;
	private int currentPageSize = 10;// 默认每页个数
	/**
	 * Zero-based page index sent with each list request: reset to 0 on refresh, raised by one on
	 * load-more, and lowered again when a load-more returns nothing.
	 */
	private int page = 0;// 当前页数

	private ArrayList<ChargeRecordInfo> recordInfos;
	private ArrayList<JSONObject> jsonArray;
 	private Button btn_recharge_cancel;
	private Button recharge_all_btn;
	private Button recharge_edit_btn;
	/**
	 * The first two codes serve both as handler message codes and as list modes stored in
	 * adapter.currentLVStatu: HAVE_RECORD means selection mode (checkboxes active) and
	 * HAVE_NO_RECORD means normal browsing.
	 */
	private final static int HAVE_RECORD = 1001;
	private final static int HAVE_NO_RECORD = 1002;
	private final static int DEL_CHARGE_RECORD_SUCCESS = 1003;
	private String user_id = "1";
	private final static String type = "1" ;
	private String id ="1";
	/**
	 * Sent as the page-size argument of every list request, together with page.
	 */
	private String limit = "2";
	/**
	 * 0 means the current load is a refresh, so results replace the list; 1 means load-more, so
	 * results are appended. It also picks which completion call listViewComplete makes.
	 */
	private int teamLoadType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计代码
		MobclickAgent.onPageStart("RechargeActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计代码
		MobclickAgent.onPageEnd("RechargeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge_cancel:
			statuChange(HAVE_NO_RECORD);
			break;
		case R.id.recharge_ibtn_back:
			finish();
			break;
		case R.id.recharge_edit_btn:
			statuChange(HAVE_RECORD);
			break;
		case R.id.recharge_all_btn:
			// Marks every record index as checked in the adapter's selection map, then redraws so
			// the checkboxes show it.
			for (int i = 0; i < adapter.recordInfos.size(); i++) {
				adapter.hashMap.put(i, true);
			}
			adapter.notifyDataSetChanged();
			// With no records there is nothing to delete, so the delete bar stays hidden and a
			// notice is shown instead.
			if (adapter.getCount() == 0) {
				showMsg("亲爱的,暂时没有内容可选");
				recharge_del_ll.setVisibility(View.GONE);
			} else {
				recharge_del_ll.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.recharge_del_ll:
			showDelDialog();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Called from the request callback, so the list-view completion call is posted to the UI
	 * thread. It ends whichever action teamLoadType says is running.
	 */
	private void listViewComplete(final CustomListView chargeRecordLV) {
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
	 * Switches between selection mode (HAVE_RECORD) and normal mode (HAVE_NO_RECORD), toggling the
	 * buttons and the list's paging to match.
	 */
	private void statuChange(int status) {
		if (status == HAVE_NO_RECORD) {
			// Leaving selection mode unchecks every record and hides the delete bar, so no old
			// selection carries into the next edit.
			for (int i = 0; i < adapter.recordInfos.size(); i++) {
				adapter.hashMap.put(i, false);
			}
			recharge_del_ll.setVisibility(View.GONE);
		}
		// Refresh and load-more are turned off while selecting and turned back on when selection
		// ends.
		recharge_news_lv.setCanRefresh(status == HAVE_RECORD ? false
				: true);
		recharge_news_lv.setCanLoadMore(status == HAVE_RECORD ? false
				: true);

		adapter.currentLVStatu = status;
		recharge_ibtn_back
				.setVisibility(status == HAVE_RECORD ? View.GONE : View.VISIBLE);
		recharge_edit_btn
				.setVisibility(status == HAVE_RECORD ? View.GONE : View.VISIBLE);
		recharge_all_btn
				.setVisibility(status == HAVE_RECORD ? View.VISIBLE : View.GONE);
		btn_recharge_cancel.setVisibility(status == HAVE_RECORD ? View.VISIBLE
				: View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void iniView() {
		recharge_ibtn_back = (ImageButton) findViewById(R.id.recharge_ibtn_back);
		recharge_del_ll = (RelativeLayout) findViewById(R.id.recharge_del_ll);
		recharge_news_lv = (CustomListView) findViewById(R.id.recharge_news_lv);
		recharge_edit_btn = (Button) findViewById(R.id.recharge_edit_btn);
		recharge_all_btn = (Button) findViewById(R.id.recharge_all_btn);
		btn_recharge_cancel = (Button) findViewById(R.id.btn_recharge_cancel);
	}

	@Override
	public void initListener() {
		recharge_ibtn_back.setOnClickListener(this);
		recharge_del_ll.setOnClickListener(this);
		recharge_all_btn.setOnClickListener(this);
		recharge_edit_btn.setOnClickListener(this);
		recharge_all_btn.setOnClickListener(this);
		btn_recharge_cancel.setOnClickListener(this);
		// 刷新更多
		recharge_news_lv
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadChargeCordInfo(0);
					}
				});

		recharge_news_lv
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadChargeCordInfo(1);
					}
				});

		recharge_news_lv.setAdapter(adapter);
		recharge_news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps only toggle a checkbox in selection mode. The map key is the list position
				// minus one, so tapping position 1 marks record 0.
				if (adapter.currentLVStatu == HAVE_RECORD) {
					CheckBox itemCheckBox = (CheckBox) view
							.findViewById(R.id.sys_msg_item_cb);
					itemCheckBox.setChecked(!itemCheckBox.isChecked());
					adapter.hashMap.put(position - 1,
							itemCheckBox.isChecked());
					// The delete bar is shown only while at least one entry in the map is true.
					if (!adapter.hashMap.values().contains(true)) {
						recharge_del_ll.setVisibility(View.GONE);
					} else {
						recharge_del_ll.setVisibility(View.VISIBLE);
					}

				}
			}
		});
	}

	// 获取消息内容
	private void loadChargeCordInfo(int refresh) {
		// For example, a refresh sets page to 0, while a load-more from page 2 asks for page 3.
		teamLoadType = refresh;
		if (teamLoadType == 0) {
			page = 0;
		} else {
			page += 1;
		}

		initData();
	}

	@Override
	public void initData() {
		// Each call builds a new adapter, shows a loading dialog and requests the current page.
		// The reply arrives in onRequestComplete, which closes the dialog.
		adapter = new ChargeRecordListAdapter(context);
		loadingDialog = DialogUtils.createLoadingDialog(context, "正在加载");
		loadingDialog.show();
		RequestData.requestDateGetList(context, type, user_id, String.valueOf(page),
				limit, this);
		
	}

	/**
	 * Handles the parse results posted from onRequestComplete so adapter changes happen on the
	 * thread that owns the views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HAVE_RECORD: {// 消息列表不为空 的时候
				loadRecordData();
				break;
			}
			case HAVE_NO_RECORD: {// 消息列表为空 的时候
				// An empty refresh empties the list. An empty load-more undoes the page increment,
				// so after a failed jump from 2 to 3 the next load-more asks for 3 again.
				if (teamLoadType == 0) {
					adapter.recordInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			}
			// After a delete, the list restarts from page 0 in normal mode and reloads through
			// initData.
			case DEL_CHARGE_RECORD_SUCCESS: {
				adapter.recordInfos.clear();
				teamLoadType = 0;
				page = 0;
				statuChange(HAVE_NO_RECORD);
				
				initData();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public Context getCurrentContext() {
		return RechargeActivity.this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_recharge;
	}

	@Override
	public void onRequestComplete(String json) {
		loadingDialog.dismiss();
		// If reading "code" throws, the reply is treated as a connection failure. The list's
		// refresh or load-more spinner is still ended before returning.
		String code = "1";
		try {
			code = JsonUtils.getValueForKey(json, "code");
		} catch (Exception e) {
			listViewComplete(recharge_news_lv);
			showMsg("服务器连接失败");
			return;
		}
		if(code.equals("1")){
			recharge_news_lv.noData = false;
			recordInfos = new ArrayList<ChargeRecordInfo>();
			// The records sit in a nested array under data.data. Each object's fields are copied
			// into a ChargeRecordInfo in constructor order.
			String data = JsonUtils.getValueForKey(json, "data");
			String jsons = JsonUtils.getValueForKey(data, "data");
			ArrayList<JSONObject> arrays = JsonUtils
					.getStringFromJsonArray(jsons);
			for (int i = 0; i < arrays.size(); i++) {
				JSONObject ob = arrays.get(i);
				ChargeRecordInfo recordInfo = new ChargeRecordInfo(
						JsonUtils.getValueForKey(ob, "id"),
						JsonUtils.getValueForKey(ob, "order_id"),
						JsonUtils.getValueForKey(ob, "team_id"),
						JsonUtils.getValueForKey(ob, "type"),
						JsonUtils.getValueForKey(ob, "pay_money"),
						JsonUtils.getValueForKey(ob, "pay_time"),
						JsonUtils.getValueForKey(ob, "add_time"),
						JsonUtils.getValueForKey(ob, "state"),
						JsonUtils.getValueForKey(ob, "pay_name"),
						JsonUtils.getValueForKey(ob, "payment_id"),
						JsonUtils.getValueForKey(ob, "order_sn"),
						JsonUtils.getValueForKey(ob, "user_id"),
						JsonUtils.getValueForKey(ob, "status"),
						JsonUtils.getValueForKey(ob, "sh_addtime"));
				recordInfos.add(recordInfo);
			}
			// The parsed batch is handed over through the recordInfos field. loadRecordData then
			// appends it or replaces the list with it.
			mHandler.sendEmptyMessage(HAVE_RECORD);
		}else{
			recharge_news_lv.noData = true;
			mHandler.sendEmptyMessage(HAVE_NO_RECORD);
		}
		// Runs on both success and empty replies, so the list's loading indicator always stops.
		listViewComplete(recharge_news_lv);
	}
	
	
	
	// 刷新UI，显示消息列表
	private void loadRecordData() {
		// Only a refresh clears the list first; a load-more appends the new batch after the
		// existing records.
		if (teamLoadType == 0) {
			adapter.recordInfos.clear();
		}
		adapter.recordInfos.addAll(recordInfos);
		adapter.notifyDataSetChanged();
	}
	
	// 显示提示信息
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/** 消息删除方法 */
	private void requestDelMessage(ArrayList<String> list) {
		final Dialog ld = DialogUtils.createLoadingDialog(context, "加载中");
		ld.show();

		HttpUtils.CallBack callBack = new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String json) {
				// On a reply of "1" the handler resets and reloads the list; any other code leaves
				// the list and selection unchanged.
				ld.dismiss();
				String code = "1";
				try {
					code = JsonUtils.getValueForKey(json, "code");
				} catch (Exception e) {
					showMsg("服务器连接失败");
					return;
				}

				if (code.equals("1")) {
					mHandler.sendEmptyMessage(DEL_CHARGE_RECORD_SUCCESS);
					showMsg("删除成功");

				} else {
					showMsg("操作失败，请稍后再试");
				}
			}
		};
		RequestData.requestDateGetDelete(context, callBack,list);
	}

	private void showDelDialog() {
		AlertDialog ad = new AlertDialog.Builder(RechargeActivity.this)
				.create();
		ad.setTitle("提示");
		ad.setMessage("确定删除这几条充值记录？");
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 收集选中记录的id
						boolean value;
						// Walks the selection map and keeps only entries set to true. Each key is
						// used directly as an index into adapter.recordInfos to get that record's
						// id.
						HashMap<Integer, Boolean> hashMap = adapter.hashMap;
						Iterator<Map.Entry<Integer, Boolean>> iter = hashMap
								.entrySet().iterator();
						ArrayList<String> delIds = new ArrayList<String>();
						positions = new ArrayList<Integer>();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter
									.next();
							value = entry.getValue();
							if (value) {
								int key = entry.getKey();
								positions.add(key);
								String id = adapter.recordInfos.get(key).getId();
								delIds.add(id);
							}
						}
						requestDelMessage(delIds);
					}
				});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "先留着吧",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ad.show();
	}


}
