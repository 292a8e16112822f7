/*
 * Shows the user's history records in a paged pull-to-refresh list and opens MessageItemActivity
 * for a tapped record. loadDataInfo sets loadType and page, and requestData fetches that page and
 * parses data.data into detailInfos. mHandler then merges the batch into the adapter or handles an
 * empty result. loadType is shared by the handler and listViewComplete: 0 means refresh (reset
 * page, replace the list), and any other value means load more (append).
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.MessageBoxItemInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.HistoryRecordAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity {

    private ImageView imgBack;
    private CustomListView clvRecord;
    private HistoryRecordAdapter recordAdapter;

    private UserInfo userInfo;
    private int loadType;
    /**
     * Zero-based page index sent with each request; raised before a load-more and rolled back if
     * that page comes back empty.
     */
    private int page = 0;
    private String pageSize = "10";
    private ArrayList<MessageBoxItemInfo> detailInfos;

    private static final int LOAD_DATA = 1001;
    private static final int DATA_NO_MORE = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clvRecord and recordAdapter are both assigned in iniView, so this line needs iniView to
        // have run before it.
        clvRecord.setAdapter(recordAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HistoryRecordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HistoryRecordActivity");
        MobclickAgent.onPause(this);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    updateData();
                    break;
                case DATA_NO_MORE:
                    // Handles an empty or failed page. On refresh the list is emptied. On load
                    // more, page is lowered to undo loadDataInfo's increment: a failed request for
                    // page 3 leaves page at 2, so the next load-more asks for page 3 again.
                    if (loadType == 0) {
                        recordAdapter.detailInfos.clear();
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Replaces the adapter's rows on refresh and appends on load more, using the batch just parsed
     * into detailInfos.
     */
    protected void updateData() {
        if (loadType == 0)
            recordAdapter.detailInfos.clear();

        recordAdapter.detailInfos.addAll(detailInfos);
        recordAdapter.notifyDataSetChanged();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void iniView() {
        recordAdapter = new HistoryRecordAdapter(context);
        imgBack = (ImageView) parentView.findViewById(R.id.ib_back);
        clvRecord = (CustomListView) parentView.findViewById(R.id.clv_record);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        clvRecord.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataInfo(0);//0是代表刷新
            }
        });


        clvRecord.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDataInfo(1);
            }
        });

        clvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Subtracts one from the row position to index the adapter data, so row 1 maps to
                // the first record.
                bundle.putSerializable("messageBoxInfo", (Serializable) recordAdapter.detailInfos.get(position - 1));
                ActivityHelper.gotoNextActivitySerializable(context, MessageItemActivity.class, bundle);

            }
        });
    }

    /**
     * Example: a refresh sets page to 0, two load-mores then request pages 1 and 2, and the next
     * refresh resets it to 0.
     */
    private void loadDataInfo(int refresh) {
        loadType = refresh;
        if (loadType == 0) {
            page = 0;
        } else {
            page++;
        }
        requestData();
    }

    private void requestData() {
        // A new dialog for each request; the callback closes this instance on every path.
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        RequestData.requestGetHistoryRecord(context, userInfo.getId(), String.valueOf(page), pageSize, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                loadingDialog.dismiss();
                String resultCode;
                try {
                    resultCode = JsonUtils.getValueForKey(result, "code");
                } catch (Exception e) {
                    // Even when the response cannot be read, the matching refresh or load-more
                    // completion is still made before returning.
                    listViewComplete(clvRecord);
                    HistoryRecordActivity.this.showMsg("连接服务器失败");
                    return;
                }
                if (resultCode.equals("1")) {
                    // noData is cleared on a successful code and set otherwise, before the handler
                    // message is sent.
                    clvRecord.noData = false;
                    // A fresh list each time, so detailInfos holds only the latest page while the
                    // adapter keeps the accumulated rows.
                    detailInfos = new ArrayList<MessageBoxItemInfo>();
                    String s = JsonUtils.getValueForKey(result, "data");
                    s = JsonUtils.getValueForKey(s, "data");
                    // Records sit under data.data in the response; each becomes one
                    // MessageBoxItemInfo with its fields read by key.
                    ArrayList<JSONObject> listjs = JsonUtils.getStringFromJsonArray(s);
                    for (int i = 0; i < listjs.size(); i++) {
                        JSONObject js = listjs.get(i);
                        MessageBoxItemInfo item = new MessageBoxItemInfo(JsonUtils.getValueForKey(js, "id"),
                                JsonUtils.getValueForKey(js, "text_info"),
                                JsonUtils.getValueForKey(js, "team_id"),
                                JsonUtils.getValueForKey(js, "user_id"),
                                JsonUtils.getValueForKey(js, "status"),
                                JsonUtils.getValueForKey(js, "user_name"),
                                JsonUtils.getValueForKey(js, "d_user_img"),
                                JsonUtils.getValueForKey(js, "citys"),
                                JsonUtils.getValueForKey(js, "staff_name_name"),
                                JsonUtils.getValueForKey(js, "chengjiu")
                        );
                        detailInfos.add(item);
                    }
                    mHandler.sendEmptyMessage(LOAD_DATA);
                } else {
                    clvRecord.noData = true;
                    // Any code other than "1" is treated like an empty page.
                    mHandler.sendEmptyMessage(DATA_NO_MORE);
                }
                listViewComplete(clvRecord);

            }
        });

    }

    @Override
    public void initData() {
        userInfo = UserHelper.getUserInfo(context);
        // Calls requestData directly, so the first load uses the default loadType 0 and page 0 and
        // acts as a refresh.
        requestData();
    }


    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.activity_history_record;
    }


    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the completion call by loadType so it matches the gesture that started the request;
     * runs on the UI thread because the request callback calls it.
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
