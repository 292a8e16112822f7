/*
 * Shows the user's followed records page by page in a CustomListView through an
 * ApplyRecordAdapter. loadPage records the refresh type and moves pageIndex. requestListData then
 * shows a loading dialog and asks MyApi for that page, with responses going to AttentionCallback.
 * refreshAdapter merges the attentions field into adapter.dataList: a pull-down replaces the rows,
 * and a load-more appends to them. UI work requested from other threads goes through runOnUiThread
 * tasks.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.apply.adapter.ApplyRecordAdapter;
import com.velrerel.suns.doctor.apply.entity.ApplyRecord;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

/**
 * 我的关注页面
 */
public class MyAttentionActivity extends BaseActivity {

    /** 展示关注列表控件 */
    CustomListView listView;
    /** 列表适配器 */
    ApplyRecordAdapter adapter;
    /** 页面头部标题 */
    private TextView titleView;
    /** 返回按钮 */
    private ImageView backButton;
    /** 页面标识 */
    int pageIndex = 0;
    /** 每页展示条数 */
    private String pageSize = "10";
    /** 刷新类型 0:下拉刷新 1:上拉刷新 */
    int refreshType = 0;
    /** 展示数据集合 */
    ArrayList<ApplyRecord> attentions;
    /** 数据等待框 */
    Dialog loadingDialog;
    /** 消息处理函数 */
    Handler handler = new AttentionHandler(this);
    /** 请求关注列表响应 */
    private RequestCallback requestCallback = new AttentionCallback(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_attention;
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_textview);
        listView = (CustomListView) rootView
                .findViewById(R.id.attention_listview);
        backButton = (ImageView) rootView.findViewById(R.id.back_button);
        adapter = new ApplyRecordAdapter(context);
    }

    @Override
    public void initData() {
        titleView.setText("我的关注");
        listView.setAdapter(adapter);
        // The first page is requested as soon as the data is set up, with pageIndex 0 and
        // refreshType 0.
        requestListData();
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AttentionItemClickListener(this));
        backButton.setOnClickListener(this);
        listView.setOnLoadListener(new AttentionLoadListener(this));
        listView.setOnRefreshListener(new AttentionRefreshListener(this));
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
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void requestListData() {
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        MyApi.getAttentionList(context, UserSession.getInstance(context).getUserId(),
                String.valueOf(pageIndex), pageSize, requestCallback);
    }

    /**
     * 加载某一页（下拉刷新 or 上拉加载）
     *
     * @param type
     */
    private void loadPage(int type) {
        // Example: from the start, two load-mores request pages 1 and 2, and a pull-down resets
        // the request to page 0.
        refreshType = type;
        if (refreshType == 0) {
            pageIndex = 0;
        } else {
            pageIndex += 1;
        }
        requestListData();
    }

    /**
     * 停止加载数据
     *
     * @param listView
     */
    private void stopLoading(final CustomListView listView) {
        // Posts the stop task to the UI thread; the task is given only the activity.
        runOnUiThread(new StopAttentionLoadingTask(
                this));
    }

    /**
     * 将消息提示显示在界面上
     *
     * @param message
     */
    public void showMessage(final String message) {
        runOnUiThread(new ShowAttentionMessageTask(
                this, message));
    }

    /**
     * 加载数据完成之后刷新Adapter
     */
    protected void refreshAdapter() {
        // A pull-down clears the old rows before adding; a load-more keeps them. attentions must
        // be non-null here, because addAll(null) throws.
        if (refreshType == 0) {
            adapter.dataList.clear();
        }
        adapter.dataList.addAll(attentions);
        adapter.notifyDataSetChanged();
    }
}
