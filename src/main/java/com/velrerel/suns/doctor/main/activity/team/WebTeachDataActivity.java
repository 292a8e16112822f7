/*
 * Displays teaching material in a web view. The title and a ChapterInfo come from the Intent, and
 * the chapter's URL is loaded with JavaScript and zoom enabled. The back key steps back through
 * the web history before falling back to the default handling. Pause and resume are passed on to
 * the web view by reflection, next to MobclickAgent page tracking.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.community.model.ChapterInfo;
import com.velrerel.suns.doctor.community.view.VideoEnabledWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 教材Activity
 */
public class WebTeachDataActivity extends BaseActivity {

	private TextView titleView; // 标题
	private VideoEnabledWebView webView; // Web视图
	ProgressBar progressBar;  // 进度条
	private ChapterInfo teachData; // 教材信息
	private ImageView backButton; // 后退按钮

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_title_back);
		titleView = (TextView) findViewById(R.id.login_header_txt);
		webView = (VideoEnabledWebView) findViewById(R.id.wv_teach_data);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);

	}

	@Override
	public void initData() {
		String title = getIntent().getStringExtra("title_name");
		titleView.setText(title);
		// The extra under "info" must be a ChapterInfo; without it teachData is null and the
		// loadUrl call below throws.
		teachData = (ChapterInfo) getIntent().getSerializableExtra("info");

		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		 webView.setWebChromeClient(new TeachChromeClient(this ,
		 webView));
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(teachData.getUrl()); // 加载URL地址
		// 设置Web视图
		webView.setWebViewClient(new TeachWebViewClient(this));
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_teach_web_view;
	}

	@Override
	public Context getActivityContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		webView.reload();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button on the WebView
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back pops the web history when there is one and otherwise uses the default handling.
			// The method returns true for every key code, so each key-down event is treated as
			// consumed here.
			if (webView.canGoBack()) {
				webView.goBack();

			} else {
				// Let the system handle the back button
				super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	private void resumeWebView() {
		try {
			// Looks up the public no-argument onResume on the web view's runtime class and invokes
			// it. Any lookup or invocation failure is only printed, so the activity's own resume
			// continues.
			Method onResume = webView.getClass().getMethod("onResume");
			onResume.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void pauseWebView() {
		try {
			// Mirrors resumeWebView for onPause, with the same print-only failure handling.
			Method onPause = webView.getClass().getMethod("onPause");
			onPause.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// The web view is paused before super.onPause, just as onResume resumes it before
		// super.onResume.
		pauseWebView();
		super.onPause();
		MobclickAgent.onPageEnd("WebTeachDataActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		resumeWebView();
		super.onResume();
		MobclickAgent.onPageStart("WebTeachDataActivity");
		MobclickAgent.onResume(this);
	}
}
