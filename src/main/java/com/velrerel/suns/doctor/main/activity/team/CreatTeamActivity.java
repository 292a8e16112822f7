/*
 * Lets a user create a team: enter a name, optionally check it with the server, pick an illness
 * type from IllTypeActivity, write a description and submit. The name-check state lives in
 * current_account_status and is changed only by mHandler messages, which also restyle the check
 * label. EditChangeListener drops a finished check back to the unchecked state when the text moves
 * away from the checked name. Submitting runs validate, shows a loading dialog and sends the
 * create request. On success the handler saves the new group id and type into the stored user info
 * and opens TeamManageActivity.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.application.activity.IllTypeActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 创建团队
 *
 */
public class CreatTeamActivity extends BaseActivity {
    /**
     * Each constant is a Handler message code; the account ones double as values of
     * current_account_status, and REQUEST_ILL_TYPE is the request code for the type picker.
     */
    private static final int CREATE_SUCCESS = 1006;
    private static final int REQUEST_ILL_TYPE = 1005;
    private static final int IS_CHECKING = 1004;
    private static final int CHECK_IS_USENESS = 1003;
    private static final int ACCOUNT_UNUSENESS = 1002;
    private static final int ACCOUNT_USENESS = 1001;

    /**
     * Starts as CHECK_IS_USENESS, the only state in which the check label is enabled; it is
     * written only inside mHandler.
     */
    private int current_account_status = CHECK_IS_USENESS;

    private EditText create_team_name_et;
    private EditText create_team_desc_et;
    private TextView create_team_type_tv;

    private Button btnNext;
    private ImageButton ibtnBack;
    private TextView check_is_useness;
    private RelativeLayout create_team_choice_type_rl;

    private String teamName;
    private String teamDesc;

    private Dialog loadingDialog;
    private UserInfo userInfo;
    /**
     * Name last sent for checking; EditChangeListener compares the edited text with it to decide
     * whether a check result still applies.
     */
    private String currentTeamName = "";
    /**
     * Filled by CreateTeamCallBack from the response before CREATE_SUCCESS is posted, then read by
     * the handler when saving user info.
     */
    private String newGroupId;

    /**
     * Created with the activity, so messages run on its thread; request callbacks post codes here
     * rather than touching views or the status directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ACCOUNT_USENESS:
                    current_account_status = ACCOUNT_USENESS;
                    check_is_useness.setText("当前名字可用");
                    check_is_useness.setEnabled(false);
                    check_is_useness.setTextColor(Color.GREEN);
                    break;
                case ACCOUNT_UNUSENESS:
                    current_account_status = ACCOUNT_UNUSENESS;
                    check_is_useness.setEnabled(false);
                    check_is_useness.setText("当前名字不可用");
                    check_is_useness.setTextColor(Color.RED);
                    break;
                case CHECK_IS_USENESS:
                    current_account_status = CHECK_IS_USENESS;
                    check_is_useness.setEnabled(true);
                    check_is_useness.setText("检查是否可用");
                    check_is_useness.setTextColor(Color.parseColor("#38CCCC"));
                    break;
                case IS_CHECKING:
                    current_account_status = IS_CHECKING;
                    check_is_useness.setEnabled(false);
                    check_is_useness.setText("正在检查...");
                    check_is_useness.setTextColor(Color.parseColor("#E5E5E5"));
                    break;
                case CREATE_SUCCESS:
                    // Updates the cached user with the new team status, group id and illness type,
                    // persists it, then replaces this screen with TeamManageActivity.
                    userInfo.setTeam_status("1");
                    userInfo.setGroupid(newGroupId);
                    userInfo.setIllness_type(ill_type_id);
                    DataHelper.saveUserInfo(context, userInfo);
                    ActivityHelper.gotoNextActivity(context, TeamManageActivity.class, null);
                    finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CreatTeamActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CreatTeamActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_creat_ibtn_back:
                ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
                finish();
                break;
            case R.id.check_is_useness:
                // This local shadows the field of the same name; the field is set only by validate
                // and is what the create request sends.
                String teamName = create_team_name_et.getText().toString();
                // Recorded before the empty test, so even an empty attempt becomes the comparison
                // name for EditChangeListener.
                currentTeamName = teamName;
                if (teamName.equals(""))
                    showMsg("请输入团队名称");
                else {
                    // IS_CHECKING disables the label, so a second check cannot start until the
                    // callback posts a result or a reset.
                    mHandler.sendEmptyMessage(IS_CHECKING);
                    RequestData.requestDataCheckTeamName(context, teamName, new CheckTeamNameCallBack());


                }
                break;
            case R.id.create_team_choice_type_rl:
                // The chosen type comes back through onActivityResult under this request code.
                ActivityHelper.gotoNextActivityForResult(this, IllTypeActivity.class, null, REQUEST_ILL_TYPE);
                break;
            case R.id.sure_creat_team_btn_next:
                // validate also copies the name and description into the fields sent below; it
                // only tests that they are non-empty.
                if (validate()) {
                    // Kept in a field because CreateTeamCallBack dismisses it when the response
                    // arrives.
                    loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
                    loadingDialog.show();
                    RequestData.requestDataCreateTeam(context, this.teamName, ill_type_id, teamDesc, userInfo.getId(),
                            new CreateTeamCallBack());
                }
                break;
        }
    }

    @Override
    public void iniView() {
        ibtnBack = (ImageButton) findViewById(R.id.sure_creat_ibtn_back);
        btnNext = (Button) findViewById(R.id.sure_creat_team_btn_next);
        check_is_useness = (TextView) parentView.findViewById(R.id.check_is_useness);
        create_team_type_tv = (TextView) parentView.findViewById(R.id.create_team_type_tv);
        create_team_name_et = (EditText) parentView.findViewById(R.id.create_team_name_et);
        create_team_desc_et = (EditText) parentView.findViewById(R.id.create_team_desc_et);
        create_team_choice_type_rl = (RelativeLayout) parentView.findViewById(R.id.create_team_choice_type_rl);

    }

    @Override
    public void initListener() {
        ibtnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        check_is_useness.setOnClickListener(this);
        create_team_name_et.addTextChangedListener(new EditChangeListener());
        create_team_choice_type_rl.setOnClickListener(this);
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void initData() {
        userInfo = UserHelper.getUserInfo(context);
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.creat_team_activity;
    }

    /**
     * Reads both text fields into teamName and teamDesc, then tests name, type and description in
     * that order and toasts the first empty one. For example, a name with no type picked gives the
     * type prompt and returns false; only all three filled returns true.
     */
    private boolean validate() {
        teamName = create_team_name_et.getText().toString();
        teamDesc = create_team_desc_et.getText().toString();
        if (teamName.equals("")) {
            showMsg("请输入团队名");
        } else if (ill_type_id.equals("")) {
            showMsg("请选择类型");
        } else if (teamDesc.equals("")) {
            showMsg("请填写团队介绍");
        } else
            return true;
        return false;

    }

    /**
     * Empty until a type is picked; validate reads the empty string as no type chosen.
     */
    private String ill_type_id = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. If the picker returns no data, the exception from reading
        // extras is swallowed, result stays null, and neither the label nor ill_type_id changes.
        if (requestCode == REQUEST_ILL_TYPE) {
            String result = null;
            try {
                result = data.getExtras().getString("type");
                ill_type_id = data.getExtras().getString("typeId");//疾病类型id
            } catch (Exception e) {
            }
            if (result != null) {
                create_team_type_tv.setText(data.getExtras().getString("type"));
            }

        }
    }

    /**
     * Returns true for every key code, so all key events are consumed here; back also opens
     * NoTeamActivity and closes this screen, like the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityHelper.gotoNextActivity(context, NoTeamActivity.class, null);
            finish();
        }
        return true;
    }

    /**
     * 查询团队名称是否可用
     *
     */
    private class CheckTeamNameCallBack implements HttpUtils.CallBack {

        /**
         * Any exception while reading the code counts as a connection failure and resets the label
         * to the enabled check state. A code of "1" means the name is free; any other code means
         * it is taken.
         */
        @Override
        public void onRequestComplete(String result) {
            String resultCode;
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                mHandler.sendEmptyMessage(CHECK_IS_USENESS);
                return;
            }
            if (resultCode.equals("1")) {
                mHandler.sendEmptyMessage(ACCOUNT_USENESS);
            } else {
                mHandler.sendEmptyMessage(ACCOUNT_UNUSENESS);
            }
        }

    }

    /**
     * 创建团队
     *
     */
    private class CreateTeamCallBack implements HttpUtils.CallBack {

        /**
         * The dialog is dismissed first so it closes on every outcome, parse failure included.
         * Code "1" reads data.groupid into newGroupId before posting CREATE_SUCCESS; codes "2" to
         * "4" and any other value only show a toast and leave the screen open.
         */
        @Override
        public void onRequestComplete(String result) {
            loadingDialog.dismiss();
            String resultCode;
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                return;
            }

            if (resultCode.equals("1")) {
                String data = JsonUtils.getValueForKey(result, "data");
                newGroupId = JsonUtils.getValueForKey(data, "groupid");
                mHandler.sendEmptyMessage(CREATE_SUCCESS);
            } else if (resultCode.equals("2")) {
                showMsg("您已经拥有团队");
            } else if (resultCode.equals("3")) {
                showMsg("您已经加入其它团队了，不能创建团队");
            } else if (resultCode.equals("4")) {
                showMsg("团队已存在！");
            } else {
                showMsg("操作失败，请稍后再试");
            }
        }

    }

    private class EditChangeListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Acts only after a finished check: text equal to currentTeamName re-posts the same
         * result, anything else returns to CHECK_IS_USENESS. For example, after "Alpha" checks as
         * free, typing "Alphab" resets it. Deleting back to "Alpha" then stays unchecked, because
         * that status is not handled here.
         */
        @Override
        public void afterTextChanged(Editable s) {
            switch (current_account_status) {
                case ACCOUNT_USENESS:
                    if (s.toString().equals(currentTeamName))
                        mHandler.sendEmptyMessage(ACCOUNT_USENESS);
                    else
                        mHandler.sendEmptyMessage(CHECK_IS_USENESS);
                    break;
                case ACCOUNT_UNUSENESS:
                    if (s.toString().equals(currentTeamName))
                        mHandler.sendEmptyMessage(ACCOUNT_UNUSENESS);
                    else
                        mHandler.sendEmptyMessage(CHECK_IS_USENESS);
                    break;
            }

        }

    }

    /**
     * Posts the toast through runOnUiThread so the request callbacks can call it.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
