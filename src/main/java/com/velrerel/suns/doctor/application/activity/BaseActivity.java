/*
 * Abstract base for the app's screens. onCreate gets the notification service, removes the title
 * bar, can mark the window secure, inflates the layout from setCurrentActivityResource(), tints
 * the status bar, registers with ActivityManage and reports app start to the push agent. It then
 * calls empty hooks in a fixed order: view hooks, then data hooks, then listener hooks. Subclasses
 * can therefore find views before loading data and attach listeners last. Shared helpers cover
 * toasts from any thread, one loading dialog, window dimming, clearing notifications and an
 * optional double-back exit.
 */
package com.velrerel.suns.doctor.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.message.PushAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.utils.DialogUtils;

/**
 * suns master 抽象activity
 */
public abstract class BaseActivity extends Activity implements OnClickListener {
	public Context context;
	public NotificationManager mNotificationManager;
	public View parentView;
	/* parentView 的其他写法 */
	public View rootView;
	public View contentView;
	public Activity activity;
	/* 标题栏文字, 由 initTitle() 取得 */
	public TextView titleText;
	/* showLoading 显示的加载框 */
	public Dialog loadingDialog;
	/* 状态栏着色 */
	public SystemBarTintManager systemBarTint;
	/* 为 true 时禁止截屏, 须在 super.onCreate 之前设置 */
	public boolean forbidScreenshot = false;
	/* LoginForwardActivity 在 onCreate 之后写入的预加载开关 */
	public boolean preload;

	/**
	 * Both hold System.currentTimeMillis values; 0 means no back press has been recorded yet.
	 */
	private long startTime = 0; // 第一次按返回键盘的时间
	private long endTime = 0; // 第二次按返回键盘的时间
	/**
	 * When true, onKeyDown consumes key presses and closes every registered activity on a second
	 * back press within 2500 ms.
	 */
	public boolean isDoubleClickExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化服务
		this.initService();

		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 获取上下文 */
		context = getCurrentContext();
		activity = this;

		if (forbidScreenshot) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		/* 设置视图 */
		parentView = View
				.inflate(context, setCurrentActivityResource(), null);
		setContentView(parentView);
		rootView = parentView;
		contentView = parentView;
		systemBarTint = new SystemBarTintManager(this);
		systemBarTint.setStatusBarTintEnabled(true);

		ActivityManage.getInstance().addActivity(this);

		PushAgent.getInstance(context).onAppStart();

		/* 初始化界面 */
		iniView();
		initView();
		initViews();
		findViews();
		/* 初始化数据 */
		initData();
		loadData();
		setTitleText();
		/* 初始化监听器 */
		initListener();
		initListeners();
		setListeners();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Worked example: a first back press at t=1000 sets startTime and shows the toast. A press
		// at t=3000 gives 2000 ≤ 2500, so ActivityManage finishes every activity. A press at
		// t=5000 instead gives 4000 > 2500, which moves startTime to 5000 and shows the toast
		// again.
		if (isDoubleClickExit) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (startTime == 0) {
					startTime = System.currentTimeMillis();
				} else {
					endTime = System.currentTimeMillis();
				}

				if (endTime != 0 && (endTime - startTime) <= 2500) {
					ActivityManage.getInstance().exit();
				} else {
					if (endTime != 0) {
						startTime = endTime;
					}

					Toast.makeText(BaseActivity.this, "再按一次返回键退出程序", 0).show();
				}
			}
			// Returning true consumes every key while this mode is on, not only the back key.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 获取当前上下文，context
	 */
	public Context getCurrentContext() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	public Context getActivityContext() {
		return this;
	}

	/**
	 * 设置当前界面比如:R.layout.xxx
	 */
	public int setCurrentActivityResource() {
		return getLayoutId();
	}

	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 初始化界面, 各种写法依次调用
	 */
	public void iniView() {
	}

	public void initView() {
	}

	public void initViews() {
	}

	public void findViews() {
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
	}

	public void loadData() {
	}

	public void setTitleText() {
	}

	/**
	 * 初始化监听器
	 */
	public void initListener() {
	}

	public void initListeners() {
	}

	public void setListeners() {
	}

	public void bindListeners() {
	}

	/**
	 * 按 id 找当前界面的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * 标题栏: title_title_text 为标题, title_back_image 点击交给 onClick
	 */
	public void initTitle() {
		titleText = findView(R.id.title_title_text);
		findView(R.id.title_back_image).setOnClickListener(this);
	}

	/**
	 * 短提示, 任意线程可调用
	 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showMessage(String message) {
		showToast(message);
	}

	public void showTip(String tip) {
		showToast(tip);
	}

	/**
	 * 显示加载框, hideLoading() 关闭
	 */
	public void showLoading(String msg) {
		// The previous dialog is dismissed first, so only the newest one stays on screen.
		hideLoading();
		loadingDialog = DialogUtils.createLoadingDialog(this, msg);
		loadingDialog.show();
	}

	public void hideLoading() {
		// The null check lets this run before showLoading() has ever been called.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 设置窗口透明度(弹出框时变暗, 1f 恢复)
	 */
	public void setBackgroundAlpha(float alpha) {
		// alpha runs from 0f (transparent) to 1f (opaque); for example, 0.5f dims the window
		// behind a popup and 1f restores it.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}

	public void setWindowAlpha(float alpha) {
		setBackgroundAlpha(alpha);
	}

	/**
	 * 初始化服务
	 */
	private void initService() {

		mNotificationManager = (NotificationManager) this
				.getSystemService(Activity.NOTIFICATION_SERVICE);
	}

	/**
	 * 清除指定通知
	 * 
	 * @param id
	 */
	public void clearNotify(int id) {
		// mNotificationManager is set at the start of onCreate, so this and clearAllNotify work
		// only after onCreate has run.
		mNotificationManager.cancel(id);
	}

	/**
	 * 清除所有通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 获取默认的PendingIntent
	 * 
	 * @return
	 */
	public PendingIntent getDefalutIntent(int flags) {
		// Uses request code 1 and an empty Intent; flags passes straight through to
		// PendingIntent.getActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

}
