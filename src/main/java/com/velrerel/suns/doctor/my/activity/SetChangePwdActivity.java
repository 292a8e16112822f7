/*
 * Change-password screen with three password fields, each watched so that edits re-run
 * btnClickable, which switches the submit button between enabled and grey. On submit, changePwd
 * reads the fields again and validates them; if they pass, a loading dialog opens and the change
 * request is sent with this activity as its callback. onRequestComplete closes the dialog, checks
 * the reply's code and, on success, stores the new password in the application object and opens
 * the settings screen.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 修改密码
 *
 */
public class SetChangePwdActivity extends BaseActivity implements
        HttpUtils.CallBack {
    /**
     * Created on each valid submit and dismissed in onRequestComplete.
     */
    private Dialog loadingDialog;
    private String user_id;
    private View ibtn_back;
    private Button btn_next;// 确定
    private EditText now_pwd_et_change_pwd, new_pwd_et_change_pwd,
            sure_pwd_et_change_pwd;
    /**
     * Field texts captured by changePwd and btnClickable; pwd is the value stored in the
     * application after a successful reply.
     */
    private String oldpwd;
    private String pwd;
    private String surePwd;
    /**
     * The three watchers behave the same way: after any edit they judge the button state again
     * from all three fields, not only the one that changed.
     */
    private TextWatcher passWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btnClickable();
        }
    };
    private TextWatcher newWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btnClickable();
        }
    };
    private TextWatcher confirmWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btnClickable();
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_change_pass_ibtn_back:

                finish();
                break;
            case R.id.set_change_pass_btn_next:
                // changePwd still runs here because setOnClickListener makes the button clickable,
                // so it takes taps before any text change has run btnClickable.
                if (changePwd()) {
                    loadingDialog = DialogUtils.createLoadingDialog(context, "修改中，请稍候");
                    loadingDialog.show();
                    RequestData.requestDateChangePwd(context, user_id, oldpwd, pwd, this);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SetChangePwdActivity"); //统计页面
        MobclickAgent.onResume(this);                    //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetChangePwdActivity");
        MobclickAgent.onPause(this);
    }

    public boolean changePwd() {
        boolean isChangePwd = false;
        oldpwd = now_pwd_et_change_pwd.getText().toString();
        pwd = new_pwd_et_change_pwd.getText().toString();
        surePwd = sure_pwd_et_change_pwd.getText().toString();

        // The checks run in order and only the first failure is shown: an empty field, then a
        // mismatch between the new and confirmation passwords, then the ValidateUtils.isValidPwd
        // format rule.
        if (oldpwd.equals("") || pwd.equals("") || surePwd.equals("")) {
            showInfo("密码不能为空！");
        } else if (!pwd.equals(surePwd)) {
            showInfo("密码不一致，请重新输入！");
        } else if (!ValidateUtils.isValidPwd(pwd)) {
            showInfo("密码是由6-12位字母和数字组成！");
        } else {
            isChangePwd = true;
        }

        return isChangePwd;
    }

    @Override
    public void iniView() {
        ibtn_back = findViewById(R.id.set_change_pass_ibtn_back);
        btn_next = (Button) findViewById(R.id.set_change_pass_btn_next);
        now_pwd_et_change_pwd = (EditText) findViewById(R.id.now_pwd_et_change_pwd);
        new_pwd_et_change_pwd = (EditText) findViewById(R.id.new_pwd_et_change_pwd);
        sure_pwd_et_change_pwd = (EditText) findViewById(R.id.sure_pwd_et_change_pwd);
    }

    @Override
    public void initListener() {
        ibtn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        now_pwd_et_change_pwd.addTextChangedListener(passWatcher);
        new_pwd_et_change_pwd.addTextChangedListener(newWatcher);
        sure_pwd_et_change_pwd.addTextChangedListener(confirmWatcher);

    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.my_set_my_change_pwd;
    }

    @Override
    public void initData() {
        // The in-memory user info is cast to UserInfo, and its id names the account in the change
        // request.
        user_id = ((UserInfo) DataHelper.getUserInfoFromMemory(context)).getId();
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    private void btnClickable() {
        oldpwd = now_pwd_et_change_pwd.getText().toString();
        pwd = new_pwd_et_change_pwd.getText().toString();
        surePwd = sure_pwd_et_change_pwd.getText().toString();

        // The button is enabled only when all three texts pass isValidPwd and the new and
        // confirmation texts are equal.
        if (ValidateUtils.isValidPwd(oldpwd) && ValidateUtils.isValidPwd(pwd)
                && ValidateUtils.isValidPwd(surePwd) && (pwd.equals(surePwd))) {
            btn_next.setBackgroundResource(R.drawable.btn_bg_selector);
            btn_next.setClickable(true);
            btn_next.setFocusable(true);
            btn_next.setFocusableInTouchMode(true);
            btn_next.requestFocus();
            btn_next.requestFocusFromTouch();
        } else {
            // Disabling clears clickability and greys the background; the focus settings from the
            // enabled branch are left as they are.
            btn_next.setClickable(false);
            btn_next
                    .setBackgroundResource(R.drawable.corners_btn_gray);
        }
    }

    @Override
    public void onRequestComplete(String result) {
        // Dismissed before parsing, so the dialog closes whatever the reply contains.
        loadingDialog.dismiss();

        String code;
        try {
            code = JsonUtils.getValueForKey(result, "code");
        } catch (Exception e) {
            showInfo("连接服务器失败");
            return;
        }
        if (code.equals("1")) {
            // After code "1" the application's stored password is set to pwd, the value captured
            // by the most recent changePwd or btnClickable call.
            SunsApplication.getInstance().setPassword(pwd);
            showInfo("修改密码成功");
            // Opens the settings screen as a new navigation; this activity is not finished here.
            ActivityHelper.gotoNextActivity(this, SetAndHelpActivity.class, null);
        } else {
            showInfo("修改失败！");
        }
    }

    private void showInfo(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread through runOnUiThread, so onRequestComplete can call
                // showInfo whichever thread delivers the reply.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
