/*
 * Lists the teams a doctor can apply to join, with pull-to-refresh, load-more paging and a name
 * search, and opens a team's detail screen when a row is tapped. Refresh, load-more and search all
 * end in requestData, which sends the page size, page number and search text. GetAllTeaCallBack
 * parses the reply into teamInfos and posts to mHandler, which merges that list into the adapter
 * or rolls paging back. The shared fields loadType and page carry the mode of a request from the
 * listener through to the reply, so they are set before each request goes out. Back, by key or
 * button, opens NoTeamActivity and finishes this screen.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.TeamInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.adapter.TeamListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申请加入团队
 *
 */
public class JoinTeamActivity extends BaseActivity {

    private CustomListView lv_join_team;//加入团队列表
    private ImageButton join_back;
    /**
     * Set by loadDataInfo before each request and read again when the reply arrives. It decides
     * whether rows are replaced or appended and which list-completion call is made.
     */
    private int loadType;// 0刷新 1加载
    /**
     * Kept as a string because the request helper takes its paging arguments as strings.
     */
    private String currentPageSize = "10";
    /**
     * Zero-based page index. A refresh resets it to 0, and each load-more adds one before the
     * request is sent.
     */
    private int page = 0;
    /**
     * Holds only the rows from the latest reply; loadTeamData copies them into the adapter's own
     * list.
     */
    private ArrayList<TeamInfo> teamInfos;
    private TeamListAdapter adapter;
    private Dialog loadingDialog;
    private static final int LOAD_TEAM_DATA = 1001;
    private static final int DATA_NO_MORE = 1002;
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity.
     * The reply callback posts here so adapter changes are made on that thread, whatever thread
     * the callback runs on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TEAM_DATA:
                    loadTeamData();
                    break;
                case DATA_NO_MORE:
                    dataNoMore();
                    break;
            }
        }
    };
    private RelativeLayout team_join_search_rl;
    private EditText searchNameET;
    /**
     * Changed only when the search row is tapped. Every later request, including refreshes and
     * load-mores, reuses it.
     */
    private String searchName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JoinTeamActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JoinTeamActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 数据完成
     */
    protected void dataNoMore() {
        // An unsuccessful reply to a refresh empties the list. For a load-more, the page counter
        // is stepped back, so the next load-more asks for the same page again. For example, page 2
        // is requested, the code is not "1", page returns to 1, and the next load-more requests 2
        // again.
        if (loadType == 0) {
            adapter.teamInfos.clear();
            adapter.notifyDataSetChanged();
        } else {
            page--;
        }
    }

    /**
     * 加载获取团队数据
     */
    protected void loadTeamData() {
        // A refresh replaces the adapter's rows and a load-more appends them, so pages build up in
        // the order they were requested.
        if (loadType == 0) {
            adapter.teamInfos.clear();
        }
        adapter.teamInfos.addAll(teamInfos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_team_ibtn_back:
                ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
                finish();
                break;
            case R.id.team_join_search_rl:
                // Captures the search text and sends a new request with the current page and
                // loadType, without resetting them through loadDataInfo.
                searchName = searchNameET.getText().toString();
                initData();
                break;
        }
    }

    @Override
    public void iniView() {
        adapter = new TeamListAdapter(context);
        join_back = (ImageButton) findViewById(R.id.join_team_ibtn_back);
        lv_join_team = (CustomListView) findViewById(R.id.lv_join_team);
        team_join_search_rl= (RelativeLayout) parentView.findViewById(R.id.team_join_search_rl);
        searchNameET= (EditText) parentView.findViewById(R.id.join_team_search_name_et);
        lv_join_team.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        join_back.setOnClickListener(this);
        team_join_search_rl.setOnClickListener(this);
        lv_join_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(JoinTeamActivity.this, JoinTeanItemActivity.class);
                Bundle bundle = new Bundle();
                // One is subtracted from the clicked position before indexing the adapter's list,
                // so list position 1 maps to index 0. The whole TeamInfo goes as a Serializable
                // extra under "teamInfo", which JoinTeanItemActivity reads back by the same key.
                bundle.putSerializable("teamInfo", adapter.teamInfos.get(position - 1));
                intent.putExtras(bundle);
                startActivity(intent);
                // The detail screen's back button reopens JoinTeamActivity, so this screen
                // finishes rather than staying on the stack.
                finish();
            }
        });
        lv_join_team.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataInfo(0);
            }
        });
        lv_join_team.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDataInfo(1);
            }
        });
    }

    // 加载数据信息页
    private void loadDataInfo(int mode) {
        // Mode 0 is a refresh; any other value is a load-more. For example, after two load-mores
        // from a fresh list, page is 2, and a refresh sets it back to 0.
        loadType = mode;
        if (loadType == 0) {
            page = 0;
        } else {
            page++;
        }
        requestData();
    }

    // 发送请求
    private void requestData() {
        // A new dialog is made for each request and stored in the shared field, which the reply
        // callback dismisses.
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
        loadingDialog.show();
        // The paging values go as strings; for example, the first load-more sends page "1" with
        // size "10".
        RequestData.requestDataGetAllTeam(context, currentPageSize, String.valueOf(page), searchName, new GetAllTeaCallBack());
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.team_manage_join_team;
    }

    @Override
    public void initData() {
        requestData();
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed because the method always returns true. Only the back key
        // navigates, and it goes to NoTeamActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
            finish();
        }
        return true;
    }

    /**
     * 获取团队列表回调
     *
     */
    private class GetAllTeaCallBack implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            loadingDialog.dismiss();
            String resultCode = "";
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                listViewComplete(lv_join_team);
                showMsg("连接服务器失败");
                return;
            }
            if (resultCode.equals("1")) {
                // A new list is made for each reply, so loadTeamData never sees rows from an
                // earlier response.
                teamInfos = new ArrayList<TeamInfo>();
                String type = JsonUtils.getValueForKey(result, "data");
                String Data = JsonUtils.getValueForKey(type, "Data");
                ArrayList<JSONObject> jsonArray = JsonUtils.getStringFromJsonArray(Data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.get(i);
                    // Each array element's fields are read by key, in the order the TeamInfo
                    // constructor takes them.
                    TeamInfo teamInfo = new TeamInfo(JsonUtils.getValueForKey(object, "team_member"), JsonUtils.getValueForKey(object, "team_name"),
                            JsonUtils.getValueForKey(object, "team_desc"), JsonUtils.getValueForKey(object, "id"),
                            JsonUtils.getValueForKey(object, "boss_id"), JsonUtils.getValueForKey(object, "d_user_img"),
                            JsonUtils.getValueForKey(object, "groupid"), JsonUtils.getValueForKey(object, "user_img"),
                            JsonUtils.getValueForKey(object, "count"));
                    teamInfos.add(teamInfo);
                }
                // The list widget's noData flag is cleared on success and set otherwise, before
                // the completion call below.
                lv_join_team.noData = false;
                mHandler.sendEmptyMessage(LOAD_TEAM_DATA);
            } else {
                lv_join_team.noData = true;
                mHandler.sendEmptyMessage(DATA_NO_MORE);
            }
            // Runs after both the success and non-success branches, so the widget's refreshing or
            // loading state is ended whenever "code" was read.
            listViewComplete(lv_join_team);
        }
    }

    /**
     * Ends whichever operation loadType says was in progress. It goes through runOnUiThread
     * because it is called from the reply callback.
     */
    private void listViewComplete(final CustomListView customListView) {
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


    /**
     * Posts the toast through runOnUiThread so the reply callbacks can call it.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
