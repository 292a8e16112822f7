/*
 * Opens a web page for a BannerInfo passed as the "advertInfo" serializable extra. It shows the
 * banner's title in the title bar and loads its url in a WebView; the back icon closes the screen.
 */
package com.velrerel.suns.doctor.main.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.bean.BannerInfo;

/**
 * 网页: 显示 "advertInfo" (BannerInfo) 的标题和网址
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_web_view;
	}

	@Override
	public void initView() {
		// The extra must be present; without it advertInfo is null and the next line throws
		// NullPointerException.
		BannerInfo advertInfo = (BannerInfo) getIntent().getSerializableExtra("advertInfo");
		((TextView) findView(R.id.tv_title_title)).setText(advertInfo.getTitle());
		findView(R.id.iv_title_back).setOnClickListener(this);
		webView = findView(R.id.web_view);
		// A plain WebViewClient keeps links opened inside this WebView instead of handing them to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(advertInfo.getUrl());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_back) {
			finish();
		}
	}
}
