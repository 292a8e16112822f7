package com.velrerel.suns.doctor.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * WebView that enables JavaScript for its chrome client and registers a
 * JavaScript interface before loading content.
 */
public class VideoEnabledWebView extends WebView {

	/**
	 * Guards addJsInterface so the interface is registered at most once for each instance.
	 */
	private boolean jsInterfaceAdded = false;
	private VideoChromeClient videoChromeClient;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adds the JavaScript interface to the WebView, only once.
	 */
	private void addJsInterface() {
		System.out.println(jsInterfaceAdded);
		if (!jsInterfaceAdded) {
			// Every load method calls this first, so the interface is registered before the first
			// page of any kind is loaded.
			addJavascriptInterface(new JsInterface(this),
					"_VideoEnabledWebView");
			jsInterfaceAdded = true;
		}
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		addJsInterface();
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		addJsInterface();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
		addJsInterface();
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		addJsInterface();
		super.loadUrl(url, additionalHttpHeaders);
	}

	/**
	 * Enables JavaScript and keeps the client if it is a VideoChromeClient.
	 * 
	 * @param client
	 *            chrome client
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// JavaScript is turned on for any client passed in, including null.
		getSettings().setJavaScriptEnabled(true);

		// Other client types are still installed but not stored, so videoChromeClient keeps the
		// last VideoChromeClient that was set.
		if (client instanceof VideoChromeClient) {
			this.videoChromeClient = (VideoChromeClient) client;
		}

		super.setWebChromeClient(client);
	}

}
