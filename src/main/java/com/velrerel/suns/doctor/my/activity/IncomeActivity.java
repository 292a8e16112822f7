/*
 * Shows two pageable lists of income records, team and personal, as the two pages of a ViewPager,
 * with an indicator image that slides under the selected tab. Each list uses CustomListView
 * pull-to-refresh and load-more. loadTeamIncome/loadPersonalIncome pick the page number, and the
 * request methods fetch it through RequestData and parse the JSON records into a temp list. They
 * then post a message to mHandler, whose handler merges the temp list into the adapter's list
 * using the load type stored when the load started. Tapping a row opens IncomeDetailActivity with
 * the record attached as a Serializable extra.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.adapter.MyViewPagerAdapter;
import com.velrerel.suns.doctor.my.adapter.PersonalInComeAdapter;
import com.velrerel.suns.doctor.my.adapter.TeamInComeAdapter;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.PersonalIncomeInfo;
import com.velrerel.suns.doctor.my.entity.TeamIncomeInfo;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeActivity extends BaseActivity {

    private View iv_back;
    private ViewPager viewPager;
    private LinearLayout team_income_ll;
    private LinearLayout person_income_ll;
    private CustomListView team_income_lv;
    private CustomListView personal_income_lv;
    private UserInfo userInfo;
    private ImageView imageView;// 动画图片
    private int offset = 0;// 动画图片偏移量
    private int currentIndex = 0; // 当前页卡编号
    private int bmpW; // 屏幕宽度
    private List<View> views; // Tab页面列表
    private View viewTeam; // 第一个页卡
    private View viewPerson; // 第二个页卡
    /**
     * Backing list of the team adapter; the adapter is built on this exact instance, so it is only
     * changed in place with clear/addAll and never reassigned.
     */
    private ArrayList<TeamIncomeInfo> teamIncomeList;
    /**
     * Holds only the latest page parsed from a successful team response; it is refilled per
     * response and then copied or appended into teamIncomeList.
     */
    private ArrayList<TeamIncomeInfo> teamTempList;
    private ArrayList<PersonalIncomeInfo> personalIncomeList;
    private ArrayList<PersonalIncomeInfo> personalTempList;

    private TeamInComeAdapter teamInComeAdaper;
    private PersonalInComeAdapter personalInComeAdaper;
    /**
     * Page indexes start at 0 and are sent as strings with the page size of 6 on every request.
     */
    private int teamPage = 0, personalPage = 0, pageItemCount = 6;
    /**
     * 0 means refresh and 1 means load more; set when a load starts and read again when the
     * response is merged, to decide between replace and append.
     */
    private int teamLoadType = 0, personalLoadType = 0;
    /**
     * Used both as the request type string and as the Message.what sent to mHandler, so these
     * values must stay equal to its case labels 1 and 2.
     */
    private static final int REQUEST_TYPE_TEAM = 1;
    private static final int REQUEST_TYPE_PERSONAL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one from super.onCreate, is logged through the
        // image loader's L logger instead of ending the activity.
        try {
            super.onCreate(savedInstanceState);
            // InitViewPager reads viewTeam and viewPerson, and InitImageView reads imageView, all
            // assigned in iniView, so both calls depend on those views already being set here.
            InitViewPager();
            InitImageView();
        } catch (Exception e) {
            L.writeLogs(true);
            L.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the page view is
        // counted as one session.
        MobclickAgent.onPageStart("IncomeActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IncomeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.income_activity;
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @SuppressLint("InflateParams")
    @Override
    public void iniView() {
        LayoutInflater inflater = getLayoutInflater();

        iv_back = findViewById(R.id.iv_back);
        // Page views are inflated without a parent because the ViewPager adapter attaches them;
        // their lists are then looked up inside these views, not the activity layout.
        viewTeam = inflater.inflate(R.layout.income_team_list, null);
        viewPerson = inflater.inflate(R.layout.income_personal_list, null);
        team_income_ll = (LinearLayout) findViewById(R.id.team_income_ll);
        person_income_ll = (LinearLayout) findViewById(R.id.personal_income_ll);
        team_income_lv = (CustomListView) viewTeam.findViewById(R.id.team_income_lv);
        personal_income_lv = (CustomListView) viewPerson.findViewById(R.id.personal_income_lv);
        imageView = (ImageView) findViewById(R.id.iv_sign);
    }

    @Override
    public void initData() {
        // The stored user's id is sent with every income request, so this must be set before the
        // first load below.
        userInfo = UserHelper.getUserInfo(context);
        //团队收入
        teamTempList = new ArrayList<TeamIncomeInfo>();
        teamIncomeList = new ArrayList<TeamIncomeInfo>();
        // The adapter shares teamIncomeList, so notifyDataSetChanged after changing that list is
        // enough to redraw.
        teamInComeAdaper = new TeamInComeAdapter(context, teamIncomeList);
        team_income_lv.setAdapter(teamInComeAdaper);
        // The list stays in its refreshing state until onRefreshComplete is called from the merge
        // step or listViewComplete.
        team_income_lv.showRefreshing();//刷新
        //个人收入
        personalTempList = new ArrayList<PersonalIncomeInfo>();
        personalIncomeList = new ArrayList<PersonalIncomeInfo>();
        personalInComeAdaper = new PersonalInComeAdapter(context, personalIncomeList);
        personal_income_lv.setAdapter(personalInComeAdaper);
        personal_income_lv.showRefreshing();//刷新

        //获取手机分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, used by the page listener to compute how far the indicator
        // slides.
        bmpW = dm.widthPixels;// 屏幕宽度

        // Both lists fetch their first page immediately, each with load type 0 so the result
        // replaces the list.
        loadTeamIncome(0);
        loadPersonalIncome(0);
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        team_income_ll.setOnClickListener(this);
        person_income_ll.setOnClickListener(this);
        // One listener serves both lists and tells them apart by the parent view id.
        team_income_lv.setOnItemClickListener(itemClickListener);
        personal_income_lv.setOnItemClickListener(itemClickListener);
        team_income_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTeamIncome(0);
            }
        });
        // Load more advances the page by one; an empty reply later steps it back.
        team_income_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTeamIncome(1);
            }
        });

        personal_income_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPersonalIncome(0);
            }
        });
        personal_income_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPersonalIncome(1);
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.income_vp);
        views = new ArrayList<View>();
        views.add(viewTeam);
        views.add(viewPerson);
        // Page order matters: index 0 is team and 1 is personal, which onClick and the indicator
        // animation both rely on.
        viewPager.setAdapter(new MyViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // The listener computes its slide distance from offset and bmpW when constructed here, so
        // later changes to bmpW do not reach it.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * 初始化动画
     */
    private void InitImageView() {
        // The indicator starts at x = 0, under the first tab.
        offset = 0;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 团队收入
     */
    private void loadTeamIncome(int loadType) {
        // Stored so loadTeamIncomeView, run when the response arrives, knows whether to replace or
        // append.
        teamLoadType = loadType;
        if(teamLoadType == 0){//刷新
            teamPage = 0;
        }else {//加载更多
            teamPage++;
        }
        requestTeamIncomeData(String.valueOf(REQUEST_TYPE_TEAM), teamPage);

        // Right away the displayed list is set to whatever teamTempList currently holds; the
        // response merge sets or extends it again afterwards.
        teamIncomeList.clear();
        teamIncomeList.addAll(teamTempList);
        teamInComeAdaper.notifyDataSetChanged();
    }

    /**
     * Runs on the handler's thread after a successful team response; it merges teamTempList and
     * ends the matching list animation.
     */
    private void loadTeamIncomeView(){
        if (teamLoadType == 0) {
            teamIncomeList.clear();
            teamIncomeList.addAll(teamTempList);
            teamInComeAdaper.notifyDataSetChanged();
            team_income_lv.onRefreshComplete();
        } else if (teamLoadType == 1) {
            // An empty load-more page steps the index back so the next load asks for the same page
            // again, e.g. 2 goes to 3, comes back empty, and returns to 2; noData is then set on
            // the list.
            if (teamTempList.size() == 0) {
                teamPage--;
                team_income_lv.noData = true;
            } else {
                teamIncomeList.addAll(teamTempList);
                teamInComeAdaper.notifyDataSetChanged();
            }
            team_income_lv.onLoadMoreComplete();
        }

    }

    /**
     * Same paging rule as loadTeamIncome: type 0 resets to page 0, any other value advances one
     * page.
     */
    private void loadPersonalIncome(int loadType) {
        personalLoadType = loadType;
        if(personalLoadType == 0){//刷新
            personalPage = 0;
        }else {//加载更多
            personalPage++;
        }
        requestPersonalIncomeData(String.valueOf(REQUEST_TYPE_PERSONAL), personalPage);

        personalIncomeList.clear();
        personalIncomeList.addAll(personalTempList);
        personalInComeAdaper.notifyDataSetChanged();
    }

    /**
     * Personal-list counterpart of loadTeamIncomeView with the same replace, append and empty-page
     * rules.
     */
    private void loadPersonalIncomeView(){
        if (personalLoadType == 0) {
            personalIncomeList.clear();
            personalIncomeList.addAll(personalTempList);
            personalInComeAdaper.notifyDataSetChanged();
            personal_income_lv.onRefreshComplete();

        } else if (personalLoadType == 1) {
            if (personalTempList.size() == 0) {
                personalPage--;
                personal_income_lv.noData = true;
            } else {
                personalIncomeList.addAll(personalTempList);
                personalInComeAdaper.notifyDataSetChanged();
            }
            personal_income_lv.onLoadMoreComplete();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://团队收入
                    loadTeamIncomeView();
                    break;
                case 2://个人收入
                    loadPersonalIncomeView();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestTeamIncomeData(String type, int page) {
        // Sends type, user id, page and page size, all as strings; the callback parses the reply
        // and reports back through mHandler or the UI-thread helpers.
        RequestData.requestDateGetTeamIncome(context, type, userInfo.getId(), String.valueOf(page), String.valueOf(pageItemCount), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                String resultCode;
                try {
                    // If even the code field cannot be read, the reply is treated as a connection
                    // failure: both list animations stop and a toast is shown.
                    resultCode = JsonUtils.getValueForKey(result, "code");
                } catch (Exception e) {
                    listViewComplete(team_income_lv);
                    showInfo("连接服务器失败");
                    return;
                }

                // Code "1" means records follow, "0" means no more data, and any other value is a
                // failure.
                if (resultCode.equals("1")) {

                    // Records sit in an array nested two levels deep, under data and then data
                    // again.
                    String data_data = JsonUtils.getValueForKey(JsonUtils.getValueForKey(result, "data"), "data");
                    ArrayList<JSONObject> subjects = JsonUtils.getStringFromJsonArray(data_data);
                    // The temp list is cleared only on success, so after a "0" or failed reply it
                    // still holds the previous page.
                    teamTempList.clear();
                    for (int i=0;i<subjects.size();i++) {
                        TeamIncomeInfo teamIncomeInfo = new TeamIncomeInfo();
                        // org.json getString throws when a key is missing, so the remaining fields
                        // of that record stay unset, yet the record is still added below.
                        try {
                            teamIncomeInfo.setId(subjects.get(i).getString("id"));
                            teamIncomeInfo.setOrder_id(subjects.get(i).getString("order_id"));
                            teamIncomeInfo.setTeam_id(subjects.get(i).getString("team_id"));
                            teamIncomeInfo.setType(subjects.get(i).getString("type"));
                            teamIncomeInfo.setPay_money(subjects.get(i).getString("pay_money"));
                            teamIncomeInfo.setPay_time(subjects.get(i).getString("pay_time"));
                            teamIncomeInfo.setAdd_time(subjects.get(i).getString("add_time"));

                            teamIncomeInfo.setState(subjects.get(i).getString("state"));
                            teamIncomeInfo.setPay_name(subjects.get(i).getString("pay_name"));
                            teamIncomeInfo.setPayment_id(subjects.get(i).getString("payment_id"));
                            teamIncomeInfo.setOrder_sn(subjects.get(i).getString("order_sn"));
                            teamIncomeInfo.setUser_id(subjects.get(i).getString("user_id"));
                            teamIncomeInfo.setUser_name(subjects.get(i).getString("user_name"));
                            teamIncomeInfo.setStatus(subjects.get(i).getString("status"));
                            teamIncomeInfo.setSh_addtime(subjects.get(i).getString("sh_addtime"));
                            teamIncomeInfo.setNames(subjects.get(i).getString("names"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        teamTempList.add(teamIncomeInfo);
                    }
                    // The list views are not touched here; the merge happens when mHandler handles
                    // message 1.
                    mHandler.sendEmptyMessage(REQUEST_TYPE_TEAM);
                } else if (resultCode.equals("0")) {
                    listViewComplete(team_income_lv);
                    showInfo("没有更多的数据了");
                } else {
                    listViewComplete(team_income_lv);
                    showInfo("获取数据失败");
                }
            }
        });
    }

    private void requestPersonalIncomeData(String type, int page) {
        // Same request method as the team list, told apart only by the type argument
        // REQUEST_TYPE_PERSONAL.
        RequestData.requestDateGetTeamIncome(context, type, userInfo.getId(), String.valueOf(page), String.valueOf(pageItemCount), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                String resultCode;
                try {
                    resultCode = JsonUtils.getValueForKey(result, "code");
                } catch (Exception e) {
                    listViewComplete(personal_income_lv);
                    showInfo("连接服务器失败");
                    return;
                }

                if (resultCode.equals("1")) {

                    // Personal records use the same nested data.data layout but carry assignment
                    // fields instead of order fields.
                    String data_data = JsonUtils.getValueForKey(JsonUtils.getValueForKey(result, "data"), "data");
                    ArrayList<JSONObject> subjects = JsonUtils.getStringFromJsonArray(data_data);
                    personalTempList.clear();
                    for (int i=0;i<subjects.size();i++) {
                        PersonalIncomeInfo personalIncomeInfo = new PersonalIncomeInfo();
                        try {
                            personalIncomeInfo.setId(subjects.get(i).getString("id"));
                            personalIncomeInfo.setAssgin_type(subjects.get(i).getString("assgin_type"));
                            personalIncomeInfo.setBoos_id(subjects.get(i).getString("boos_id"));
                            personalIncomeInfo.setUser_id(subjects.get(i).getString("user_id"));
                            personalIncomeInfo.setAssgin_time(subjects.get(i).getString("assgin_time"));
                            personalIncomeInfo.setOrder_sn(subjects.get(i).getString("order_sn"));
                            personalIncomeInfo.setState(subjects.get(i).getString("state"));
                            personalIncomeInfo.setAssgin_money(subjects.get(i).getString("assgin_money"));
                            personalIncomeInfo.setAssgin_desc(subjects.get(i).getString("assgin_desc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        personalTempList.add(personalIncomeInfo);
                    }
                    // Message 2 makes mHandler run loadPersonalIncomeView.
                    mHandler.sendEmptyMessage(REQUEST_TYPE_PERSONAL);
                } else if (resultCode.equals("0")) {
                    listViewComplete(personal_income_lv);
                    showInfo("没有更多的数据了");
                } else {
                    listViewComplete(personal_income_lv);
                    showInfo("获取数据失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab headers switch pages by index, so they follow the page order set in InitViewPager.
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.team_income_ll://团队收入
                viewPager.setCurrentItem(0);
                break;
            case R.id.personal_income_ll://个人收入
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * 监听事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.team_income_lv) { //团队收入分项详情
                Intent intent = new Intent(context, IncomeDetailActivity.class);
                Bundle bundle = new Bundle();
                // For the team list the click position is reduced by one before reading the
                // adapter, so list position 1 maps to adapter item 0.
                TeamIncomeInfo teamIncomeInfo = (TeamIncomeInfo) parent.getAdapter().getItem(position - 1);
                // income_key tells IncomeDetailActivity which record type is stored under
                // income_value.
                bundle.putString("income_key", "team_income");
                bundle.putSerializable("income_value", teamIncomeInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }else  if (parent.getId() == R.id.personal_income_lv) { //个人收入分项详情
                Intent intent = new Intent(context, IncomeDetailActivity.class);
                Bundle bundle = new Bundle();
                // Here the click position is passed to the adapter unchanged.
                PersonalIncomeInfo personalIncomeInfo = (PersonalIncomeInfo) parent.getAdapter().getItem(position);
                bundle.putString("income_key", "personal_income");
                bundle.putSerializable("income_value", personalIncomeInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private void showInfo(final String msg) {
        // Toasts are posted to the UI thread so this can be called from the HTTP callback whatever
        // thread it runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stops both refresh and load-more animations, because callers on the failure paths don't
     * track which one was started.
     */
    private void listViewComplete(final CustomListView income_lv) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                income_lv.onRefreshComplete();
                income_lv.onLoadMoreComplete();
            }
        });
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * With offset 0 and a 1080 px wide screen, one = 0 + 540 = 540, i.e. half the screen per
         * page.
         */
        int one = offset * 1 + bmpW / 2; // 页卡1 -> 页卡2 偏移量
        int two = one * 1;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The slide runs from the old page's x to the new one's: going from page 0 to 1 with
            // one = 540 moves 0 → 540, and going back moves 540 → 0.
            Animation animation = new TranslateAnimation(one * currentIndex, one * position, 0, 0);// 平移动画
            currentIndex = position;
            animation.setFillAfter(true);// True:图片移动后停在将要结束的位置
            animation.setDuration(300);
            imageView.startAnimation(animation);
        }
    }

}
