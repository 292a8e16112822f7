/*
 * Screen shown when the user has no team, with a back button and buttons to join or create one.
 * iniView finds the three buttons, initListener attaches this activity as their click listener,
 * and onClick dispatches them by id.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;

public class NoTeamActivity extends BaseActivity {
    
    private ImageButton no_team_back;                //没有团队管理页面的返回
    private Button join_team, creat_team;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_team_ibtn_back:
                finish();
                break;
            // Join and create open their screen and finish this one, so going back from there does
            // not return here.
            case R.id.join_team_btn:                //加入团队
                startActivity(new Intent(this,JoinTeamActivity.class));
                finish();
                break;
            case R.id.no_team_creat_team_btn:      //创建团队
                startActivity(new Intent(this,CreatTeamActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoTeamActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoTeamActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void iniView() {
        // Views are found on the activity itself rather than through parentView.
        no_team_back = (ImageButton) findViewById(R.id.no_team_ibtn_back);

        join_team = (Button) findViewById(R.id.join_team_btn);
        creat_team = (Button) findViewById(R.id.no_team_creat_team_btn);
    }

    @Override
    public void initListener() {
        no_team_back.setOnClickListener(this);
        join_team.setOnClickListener(this);
        creat_team.setOnClickListener(this);
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.team_manage_no_team;
    }
    /**
     * 返回当前Activity实例
     */
    @Override
    public Context getCurrentContext() {
        return this;
    }
    /**
     * 返回的按钮实现
     */
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so back finishes the page and all other key presses are
        // consumed here too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
