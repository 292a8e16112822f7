/*
 * Shows the user's account page, with links to cash withdrawal, recharge and the received
 * red-packet list. Every onResume creates and shows a loading dialog and requests the account data
 * from MyApi, passing an AccountInfoCallback. balanceView, accountInfo, loadingDialog and handler
 * are package-visible, not private. showMessage routes text through a ShowAccountMessageTask onto
 * the UI thread, so it can be called from any thread.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.RedPacketsListActivity;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.AccountInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;

/**
 * 我的账户页面
 */
public class MyAccountActivity extends BaseActivity {

    /** 头部返回按钮 */
    private ImageView backButton;
    /** 头部标题 */
    private TextView titleView;
    /** 账户余额TextView */
    TextView balanceView;
    /** 已收红包TextView */
    private TextView redPacketView;
    /** 提现现金Button */
    private Button withdrawButton;
    /** 充值Button */
    private Button rechargeButton;
    /** 加载等待框 */
    Dialog loadingDialog;
    /** 用户账户资金实体 */
    AccountInfo accountInfo;
    /** 消息处理函数 */
    @SuppressLint("HandlerLeak")
    Handler handler = new AccountHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_myaccount;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_textview);
        balanceView = (TextView) findViewById(R.id.balance);
        redPacketView = (TextView) findViewById(R.id.received_red_packet);
        withdrawButton = (Button) findViewById(R.id.withdraw_button);
        rechargeButton = (Button) findViewById(R.id.charge_button);
    }

    @Override
    public void initData() {
        titleView.setText("我的账户");
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        redPacketView.setOnClickListener(this);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.withdraw_button:
                // WithdrawCashActivity receives whatever accountInfo holds at tap time. Nothing in
                // this class assigns it, so it is null unless other code has stored a value.
                bundle = new Bundle();
                bundle.putSerializable("accountInfo", accountInfo);
                ActivityHelper.gotoNextActivitySerializable(context, WithdrawCashActivity.class,
                        bundle);
                break;
            case R.id.charge_button:
                ActivityHelper.gotoNextActivity(context, MyRechargeActivity.class, null);
                break;
            case R.id.received_red_packet:
                ActivityHelper.gotoNextActivity(context, RedPacketsListActivity.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * 加载账户资金信息
     */
    private void loadAccountInfo() {
        // A new dialog is created on each call and replaces the one held in the field.
        loadingDialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
        loadingDialog.show();
        MyApi.getAccountInfo(context, UserSession.getInstance(context).getUserId(), "1",
                new AccountInfoCallback(this));
    }

    /**
     * 将消息提示显示在界面上
     *
     * @param message
     */
    public void showMessage(String message) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new ShowAccountMessageTask(
                this, message));
    }

    @Override
    public void onResume() {
        // Running before super.onResume means the balance is re-requested every time the page
        // comes back into view, for example after a recharge or a withdrawal.
        loadAccountInfo();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
