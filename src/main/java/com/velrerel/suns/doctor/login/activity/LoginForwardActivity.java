/*
 * Start screen that checks for an app update, then tries to log in with saved credentials, and
 * shows a guide pager with login and register buttons when it cannot. On resume, checkUpdate asks
 * the server for version info, and VersionCheckCallBack passes the result to compareVersions. That
 * method either shows an optional or a forced update dialog or goes on to autoLogin, and the
 * update path goes through verifyApkVersion, downloadApk and installApk. autoLogin sends a login
 * request whose callback logs into chat and posts 1001 to the main-looper handler. A failure posts
 * 1002, and a missing saved account posts 1003, so the handler either opens MainActivity or
 * reveals the content. The indicator dots and the guide pages are kept one-to-one by index.
 */
package com.velrerel.suns.doctor.login.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.launch.activity.SplashActivity;
import com.velrerel.suns.doctor.launch.fragment.GuideFragment;
import com.velrerel.suns.doctor.login.request.LoginApi;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.my.adapter.TabPagerAdapter;
import com.velrerel.suns.doctor.my.entity.VersionInfo;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.regist.activity.RegistSelectTypeActivity;
import com.velrerel.suns.doctor.regist.helper.DataBaseDao;
import com.velrerel.suns.doctor.utils.AppConstants;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.LocationHelper;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.HttpHelper;
import com.velrerel.suns.doctor.utils.http.RequestCallback;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录前期处理
 * 
 */
public class LoginForwardActivity extends BaseActivity {
	Class<?> loginTargetClass;
	private LinearLayout indicatorLayout,contentLayout;
	/**
	 * Filled by VersionCheckCallBack before compareVersions runs. verifyApkVersion and downloadApk
	 * read it later, so those paths need a successful version check first.
	 */
	protected VersionInfo versionInfo;
	private View loadingView,loginButton,registButton;
	private TextView statusText;
	/**
	 * Taken just before the auto-login request. AutoLoginCallBack.enterMain measures against it so
	 * the loading screen stays up at least 3 seconds.
	 */
	long loginStartTime;
	protected AlertDialog updateDialog;
	/**
	 * Formats a fraction as a locale-dependent percentage for the download progress text, so 0.25
	 * becomes something like "25%".
	 */
	NumberFormat percentFormat = NumberFormat.getPercentInstance();
	private ArrayList<Fragment> pageFragments;
	/**
	 * Holds one dot per guide page. Each dot's view id is its page index, which
	 * IndicatorClickListener uses to pick the page.
	 */
	ImageButton[] indicatorButtons;
	ViewPager guidePager;
	
	/**
	 * Bound to the main looper, so the login results are handled on the UI thread even when they
	 * are sent from network or chat callbacks.
	 */
	Handler handler = new LoginForwardHandler(this);

	/**
	 * Shows the loading view and asks the server for version info. On success the flow continues
	 * in compareVersions; on failure it goes straight to autoLogin.
	 */
	final void checkUpdate() {
		loadingView.setVisibility(View.VISIBLE);
		statusText.setText("正在检查更新");
		MyApi.checkVersion(this, new VersionCheckCallBack(this));
	}

	/**
	 * Copied from versionInfo so the dialog titles can show it. It stays empty until a version
	 * check succeeds.
	 */
	String remoteVersionName = "";

	protected AlertDialog restartDialog;

	protected boolean isResumed;

	/**
	 * Picks one of three outcomes by comparing the versionToInt values of the remote version, the
	 * minimum version and the installed version. If remote is above installed and min is at or
	 * below installed, an optional update dialog is shown. Otherwise, if min is above installed,
	 * the forced update dialog is shown. Otherwise autoLogin runs. For example, installed 2.0 with
	 * remote 2.1 and min 1.5 gives the optional dialog; min 2.2 gives the forced one; remote 2.0
	 * logs in.
	 */
	final void compareVersions() {
		String installVersionName = VersionInfo.getLocalVersionName(this);
		if (VersionInfo.versionToInt(versionInfo.getVersionName()) > VersionInfo.versionToInt(installVersionName)
				&& VersionInfo.versionToInt(versionInfo.getMinVersion()) <= VersionInfo.versionToInt(installVersionName)) {
			// UpdateDialogClickListener decides what each button does. Any button other than
			// negative or positive continues to autoLogin.
			DialogUtils.showTwoButtonDialog(this, "发现新版本  - "
					+ remoteVersionName, "\n" + versionInfo.getDescription(), "官网下载", "在线更新",
					new UpdateDialogClickListener(this)).setCanceledOnTouchOutside(false);
		} else {
			// Forced branch: the only button of this dialog starts the update, and outside touches
			// are disabled, so no path from here leads to login.
			if (VersionInfo.versionToInt(versionInfo.getMinVersion()) > VersionInfo.versionToInt(installVersionName)) {
				//版本统一需要强制升级
				AlertDialog dialog = DialogUtils.showOneButtonDialog(this, versionInfo.getDescription(), "立即升级", new ForceUpdateClickListener(this));
				dialog.setCanceledOnTouchOutside(false);
				// The one-button dialog's title view is made visible here so the remote version
				// name can be shown in it.
				TextView title = (TextView) dialog.findViewById(R.id.title_dialog);
				title.setVisibility(View.VISIBLE);
				title.setText("发现新版本:"+remoteVersionName);
			}
			else{
				autoLogin();
			}
		}
	}

	/**
	 * Opens the fixed download page with an ACTION_VIEW intent, which the system normally hands to
	 * a browser.
	 */
	final void openOfficialSite() {

		Intent t = new Intent();
		t.setAction("android.intent.action.VIEW");
		t.setData(android.net.Uri.parse("http://www.app-download.example/dapp/"));
		startActivity(t);
	}

	/**
	 * Avoids downloading the update again. If a file is already at AppConstants.APK_FILE_PATH and
	 * its MD5 matches the server's digest, it is installed directly; otherwise a download starts.
	 */
	final void verifyApkVersion() {
		// 先检测是否有最新的版本存在
		String localMd5 = MD5.getFileMd5(new File(
				AppConstants.APK_FILE_PATH));
		Log.i(SplashActivity.class.getSimpleName(), "----" + localMd5);
		// 如果安装包已经存在,而且安装包和服务器上的MD5值一样,直接开始安装最新版
		if (!StringUtils.isEmpty(localMd5)
				&& versionInfo.getMd5().toLowerCase().equals(localMd5)) {
			installApk();
		} else {
			downloadApk("当前版本过低，正在更新...");
		}
	
	}

	/**
	 * Hands the downloaded package to the system installer, then finishes this screen so it does
	 * not stay on the back stack behind the installer.
	 */
	private void installApk() {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(SDCardUtils.getRootPath() + "/"
				+ "suns_doc.apk")), "application/vnd.android.package-archive");
		startActivity(install);
		this.finish();
	}

	/**
	 * 进行新apk的下载
	 * 
	 * @param msgStr
	 */
	private void downloadApk(final String msgStr) {
		// Saves to suns_doc.apk under the SD card root, the same path installApk opens.
		// ApkDownloadCallBack reports progress in the status text and installs the file on
		// success.
		HttpHelper.getInstance().download(
				versionInfo.getDownloadUrl(),
				SDCardUtils.getRootPath() + "/" + "suns_doc.apk",
				true, true, new ApkDownloadCallBack(this, msgStr));
	}

	/**
	 * Writes the message to statusText rather than showing a toast. It goes through runOnUiThread
	 * so callers on any thread can use it.
	 */
	final void showToastOnUi(final String toastMsg) {
		runOnUiThread(new StatusTextRunnable(this, toastMsg));
	}

	/**
	 * Reads the saved credentials from SunsApplication. If both are present it sends a login
	 * request with the current location; otherwise it posts 1003, which reveals the guide and
	 * buttons.
	 */
	final void autoLogin() {
		statusText.setText("正在检测登录");
		// 自动登录
		SunsApplication application = SunsApplication.getInstance();
		String username = application.getUserName();
		String password = application.getPassword();

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

			// Any failure while loading chat conversations is swallowed so it cannot stop the
			// login request below.
			try {
				//加载会话到内存
				EMChatManager.getInstance().loadAllConversations();
				
			} catch (Exception e) {
			}

			loginStartTime = System.currentTimeMillis();
			LoginApi.login(this,
					username, 
					password, 
					LocationHelper.getInstance().getLocation().getLatitude(), 
					LocationHelper.getInstance().getLocation().getLongitude(),
					new AutoLoginCallBack(this));
			
		} else {
			handler.sendEmptyMessage(1003);
		}
		
	}

	

	/**
	 * Swaps the loading view for the guide pager and the login and register buttons. Message codes
	 * 1002 and 1003 lead here.
	 */
	final void showContent(){
		loadingView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place before the base class's onCreate
		// runs.
		forbidScreenshot = false;
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check and
		// the TargetApi annotation.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		preload = false;
	}

	@Override
	public void initView() {
		// Builds four guide fragments and one indicator dot per fragment inside indicatorLayout.
		guidePager = (ViewPager)findViewById(R.id.guidePager);
		indicatorLayout = (LinearLayout)findViewById(R.id.indicatorLayout);
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		registButton = findView(R.id.registButton);
		loginButton = findView(R.id.loginButton);
		loadingView = findView(R.id.loadingView);
		statusText = (TextView)findView(R.id.loginStateText);
		pageFragments = new ArrayList<Fragment>();
		pageFragments.add(new GuideFragment("您需要的都在这里",this));
		pageFragments.add(new GuideFragment("医疗全程数据跟踪管理",this));
		pageFragments.add(new GuideFragment("精确医疗延伸服务",this));
		pageFragments.add(new GuideFragment("让幸福每天发生",this));
		// The array is sized from the fragment list, so adding a guide page adds a dot
		// automatically.
		indicatorButtons = new ImageButton[pageFragments.size()];
		for (int i = 0; i < indicatorButtons.length; i++) {//底部的指引按钮
			indicatorButtons[i] = new ImageButton(this);
			indicatorButtons[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));//设置大小
			indicatorButtons[i].setPadding(10, 0, 10, 0);//设置内间距
			indicatorButtons[i].setBackgroundColor(Color.TRANSPARENT);//设置背景颜色
			// Dot 0 starts as selected because the pager opens on page 0.
			if(i==0)
				indicatorButtons[i].setImageResource(R.drawable.ico_hollowcircles_selected);//第一个选中状态
			else
				indicatorButtons[i].setImageResource(R.drawable.ico_hollowcircles);
			// The id doubles as the page index for IndicatorClickListener. These small ids are
			// never checked in onClick, because the dots have their own listener.
			indicatorButtons[i].setId(i);
			//指引按钮添加单击事件
			indicatorButtons[i].setOnClickListener(new IndicatorClickListener(this));
			// The touch listener returns false, so the click listener still fires after the alpha
			// change.
			indicatorButtons[i].setOnTouchListener(new IndicatorTouchListener(this));
			indicatorLayout.addView(indicatorButtons[i]);
		}
	}

	@Override
	public void initData() {
		//适配器的工作是将一个数据填充到一个控件里面，page对应的数据就是fragment
		FragmentManager fm = getFragmentManager();
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(fm, pageFragments);
		guidePager.setAdapter(pagerAdapter);
		// Starts location updates that autoLogin reads. They are stopped in onDestroy.
		LocationHelper.getInstance().start(getApplicationContext());
	}

	@Override
	public void initListener() {
		//当page发生改变
		guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));
		// Both buttons route to this activity's onClick, which switches on the view id.
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_forward_login;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// checkUpdate runs on every resume for as long as isResumed is false.
		if(!isResumed){
			checkUpdate();
		}
		
	}
	@Override
	protected void onRestart() {
		// Shows restartDialog again when one exists, before the base class's onRestart runs.
		if(restartDialog!=null){
			restartDialog.show();
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:// 登录
			ActivityHelper.gotoNextActivity(context, LoginActivity.class, (HashMap) null);
			break;
		case R.id.registButton:// 注册
			ActivityHelper.gotoNextActivity(context, RegistSelectTypeActivity.class, (HashMap) null);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with the start call in initData.
		LocationHelper.getInstance().stop();
		super.onDestroy();
	}

	/** 1001 自动登录成功, 进入首页; 1002 登录失败, 1003 没有保存的账号: 显示引导页和登录、注册按钮 */
	static class LoginForwardHandler extends Handler {
		private final LoginForwardActivity act;

		LoginForwardHandler(LoginForwardActivity act) {
			super(Looper.getMainLooper());
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				ActivityHelper.gotoNextActivity(act, MainActivity.class, null);
				// Finishing stops the back button from returning to this start screen.
				act.finish();
			} else {
				act.showContent();
			}
		}
	}

	/** 版本检查的结果: 比较版本; 检查失败时直接自动登录 */
	static class VersionCheckCallBack implements RequestCallback {
		private final LoginForwardActivity act;

		VersionCheckCallBack(LoginForwardActivity act) {
			this.act = act;
		}

		public void onRequestStart() {
		}

		public void onRequestSuccess(JsonElement data) {
			// Gson maps the JSON onto VersionInfo. remoteVersionName must be set before
			// compareVersions, because the dialogs read it.
			act.versionInfo = new Gson().fromJson(data, VersionInfo.class);
			act.remoteVersionName = act.versionInfo.getVersionName();
			act.compareVersions();
		}

		public void onRequestFailure(String message) {
			act.autoLogin();
		}

		public void onRequestFinish() {
		}
	}

	/** 有新版本: 官网下载 / 在线更新, 取消则继续登录 */
	static class UpdateDialogClickListener implements DialogInterface.OnClickListener {
		private final LoginForwardActivity act;

		UpdateDialogClickListener(LoginForwardActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Negative opens the website, positive checks for or downloads the package, and any
			// other button falls back to auto-login.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				act.openOfficialSite();
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				act.verifyApkVersion();
			} else {
				act.autoLogin();
			}
		}
	}

	/** 强制升级: 立即升级 */
	static class ForceUpdateClickListener implements DialogInterface.OnClickListener {
		private final LoginForwardActivity act;

		ForceUpdateClickListener(LoginForwardActivity act) {
			this.act = act;
		}

		/**
		 * Every button of the forced dialog leads to the update path.
		 */
		public void onClick(DialogInterface dialog, int which) {
			act.verifyApkVersion();
		}
	}

	/** 安装包下载: 显示进度, 下完安装 */
	static class ApkDownloadCallBack extends RequestCallBack<File> {
		private final LoginForwardActivity act;
		private final String msg;

		ApkDownloadCallBack(LoginForwardActivity act, String msg) {
			this.act = act;
			this.msg = msg;
		}

		@Override
		public void onStart() {
			act.showToastOnUi(msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Skips progress when the total size is unknown (0 or less), which would otherwise
			// divide by zero. For example, 512 of 2048 bytes gives 0.25, shown as the message plus
			// "25%".
			if (total > 0) {
				act.showToastOnUi(msg + act.percentFormat.format((double) current / total));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// installApk also finishes the activity.
			act.installApk();
		}

		@Override
		public void onFailure(HttpException error, String message) {
			// Only the status text changes on failure; no retry or login follows.
			act.showToastOnUi("更新失败，请稍后再试");
		}
	}

	/** 在主线程设置状态文字 */
	static class StatusTextRunnable implements Runnable {
		private final LoginForwardActivity act;
		private final String text;

		StatusTextRunnable(LoginForwardActivity act, String text) {
			this.act = act;
			this.text = text;
		}

		public void run() {
			act.statusText.setText(text);
		}
	}

	/** 自动登录的结果: 成功则保存用户, 登录聊天后进入首页 (至少显示 3 秒); 失败则显示登录、注册按钮 */
	static class AutoLoginCallBack implements RequestCallback {
		private final LoginForwardActivity act;

		AutoLoginCallBack(LoginForwardActivity act) {
			this.act = act;
		}

		public void onRequestStart() {
		}

		public void onRequestSuccess(JsonElement data) {
			DataHelper.saveUserInfo(act, new UserInfo(data.toString(), new DataBaseDao(act)));
			SunsApplication application = SunsApplication.getInstance();
			// The chat user name is "d" followed by the saved user name (for example "abc" becomes
			// "dabc"), and the password is sent as its MD5 string.
			EMChatManager.getInstance().login(String.format("d%s", application.getUserName()),
					MD5.getMd5String(application.getPassword()), new EMCallBack() {
						public void onSuccess() {
							enterMain();
						}

						public void onError(int code, String message) {
							enterMain();
						}

						public void onProgress(int progress, String status) {
						}
					});
		}

		/**
		 * Delays the 1001 message by whatever is left of 3000 ms since loginStartTime. A login
		 * that took 1200 ms waits 1800 ms more, and one that took 4000 ms gets max(0, -1000) = 0.
		 */
		void enterMain() {
			long shown = System.currentTimeMillis() - act.loginStartTime;
			act.handler.sendEmptyMessageDelayed(1001, Math.max(0, 3000 - shown));
		}

		public void onRequestFailure(String message) {
			// 1002 makes the handler reveal the guide and buttons.
			act.handler.sendEmptyMessage(1002);
		}

		public void onRequestFinish() {
		}
	}

	/** 点底部的点跳到对应的引导页 */
	static class IndicatorClickListener implements View.OnClickListener {
		private final LoginForwardActivity act;

		IndicatorClickListener(LoginForwardActivity act) {
			this.act = act;
		}

		public void onClick(View v) {
			act.guidePager.setCurrentItem(v.getId());
		}
	}

	/** 按下的点变暗 */
	static class IndicatorTouchListener implements View.OnTouchListener {
		private final LoginForwardActivity act;

		IndicatorTouchListener(LoginForwardActivity act) {
			this.act = act;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}
			return false;
		}
	}

	/** 翻页时选中对应的点 */
	static class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private final LoginForwardActivity act;

		GuidePageChangeListener(LoginForwardActivity act) {
			this.act = act;
		}

		public void onPageSelected(int position) {
			for (int i = 0; i < act.indicatorButtons.length; i++) {
				act.indicatorButtons[i].setImageResource(i == position ? R.drawable.ico_hollowcircles_selected
						: R.drawable.ico_hollowcircles);
			}
		}

		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
}
