/*
 * Shows one join-team application passed in through the intent, along with its date, team name and
 * a status label, then requests its details from the server. The activity reads the JoinTeamApply
 * from the "teamInfo" extra, fills the views, and sends the request through MyApi with a callback
 * that holds this activity. Tapping the team name opens JoinTeamItemActivity for that team.
 */
package com.velrerel.suns.doctor.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.main.activity.team.JoinTeamItemActivity;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.JoinTeamApply;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;

import java.util.HashMap;

/**
 * 申请入团详情
 */
public class ReplyJoinTeamDetailActivity extends BaseActivity {
    private TextView titleText;
    private ImageView backIcon;
    private TextView applyTimeText;
    private TextView joinTeamLink;
    private TextView resultText;

    /**
     * Stays null if the extra is missing or has the wrong type. In that case only the title is
     * shown and no request is sent.
     */
    private JoinTeamApply joinTeamInfo;

    private RequestCallback requestCallback = new JoinTeamDetailCallback(this);

    /**
     * 加入团队详情
     */
    private void requestJoinTeamDetail() {
        // Needs joinTeamInfo to be non-null. Its only caller, initData, checks that first.
        MyApi.getJoinTeamDetail(context, joinTeamInfo.getId(), requestCallback);
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) rootView.findViewById(R.id.head_back_icon);
        titleText = (TextView) rootView.findViewById(R.id.head_title_text);
        applyTimeText = (TextView) rootView.findViewById(R.id.text_apply_time);
        joinTeamLink = (TextView) rootView.findViewById(R.id.text_join_team_link);
        resultText = (TextView) rootView.findViewById(R.id.text_result);
    }

    @Override
    public void initData() {
        titleText.setText("申请入团详情");
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle or a failed cast is caught here, which leaves joinTeamInfo null.
        try {
            joinTeamInfo = (JoinTeamApply) bundle.getSerializable("teamInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (joinTeamInfo != null) {
            applyTimeText.setText(DateUtils.formatDate("yyyy-MM-dd", joinTeamInfo.getApplyTime()));
            // An empty team name shows as blank text.
            joinTeamLink.setText(StringUtils.isEmpty(joinTeamInfo.getTeamName()) ? "" : joinTeamInfo.getTeamName());
            // Status "1" shows as agreed, "2" as not agreed, and any other value as not yet
            // handled.
            if (joinTeamInfo.getStatus().equals("1")) {
                resultText.setText("已同意");
            } else if (joinTeamInfo.getStatus().equals("2")) {
                resultText.setText("未同意");
            } else {
                resultText.setText("未处理");
            }
            //加入团队详情
            requestJoinTeamDetail();
        }
    }

    @Override
    public void initListeners() {
        backIcon.setOnClickListener(this);
        joinTeamLink.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reply_join_team_detail;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_icon:
                finish();
                break;
            case R.id.text_join_team_link:
                // The team id and a fromType of "1006" are passed as string extras to
                // JoinTeamItemActivity.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("teamId", joinTeamInfo.getTeamId());
                map.put("fromType", String.valueOf(1006));
                ActivityHelper.gotoNextActivity(context, JoinTeamItemActivity.class, map);
                break;
        }
    }
}
