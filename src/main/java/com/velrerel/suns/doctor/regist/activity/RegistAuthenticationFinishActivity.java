/*
 * Final step of a registration authentication flow. It reads a string map and a file map from the
 * launching intent, and the next button shows a loading dialog. When the HTTP callback delivers a
 * result, the dialog is dismissed and the "code" key is read. A code of "1" is passed through
 * mHandler to show(), which shows a toast and a confirmation dialog that closes the screen.
 * Analytics page tracking brackets onResume and onPause.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageItem;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RegistAuthenticationFinishActivity extends BaseActivity implements HttpUtils.CallBack{
	private ImageButton ibtnBack;
    private Button  btnNext;

    private String department_phone;
    private String cart_id;
    private String user_name;
    private Dialog loadingDialog;// 正在加载提示框
	@SuppressWarnings("unused")
	private HashMap<String, String> map;
    private HashMap<String, File> files;
    private ArrayList<ImageItem> arrayList;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Both extras are read as serialized HashMaps with unchecked casts, so a wrong type
	        // under these keys only fails when the value is used; a missing extra leaves the field
	        // null.
	        map=(HashMap<String, String>) getIntent().getSerializableExtra("map");
	        files=(HashMap<String, File>) getIntent().getSerializableExtra("files");
	 }
	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the analytics library
		// can pair start and end.
		MobclickAgent.onPageStart("RegistAuthenticationFinishActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistAuthenticationFinishActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.regis_authentication_finish_ibtn_back:
			finish();
			break;
		case R.id.regis_anthentication_finish_btn_next:
			// A fresh dialog is created on each tap and kept in loadingDialog so onRequestComplete
			// can dismiss it later.
			loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交数据...");
			loadingDialog.show();
			break;
		}
		
	}

	@Override
	public void iniView() {
		ibtnBack = (ImageButton)findViewById(R.id.regis_authentication_finish_ibtn_back);
		btnNext=(Button) findViewById(R.id.regis_anthentication_finish_btn_next);
	}

	@Override
	public void initListener() {
		ibtnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}
	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_regist_authentication_finish_activity;
	}
	@Override
	public void onRequestComplete(String result) {
		// Dismissing first closes the dialog on both the success path and the parse-failure path.
		loadingDialog.dismiss();
		String value;
		try {
			value = JsonUtils.getValueForKey(result, "code");
		}
		catch (Exception e){
			showInfo("连接服务器失败");
			return;
		}
		// Only "1" triggers the confirmation; other codes end here with no feedback.
		if(value.equals("1")){
			// Posting to mHandler runs show() on the handler's thread, which is the main thread
			// because the field is created along with the activity.
			mHandler.sendEmptyMessage(0);
		}
		
	}
	 private Handler mHandler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0: {
	                	show();
	                }
	                break;

	            }
	        }
	    };
    /**
     * The same text is shown twice, first as a toast and then as a modal dialog; confirming
     * dismisses the dialog and finishes the activity.
     */
    public void show(){
    	showInfo("审核中,请耐心等待...");
        String message = "审核中,请耐心等待...";
         //dialog参数设置
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		//设置提示的标题 
		builder.setTitle("提示"); 
		//设置要显示的信息 
		builder.setMessage(message); 
		//设置确定按钮 
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		//显示出该对话框 
		builder.create().show();
    }

	/**
	 * Wrapping the toast in runOnUiThread makes this method callable from any thread, such as the
	 * request callback.
	 */
	private void showInfo(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getCurrentContext(), msg, Toast.LENGTH_SHORT
				).show();;
			}
		});
	}
}
