/*
 * A static "recommend download" screen. It sets the title, wires the back button to finish, and
 * reports page start and end to the analytics agent in onResume and onPause.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;

/**
 * 类描述：推荐下载
 */
public class InviteActivity extends BaseActivity {

    TextView titleView;
    ImageView backButton;

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void initData() {
        titleView.setText("推荐下载");
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invite_home;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button is the only click source registered, so it is the only case handled.
            case R.id.back://返回
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches the one in onResume so the start and end analytics events pair up.
        MobclickAgent.onPageEnd("InviteActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("InviteActivity");
        MobclickAgent.onResume(this);
    }

}
