/*
 * Shows four post lists in a swipeable pager, each in a CustomListView backed by its own
 * CollectionAdapter2. Two lists are article categories fetched through CommunityApi, and the other
 * two are collected and followed posts fetched through MyApi. Every fetch here goes through
 * updateTabState, which picks a tab by type code 8 to 11, resets or advances that tab's page
 * number, and then calls loadTabData to show a loading dialog and send the request. Selecting a
 * page whose adapter is empty, tapping the refresh text and returning in onResume all start
 * fetches this way. initViews must run before initData and initListeners, which use the views it
 * finds.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.community.adapter.CollectionAdapter2;
import com.velrerel.suns.doctor.community.activity.SunLifeTalkSendActivity;
import com.velrerel.suns.doctor.community.api.CommunityApi;
import com.velrerel.suns.doctor.community.entity.ArticleItem;
import com.velrerel.suns.doctor.main.adapter.ViewPagerAdapter;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    private TextView tab2PostButton;
    private View tab1Button;
    private View tab0Button;
    private View tab2Button;
    private View tab3Button;
    private ImageView sendImage;
    private TextView titleText;
    private View backButton;
    CollectionAdapter2 tab0Adapter;
    CollectionAdapter2 tab1Adapter;
    CollectionAdapter2 tab2Adapter;
    CollectionAdapter2 tab3Adapter;
    ArrayList<ArticleItem> tab0Posts;
    ArrayList<ArticleItem> tab1Posts;
    /**
     * Zero-based page index per tab. updateTabState resets it to 0 on a refresh and increments it
     * on a load-more, and loadTabData sends it as a string with the next request.
     */
    int tab0Page = 0;
    int tab1Page = 0;
    int tab2Page = 0;
    int tab3Page = 0;
    /**
     * Passed as the keyword argument to all four list requests; no shown code assigns it after
     * this.
     */
    private String keyword = "";
    /**
     * Last mode per tab. A value of 0 means refresh, so refreshTab0 and refreshTab1 clear their
     * adapter before appending; any other value appends.
     */
    int tab0Mode = 0;
    int tab1Mode = 0;
    int tab2Mode = 0;
    int tab3Mode = 0;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;

    // 空栏位总父布局
    RelativeLayout tab2EmptyLayout;
    RelativeLayout tab3EmptyLayout;
    // listView
    CustomListView tab0List;
    CustomListView tab1List;
    CustomListView tab2List;
    CustomListView tab3List;

    // 页卡
    private View tab0View;
    private View tab1View;
    private View tab2View;
    private View tab3View;
    private TextView tab3RefreshText;
    /**
     * New posts for tabs 0 and 1 that refreshTab0 and refreshTab1 append to their adapters; they
     * must be set before those methods run.
     */
    ArrayList<ArticleItem> tab0NewPosts;
    ArrayList<ArticleItem> tab1NewPosts;

    Dialog loadingDialog;

    /**
     * Tabs 0 and 1 reuse one callback instance each, while tabs 2 and 3 get a new callback per
     * request in loadTabData.
     */
    private RequestCallback tab0Callback = new Tab0Callback(this);

    private RequestCallback tab1Callback = new Tab1Callback(this);

    /**
     * Index into tab2Adapter.items that onActivityResult overwrites with the returned post.
     */
    protected int selectedPosition;

    Handler handler = new CommunityHandler(this);
    /**
     * Pager index of the visible tab, kept by onPageSelected; the send button and onResume branch
     * on it.
     */
    private int currentTab = 0;

    /**
     * 更新加载更多条目，页数信息
     *
     * @param type
     *            列表类型：8、9、10、11 分别对应四个页卡
     * @param mode
     *            model == 0 : 下拉刷新
     *            其他值 : 加载下一页
     */
    private void updateTabState(int type,int mode){
        // Example: type 9 with mode 1 and tab1Page 2 moves to page 3 and requests page "3", while
        // mode 0 resets tab1Page to 0. An unknown type changes no counter but still reaches
        // loadTabData, which shows the dialog and sends nothing.
        if(type == 9){
            tab1Mode = mode;
            if(tab1Mode == 0){
                tab1Page = 0;
            }else{
                tab1Page++;
            }
        }else if(type == 8){
            tab0Mode  = mode;
            if(tab0Mode == 0){
                tab0Page = 0;
            }else{
                tab0Page ++;
            }
        }else if (type == 10) {
            tab2Mode = mode;
            if (tab2Mode == 0) {
                tab2Page = 0;
            } else {
                tab2Page++;
            }
        } else if (type == 11) {
            tab3Mode = mode;
            if (tab3Mode == 0) {
                tab3Page = 0;
            } else {
                tab3Page++;
            }
        }
        loadTabData(type);
    }

    protected int scrollPosition = 0;
    /**
     * 通过在一个主线程中更新UI的方式去刷新数据
     *
     * @param listView
     */
    private void notifyListChanged(final CustomListView listView) {
        runOnUiThread(new NotifyListRunnable(this, listView));
    }

    /**
     * 方法描述：显示加载框，按列表类型向服务器请求数据
     *
     * @param type 列表类型
     */
    private void loadTabData(int type) {
        // A new dialog is created on each call and replaces this field, so only the latest one is
        // reachable through loadingDialog.
        loadingDialog = DialogUtils.createLoadingDialog(context, "");
        loadingDialog.show();
        if(type == 8){
            // Types 8 and 9 fetch the same article list with category "0" or "1", using the page
            // counters just set in updateTabState.
            CommunityApi.getArticleList(context, String.valueOf(0),
                    String.valueOf(tab0Page), String.valueOf(keyword), UserSession.getInstance(context)
                            .getUserId(), tab0Callback);
        }else if(type == 9){
            CommunityApi.getArticleList(context, String.valueOf(1),
                    String.valueOf(tab1Page), String.valueOf(keyword), UserSession.getInstance(context)
                            .getUserId(), tab1Callback);
        }else if (type == 10) {
            // The argument order differs from getArticleList: user id, keyword, then page.
            MyApi.loadCollectedPosts(context, UserSession.getInstance(context).getUserId(),
                keyword,String.valueOf(tab2Page),new Tab2Callback(this));
        } else if (type == 11) {
            MyApi.loadFollowedPosts(context, UserSession.getInstance(context).getUserId(),
                keyword,String.valueOf(tab3Page),new Tab3Callback(this));
        }
    }

    @Override
    public void initViews() {
        backButton = findView(R.id.back_btn);
        titleText = ((TextView) findView(R.id.title));
        sendImage = (ImageView) findView(R.id.send_btn);
        // Button ids are one-based while the fields and pager pages are zero-based, so tab1_btn is
        // page 0 and tab4_btn is page 3.
        tab0Button = findView(R.id.tab1_btn);
        tab1Button = findView(R.id.tab2_btn);
        tab2Button = findView(R.id.tab3_btn);
        tab3Button = findView(R.id.tab4_btn);
        viewPager = ((ViewPager) findView(R.id.vPager));

        // 收藏
        tab2View = View.inflate(context, R.layout.tab2_layout, null);
        tab2List = (CustomListView) tab2View.findViewById(R.id.collect_list);
        tab2PostButton = ((TextView) tab2View.findViewById(R.id.write_post_btn));
        tab2EmptyLayout = (RelativeLayout) tab2View
            .findViewById(R.id.empty_parent_layout);
        // 我的关注
        tab3View = View.inflate(context, R.layout.tab4_layout, null);
        tab3RefreshText = (TextView) tab3View.findViewById(R.id.refresh_text);
        tab3List = (CustomListView) tab3View.findViewById(R.id.follow_list);
        tab3EmptyLayout = (RelativeLayout) tab3View
            .findViewById(R.id.empty_parent_layout);
        // 我的帖子
        tab0View = View.inflate(context, R.layout.list_layout, null);
        tab0List = (CustomListView) tab0View.findViewById(R.id.list);
        // 广场
        tab1View = View.inflate(context, R.layout.list_layout, null);
        tab1List = (CustomListView) tab1View.findViewById(R.id.list);
        // 将4个页卡添加到list集合当中准备用于填充
        pageViews = new ArrayList<View>();
        pageViews.add(tab0View);
        pageViews.add(tab1View);
        pageViews.add(tab2View);
        pageViews.add(tab3View);
        // 把页卡列表传给adapter来处理
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
        // 设置adapter数据
        viewPager.setAdapter(pagerAdapter);
        // 设置默认选择首页（第一个）
        viewPager.setCurrentItem(0);

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    // 随着滑动viewpager切换标题

    @Override
    public void onPageSelected(int position) {
        this.currentTab = position;
        switch (position) {
            case 0: // 帖吧
                // 0 is View.VISIBLE; the send button shows only on the two article tabs.
                sendImage.setVisibility(0);
                tab0Button.setSelected(true);
                tab1Button.setSelected(false);
                tab2Button.setSelected(false);
                tab3Button.setSelected(false);
                //没数据的时候自动加载
                if (tab0Adapter.items.size() == 0) {
                    updateTabState(8, 0);
                }else{
                    tab0Adapter.notifyDataSetChanged();
                }
                break;
            case 1:// 广场
                sendImage.setVisibility(0);
                tab1Button.setSelected(true);
                tab0Button.setSelected(false);
                tab2Button.setSelected(false);
                tab3Button.setSelected(false);
              //没数据的时候自动加载
                if(tab1Adapter.items.size()==0){
                    updateTabState(9, 0);
                }else{
                    tab1Adapter.notifyDataSetChanged();
                }
                break;
            case 2:// 收藏
                sendImage.setVisibility(View.GONE);
                tab0Button.setSelected(false);
                tab1Button.setSelected(false);
                tab2Button.setSelected(true);
                tab3Button.setSelected(false);
              //没数据的时候自动加载
                if(tab2Adapter.items.size()==0){
                    updateTabState(10, 0);
                }else{
                    tab2Adapter.notifyDataSetChanged();
                }
                break;
            case 3:// 我的关注
                sendImage.setVisibility(View.GONE);
                tab0Button.setSelected(false);
                tab1Button.setSelected(false);
                tab2Button.setSelected(false);
                tab3Button.setSelected(true);
              //没数据的时候自动加载
                if(tab3Adapter.items.size()==0){
                    updateTabState(11, 0);
                }else{
                    tab3Adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void initData() {
        titleText.setText("");
        sendImage.setImageDrawable(this.getResources().getDrawable(R.drawable.send));
        // Each tab gets its own adapter, and onPageSelected, refreshTab0, refreshTab1 and
        // onActivityResult read and change their items lists directly.
        tab2Adapter = new CollectionAdapter2(context);
        tab2List.setAdapter(tab2Adapter);

        tab0Adapter = new CollectionAdapter2(context);
        tab0List.setAdapter(tab0Adapter);

        tab1Adapter = new CollectionAdapter2(context);
        tab1List.setAdapter(tab1Adapter);

        tab3Adapter = new CollectionAdapter2(context);
        tab3List.setAdapter(tab3Adapter);
        // Marks the first tab button selected to match the pager's starting page 0.
        tab0Button.setSelected(true);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        tab3RefreshText.setOnClickListener(this);
        tab2PostButton.setOnClickListener(this);

        tab0Button.setOnClickListener(this);
        tab1Button.setOnClickListener(this);
        tab2Button.setOnClickListener(this);
        tab3Button.setOnClickListener(this);
        // From here on, page changes reach onPageSelected, including those caused by tab button
        // clicks through setCurrentItem.
        viewPager.setOnPageChangeListener(this);
        // 上拉加载、下拉刷新
        tab2List.setOnLoadListener(new Tab2LoadListener(this));
        tab2List.setOnRefreshListener(new Tab2RefreshListener(this));
        tab0List.setOnLoadListener(new Tab0LoadListener(this));
        tab0List.setOnRefreshListener(new Tab0RefreshListener(this));
        tab1List.setOnLoadListener(new Tab1LoadListener(this));
        tab1List.setOnRefreshListener(new Tab1RefreshListener(this));
        tab3List.setOnLoadListener(new Tab3LoadListener(this));
        tab3List.setOnRefreshListener(new Tab3RefreshListener(this));
        // 这里设置栏目item事件点击事件
        tab2List.setOnItemClickListener(new Tab2ItemClickListener(this));
        tab0List.setOnItemClickListener(new Tab0ItemClickListener(this));
        tab1List.setOnItemClickListener(new Tab1ItemClickListener(this));

    }

    @Override
    public int getLayoutId() {
        return R.layout.main;
    }


    /**
     * 方法描述：刷新我的帖子列表
     *
     */
    protected void refreshTab0() {
        // Mode 0 replaces the list and resets scrollPosition to the top, while a load-more appends
        // tab0NewPosts to the existing items.
        if (tab0Mode == 0) {
            tab0Adapter.items.clear();
            scrollPosition = 0;
        }
        tab0Adapter.items.addAll(tab0NewPosts);
        tab0Adapter.notifyDataSetChanged();
    }


    /**
     * 方法描述：刷新广场列表
     *
     */
    protected void refreshTab1() {
        if (tab1Mode == 0) {
            tab1Adapter.items.clear();
        }
        tab1Adapter.items.addAll(tab1NewPosts);
        tab1Adapter.notifyDataSetChanged();

        // Moves the list to scrollPosition after the redraw, then resets it to 0 so the next
        // refresh starts at the top. Exceptions from setSelection are only printed.
        try {
            // 刷新到指定位置
            tab1List.setSelection(scrollPosition);
            // 默认选中在顶部
            scrollPosition = 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 方法描述：帖子详情返回时，用返回的帖子信息更新列表中对应的条目
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result data is handled. The returned ArticleItem replaces the
        // entry at selectedPosition in the collected tab, so that index must still lie within
        // tab2Adapter.items.
        if (requestCode == 1 && data != null) {
            ArticleItem detailInfo = (ArticleItem) data.getSerializableExtra("detailInfo");
            tab2Adapter.items.set(selectedPosition, detailInfo);
            tab2Adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // tab1按钮
            case R.id.tab1_btn:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2_btn:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab3_btn:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab4_btn:
                viewPager.setCurrentItem(3);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.send_btn: // 点击 +号写帖子
                Intent intent = new Intent(context, SunLifeTalkSendActivity.class);
                // 发帖类型由当前页卡决定
                int sendableType=(currentTab==0)?100:101;
                intent.putExtra("communityType", sendableType);
                ActivityHelper.gotoNextActivity(CommunityActivity.this, intent);
                break;
            case R.id.refresh_text:
                // The refresh text on the followed tab reloads that tab's first page.
                updateTabState(11, 0);
                break;
            case R.id.write_post_btn:
                // Opens the post editor with no extras, unlike send_btn, which passes
                // communityType.
                ActivityHelper.gotoNextActivity(context, SunLifeTalkSendActivity.class, (HashMap) null);
                break;
    }}

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity reloads the first page of the visible article tab; the
        // collected and followed tabs are not reloaded here.
        if(currentTab == 0){
            updateTabState(8, 0);
        }else if (currentTab == 1) {
            updateTabState(9, 0);
        }
    }
}
