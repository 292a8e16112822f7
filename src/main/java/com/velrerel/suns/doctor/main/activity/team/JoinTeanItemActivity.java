/*
 * Shows one team's details (name, description, member count, stars, score, leader and a member
 * grid) and lets the doctor send a join request with a required message. The TeamInfo passed in
 * the intent under "teamInfo" seeds the screen. initData then fetches the team detail,
 * GetTeamDetailCallBack parses it into detailInfo, and the handler's LOAD_DATA message makes
 * showListData fill the views and set teamId and groupid. The next button sends the join request
 * with those ids, the stored user's id and phone, and the typed message. JoinTeamCallBack then
 * routes the result code to a success dialog or a toast. initData reads teamInfo, so it relies on
 * iniView having read the intent first.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;
import com.velrerel.suns.doctor.entity.TeamDetailInfo;
import com.velrerel.suns.doctor.entity.TeamInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.SunTeamGridViewAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申请加入团队
 *
 */
public class JoinTeanItemActivity extends BaseActivity {

    private GridView sun_recovery_team_gv;
    private TextView sun_recovery_item_title_tv;
    private TextView sun_recovery_item_desc_tv;
    private TextView sun_recovery_item_class_tv;
    private TextView sun_recovery_item_score_tv;
    private ImageView sun_recovery_leader_head_iv;
    private TextView sun_recovery_leader_name_tv;
    private TextView sun_recovery_team_count_tv;
    private ImageView ibtn_Back;
    private TeamInfo teamInfo;
    private TeamDetailInfo detailInfo;
    private Button btn_Next;
    private Dialog loadingDialog;
    private Dialog loadingDialog2;
    private String teamId;
    /**
     * Shared loader instance, initialised in iniView with a default configuration before any image
     * is shown.
     */
    private ImageLoader loader;
    private DisplayImageOptions imageOptions;
    private ArrayList<DoctorDetailInfo> detailInfos;
    private SunTeamGridViewAdapter adapter;
    private String boss_id;
    private String groupid;
    private EditText etExMessage;
    /**
     * Mirrors the message box on every text change and is sent as the extra message in the join
     * request.
     */
    private String otherMsg;
    private UserInfo userInfo;
    private String newGroupId;
    private static final int LOAD_DATA = 1001;
    private static final int JOIN_SUCCESS = 1002;
    private static final int JOINED_FOWWORD = 1003;
    /**
     * Bound to the thread that constructs the activity. The reply callbacks post here so that
     * showListData and the success dialog run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    showListData();
                    break;
                case JOIN_SUCCESS:
                    showCommitResultDialog();
                    break;
                case JOINED_FOWWORD:
                    showMsg("您已经提交申请了，请等待审核");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sun_recovery_ibtn_back:
                // The on-screen back button returns to the team list, while the back key
                // (onKeyDown) goes to NoTeamActivity instead.
                ActivityHelper.gotoNextActivity(context, JoinTeamActivity.class, null);
                finish();
                break;
            case R.id.sun_recovery_btn_next:
                // A second dialog field keeps the join request's loading dialog separate from the
                // one used for the detail fetch.
                loadingDialog2 = DialogUtils.createLoadingDialog(context, "请求数据中");
                loadingDialog2.show();
                // teamId and groupid are set only in showListData, so this request carries them
                // only after a successful detail reply has been shown. otherMsg holds the current
                // message text.
                RequestData.requestDataJoinTeam(context, teamId, userInfo.getId(), userInfo.getTelphone(), groupid, otherMsg, new JoinTeamCallBack());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JoinTeanItemActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JoinTeanItemActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void iniView() {
        loader = ImageLoader.getInstance();
        // Initialises the shared loader with the default configuration for this context.
        loader.init(ImageLoaderConfiguration.createDefault(context));
        // Images are cached in memory and on disk, and the unknown-head drawable is shown when a
        // load fails or the URI is empty.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.unknow_head)
                .showImageForEmptyUri(R.drawable.unknow_head)
                .build();
        Intent inten = getIntent();
        // Reads the TeamInfo that JoinTeamActivity stored as a Serializable extra; the intent must
        // carry extras with the "teamInfo" key.
        teamInfo = (TeamInfo) inten.getExtras().get("teamInfo");
        adapter = new SunTeamGridViewAdapter(context);
        ibtn_Back = (ImageView) findViewById(R.id.sun_recovery_ibtn_back);
        btn_Next = (Button) findViewById(R.id.sun_recovery_btn_next);
        sun_recovery_team_gv = (GridView) parentView.findViewById(R.id.sun_recovery_team_gv);
        sun_recovery_item_title_tv = (TextView) parentView.findViewById(R.id.sun_recovery_item_title_tv);
        sun_recovery_item_desc_tv = (TextView) parentView.findViewById(R.id.sun_recovery_item_desc_tv);
        sun_recovery_item_class_tv = (TextView) parentView.findViewById(R.id.sun_recovery_item_class_tv);
        sun_recovery_item_score_tv = (TextView) parentView.findViewById(R.id.sun_recovery_item_score_tv);
        sun_recovery_leader_head_iv = (ImageView) parentView.findViewById(R.id.sun_recovery_leader_head_iv);
        sun_recovery_leader_name_tv = (TextView) parentView.findViewById(R.id.sun_recovery_leader_name_tv);
        sun_recovery_team_count_tv = (TextView) parentView.findViewById(R.id.sun_recovery_team_count_tv);
        etExMessage = (EditText) parentView.findViewById(R.id.et_extrol_message);
        sun_recovery_team_gv.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    protected void showListData() {
        // The fields come from two sources. The title, stars, score and leader id come from the
        // detail reply, while the description, member count, team id and group id come from the
        // TeamInfo passed in.
        boss_id = detailInfo.getBoss_id();
        teamId = teamInfo.getId();
        groupid = teamInfo.getGroupid();
        sun_recovery_item_title_tv.setText(detailInfo.getTeam_name());
        sun_recovery_item_desc_tv.setText(teamInfo.getTeam_desc());
        // Appends a unit character to each value; for example, a count of "5" is shown as "5人".
        sun_recovery_team_count_tv.setText(String.format("%s人", teamInfo.getCount()));
        sun_recovery_item_class_tv.setText(String.format("%s星", detailInfo.getTeam_star()));
        sun_recovery_item_score_tv.setText(String.format("%s分", detailInfo.getTeam_score()));
        String info = detailInfo.getUsers_info();
        // When the member list is "[]" or empty, the method stops after the header fields, leaving
        // the grid and leader views unchanged.
        if (info.equals("[]") || info.equals("")) {
            return;
        }
        detailInfos = new ArrayList<DoctorDetailInfo>();
        // The raw users_info string is parsed as a JSON array. Each element becomes a
        // DoctorDetailInfo whose fields are read by key, in the constructor's order.
        ArrayList<JSONObject> jsonArray = JsonUtils.getStringFromJsonArray(info);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.get(i);
            DoctorDetailInfo doctorDetailInfo = new DoctorDetailInfo(JsonUtils.getValueForKey(object, "id"), JsonUtils.getValueForKey(object, "telphone"), JsonUtils.getValueForKey(object, "d_email")
                    , JsonUtils.getValueForKey(object, "bir_time"), JsonUtils.getValueForKey(object, "age"), JsonUtils.getValueForKey(object, "password"), JsonUtils.getValueForKey(object, "d_user_img"),
                    JsonUtils.getValueForKey(object, "d_user_sex"), JsonUtils.getValueForKey(object, "d_question"),
                    JsonUtils.getValueForKey(object, "d_answer"), JsonUtils.getValueForKey(object, "d_nickname"),
                    JsonUtils.getValueForKey(object, "user_name"), JsonUtils.getValueForKey(object, "staff_name"), JsonUtils.getValueForKey(object, "department"),
                    JsonUtils.getValueForKey(object, "department_phone"), JsonUtils.getValueForKey(object, "hospital_add"),
                    JsonUtils.getValueForKey(object, "introduction"), JsonUtils.getValueForKey(object, "cart_id"), JsonUtils.getValueForKey(object, "title_prove"),
                    JsonUtils.getValueForKey(object, "chengjiu"), JsonUtils.getValueForKey(object, "add_time"), JsonUtils.getValueForKey(object, "last_login"),
                    JsonUtils.getValueForKey(object, "last_time"), JsonUtils.getValueForKey(object, "last_ip"), JsonUtils.getValueForKey(object, "rank_id")
                    , JsonUtils.getValueForKey(object, "status"), JsonUtils.getValueForKey(object, "team_status"), JsonUtils.getValueForKey(object, "user_money")
                    , JsonUtils.getValueForKey(object, "bank_card"), JsonUtils.getValueForKey(object, "country"), JsonUtils.getValueForKey(object, "province")
                    , JsonUtils.getValueForKey(object, "city"), JsonUtils.getValueForKey(object, "district"), JsonUtils.getValueForKey(object, "community")
                    , JsonUtils.getValueForKey(object, "address"), JsonUtils.getValueForKey(object, "perfect"), JsonUtils.getValueForKey(object, "groupid")
                    , JsonUtils.getValueForKey(object, "citys"), JsonUtils.getValueForKey(object, "team_id"), JsonUtils.getValueForKey(object, "hospital_add_name"),
                    JsonUtils.getValueForKey(object, "staff_name_name"),JsonUtils.getValueForKey(object, "illness_type")
            );
            detailInfos.add(doctorDetailInfo);
        }
        // The first member in the array is shown as the leader, with its head image and user name;
        // it is not checked against boss_id.
        loader.displayImage(detailInfos.get(0).getD_user_img(), sun_recovery_leader_head_iv, imageOptions);
        sun_recovery_leader_name_tv.setText(detailInfos.get(0).getUser_name());
        // The grid's list is replaced rather than appended, so it shows only this reply's members.
        adapter.detailInfos.clear();
        adapter.detailInfos.addAll(detailInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * 申请成功进行提示
     */
    private void showCommitResultDialog() {
        // A new dialog is built on each success, from a custom layout with fixed result texts; no
        // buttons are added to it.
        final AlertDialog ad = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.commit_result_diolog, null);
        TextView tv1 = (TextView) view.findViewById(R.id.commit_result_page_result_content);
        tv1.setText("您已成功提交申请，请耐心等待审核");
        TextView tv2 = (TextView) view.findViewById(R.id.commit_result_page_tv_result);
        tv2.setText("提交成功");
        ad.setView(view);
        ad.show();
    }

    @Override
    public void initListener() {
        ibtn_Back.setOnClickListener(this);
        btn_Next.setOnClickListener(this);
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        etExMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The next button is enabled only while the message is non-empty. For example,
                // typing "a" enables it and deleting that character disables it again; before any
                // typing, it keeps whatever state the layout gives it.
                otherMsg = editable.toString();
                if (TextUtils.isEmpty(otherMsg)) {
                    btn_Next.setEnabled(false);
                } else {
                    btn_Next.setEnabled(true);
                }
            }
        });
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.sun_recovery_team;
    }

    @Override
    public void initData() {
        // The stored user is read here and reused later for the id and phone in the join request.
        userInfo = UserHelper.getUserInfo(context);
        loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
        loadingDialog.show();
        // The detail is requested by the id of the TeamInfo passed in, since teamId is not set
        // until showListData runs.
        RequestData.requestDataGetTeamDetail(context, teamInfo.getId(), new GetTeamDetailCallBack());
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
            finish();
        }
        return true;
    }

    /**
     * Handles the detail reply, and the loading dialog is dismissed first. An exception while
     * reading "code" gives a connection-failure toast. Code "1" builds a TeamDetailInfo from the
     * data object's fields and posts LOAD_DATA, while any other code gives a failure toast.
     */
    private class GetTeamDetailCallBack implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            loadingDialog.dismiss();
            String code = "";
            try {
                code = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                return;
            }
            if (code.equals("1")) {
                String data = JsonUtils.getValueForKey(result, "data");
                // The data object is read as a nested JSON string. users_info is kept as a raw
                // string for showListData to parse.
                detailInfo = new TeamDetailInfo(JsonUtils.getValueForKey(data, "id"), JsonUtils.getValueForKey(data, "boss_id"),
                        JsonUtils.getValueForKey(data, "team_name"), JsonUtils.getValueForKey(data, "team_member"), JsonUtils.getValueForKey(data, "team_star"),
                        JsonUtils.getValueForKey(data, "team_score"), JsonUtils.getValueForKey(data, "team_address"), JsonUtils.getValueForKey(data, "users_info"));
                mHandler.sendEmptyMessage(LOAD_DATA);
            } else {
                showMsg("获取数据失败");
            }
        }
    }

    /**
     * Handles the join reply after dismissing its dialog. Code "1" stores the data field and posts
     * JOIN_SUCCESS to show the dialog, and code "3" gives an already-applied toast. Every other
     * code, or an exception while reading "code", gives a failure toast.
     */
    private class JoinTeamCallBack implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            loadingDialog2.dismiss();
            String code = "";
            try {
                code = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                return;
            }
            if (code.equals("1")) {
                newGroupId = JsonUtils.getValueForKey(result, "data");
                mHandler.sendEmptyMessage(JOIN_SUCCESS);
            } else if (code.equals("1")) {
                mHandler.sendEmptyMessage(JOINED_FOWWORD);
            } else if (code.equals("3")) {
                showMsg("您已经申请过了");
            } else {
                showMsg("操作失败，请稍后再试");
            }
        }
    }

    /**
     * Posts the toast through runOnUiThread so both reply callbacks can call it.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
