/*
 * Runs a cash withdrawal screen. initData sets up the card-number formatting. If accountInfo is
 * unset it requests the account from MyApi; otherwise it parses the balance and renders either the
 * bound or unbound layout. Choosing a bank opens a picker with request code 58, whose result
 * onActivityResult stores in bankId and bankName. The submit button validates the typed amount
 * against the balance, the 100 minimum and the chosen bank, then opens the password dialog. That
 * dialog's confirm reads the password and name and calls submitWithdraw. The request is built from
 * the amount, bankId, remark, realName and password fields as they stand at that moment.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.AccountInfo;
import com.velrerel.suns.doctor.my.view.XEditText;
import com.velrerel.suns.doctor.regist.activity.RegistSelectInfoActivity;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.HashMap;

/**
 * 提现页面
 */
public class WithdrawCashActivity extends BaseActivity {

	/**
	 * Tapping this row opens the bank picker.
	 */
	private LinearLayout switchBankLayout;
	private TextView bankNameText;
	private ImageView backButton;
	private TextView titleText;
	AlertDialog successDialog;
	/**
	 * Created on first use in showPasswordDialog and reused afterwards, so later submits show the
	 * same dialog and passwordView again.
	 */
	private AlertDialog passwordDialog;
	private XEditText bankCardInput;
	private TextView authStatusText;
	private LinearLayout authLayout;
	/**
	 * Filled from the picker result; the submit checks require a bank name, and bankId is sent
	 * with the withdrawal request.
	 */
	String bankName;
	String bankId;
	/**
	 * Passed unchanged to MyApi.getAccountInfo as the query type.
	 */
	private String queryType="1";
	private LinearLayout successConfirmLayout;
	private TextView passwordConfirmButton;
	private ImageView passwordCloseButton;
	EditText nameInput;
	private EditText passwordInput;
	/**
	 * Never changed in this class, so every request sends an empty remark.
	 */
	String remark="";
	private String password="";
	private String realName="";



	// 余额
	Double balance;
	private EditText amountEdit;
	/**
	 * When this is non-null, initData renders from it directly instead of starting a network load.
	 */
	AccountInfo accountInfo;
	// 提现金额
	Double amount;
	Button submitButton;
	/**
	 * Starts false. While false, the submit button only shows the minimum-amount message and never
	 * reads the input.
	 */
	boolean canSubmit;
	Dialog loadingDialog;
	TextView balanceText;
	private View passwordView;
	private View successView;

	@SuppressLint("HandlerLeak")
	Handler handler = new WithdrawHandler(this);

	/**
	 * 解析金额
	 */
	private Double parseAmount(String str) {
		// Any parse failure yields 0.0. For example, "abc" or a null string gives 0.0, which then
		// fails the 100 minimum, while "150.5" gives 150.5.
		Double amount = 0.00;
		try {
			amount = Double.valueOf(str);
		} catch(NumberFormatException e) {
		} catch (Exception e) {
		}
		return amount;
	}

	/**
	 * Both watchers are attached in initListeners: this one to the owner-name field, the amount
	 * one to the amount field.
	 */
	TextWatcher nameWatcher = new NameTextWatcher(this);

	TextWatcher amountWatcher = new AmountTextWatcher(this);

	RequestCallback submitCallback = new SubmitRequestCallback(this);

	/**
	 * 发起提现
	 */
	private void submitWithdraw(String amount) {

		// Kept in a field rather than a local, unlike loadAccountInfo, which hands its dialog
		// straight to the callback.
		loadingDialog = DialogUtils.createLoadingDialog(context, "提交中...");
		loadingDialog.show();

		// The outcome is handled by submitCallback.
		MyApi.withdrawCash(context, UserSession.getInstance(context).getUserId(), amount,remark,realName,password,bankId, submitCallback);
	}



	/**
	 * 显示Toast
	 */
	public final void showToast(String str) {
		// Posting to the UI thread lets network callbacks call this from any thread.
		runOnUiThread(new ToastRunnable3(this, str));
	}

	/**
	 * 显示密码的对话框
	 */
	private void showPasswordDialog() {
		// The builder runs only on the first call; later calls just show the existing dialog.
		if(passwordDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			passwordDialog = builder.create();
			passwordDialog.setView(passwordView);
			passwordDialog.show();
		}else {
			passwordDialog.show();
		}
	}


	/**
	 * 初始化对话框
	 */
	private void initSuccessDialog() {
		// 初始化确认对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		successDialog = builder.create();
		successDialog.setView(successView);
		// Back presses and outside touches cannot close this dialog. Only the confirm_layout tap
		// in onClick does, and that tap also finishes the activity.
		successDialog.setCancelable(false);
	}

	/**
	 * 请求信息
	 */
	private void loadAccountInfo() {

		final Dialog dialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
		dialog.show();
		// The loading dialog is handed to AccountInfoCallback2 together with this activity, so
		// that callback owns it from here on.
		MyApi.getAccountInfo(context, UserSession.getInstance(context).getUserId(), queryType, new AccountInfoCallback2(this, dialog));
	}

	/**
	 * （已绑定状态)
	 */
	final void showBoundState() {
		balanceText.setText(MoneyUtils.formatMoney(balance));
		bankCardInput.setText(accountInfo.getCardNumber());
		nameInput.setText(accountInfo.getOwnerName());
		// An empty bank name leaves the label as the layout set it.
		if(!StringUtils.isEmpty(bankName)){
			bankNameText.setText(bankName);
		}
		amountEdit.setFocusable(true);
	}

	/**
	 * 显示未绑定状态
	 */
	final void showUnboundState() {
		balanceText.setText(MoneyUtils.formatMoney(balance));
		// Unbound accounts get a clickable authentication prompt, and the submit button is
		// disabled.
		authStatusText.setText("未认证提款账户 点此认证");
		authStatusText.setTextSize(14);
		authStatusText.setTextColor(getResources().getColor(R.color.blue_color));
		authLayout.setEnabled(true);
		authLayout.setOnClickListener(this);
		authStatusText.setOnClickListener(this);
		submitButton.setEnabled(false);
	}

	@Override
	public void initViews() {

		bankCardInput=(XEditText)findViewById(R.id.bank_card_input);
		authStatusText=(TextView)findViewById(R.id.auth_status_tv);
		balanceText = (TextView)findViewById(R.id.balance_id);
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back);
		submitButton = (Button)findViewById(R.id.submit_button);
		amountEdit = (EditText)findViewById(R.id.amount_edit);
		authLayout=(LinearLayout)findViewById(R.id.auth_layout);

		// 设置不可用
		authLayout.setEnabled(false);

		nameInput=(EditText)findViewById(R.id.owner_name_input);

		successView = View.inflate(context, R.layout.dialog_withdraw_info, null);

		successConfirmLayout = (LinearLayout) successView.findViewById(R.id.confirm_layout);

		passwordView = View.inflate(context, R.layout.dialog_withdraw_password, null);

		passwordConfirmButton = (TextView) passwordView.findViewById(R.id.confirm_button);

		passwordCloseButton = (ImageView) passwordView.findViewById(R.id.close_img);

		passwordInput = (EditText) passwordView.findViewById(R.id.password);

		switchBankLayout = (LinearLayout)findViewById(R.id.switch_bank_layout);

		bankNameText = (TextView)findViewById(R.id.bank_name_id);

		// This must follow the inflation of successView above, because the dialog installs that
		// view.
		initSuccessDialog();
	}

	@Override
	public void initData() {
		titleText.setText("提现");
		amountEdit.requestFocus();
		amount = 0.00;
		// Groups the card digits as 4-4-4-4-3, so 19 digits show as "1234-5678-9012-3456-789".
		bankCardInput.setPattern(new int[]{4,4,4,4,3});//设置模式
		bankCardInput.setSeparator("-"); //设置分隔符
		if(accountInfo == null) {
			loadAccountInfo();
		}else {
			// parseAmount turns a bad balance string into 0.0, so any later submit then fails the
			// balance check.
			balance = parseAmount(accountInfo.getBalance());
			if(accountInfo.isBound()) {
				showBoundState();
			}else {
				showUnboundState();
			}
		}
	}

	@Override
	public void initListeners() {

		switchBankLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		amountEdit.addTextChangedListener(amountWatcher);
		nameInput.addTextChangedListener(nameWatcher);
		authLayout.setOnClickListener(this);
		successConfirmLayout.setOnClickListener(this);

		passwordCloseButton.setOnClickListener(this);
		passwordConfirmButton.setOnClickListener(this);

		// Card-number text changes are reported through XEditText's own listener rather than a
		// TextWatcher.
		bankCardInput.setOnTextChangeListener(new BankCardChangeListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_withdraw_cash;
	}

	@Override
	public Context getContext() {
		return this;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The code 58 matches the one used when the picker is opened; data is null when the picker
		// closes without a result. bankName is stored before the check, so it holds the returned
		// value even when the label is left unchanged.
		if (requestCode == 58 && data != null) {
			bankId = data.getExtras().getString("itemId");
			bankName = data.getExtras().getString("itemName");
			if(!StringUtils.isEmpty(bankId) && !bankId.equals("0")){
				bankNameText.setText(bankName);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {

		// Only the bank-picker branch fills params; the authentication branch passes null.
		HashMap<String, String> params = null;

		switch(view.getId()) {

			case R.id.back:
				finish();
				break;
			case R.id.switch_bank_layout:
				params = new HashMap<String, String>();
				params.put("requestCode", String.valueOf(58));
				ActivityHelper.gotoNextActivityForResult(this, RegistSelectInfoActivity.class, params, 58);

				break;
			case R.id.auth_status_tv:
			case R.id.auth_layout:
				ActivityHelper.gotoNextActivity(context, AlipayAuthenticationActivity.class, params);
				break;
			case R.id.confirm_button:

				password = passwordInput.getText().toString().trim();
				realName = nameInput.getText().toString().trim();

				boolean isEmpty = StringUtils.isEmpty(password);
				boolean isEmptyName = StringUtils.isEmpty(realName);

				// Both fields are required; one message covers either being empty.
				if(isEmpty||isEmptyName){
					showMessage("请输入您的登陆密码或者姓名");
					return;
				}

				// This sends the amount already validated by the submit branch, formatted by
				// MoneyUtils.
				submitWithdraw(MoneyUtils.formatMoney(amount));
				break;
			case R.id.close_img:
				passwordDialog.dismiss();
				break;

			case R.id.confirm_layout:
				successDialog.dismiss();
				finish();
				break;
			case R.id.submit_button:

				// Checks run in this order: empty input, over balance (skipped while balance is
				// null), under 100, no bank chosen. With a balance of 500: input 600 shows the
				// balance message, input 50 shows the minimum message, and input 200 with a bank
				// chosen opens the password dialog.
				if(canSubmit) {
					String amountStr = amountEdit.getText().toString().trim();
					if (TextUtils.isEmpty(amountStr)) {
						showToast("请输入提现金额");
					} else {
						amount = parseAmount(amountStr);
						if (balance != null && amount > balance) {
							showToast("余额不足");
							return;
						}

						if (amount < 100) {
							showToast("请输入正确的提现金额，单次提现不能小于100元！");
							return;
						}
						if (StringUtils.isEmpty(bankName)) {
							showToast("请选择开户银行");
							return;
						}
						showPasswordDialog();
					}
				}else {
					showToast("请输入正确的提现金额，单次提现不能小于100元！");
				}
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name here must match the one passed to onPageStart in onResume, so the
		// analytics agent pairs the start and end of each visit.
		MobclickAgent.onPageEnd("WithdrawCashActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawCashActivity");
		MobclickAgent.onResume(this);
	}

}
