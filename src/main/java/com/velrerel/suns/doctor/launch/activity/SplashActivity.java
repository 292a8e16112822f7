/*
 * Splash screen that holds for about three seconds and then opens LoginActivity or MainActivity.
 * With no saved account or password, it schedules the login screen for three seconds later.
 * Otherwise it loads chat conversations and sends a login request. LoginCallBack then picks
 * MainActivity when the response code is "1", saving the UserInfo, and LoginActivity in every
 * other case, waiting only for whatever remains of the three seconds. excuteOnTime's Timer thread
 * posts to mHandler, which navigates on the main thread to the class chosen in nextActivityClass.
 */
package com.velrerel.suns.doctor.launch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.login.control.RequestLoaginData;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.regist.helper.DataBaseDao;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页
 */
public class SplashActivity extends Activity {
    /**
     * Must be set before excuteOnTime is called, because the handler reads it when the message
     * arrives.
     */
    private Class<?> nextActivityClass;
    /**
     * Recorded just before the login request; the callback subtracts it to find how long the
     * request took.
     */
    private long startTime;


    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * Handler binds to the main Looper and the navigation runs there rather than on the Timer
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	ActivityHelper.gotoNextActivity(SplashActivity.this, nextActivityClass, null);
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // 如果用户名或密码为空，进入登录界面
        SunsApplication app=SunsApplication.getInstance();
        String UserAccount = app.getUserName();
        String UserPassword = app.getPassword(); 
       
        
		if (TextUtils.isEmpty(UserAccount) || TextUtils.isEmpty(UserPassword)) {
            nextActivityClass=LoginActivity.class;
            excuteOnTime(3*1000);
            return;
        }
        
        
        
        // 如果用户名密码都存在，先加载环信会话，再登录我们自己的服务器

        try {
            // Any exception from loading conversations is ignored, so the login request still goes
            // out.
            EMChatManager.getInstance().loadAllConversations();  //初始化消息
        } catch (Exception e) {
        }
        startTime = System.currentTimeMillis();
        RequestLoaginData.requestDataLogin(SplashActivity.this,UserAccount,UserPassword,new LoginCallBack());
       
    }
    

    
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity"); //统计页面
        MobclickAgent.onResume(this) ;         //统计时长

    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity"); 
        MobclickAgent.onPause(this);
    }
	
	/**
	 * runOnUiThread lets the callback show a toast whichever thread it runs on.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private class LoginCallBack implements HttpUtils.CallBack {

		@Override
		public void onRequestComplete(String result) {
	        
			long endTime=System.currentTimeMillis();
	        // This keeps the total splash time near three seconds: a reply after 1200 ms waits
	        // another 1800 ms, and a reply after 3500 ms waits 0.
	        long useTime = endTime - startTime;
	        long excuteTime = 3*1000;
	        if(useTime >= 3*1000)
	        	excuteTime = 0;
	        else
	        	excuteTime -= useTime;
	        
			String code ;
			
			try {
				// A response that cannot be parsed is treated as a failed connection and leads to
				// the login screen after the remaining delay.
				code = JsonUtils.getValueForKey(result, "code");
				
			} catch (Exception e) {
				nextActivityClass=LoginActivity.class;
		        excuteOnTime(excuteTime);
				showMsg("连接服务器失败");
				return;
			}

			// Only the code "1" counts as success; any other code goes to LoginActivity.
			if (code.equals("1")) {
				// url登录成功
				String UserInfoJson = JsonUtils .getValueForKey(result, "data");
				DataBaseDao db = new DataBaseDao(SplashActivity.this);
				// The UserInfo is built from the "data" JSON and a DataBaseDao, then saved so
				// UserHelper.getUserInfo can read it later.
				UserInfo userInfo = new UserInfo(UserInfoJson,db);
				// 保存用户信息
				DataHelper.saveUserInfo(SplashActivity.this, userInfo);
				nextActivityClass=MainActivity.class;
			}else{
				nextActivityClass=LoginActivity.class;
			}
	        excuteOnTime(excuteTime);
		}
	}
	
	/** 定时器 */
	private void excuteOnTime(long time){ 
		// Each call creates its own Timer, whose task fires once after the given number of
		// milliseconds.
		Timer timer = new Timer(); 
		TimerTask task = new TimerTask(){    
		    public void run() { 
		    	mHandler.sendEmptyMessage(0);
		    }    
		}; 
		timer.schedule(task, time);		 	
	}
	
}
