/*
 * Shows a patient's pain statistics as three swipeable chart pages next to a month calendar, and
 * pops up the details of a recorded day when one is picked. initViews finds the views and builds
 * the pages, lists and popup. initData wires each page to its data lists and starts the combined
 * "currall" statistics request. initListeners then attaches the click, page-change and calendar
 * listeners, so these three must run in that order. Network results arrive through callback
 * objects built with this activity, and the package-level static bridges and non-private fields
 * let those helpers reach its state.
 */
package com.velrerel.suns.doctor.main.aboutpain;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.main.adapter.ViewPagerAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PainFigureActivity extends BaseActivity {
    ViewPager pager;
    private ArrayList<View> pageViews;
    ViewPagerAdapter pagerAdapter;
    private PainChartPage dayPage;
    private PainChartPage weekPage;
    private PainChartPage monthPage;
    private ImageView btnBack;
    private Display display;
    private String patientId;
    TextView tabDay;
    TextView tabWeek;
    TextView tabMonth;
    Handler uiHandler = new PainFigureHandler(this);
    private TextView tvPainLevel;
    private TextView tvNrsScore;
    private TextView tvMedicineTaken;
    private TextView tvMedicineDetail;
    private TextView tvRecordAll;
    private TextView tvRecordFilter;
    private ImageView ivPrevMonth;
    private ImageView ivNextMonth;
    private TextView tvMonthLabel;
    private TextView tvDayLabel;
    private TextView tvToday;
    MonthDateView monthView;
    private PopupWindow popupWindow;
    private View popupView;
    int popupX;
    int popupY;
    Dialog loadingDialog;
    int currentTab;
    List<String> allDates;
    List<String> dateKeys;
    List<String> weekKeys;
    List<String> monthKeys;
    List<String> yearKeys;
    List<String> dayDataList;
    List<String> dayLabels;
    List<String> monthDataList;
    List<String> monthLabels;
    List<String> weekDataList;
    List<String> weekLabels;
    /**
     * Each inner list is one record read by position: date text, pain level code, medicine flag,
     * NRS score, and dash-separated dose counts.
     */
    List<List<String>> painRecords;
    String userId;
    CancerPainQualityInfo pageAdapter;
    int monthLoadCount = 0;
    int weekLoadCount = 0;
    int dayLoadCount = 0;
    int allLoadCount = 0;
    ChartHelper helper;
    Boolean firstLoad = true;
    boolean isFirstPage = true;
    @Override
    public void initViews() {
        tvRecordAll = (TextView) findView(R.id.tv_record_all);
        tvRecordFilter = (TextView) findView(R.id.tv_record_filter);
        ivPrevMonth = (ImageView) findViewById(R.id.iv_month_prev);
        ivNextMonth = (ImageView) findViewById(R.id.iv_month_next);
        monthView = (MonthDateView) findViewById(R.id.monthView);
        tvMonthLabel = (TextView) findViewById(R.id.tv_month_label);
        tvDayLabel = (TextView) findViewById(R.id.tv_day_label);
        tvToday = (TextView) findViewById(R.id.tv_today);
        monthView.setTextView(tvMonthLabel, tvDayLabel);
        btnBack = (ImageView) findView(R.id.btn_back);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pageViews = new ArrayList<View>();
        display = getWindowManager().getDefaultDisplay();
        dayPage = new PainChartPage(this);
        weekPage = new PainChartPage(this);
        monthPage = new PainChartPage(this);
        allDates = new ArrayList<String>();
        dateKeys = new ArrayList<String>();
        weekKeys = new ArrayList<String>();
        monthKeys = new ArrayList<String>();
        yearKeys = new ArrayList<String>();
        dayDataList = new ArrayList<String>();
        dayLabels = new ArrayList<String>();
        monthDataList = new ArrayList<String>();
        monthLabels = new ArrayList<String>();
        weekDataList = new ArrayList<String>();
        weekLabels = new ArrayList<String>();
        painRecords = new ArrayList<List<String>>();
        tabDay = (TextView) findViewById(R.id.textview1);
        tabWeek = (TextView) findViewById(R.id.textview2);
        tabMonth = (TextView) findViewById(R.id.textview3);
        // The popup content is inflated once here and reused by every showPainPopup call, which
        // only rewrites these four text views.
        popupView = View.inflate(context, R.layout.pop_pain_info, null);
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvPainLevel = (TextView) popupView.findViewById(R.id.tv_pain_level);
        tvMedicineTaken = (TextView) popupView.findViewById(R.id.tv_medicine_taken);
        tvNrsScore = (TextView) popupView.findViewById(R.id.tv_nrs_score);
        tvMedicineDetail = (TextView) popupView.findViewById(R.id.tv_medicine_detail);

    }

    /**
     * Shows a loading dialog, then sends the request picked by i: 0 fetches records through
     * recordCallback and 1 fetches chart data through chartCallback. Any other value leaves the
     * dialog showing and sends no request. Each call replaces the loadingDialog reference with a
     * new dialog.
     */
    private void loadRecords(int i) {
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        if (i == 0) {
            TeamApi.requestRecords(context, patientId, recordCallback);
        } else if (i == 1) {
            TeamApi.requestChart(context, patientId, chartCallback);
        }
    }

    /**
     * Both callbacks are built when the activity object is constructed and reused for every
     * request of their kind.
     */
    private RequestCallback recordCallback = new RecordCallback(this);
    private RequestCallback chartCallback = new ChartCallback(this);

    // Lets the listener and callback classes of this package reach the private helpers.
    static void startLoadStatistics(PainFigureActivity activity, String currdate) {
        activity.loadStatistics(currdate);
    }

    static boolean checkSameWeek(PainFigureActivity activity, String date1, String date2) {
        return activity.isSameWeek(date1, date2);
    }

    /**
     * Parses both yyyy-MM-dd strings and compares WEEK_OF_YEAR from default-locale calendars.
     * Within one year only the week numbers matter. Across adjacent years a match is tried only
     * when the earlier date falls in December (MONTH 11), because a late-December day can already
     * count as week 1, the same number as an early-January day. Dates two or more years apart
     * always give false.
     */
    private boolean isSameWeek(String date1, String date2) {
        SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = myFmt1.parse(date1);
            d2 = myFmt1.parse(date2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (subYear == 0) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (subYear == 1 && cal2.get(Calendar.MONTH) == 11) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        return false;
    }

    @Override
    public void initData() {
        patientId = getIntent().getStringExtra("patientId");

        // The pages receive references to the activity's lists, not copies. dayPage is given the
        // month lists with unit 月, and monthPage is given the day lists with unit 日.
        dayPage.dataList = monthDataList;
        dayPage.unit = "月";
        dayPage.labelList = monthLabels;
        // Each chart item is a tenth of the screen width, for example 108 px on a 1080 px wide
        // display.
        dayPage.itemWidth = display.getWidth() / 10;
        dayPage.color = "#00cc99";

        weekPage.dataList = weekDataList;
        weekPage.unit = "周";
        weekPage.itemWidth = display.getWidth() / 10;
        weekPage.color = "#00cc99";
        weekPage.labelList = weekLabels;

        monthPage.dataList = dayDataList;
        monthPage.unit = "日";
        monthPage.itemWidth = display.getWidth() / 10;
        monthPage.color = "#00cc99";
        monthPage.labelList = dayLabels;

        // Insertion order sets the pager index. Index 0 is monthPage with the day data, 1 is
        // weekPage, and 2 is dayPage with the month data, matching textview1 to textview3 in
        // onClick.
        pageViews.add(monthPage);
        pageViews.add(weekPage);
        pageViews.add(dayPage);
        pagerAdapter = new ViewPagerAdapter(pageViews);

        userId = DateUtils.getUserId();
        // The first load asks for the combined statistics. tabDay starts selected because pager
        // index 0 holds the day data.
        loadStatistics("currall");
        tabDay.setSelected(true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow relies on a background drawable for outside-touch dismissal on older
        // platform versions, so an empty bitmap drawable is set alongside setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

    }

    @Override
    public void initListeners() {
        // bindClickListeners covers the calendar's previous, next and today controls. The activity
        // itself handles the back button, the three tabs and the two record buttons in onClick.
        bindClickListeners();
        monthView.setDateClick(new DateClickListener(this));
        btnBack.setOnClickListener(this);
        pager.setOnPageChangeListener(new PageChangeListener(this));
        tabDay.setOnClickListener(this);
        tabWeek.setOnClickListener(this);
        tabMonth.setOnClickListener(this);
        monthView.setOnTouchListener(new CalendarTouchListener(this));
        tvRecordAll.setOnClickListener(this);
        tvRecordFilter.setOnClickListener(this);
    }

    /**
     * Maps the period key to the request's type argument: currday to 1, currweeek to 2, currmonth
     * to 3 and currall to 4, each with its own callback class. The key must match exactly,
     * including the spelling currweeek. Any other key shows the loading dialog without sending a
     * request.
     */
    private void loadStatistics(String currdate) {
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
        loadingDialog.show();
        if (currdate.equals("currday"))
            TeamApi.requestStatistics(context, patientId, "1", "10", "0", userId, new DayStatsCallback(this));
        else if (currdate.equals("currweeek"))
            TeamApi.requestStatistics(context, patientId, "2", "10", "0", userId, new WeekStatsCallback(this));
        else if (currdate.equals("currmonth"))
            TeamApi.requestStatistics(context, patientId, "3", "31", "0", userId, new MonthStatsCallback(this));
        else if (currdate.equals("currall"))
            TeamApi.requestStatistics(context, patientId, "4", "31", "0", userId, new AllStatsCallback(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pain_figure;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.textview1:
                // currentTab is compared first, so tapping the tab of the page already shown makes
                // no setCurrentItem call.
                if (currentTab != 0)
                    pager.setCurrentItem(0);

                break;
            case R.id.textview2:
                if (currentTab != 1)
                    pager.setCurrentItem(1);

                break;
            case R.id.textview3:
                if (currentTab != 2)
                    pager.setCurrentItem(2);

                break;
            // The "all" button requests chart data (1) and the filter button requests records (0).
            case R.id.tv_record_all:
                loadRecords(1);
                break;
            case R.id.tv_record_filter:
                loadRecords(0);
                break;
        }
    }

    /**
     * Runs ShowMessageRunnable with the given text on the UI thread, so callbacks running off that
     * thread can show messages. getContext() must return an Activity or the cast fails.
     */
    final void postToUi(String toastText) {
        ((Activity) getContext()).runOnUiThread(new ShowMessageRunnable(this, toastText));
    }


    private void bindClickListeners() {
        ivPrevMonth.setOnClickListener(new PrevMonthClickListener(this));


        ivNextMonth.setOnClickListener(new NextMonthClickListener(this));

        tvToday.setOnClickListener(new TodayClickListener(this));
    }

    /**
     * Zero-pads month and day from monthView's selection to match the yyyy-MM-dd keys, so month 3
     * and day 7 become -03-07 after the year.
     */
    final String selectedDateString() {
        String month = monthView.getmSelMonth() < 10 ? "0" + monthView.getmSelMonth() : monthView.getmSelMonth() + "";
        String day = monthView.getmSelDay() < 10 ? "0" + monthView.getmSelDay() : monthView.getmSelDay() + "";
        String dateSelected = monthView.getmSelYear() + "-" + month + "-" + day;
        return dateSelected;
    }

    /**
     * For each record whose date text contains the selected date, shows the popup near popupX and
     * popupY. It then fills the popup from each record whose dateKeys entry equals that date.
     * dateKeys must run parallel to painRecords and be at least as long, because the inner loop
     * indexes it with painRecords positions.
     */
    final void showPainPopup() {
        String dateSelected = selectedDateString();
        for (int i = 0; i < painRecords.size(); i++) {
            if (painRecords.get(i).get(0).contains(dateSelected)) {
                popupWindow.setAnimationStyle(R.style.AnimBottom);
                // The x offset subtracts half the popup width from popupX, and the popup sits 100
                // pixels below popupY.
                popupWindow.showAtLocation(contentView, Gravity.LEFT, popupX - popupWindow.getWidth() / 2, popupY + 100);
                for (int j = 0; j < painRecords.size(); j++) {
                    if (dateKeys.get(j).equals(dateSelected)) {
                        // Pain level codes 1, 2 and 3 give 正常, 失控 and 爆发. Any other code leaves
                        // the previous text in place.
                        if (painRecords.get(j).get(1).equals("1")) {
                            tvPainLevel.setText("疼痛等级:\t正常");
                        } else if (painRecords.get(j).get(1).equals("2")) {
                            tvPainLevel.setText("疼痛等级:\t失控");
                        } else if (painRecords.get(j).get(1).equals("3")) {
                            tvPainLevel.setText("疼痛等级:\t爆发");
                        }
                        tvNrsScore.setText("NRS评分:\t" + painRecords.get(j).get(3));
                        // Medicine flag 0 hides the dose line and flag 1 shows it and rebuilds it.
                        // Any other value leaves both views as last set.
                        if (painRecords.get(j).get(2).equals("0")) {
                            tvMedicineDetail.setVisibility(View.GONE);
                            tvMedicineTaken.setText("是否吃药:\t" + "否" + "\n");
                        } else if (painRecords.get(j).get(2).equals("1")) {
                            tvMedicineDetail.setVisibility(View.VISIBLE);
                            tvMedicineDetail.setText("");
                            String s = painRecords.get(j).get(4);
                            // Position p in the dash-separated field picks the drug, and empty or
                            // 0 entries are skipped. For example, 2-0-0-0-0-1 yields two lines: 2
                            // of the 10 mg morphine tablet and 1 fentanyl patch. Entries past the
                            // sixth are ignored.
                            String[] ss = s.split("-");
                            String med = "";
                            for (int p = 0; p < ss.length; p++) {
                                if (!StringUtils.isEmpty(ss[p]) && !ss[p].equals("0")) {
                                    if (p == 0) {
                                        med += "吗啡缓释片_10mg" + "\t" + ss[p] + "份\n";
                                    } else if (p == 1) {
                                        med += "吗啡缓释片_30mg" + "\t" + ss[p] + "份\n";
                                    } else if (p == 2) {
                                        med += "氢考酮缓释片_10mg" + "\t" + ss[p] + "份\n";
                                    } else if (p == 3) {
                                        med += "氢考酮缓释片_40mg" + "\t" + ss[p] + "份\n";
                                    } else if (p == 4) {
                                        med += "吗啡片_10mg" + "\t" + ss[p] + "份\n";
                                    } else if (p == 5) {
                                        med += "芬太尼透皮贴_4.2mg" + "\t" + ss[p] + "份\n";
                                    }
                                }
                            }
                            tvMedicineTaken.setText("是否吃药:\t" + "是");
                            tvMedicineDetail.setText(med);
                        }

                    }
                }
            }
        }
    }
}
