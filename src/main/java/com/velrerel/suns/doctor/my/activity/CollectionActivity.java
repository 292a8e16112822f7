/*
 * A two-tab collection screen built on a ViewPager: tab 0 lists collected articles and tab 1
 * collected chapters. Each list has its own refresh mode and page index. updateLoadState updates
 * these, and requestData fetches the page through MyApi with a per-list callback. j() merges
 * firstItems into the first adapter and i() moves pendingItems into secondItems. Tab clicks move
 * the pager, and page selection updates the tab highlight and loads a list only while it is empty.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.adapter.CollectionAdapter;
import com.velrerel.suns.doctor.community.adapter.CollectionAdapter2;
import com.velrerel.suns.doctor.community.entity.ArticleItem;
import com.velrerel.suns.doctor.community.entity.ChapterInfo;
import com.velrerel.suns.doctor.main.adapter.ViewPagerAdapter;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Page order matches the list ids: index 0 is the article page and index 1 the chapter page.
     */
    private ArrayList<View> pages;
    private View firstPage;
    private View secondPage;

    // 第一个标签
    int firstRefreshMode = 0;
    int firstPageIndex = 0;
    LinearLayout firstEmptyLayout;
    CustomListView firstListView;
    CollectionAdapter2 firstAdapter;
    ArrayList<ArticleItem> firstItems;

    // 第二个标签
    int secondRefreshMode = 0;
    int secondPageIndex = 0;
    CustomListView secondListView;
    private CollectionAdapter secondAdapter;
    private ArrayList<ChapterInfo> secondItems;
    private LinearLayout secondEmptyLayout;
    private LinearLayout firstTab;
    private LinearLayout secondTab;
    private ImageView backButton;
    private ViewPager viewPager;
    private int currentPage;
    Dialog loadingDialog;
    private TextView communityLink;
    private TextView linkTextView;
    protected int position;
    /**
     * Staging list for fetched chapters, copied into secondItems by i().
     */
    ArrayList<ChapterInfo> pendingItems;
    private String pageSize = "10";
    Handler handler = new CollectionHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void initView() {
        backButton = (ImageView) rootView.findViewById(R.id.back);
        titleText = (TextView) rootView.findViewById(R.id.title);
        firstTab = (LinearLayout) findView(R.id.tab_first_layout);
        secondTab = (LinearLayout) findView(R.id.tab_second_layout);
        viewPager = (ViewPager) findView(R.id.viewpager);
        firstPage = View.inflate(context, R.layout.collection_first, null);
        firstListView = (CustomListView) firstPage
                .findViewById(R.id.first_listview);
        firstEmptyLayout = (LinearLayout) firstPage
                .findViewById(R.id.empty_layout);
        communityLink = (TextView) firstPage.findViewById(R.id.community_link);
        secondPage = View.inflate(context, R.layout.chapter_list, null);
        secondListView = (CustomListView) secondPage
                .findViewById(R.id.second_listview);
        secondEmptyLayout = (LinearLayout) secondPage
                .findViewById(R.id.second_empty_layout);
        linkTextView =(TextView) secondPage.findViewById(R.id.link_textview);
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing is
        // turned back on afterwards.
        linkTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkTextView.getPaint().setAntiAlias(true);
        pages = new ArrayList<View>();
        pages.add(firstPage);
        pages.add(secondPage);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        // Page 0 matches the first tab being marked selected in initData and currentPage starting
        // at 0.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initData() {
        titleText.setText("");
        firstAdapter = new CollectionAdapter2(context);
        firstListView.setAdapter(firstAdapter);
        secondItems = new ArrayList<ChapterInfo>();
        pendingItems = new ArrayList<ChapterInfo>();
        secondAdapter = new CollectionAdapter(context, secondItems);
        secondListView.setAdapter(secondAdapter);
        firstTab.setSelected(true);
        // Only the article list loads at start; the chapter list loads on its first visit in
        // onPageSelected.
        updateLoadState(0, 0);
    }

    /**
     * 更新加载内容
     * 
     * @param listId
     * @param mode
     */
    void updateLoadState(int listId, int mode) {
        // listId 0 is the article list and 1 the chapter list. Mode 0 resets the page to 0 and any
        // other mode adds one. Any other id leaves all state alone, and requestData then shows a
        // dialog but sends no request.
        if (listId == 0) {
        	firstRefreshMode = mode;
            if (firstRefreshMode == 0) {
            	firstPageIndex = 0;
            } else {
            	firstPageIndex += 1;
            }
        } else if (listId == 1) {
            secondRefreshMode = mode;
            if (secondRefreshMode == 0) {
                secondPageIndex = 0;
            } else {
            	secondPageIndex += 1;
            }
        } 
        requestData(listId);
    }

    final void finishLoading(final CustomListView listView, final int listId) {
        // Runs on the UI thread with the list id and view handed to FinishLoadingRunnable.
        runOnUiThread(new FinishLoadingRunnable(this, listId, listView));
    }

    /**
     * 向服务器请求数据
     * 
     * @param listId
     */
    private void requestData(int listId) {
        loadingDialog = DialogUtils.createLoadingDialog(context, "");
        loadingDialog.show();
        if (listId == 0) {
            // The argument order differs between these calls: articles take page size then page
            // index, and chapters take page index then page size.
            MyApi.getCollectedArticles(context, UserSession.getUser(context).getId(),
                    pageSize, String.valueOf(firstPageIndex),
                    new FirstListCallback(this));
        } else if (listId == 1) {
            MyApi.getCollectedChapters(context,
                    UserSession.getUser(context).getId(),
                    String.valueOf(secondPageIndex), pageSize,
                    new SecondListCallback(this));
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for the setCurrentItem calls from tab clicks; an empty list is
        // loaded from page 0, and a filled one is only redrawn.
        currentPage = position;
        switch (position) {
        case 0:
            secondTab.setSelected(false);
            firstTab.setSelected(true);
            if (firstAdapter.list.size() == 0) {
                updateLoadState(0, 0);
            } else {
                firstAdapter.notifyDataSetChanged();
            }
            break;
        case 1:
            secondTab.setSelected(true);
            firstTab.setSelected(false);
            if (secondItems.size() == 0) {
                updateLoadState(1, 0);
            } else {
                secondAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        communityLink.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        secondListView.setOnLoadListener(new SecondListLoadListener(this));
        secondListView.setOnRefreshListener(new SecondListRefreshListener(this));
        firstListView.setOnLoadListener(new FirstListLoadListener(this));
        firstListView.setOnRefreshListener(new FirstListRefreshListener(this));
        firstListView.setOnItemClickListener(new FirstListItemClickListener(this));
        secondListView.setOnItemClickListener(new SecondListItemClickListener(this));
    }

    /**
     * 更新第二个列表
     */
    protected void i() {
        // Mode 0 replaces the chapters and ends the pull-to-refresh, and mode 1 appends and ends
        // the load-more; for example, a refresh returning no items shows the empty layout.
        if (secondRefreshMode == 0) {
            secondItems.clear();
            secondItems.addAll(pendingItems);
            pendingItems.clear();
            secondAdapter.notifyDataSetChanged();
            secondListView.onRefreshComplete();
        } else if (secondRefreshMode == 1) {
            secondItems.addAll(pendingItems);
            secondAdapter.notifyDataSetChanged();
            secondListView.onLoadMoreComplete();
        }
        if (secondItems.size() == 0) {
            secondEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            secondEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 clears the article rows before adding firstItems, and any other mode appends;
     * firstItems must be non-null.
     */
    protected void j() {
        if (firstRefreshMode == 0) {
            firstAdapter.list.clear();
        }
        firstAdapter.list.addAll(firstItems);
        firstAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 replaces the article at the position field with the edited copy in the
        // "detailInfo" extra, so data must be non-null and position must still index that article.
        if (requestCode == 1) {
            ArticleItem articleItem = (ArticleItem) data
                    .getSerializableExtra("detailInfo");
            firstAdapter.list.set(position, articleItem);
            firstAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.tab_first_layout:
            // Skips setCurrentItem when the tab's page is already showing.
            if (currentPage != 0) {
                viewPager.setCurrentItem(0);
            }
            break;
        case R.id.tab_second_layout:
            if (currentPage != 1) {
                viewPager.setCurrentItem(1);
            }
            break;
        case R.id.community_link:
        	// Casting null to HashMap selects the gotoNextActivity overload that takes a HashMap.
        	ActivityHelper.gotoNextActivity(context, CommunityActivity.class, (HashMap) null);
        	break;     
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
