/*
 * Shows the signed-in doctor's team as a list that is loaded from the server in initData. From
 * this screen the doctor can open a member's details, open the team chat, or quit the team.
 * Network callbacks turn each response code into a message for mHandler, which either updates the
 * list or rewrites the saved UserInfo's team status, group id and illness type, and may then
 * switch to NoTeamActivity. The first member in the loaded list supplies the group and team ids
 * for every later request, and its phone decides whether leader-only controls appear. One
 * PopupWindow field is reused for the quit confirmation and the header menu, and the activity
 * window is dimmed while either shows.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;
import com.velrerel.suns.doctor.entity.TeamMember;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.DoctorDetailActivity;
import com.velrerel.suns.doctor.main.adapter.TeamManageListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：医生的团队管理的主页面
 */
public class TeamManageActivity extends BaseActivity {

    /**
     * Values 1001–1003 and 1006–1007 are message codes posted to mHandler. Values 1004 and 1005
     * are only passed to showPopup to choose how the popup is placed.
     */
    private static final int LOAD_DATA = 1001;
    private static final int EXIT_SUCCESS = 1002;
    private static final int EXIT_FAIL = 1003;
    private static final int POPUP_TYPE_LOCATION = 1004;
    private static final int POPUP_TYPE_DROP = 1005;
    private static final int EXIT_NO_TEAM = 1006;
    private static final int EXIT_IF_HAVE_NUMBER = 1007;

    /**
     * Tags set on the two inflated popup views in iniView. showPopup compares them with lastTag to
     * tell which view the current PopupWindow was built for.
     */
    private static final String isExit = "this is bottom";
    private static final String isTeamPop="this is left";

    private View footerView;
    private Button communication_btn;
    private Button quit_btn;
    private ListView team_manage_lv;
    private ImageView ibtnBack;
    private TeamManageListAdapter adapter;
    private View popupWindowView;
    private View teamPopupView;
    private Button sure_btn;
    private Button cancle_btn;
    private UserInfo userInfo;
    /**
     * Null until a team load succeeds. Its first entry supplies the group id, team id and illness
     * type, and that entry's phone is compared with the user's to decide the leader-only controls.
     */
    private ArrayList<DoctorDetailInfo> detailInfos;
    private Dialog loadingDialog;
    private String groupId;
    private ImageView idRightPopup;
    private FrameLayout fl_right_popup;
    /**
     * Tag of the content view the current popupWindow was created with; null before the first
     * popup.
     */
    private String lastTag;
    /**
     * Shared by both popups and replaced whenever the other content view is shown, so each dismiss
     * call acts on whichever window was built last.
     */
    private PopupWindow popupWindow;
    private RelativeLayout rl_message_box;
    private TextView tvRecordStory;

    /**
     * Created with no Looper, so it is bound to the thread that constructs the activity, the main
     * thread. The request callbacks post codes here so the UI and the saved user data change on
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    // Refreshes the list first, then marks the saved UserInfo as in a team,
                    // copying the group id and illness type from the first member.
                    showListData();
                    //刷新sp数据
                    userInfo.setTeam_status("1");
                    userInfo.setGroupid(detailInfos.get(0).getGroupId());
                    userInfo.setIllness_type(detailInfos.get(0).getIllness_type());
                    DataHelper.saveUserInfo(context, userInfo);
                    break;
                case EXIT_SUCCESS:
                    // A successful quit clears the team status, group id and illness type in the
                    // saved UserInfo, then replaces this screen with NoTeamActivity.
                    userInfo.setTeam_status("0");
                    userInfo.setGroupid("");
                    userInfo.setIllness_type("0");
                    DataHelper.saveUserInfo(context, userInfo);
                    showMsg("退出成功");
                    ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
                    finish();
                    break;
                case EXIT_FAIL:
                    showMsg("退出团队失败！");
                    break;
                case EXIT_NO_TEAM:
                    // Reached when the team load returns code 0. Unlike a quit, it keeps the
                    // illness type and shows no message.
                    userInfo.setTeam_status("0");
                    userInfo.setGroupid("");
                    DataHelper.saveUserInfo(context, userInfo);
                    ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
                    finish();
                    break;
                case EXIT_IF_HAVE_NUMBER:
                    showMsg("团成员还存在，团长不能退出团队");
                    break;
            }
        }
    };

    /**
     * Only defers to the base class; this class's own setup lives in the overridden hooks below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and resume to Umeng analytics under this activity's name; onPause
        // sends the matching end and pause.
        MobclickAgent.onPageStart("TeamManageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TeamManageActivity");
        MobclickAgent.onPause(this);
    }


    /**
     * Called from mHandler on LOAD_DATA. The adapter's list is cleared before the copy, so a
     * repeated load replaces the members instead of appending them. For example, if the user's
     * telphone and the first member's telphone are equal strings, the header menu frame becomes
     * visible and the quit button is relabelled; otherwise both stay as the layout defines them.
     */
    protected void showListData() {
        //当前用户是团长时显示右上角菜单，按钮改为解散团队
        if (detailInfos != null && detailInfos.size() > 0 && userInfo.getTelphone().equals(detailInfos.get(0).getTelphone())) {
            fl_right_popup.setVisibility(View.VISIBLE);
            quit_btn.setText("解散团队");
        }
        adapter.detailInfos.clear();
        adapter.detailInfos.addAll(detailInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * One handler for every view registered in initListener, chosen by view id. The ids come from
     * the activity layout, the list footer and the two popup layouts.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Confirm button of the quit popup. It closes the popup, shows a new loading dialog
            // that the quit callback dismisses, and sends the user's id and phone with the first
            // member's group and team ids.
            case R.id.sure_btn:
                popupWindow.dismiss();
                //退出团队
                loadingDialog = DialogUtils.createLoadingDialog(context, "正在请求数据");
                loadingDialog.show();
                RequestData.requestDataQuitTeam(context, userInfo.getId(), userInfo.getTelphone(), detailInfos
                        .get(0).getGroupId(), detailInfos.get(0).getTeam_id(), new RequestDataQuitTeamCallBack());

                break;
            case R.id.cancle_btn:
                popupWindow.dismiss();
                break;
            case R.id.team_manage_ibtn_back:
                finish();
                break;
            case R.id.ib_right_popup:
                // The tag is set in iniView, so this holds once iniView has run. The menu then
                // drops down under the header frame.
                if (teamPopupView.getTag().equals(isTeamPop)){
                    showPopup(POPUP_TYPE_DROP, teamPopupView, parentView);
                }
                break;
            case R.id.communication_btn:
                // Passes the whole member list, wrapped in a TeamMember, to the chat screen as a
                // Serializable extra under the key teamMember.
                Bundle bundle = new Bundle();
                TeamMember teamMember = new TeamMember(detailInfos);
                bundle.putSerializable("teamMember", teamMember);
                ActivityHelper.gotoNextActivitySerializable(context, TeamCommunicationActivity.class, bundle);
                break;
            case R.id.quit_team_btn:
                if (popupWindowView.getTag().equals(isExit)){
                    showPopup(POPUP_TYPE_LOCATION, popupWindowView, parentView);
                }
                break;
            case R.id.rl_message_box:
                // Each menu entry dismisses the header popup before navigating, so the dismiss
                // listener restores the window brightness.
                popupWindow.dismiss();
                ActivityHelper.gotoNextActivity(context,MessageBoxActivity.class,null);
                break;
            case R.id.tv_record_story:
               popupWindow.dismiss();
               ActivityHelper.gotoNextActivity(context,HistoryRecordActivity.class,null);
            default:
                break;
        }
    }

    /**
     * Inflates the quit confirmation and header menu layouts once and tags them so showPopup can
     * tell them apart. Their buttons are looked up here so initListener can wire them before any
     * popup exists. The footer is added before setAdapter, which older platform versions require.
     */
    @Override
    public void iniView() {
        //xml 布局
        popupWindowView = View.inflate(context, R.layout.quit_team_dialog, null);
        popupWindowView.setTag(isExit);
        teamPopupView=View.inflate(context,R.layout.team_popup_view,null);
        teamPopupView.setTag(isTeamPop);
        rl_message_box= (RelativeLayout) teamPopupView.findViewById(R.id.rl_message_box);
        tvRecordStory= (TextView) teamPopupView.findViewById(R.id.tv_record_story);
        sure_btn = (Button) popupWindowView.findViewById(R.id.sure_btn);
        cancle_btn = (Button) popupWindowView.findViewById(R.id.cancle_btn);
        //listview 的adapter
        adapter = new TeamManageListAdapter(context);
        //listview 添加的footerview
        footerView = View.inflate(context, R.layout.team_manage_footer_view, null);
        ibtnBack = (ImageView) findViewById(R.id.team_manage_ibtn_back);
        communication_btn = (Button) footerView.findViewById(R.id.communication_btn);
        quit_btn = (Button) footerView.findViewById(R.id.quit_team_btn);
        team_manage_lv = (ListView) parentView.findViewById(R.id.team_manage_lv);
        idRightPopup=(ImageView)parentView.findViewById(R.id.ib_right_popup);
        fl_right_popup= (FrameLayout) parentView.findViewById(R.id.fl_right_popup);
        // The footer is not selectable, so footer taps never reach the item listener and list
        // positions line up one-to-one with detailInfos.
        team_manage_lv.addFooterView(footerView, null, false);
        team_manage_lv.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        ibtnBack.setOnClickListener(this);
        communication_btn.setOnClickListener(this);
        quit_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        cancle_btn.setOnClickListener(this);
        idRightPopup.setOnClickListener(this);
        rl_message_box.setOnClickListener(this);
        tvRecordStory.setOnClickListener(this);
        // A position maps straight to an index in detailInfos because the list has no header. The
        // chosen member's id goes to DoctorDetailActivity under the key id.
        team_manage_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorDetailInfo detailInfo = detailInfos.get(position);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id", detailInfo.getId());
                ActivityHelper.gotoNextActivity(context, DoctorDetailActivity.class, hashMap);
            }
        });
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.team_manage_activity;
    }

    @Override
    public void initData() {
        // Shows a loading dialog that RequestTeamCallBack dismisses, reads the saved user, and
        // requests that user's team by id.
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
        loadingDialog.show();
        userInfo = UserHelper.getUserInfo(context);
        RequestData.requestDataGetTeam(context, userInfo.getId(), new RequestTeamCallBack());
    }

    /**
     * Builds a new PopupWindow only when contentView differs from the one shown last. For example,
     * quit then quit reuses one window, while quit then menu creates a second one. It then places
     * the window by type and dims the activity window to 0.7 until dismissal restores it to 1.
     */
    private void showPopup(int type, View contentView, View parentView) {
        if (!contentView.getTag().equals(lastTag)) {
            lastTag = (String) contentView.getTag();
            popupWindow = new PopupWindow(context);
            //view 设置
            popupWindow.setContentView(contentView);
            //window 的高宽
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            // Focusable so the popup receives key events such as back.
            popupWindow.setFocusable(true);
            //设置可以触摸
            popupWindow.setTouchable(true);
            //设置触摸监听
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves every touch to the popup's normal handling.
                    return false;
                }
            });
            //dismiss时让背景变亮
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            // On older platform versions, a focusable PopupWindow commonly needs a background
            // before outside touches and the back key will close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        switch (type) {
            case POPUP_TYPE_LOCATION:
                //位置
                popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case POPUP_TYPE_DROP:
                //设置偏移 x，y 向右x，y向下
                popupWindow.showAsDropDown(fl_right_popup, -8, -14);
                break;
        }

        backgroundAlpha(0.7f);
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        //改变透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to the whole activity window. The popup is a separate window, so only
        // what lies behind it is dimmed.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 退出团队请求回掉
     */
    private class RequestDataQuitTeamCallBack implements HttpUtils.CallBack {

        @Override
        public void onRequestComplete(String result) {
            // The dialog closes first on every path. If the body has no readable code, the user is
            // told the server could not be reached and the screen closes. Code 1 means the quit
            // succeeded, code 4 means members remain so the leader cannot quit, and any other code
            // counts as a failure.
            loadingDialog.dismiss();
            String resultCode;
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                finish();
                return;
            }
            if (resultCode.equals("1")) {
                mHandler.sendEmptyMessage(EXIT_SUCCESS);
            } else if (resultCode.equals("4")) {
                mHandler.sendEmptyMessage(EXIT_IF_HAVE_NUMBER);
            } else {
                mHandler.sendEmptyMessage(EXIT_FAIL);
            }
        }
    }

    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posts to the UI thread so callbacks can call it from any thread; a duration of 0
                // equals Toast.LENGTH_SHORT.
                Toast.makeText(context, msg, 0).show();
            }
        });
    }

    /**
     * 请求获得团队成员的回掉
     */
    private class RequestTeamCallBack implements HttpUtils.CallBack {

        @Override
        public void onRequestComplete(String result) {
            // If the code is unreadable, only a message is shown and the screen stays open with an
            // empty list. Code 1 builds the member list, code 0 means the user has no team, and
            // any other code shows a load failure.
            loadingDialog.dismiss();
            String resultCode;
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                return;
            }
            if (resultCode.equals("1")) {
                // A new list each time, so a reload never mixes old and new members.
                detailInfos = new ArrayList<DoctorDetailInfo>();
                //获得json返回的数据
                String data = JsonUtils.getValueForKey(result, "data");
                ArrayList<JSONObject> jsonArray = JsonUtils.getStringFromJsonArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.get(i);
                    // Each value is read by key from the member object and passed by position, so
                    // this key order must match the parameters of DoctorDetailInfo's constructor.
                    DoctorDetailInfo detailInfo = new DoctorDetailInfo(
                            JsonUtils.getValueForKey(object, "id"),
                            JsonUtils.getValueForKey(object, "telphone"),
                            JsonUtils.getValueForKey(object, "d_email"),
                            JsonUtils.getValueForKey(object, "bir_time"),
                            JsonUtils.getValueForKey(object, "age"),
                            JsonUtils.getValueForKey(object, "password"),
                            JsonUtils.getValueForKey(object, "d_user_img"),
                            JsonUtils.getValueForKey(object, "d_user_sex"),
                            JsonUtils.getValueForKey(object, "d_question"),
                            JsonUtils.getValueForKey(object, "d_answer"),
                            JsonUtils.getValueForKey(object, "d_nickname"),
                            JsonUtils.getValueForKey(object, "user_name"),
                            JsonUtils.getValueForKey(object, "staff_name"),
                            JsonUtils.getValueForKey(object, "department"),
                            JsonUtils.getValueForKey(object, "department_phone"),
                            JsonUtils.getValueForKey(object, "hospital_add"),
                            JsonUtils.getValueForKey(object, "introduction"),
                            JsonUtils.getValueForKey(object, "cart_id"),
                            JsonUtils.getValueForKey(object, "title_prove"),
                            JsonUtils.getValueForKey(object, "chengjiu"),
                            JsonUtils.getValueForKey(object, "add_time"),
                            JsonUtils.getValueForKey(object, "last_login"),
                            JsonUtils.getValueForKey(object, "last_time"),
                            JsonUtils.getValueForKey(object, "last_ip"),
                            JsonUtils.getValueForKey(object, "rank_id"),
                            JsonUtils.getValueForKey(object, "status"),
                            JsonUtils.getValueForKey(object, "team_status"),
                            JsonUtils.getValueForKey(object, "user_money"),
                            JsonUtils.getValueForKey(object, "bank_card"),
                            JsonUtils.getValueForKey(object, "country"),
                            JsonUtils.getValueForKey(object, "province"),
                            JsonUtils.getValueForKey(object, "city"),
                            JsonUtils.getValueForKey(object, "district"),
                            JsonUtils.getValueForKey(object, "community"),
                            JsonUtils.getValueForKey(object, "address"),
                            JsonUtils.getValueForKey(object, "perfect"),
                            JsonUtils.getValueForKey(object, "groupid"),
                            JsonUtils.getValueForKey(object, "citys"),
                            JsonUtils.getValueForKey(object, "team_id"),
                            JsonUtils.getValueForKey(object, "hospital_add_name"),
                            JsonUtils.getValueForKey(object, "staff_name_name"),
                            JsonUtils.getValueForKey(object, "illness_type"));
                    detailInfos.add(detailInfo);
                }
                // A code 1 response is expected to hold at least one member, since this line and
                // LOAD_DATA both read index 0.
                Log.i(getClass().toString(), "---" + detailInfos.get(0).getStaff_name_name());
                mHandler.sendEmptyMessage(LOAD_DATA);
            } else if (resultCode.equals("0")){
                 // Code 0 is treated as the user having no team, which leads to NoTeamActivity.
                 mHandler.sendEmptyMessage(EXIT_NO_TEAM);
            }else {
                showMsg("加载数据失败");
            }
        }
    }

}
