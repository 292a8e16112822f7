/*
 * Loads the page named by the "url" extra into a web view and offers sharing of that URL through a
 * popup grid at the bottom of the screen. initViews finds the views and inflates the popup layout,
 * initData fills shareContent from the intent and starts loading the page, and bindListeners wires
 * the clicks. initData and bindListeners both use views that initViews sets. Sharing goes to QQ,
 * to Weibo, or through PayHelper. Weibo results come back through onResponse, and results of the
 * Weibo sign-in step come back through onActivityResult.
 */
package com.velrerel.suns.doctor.share;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.velrerel.a.QqShareHelper;
import com.velrerel.b.WeiboShareHelper;
import com.velrerel.c.PayHelper;
import com.velrerel.c.ShareContent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.community.view.VideoEnabledWebView;
import com.velrerel.suns.doctor.utils.AppUtils;
import com.velrerel.suns.doctor.utils.FilePathUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareWebActivity extends BaseActivity implements IWeiboHandler.Response{

	private VideoEnabledWebView webView;

	private ImageView backButton;
	private ImageView shareButton;
	private ImageView infoButton;
	private TextView titleView;
	private Button actionButton;
    private View popupView;
    PopupWindow sharePopup;
    ProgressBar progressBar;
	private GridView shareGrid;
	private View cancelView;
	private ShareContent shareContent;
	private ShareGridAdapter shareAdapter;
	private SsoHandler ssoHandler;
    private IWeiboShareAPI weiboApi;
	private Handler handler = new ShareHandler(this);
	/**
	 * Replaced in initData by the "url" extra, which may be null.
	 */
	String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        weiboApi = WeiboShareHelper.createWeiboApi(context);
        // A saved state means the activity was recreated, so a pending Weibo result in the intent
        // is handled.
        if(savedInstanceState!= null)
            weiboApi.handleWeiboResponse(getIntent(), this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initViews() {
		backButton = (ImageView) findView(R.id.faq_back);
		shareButton = (ImageView) findView(R.id.action_share_iv);
		infoButton = (ImageView) findView(R.id.action_info_iv);
		titleView = (TextView) findView(R.id.faq_title_tv);
        progressBar = (ProgressBar) findView(R.id.progressBar);
		webView = (VideoEnabledWebView) findView(R.id.faq_web);
		actionButton = (Button) findView(R.id.faq_ask_btn);
        // Inflated once and reused by every popup that showSharePopup creates.
        popupView = getLayoutInflater().inflate(R.layout.share_list, null);
        shareGrid = (GridView) popupView.findViewById(R.id.shareGridView);
		cancelView = popupView.findViewById(R.id.cancel);
	}

	@Override
	public void initData() {
		shareAdapter = new ShareGridAdapter(getContext());
		shareGrid.setAdapter(shareAdapter);
		shareContent = new ShareContent();
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("name");
		String source = getIntent().getStringExtra("from");
		shareContent.setUrl(url);
		// Only the "drug" source gets a title and a summary built around the name. Other sources
		// share just the URL.
		if ("drug".equals(source)) {
			shareContent.setTitle(title);
			shareContent.setSummary("包含" + title + "的用法用量，适用症，不良反应以及禁忌等信息！");
			infoButton.setVisibility(View.GONE);
		}
		titleView.setText(title);
		// An empty or missing URL leaves the web view blank.
		if (!StringUtils.isEmpty(url)) {
			loadPage(url);
		}
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		shareGrid.setOnItemClickListener(gridItemClickListener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_faq_web;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler is set only when shareToWeibo started a sign-in, so other results are ignored
		// here; exceptions are printed and dropped.
		if (ssoHandler != null) {
			try {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.faq_back:
			finish();
			break;
		case R.id.action_share_iv:
			showSharePopup();
			break;
		case R.id.cancel:
			// The cancel view lives inside the popup, so it can only be clicked while sharePopup
			// exists.
			sharePopup.dismiss();
			break;
		}
	}
	
	private void shareToPlatform(int type) {
		shareContent.setType(type);
		// The logo is decoded again for every share.
		shareContent.setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.app_share_logo));
		PayHelper.share(context, shareContent);
		sharePopup.dismiss();
	}

	private void loadPage(String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		ShareWebChromeClient chromeClient = new ShareWebChromeClient(
				ShareWebActivity.this, webView);
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(url);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
	}

	public static void copyToClipboard(String paramString, Context context) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setText(paramString.trim());
	}

    private void showSharePopup() {
        sharePopup = new PopupWindow(context);
        sharePopup.setContentView(popupView);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable means the back key and touches outside close the popup. The empty
        // BitmapDrawable below gives the window the background that outside-touch dismissal needs
        // on older Android versions.
        sharePopup.setFocusable(true);
        sharePopup.setTouchable(true);
        sharePopup.setTouchInterceptor(new PopupTouchInterceptor(ShareWebActivity.this));
        sharePopup.setOnDismissListener(new PopupDismissListener(ShareWebActivity.this));
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.showAtLocation(shareButton, Gravity.BOTTOM, 0, 0);
        // Dims the activity to 70% while the popup shows.
        setWindowAlpha(0.7f);
    }

    File imageFile;
    private IUiListener qqListener = new QqShareListener(this);
    final void shareToQq() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());
        params.putString("summary", shareContent.getSummary());
        // Adds "/type/1" to the shared link, as the sign-in share in shareToWeibo also does.
        params.putString("targetUrl", shareContent.getUrl() + "/type/1");
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageFile = FilePathUtils.saveResourceAsFile(this, R.drawable.app_share_logo);
        // If saving the logo fails, the image list is sent empty.
        if (null != imageFile)
            imageUrls.add(imageFile.getAbsolutePath());
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", AppUtils.getAppName(context));
        QqShareHelper.doShare(params, this, qqListener);
    }

    final void shareToWeibo() {
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_logo);
        if(weiboApi.isWeiboAppInstalled()) {
            // Weibo apps with a support API of 10351 or higher get the full shareContent. Older
            // apps get a plain web-page share.
            if(weiboApi.getWeiboAppSupportAPI()>=10351) {
                WeiboShareHelper.shareToWeiboApp(this,shareContent,thumb);
            }else{
                WeiboShareHelper.shareWebPage(this, shareContent.getTitle(), shareContent.getSummary(), shareContent.getUrl(), thumb);
            }
        }
        else{
            // With no Weibo app, a sign-in runs first; the returned handler is kept for
            // onActivityResult.
            ssoHandler = WeiboShareHelper.authorizeAndShare(this, shareContent.getUrl() + "/type/1", thumb, handler, new WeiboShareCallback(this));
        }
    }
    private AdapterView.OnItemClickListener gridItemClickListener = new GridItemClickListener(this);

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Error codes other than these three show no toast.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                showToast("分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                showToast("取消分享");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                showToast("分享失败，请稍后再试");
                break;
        }
    }
}
