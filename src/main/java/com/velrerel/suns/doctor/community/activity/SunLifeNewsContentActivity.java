/*
 * Shows one article. The id from the Intent is sent to the article request. The first element of
 * the returned data array supplies the title, creation time and HTML body, and a Handler message
 * then runs updateContent to fill the text views and load the HTML into the WebView. A
 * WebChromeClient subclass drives a progress bar while the page renders, and response failures
 * appear as toasts posted through runOnUiThread.
 */
package com.velrerel.suns.doctor.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.community.control.RequestData;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SunLifeNewsContentActivity extends BaseActivity implements View.OnClickListener, HttpUtils.CallBack {

    private WebView sun_life_news_content;
    private ImageButton sun_life_news_item_content_btn_back;
    private String itemName;
    private String news_id;
    private Dialog loadingDialog;
    /**
     * Holds the raw "content" value from the reply; updateContent turns it into a string with
     * toString before loading it.
     */
    private Object newsContent;
    private TextView news_time_tv;
    private TextView news_title_tv;
    private String title;
    private String create_time;
    private TextView news_content_title_tv;
    /**
     * Created during field initialisation, so it is tied to the UI thread's looper. Any message it
     * receives runs updateContent on that thread, whichever thread sent it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateContent();
        }
    };
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView field must already be bound when super.onCreate returns, because it is used
        // right here. JavaScript is enabled and UTF-8 is set as the default text encoding for the
        // article HTML.
        sun_life_news_content.getSettings().setJavaScriptEnabled(true);
        sun_life_news_content.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.sun_life_news_item_content;
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SunLifeNewsContentActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SunLifeNewsContentActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void iniView() {
        pb = (ProgressBar) findViewById(R.id.pb);
        sun_life_news_item_content_btn_back = (ImageButton) findViewById(R.id.sun_life_news_item_content_btn_back);
        news_title_tv = (TextView) findViewById(R.id.news_title_tv);
        news_time_tv = (TextView) findViewById(R.id.news_time_tv);
        news_content_title_tv = (TextView) findViewById(R.id.news_content_title_tv);
        sun_life_news_content = (WebView) findViewById(R.id.sun_life_news_content);
    }

    @Override
    public void initData() {
        // The "id" extra is the only value passed to the request.
        news_id = getIntent().getStringExtra("id");
        itemName = getIntent().getStringExtra("item_name");
        // The dialog is dismissed at the start of onRequestComplete.
        loadingDialog = DialogUtils.createLoadingDialog(this, "加载中...");
        loadingDialog.show();
        RequestData.requestDataArticleList(this, news_id, this);
    }

    @Override
    public void initListener() {
        sun_life_news_item_content_btn_back.setOnClickListener(this);
        sun_life_news_content.setWebChromeClient(new WebProgress());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sun_life_news_item_content_btn_back:
                finish();
        }
    }

    @Override
    public void onRequestComplete(String result) {
        // Dismissed before parsing so the dialog also goes away when the reply is unreadable.
        loadingDialog.dismiss();
        String code = null;
        try {
            code = JsonUtils.getValueForKey(result, "code");
        } catch (Exception e) {
            showInfo("连接服务器失败");
            return;
        }
        // Only element 0 of the data array is read. Its three fields are kept in fields and
        // applied later on the UI thread.
        if (code.equals("1")) {
            String data = JsonUtils.getValueForKey(result, "data");
            ArrayList<JSONObject> articleArray = JsonUtils.getStringFromJsonArray(data);
            newsContent = JsonUtils.getValueForKey(articleArray.get(0), "content");
            title = JsonUtils.getValueForKey(articleArray.get(0), "title");
            create_time = JsonUtils.getValueForKey(articleArray.get(0), "create_time");
            // The message's content is ignored; its arrival alone triggers updateContent.
            mHandler.sendEmptyMessage(0);
        } else {
            showInfo("获取数据失败");
        }
    }

    public void updateContent() {
        news_title_tv.setText(title);
        // create_time goes through TimeHelper with a pattern that shows year, month, day, hour and
        // minute.
        news_time_tv.setText(TimeHelper.getTimeForInt("yyyy年MM月dd日 HH:mm", create_time));
        // The charset is given inside the MIME type and the encoding argument is null, so the HTML
        // string is passed as plain data, not base64.
        sun_life_news_content.loadData(newsContent.toString(), "text/html;charset=utf-8", null);
    }

    /**
     * Wraps the toast in runOnUiThread so it can be called from the request callback.
     */
    private void showInfo(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SunLifeNewsContentActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    class WebProgress extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it and sets its level, so it
            // reappears when a new load starts.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
