/*
 * Shows the user's invite records in a paged list with pull-to-refresh, and lets the user select
 * and delete them. loadInvites sets pageIndex, resetting it or stepping it forward, and requests
 * one page through MyApi, with this activity as the callback. onResponse parses the records into
 * inviteList and posts 1001 or 1002 to the handler. refreshList then replaces or appends the
 * adapter items according to loadType. setEditMode switches between browsing (1002) and selecting
 * (1001), and deletion goes through a confirm dialog into deleteInvites.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.my.adapter.InviteAdapter;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.InviteRecord;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 类描述：邀请医生加入我们
 */

public class InviteDoctorJoinUsActivity extends BaseActivity implements RequestCallback {

    private ImageView backButton;
    private Button editButton, deleteButton, selectAllButton;
    RelativeLayout bottomBar;

    private Dialog progressDialog;
    InviteAdapter inviteAdapter;
    private CustomListView listView;
    Handler handler = new InviteHandler(this);

    /**
     * Starts at 0. A pull refresh resets it to 0 and each load-more adds 1, so a refresh followed
     * by two load-mores sends "2".
     */
    int pageIndex = 0;
    private String pageSize = "10";
    int loadType = 0;//0 下拉刷新，1上来加载更多
    protected ArrayList<Integer> selectedIds;
    private ArrayList<InviteRecord> inviteList;

    // 1001 进入编辑模式，1002 退出编辑模式
    private void setEditMode(int type) {

        // Leaving edit mode clears every selection by position, from 0 to size-1, and hides the
        // bottom bar; entering edit mode leaves the selections as they are.
        if (type == 1002) {
            for (int i = 0; i < inviteAdapter.items.size(); i++) {
                inviteAdapter.selections.put(i, false);
            }
            bottomBar.setVisibility(View.GONE);
        }

        // Refresh and load-more stay off while editing, so the items, and the selections keyed by
        // their positions, cannot change under the user.
        listView.setCanRefresh(type == 1001 ? false : true);
        listView.setCanLoadMore(type == 1001 ? false : true);
        inviteAdapter.mode = type;
        // In mode 1001 the back and delete buttons are hidden and the select-all and edit buttons
        // are shown; any other value, such as 1002, does the reverse.
        backButton.setVisibility(type == 1001 ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(type == 1001 ? View.GONE : View.VISIBLE);
        selectAllButton.setVisibility(type == 1001 ? View.VISIBLE : View.GONE);
        editButton.setVisibility(type == 1001 ? View.VISIBLE : View.GONE);

        inviteAdapter.notifyDataSetChanged();
    }

    private void finishRefresh(CustomListView listView) {
        // Posted with runOnUiThread so it can be called from any thread.
        runOnUiThread(new FinishRefreshRunnable(this, listView));
    }

    private void deleteInvites(ArrayList<String> selectedIds) {
        // This local dialog hides the field of the same name; it is passed to InviteCallback and
        // is not the one onResponse dismisses.
        Dialog progressDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        progressDialog.show();
        MyApi.deleteInviteRecords(context, new InviteCallback(this, progressDialog), selectedIds);

    }

    private void loadInvites(int type) {
        loadType = type;
        if (loadType == 0) {//下拉刷新
            pageIndex = 0;
        } else {//上来加载更多
            pageIndex = pageIndex + 1;
        }
        requestInvites();
    }

    /**
     * The field is replaced on every request, and onResponse dismisses only the most recent
     * dialog.
     */
    private void requestInvites() {
        progressDialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
        progressDialog.show();
        MyApi.getInviteRecords(context, "4", UserSession.getInstance(context).getUserId(), String.valueOf(pageIndex), pageSize, this);
    }

    final void refreshList() {
        // With loadType 0 the new page replaces all items; otherwise it is appended. inviteList is
        // set only by a response with code "1".
        if (loadType == 0) {
            inviteAdapter.items.clear();
        }
        inviteAdapter.items.addAll(inviteList);
        inviteAdapter.notifyDataSetChanged();
    }

    private void showDeleteConfirm() {
        DialogUtils.showConfirmDialog(context, "确定删除所选邀请入团记录？",
                "删除", new DeleteConfirmListener(this));
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.invite_back);
        listView = (CustomListView) findViewById(R.id.invite_listview);
        editButton = (Button) findViewById(R.id.edit_button);
        deleteButton = (Button) findViewById(R.id.delete);
        selectAllButton = (Button) findViewById(R.id.select_all);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
    }

    @Override
    public void onResponse(String response) {
        // Dismissed before parsing, so the dialog closes on every response, including failed ones.
        progressDialog.dismiss();
        String code = "";
        // If the code cannot be read, the refresh ends and a toast shows, and noData, inviteList
        // and the handler are left untouched.
        try {
            code = JsonUtils.getString(response, "code");
        } catch (Exception e) {
            finishRefresh(listView);
            showToast("连接服务器失败");
            return;
        }
        // Only code "1" clears noData. Any other code marks the end of paging and leaves
        // inviteList unchanged.
        if (code.equals("1")) {
            listView.noData = false;

            inviteList = new ArrayList<InviteRecord>();
            // The records sit two levels down, for example
            // {"code":"1","data":{"data":[{...},{...}]}}, and each object becomes one
            // InviteRecord.
            ArrayList<JSONObject> records = JsonUtils
                    .toJsonObjectList(JsonUtils.getString(JsonUtils.getString(response, "data"), "data"));
            for (int i = 0; i < records.size(); i++) {
                JSONObject object = records.get(i);
                InviteRecord inviteItem = new InviteRecord(object);
                inviteList.add(inviteItem);
            }
            handler.sendEmptyMessage(1001);

        } else {
            listView.noData = true;
            handler.sendEmptyMessage(1002);
        }
        // Runs for both codes, so the list's refresh or load indicator always ends after a parsed
        // response.
        finishRefresh(listView);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        // The adapter is created here, so inviteAdapter is null until initListeners has run, and
        // setEditMode, refreshList and onClick rely on it.
        inviteAdapter = new InviteAdapter(context);
        listView.setAdapter(inviteAdapter);
        listView.setOnRefreshListener(new RefreshListener(this));
        listView.setOnLoadListener(new LoadMoreListener(this));
        listView.setAdapter(inviteAdapter);
        listView.setOnItemClickListener(new InviteItemClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_home;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_back:// 返回
                finish();
                break;
            case R.id.edit_button:// 退出编辑模式
                setEditMode(1002);
                break;
            case R.id.delete:// 删除
                // Edit mode is entered only when there are records to select; otherwise a toast
                // shows instead.
                if (inviteAdapter.items.size() > 0) {
                    setEditMode(1001);
                } else {
                    showToast("当前没有邀请记录");
                }
                break;
            case R.id.bottom_bar://删除所选邀请入团记录对话框
                showDeleteConfirm();
                break;
            case R.id.select_all:
                // Marks every position selected and shows the bottom bar in both branches; the
                // branches differ only in the toast shown when the list is empty.
                for (int i = 0; i < inviteAdapter.items.size(); i++) {
                    inviteAdapter.selections.put(i, true);
                }
                inviteAdapter.notifyDataSetChanged();
                if (inviteAdapter.getCount() == 0) {
                    showToast("亲，没有内容可选");
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("inviteActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("inviteActivity");
        MobclickAgent.onResume(this);
        // Each return to the screen reloads the first page and replaces the list contents.
        loadInvites(0);
    }


}
