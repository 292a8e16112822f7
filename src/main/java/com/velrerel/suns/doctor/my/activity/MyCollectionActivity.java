/*
 * Lists the user's saved chapters in pages and acts as its own network callback. onResume reloads
 * from page 0 each time through loadPage, which asks MyApi for the current page. onResponse parses
 * the reply into newCollections, or on code "0" steps pageIndex back and marks the list as having
 * no more data. In either case it then sends message 1000 to CollectionHandler. refreshList,
 * driven by loadType, moves newCollections into the collections list shown by the adapter and ends
 * the matching refresh or load-more state of the list.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.adapter.CollectionAdapter;
import com.velrerel.suns.doctor.community.entity.ChapterInfo;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的收藏页面
 */
public class MyCollectionActivity extends BaseActivity implements
        RequestCallback {

    /** 头部返回按钮 */
    private ImageView backButton;
    /** 头部标题 */
    private TextView titleView;
    /** 收藏列表控件 */
    private CustomListView listView;
    /** 收藏列表适配器 */
    private CollectionAdapter adapter;
    /** 用户收藏数据集合 */
    private ArrayList<ChapterInfo> collections;
    /** 本次请求返回的用户收藏数据 */
    private ArrayList<ChapterInfo> newCollections;
    /** 刷新类型 0:下拉刷新 1：上拉更多 */
    int loadType = 0;
    /** 界面显示页码 */
    private int pageIndex = 0;
    /** 每页显示条数 */
    private String pageSize = "10";
    /** 消息处理函数 */
    private Handler handler = new CollectionHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_mycollection;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_textview);
        listView = (CustomListView) findViewById(R.id.collection_listview);
        // collections is the list given to the adapter. refreshList changes it in place and then
        // notifies the adapter.
        collections = new ArrayList<ChapterInfo>();
        newCollections = new ArrayList<ChapterInfo>();
        adapter = new CollectionAdapter(context, collections);
        listView.setAdapter(adapter);
        listView.initState();
    }

    @Override
    public void initData() {
        titleView.setText("我的收藏");
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new CollectionItemClickListener(this));
        listView.setOnRefreshListener(new CollectionRefreshListener(this));
        listView.setOnLoadListener(new CollectionLoadListener(this));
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

    @Override
    protected void onResume() {
        // Each resume starts again from page 0 and drops any pages loaded earlier.
        loadPage(0);
        super.onResume();
    }

    /**
     * 加载数据
     *
     * @param type
     */
    private void loadPage(int type) {
        loadType = type;
        if (loadType == 0) {
            // Clears the shown data at once, before the reply arrives; refreshList clears it again
            // when the reply comes.
            collections.clear();
            pageIndex = 0;
        } else {
            pageIndex += 1;
        }
        // pageIndex + "" turns the page number into the string the API takes.
        MyApi.getCollectionList(context, UserSession.getInstance(context).getUserId(),
                pageIndex + "", pageSize, this);
    }

    /**
     * 停止加载数据
     */
    private void stopLoading(final CustomListView listView) {
        runOnUiThread(new StopCollectionLoadingTask(this, listView));
    }

    /**
     * 加载数据完成之后刷新Adapter
     */
    final void refreshList() {
        // Type 0 replaces the rows with the new page and ends the pull-down. Type 1 appends the
        // page and ends the load-more. newCollections is left as is after an append, because
        // onResponse clears it before the next fill.
        if (loadType == 0) {
            collections.clear();
            collections.addAll(newCollections);
            newCollections.clear();
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        } else if (loadType == 1) {
            collections.addAll(newCollections);
            adapter.notifyDataSetChanged();
            listView.onLoadMoreComplete();
        }
    }

    @Override
    public void onResponse(String result) {
        String code;
        try {
            // A reply from which JsonUtils cannot read "code" is reported as a server failure.
            // Message 1000 is still sent, as on the normal path.
            code = JsonUtils.getString(result, "code");
        } catch (Exception e) {
            showToast("访问服务器失败");
            handler.sendEmptyMessage(1000);
            return;
        }
        // Clearing first keeps a page from carrying rows from the previous reply. With code "0",
        // or any other code, newCollections stays empty, so refreshList adds nothing.
        newCollections.clear();
        // On code "1", each JSON object in the data array becomes one ChapterInfo, in array order.
        if (code.equals("1")) {
            String data = JsonUtils.getString(result, "data");
            ArrayList<JSONObject> list = JsonUtils.toJsonObjectList(data);
            for (int i = 0; i < list.size(); i++) {
                ChapterInfo collection = new ChapterInfo(list.get(i));
                newCollections.add(collection);
            }

        } else if (code.equals("0")) {
            // 没有更多数据，回退页码
            pageIndex -= 1;
            listView.noData = true;
            stopLoading(listView);
        }
        handler.sendEmptyMessage(1000);
    }

}
