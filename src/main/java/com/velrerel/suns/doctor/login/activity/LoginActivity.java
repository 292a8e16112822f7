/*
 * Handles phone-and-password login in two stages. A click validates the fields, shows a loading
 * dialog and sends the server request with LoginCallBack as the callback. On code "1" the user
 * data is saved and a LOAD_HX_DATA message is posted to mHandler, which runs loadHXData to log
 * into the Easemob chat service and then opens MainActivity. Other result codes show a toast or,
 * for code "5", send the user on to finish their profile. userName, pwd, userInfo and
 * loadingDialog are set on the click and read later by the callbacks, so they carry state from one
 * stage to the next.
 */
package com.velrerel.suns.doctor.login.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.login.control.RequestLoaginData;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSelectTypeActivity;
import com.velrerel.suns.doctor.regist.activity.RegistSetInfoActivity;
import com.velrerel.suns.doctor.regist.helper.DataBaseDao;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

	private TextView tvRegist; // 注册按钮
	private TextView tvForgetPwd; // 忘记密码
	private Button btnLogin;
	private EditText phone_number_et_login;
	private EditText pwd_et_login;

	/**
	 * Captured when the login button is clicked and read again by loadHXData; a later click
	 * overwrites them before earlier callbacks finish.
	 */
	private String userName;
	private String pwd;
	private UserInfo userInfo;
	/**
	 * Created for each login attempt; every outcome path in the callbacks dismisses it.
	 */
	private Dialog loadingDialog;

	private static final int LOAD_HX_DATA = 1001;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_HX_DATA:
				loadHXData();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDoubleClickExit = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void iniView() {
		tvRegist = (TextView) findViewById(R.id.login_page_tv_regist);
		tvForgetPwd = (TextView) findViewById(R.id.login_page_tv_forgot_pwd);
		btnLogin = (Button) findViewById(R.id.login_page_btn_login);

		phone_number_et_login = (EditText) findViewById(R.id.phone_number_et_login);
		pwd_et_login = (EditText) findViewById(R.id.pwd_et_login);
	}

	@Override
	public void initListener() {
		tvRegist.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_page_btn_login:
			userName = phone_number_et_login.getText().toString();
			pwd = pwd_et_login.getText().toString();
			// isValidate shows its own toast when a field is empty, so a false result needs no
			// further message.
			if (isValidate(userName, pwd)){
				loadingDialog = DialogUtils.createLoadingDialog(getCurrentContext(), "登录中，请稍候...");
				loadingDialog.show();
				RequestLoaginData.requestDataLogin(this, userName, pwd, new LoginCallBack());
			}
			break;
		case R.id.login_page_tv_regist:
			ActivityHelper.gotoNextActivity(context,RegistSelectTypeActivity.class,null);
			break;
		case R.id.login_page_tv_forgot_pwd:
			ActivityHelper.gotoNextActivity(context,LoginForgetPassActivity.class,null);
			break;
		}
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.login_activity;
	}

	@Override
	public void initData() {
		// Prefills the fields from the credentials that loadHXData stores in SunsApplication after
		// a successful chat login.
		phone_number_et_login.setText(SunsApplication.getInstance().getUserName());
		pwd_et_login.setText(SunsApplication.getInstance().getPassword());
	}

	@Override
	public Context getCurrentContext() {
		return this;
	}

	class LoginCallBack implements HttpUtils.CallBack {
		private String resultCode;

		@Override
		public void onRequestComplete(String result) {
			try {
				// A response that cannot be parsed ends here, and the early return is needed
				// because resultCode would otherwise be dereferenced while still null.
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				loadingDialog.dismiss();
				showMsg("访问服务器失败！");
				return;
			}
			if (resultCode.equals("1")) {
				String data = JsonUtils.getValueForKey(result, "data");
				DataBaseDao dao=new DataBaseDao(LoginActivity.this);
				userInfo=new UserInfo(data, dao);
				DataHelper.saveUserInfo(LoginActivity.this, userInfo);
				// Saving the user info happens before the chat login, so it is stored even if the
				// chat login later fails.
				mHandler.sendEmptyMessage(LOAD_HX_DATA);
			} else {
				loadingDialog.dismiss();
				if (resultCode.equals("2")) {
					showMsg("不存在该用户！");
				}else if(resultCode.equals("3")) {
    	    		showMsg("手机号码错误！");
    	    	}else if (resultCode.equals("5")) {
    	    		// Code "5" returns the user data. If every profile field is filled, the user
    	    		// is told to wait for review; otherwise the profile is incomplete. For
    	    		// example, a hospital id of "0" counts as missing, so the user is sent on to
    	    		// RegistSetInfoActivity with userInfo to complete the profile.
    	    		String data = JsonUtils.getValueForKey(result, "data");
    				DataBaseDao dao=new DataBaseDao(LoginActivity.this);
    				userInfo=new UserInfo(data, dao);
    				if (userInfo!=null) {
						if (!TextUtils.isEmpty(userInfo.getUser_name())&&
								userInfo.getHospitalInfo()!=null&&!TextUtils.isEmpty(userInfo.getHospitalInfo().getId())&&!userInfo.getHospitalInfo().getId().equals("0")&&
								userInfo.getDepartmentInfo()!=null&& !TextUtils.isEmpty(userInfo.getDepartmentInfo().getId())&&!userInfo.getDepartmentInfo().getId().equals("0")&&
								!TextUtils.isEmpty(userInfo.getDepartment_phone())&&userInfo.getPositionInfo()!=null&&
								!TextUtils.isEmpty(userInfo.getPositionInfo().getId())&&!userInfo.getPositionInfo().getId().equals("0")) {
							showMsg("尚未通过审核，请耐心等待！");
						} else {
							Bundle bd=new Bundle();
							bd.putSerializable("userInfo", userInfo);
    	    				// The login screen is finished so that backing out of the profile form
    	    				// does not return to it.
    	    				ActivityHelper.gotoNextActivitySerializable(context, RegistSetInfoActivity.class, bd);
    	    				finish();
						}
					}
				}else if(resultCode.equals("6")){
    	    		showMsg("用户名或密码错误！");
    	    	} else {
					showMsg("登录失败！");
				}
			}
		}
	}

	/**
	 * Returns true only when both strings are non-empty, and checks the name first so only one
	 * toast appears. A whitespace-only value still passes.
	 */
	public boolean isValidate(String name, String pwd){
		boolean flag = false;
		if (name.equals("")){
			Toast.makeText(getCurrentContext(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
		}else if (pwd.equals("")){
			Toast.makeText(getCurrentContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	private void loadHXData(){
		// The chat account id is the entered phone number with a "d" prefix (for example "123"
		// becomes "d123"), and the chat password is the MD5 of the entered password.
		EMChatManager.getInstance().login(String.format("d%s",userName),MD5.getMd5String(pwd), new EMCallBack() {
			
			@Override
			public void onSuccess() {
				System.out.println("========onSuccess");
				loadingDialog.dismiss();
				// The credentials are stored for the next prefill only on this path. All
				// conversations are loaded before MainActivity opens.
				SunsApplication.getInstance().setUserName(userName);
				SunsApplication.getInstance().setPassword(pwd);
				EMChatManager.getInstance().loadAllConversations();
				ActivityHelper.gotoNextActivity(LoginActivity.this, MainActivity.class, null);
				finish();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				loadingDialog.dismiss();
				System.out.println("========onProgress");
			}
			
			@Override
			public void onError(int code, String message) {
				System.out.println("========onError");
				loadingDialog.dismiss();
				// A failed chat login still enters MainActivity and closes this screen; only the
				// toast reports the failure.
				ActivityHelper.gotoNextActivity(LoginActivity.this, MainActivity.class, null);
				finish();
				
				runOnUiThread(new Runnable() {
					public void run() {
						showMsg("登陆聊天系统失败");
					}
				});
			}
		});
		
	}

	/**
	 * Posts the toast to the UI thread so that callbacks running on other threads can call it.
	 */
	private void showMsg(final String msg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
