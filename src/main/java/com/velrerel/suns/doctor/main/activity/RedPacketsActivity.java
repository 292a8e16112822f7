/*
 * Lets the user send a red packet to the doctor passed as a serialized DoctorInfo under "docInfo".
 * initData shows the doctor's avatar and name and requests the account balance. A TextWatcher on
 * the amount field and a handler bound to this activity deal with input changes and server
 * replies. On send, validateAmount checks the typed amount and stores the formatted value in
 * amountText, then sendRedPacket posts it with the message text.
 */
package com.velrerel.suns.doctor.main.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.bean.DoctorInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.my.activity.MyRechargeActivity;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.HashMap;

/** 发红包界面
 * 
 * 
 */
public class RedPacketsActivity extends BaseActivity{
	private DisplayImageOptions options;
	/** 返回键*/
	private ImageView backButton;
	/** 标题*/
	private TextView titleView;
	/** 头像*/
	private ImageView avatarView;
	/** 名称*/
	private TextView nameView;
	/** 余额*/
	TextView balanceView;
	/** 充值*/
	private TextView rechargeButton;
	/** 个数*/
	TextView countView;
	/** 数量*/
	EditText amountInput;
	/** 消息*/
	private EditText messageInput;
	/** 发送*/
	private Button sendButton;

	/**总值*/
	double totalValue;
	/** 数值*/
	double amountValue;
	String validAmount;
	/** 加载框*/
	Dialog loadingDialog;
	/** 医生数据*/
	private DoctorInfo doctorInfo;

	@SuppressLint("HandlerLeak")
	Handler handler = new RedPacketHandler(this);

	/**文本监控*/
	private TextWatcher amountWatcher = new AmountTextWatcher(this);

	/**数量值*/
	String amountText;

	/**解析金额*/
	private String parseAmount(String qty) {
		// Empty, non-numeric or negative input yields null. Otherwise amountValue keeps the parsed
		// number and the formatted text is returned; for example, "12.5" gives
		// MoneyUtils.format(12.5).
		if (!StringUtils.isEmpty(qty)) {
			try {
				amountValue = Double.valueOf(qty);
				if (amountValue >= 0.0) {
					return MoneyUtils.format(amountValue);
				} else {// 数字不合法
					return null;
				}
			} catch (NumberFormatException e) {
				return null;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**验证器*/
	private String validateAmount(String amount) {
		// totalValue is reset first, so a rejected amount leaves 0 rather than the previous
		// attempt. Amounts below 10 are rejected: "10" passes, "9.99" shows a toast, and "abc" is
		// caught as a NumberFormatException.
		totalValue = 0;
		if (StringUtils.isEmpty(amount)) {
			showToast("");
			return null;
		} else {
			try {
				totalValue =Double.valueOf(amount);
				if(totalValue>=10){
					return MoneyUtils.format(totalValue);
				}else {
					showToast("");
					return null;
				}
			} catch (NumberFormatException e) {
				showToast("");
				return null;
			} catch (Exception e) {
				showToast("");
				return null;
			}
		}
	}

	/**格式化值量*/
	final String formatAmount(String amount) {
		// Uses a local that shadows the amountValue field, so the field is untouched. Unlike
		// parseAmount, bad or empty input returns "" rather than null, so the result is never
		// null.
		double amountValue = 0.00;
		if (!StringUtils.isEmpty(amount)) {
			try {
				amountValue = Double.valueOf(amount);
				if (amountValue >= 0) {
					return MoneyUtils.format(amountValue);
				} else {// 数字不合法
					return "";
				}
			} catch (NumberFormatException e) {
				return "";
			} catch (Exception e) {
				return "";
			}
		} else
			return "";
	}

	/**提示*/
	public final void showToast(String error) {
		// runOnUiThread lets this be called from any thread; on the main thread the runnable runs
		// immediately.
		runOnUiThread(new ToastRunnable(this, error));
	}

	/**发送红包*/
	private void sendRedPacket(){
		String message= messageInput.getText().toString().trim();
		if(TextUtils.isEmpty(message)){
			// An empty message falls back to a default greeting.
			message="恭喜发财，大吉大利！";
		}
		loadingDialog = DialogUtils.createLoadingDialog(context,"");
		loadingDialog.show();
		// amountText must already hold a validated value; onClick sets it just before calling
		// this.
		TeamApi.sendRedPacket(context,UserSession.getUser(context).getUserId(),doctorInfo.getId(),amountText, "", message, new SendRedPacketCallback(this));
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_red_packets;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_history_left_btn:
				finish();
				break;
			case R.id.activity_add_recharge:
				ActivityHelper.gotoNextActivity(context, MyRechargeActivity.class, (HashMap) null);
				break;
			case R.id.sending_button:
				// On failure validateAmount shows its own toast and returns null, so nothing is
				// sent.
				amountText = validateAmount(amountInput.getText().toString().trim());
				if (amountText != null) {
					sendRedPacket();
					return;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void initView() {
		//返回键
		backButton=(ImageView) findViewById(R.id.re_history_left_btn);
		//标题
		titleView=(TextView) findViewById(R.id.re_history_title);
		//头像
		avatarView=(ImageView) findViewById(R.id.invitation_avatar);
		//昵称
		nameView=(TextView) findViewById(R.id.invitation_name);
		//余额
		balanceView=(TextView) findViewById(R.id.account_balance);
		//充值
		rechargeButton=(TextView) findViewById(R.id.activity_add_recharge);
		//个数
		countView=(TextView) findViewById(R.id.sending_count);
		//数量
		amountInput=(EditText) findViewById(R.id.sending_value);
		//消息
		messageInput=(EditText) findViewById(R.id.sending_text);
		//发送按钮
		sendButton=(Button) findViewById(R.id.sending_button);
	}

	@Override
	public void initData() {
		titleView.setText("");
		doctorInfo=(DoctorInfo)getIntent().getSerializableExtra("docInfo");
		// Without doctor data the screen cannot work, so it shows a toast and closes before any
		// view is filled.
		if(doctorInfo==null){
			showToast("");
			finish();
			return;
		}
		amountValue=0;
		// 头像显示参数
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.icon_suns_import)
				.showImageForEmptyUri(R.drawable.icon_suns_import).build();
		ImageLoaderHelper.getInstance(context).displayImage(options, avatarView, doctorInfo.getImage());
		nameView.setText(doctorInfo.getName()+"");
		// The balance request uses the session user, and its reply goes to a BalanceCallback bound
		// to this activity.
		loadingDialog = DialogUtils.createLoadingDialog(context,"正在请求数据...");
		loadingDialog.show();
		TeamApi.getBalance(context, UserSession.getUser(context).getUserId(), new BalanceCallback(this));
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		amountInput.addTextChangedListener(amountWatcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng page and session tracking are paired: onPageEnd and onPause here mirror
		// onPageStart and onResume in onResume, using the same page name.
		MobclickAgent.onPageEnd("RedPacketsActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RedPacketsActivity");
		MobclickAgent.onResume(this);
	}


}
