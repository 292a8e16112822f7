/*
 * Shows the user's friends under a tab that can be collapsed, in a paged CustomListView. loadPage
 * sets loadType and pageIndex. requestFriends asks TeamApi for that page, with responses going to
 * FriendRequestCallback. refreshAdapter then merges the friends field into adapter.dataList,
 * replacing it on pull-down and appending on load-more. onClick switches between the loading,
 * empty and list layouts, and the tab title, as the tab opens or closes or the refresh button is
 * pressed.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.FriendInfo;
import com.velrerel.suns.doctor.my.adapter.FriendListAdapter;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

/**
 * 我的好友列表页面
 */
public class MyFriendListActivity extends BaseActivity {

    /** 页面头部返回按钮 */
    private ImageView backButton;
    /** 页面头部标题 */
    private TextView titleView;
    /** 好友标签页 */
    private LinearLayout friendTab;
    /** 搜索条布局 */
    LinearLayout searchLayout;
    /** 好友标签索引 */
    TextView tabTitle;
    /** 好友列表控件 */
    CustomListView listView;
    /** 等待动画布局 */
    LinearLayout loadingLayout;
    /** 显示列表布局容器 */
    private LinearLayout friendsContainer;
    /** 列表为空时显示布局 */
    LinearLayout emptyLayout;
    /** 刷新按钮 */
    private TextView refreshButton;
    /** 数据列表为空时显示字段 */
    TextView emptyText;
    /** 好友列表适配器 */
    private FriendListAdapter adapter;
    /** 好友列表数据 */
    ArrayList<FriendInfo> friends;
    /** 列表数据返回条数 */
    private String pageSize = "10";
    /** 界面页面索引 */
    int pageIndex = 0;
    /** 界面刷新类型 0：下拉刷新 1：上拉更多 */
    int loadType = 0;
    /** 消息处理函数 */
    Handler handler = new FriendListHandler(this);
    /** 网络请求响应函数 */
    private RequestCallback requestCallback = new FriendRequestCallback(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_myfriendlist;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.back_button);
        titleView = (TextView) rootView.findViewById(R.id.title_textview);
        tabTitle = (TextView) rootView.findViewById(R.id.fridend_list_text);
        refreshButton = (TextView) rootView
                .findViewById(R.id.refresh_list_button);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        listView = (CustomListView) rootView
                .findViewById(R.id.friend_listview);
        friendTab = (LinearLayout) rootView.findViewById(R.id.fridend_list_tab);
        searchLayout = (LinearLayout) rootView
                .findViewById(R.id.search_layout);
        loadingLayout = (LinearLayout) rootView
                .findViewById(R.id.loading_list_layout);
        emptyLayout = (LinearLayout) rootView
                .findViewById(R.id.empty_list_layout);
        friendsContainer = (LinearLayout) rootView
                .findViewById(R.id.friends_container);
        adapter = new FriendListAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The tab starts open with the list visible, and the first page is requested at once.
        friendTab.setSelected(true);
        friendsContainer.setVisibility(View.VISIBLE);
        titleView.setText("我的好友");
        loadPage(0);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        friendTab.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        listView.setOnLoadListener(new FriendLoadListener(this));
        listView.setOnRefreshListener(new FriendRefreshListener(this));
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.fridend_list_tab:
                // Each tap flips the tab. Opening it with no friends loaded hides the empty layout
                // and the tab title and shows loading before requesting. Opening it with data
                // already present only hides the loading layout. Closing it hides the whole
                // container.
                friendTab.setSelected(!friendTab.isSelected());
                if (friendTab.isSelected()) {
                    friendsContainer.setVisibility(View.VISIBLE);
                    if (friends == null || friends.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        tabTitle.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        // Calls requestFriends directly, so pageIndex and loadType keep their
                        // current values and are not reset.
                        requestFriends();
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        stopLoading(listView);
                    }
                } else {
                    friendsContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.refresh_list_button:
                // The refresh button always restarts from page 0 and shows the loading layout
                // while it waits.
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadPage(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Resuming only starts page tracking; the list is not reloaded here.
        super.onResume();
        // 页面统计
        MobclickAgent.onPageStart("MyFriendListActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 加载数据
     *
     * @param type
     */
    private void loadPage(int type) {
        // Example: after two load-mores pageIndex is 2; a pull-down sets it back to 0 before
        // requesting.
        loadType = type;
        if (loadType == 0) {
            pageIndex = 0;
        } else {
            pageIndex += 1;
        }
        requestFriends();
    }

    /**
     * 停止加载数据
     */
    private void stopLoading(CustomListView listView) {
        // Posts the stop task to the UI thread; the task is given only the activity.
        runOnUiThread(new StopFriendLoadingTask(this));
    }

    /**
     * 请求好友列表
     */
    private void requestFriends() {
        // Every page request shares the single requestCallback field, whatever the load type.
        TeamApi.getFriendList(context, UserSession.getInstance(context).getUserId(),
                String.valueOf(pageIndex), pageSize, requestCallback);
    }

    /**
     * 加载数据完成之后刷新Adapter
     */
    protected void refreshAdapter() {
        // A pull-down clears the rows before adding; a load-more keeps them. friends must be
        // non-null, because addAll(null) throws.
        if (loadType == 0) {
            adapter.dataList.clear();
        }
        adapter.dataList.addAll(friends);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one passed to onPageStart in onResume, so the two calls
        // bracket one visit.
        MobclickAgent.onPageEnd("MyFriendListActivity");
        MobclickAgent.onPause(this);
    }
}
