/*
 * Shows a menu of medical calculator and reference screens, where each row opens its own activity
 * through ActivityHelper. The "type" intent extra is read once in initData. The value 100 hides
 * the guide, resource library and recovery plan rows, labels the top-bar action as login, and
 * makes back ask for confirmation to exit instead of just closing. The top-bar action opens
 * SplashActivity and closes this screen. The hardware back key is routed through onClick, so it
 * follows the same rule as the top-bar arrow.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.handbook.activity.AddNaActivity;
import com.velrerel.suns.doctor.handbook.activity.AddWaterActivity;
import com.velrerel.suns.doctor.handbook.activity.BloodGasAnalyseActivity;
import com.velrerel.suns.doctor.handbook.activity.BodyAreaActivity;
import com.velrerel.suns.doctor.handbook.activity.ChildPughActivity;
import com.velrerel.suns.doctor.handbook.activity.CreatinineActivity;
import com.velrerel.suns.doctor.handbook.activity.DiabetesDietActivity;
import com.velrerel.suns.doctor.handbook.activity.DrugSpeedActivity;
import com.velrerel.suns.doctor.handbook.activity.InsulinQuantityActivity;
import com.velrerel.suns.doctor.handbook.activity.SearchMedcineActivity;
import com.velrerel.suns.doctor.handbook.activity.StatisticsActivity;
import com.velrerel.suns.doctor.launch.activity.SplashActivity;
import com.velrerel.suns.doctor.main.activity.MyRecoveryPlanActivity;
import com.velrerel.suns.doctor.main.activity.team.GuideActivity;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;

import java.util.HashMap;

public class ToolListActivity extends BaseActivity {

    private TextView titleView;
    private TextView actionText;
    private ImageView backButton;

    private LinearLayout medicineSearchLayout;
    private LinearLayout bodyAreaLayout;
    private LinearLayout childPughLayout;
    private LinearLayout addNaLayout;
    private LinearLayout addWaterLayout;
    private LinearLayout insulinLayout;
    private LinearLayout dietLayout;
    private LinearLayout creatinineLayout;
    private LinearLayout statisticsLayout;
    private LinearLayout drugSpeedLayout;
    private LinearLayout bloodGasLayout;

    private LinearLayout guideLayout;
    private LinearLayout recoveryPlanLayout;
    private LinearLayout resourceLibraryLayout;

    /**
     * Value of the "type" extra, -1 when absent; only 100 changes behaviour, both in initData and
     * on back.
     */
    private int launchType;

    @Override
    public void initViews() {
        // Every row is a LinearLayout looked up by id; the rows with ids tools_test, tools_pcc and
        // tools_ebook are the three toggled by launch type.
        titleView = (TextView) findViewById(R.id.top_bar_title);
        actionText = (TextView) findViewById(R.id.top_bar_action);
        backButton = (ImageView) findViewById(R.id.top_bar_back);
        medicineSearchLayout = (LinearLayout) findViewById(R.id.tools_medicine_library);
        bodyAreaLayout = (LinearLayout) findViewById(R.id.tools_body_area);
        childPughLayout = (LinearLayout) findViewById(R.id.tools_childPugh);
        addNaLayout = (LinearLayout) findViewById(R.id.tools_add_na);
        addWaterLayout = (LinearLayout) findViewById(R.id.tools_add_water);
        insulinLayout = (LinearLayout) findViewById(R.id.tools_insulin);
        dietLayout = (LinearLayout) findViewById(R.id.tools_diet);
        creatinineLayout = (LinearLayout) findViewById(R.id.tools_creatinine);
        statisticsLayout = (LinearLayout) findViewById(R.id.tools_statistics_analyse);
        drugSpeedLayout = (LinearLayout) findViewById(R.id.tools_drug_speed);
        bloodGasLayout = (LinearLayout) findViewById(R.id.tools_blood_gas);

        guideLayout = (LinearLayout) findViewById(R.id.tools_test);
        recoveryPlanLayout = (LinearLayout) findViewById(R.id.tools_pcc);
        resourceLibraryLayout = (LinearLayout) findViewById(R.id.tools_ebook);
    }

    @Override
    public void initData() {
        launchType = getIntent().getIntExtra("type", -1);
        // In mode 100 the three extra rows are hidden and the action text becomes the login link;
        // in every mode the title is the same.
        if (launchType == 100) {
            guideLayout.setVisibility(View.GONE);
            resourceLibraryLayout.setVisibility(View.GONE);
            recoveryPlanLayout.setVisibility(View.GONE);
            actionText.setText("登录");
        }
        titleView.setText("医疗工具");
    }

    @Override
    public void initListeners() {
        // The action text gets a listener in every mode, not only when it is labelled for login.
        actionText.setOnClickListener(this);
        medicineSearchLayout.setOnClickListener(this);
        bodyAreaLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        childPughLayout.setOnClickListener(this);
        addNaLayout.setOnClickListener(this);
        addWaterLayout.setOnClickListener(this);
        insulinLayout.setOnClickListener(this);
        dietLayout.setOnClickListener(this);
        creatinineLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        drugSpeedLayout.setOnClickListener(this);
        bloodGasLayout.setOnClickListener(this);

        guideLayout.setOnClickListener(this);
        recoveryPlanLayout.setOnClickListener(this);
        resourceLibraryLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tool;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                // In mode 100, back shows an exit confirmation whose answer ExitConfirmListener
                // handles; otherwise the screen just finishes.
                if (launchType == 100) {
                    DialogUtils.showConfirmDialog(context, "您将退出应用", "确定", new ExitConfirmListener(this));
                } else {
                    finish();
                }
                break;
            case R.id.top_bar_action:
                // Opens the splash screen and finishes this one, so back won't return here.
                ActivityHelper.gotoNextActivity(context, SplashActivity.class, (HashMap<String, String>) null);
                finish();
                break;
            case R.id.tools_medicine_library:
                // Each tool row opens its screen with a null extras map; the cast fixes which
                // gotoNextActivity signature a null argument matches.
                ActivityHelper.gotoNextActivity(context, SearchMedcineActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_childPugh:
                ActivityHelper.gotoNextActivity(context, ChildPughActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_add_na:
                ActivityHelper.gotoNextActivity(context, AddNaActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_add_water:
                ActivityHelper.gotoNextActivity(context, AddWaterActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_body_area:
                ActivityHelper.gotoNextActivity(context, BodyAreaActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_insulin:
                ActivityHelper.gotoNextActivity(context, InsulinQuantityActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_diet:
                ActivityHelper.gotoNextActivity(context, DiabetesDietActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_creatinine:
                ActivityHelper.gotoNextActivity(context, CreatinineActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_statistics_analyse:
                ActivityHelper.gotoNextActivity(context, StatisticsActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_drug_speed:
                ActivityHelper.gotoNextActivity(context, DrugSpeedActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_blood_gas:
                ActivityHelper.gotoNextActivity(context, BloodGasAnalyseActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_pcc:
                ActivityHelper.gotoNextActivity(context, MyRecoveryPlanActivity.class, (HashMap<String, String>) null);
                break;
            case R.id.tools_ebook:
                // The resource library reuses GuideActivity, passing a serialized CategoryInfo
                // labelled as the library under the key cat_info.
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("cat_info", new CategoryInfo("", "资料库"));
                ActivityHelper.gotoNextActivitySerializable(context, GuideActivity.class, bundle2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent through onClick(backButton) so the launch-type rule applies, and super is
        // not called for it, so the default back handling doesn't also run; other keys go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(backButton);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports page end and pause to the analytics SDK; onResume reports the matching start.
        MobclickAgent.onPageEnd("ToolListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ToolListActivity");
        MobclickAgent.onResume(this);
    }
}
