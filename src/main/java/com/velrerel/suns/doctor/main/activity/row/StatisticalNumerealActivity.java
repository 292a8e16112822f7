/*
 * Shows a paged list of team statistics for the current user, with a tappable search field that
 * opens the keyword search screen. initData sets up the adapter and calls loadData(0), and the
 * refresh, load-more and item-click listeners are each handed this activity. Each fetch goes
 * through requestPage, which reads the shared fields pageIndex and searchKeyword; loadMode is set
 * just before it. The search screen is opened for a result with request code 101 and type "2", and
 * the text it returns becomes the keyword for a fresh load from page 0.
 */
package com.velrerel.suns.doctor.main.activity.row;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.search.SearchFoucsActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.rps.PermissionRequester;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticalNumerealActivity extends BaseActivity {
    TextView tipText;
    ArrayList<StatisticalItem> items;
    StatisticalAdapter adapter;
    CustomListView resultList;
    StatisticalItem currentItem;
    Dialog loadingDialog;
    int pageIndex = 0;
    int loadMode;
    String selectedName;
    Handler handler = new StatisticalHandler(this);
    private TextView searchText;
    private ImageView backButton;

    /**
     * Mode 0 restarts at page 0 and drops any keyword, mode 1 moves forward one page, and any
     * other value reloads the current page. The mode is stored in loadMode before the request is
     * sent. A new loading dialog replaces the reference on every call.
     */
    private void loadData(int mode) {
        loadMode = mode;
        if (mode == 0) {
            pageIndex = 0;
            searchKeyword = "";
        } else if (mode == 1) {
            pageIndex++;
        }
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
        loadingDialog.show();
        requestPage();
    }

    private void updateList(final int mode, final CustomListView resultList) {
        runOnUiThread(new UpdateListRunnable(this, mode, resultList));
    }

    public void showToast(String text) {
        runOnUiThread(new ShowToastRunnable(this, text));
    }

    private void requestPage() {
        // The page number and a fixed page size of 15 are sent as strings. For example, a refresh
        // followed by three load-mores asks for page "3" of 15 rows, filtered by searchKeyword.
        TeamApi.getTeamStatistics(context, UserSession.getUserId(context), pageIndex + "", 15 + "", searchKeyword, new PageLoadCallback(this));

    }

    private RequestCallback permissionCallback = new PermissionCheckCallback(this);

    final void checkPermissions() {
        loadingDialog = DialogUtils.createLoadingDialog(context, "判断是否有权限...");
        loadingDialog.show();
        PermissionRequester.checkPermission(context, UserSession.getUserId(context), permissionCallback);
    }

    /**
     * Unlike loadData(0), this keeps searchKeyword, so the keyword just returned from search
     * filters the first page.
     */
    private void reload() {
        loadMode = 0;
        pageIndex = 0;
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
        loadingDialog.show();
        requestPage();
    }

    @Override
    public void initViews() {
        searchText = (TextView) findView(R.id.teamname_search);
        backButton = (ImageView) findView(R.id.back_imageview);
        resultList = (CustomListView) findView(R.id.team_result_listview);
        tipText = (TextView) findView(R.id.listview);

    }

    @Override
    public void initData() {
        searchText.setText("示例小组/搜索姓名");
        items = new ArrayList<StatisticalItem>();
        adapter = new StatisticalAdapter(context);
        resultList.setAdapter(adapter);
        loadData(0);
    }



    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        searchText.setOnClickListener(this);

        resultList.setOnRefreshListener(new RefreshListener(this));

        resultList.setOnLoadListener(new LoadMoreListener(this));

        resultList.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.statistical_numreal_ac;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // "back" is the extras key the search screen uses for the text it returns. The
                    // tab only indents the text shown in the field.
                    String name = data.getExtras().getString("back");
                    searchText.setText("\t" + name);
                    searchKeyword = name;
                    reload();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageview:
                finish();
                break;

            case R.id.teamname_search:
                // Setting this stops onRestart from reloading. The shown code only ever sets it to
                // true, so after the first trip to search, coming back to this screen no longer
                // refreshes.
                searchOpened = true;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("key", "stanumact");
                // type==2时搜索页把输入的内容返回
                params.put("type", "2");
                ActivityHelper.gotoNextActivityForResult(context, SearchFoucsActivity.class, params, 101);
                break;
        }
    }


    boolean searchOpened = false;

    String searchKeyword = "";

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen reloads page 0 with no keyword, but only if search has not
        // been opened from here.
        if (searchOpened == false) {
            loadData(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
