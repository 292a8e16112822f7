/*
 * Searches doctors and teams so the user can invite them into a team. Tapping the search box opens
 * a search-entry screen with request code 101. onActivityResult stores the returned keyword and
 * starts a page-0 search. loadPage sets the mode and the page, searchDoctors shows a loading
 * dialog and calls the API, and a callback class fills doctors before refreshList replaces or
 * appends the adapter rows. Item clicks, load-more and refresh are handled by separate listener
 * classes that get this activity.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.apply.model.ApplyRecord;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.main.activity.search.SearchFoucsActivity;
import com.velrerel.suns.doctor.main.activity.team.adapter.SearchDoctorAdapter;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索医生或团队邀请加入团队
 */
public class InviteSearchDoctorJoinTeam extends BaseActivity {
    private TextView searchBox;
    private ImageView backIcon;
    private TextView hintText;
    CustomListView resultList;
    ArrayList<ApplyRecord> doctors;
    String teamId;
    SearchDoctorAdapter doctorAdapter;
    Dialog loadingDialog;
    private String pageSize = "10";
    int pageIndex = 0;
    int loadType = 0;// 0-refresh,1-load more
    private String keyword = "";
    Handler handler = new InviteSearchHandler(this);

    /**
     * For example, a first search sets pageIndex to 0 and a load-more then asks for page 1.
     * loadType is stored so refreshList, run after the reply, knows whether to clear.
     */
    private void loadPage(int loadType) {
        this.loadType = loadType;
        if (loadType == 0)
            pageIndex = 0;
        else
            pageIndex++;
        searchDoctors();
    }
    /**
     * Built once and reused for every search request.
     */
    private RequestCallback callback = new InviteSearchCallback(this);

    /**
     * Runs the end-of-loading work on the UI thread, so it can touch views whatever thread calls
     * it.
     */
    private void finishListLoading(CustomListView view) {
        runOnUiThread(new InviteSearchLoadFinishRunnable(this));
    }

    /**
     * Public and posted to the UI thread, so the toast can be shown from a thread other than the
     * UI thread.
     */
    public void showToast(String message) {
        runOnUiThread(new InviteSearchToastRunnable(this, message));
    }
    private void searchDoctors() {
        // Each request opens a new loading dialog and stores it in the field, replacing the
        // previous reference.
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        // keyword stays at its initial value until the search screen returns a result.
        TeamApi.searchDoctors(context, pageIndex + "",
                pageSize, keyword, teamId, callback);
    }

    @Override
    public void initViews() {
        searchBox = (TextView) findView(R.id.text_search_doctor_join_team);
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        hintText = (TextView) rootView.findViewById(R.id.text_search_tip);
        resultList = (CustomListView) rootView
                .findViewById(R.id.list_search_doctor_join_team);
    }

    @Override
    public void initData() {
        teamId = getIntent().getStringExtra("teamId");
        // The adapter is created here in initData rather than in initViews. It must exist before
        // any search reply reaches refreshList.
        doctorAdapter = new SearchDoctorAdapter(
                context);
        resultList.setAdapter(doctorAdapter);
        // Placeholder text with a leading tab, set again in onActivityResult when an empty keyword
        // comes back.
        searchBox.setText("\t搜索团队/医生名字");
    }

    @Override
    public void bindListeners() {
        backIcon.setOnClickListener(this);
        searchBox.setOnClickListener(this);
        resultList.setOnItemClickListener(new InviteSearchItemClickListener(this));
        resultList.setOnLoadListener(new InviteSearchLoadListener(this));
        resultList.setOnRefreshListener(new InviteSearchRefreshListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_search_doctor_join_team;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Refresh replaces the rows and load more appends. There is no selection state to clear here.
     */
    protected void refreshList() {
        if (loadType == 0)
            doctorAdapter.dataList.clear();
        doctorAdapter.dataList.addAll(doctors);
        doctorAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled search leaves the keyword and the list as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 101:
                Bundle bundle = data.getExtras();
                String back = bundle.getString("back");
                keyword = back;
                // An empty keyword brings back the placeholder, but a search is still run with
                // that empty keyword.
                if (back.equals(""))
                    searchBox.setText("\t搜索团队/医生名字");
                else
                    searchBox.setText(back);
                // The first returned search hides the hint and shows the result list.
                hintText.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                loadPage(0);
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
            case R.id.back_icon:
                finish();
                break;
            case R.id.text_search_doctor_join_team:
                // These values are passed unchanged to the search screen. It is started with
                // request code 101, the code onActivityResult handles.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("key", "InviteSDJT");
                params.put("type", "2");

                ActivityHelper.gotoNextActivityForResult(context, SearchFoucsActivity.class,
                        params, 101);
                break;
            default:
                break;
        }
    }
}
