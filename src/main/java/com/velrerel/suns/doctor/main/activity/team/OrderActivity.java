/*
 * Drives a purchase screen for a book or a single chapter. initData reads the launching intent,
 * shows what is being bought and asks the server through TeamApi to create an order; the callback
 * is given this activity. A payment dialog built from a separately inflated view offers balance,
 * Alipay and WeChat Pay radios, which onCheckedChanged keeps mutually exclusive. The pay button
 * dispatches on the selected radio: balance payment calls TeamApi.balancePay behind a loading
 * dialog, Alipay builds and RSA-signs a quoted key=value order string and starts AlipayRunnable on
 * a new thread, and WeChat Pay sets AppConfig.payScene and starts WechatPayTask. Several fields
 * are package-visible, so same-package classes can read or set them directly.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.config.AppConfig;
import com.velrerel.suns.doctor.config.RsaSigner;
import com.velrerel.suns.doctor.community.bean.ChapterInfo;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.my.activity.MyRechargeActivity;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.ParamsUtil;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.net.IpAddressUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单详情
 */
public class OrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreate to the most recently created instance and never cleared in this class.
     */
    public static OrderActivity instance;
    /**
     * Inflated once in initViews without a parent and reused as the dialog's content, so its
     * radios keep their state between dialog openings.
     */
    private View paymentView;
    private TextView titleText;
    private ImageView backButton;
    private TextView typeText;
    private TextView nameText;
    TextView priceText;
    private TextView paymentEntry;
    private Button payButton;
    /**
     * Created lazily on the first showPaymentDialog call and reused afterwards.
     */
    AlertDialog paymentDialog;
    private RadioButton balancePayRadio;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    /**
     * Last radio checked by the user; null until a method is picked, which the pay button checks
     * before dispatching.
     */
    private RadioButton selectedRadio;
    /**
     * Its visibility acts as a switch: GONE means the balance option pays, any other state turns
     * the pay button into a link to MyRechargeActivity.
     */
    TextView balanceText;
    TextView balanceHint;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout balanceLayout;
    String orderNo;
    String userId;
    double amount;
    String remark;
    /**
     * Kept in a field rather than a local so code outside submitBalancePayment can reach the
     * loading dialog.
     */
    Dialog progressDialog;
    /**
     * Set to an AppConfig pay-type constant for Alipay and WeChat only; balance payment leaves it
     * unchanged.
     */
    private String payType;
    /**
     * This label is what submitOrder sends to the server as the payment name.
     */
    private String payName; // 支付宝 / 微信 / 余额
    /**
     * 微信支付SDK
     */
    private IWXAPI wxApi;

    // 支付的回调结果
    public Handler handler = new PayResultHandler(this);


    /**
     * 生成签名
     */
    private String signParams(List<NameValuePair> params) {
        // Joins every pair as name=value& in list order, appends key=WX_API_KEY, then returns the
        // uppercase MD5 digest. No sorting happens here, so callers must add pairs in ascending
        // key order; e.g. [appid=A, noncestr=N] signs "appid=A&noncestr=N&key=K", and an empty
        // list signs "key=K".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(AppConfig.WX_API_KEY);
        String sign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", sign);
        return sign;
    }

    /**
     * 生成支付请求参数
     */
    private String buildWxPayParams(String totalFee, String orderNo) {
        // Any exception while building the XML is only printed, and the method then returns this
        // empty string.
        String entity = "";
        try {
            String orderno = orderNo;
            String noncestr = this.createNonceStr();
            // Pairs are added in alphabetical key order because signParams signs them in list
            // order; the sign pair is appended only after signing, so it is not part of its own
            // digest.
            List<NameValuePair> content = new LinkedList<NameValuePair>();
            content.add(new BasicNameValuePair("appid", AppConfig.WX_APP_ID));
            content.add(new BasicNameValuePair("body", "支付"));
            content.add(new BasicNameValuePair("mch_id", AppConfig.WX_MCH_ID));
            content.add(new BasicNameValuePair("nonce_str", noncestr));
            content.add(new BasicNameValuePair("notify_url", AppConfig.WX_NOTIFY_URL));
            content.add(new BasicNameValuePair("out_trade_no", orderno));
            // The client IP field is filled from the device's local address.
            content.add(new BasicNameValuePair("spbill_create_ip", IpAddressUtil.getLocalIpAddress()));
            content.add(new BasicNameValuePair("total_fee", totalFee));
            content.add(new BasicNameValuePair("trade_type", "APP"));
            String sign = this.signParams(content);
            content.add(new BasicNameValuePair("sign", sign));
            String params = ParamsUtil.toXml(content);
            // Decodes the default-charset bytes as ISO-8859-1, mapping each byte to one char, so
            // encoding the result as ISO-8859-1 again yields the original bytes, including the
            // multi-byte body text.
            String xmlParams = new String(params.toString().getBytes(), "ISO-8859-1");
            return xmlParams;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 通知app服务创建订单
     */
    private void createOrder(String userId, String type, String itemId) {
        // Both ids are passed through unchanged; the callback receives this activity so it can act
        // on the server's reply.
        TeamApi.createOrder(context, userId, type,itemId,new CreateOrderCallback(this));

    }

    /**
     * 请求微信支付
     *
     * @param prepayId 预支付订单号
     */
    final void sendWechatPay(String prepayId) {
        // A new API object is created and registered on every call, before the installation check.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(AppConfig.WX_APP_ID);
        // 判断是否安装了微信
        if (wxApi.isWXAppInstalled()) {
            PayReq healthRequest = new PayReq();
            healthRequest.appId = AppConfig.WX_APP_ID;
            healthRequest.partnerId = AppConfig.WX_MCH_ID;
            healthRequest.prepayId = prepayId;
            healthRequest.packageValue = AppConfig.WX_PACKAGE_VALUE;
            healthRequest.nonceStr = this.createNonceStr();
            // Seconds since the epoch; e.g. 12345678 ms becomes "12345".
            healthRequest.timeStamp = String.valueOf(System.currentTimeMillis()
                    / 1000L);

            // The client-side sign covers exactly these six fields, with lowercase names added in
            // ascending order as signParams requires; the nonce is fresh and independent of any
            // nonce used when the prepay order was built.
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid",
                    healthRequest.appId));
            signParams.add(new BasicNameValuePair("noncestr",
                    healthRequest.nonceStr));
            signParams.add(new BasicNameValuePair("package",
                    healthRequest.packageValue));
            signParams.add(new BasicNameValuePair("partnerid",
                    healthRequest.partnerId));
            signParams.add(new BasicNameValuePair("prepayid",
                    healthRequest.prepayId));
            signParams.add(new BasicNameValuePair("timestamp",
                    healthRequest.timeStamp));

            healthRequest.sign = this.signParams(signParams);

            Log.e("orion", signParams.toString());
            wxApi.registerApp(AppConfig.WX_APP_ID);
            wxApi.sendReq(healthRequest);
        } else {
            // Without the WeChat client no request is sent; the user only sees a toast.
            this.showToast("您手机上没有安装微信客户端");
        }
    }

    public final void showMessage(String message) {
        // Posts to the UI thread, so it can be called from a worker thread.
        this.runOnUiThread(new ToastRunnable(this, message));
    }

    private void payWithBalance() {
        payName = "余额";
        try {
            // Only negative amounts are rejected; zero goes on to payment, and any exception is
            // just printed.
            if (amount < 0) {
                ToastUtils.show(context, "应付金额有误！");
                return;
            }
            submitBalancePayment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitBalancePayment() {
        // The dialog is shown before the network request so it covers the wait for
        // BalancePayCallback.
        progressDialog= DialogUtils.createLoadingDialog(context,"支付中...");
        progressDialog.show();
        TeamApi.balancePay(context,orderNo,new BalancePayCallback(this));
    }
    final void submitOrder() {
        // Unix time in seconds as a decimal string, e.g. 12345678 ms gives "12345".
        String tradeTime = new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000)).toString();
        TeamApi.submitOrder(context,orderNo,tradeTime,userId,payName,new SubmitOrderCallback(this));
    }

    private void payWithAlipay() {
        payName = "支付宝";
        payType = AppConfig.PAY_TYPE_ALIPAY;
        startAlipayPayment();
    }

    private void payWithWechat() {
        // Sets the shared static AppConfig.payScene to 3 before the payment task starts.
        AppConfig.payScene = 3;
        // 开启微信支付
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        wxApi.registerApp(AppConfig.WX_APP_ID);
        payName = "微信";
        payType = AppConfig.PAY_TYPE_WECHAT;
        new WechatPayTask(this).execute();
    }

    /**
     * 生成随机字符串
     */
    private String createNonceStr() {
        // A new Random per call picks 0 to 9999; the nonce is the MD5 of its decimal text, e.g. 42
        // gives MD5("42").
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    final void startAlipayPayment() {
        // Builds the unsigned order string, signs it with RSA, URL-encodes the signature and
        // appends sign and sign_type in the same quoted style.
        String orderInfo = this.buildAlipayOrderInfo("充值", "用户充值", userId);
        String signedOrderInfo = this.rsaSign(orderInfo);
        try {
            signedOrderInfo = URLEncoder.encode(signedOrderInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Result has the form orderInfo&sign="ENCODED"&sign_type="RSA".
        String payInfo = new StringBuilder(orderInfo).append("&sign=\"")
                .append(signedOrderInfo).append("\"&").append(this.getSignType())
                .toString();
        // The payment runs on a new plain thread so it does not block the UI thread; the runnable
        // gets this activity.
        Runnable payRunnable = new AlipayRunnable(this);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity through the static field as soon as it is created.
        instance = this;
    }

    /**
     * 显示支付方式对话框
     */
    private void showPaymentDialog() {
        // On first use the dialog is shown before setContentView, because AlertDialog installs its
        // own layout when first shown and would otherwise replace the custom view; later calls
        // just show it again.
        if (paymentDialog == null) {
            paymentDialog = new AlertDialog.Builder(context).create();
            paymentDialog.show();
            paymentDialog.setContentView(paymentView);
        } else {
            paymentDialog.show();
        }
    }

    /**
     * 对订单信息进行RSA签名
     */
    public String rsaSign(String content) {
        // Signs with the Alipay private key from AppConfig via RsaSigner.
        return RsaSigner.sign(content, AppConfig.ALIPAY_RSA_PRIVATE);
    }

    /**
     * 创建订单信息
     *
     * @param subject 商品名
     * @param body    商品描述
     * @param price   商品价格
     */
    public String buildAlipayOrderInfo(String subject, String body, String price) {
        // Each value is wrapped in double quotes and pairs are joined with &, e.g.
        // partner="P"&seller_id="S"&out_trade_no="O"; the string is exactly what rsaSign later
        // signs.
        String orderInfo = "partner=" + "\"" + AppConfig.ALIPAY_PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + AppConfig.ALIPAY_SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + this.orderNo + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // Host and path strings are concatenated with nothing between them, so any separator must
        // already be part of one of the two resources.
        orderInfo += "&notify_url=" + "\"" + String.format("%s%s",
                this.getResources().getString(R.string.app_host),
                this.getResources().getString(R.string.payment_notify))
                + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        // 未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /**
     * 获取签名方式
     */
    public String getSignType() {
        // Quoted to match the key="value" style of the order string it is appended to.
        return "sign_type=\"RSA\"";
    }
    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        this.titleText = (TextView) this.findViewById(R.id.app_title_text);
        this.backButton = (ImageView) this.findViewById(R.id.title_back_button);
        this.typeText = (TextView) this.findViewById(R.id.order_type_text);
        this.nameText = (TextView) this.findViewById(R.id.order_name_text);
        this.priceText = (TextView) this.findViewById(R.id.order_price_text);
        this.paymentEntry = (TextView) this.findViewById(R.id.payment_entry_text);
        // The payment view has no parent, so its children must be looked up on paymentView, not
        // through the activity's findViewById.
        this.paymentView = View.inflate(this.context, R.layout.view_payment, null);
        this.payButton = (Button) this.paymentView.findViewById(R.id.pay_button);
        this.balancePayRadio = (RadioButton) this.paymentView.findViewById(R.id.balance_pay_radio);
        this.alipayRadio = (RadioButton) this.paymentView.findViewById(R.id.alipay_radio);
        this.wechatRadio = (RadioButton) this.paymentView.findViewById(R.id.wechat_radio);
        this.balanceText = (TextView) this.paymentView.findViewById(R.id.balance_text);
        this.balanceHint = (TextView) this.paymentView.findViewById(R.id.payment_balance_hint_text);
        this.alipayLayout = (RelativeLayout) paymentView.findViewById(R.id.alipay_layout);
        this.wechatLayout = (RelativeLayout) paymentView.findViewById(R.id.wechat_layout);
        balanceLayout = (RelativeLayout) paymentView.findViewById(R.id.rl_balance);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        this.titleText.setText( "购买详情");
        Intent intent=this.getIntent();
        // A missing type defaults to 0 and nothing is shown or ordered; only 56 and 57 are
        // handled, and any other value leaves the texts unset.
        int type = intent.getIntExtra("type", 0);
        String bookName = intent.getStringExtra("book_name");
        String bookId=this.getIntent().getStringExtra("book_id");
        if(type!=0){
            if(type==56){//购买书籍
                this.typeText.setText("购买书籍");
                this.nameText.setText("《" + bookName + "》");
                // The book id is passed in the type position and an empty item id, which is how a
                // whole-book order is requested here.
                this.createOrder(UserSession.getInstance(context).getUserId(), bookId,"");
            }else if(type==57){//购买章节
                this.typeText.setText("购买章节");
                String position=intent.getStringExtra("position");
                this.nameText.setText("《" + bookName + "》 " + "第"+position+"节");
                // The "info" extra must be a ChapterInfo; if absent, getId throws.
                ChapterInfo chapter = (ChapterInfo) intent.getSerializableExtra("info");
                this.createOrder(UserSession.getInstance(context).getUserId(), bookId,chapter.getId());
            }
        }
    }

    @Override
    public void initListeners() {
        // The first two views belong to the activity layout and the rest to the dialog view; all
        // clicks are handled in onClick.
        this.paymentEntry.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        alipayRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        balancePayRadio.setOnCheckedChangeListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        this.balanceLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public Context getContext() {
        return this;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored, which also stops the setChecked(false) calls below from
        // re-entering this logic and clearing selectedRadio.
        if (!isChecked) return;
        switch (buttonView.getId()) {
            case R.id.balance_pay_radio:
                this.selectedRadio = balancePayRadio;
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(false);
                break;
            case R.id.alipay_radio:
                this.selectedRadio = alipayRadio;
                balancePayRadio.setChecked(false);
                wechatRadio.setChecked(false);
                break;
            case R.id.wechat_radio:
                this.selectedRadio = wechatRadio;
                balancePayRadio.setChecked(false);
                alipayRadio.setChecked(false);
                break;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_button:
                this.finish();
                break;
            case R.id.payment_entry_text:
                this.showPaymentDialog();
                break;
            case R.id.rl_balance:
                // Both branches enable the button; only its label changes, following the same
                // balanceText visibility test the pay button uses.
                if (balanceText.getVisibility() == View.GONE) {
                    payButton.setText("支付");
                    payButton.setEnabled(true);
                } else {
                    payButton.setText("去充值");
                    payButton.setEnabled(true);
                }
                // Checking the radio triggers onCheckedChanged, which records it as selectedRadio
                // and unchecks the others.
                balancePayRadio.setChecked(true);
                break;

            case R.id.wechat_layout:
                payButton.setText("支付");
                payButton.setEnabled(true);

                wechatRadio.setChecked(true);
                break;
            case R.id.alipay_layout:
                payButton.setText("支付");
                payButton.setEnabled(true);
                alipayRadio.setChecked(true);
                break;
            case R.id.pay_button:
                // Guards a pay tap made before any method has been chosen.
                if (selectedRadio == null) {
                    ToastUtils.show(context, "请选择支付方式");
                    return;
                }
                switch (selectedRadio.getId()) {
                    case R.id.balance_pay_radio:
                        // Repeats the visibility test from the balance row: GONE pays from the
                        // balance, otherwise the recharge screen opens instead.
                        if (balanceText.getVisibility() == View.GONE) {
                            payWithBalance();
                        } else {
                            ActivityHelper.gotoNextActivity(context,MyRechargeActivity.class,null);
                        }
                        break;
                    case R.id.alipay_radio:
                        payWithAlipay();
                        break;
                    case R.id.wechat_radio:
                        payWithWechat();
                        break;
                }
                break;
        }
    }
}
