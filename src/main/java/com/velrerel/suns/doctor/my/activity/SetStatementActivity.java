/*
 * Shows the user notice text in a WebView. initData opens a loading dialog and requests the
 * statement with this activity as the callback. onRequestComplete closes the dialog and checks the
 * response code. On "1" it parses the data array and loads each entry's converted content into the
 * WebView.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.StringHelper;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置--用户须知
 */
public class SetStatementActivity extends BaseActivity implements HttpUtils.CallBack {
	private ImageButton ibtn_back;
	private WebView statement_webv_my_set;
	private Dialog loadingDialog;
	private String content;
	/**
	 * Holds the parsed entries of the response's data array; each entry is read for its "id" and
	 * "content" fields.
	 */
	private ArrayList<JSONObject> jsonArray;
	private String id;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetStatementActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetStatementActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_my_statement_ibtn_back:
			finish();
			break;
		}
	}

	@Override
	public void iniView() {
		ibtn_back = (ImageButton) this
				.findViewById(R.id.set_my_statement_ibtn_back);
		statement_webv_my_set = (WebView) this
				.findViewById(R.id.statement_webv_my_set);
	}

	@Override
	public void initListener() {
		ibtn_back.setOnClickListener(this);
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.my_set_my_statement;
	}

	@Override
	public void initData() {
		loadingDialog = DialogUtils.createLoadingDialog(this, "加载中...");
		loadingDialog.show();
		// The response is delivered to onRequestComplete, because this activity is passed as the
		// callback.
		RequestData.requestDateGetStatement(context,this);
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}
	
	@Override
	public void onRequestComplete(String result) {
		loadingDialog.dismiss();
		String code;
		try {
			// If the code field cannot be read, a connection-failure toast is shown and nothing is
			// loaded.
			code = JsonUtils.getValueForKey(result, "code");
		} catch (Exception e) {
			Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any code other than "1" leaves the WebView empty, with the dialog already dismissed.
		if (code.equals("1")) {
			String data = JsonUtils.getValueForKey(result, "data");
			jsonArray = JsonUtils.getStringFromJsonArray(data);
			for (int i = 0; i < jsonArray.size(); i++) {
				try {
					id = jsonArray.get(i).getString("id");
					content = jsonArray.get(i).getString("content");
					// The content goes through StringHelper.htmlString2String before it is handed
					// to the WebView.
					content = StringHelper.htmlString2String(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// loadData runs once per entry, so the WebView ends up showing the last entry's
				// content. If getString throws for an entry, content still holds the value from
				// the previous entry when it is loaded.
				statement_webv_my_set.loadData(content, "text/html;charset=utf-8", null);
				
			}		
		}
	}
	
}
