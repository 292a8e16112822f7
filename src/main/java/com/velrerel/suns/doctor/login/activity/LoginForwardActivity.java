package com.velrerel.suns.doctor.login.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.launch.activity.SplashActivity;
import com.velrerel.suns.doctor.launch.fragment.GuideFragment;
import com.velrerel.suns.doctor.login.request.LoginApi;
import com.velrerel.suns.doctor.my.adapter.TabPagerAdapter;
import com.velrerel.suns.doctor.my.entity.VersionInfo;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.regist.activity.RegistSelectTypeActivity;
import com.velrerel.suns.doctor.utils.AppConstants;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.LocationHelper;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.http.HttpHelper;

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
	protected VersionInfo versionInfo;
	private View loadingView,loginButton,registButton;
	private TextView statusText;
	long loginStartTime;
	protected AlertDialog updateDialog;
	NumberFormat percentFormat = NumberFormat.getPercentInstance();
	private ArrayList<Fragment> pageFragments;
	ImageButton[] indicatorButtons;
	ViewPager guidePager;
	
	Handler handler = new LoginForwardHandler(this);

	final void checkUpdate() {
		loadingView.setVisibility(View.VISIBLE);
		statusText.setText("正在检查更新");
		MyApi.checkVersion(this, new VersionCheckCallBack(this));
	}

	String remoteVersionName = "";

	protected AlertDialog restartDialog;

	protected boolean isResumed;

	final void compareVersions() {
		String installVersionName = VersionInfo.getLocalVersionName(this);
		if (VersionInfo.versionToInt(versionInfo.getVersionName()) > VersionInfo.versionToInt(installVersionName)) {
			DialogUtils.showTwoButtonDialog(this, "发现新版本  - "
					+ remoteVersionName, "\n" + versionInfo.getDescription(), "官网下载", "在线更新",
					new UpdateDialogClickListener(this)).setCanceledOnTouchOutside(false);
		} else {
			if (VersionInfo.versionToInt(versionInfo.getMinVersion()) > VersionInfo.versionToInt(installVersionName)) {
				//版本统一需要强制升级
				AlertDialog dialog = DialogUtils.showOneButtonDialog(this, versionInfo.getDescription(), "立即升级", new ForceUpdateClickListener(this));
				dialog.setCanceledOnTouchOutside(false);
				TextView title = (TextView) dialog.findViewById(R.id.title_dialog);
				title.setVisibility(View.VISIBLE);
				title.setText("发现新版本:"+remoteVersionName);
			}
			else{
				autoLogin();
			}
		}
	}

	final void openOfficialSite() {

		Intent t = new Intent();
		t.setAction("android.intent.action.VIEW");
		t.setData(android.net.Uri.parse("http://www.app-download.example/dapp/"));
		startActivity(t);
	}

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
		HttpHelper.getInstance().download(
				versionInfo.getDownloadUrl(),
				SDCardUtils.getRootPath() + "/" + "suns_doc.apk",
				true, true, new ApkDownloadCallBack(this, msgStr));
	}

	final void showToastOnUi(final String toastMsg) {
		runOnUiThread(new StatusTextRunnable(this, toastMsg));
	}

	final void autoLogin() {
		statusText.setText("正在检测登录");
		// 自动登录
		SunsApplication application = SunsApplication.getInstance();
		String username = application.getUserName();
		String password = application.getPassword();

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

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

	

	final void showContent(){
		loadingView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forbidScreenshot = false;
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		preload = false;
	}

	@Override
	public void initView() {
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
		indicatorButtons = new ImageButton[pageFragments.size()];
		for (int i = 0; i < indicatorButtons.length; i++) {//底部的指引按钮
			indicatorButtons[i] = new ImageButton(this);
			indicatorButtons[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));//设置大小
			indicatorButtons[i].setPadding(10, 0, 10, 0);//设置内间距
			indicatorButtons[i].setBackgroundColor(Color.TRANSPARENT);//设置背景颜色
			if(i==0)
				indicatorButtons[i].setImageResource(R.drawable.ico_hollowcircles_selected);//第一个选中状态
			else
				indicatorButtons[i].setImageResource(R.drawable.ico_hollowcircles);
			indicatorButtons[i].setId(i);
			//指引按钮添加单击事件
			indicatorButtons[i].setOnClickListener(new IndicatorClickListener(this));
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
		LocationHelper.getInstance().start(getApplicationContext());
	}

	@Override
	public void initListener() {
		//当page发生改变
		guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));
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
		if(!isResumed){
			checkUpdate();
		}
		
	}
	@Override
	protected void onRestart() {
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
		LocationHelper.getInstance().stop();
		super.onDestroy();
	}
}
