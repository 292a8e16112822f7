/*
 * Shows the user's friends in a ViewPager, with a left and a right tab in the title bar. The
 * friends list pages through CustomListView refresh and load-more listeners. Each tab keeps its
 * own page index and load mode, both set by setPageAndLoad, where mode 0 restarts at page 0 and
 * any other mode advances one page. Tab clicks move the pager, and onPageSelected highlights the
 * matching tab and loads that tab's data only while its adapter is empty.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.DoctorInfo;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.apply.adapter.ApplyRecordAdapter;
import com.velrerel.suns.doctor.apply.entity.ApplyRecord;
import com.velrerel.suns.doctor.main.adapter.ViewPagerAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.my.adapter.FriendListAdapter;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

/**
 * @description 好友列表
 */
public class FriendsActivity extends BaseActivity implements OnPageChangeListener {
    private View backView;
    private TextView titleText;
    private LinearLayout leftTab, rightTab;
    /**
     * Last selected pager position; a click on the tab already shown does nothing.
     */
    private int currentPage = 0;
    protected ArrayList<DoctorInfo> friends;

    private ViewPager viewPager;
    /**
     * Page size is sent to the server as a string.
     */
    private String pageSize = "10";
    private View friendsPage;
    CustomListView friendListView;//好友列表
    private ArrayList<View> pages;


    Dialog loadingDialog;

    FriendListAdapter friendAdapter;//好友列表
    protected ArrayList<ApplyRecord> applyRecords;//申请列表
    Dialog actionDialog;
    ApplyRecordAdapter applyRecordAdapter;//申请记录

    /**
     * Zero-based page indices and load modes, kept separately for the friends tab (0) and the
     * requests tab (1).
     */
    int friendPageIndex = 0;
    int applyPageIndex = 0;
    int friendLoadMode = 0;
    int applyLoadMode = 0;
    Handler handler = new FriendsHandler(this);
    private RequestCallback requestsCallback = new RequestsCallback(
            this);
    private RequestCallback friendsCallback = new FriendsCallback(
            this);


    /**
     * 设置页码并加载对应页的数据
     */
    private void setPageAndLoad(int page, int mode) {
        if (page == 0) {
            friendLoadMode = mode;
            if (friendLoadMode == 0) friendPageIndex = 0;
            else friendPageIndex++;
        } else if (page == 1) {
            applyLoadMode = mode;
            if (applyLoadMode == 0) applyPageIndex = 0;
            else
                applyPageIndex++;
        }
        loadFriendsData(page);
    }

    /**
     * Wraps the list in a FriendsLoadingRunnable and runs it on the UI thread, where its view
     * changes must happen.
     */
    private void finishListLoading(CustomListView listView) {
        runOnUiThread(new FriendsLoadingRunnable(this, listView));
    }

    /**
     * Shows a new loading dialog on each call and stores it in loadingDialog. Only page 0 sends a
     * request, asking for the current user's friends at friendPageIndex with pageSize.
     */
    private void loadFriendsData(int page) {
        loadingDialog = DialogUtils.createLoadingDialog(context,"数据获取中");
        loadingDialog.show();
        if (page == 0) {
            TeamApi.getFriends(context, UserSession.getInstance(context).getUserId(),
                    String.valueOf(friendPageIndex), pageSize, requestsCallback);
        }
    }

    @Override
    public void initViews() {
        // findView looks up views in the activity layout; the friends list itself lives in the
        // separately inflated page.
        backView = findView(R.id.iv_back_left);
        titleText = (TextView) findView(R.id.tv_title_bar_title);
        leftTab = (LinearLayout) findView(R.id.ll_title_bar_left);
        rightTab = (LinearLayout) findView(R.id.ll_title_bar_right);
        viewPager = (ViewPager) findView(R.id.vp_friends);
        // The friends page is inflated without a parent and handed to the pager as its single
        // page.
        friendsPage = View.inflate(context,R.layout.fragment_my_friends, null);
        friendListView = (CustomListView) friendsPage.findViewById(R.id.lv_my_friends_list);
        pages = new ArrayList<View>();
        pages.add(friendsPage);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        switch (position) {
            case 0:
                rightTab.setSelected(false);
                leftTab.setSelected(true);
                // Loads the first page only when the tab has no items yet; otherwise it just
                // redraws the existing ones.
                if (friendAdapter.items.size() == 0) setPageAndLoad(0, 0);
                else
                    friendAdapter.notifyDataSetChanged();
                break;
            case 1:
                rightTab.setSelected(true);
                leftTab.setSelected(false);
                if (applyRecordAdapter.items.size() == 0) setPageAndLoad(1, 0);
                else
                    applyRecordAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * The adapters are created here, after initViews has found friendListView, and the left tab
     * starts selected with page 0 of friends requested.
     */
    @Override
    public void initData() {
        titleText.setText("好友");
        friendAdapter = new FriendListAdapter(context);
        friendListView.setAdapter(friendAdapter);
        leftTab.setSelected(true);
        applyRecordAdapter = new ApplyRecordAdapter(context);
        setPageAndLoad(0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void initListeners() {
        backView.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        leftTab.setOnClickListener(this);
        // Long-press, tap, pull-to-refresh and load-more each get a listener object holding this
        // activity.
        friendListView.setOnItemLongClickListener(new FriendLongClickListener(this));
        friendListView.setOnItemClickListener(new FriendItemClickListener(this));
        friendListView.setOnRefreshListener(new FriendRefreshListener(this));
        friendListView.setOnLoadListener(new FriendLoadListener(this));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_friends;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_left:
                finish();
                break;
            case R.id.ll_title_bar_left:
                // Tab clicks only move the pager; onPageSelected then updates the tab highlight
                // and loads data if needed.
                if (currentPage != 0) viewPager.setCurrentItem(0);
                break;
            case R.id.ll_title_bar_right:
                if (currentPage != 1) viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

}
