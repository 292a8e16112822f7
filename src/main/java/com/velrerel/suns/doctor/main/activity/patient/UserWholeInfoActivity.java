/*
 * Hosts a patient case screen with five fragment pages in a ViewPager and a set of tab headers,
 * plus popups for choosing patients and a push time. Tab clicks run through onClick, which sets
 * the title, the pager page and the checked tab. onPageSelected sends swipes back through the same
 * onClick cases, so both paths update the screen the same way. For pushes, the push button opens a
 * patient-list popup whose adapter is filled page by page through reloadPage and
 * requestPatientList. collectSelectedIds turns the adapter's selection into a comma-joined id
 * string, and the select and confirm buttons pass it to sendPush. The send button stores the
 * selection in pushPatientIds and swaps to the time-picker popup. The confirm button checks the
 * picked time against the clock before using those stored ids.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.main.adapter.PatientListAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.my.adapter.TabPagerAdapter;
import com.velrerel.suns.doctor.my.fragment.BasicInfoFragment;
import com.velrerel.suns.doctor.my.fragment.DiagnosisInfoFragment;
import com.velrerel.suns.doctor.my.fragment.FollowUpFragment;
import com.velrerel.suns.doctor.my.fragment.TumorPainFragment;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.PickerUtil;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 病例信息的Activity
 */
public class UserWholeInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private RelativeLayout basicInfoTabLayout;
    private RelativeLayout diagnosisTabLayout;
    private RelativeLayout treatmentTabLayout;
    private RelativeLayout tumorPainTabLayout;
    private RelativeLayout followUpTabLayout;
    private ImageView backImage;
    private TextView titleText;
    private ViewPager pager;
    /**
     * The order set in initData fixes the page indexes that onPageSelected and onClick use: 0
     * basic info, 1 diagnosis, 2 treatment, 3 tumor pain, 4 follow-up.
     */
    private ArrayList<Fragment> pageFragments;
    private BasicInfoFragment basicInfoFragment;
    private DiagnosisInfoFragment diagnosisFragment;
    private TreatmentInfoFragment treatmentFragment;
    private TumorPainFragment tumorPainFragment;
    private FollowUpFragment followUpFragment;
    private CheckedTextView basicInfoCheck;
    private CheckedTextView diagnosisCheck;
    private CheckedTextView treatmentCheck;
    private CheckedTextView followUpCheck;
    private TabPagerAdapter pagerAdapter;
    private TextView tnmText;
    private TextView bloodTumorMarkerText;
    private TextView basicDiseaseText;
    private TextView complicationText;
    private TextView inducingFactorText;
    private String idNum;
    /**
     * Holds the view with id tumoricpain_tab_wholecaseinfo; onClick checks it only in the
     * tumor-pain tab case and unchecks it in the other tab cases.
     */
    private CheckedTextView basicTab;
    private TextView diagnosisTab;
    private TextView treatmentTab;
    private TextView tumorPainTab;
    private TextView followUpTab;
    private TextView extraTab;
    /**
     * Replaced by each showPopup call, so the dismiss calls in onClick always close the most
     * recently shown popup.
     */
    PopupWindow popupWindow;
    private View popupListView;
    CustomListView patientListView;
    private Button popupSelectButton;
    private Button popupSendButton;
    private View pushTimeView;
    private DatePicker pushDatePicker;
    private TimePicker pushTimePicker;
    private Button pushConfirmButton;
    Dialog loadingDialog;
    PatientListAdapter patientAdapter;
    /**
     * Written by the send button after a non-empty selection and read by the confirm button; the
     * confirm path relies on the send step having run first.
     */
    private String pushPatientIds;
    public ArrayList<PatientInfo> patientList;
    /**
     * Zero-based page index sent as a string to getPatientList; reloadPage resets or advances it.
     */
    int currentPage = 0;
    private String pageSize = "10";
    /**
     * Records the pageType from the last reloadPage call for use after the request; reloadPage
     * itself only tells 0 apart from other values.
     */
    int pageState = 0;
    Handler uiHandler = new PatientListHandler(this);

    /**
     * Builds a new PopupWindow on each call around the given content view, attaching a new touch
     * interceptor and dismiss listener tied to this activity. It then calls setBackgroundAlpha
     * with 0.7 after the window is shown.
     */
    private void showPopup(View popup) {
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setContentView(popup);
        this.popupWindow.setHeight(-2);
        this.popupWindow.setWidth(-2);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
        this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.showAtLocation(this.contentView, 17, 0, 0);
        setBackgroundAlpha(0.7f);
    }

    /**
     * Posts a ShowListRunnable for the given list view through runOnUiThread, so callers off the
     * UI thread can hand it the list view.
     */
    private void showPopupOnUiThread(CustomListView patientListView) {
        this.runOnUiThread(new ShowListRunnable(this, patientListView));
    }

    /**
     * Callers pass the comma-joined ids from collectSelectedIds and either "0" (select button) or
     * the chosen time in epoch seconds (confirm button).
     */
    private void sendPush(String patientIds, String schedule) {
        this.loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        this.loadingDialog.show();
    }

    /**
     * Page type 0 restarts at page 0; any other value advances one page. For example, pageType 1
     * with currentPage 2 requests page 3.
     */
    final void reloadPage(int pageType) {
        this.pageState = pageType;
        if (pageType == 0) {
            this.currentPage = 0;
        } else {
            this.currentPage++;
        }

        requestPatientList();
    }


    private void requestPatientList() {
        // Each request creates and shows its own loading dialog, replacing the loadingDialog
        // reference.
        this.loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        this.loadingDialog.show();
        TeamApi.getPatientList(context, UserSession.getInstance(context).getUserId(), String.valueOf(this.currentPage), this.pageSize, new PatientListCallback(this));
    }

    /**
     * 获取当前选择的患者
     */
    private String collectSelectedIds() {
        // Only entries whose value is true count, and each key is used as a position into the
        // adapter's dataList, so keys must stay within its size. The id order follows the map's
        // iteration order.
        Iterator<Map.Entry<Integer, Boolean>> iterator = this.patientAdapter.selectedMap.entrySet().iterator();
        ArrayList<String> idArray = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                int index = entry.getKey();
                idArray.add(patientAdapter.dataList.get(index).getId());
            }
        }
        // Joins with commas and no trailing separator. For example, ids "11" and "35" give
        // "11,35", a single id gives "11", and no selection gives "", which onClick treats as
        // nothing selected.
        String ids = "";
        for (int b = 0; b < idArray.size(); b++) {
            if (idArray.size() - 1 != b) {
                ids = ids + idArray.get(b) + ",";
            } else {
                ids = ids + idArray.get(b);
            }
        }
        return ids;
    }

    /**
     * 初始化组件
     */
    @Override
    public void initViews() {
        // The two popup layouts are inflated once here and reused by every showPopup call, so
        // picker values and list state carry over between openings.
        this.titleText = (TextView) findViewById(R.id.baseheader_text);
        this.backImage = (ImageView) findViewById(R.id.baseheader_back);
        this.basicInfoTabLayout = (RelativeLayout) findViewById(R.id.baseinfo_tab_layout_wholecaseinfo);
        this.diagnosisTabLayout = (RelativeLayout) findViewById(R.id.diagnosedinfo_tab_layout_wholecaseinfo);
        this.treatmentTabLayout = (RelativeLayout) findViewById(R.id.treatment_tab_layout_wholecaseinfo);
        this.followUpTabLayout = (RelativeLayout) findViewById(R.id.followup_tab_layout_wholecaseinfo);
        this.tumorPainTabLayout = (RelativeLayout) findViewById(R.id.tumoricpain_tab_layout_wholecaseinfo);
        this.pager = (ViewPager) this.findViewById(R.id.vPager);
        this.basicInfoCheck = (CheckedTextView) this.findViewById(R.id.baseinfo_tab_wholecaseinfo);
        this.diagnosisCheck = (CheckedTextView) this.findViewById(R.id.diagnosedinfo_tab_wholecaseinfo);
        this.treatmentCheck = (CheckedTextView) this.findViewById(R.id.treatment_tab_wholecaseinfo);
        this.followUpCheck = (CheckedTextView) this.findViewById(R.id.followup_tab_wholecaseinfo);
        this.basicTab = (CheckedTextView) this.findViewById(R.id.tumoricpain_tab_wholecaseinfo);

        this.popupListView = View.inflate(this, R.layout.carcaseinfo_push_toall_led, null);
        this.patientListView = (CustomListView) this.popupListView.findViewById(R.id.patient_list_carcaseinfo_push);
        this.popupSelectButton = (Button) this.popupListView.findViewById(R.id.select_all_button_carcaseinfo_push);
        this.popupSendButton = (Button) this.popupListView.findViewById(R.id.send_button_carcaseinfo_push);

        this.pushTimeView = LayoutInflater.from(this).inflate(R.layout.date_picker_panel, null);
        this.pushDatePicker = (DatePicker) this.pushTimeView.findViewById(R.id.date_picker_date_datepickerpanel);
        this.pushTimePicker = (TimePicker) this.pushTimeView.findViewById(R.id.time_picker_date_datepickerpanel);
        this.pushConfirmButton = (Button) this.pushTimeView.findViewById(R.id.send_button_panel);
        // The date picker allows a range from one second before now up to one year ahead. The
        // one-second step back keeps today selectable even though the minimum is computed from the
        // current instant.
        this.pushTimePicker.setIs24HourView(true);
        Calendar ca = Calendar.getInstance();
        Date date = new Date();
        ca.setTime(date);
        ca.add(Calendar.YEAR, 1);
        this.pushDatePicker.setMaxDate(ca.getTimeInMillis());
        ca.setTime(date);
        ca.add(Calendar.SECOND, -1);
        this.pushDatePicker.setMinDate(ca.getTimeInMillis());

        PickerUtil.setPickerColor(context, this.pushTimePicker, this.getResources().getColor(R.color.tab_textcolor_wholecaseinfo));
        PickerUtil.setPickerColor(context, this.pushDatePicker, this.getResources().getColor(R.color.tab_textcolor_wholecaseinfo));

        this.tnmText = (TextView) findViewById(R.id.tnm_text_wholecaseinfo_check);
        this.bloodTumorMarkerText = (TextView) findViewById(R.id.blood_tumor_marker_text_wholecaseinfo_check);
        this.basicDiseaseText = (TextView) findViewById(R.id.basic_disease_text_wholecaseinfo_check);
        this.complicationText = (TextView) findViewById(R.id.complication_text_wholecaseinfo_check);
        this.inducingFactorText = (TextView) findViewById(R.id.inducing_factor_text_wholecaseinfo_check);

        this.diagnosisTab = (TextView) this.findViewById(R.id.diagnosedinfo_text_wholecaseinfo);
        this.treatmentTab = (TextView) this.findViewById(R.id.treatment_text_wholecaseinfo);
        this.tumorPainTab = (TextView) this.findViewById(R.id.tumoricpain_text_wholecaseinfo);
        this.followUpTab = (TextView) this.findViewById(R.id.followup_text_wholecaseinfo);
        this.extraTab = (TextView) this.findViewById(R.id.extra_text_wholecaseinfo);

        // Created here but attached to patientListView only in initData, so initViews must run
        // first.
        this.patientAdapter = new PatientListAdapter(context);
    }

    /**
     * 页面切换时同步选项卡
     */
    @Override
    public void onPageSelected(int pageIndex) {
        // Swipes go through the same onClick cases as tab taps, so the title, the checked tab and
        // the pager position stay consistent on both paths. Indexes outside 0–4 are ignored.
        if (pageIndex == 0) {
            this.onClick(this.basicInfoTabLayout);
        } else if (pageIndex == 1) {
            this.onClick(this.diagnosisTabLayout);
        } else if (pageIndex == 2) {
            this.onClick(this.treatmentTabLayout);
        } else if (pageIndex == 3) {
            this.onClick(this.tumorPainTabLayout);
        } else if (pageIndex == 4) {
            this.onClick(this.followUpTabLayout);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        idNum = getIntent().getStringExtra("id_num");
        titleText.setText("基础信息");

        // The basic-info tab starts checked to match page 0, which the pager shows first.
        basicInfoCheck.setChecked(true);
        pageFragments = new ArrayList<android.app.Fragment>();
        basicInfoFragment = new BasicInfoFragment();
        diagnosisFragment = new DiagnosisInfoFragment();
        treatmentFragment = new TreatmentInfoFragment();
        tumorPainFragment = new TumorPainFragment();
        followUpFragment = new FollowUpFragment();
        this.pageFragments.add(this.basicInfoFragment);
        this.pageFragments.add(this.diagnosisFragment);
        this.pageFragments.add(this.treatmentFragment);
        this.pageFragments.add(this.tumorPainFragment);
        this.pageFragments.add(this.followUpFragment);

        this.patientListView.setAdapter(this.patientAdapter);
        // The pages are android.app.Fragment instances, so the adapter gets the framework
        // FragmentManager from getFragmentManager rather than a support one.
        pagerAdapter = new TabPagerAdapter(this.getFragmentManager(), this.pageFragments);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * 初始化监听
     */
    @Override
    public void initListeners() {
        backImage.setOnClickListener(this);
        basicInfoTabLayout.setOnClickListener(this);
        diagnosisTabLayout.setOnClickListener(this);
        treatmentTabLayout.setOnClickListener(this);
        tumorPainTabLayout.setOnClickListener(this);
        followUpTabLayout.setOnClickListener(this);

        // These buttons live in the inflated popup layouts rather than the activity layout, yet
        // they report to the same onClick as the tabs.
        this.popupSelectButton.setOnClickListener(this);
        this.popupSendButton.setOnClickListener(this);
        this.pushConfirmButton.setOnClickListener(this);

        this.tnmText.setOnClickListener(this);
        this.bloodTumorMarkerText.setOnClickListener(this);
        this.basicDiseaseText.setOnClickListener(this);
        this.complicationText.setOnClickListener(this);
        this.inducingFactorText.setOnClickListener(this);

        this.diagnosisTab.setOnClickListener(this);
        this.treatmentTab.setOnClickListener(this);
        this.tumorPainTab.setOnClickListener(this);
        this.followUpTab.setOnClickListener(this);
        this.extraTab.setOnClickListener(this);
        pager.setOnPageChangeListener(this);

        // Pull-to-refresh, load-more and item taps on the patient list are handled by separate
        // listener objects that each hold a reference to this activity.
        this.patientListView.setOnRefreshListener(new PatientListRefreshListener(this));
        this.patientListView.setOnLoadListener(new PatientListLoadListener(this));
        this.patientListView.setOnItemClickListener(new PatientItemClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wholecaseinfo;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.baseheader_back:
                this.finish();
                break;
            // Each tab case sets the title, moves the pager and checks exactly one of the five tab
            // indicators while unchecking the other four.
            case R.id.diagnosedinfo_tab_layout_wholecaseinfo:
                titleText.setText("诊断信息");
                pager.setCurrentItem(1);
                basicInfoCheck.setChecked(false);
                diagnosisCheck.setChecked(true);
                treatmentCheck.setChecked(false);
                followUpCheck.setChecked(false);
                basicTab.setChecked(false);
                break;
            case R.id.treatment_tab_layout_wholecaseinfo:
                titleText.setText("治疗信息");
                pager.setCurrentItem(2);
                basicInfoCheck.setChecked(false);
                diagnosisCheck.setChecked(false);
                treatmentCheck.setChecked(true);
                followUpCheck.setChecked(false);
                basicTab.setChecked(false);
                break;
            case R.id.tumoricpain_tab_layout_wholecaseinfo:
                titleText.setText("癌痛信息");
                pager.setCurrentItem(3);
                basicInfoCheck.setChecked(false);
                diagnosisCheck.setChecked(false);
                treatmentCheck.setChecked(false);
                followUpCheck.setChecked(false);
                basicTab.setChecked(true);
                break;
            case R.id.followup_tab_layout_wholecaseinfo:
                titleText.setText("随访信息");
                pager.setCurrentItem(4);
                basicInfoCheck.setChecked(false);
                diagnosisCheck.setChecked(false);
                treatmentCheck.setChecked(false);
                followUpCheck.setChecked(true);
                basicTab.setChecked(false);
                break;
            case R.id.baseinfo_tab_layout_wholecaseinfo:
                titleText.setText("基础信息");
                pager.setCurrentItem(0);
                basicInfoCheck.setChecked(true);
                diagnosisCheck.setChecked(false);
                treatmentCheck.setChecked(false);
                followUpCheck.setChecked(false);
                basicTab.setChecked(false);
                break;
            // These five entries only clear diagnosisCheck's selected state and change the title;
            // they do not move the pager.
            case R.id.tnm_text_wholecaseinfo_check:
                this.diagnosisCheck.setSelected(false);
                titleText.setText("TNM分期");
                break;
            case R.id.blood_tumor_marker_text_wholecaseinfo_check:
                this.diagnosisCheck.setSelected(false);
                titleText.setText("血清肿瘤标志物");
                break;
            case R.id.basic_disease_text_wholecaseinfo_check:
                this.diagnosisCheck.setSelected(false);
                titleText.setText("基础病患");
                break;
            case R.id.complication_text_wholecaseinfo_check:
                this.diagnosisCheck.setSelected(false);
                titleText.setText("合并症");
                break;
            case R.id.inducing_factor_text_wholecaseinfo_check:
                this.diagnosisCheck.setSelected(false);
                titleText.setText("诱发因素");
                break;
            case R.id.select_all_button_carcaseinfo_push: {
                // An empty selection shows a toast and returns with the popup still open.
                // Otherwise sendPush receives "0" as the schedule and the list popup is closed.
                String ids = collectSelectedIds();
                if (ids.length() == 0) {
                    this.showToast("请选择推送的患者");
                    return;
                }
                sendPush(ids, "0");

                this.popupWindow.dismiss();
                break;
            }
            case R.id.send_button_carcaseinfo_push: {
                // The ids are kept in a field because the push happens later, from the time-picker
                // popup's confirm button.
                this.pushPatientIds = collectSelectedIds();
                if (pushPatientIds.length() == 0) {
                    this.showToast("请选择推送的患者");
                    return;
                }
                this.popupWindow.dismiss();
                this.showPopup(this.pushTimeView);
                break;
            }
            case R.id.send_button_panel: {
                // DatePicker months are zero-based, hence the +1: index 0 becomes month 1. The
                // five parts are joined and parsed with yyyyMMddHHmm, so each converted part must
                // have the width that pattern expects.
                long pushTime = DateUtils.parseToMillis(String.format("%s%s%s%s%s", TimeHelper.getTimeString2Int(this.pushDatePicker.getYear()),
                        TimeHelper.getTimeString2Int(this.pushDatePicker.getMonth() + 1), TimeHelper.getTimeString2Int(this.pushDatePicker.getDayOfMonth()),
                        TimeHelper.getTimeString2Int(this.pushTimePicker.getCurrentHour()), TimeHelper.getTimeString2Int(this.pushTimePicker.getCurrentMinute())), "yyyyMMddHHmm");

                // The picked time has whole-minute resolution. Choosing the current minute 30
                // seconds into it gives a time 30 seconds in the past, which is rejected with a
                // toast.
                if (pushTime >= System.currentTimeMillis()) {
                    try {
                        this.popupWindow.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // pushTime is in milliseconds; dividing by 1000 passes epoch seconds as the
                    // schedule string.
                    this.sendPush(this.pushPatientIds, String.valueOf(pushTime / 1000));
                } else {
                    this.showToast("推送时间不能早于当前时间");
                }
                break;
            }
            // The popup opens first, and the first page is requested only when the adapter has no
            // data. Reopening therefore keeps the loaded rows and the current selection.
            case R.id.push_button_wholecaseinfo:
                this.showPopup(this.popupListView);
                if (this.patientAdapter.dataList.size() == 0) {
                    this.reloadPage(0);
                }
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume under the same page name, so each
        // visible period of this activity is reported as one page session.
        MobclickAgent.onPageEnd("MyMoneyActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyMoneyActivity");
        MobclickAgent.onResume(this);
    }
}
