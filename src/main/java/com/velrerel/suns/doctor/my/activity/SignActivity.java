/*
 * Shows a paged, pull-to-refresh list of sign records for the user id taken from UserHelper, and
 * lets the user select and delete entries. initData sends one page request through RequestData
 * with this activity as the callback. onRequestComplete parses the reply into signInfos and posts
 * a message to mHandler, which merges the results into the adapter. The paging fields page and
 * teamLoadType are shared by the list listeners, the request and the handler, so teamLoadType must
 * be set before each request is sent. Selection flags live in the adapter's hashMap, keyed by
 * adapter index, and the delete dialog reads them from there.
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
import com.velrerel.suns.doctor.my.adapter.SignAdapter;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.SignInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SignActivity extends BaseActivity implements HttpUtils.CallBack{
	private ImageButton sign_list_ibtn_back;
	private TextView title_sign_item_tv;
	private TextView title_desc_sign_item_tv;
	private TextView date_sign_item_tv;
	private CustomListView sign_lv;
	private SignAdapter signAdapter;
	private RelativeLayout sign_del_ll;
	private TextView sign_news_tv;
	private Button btn_sign_cancel;
	private Button sign_edit_btn;
	private Button sign_all_btn;
	/**
	 * Request type sent with every list call, fixed at "2".
	 */
	private static final String type = "2";
	private ArrayList<SignInfo> signInfos;
	private String user_id = "";
	/**
	 * Zero-based page index sent to the server. A refresh resets it to 0, a load-more advances it,
	 * and a load-more that returns no records steps it back.
	 */
	private int page = 0;
	/**
	 * Page size, kept as a string because the request takes string parameters.
	 */
	private String limit = "6";
	private Dialog loadingDialog;
	private ArrayList<JSONObject> jsonArray;
	private static final int HAVE_RECORD = 1001;
	private static final int HAVE_NO_RECORD = 1002;
	private static final int DEL_CHARGE_RECORD_SUCCESS = 1003;
	/**
	 * 0 means refresh and 1 means load-more. This decides whether results replace or extend the
	 * adapter list, and which completion call the list view receives.
	 */
	private int teamLoadType = 0;
	/**
	 * Adapter indices of the entries chosen for deletion, rebuilt each time the delete dialog is
	 * confirmed.
	 */
	protected ArrayList<Integer> positions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SignActivity");
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_list_ibtn_back:
			finish();
			break;

		case R.id.sign_edit_btn:
			// Selection mode is entered only when the adapter already holds records; otherwise a
			// toast is shown.
			if (signAdapter.signInfos.size() > 0) {
				statuChange(HAVE_RECORD);
			} else {
				showMsg("当前没有签约记录");
			}

			break;
		case R.id.sign_all_btn:
			// Flags every loaded entry as selected. The delete bar is shown in both branches
			// below, and an empty adapter adds a toast.
			for(int i=0;i<signAdapter.signInfos.size();i++){
				signAdapter.hashMap.put(i, true);
			}
			signAdapter.notifyDataSetChanged();
			if(signAdapter.getCount()==0){
				showMsg("亲爱的，没有内容可选");
				sign_del_ll.setVisibility(View.VISIBLE);
			}else{
				sign_del_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_sign_cancel:
			statuChange(HAVE_NO_RECORD);
			break;
			
		case R.id.sign_del_ll:
			showDelDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * listview刷新和加载更多完成状态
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
	 * HAVE_RECORD switches the screen into selection mode: back and edit are hidden, select-all
	 * and cancel are shown. HAVE_NO_RECORD restores normal mode and clears every checkbox flag.
	 * The adapter reads currentLVStatu, and so does onItemClick.
	 */
	private void statuChange(int status) {
		if (status == HAVE_NO_RECORD) {
			for (int i = 0; i < signAdapter.signInfos.size(); i++) {
				signAdapter.hashMap.put(i, false);
			}
			sign_del_ll.setVisibility(View.GONE);
		}
		// Refresh and load-more are turned off while selecting, so the list cannot be reloaded
		// while hashMap keys point at the current rows.
		sign_lv.setCanRefresh(status != HAVE_RECORD);
		sign_lv.setCanLoadMore(status == HAVE_RECORD ? false : true);
		signAdapter.currentLVStatu = status;
		sign_list_ibtn_back.setVisibility(status == HAVE_RECORD ? View.GONE
				: View.VISIBLE);
		sign_edit_btn
				.setVisibility(status == HAVE_RECORD ? View.GONE : View.VISIBLE);
		sign_all_btn
				.setVisibility(status == HAVE_RECORD ? View.VISIBLE : View.GONE);
		btn_sign_cancel
				.setVisibility(status != HAVE_RECORD ? View.GONE : View.VISIBLE);
		signAdapter.notifyDataSetChanged();

	}

	@Override
	public void iniView() {
		sign_list_ibtn_back = (ImageButton) findViewById(R.id.sign_list_ibtn_back);
		sign_lv = (CustomListView) findViewById(R.id.sign_lv);
		btn_sign_cancel = (Button) findViewById(R.id.btn_sign_cancel);
		sign_edit_btn = (Button) findViewById(R.id.sign_edit_btn);
		sign_all_btn = (Button) findViewById(R.id.sign_all_btn);
		sign_del_ll = (RelativeLayout) findViewById(R.id.sign_del_ll);
	}

	@Override
	public void initListener() {
		sign_list_ibtn_back.setOnClickListener(this);
		btn_sign_cancel.setOnClickListener(this);
		sign_edit_btn.setOnClickListener(this);
		sign_del_ll.setOnClickListener(this);
		sign_all_btn.setOnClickListener(this);
		// The adapter is created here, not in iniView, so the click handlers and statuChange rely
		// on initListener having run first.
		signAdapter = new SignAdapter(context);
		sign_lv.setAdapter(signAdapter);

		sign_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 异步刷新
				loadChargeCordInfo(0);
			}
		});
		sign_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 异步加载更多
				loadChargeCordInfo(1);
			}
		});
		sign_lv.setAdapter(signAdapter);
		sign_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps toggle a row only in selection mode; in normal mode they do nothing.
				if (signAdapter.currentLVStatu == HAVE_RECORD) {
					CheckBox item_selected_cb = (CheckBox) view
							.findViewById(R.id.sign_delete_item_cb);
					item_selected_cb.setChecked(!item_selected_cb.isChecked());
					// The key stored is position - 1, so list position 1 maps to adapter index 0.
					// These are the same indices that select-all and the delete dialog use.
					signAdapter.hashMap.put(position - 1,
							item_selected_cb.isChecked());
					// The delete bar stays visible only while at least one entry is checked.
					if (!signAdapter.hashMap.values().contains(true)) {
						sign_del_ll.setVisibility(View.GONE);
					} else {
						sign_del_ll.setVisibility(View.VISIBLE);
					}

				}

			}

		});

	}

	/**
	 * 签约记录加载
	 * 
	 * @param refresh
	 *            0:刷新，1：加载更多
	 */
	private void loadChargeCordInfo(int refresh) {
		// Example: with page 2, a load-more sets page 3 before the request, while a refresh sets
		// page 0.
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
		// This dialog is dismissed at the start of onRequestComplete.
		loadingDialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
		loadingDialog.show();
		// The user id is read again for every request, not cached from an earlier one.
		user_id = UserHelper.getUserInfo(this).getId();
		RequestData.requestDateGetList(context, type, user_id,
				String.valueOf(page), limit, this);
	}

	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_news_sign_list;
	}

	@Override
	public void onRequestComplete(String result) {
		loadingDialog.dismiss();
		String statsCode;
		try {
			// An unreadable reply ends the pending list animation and shows a toast, leaving the
			// page counter as it was.
			statsCode = JsonUtils.getValueForKey(result, "code");

		} catch (Exception e) {
			listViewComplete(sign_lv);
			showMsg("连接服务器失败");
			return;
		}
		// Only code "1" counts as success. Any other code is treated as "no records".
		if (statsCode.equals("1")) {// 数据加载成功
			sign_lv.noData = false;
			signInfos = new ArrayList<SignInfo>();
			// The records sit two levels deep, in data.data of the reply.
			String resultJson = JsonUtils.getValueForKey(result, "data");// 返回数据
			String datas = JsonUtils.getValueForKey(resultJson, "data");
			ArrayList<JSONObject> arrayJson = JsonUtils
					.getStringFromJsonArray(datas);
			for (int i = 0; i < arrayJson.size(); i++) {
				JSONObject jsonObject = arrayJson.get(i);
				String id = JsonUtils.getValueForKey(jsonObject, "id");
				String title = JsonUtils.getValueForKey(jsonObject, "title");
				String title_desc = JsonUtils.getValueForKey(jsonObject, "title_desc");
				String title_info = JsonUtils.getValueForKey(jsonObject, "title_info");
				String img = JsonUtils.getValueForKey(jsonObject, "img");
				String u_id = JsonUtils.getValueForKey(jsonObject, "u_id");
				String addtime = JsonUtils.getValueForKey(jsonObject, "addtime");
				String state = JsonUtils.getValueForKey(jsonObject, "state");
				String type = JsonUtils.getValueForKey(jsonObject, "type");
				String boss_id = JsonUtils.getValueForKey(jsonObject, "boss_id");
				String user_id = JsonUtils.getValueForKey(jsonObject, "user_id");
				
				SignInfo signInfo = new SignInfo(id, title, title_desc, title_info, img, u_id, addtime, state, type, boss_id, user_id);
				signInfos.add(signInfo);
			}
			// The parsed list is handed to mHandler rather than put into the adapter here, so the
			// adapter changes in handleMessage.
			mHandler.sendEmptyMessage(HAVE_RECORD);
		} else {
			// The noData flag on the list view is set from this reply's outcome.
			sign_lv.noData = true;
			mHandler.sendEmptyMessage(HAVE_NO_RECORD);
		}
		listViewComplete(sign_lv);

	}

	/**
	 * A refresh replaces the adapter list and a load-more appends to it. Example: 6 rows shown
	 * plus a load-more of 6 gives 12 rows.
	 */
	private void loadRecordData() {
		if (teamLoadType == 0) {
			signAdapter.signInfos.clear();
		}
		signAdapter.signInfos.addAll(signInfos);
		signAdapter.notifyDataSetChanged();

	}

	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The no-argument Handler binds to the thread that creates it. This field is set when the
	 * activity is constructed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 数据加载完成
			case HAVE_RECORD:
				loadRecordData();
				break;
			case HAVE_NO_RECORD:
				// An empty refresh clears the list. An empty load-more undoes the page++ made in
				// loadChargeCordInfo, so the next load-more asks for the same page again.
				if (teamLoadType == 0) {
					signAdapter.signInfos.clear();
					signAdapter.notifyDataSetChanged();
				} else {
					page--;
				}
				break;
			// After a deletion, the list leaves selection mode, the paging resets to the first
			// page and the data is fetched again.
			case DEL_CHARGE_RECORD_SUCCESS:
				signAdapter.signInfos.clear();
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

	/**
	 * Uses its own anonymous callback, so the delete reply never reaches the activity's
	 * onRequestComplete.
	 */
	private void requestDelMessage(ArrayList<String> record_ids) {
		final Dialog progressDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		progressDialog.show();
		RequestData.requestDateGetDelete(context, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				progressDialog.dismiss();
				String statsCode;
				try {
					statsCode = JsonUtils.getValueForKey(result, "code");

				} catch (Exception e) {
					showMsg("连接服务器失败");
					return;
				}
				if (statsCode.equals("1")) {
					mHandler.sendEmptyMessage(DEL_CHARGE_RECORD_SUCCESS);
					showMsg("删除成功");
				} else {
					showMsg("操作失败，请稍后再试");
				}
			}
		}, record_ids);
	}
	
	private void showDelDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("提示");
		ad.setMessage("确定删除签约记录？");
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Collects the server ids of every entry whose flag is true. Each map key
						// is used as an index into the adapter's signInfos.
						HashMap<Integer, Boolean> hashMap = signAdapter.hashMap;
						Iterator<Map.Entry<Integer, Boolean>> iter = hashMap.entrySet().iterator();
						ArrayList<String> ids = new ArrayList<String>();
						positions = new ArrayList<Integer>();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = iter.next();
							boolean isChecked = entry.getValue();
							if (isChecked) {
								int position = entry.getKey();
								positions.add(position);
								ids.add(signAdapter.signInfos.get(position).getId());
							}
						}
						requestDelMessage(ids);		
				}
		});
		// The negative button only closes the dialog.
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "先留着吧",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}
}
