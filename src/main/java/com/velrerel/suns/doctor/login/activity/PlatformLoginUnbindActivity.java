/*
 * Screen reached with a third-party platform id and value in the intent, offering two pager pages.
 * Page 0 binds an existing account to that platform by logging in. Page 1 registers a new account
 * with a phone number, password, SMS code and a chosen identity. A successful bind login saves the
 * user, logs into chat with the same account and then opens MainActivity. A registration result is
 * only shown as text on the register page. The SMS code button starts a one-second CountdownTask
 * that disables it until the count reaches zero. SmsContentObserver reads the newest inbox
 * message, and SmsHandler copies its first four-digit run into the code field.
 */
package com.velrerel.suns.doctor.login.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.bean.BannerInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.ResourceHelper;
import com.velrerel.suns.doctor.login.request.LoginApi;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.main.activity.WebViewActivity;
import com.velrerel.suns.doctor.main.adapter.ViewPagerAdapter;
import com.velrerel.suns.doctor.regist.api.RegistApi;
import com.velrerel.suns.doctor.regist.helper.DataBaseDao;
import com.velrerel.suns.doctor.utils.AppConstants;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.LocationHelper;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 第三方绑定登录页
 * 
 */
public class PlatformLoginUnbindActivity extends BaseActivity {
	private ImageView backButton, identityDialogClose;
	private TextView titleText, phoneLoginTab, welcomeText, identityText,
			serviceTermsText,identityConfirm,loginErrorText,registErrorText;
	/**
	 * Package-private because CountdownTask and SmsCodeCallBack read and reset it.
	 */
	TextView sendCodeButton;
	LinearLayout loginTab, registTab;
	/**
	 * pendingIdentityLayout is the option last tapped in the dialog. It becomes
	 * selectedIdentityLayout only when the confirm button is pressed.
	 */
	private LinearLayout identitySelector, selectedIdentityLayout, pendingIdentityLayout,identityOptionOne,identityOptionTwo,
			identityOptionThree,identityOptionFour;
	private Button platformLoginButton, registSubmitButton;
	private EditText accountInput, passwordInput, phoneInput,
			registPasswordInput;
	EditText smsCodeInput;
	/**
	 * Built lazily by showIdentityDialog on first use and reused afterwards.
	 */
	private AlertDialog identityDialog;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private View identityDialogView,loginPage,registPage;
	/**
	 * Read from the intent extras "platform_id" and "platform_value". Both are sent with the bind
	 * login and with the platform registration.
	 */
	private String platformId, platformValue;
	private BannerInfo advertInfo;
	/**
	 * Captured on the login click and reused later: loginWithEasemob builds the chat credentials
	 * from them, and EasemobLoginCallBack saves them to SunsApplication.
	 */
	String loginAccount, loginPassword,phoneNumber;
	private String smsCode,registPassword;
	private String identityName;
	private String serverUrl;
	/**
	 * Kept up to date by PlatformPageChangeListener so tab clicks can skip moving to the page
	 * already shown.
	 */
	protected int currentPage ;
	protected AccountInfo accountInfo;
	private Timer countdownTimer;
	TimerTask countdownTask;
	/**
	 * Shared between startCountdown, which sets it, and CountdownTask, which counts it down on the
	 * UI thread.
	 */
	int countdownSeconds;
	Dialog loadingDialog,registDialog;//加载框
	/**
	 * The tag (1 to 4) of the confirmed identity layout. In practice only 1 or 2 can be confirmed,
	 * because options 3 and 4 only show a toast.
	 */
	int identityType;
	@Override
	public void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.main_HeaderView_left_back);
		titleText = (TextView) rootView.findViewById(R.id.main_HeaderView_title);
		welcomeText = (TextView) rootView.findViewById(R.id.welcome_text);
		loginTab = (LinearLayout) rootView.findViewById(R.id.login_tab);
		registTab = (LinearLayout) rootView.findViewById(R.id.regist_tab);
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

		identityDialogView = View.inflate(context, R.layout.item_main_select_identity,
				null);
		identityDialogClose = (ImageView) identityDialogView
				.findViewById(R.id.top_image_idcontrol);
		identityConfirm = (TextView) identityDialogView.findViewById(R.id.identity_confirm);
		identityOptionOne = (LinearLayout) identityDialogView.findViewById(R.id.identity_option_doctor);
		// The tags are the identity codes; the confirm case parses them back into identityType and
		// the identity name.
		identityOptionOne.setTag(1);
		identityOptionTwo = (LinearLayout) identityDialogView.findViewById(R.id.identity_option_hospital);
		identityOptionTwo.setTag(2);
		identityOptionThree = (LinearLayout) identityDialogView.findViewById(R.id.identity_option_member);
		identityOptionThree.setTag(3);
		identityOptionFour = (LinearLayout) identityDialogView.findViewById(R.id.identity_option_student);
		identityOptionFour.setTag(4);
		
		// Both pages are inflated by hand and handed to ViewPagerAdapter in list order, so page 0
		// is login and page 1 is register. Each page has its own view with id loginStateText,
		// which is why each is looked up on its own page.
		registPage = View.inflate(context, R.layout.activity_regist_page,null);
		loginPage = View.inflate(context, R.layout.activity_login_page,null);
		loginErrorText = (TextView)loginPage. findViewById(R.id.loginStateText);
		accountInput = (EditText) loginPage.findViewById(R.id.account_input_tiptext);
		passwordInput = (EditText)  loginPage.findViewById(R.id.password_input_tiptext);
		phoneLoginTab = (TextView)  loginPage.findViewById(R.id.phone_login);
		platformLoginButton = (Button)  loginPage.findViewById(R.id.login_button);
		registErrorText = (TextView)registPage. findViewById(R.id.loginStateText);
		identitySelector = (LinearLayout) registPage.findViewById(R.id.identity_selector);
		identityText = (TextView) registPage.findViewById(R.id.identity_selected);
		phoneInput = (EditText)registPage. findViewById(R.id.phone_input);
		registPasswordInput = (EditText) registPage.findViewById(R.id.password_input);
		smsCodeInput = (EditText)registPage. findViewById(R.id.sms_input);
		sendCodeButton = (TextView)registPage. findViewById(R.id.send_sms_code);
		serviceTermsText = (TextView) registPage.findViewById(R.id.service_terms);
		registSubmitButton = (Button) registPage.findViewById(R.id.regist_start);
		pageViews=new ArrayList<View>();
		pageViews.add(loginPage);
		pageViews.add(registPage);
		ViewPagerAdapter adapter=new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Checks only that the fields are non-empty; whitespace counts as filled. The first failing
	 * check writes its message to the login page's error text and the method returns false.
	 */
	public boolean validateLoginInput(String userName, String password){
		if (userName.equals("")) {
			loginErrorText.setText("用户名不能为空！");
		} else if (password.equals("")) {
			loginErrorText.setText("密码不能为空！");
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	public void initData() {
		// Base URL that the service and privacy terms page names are appended to.
		serverUrl = ResourceHelper.getStringResourceForId(context,R.string.url_duser);
		// Passing smsHandler as the observer's handler makes onChange run on the main looper.
		contentObserver = new SmsContentObserver(this, smsHandler);
		platformId = getIntent().getStringExtra("platform_id");
		platformValue = getIntent().getStringExtra("platform_value");
		getIntent().getStringExtra("platform_value");
		titleText.setText("绑定账户");
		// Platform id "0", "1" or "2" picks the account name shown in the welcome text. Any other
		// id leaves the layout's text unchanged.
		if ("1".equals(platformId)) {
			welcomeText.setText(String.format("欢迎使用%s登录【晨星医联-医生端】","QQ账号"));
		} else if ("2".equals(platformId)) {
			welcomeText.setText(String.format("欢迎使用%s登录【晨星医联-医生端】","新浪账号"));
		} else if ("0".equals(platformId)) {
			welcomeText.setText(String.format("欢迎使用%s登录【晨星医联-医生端】","微信账号"));
		}
		loginTab.setSelected(true);
		// Location is read when the login button is pressed and stopped in onDestroy.
		LocationHelper.getInstance().start(getApplicationContext());
	}

	@Override
	public void initListener() {
		identityDialogClose.setOnClickListener(this);
		identityConfirm.setOnClickListener(this);
		identityOptionOne.setOnClickListener(this);
		identityOptionTwo.setOnClickListener(this);
		identityOptionThree.setOnClickListener(this);
		identityOptionFour.setOnClickListener(this);
		backButton.setOnClickListener(this);
		platformLoginButton.setOnClickListener(this);
		phoneLoginTab.setOnClickListener(this);
		loginTab.setOnClickListener(this);
		registTab.setOnClickListener(this);
		registSubmitButton.setOnClickListener(this);
		identitySelector.setOnClickListener(this);
		serviceTermsText.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new PlatformPageChangeListener(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login_platform;
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button://第三方登录
			//验证账号信息
			loginAccount = accountInput.getText().toString();
			loginPassword = passwordInput.getText().toString();
			// The loading dialog is shown only when the input is valid.
			// PlatformLoginCallBack.onRequestFinish dismisses it.
			if (validateLoginInput(loginAccount, loginPassword)) {
				loadingDialog = DialogUtils.createLoadingDialog(getCurrentContext(), "登录中，请稍候...");
				loadingDialog.show();
				LoginApi.bindLogin(context, 
					loginAccount, 
					loginPassword,
					platformValue,
					platformId,
					LocationHelper.getInstance().getLocation().getLatitude(), 
					LocationHelper.getInstance().getLocation().getLongitude(), 
					loginCallback);
			}
			break;
		case R.id.phone_login:
			ActivityHelper.gotoNextActivity(this, LoginForgetPassActivity.class, (HashMap) null);
			break;
		case R.id.main_HeaderView_left_back:
			finish();
			break;
		case R.id.login_tab:
			// Tab clicks move the pager; the page listener then updates the tab highlight and
			// currentPage.
			if(currentPage!=0){
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.regist_tab:
			if(currentPage!=1){
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.identity_selector:// 选择身份
			showIdentityDialog();
			break;
		case R.id.service_terms://服务条款
			advertInfo = new BannerInfo();
			advertInfo.setTitle("服务条款");
			// The terms page URL is serverUrl followed by the page name, opened in WebViewActivity
			// through a serializable BannerInfo.
			advertInfo.setUrl(serverUrl+"duser_regist");
			Bundle bundle = new Bundle();
			bundle.putSerializable("advertInfo", advertInfo);
			ActivityHelper.gotoNextActivitySerializable(context, WebViewActivity.class, bundle);
			break;
		case R.id.private_terms://隐私条款
			advertInfo = new BannerInfo();
			advertInfo.setTitle("隐私条款");
			advertInfo.setUrl(serverUrl+"duser_privacy");
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("advertInfo", advertInfo);
			ActivityHelper.gotoNextActivitySerializable(context, WebViewActivity.class, bundle1);
			break;
		//发送验证码
		case R.id.send_sms_code:
			// The number is trimmed here before the mobile-number check. The register path reads
			// the same field again without trimming.
			phoneNumber = phoneInput.getText().toString().trim();
			if(ValidateUtils.isValidMobileNo(phoneNumber)){
				requestSmsCode();
			}else{
				showToast("请输入正确的手机号码");
			}
			break;
		case R.id.regist_start://第三方注册
			// registDialog is dismissed in PlatformRegistCallBack.onRequestFinish. The values sent
			// come from fields that validateRegistInput has just filled.
			if(validateRegistInput()){
				registDialog = DialogUtils.createLoadingDialog(this,"请求数据中");
				registDialog.show();
				// The identity code is sent as a string, so 1 becomes "1".
				RegistApi.platformRegist(this, phoneNumber,
						registPassword, 
						smsCode,
						String.valueOf(identityType), 
						platformId, 
						platformValue, 
						registCallback);
			}
			break;
		// 身份选择的确定
		case R.id.identity_confirm:
			// A tapped option is promoted to the confirmed one. If nothing was ever tapped or
			// confirmed, the dialog stays open with a toast.
			if (pendingIdentityLayout != null) {
				selectedIdentityLayout = pendingIdentityLayout;
			}
			if (selectedIdentityLayout != null) {
				identityType = Integer.parseInt(selectedIdentityLayout.getTag().toString());
				identityName = AppConstants.getIdentityName(Integer
						.parseInt(selectedIdentityLayout.getTag().toString()));
				identityText.setText(identityName);
				identityDialog.dismiss();
			}else {
				showToast("请选择身份");
			}
			break;
		case R.id.top_image_idcontrol://取消弹出窗
			identityDialog.dismiss();
			break;
		case R.id.identity_option_doctor:
			// Only the doctor and hospital options change pendingIdentityLayout. The member and
			// student options below only show a toast.
			pendingIdentityLayout = identityOptionOne;
			identityOptionOne.setSelected(true);
			updateIdentitySelection(identityOptionOne);
			break;
		case R.id.identity_option_hospital:
			pendingIdentityLayout = identityOptionTwo;
			identityOptionTwo.setSelected(true);
			updateIdentitySelection(identityOptionTwo);
			break;
		case R.id.identity_option_member:
			showToast("暂不支持选择该身份，请选择\"专业医师或者医疗科研机构\"");
			break;
		case R.id.identity_option_student:
			showToast("暂不支持选择该身份，请选择\"专业医师或者医疗科研机构\"");
			break;

		default:
			break;
		}
	}

	// 选择身份
	private void updateIdentitySelection(LinearLayout choosenLayout) {
		identityOptionOne.setSelected(identityOptionOne == choosenLayout ? choosenLayout.isSelected() : !choosenLayout.isSelected());
		identityOptionTwo.setSelected(identityOptionTwo == choosenLayout ? choosenLayout.isSelected() : !choosenLayout.isSelected());
		identityOptionThree.setSelected(identityOptionThree == choosenLayout ? choosenLayout.isSelected() : !choosenLayout.isSelected());
		identityOptionFour.setSelected(identityOptionFour == choosenLayout ? choosenLayout.isSelected() : !choosenLayout.isSelected());
	}

	protected Handler handler = new PlatformLoginHandler(this);

	@SuppressLint("HandlerLeak")
	Handler smsHandler = new SmsHandler(this);
	SmsContentObserver contentObserver;

	/**
	 * Returns the first run of four digits found, or null for empty input or no match. For
	 * example, "code 5821" gives "5821", and "123456" gives "1234" because the match stops after
	 * four digits.
	 */
	private String extractFourDigits(String smsCode) {
		String pattern = "\\d{4}";

		String codeCharArr = null;
		if (!TextUtils.isEmpty(smsCode)) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(smsCode);

			if (m.find()) {
				codeCharArr = m.group();
			}
		}
		return codeCharArr;
	}
	
	/**
	 * A new Timer fires CountdownTask immediately and then every 1000 ms. With secs 60 the button
	 * shows 60 down to 1, and the 61st tick cancels the task and restores the button. A method of
	 * 0 chooses the normal countdown text.
	 */
	private void startCountdown(final int secs, final int method) {
		countdownSeconds = secs;
		countdownTask = new CountdownTask(this, method);
		countdownTimer = new Timer();
		countdownTimer.schedule(countdownTask, 0, 1000);
	}
	// 第三方登录
	private RequestCallback loginCallback = new PlatformLoginCallBack(this);
	
	//环信登录
	final void loginWithEasemob() {
		EMChatManager.getInstance().login(String.format("d%s", loginAccount),
				MD5.getMd5String(loginPassword), new EasemobLoginCallBack(this));
	}
	
	/**
	 * Creates the dialog on first use and afterwards only shows it again. Each time it
	 * re-highlights the confirmed identity. pendingIdentityLayout is not cleared, so confirming
	 * still applies the last option tapped.
	 */
	private void showIdentityDialog() {
		if (identityDialog == null) {
			identityDialog = new AlertDialog.Builder(context).create();
			identityDialog.show();//弹出
			identityDialog.setContentView(identityDialogView);//再设置内容
		} else {
			identityDialog.show();
		}

		if (selectedIdentityLayout != null) {
			updateIdentitySelection(selectedIdentityLayout);
		}
	}
	
	//验证
	private boolean validateRegistInput(){
		phoneNumber = phoneInput.getText().toString();
		smsCode = smsCodeInput.getText().toString();
		registPassword = registPasswordInput.getText().toString();
		if (!ValidateUtils.isValidMobileNo(phoneNumber)) {
			registErrorText.setText("电话号码不正确！");	
		} else if (!ValidateUtils.isValidPwd(registPassword)) {
			registErrorText.setText("密码格式不正确！");
		} else if (TextUtils.isEmpty(identityName)) {
			registErrorText.setText("请选择您的身份！");
		} else if (!ValidateUtils.isValidCode(smsCode)) {
			registErrorText.setText("验证码不正确！");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The countdown and the disabled button start before the request, so repeated taps cannot send
	 * again. SmsCodeCallBack undoes both if the request fails.
	 */
	private void requestSmsCode() {
		startCountdown(60, 0);
		sendCodeButton.setEnabled(false);
		sendCodeButton.setTextColor(Color.GRAY);
		RegistApi.getSmsCode(context, phoneNumber, smsCodeCallback);
	}
	private RequestCallback registCallback = new PlatformRegistCallBack(this);// 回调
	
	private RequestCallback smsCodeCallback = new SmsCodeCallBack(this);
	/**
	 * Restores the button to its ready state. Callers must be on the UI thread, as CountdownTask's
	 * runnable is.
	 */
	final void resetSendCodeButton() {
		sendCodeButton.setEnabled(true);
		sendCodeButton.setText("获取验证码");
		sendCodeButton.setTextColor(getResources().getColor(R.color.yellow_ffd800));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the observer and stops location updates before the base class's onDestroy.
		context.getContentResolver().unregisterContentObserver(contentObserver);
		LocationHelper.getInstance().stop();
		super.onDestroy();
	}

	/** 翻页时记下当前页, 选中对应的标签 (0 登录已有账户, 1 注册新账户) */
	static class PlatformPageChangeListener implements ViewPager.OnPageChangeListener {
		private final PlatformLoginUnbindActivity act;

		PlatformPageChangeListener(PlatformLoginUnbindActivity act) {
			this.act = act;
		}

		public void onPageSelected(int position) {
			act.currentPage = position;
			act.loginTab.setSelected(position == 0);
			act.registTab.setSelected(position == 1);
		}

		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 主线程的 Handler */
	static class PlatformLoginHandler extends Handler {
		PlatformLoginHandler(PlatformLoginUnbindActivity act) {
			super(Looper.getMainLooper());
		}
	}

	/** 收到短信时取出 4 位验证码填入 */
	static class SmsHandler extends Handler {
		private final PlatformLoginUnbindActivity act;

		SmsHandler(PlatformLoginUnbindActivity act) {
			super(Looper.getMainLooper());
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the SMS body posted by SmsContentObserver. When no four-digit run is
			// found, the field is left as it is.
			String code = act.extractFourDigits((String) msg.obj);
			if (code != null) {
				act.smsCodeInput.setText(code);
			}
		}
	}

	/** 短信收件箱有变化时把最新一条短信交给 handler */
	static class SmsContentObserver extends ContentObserver {
		private final PlatformLoginUnbindActivity act;
		private final Handler handler;

		SmsContentObserver(PlatformLoginUnbindActivity act, Handler handler) {
			super(handler);
			this.act = act;
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Only the body column of the newest message (sorted by date descending) is read. A
			// null cursor is skipped, and the cursor is always closed after use.
			Cursor cursor = act.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					handler.obtainMessage(0, cursor.getString(0)).sendToTarget();
				}
				cursor.close();
			}
		}
	}

	/** 每秒一次: 在按钮上显示剩余秒数, 到 0 时恢复按钮 (method 0 正常, 1 获取失败) */
	static class CountdownTask extends TimerTask {
		private final PlatformLoginUnbindActivity act;
		private final int method;

		CountdownTask(PlatformLoginUnbindActivity act, int method) {
			this.act = act;
			this.method = method;
		}

		@Override
		public void run() {
			// TimerTask.run executes on the Timer's thread, so the button updates and the
			// countdown are posted to the UI thread. The cancel() inside the runnable is the
			// enclosing task's cancel.
			act.runOnUiThread(new Runnable() {
				public void run() {
					// For example, with 3 seconds left and method 0 the button reads "3s后可重新获取"
					// and the count drops to 2.
					if (act.countdownSeconds > 0) {
						act.sendCodeButton.setText(method == 0 ? act.countdownSeconds + "s后可重新获取"
								: "获取失败(" + act.countdownSeconds + "s)");
						act.countdownSeconds--;
					} else {
						cancel();
						act.resetSendCodeButton();
					}
				}
			});
		}
	}

	/** 绑定登录的结果: 成功则保存用户并登录聊天, 失败显示原因 */
	static class PlatformLoginCallBack implements RequestCallback {
		private final PlatformLoginUnbindActivity act;

		PlatformLoginCallBack(PlatformLoginUnbindActivity act) {
			this.act = act;
		}

		public void onRequestStart() {
		}

		/**
		 * The parsed user is saved and kept as accountInfo before the chat login starts.
		 * MainActivity opens only from the chat callback.
		 */
		public void onRequestSuccess(JsonElement data) {
			UserInfo user = new UserInfo(data.toString(), new DataBaseDao(act));
			DataHelper.saveUserInfo(act, user);
			act.accountInfo = new AccountInfo(user.getId(), user.getType());
			act.loginWithEasemob();
		}

		public void onRequestFailure(String message) {
			act.loginErrorText.setText(message);
		}

		public void onRequestFinish() {
			// Called whatever the result, so the login loading dialog always closes.
			act.loadingDialog.dismiss();
		}
	}

	/** 聊天登录后进入首页, 成功时保存账号密码 */
	static class EasemobLoginCallBack implements EMCallBack {
		private final PlatformLoginUnbindActivity act;

		EasemobLoginCallBack(PlatformLoginUnbindActivity act) {
			this.act = act;
		}

		/**
		 * The credentials are stored in SunsApplication only when the chat login succeeds; on
		 * error the main screen opens without them.
		 */
		public void onSuccess() {
			SunsApplication.getInstance().setUserName(act.loginAccount);
			SunsApplication.getInstance().setPassword(act.loginPassword);
			EMChatManager.getInstance().loadAllConversations();
			enterMain();
		}

		public void onError(int code, String message) {
			act.showToast("登陆聊天系统失败");
			enterMain();
		}

		public void onProgress(int progress, String status) {
		}

		/**
		 * Posted to the UI thread so the activity switch works whichever thread the chat library
		 * calls back on.
		 */
		private void enterMain() {
			act.runOnUiThread(new Runnable() {
				public void run() {
					ActivityHelper.gotoNextActivity(act, MainActivity.class, null);
					act.finish();
				}
			});
		}
	}

	/** 注册的结果显示在注册页 */
	static class PlatformRegistCallBack implements RequestCallback {
		private final PlatformLoginUnbindActivity act;

		PlatformRegistCallBack(PlatformLoginUnbindActivity act) {
			this.act = act;
		}

		public void onRequestStart() {
		}

		public void onRequestSuccess(JsonElement data) {
			// Success only shows text on the register page; no login or page change follows.
			act.registErrorText.setText("注册成功");
		}

		public void onRequestFailure(String message) {
			act.registErrorText.setText(message);
		}

		public void onRequestFinish() {
			act.registDialog.dismiss();
		}
	}

	/** 验证码没有发出时停止倒计时, 恢复按钮 */
	static class SmsCodeCallBack implements RequestCallback {
		private final PlatformLoginUnbindActivity act;

		SmsCodeCallBack(PlatformLoginUnbindActivity act) {
			this.act = act;
		}

		public void onRequestStart() {
		}

		public void onRequestSuccess(JsonElement data) {
		}

		public void onRequestFailure(String message) {
			// Stops the countdown early and re-enables the button so a new code can be requested.
			// On success the countdown keeps running.
			act.countdownTask.cancel();
			act.resetSendCodeButton();
			act.showToast(message);
		}

		public void onRequestFinish() {
		}
	}
}
