/*
 * Application subclass that runs once per process. onCreate records the instance for getInstance()
 * and sets up the Umeng push agent and the crash handler. It then starts the Easemob chat SDK, but
 * only when this process's name matches the package name; the name is found by looking up the
 * current pid in the running-process list. The class also reads and writes the saved login account
 * and password as SharedPreferences entries through SPUtils, using the two key constants below.
 */
package com.velrerel.suns.doctor.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;

import com.easemob.chat.EMChat;
import com.umeng.message.PushAgent;
import com.velrerel.suns.doctor.application.crash.CrashHandler;
import com.velrerel.suns.doctor.utils.SPUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 自定义Application
 */
public class SunsApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance() returns null before the Application has been created.
	 */
	private static SunsApplication instance;

	private PushAgent mPushAgent;

	/**
	 * 获取保存的用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		String userName = (String) SPUtils.get(getApplicationContext(),
				SAVE_USER_NAME, "");

		return userName;
	}

	/**
	 * 保存用户名
	 * 
	 * @param account
	 */
	public void setUserName(String account) {
		SPUtils.put(getApplicationContext(), SAVE_USER_NAME, account);
	}

	/**
	 * 获取保存的密码
	 * 
	 * @return
	 */
	public String getPassword() {
		String password = (String) SPUtils.get(getApplicationContext(),
				SAVE_PWD_NAME, "");
		return password;
	}

	/**
	 * 保存密码
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		SPUtils.put(getApplicationContext(), SAVE_PWD_NAME, password);
	}

	// 保存账号到SP文件保存的参数名
	private static final String SAVE_USER_NAME = "ydzl_suns_sp_username";
	// 保持密码到SP文件的参数名
	private static final String SAVE_PWD_NAME = "ydzl_suns_sp_password";

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		// 初始化友盟推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// 只在主进程中初始化环信
		int pid = android.os.Process.myPid();
		// An app with extra processes creates its Application in each one. This name check keeps
		// the chat SDK from starting outside the main process. A null name, when the pid is not in
		// the list, skips it as well.
		String process = getAppName(pid);
		if (process != null) {
			if (process.equalsIgnoreCase("com.velrerel.suns.doctor")) {
				// 初始化环信
				EMChat.getInstance().init(this);
				EMChat.getInstance().setDebugMode(true);
			}
		}
	}

	public static SunsApplication getInstance() {
		return instance;
	}

	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					// A process name that is not an installed package name makes
					// getApplicationInfo throw. The empty catch then moves on to the next process,
					// so the method returns null for that pid.
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
}
