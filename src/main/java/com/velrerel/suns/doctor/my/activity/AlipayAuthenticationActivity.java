/*
 * A recharge screen where the user picks WeChat or Alipay with two radio buttons and taps pay.
 * Either path first asks the server to create a pay order through MyApi, handing a loading dialog
 * and this activity to a callback object. The Alipay side builds a quoted key=value order string,
 * signs it with MD5 plus a key and starts a background thread. The WeChat side builds a PayReq
 * whose fields are signed in a fixed order and sends it through the WeChat SDK. Fields such as
 * amount, payType, remark, orderInfo and userInfo carry state between these steps, so each must be
 * set before the step that reads it.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.config.AppConfig;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.OrderInfo;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.ParamsUtil;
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
 * Serves as the check-change listener for both radio buttons, and as the click listener for the
 * layouts, buttons and dialog buttons, which onClick tells apart by view id.
 */
public class AlipayAuthenticationActivity extends BaseActivity
		implements RadioButton.OnCheckedChangeListener {

	// 充值
	private RadioButton wechatRadio;
	private RadioButton alipayRadio;
	private RelativeLayout wechatLayout;
	private RelativeLayout alipayLayout;
	/**
	 * The radio button whose payment method the pay button uses; initData presets it to WeChat and
	 * onCheckedChanged replaces it.
	 */
	private RadioButton selectedRadio;
	private ImageView backButton;
	private TextView titleView;
	private Button payButton;
	/**
	 * Static reference set in onCreate to the most recently created instance of this screen.
	 */
	public static AlipayAuthenticationActivity instance = null;

	// 微信支付
	private IWXAPI wxApi;
	String outTradeNo;
	Dialog loadingDialog;

	/**
	 * Recharge amount as text; pay rejects an empty or non-positive value, and a non-numeric value
	 * makes Float.parseFloat throw NumberFormatException.
	 */
	String amount = "";
	/**
	 * Server order read by buildOrderInfo and submitOrder for its order number, id and amount, so
	 * it must be set before either runs or they throw NullPointerException.
	 */
	OrderInfo orderInfo;
	AlertDialog confirmDialog;
	private View dialogView;
	private Button confirmButton;
	private Button cancelButton;
	TextView messageView;
	AccountInfo userInfo;
	/**
	 * Payment method code sent to createPayOrder, getUserInfo and submitPayResult; pay,
	 * payWithAlipay and startWechatPayment each set it before making their requests.
	 */
	String payType = "";
	private String remark;

	@Override
	public int getLayoutId() {
		return R.layout.alipay_authentication;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void initView() {
		payButton = (Button) this.findViewById(R.id.pay_button);
		backButton = (ImageView) this.findViewById(R.id.back);
		titleView = (TextView) this.findViewById(R.id.title);
		// The dialog content is inflated once and reused by confirmDialog, and its buttons are
		// registered in initListener like the screen's own views.
		dialogView = View.inflate(context, R.layout.dialog_pay_complete, null);
		confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
		cancelButton = (Button) dialogView.findViewById(R.id.cancle_button);
		messageView = (TextView) dialogView.findViewById(R.id.tipContent);

		alipayRadio = (RadioButton) this.findViewById(R.id.radio_alipay);
		wechatRadio = (RadioButton) this.findViewById(R.id.radio_wechat);
		alipayLayout = (RelativeLayout) this.findViewById(R.id.alipay_layout);
		wechatLayout = (RelativeLayout) this.findViewById(R.id.wechat_layout);
		// Must come after dialogView is inflated, because initDialog puts that view into the
		// dialog.
		initDialog();
	}

	@Override
	public void initData() {
		userInfo = UserSession.getUser(context);
		titleView.setText("");
		// Preset so that tapping pay without choosing a method takes the WeChat path.
		selectedRadio = wechatRadio;
		// Runs before any payment, so payType is still its initial value when it is sent with the
		// user-info request.
		loadUserInfo();
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		alipayRadio.setOnCheckedChangeListener(this);
		wechatRadio.setOnCheckedChangeListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
	}

	private void pay(String type) {
		if (type.equals(AppConfig.PAY_TYPE_ALIPAY)) {
			remark = "";
		} else {
			remark = "";
		}
		payType = type;
		// The isEmpty test comes first, so parseFloat never sees an empty value; for example "0"
		// shows a toast, while "12.5" opens a loading dialog and requests an order.
		if (TextUtils.isEmpty(amount) || Float.parseFloat(amount) <= 0) {
			ToastUtils.show(context, "", 0);
		} else {
			Dialog dialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
			dialog.show();
			MyApi.createPayOrder(context, amount,
					userInfo.getId(), payType, "", "",
					new PayCallback(this, dialog, type));
		}
	}

    /**
     * Unlike pay, this does no amount check, takes the user id from UserSession instead of
     * userInfo, and uses PayRequestCallback.
     */
    private void requestAlipayPayment() {
        Dialog loadingProgressDialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
        loadingProgressDialog.show();
        MyApi.createPayOrder(context, amount, UserSession.getUser(context).getId(), payType, "", "", new PayRequestCallback(this, loadingProgressDialog));
    }

	/**
	 * Joins each parameter as name="value" with '&'. The local orderInfo shadows the field, so the
	 * order number is read through this.orderInfo.
	 */
	public String buildOrderInfo(String subject, String productName,
			String orderPrice) {
		String orderInfo = "partner=" + "\"" + AppConfig.ALIPAY_PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + AppConfig.ALIPAY_SELLER_ID + "\"";
		orderInfo += "&out_trade_no=" + "\"" + this.orderInfo.getOrderNo()
				+ "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + productName + "\"";
		orderInfo += "&total_fee=" + "\"" + orderPrice + "\"";
		orderInfo += "&notify_url=" + "\""
				+ String.format("",
						getResources().getString(R.string.server_ip),
						getResources().getString(R.string.alipay_call_back))
				+ "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * Builds the order string, signs it, URL-encodes only the signature, then appends sign and
	 * sign_type; each call starts a new thread running AlipayRunnable so the UI thread is not
	 * blocked.
	 */
	final void startAlipayPayment() {
		// 订单
		String orderInfo = buildOrderInfo("", "", amount);

		// 对订单签名
		String sign = signContent(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		Runnable payRunnable = new AlipayRunnable(this);

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	final void startWechatPayment() {
		// Sets a static flag in AppConfig that other code can read when a WeChat payment result
		// arrives.
		AppConfig.wxPaySource = 1;
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(AppConfig.WX_APP_ID);
		remark = "";
		payType = AppConfig.PAY_TYPE_WECHAT;
		new WechatPayTask(this).execute();
	}

	/**
	 * Only builds and sends a request when the WeChat app is installed; otherwise it shows a tip.
	 */
	final void payWithWechat(String prepayId) {
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(AppConfig.WX_APP_ID);
		if (wxApi.isWXAppInstalled()) {			
			PayReq req = new PayReq();
			req.appId = AppConfig.WX_APP_ID; 
			req.partnerId = AppConfig.WX_PARTNER_ID;
			req.prepayId = prepayId;
			req.packageValue = AppConfig.WX_PACKAGE_VALUE;
			req.nonceStr = generateNonceStr();
			// WeChat timestamps are in seconds, so milliseconds are divided by 1000; for example
			// 12345678 ms becomes "12345".
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

			// buildSign joins entries in list order without sorting, so these names must stay in
			// ascending alphabetical order: appid, noncestr, package, partnerid, prepayid,
			// timestamp.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

			req.sign = buildSign(signParams);
			Log.e("orion", signParams.toString());
			wxApi.registerApp(AppConfig.WX_APP_ID);
			wxApi.sendReq(req);
		} else {
			showTip("您手机上没有安装微信客户端");
		}
	}

	/**
	 * Hashes a random int in 0 to 9999 with MD5.getMessageDigest, using a new Random on each call.
	 */
	private String generateNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * For a=1 and b=2 it hashes "a=1&b=2&key=" followed by the API key, then upper-cases the
	 * digest.
	 */
	private String buildSign(List<NameValuePair> params) {
		StringBuilder signBuffer = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			signBuffer.append(params.get(i).getName());
			signBuffer.append('=');
			signBuffer.append(params.get(i).getValue());
			signBuffer.append('&');
		}
		signBuffer.append("key=");
		signBuffer.append(AppConfig.WX_API_KEY);
		String sign = MD5.getMessageDigest(signBuffer.toString().getBytes())
				.toUpperCase();
		Log.e("orion", sign);
		return sign;
	}

	/**
	 * Builds and signs the unified-order parameters and returns them as XML text produced by
	 * ParamsUtil.toXml; it sends nothing itself and returns an empty string if any step throws.
	 */
	String requestPrepayId(String amount, String outTradeNo) {
		// 统一下单
		String result = "";
		try {
			String nonceStr = generateNonceStr();
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", AppConfig.WX_APP_ID));
			params.add(new BasicNameValuePair("body", ""));
			params.add(new BasicNameValuePair("", AppConfig.WX_PARTNER_ID));
			params.add(new BasicNameValuePair("nonce_str", nonceStr));
			params.add(new BasicNameValuePair("notify_url", AppConfig.WX_NOTIFY_URL));
			params.add(new BasicNameValuePair("out_trade_no", outTradeNo));
			params.add(new BasicNameValuePair("spbill_create_ip", IpAddressUtil
					.getIpAddress()));
			params.add(new BasicNameValuePair("total_fee", amount));
			params.add(new BasicNameValuePair("trade_type", "APP"));
			String sign = buildSign(params);
			// Added after signing, so the signature does not cover itself.
			params.add(new BasicNameValuePair("sign", sign));
			String xmlstring = ParamsUtil.toXml(params);
			result = new String(xmlstring.toString().getBytes(), "ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new PayHandler(this);

	public String getSignType() {
		return "sign_type=\"MD5\"";
	}

	/**
	 * Appends ALIPAY_KEY straight after the content, with no separator, and returns the MD5 of the
	 * result.
	 */
	public String signContent(String content) {
		return MD5.getMd5String(content + AppConfig.ALIPAY_KEY);
	}

	/**
	 * Posts the toast to the UI thread, so background threads and callbacks can call it.
	 */
	public final void showToast(final String text) {
		runOnUiThread(new ToastRunnable2(this, text));
	}

	private void initDialog() {
		confirmDialog = new AlertDialog.Builder(context).create();
		confirmDialog.setView(dialogView);
		// Not cancelable, so the back key does not close it; only the confirm and cancel buttons
		// dismiss it.
		confirmDialog.setCancelable(false);
	}

	/**
	 * 加载用户数据
	 */
	private void loadUserInfo() {
		// The loading dialog is passed to UserInfoCallback along with the request.
		Dialog loadDialog = DialogUtils.createLoadingDialog(context,
				"正在获取数据");
		loadDialog.show();
		MyApi.getUserInfo(context, UserSession.getUser(context).getId(),
				payType, new UserInfoCallback(this, loadDialog));
	}

	final void submitOrder() {
		// Kept in a field, unlike the other loading dialogs, so code holding the activity can
		// reach it; orderInfo and userInfo must already be set.
		loadingDialog = DialogUtils.createLoadingDialog(context, "");
		loadingDialog.show();
		MyApi.submitPayResult(context,
				orderInfo.getId(),
				orderInfo.getOrderNo(), remark,
				orderInfo.getAmount(), payType, userInfo.getId(),
				new SubmitOrderCallback(this));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The radios are unchecked by hand so only one stays checked; the resulting unchecked
		// events call back in with isChecked false and are ignored here.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_alipay:
				selectedRadio = alipayRadio;
				wechatRadio.setChecked(false);
				break;
			case R.id.radio_wechat:
				selectedRadio = wechatRadio;
				alipayRadio.setChecked(false);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_layout:
			// Checking the radio fires onCheckedChanged, which updates selectedRadio.
			alipayRadio.setChecked(true);
			break;
		case R.id.wechat_layout:
			wechatRadio.setChecked(true);
			break;
		case R.id.pay_button:
			if (selectedRadio == null) {
				showToast("请选择充值方式");
			} else {
				switch (selectedRadio.getId()) {
				case R.id.radio_alipay:
					// The Alipay path goes straight to an order request, while the WeChat path
					// goes through pay and its amount check.
					payWithAlipay();
					break;
				case R.id.radio_wechat:
					pay(AppConfig.PAY_TYPE_WECHAT);
					break;
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.cancle_button:
			confirmDialog.dismiss();
			break;
		case R.id.confirm_button:
			// The dialog is dismissed before the activity finishes.
			confirmDialog.dismiss();
			finish();
			break;
		}
	}

	private void payWithAlipay() {
		remark = "";
		// Set before requestAlipayPayment, which sends payType with the order request.
		payType = AppConfig.PAY_TYPE_ALIPAY;
		requestAlipayPayment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page and session that onResume started.
		com.umeng.analytics.MobclickAgent.onPageEnd("AlipayAuthenticationActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("AlipayAuthenticationActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}
