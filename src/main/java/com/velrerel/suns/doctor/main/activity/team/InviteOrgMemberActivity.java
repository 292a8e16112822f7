/*
 * Invites a member to a team using a phone number and an SMS verification code. Tapping the code
 * button checks the number, starts a countdown on a java.util.Timer, disables the button and
 * requests a code. A text watcher on both fields keeps the submit button enabled only while both
 * values pass validation. Submit checks them again and sends the phone, the code, the team id and
 * the user id. Views and two click targets are wired by xUtils injection, and the back icon is
 * wired by hand in bindListeners.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 邀请成员
 */
public class InviteOrgMemberActivity extends BaseActivity {
    @ViewInject(R.id.phone_number_input)
    private EditText phoneInput;
    @ViewInject(R.id.edit_phone_number_text)
    TextView codeButton;
    @ViewInject(R.id.edit_phone_number_input)
    private EditText codeInput;
    @ViewInject(R.id.submit_button)
    private Button submitButton;
    private String teamId;
    @ViewInject(R.id.back_icon)
    private ImageView backIcon;
    @ViewInject(R.id.text_title)
    private TextView titleText;

    /**
     * Sets countdown to initValue, then schedules the task with no delay and a 1000 ms period, so
     * the first tick fires at once. The task runs on the Timer's own background thread, not the UI
     * thread.
     */
    private void startCountdown(int initValue, int time) {
        countdown = initValue;
        countdownTask = new InviteOrgMemberCountdownTask(this, time);
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * These three fields are shared with the countdown task class, which gets this activity in its
     * constructor.
     */
    TimerTask countdownTask;
    Timer countdownTimer;
    int countdown;

    @SuppressLint("HandlerLeak")
    Handler handler = new InviteOrgMemberHandler(this);

    private TextWatcher textWatcher = new InviteOrgMemberTextWatcher(this);

    private RequestCallback callback = new InviteOrgMemberCodeCallback(this);

    /**
     * The button is disabled before the request goes out, so it can't be tapped again while the
     * countdown runs and start a second Timer.
     */
    private void sendCode(String phone) {
        startCountdown(60, 0);
        codeButton.setEnabled(false);
        codeButton.setTextColor(Color.GRAY);
        TeamApi.sendInviteCode(context, phone, UserSession.getInstance(context).getUserId(),
                teamId, callback);
    }

    private void inviteWithCode(String phone, String code) {
        TeamApi.inviteMemberWithCode(context, teamId, UserSession
                .getInstance(context).getUserId(), phone, code, new InviteOrgMemberSubmitCallback(this));
    }

    /**
     * Runs on every edit of either field. It reads the raw text, untrimmed, unlike the click
     * handler.
     */
    final void updateButtonState() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (ValidateUtils.isValidMobileNo(phone) && ValidateUtils.isValidCode(code))
            submitButton.setEnabled(true);
        else
            submitButton.setEnabled(false);
    }

    /**
     * Puts back the enabled state, label and blue color that sendCode changed.
     */
    final void resetCodeButton() {
        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
        codeButton.setTextColor(getResources().getColor(R.color.text_blue));
    }

    @Override
    public void initViews() {
        // Fills every @ViewInject field and binds the @OnClick handler. This must run before
        // initData, which uses titleText.
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        titleText.setText("邀请成员");
        // This screen reads the extra under "team_id", while the other team screens here read
        // "teamId".
        teamId = getIntent().getStringExtra("team_id");
    }

    @Override
    public void bindListeners() {
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        backIcon.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_org_member;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    @OnClick({ R.id.edit_phone_number_text, R.id.submit_button })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_icon:
            finish();
            break;
        case R.id.edit_phone_number_text:
            // The number is trimmed before it is checked and sent.
            String phone = phoneInput.getText().toString().trim();
            if (ValidateUtils.isValidMobileNo(phone))
                sendCode(phone);
            else
                showMessage("请输入正确的手机号码");
            break;
        case R.id.submit_button:
            phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            // Both values are checked again at tap time, after trimming, before the invite is
            // sent.
            if (ValidateUtils.isValidCode(code)
                    && ValidateUtils.isValidMobileNo(phone))
                inviteWithCode(phone, code);
            else
                showMessage("请填写正确的手机号或验证码");
            break;
        }
    }
}
