/*
 * Takes a top-up amount and one of two payment options. It checks the amount, then sends a network
 * request whose result goes to a callback object holding this activity. Option A calls
 * MyApi.recharge. Option B first registers the activity's handler and a pay type with PayHelper,
 * then creates a recharge order. launchWeChatPay and startOrderQuery are package-visible steps
 * that send the prepared payRequest to WeChat and query the order held in orderNo on a background
 * thread. The latest created instance is exposed through a static field.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.pay.PayHelper;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.config.AppConfig;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;

/**
 * 我的充值页面MyRechargeActivity
 */
public class MyRechargeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText amountInput;
    private RadioButton radioPayTypeA;
    private RadioButton radioPayTypeB;
    private Button submitButton;
    private AccountInfo accountManager;
    /**
     * The pay option currently chosen. It starts as option A in initData, and the submit branch of
     * onClick switches on its view id.
     */
    private RadioButton selectedPayRadio;
    private RelativeLayout layoutPayTypeA;
    private RelativeLayout layoutPayTypeB;

    private TextView titleText;
    private ImageView backIcon;

    private IWXAPI wxApi;
    //充值获取用户id
    private String userId = "";
    //充值订单号
    String orderNo = "";
    //充值金额
    private String amountText;
    /**
     * A new loading dialog is created and shown before each recharge or order request.
     */
    Dialog loadingDialog;


    /**
     * Handed to PayHelper only when option B is submitted.
     */
    public Handler handler = new RechargeHandler(this);
    /**
     * launchWeChatPay sends this request as it stands, so it has to be filled before that call.
     */
    PayReq payRequest;

    /**
     * Posts the toast to the UI thread, so it can be called from threads other than the main one.
     */
    public void showToast(String text) {
        this.runOnUiThread(new ShowToastRunnable(this, text));
    }

    /**
     * 发起提交充值
     */
    private void submitRecharge() {
        // Example: an empty field shows "请填写充值金额", "0" or "-5" shows "充值金额错误", and "10" goes on to
        // the request.
        amountText = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amountText) || Float.parseFloat(amountText) <= 0) {
            if (TextUtils.isEmpty(amountText)) {
                ToastUtils.show(context, "请填写充值金额", 0);
            } else {
                ToastUtils.show(context, "充值金额错误", 0);
            }
            return;
        }

        //还从账户信息处获取
        if (StringUtils.isEmpty(userId)) {
            userId = UserSession.getAccount(context).getUserId();
        }
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        MyApi.recharge(context, amountText, userId, "1", "1", new RechargeCallback(this));

    }

    /**
     * 订单查询
     */
    final void startOrderQuery() {
        // The query runs on a new plain Thread, so it does not block the UI thread. An empty order
        // number only shows a message.
        if (!StringUtils.isEmpty(orderNo)) {
            OrderQueryTask orderQueryTask = new OrderQueryTask(this);
            new Thread(orderQueryTask).start();
        } else {
            showMessage("订单获取失败，稍后再试");
        }
    }

    /**
     * 创建充值订单
     */
    private void submitRechargeOrder() {
        // The same amount and user id checks as submitRecharge. Only the request made and its
        // callback differ.
        amountText = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amountText) || Float.parseFloat(amountText) <= 0) {
            if (TextUtils.isEmpty(amountText)) {
                ToastUtils.show(context, "请填写充值金额", 0);
            } else {
                ToastUtils.show(context, "充值金额错误", 0);
            }
            return;
        }

        //还从账户信息处获取
        if (StringUtils.isEmpty(userId)) {
            userId = UserSession.getAccount(context).getUserId();
        }
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        MyApi.createRechargeOrder(context, amountText, userId, new RechargeNoTypeCallback(this));
    }

    /**
     * 微信支付
     */
    final void launchWeChatPay() {
        // A new API object is created and registered with the app id on every call. The request is
        // sent only if the WeChat client is installed, and otherwise a message is shown.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID);
        wxApi.registerApp(AppConfig.WX_APP_ID);
        boolean isPaySupported = wxApi.isWXAppInstalled();
        if (isPaySupported) {
            //启动微信支付
            wxApi.registerApp(AppConfig.WX_APP_ID);
            wxApi.sendReq(payRequest);
        } else {
            showMessage("您手机上没有安装微信客户端");
        }
    }

    /**
     * Set in onCreate, so it points to the most recently created instance of this screen.
     */
    public static MyRechargeActivity instance = null;

    @Override
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.head_back_icon);
        titleText = (TextView) findViewById(R.id.head_title_text);

        amountInput = (EditText) findViewById(R.id.edit_amount);
        radioPayTypeA = (RadioButton) findViewById(R.id.radio_pay_type_a);
        radioPayTypeB = (RadioButton) findViewById(R.id.radio_pay_type_b);
        submitButton = (Button) findViewById(R.id.btn_submit);

        layoutPayTypeA = (RelativeLayout) findViewById(R.id.layout_pay_type_a);
        layoutPayTypeB = (RelativeLayout) findViewById(R.id.layout_pay_type_b);
    }

    @Override
    public void initData() {
        selectedPayRadio = radioPayTypeA;
        titleText.setText("充值");
        // The user id is taken from the session account here. The submit methods read it again if
        // it is still empty.
        accountManager = UserSession.getAccount(context);
        userId = accountManager.getUserId();
    }

    @Override
    public void initListeners() {
        backIcon.setOnClickListener(this);
        radioPayTypeA.setOnCheckedChangeListener(this);
        radioPayTypeB.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);

        // Tapping a whole option row checks its radio button, which then goes through
        // onCheckedChanged.
        layoutPayTypeB.setOnClickListener(this);
        layoutPayTypeA.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_recharge;
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only check events are handled. Checking one option unchecks the other, and the uncheck
        // event that follows is ignored, so selectedPayRadio always names the last option checked.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_pay_type_a:
                    selectedPayRadio = radioPayTypeA;
                    radioPayTypeB.setChecked(false);
                    break;
                case R.id.radio_pay_type_b:
                    selectedPayRadio = radioPayTypeB;
                    radioPayTypeA.setChecked(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_icon:
                this.finish();
                break;
            case R.id.layout_pay_type_a:
                radioPayTypeA.setChecked(true);
                break;
            case R.id.layout_pay_type_b:
                radioPayTypeB.setChecked(true);
                break;
            case R.id.btn_submit://提交充值
                if (null == selectedPayRadio) {
                    showToast("请选择充值方式");
                    return;
                }

                switch (selectedPayRadio.getId()) {
                    case R.id.radio_pay_type_a:
                        submitRecharge();
                        break;
                    case R.id.radio_pay_type_b:
                        // Option B sets PayHelper's handler and pay type before the order request
                        // is made.
                        PayHelper.setHandler(handler);
                        PayHelper.setPayType(6);
                        submitRechargeOrder();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("LeftMenuMyRechargeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("LeftMenuMyRechargeActivity");
        MobclickAgent.onResume(this);
    }
}
