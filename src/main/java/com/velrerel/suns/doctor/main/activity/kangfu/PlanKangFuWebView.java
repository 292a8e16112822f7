/*
 * Shows an official rehabilitation plan as a web page loaded from the URL of the KangFuPlanModel
 * in the Intent extras. The views and the model are looked up in initView and initData. onCreate
 * then configures the WebView with JavaScript, zoom, and chrome and page clients, and loads the
 * page. The hardware back key steps back through the page history before it leaves the screen.
 */
package com.velrerel.suns.doctor.main.activity.kangfu;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.main.entity.KangFuPlanModel;

public class PlanKangFuWebView extends BaseActivity {
	private TextView titleView;
	private ImageView backButton;
	private WebView webView;
	private KangFuPlanModel planModel;
	ProgressBar progressBar;

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.title_title_text);
		backButton = (ImageView) findViewById(R.id.title_back_image);
		backButton.setOnClickListener(this);
	}

	@Override
	public void initView() {
		initTitleBar();
		webView = (WebView) findViewById(R.id.plan_kangfu_webview_activity_web_view);
		progressBar = (ProgressBar) this.findViewById(R.id.webivew_activity_process_bar);
	}

	@Override
	public void initData() {
		// Expects a KangFuPlanModel under this key; onCreate later dereferences it for the URL.
		planModel = (KangFuPlanModel) getIntent().getExtras().get("kangFuPlanModle");
		titleView.setText("官方康复计划");
	}

	@Override
	public void initListener() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_plan_kangfu_webview;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_image:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// webView and planModel are only assigned in initView and initData, so both must have run
		// by the time super.onCreate returns.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new PlanKangFuChromeClient(this));
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(planModel.getUrl());
		webView.setWebChromeClient(new PlanKangFuChromeClient(this));
		webView.setWebViewClient(new PlanKangFuWebViewClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; the default back handling runs only when there is
		// no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onKeyDown(keyCode, event);
			}
		}
		// Returns true for every key code, so all key presses are reported as handled.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PlanKangFuWebView");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PlanKangFuWebView");
		MobclickAgent.onResume(this);
	}

}
