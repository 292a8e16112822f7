/*
 * Shows a team's members as a paged, pull-to-refresh list and lets the user search it, remove a
 * member or add members chosen from a checkable doctor list. initViews builds the list along with
 * an options dialog and a member-picker dialog. initData reads teamId and tm_type from the Intent,
 * asks for the doctor list and loads page zero. loadPage resets or advances pageNumber and then
 * calls TeamApi.getTeamMembers behind a loading dialog. refreshList later replaces or extends the
 * adapter's rows depending on loadMode. A keyword returned from the search screen under request
 * code 101 reloads the list from page zero.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.search.SearchFoucsActivity;
import com.velrerel.suns.doctor.main.adapter.CheckableMemberAdapter;
import com.velrerel.suns.doctor.main.adapter.MemberListAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.TeamMemberInfo;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamMemberActivity extends BaseActivity {

    private ImageView backButton;
    private TextView searchView;
    private ListView memberListWidget;

    private View memberMenuView;
    private AlertDialog memberMenuDialog;
    private CheckableMemberAdapter memberAdapter;
    private Button confirmButton;
    private Button cancelButton; // 底部按钮

    private AlertDialog optionsDialog;
    private View optionsView;
    private LinearLayout optionsLayout;

    // 分页逻辑相关变量
    MemberListAdapter listAdapter;
    CustomListView memberListView;
    private TextView titleView;
    Dialog progressDialog;
    List<CategoryInfo> doctors;
    String memberId;
    int selectedIndex;
    String remark;
    private String teamId;
    ArrayList<TeamMemberInfo> members;
    String lastMemberId;
    int loadMode; // 加载方式，0 为重新加载，其他为加载下一页
    /**
     * Zero-based page index sent to the server as a string; it is reset to 0 on a reload and
     * increased by one for each next-page load.
     */
    int pageNumber = 0;
    /**
     * Fixed page size, kept as a String because it is passed straight to TeamApi.getTeamMembers
     * next to the string page number.
     */
    private String pageSize = "10";
    /**
     * Maps each already-selected member id, parsed as an integer, to true; bindMemberAdapter hands
     * this same map to CheckableMemberAdapter.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    private String searchKeyword;
    private String teamType = "";
    Handler handler = new TeamMemberHandler(this); // 更新处理结果


    /**
     * 加载数据分页
     */
    private void loadPage(int model) {
        // loadMode is stored because refreshList reads it later to choose between replacing and
        // appending rows. Example: with pageNumber at 2, loadPage(1) requests page 3 to be
        // appended, while loadPage(0) requests page 0 to replace the list.
        loadMode = model ;
        if (loadMode == 0) {
            pageNumber = 0;
        } else {
            pageNumber ++;
        }

        loadPageData();
    }

    /**
     * 加载被选择的团队成员
     *
     * @param teamMemberInfo 当前要跟新成员列表
     */
    private void recordCheckedMembers(TeamMemberInfo teamMemberInfo) {
        // The map is cleared first so that ids from an earlier call do not stay checked. Each
        // selected id must be a String that parses as an integer, otherwise the cast or
        // Integer.valueOf throws.
        checkedMap.clear();
        for (int index = 0; index < teamMemberInfo.getSelectedIds().size(); index ++) {
            checkedMap.put(Integer.valueOf((String) teamMemberInfo.getSelectedIds().get(index)), true);
        }
    }

    private void refreshListView(CustomListView lvDeleteRight) {
        // Both helpers post through runOnUiThread, so callers on any thread can use them; on the
        // UI thread the task runs at once.
        runOnUiThread(new RefreshListTask(this, lvDeleteRight));
    }

    public void showMessage(String s) {
        runOnUiThread(new ShowMessageTask(this, s));
    }




    private String extraText = "";
    private TextView firstOption;
    private TextView secondOption;

    private void showMemberMenu() {
        // notifyDataSetChanged redraws the picker rows from the adapter's current data each time
        // the picker opens.
        memberMenuDialog.show();
        memberAdapter.notifyDataSetChanged();
    }

    private void requestAddMember() {
        // memberId and remark are read from the fields at call time, so they must be set before
        // confirm is tapped.
        TeamApi.addTeamMember(context , teamId, memberId, UserSession.getInstance(context).getUserId(), remark, new AddMemberCallback(this));
    }

    private void deleteMember() {
        // Each call assigns a fresh loading dialog to progressDialog, replacing any earlier
        // reference.
        progressDialog = DialogUtils.createLoadingDialog(context, "删除中...");
        progressDialog.show();
        TeamApi.removeTeamMember(context, teamId, memberId, UserSession.getInstance(context).getUserId(), new DeleteMemberCallback(this));
    }

    private void initMemberMenuView(){
        // Must run after memberMenuView is inflated in initViews. Both buttons route to this
        // activity's onClick, and item taps go to MemberItemClickListener.
        memberListWidget = (ListView) memberMenuView.findViewById(R.id.lv_members);
        confirmButton = (Button) memberMenuView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) memberMenuView.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        memberListWidget.setOnItemClickListener(new MemberItemClickListener(this));
    }

    private void initOptionsView(){
        firstOption = (TextView)optionsView.findViewById(R.id.tv_first_option);
        secondOption = (TextView)optionsView.findViewById(R.id.tv_second_option);
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        optionsLayout = (LinearLayout)optionsView.findViewById(R.id.ll_options);

    }

    /**
     * 弹出添加成员和踢出成员的Dialog选择
     */
    final void showOptionsDialog(){
        // The dialog is built once and reused afterwards. teamType "2" shows optionsLayout and "1"
        // hides it, while any other value leaves its visibility as it was. teamType must be
        // non-null here because equals is called on it.
        if(optionsDialog  == null){
            optionsDialog = new AlertDialog.Builder(context).create();
            optionsDialog.setView(optionsView);
        }
        if(teamType.equals("2")){
            optionsLayout.setVisibility(View.VISIBLE);
        } else if(teamType.equals("1")){
            optionsLayout.setVisibility(View.GONE);
        }
        optionsDialog.show();
    }


    /**
     * 成员选择列表
     */
    final void bindMemberAdapter() {
        // Requires doctors to be filled by loadMemberList and memberListWidget to be set by
        // initMemberMenuView.
        memberAdapter = new CheckableMemberAdapter(doctors, context, checkedMap);
        memberListWidget.setAdapter(memberAdapter);
    }

    private void loadMemberList() {
        // doctors starts as an empty list, so it is non-null before the doctor list response
        // arrives.
        doctors = new ArrayList<>();
        TeamApi.getDoctorList(context, teamType, new MemberListCallback(this));
    }

    /**
     * 获取数据
     */
    private void loadPageData() {
        progressDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        progressDialog.show();
        // Example: pageNumber 2 is sent as "2" with size "10" and the current searchKeyword, which
        // stays null until a search returns.
        String page = String.valueOf(pageNumber);
        TeamApi.getTeamMembers(context, searchKeyword, teamId, page, pageSize, new PageDataCallback(this));
    }


    @Override
    public void initViews() {

        searchView = (TextView) findView(R.id.tv_search);
        listAdapter = new MemberListAdapter(context);
        titleView = (TextView) findViewById(R.id.login_header_txt);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        memberListView = (CustomListView) contentView.findViewById(R.id.clv_team);
        memberListView.setAdapter(listAdapter);

        // Both dialog layouts are inflated before their init helpers run, since those helpers look
        // up child views inside them.
        memberMenuView = View.inflate(context, R.layout.dialog_community_category_selector, null);
        memberMenuDialog = new AlertDialog.Builder(context).create();
        memberMenuDialog.setView(memberMenuView);

        optionsView = View.inflate(context, R.layout.item_select_options, null);
        initOptionsView();

        initMemberMenuView();


    }

    @Override
    public void initData() {
        // titleView and searchView must already be set by initViews. The doctor list and page zero
        // are requested one after the other, each with its own callback.
        teamId = getIntent().getStringExtra("teamId");
        teamType = getIntent().getStringExtra("tm_type");
        titleView.setText("团队成员");
        searchView.setText("\t搜索 姓名/医院/科室/职称");
        loadMemberList(); //医生列表
        loadPage(0);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        memberListView.setOnItemClickListener(new ItemClickListener(this));
        memberListView.setOnItemLongClickListener(new ItemLongClickListener(this));
        memberListView.setOnRefreshListener(new RefreshListener(this));
        memberListView.setOnLoadListener(new LoadMoreListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_member;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    /**
     * 刷新列表
     */
    protected void refreshList() {
        // On a reload (loadMode 0) the adapter is given lastMemberId and emptied before members is
        // added; otherwise members is appended. Example: 10 rows from page 0 plus a next page of
        // 10 gives 20 rows.
        if (loadMode == 0) {
            listAdapter.setCurrentId(lastMemberId);
            listAdapter.dataList.clear();
        }
        listAdapter.dataList.addAll(members);
        listAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request 101, the search screen started from onClick, is
        // handled. data must then carry extras with a non-null "back" string. An empty keyword
        // restores the search hint, and in both cases the list reloads from page 0.
        if (resultCode == RESULT_OK && requestCode == 101){
            String backString = data.getExtras().getString("back");
            searchKeyword = backString;
            if (backString.equals("")) {
                searchView.setText("\t搜索 姓名/医院/科室/职称");
            } else {
                searchView.setText(backString);
            }
            loadPage(0);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the title bar, the search field, the options dialog and the member
        // picker. The first option removes memberId, the second opens the picker, and confirm
        // requests an add.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.tv_search: {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("key", "TeamMenAJ");
                map.put("type", "2");
                // Starts the search screen under request code 101, which onActivityResult matches.
                ActivityHelper.gotoNextActivityForResult(context,
                        SearchFoucsActivity.class, map,
                        101);
                break;
            }
            case R.id.tv_first_option:
                optionsDialog.dismiss();
                deleteMember();
                break;
            case R.id.tv_second_option:
                optionsDialog.dismiss();
                showMemberMenu();
                break;
            case R.id.btn_cancel:
                memberMenuDialog.dismiss();
                break;
            case R.id.btn_confirm:
                memberMenuDialog.dismiss();
                requestAddMember();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page view and session on pause; onResume starts them again under the
        // same page name.
        MobclickAgent.onPageEnd("MessageBoxActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageBoxActivity");
        MobclickAgent.onResume(this);
    }
}
