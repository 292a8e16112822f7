/*
 * Lists the signed-in user's message-box entries, paged from the server, with pull-to-refresh and
 * load-more. Both gestures go through loadDataInfo, which sets loadType and page before
 * requestData sends the request. onResume also calls requestData with whatever page is current.
 * GetMessageBoxCallBack parses the reply into a fresh itemInfos list and posts a message to
 * mHandler, which updates the adapter and page. loadType is read by the handler and by
 * listViewComplete, so it must describe the request in flight.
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
import com.velrerel.suns.doctor.main.adapter.BossMessageAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息盒子页面
 */
public class MessageBoxActivity extends BaseActivity {

    /**
     * Message codes for mHandler: LOAD_DATA when a page was parsed, DATA_NO_MORE when the server
     * code was not "1".
     */
    private static final int LOAD_DATA = 1001;
    private static final int DATA_NO_MORE = 1002;

    private ImageView imageView;
    private CustomListView clBox;

    private int page = 0;
    private String pageSize = "10";

    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
     */
    private ArrayList<MessageBoxItemInfo> itemInfos;

    private BossMessageAdapter adapter;
    /**
     * 0 means refresh, which replaces the rows; any other value means load more, which appends
     * them.
     */
    private int loadType;
    private Dialog loadingDialog;
    private UserInfo userInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    protected void showListData() {
        // On refresh the old rows are cleared first so the new page replaces them; on load more
        // the page goes after them.
        if (loadType == 0) {
            adapter.itemInfos.clear();
        }
        adapter.itemInfos.addAll(itemInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so adapter
     * changes run on that thread's looper whatever thread the HTTP callback used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    showListData();
                    break;
                case DATA_NO_MORE:
                    // An empty or failed refresh empties the list. A failed load more undoes the
                    // increment from loadDataInfo: page 2 becomes 3 for the request and goes back
                    // to 2, so the next load more asks for page 3 again.
                    if (loadType == 0) {
                        adapter.itemInfos.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    public void iniView() {
        adapter = new BossMessageAdapter(context);
        imageView = (ImageView) parentView.findViewById(R.id.ib_back);
        clBox = (CustomListView) parentView.findViewById(R.id.cl_message_box);
        clBox.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        imageView.setOnClickListener(this);
        clBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list position is shifted down by one before reading itemInfos, so row
                // position 1 reads element 0. The item travels under the key messageBoxInfo, which
                // MessageItemActivity reads back.
                bundle.putSerializable("messageBoxInfo", (Serializable) itemInfos.get(position - 1));
                ActivityHelper.gotoNextActivitySerializable(context, MessageItemActivity.class, bundle);
            }
        });
        clBox.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataInfo(0);
            }
        });

        clBox.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDataInfo(1);
            }
        });
    }

    /**
     * 从服务器获取数据
     */
    private void loadDataInfo(int refresh) {
        // refresh is 0 for pull-to-refresh and 1 for load more; from page 0, two load-mores
        // request pages 1 and 2, and a refresh then goes back to page 0.
        loadType = refresh;
        if (loadType == 0) {  //刷新
            page = 0;
        } else {
            page++;
        }
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageBoxActivity");
        MobclickAgent.onResume(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageBoxActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initData() {
        userInfo = UserHelper.getUserInfo(context);
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // A new loading dialog is made per request and stored in the field, so the callback
        // dismisses the one for the latest request.
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        String pageStr = String.valueOf(page);
        RequestData.requestGetMessageBox(context, userInfo.getId(), pageStr, pageSize, new GetMessageBoxCallBack());
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.activity_message_box;
    }

    /**
     * 消息提示
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 关闭刷新页面
     */
    private void listViewComplete(final CustomListView customListView) {
        // Stops the refresh or load-more indicator that matches loadType, posted to the UI thread
        // because the caller is an HTTP callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadType == 0) {
                    customListView.onRefreshComplete();
                } else {
                    customListView.onLoadMoreComplete();
                }

            }
        });
    }
    private class GetMessageBoxCallBack implements HttpUtils.CallBack {

        @Override
        public void onRequestComplete(String result) {
            // Dismissed before parsing so the dialog closes on every outcome.
            loadingDialog.dismiss();
            String resultCode;
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            }catch (Exception e){
                listViewComplete(clBox);
                showMsg("连接服务器失败");
                return ;
            }
            // Only code "1" counts as data; the rows sit under data.data in the reply, and each
            // JSON object becomes one MessageBoxItemInfo.
            if (resultCode.equals("1")) {
                clBox.noData=false;
                itemInfos = new ArrayList<>();
                String data = JsonUtils.getValueForKey(JsonUtils.getValueForKey(result, "data"), "data");
                ArrayList<JSONObject> arrayList = JsonUtils.getStringFromJsonArray(data);
                for (int i = 0; i < arrayList.size(); i++) {
                    JSONObject str = arrayList.get(i);
                    MessageBoxItemInfo itemInfo = new MessageBoxItemInfo(
                            JsonUtils.getValueForKey(str, "id"),
                            JsonUtils.getValueForKey(str, "text_info"),
                            JsonUtils.getValueForKey(str, "team_id"),
                            JsonUtils.getValueForKey(str, "user_id"),
                            JsonUtils.getValueForKey(str, ""),
                            JsonUtils.getValueForKey(str, "user_name"),
                            JsonUtils.getValueForKey(str, "d_user_img"),
                            JsonUtils.getValueForKey(str, "citys"),
                            JsonUtils.getValueForKey(str, "staff_name_name"),
                            JsonUtils.getValueForKey(str,"chengjiu"));
                    itemInfos.add(itemInfo);
                }
                mHandler.sendEmptyMessage(LOAD_DATA);
            }else {
                clBox.noData=true;
                mHandler.sendEmptyMessage(DATA_NO_MORE);
            }
            // Reached after both branches, so the indicator stops on success and on a non-"1"
            // code.
            listViewComplete(clBox);
        }
    }
}
