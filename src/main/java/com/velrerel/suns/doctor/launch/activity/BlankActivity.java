/*
 * Entry activity that routes once and then finishes. In onCreate it turns off automatic
 * activity-duration tracking and enables encryption in the analytics SDK, then requests constant
 * data. When the db_version_code resource exceeds the stored DbVersionCode, it copies the bundled
 * raw database to the app's database path and stores the new version. It then opens
 * WelcomeActivity, passing enter_version_code, when that resource exceeds the stored
 * EnterVersionCode, and SplashActivity otherwise. This class writes DbVersionCode and only reads
 * EnterVersionCode.
 */
package com.velrerel.suns.doctor.launch.activity;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.base.BaseRequestData;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 	空白activity
 *	@Description 跳转到 splashActivity 和 welcomeActivity 
 */
public class BlankActivity extends Activity {
	/**
	 * Filled by isUpdateDb and written to preferences after the copy, so isUpdateDb must run
	 * before that write.
	 */
	private float floatDbVersionCode;
	/**
	 * Filled by isFirstEnter and forwarded as the EnterVersionCode extra, so isFirstEnter must run
	 * before the map is built.
	 */
	private String strEnterVersionCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);
		
		//请求定义的常量数据
		BaseRequestData.requestDataOfKey(BlankActivity.this, null);
		
		//是否需要更新数据库
		if(isUpdateDb()){
        	copyDataBase();
            // Storing the new version means a later launch with the same resource value skips the
            // copy.
            SPUtils.setFloatValue(BlankActivity.this,"DbVersionCode",floatDbVersionCode);
        }
        
        
		if(isFirstEnter()){
	        HashMap<String,String> hashTrans = new HashMap<String,String>();
	        hashTrans.put("EnterVersionCode",strEnterVersionCode);
	        
	        ActivityHelper.gotoNextActivity(BlankActivity.this, WelcomeActivity.class, hashTrans);
	        // Finishing keeps the back button from returning to this blank screen.
	        BlankActivity.this.finish();
		}else{
			ActivityHelper.gotoNextActivity(BlankActivity.this, SplashActivity.class, null);
			BlankActivity.this.finish();
		}
	}
	
	 public void onResume() {
	        super.onResume();
	        MobclickAgent.onPageStart("BlankActivity"); //统计页面
	        MobclickAgent.onResume(this) ;         //统计时长

	    }
	    
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("BlankActivity"); 
	        MobclickAgent.onPause(this);
	    }
	
	/**判断第一次进入安装*/
	private boolean isFirstEnter(){
		float floatEnterVersionCode = 0;
		
		strEnterVersionCode = getResources().getString(R.string.enter_version_code);
       
        try {
        	// An unparsable resource leaves the value at 0, which is never greater than a stored
        	// value of 0 or more, so the app goes to SplashActivity.
        	floatEnterVersionCode = Float.parseFloat(strEnterVersionCode);
        }catch(Exception exception){
        	exception.printStackTrace();
        }
        
        float lastEnterVersionCode = SPUtils.getFloatValue(getApplicationContext(),"EnterVersionCode");
		
		// Strictly greater: resource "2" against a stored 1 returns true, while equal values
		// return false.
		if(floatEnterVersionCode > lastEnterVersionCode){
			return true;
		}
		return false;
	}
	
	 /**判断是否需要升级数据库*/  
    private boolean isUpdateDb(){
    	// Reset to 0 so that a parse failure compares as 0 instead of keeping an earlier value.
    	floatDbVersionCode = 0;
    	
    	String strDbVersionCode = getResources().getString(R.string.db_version_code);

        try {
        	floatDbVersionCode = Float.parseFloat(strDbVersionCode);
        }catch(Exception exception){
        	exception.printStackTrace();
        }
        
        float lastDbVersionCode = SPUtils.getFloatValue(getApplicationContext(),"DbVersionCode");
        
        // For example, resource "3" against a stored 2 triggers the copy, and "3" against a stored
        // 3 does not.
        if(floatDbVersionCode > lastDbVersionCode){
        	return true;
        }else{
			return false;
		}
        
    }
    
    /**把数据库复制到文件夹*/
    private void copyDataBase(){
            InputStream is = getResources().openRawResource(R.raw.suns);
            // On a fresh install the databases directory may not exist yet, which is why the
            // parent is created first.
            File file = getDatabasePath("suns.db"); 
            File parentFile = file.getParentFile();
            
            if (!parentFile.exists()) { 
            		parentFile.mkdirs(); 
            }

            FileOutputStream fos = null;
 
            try {
                // Opening without append mode overwrites any existing suns.db.
                fos = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int length = -1;
                while((length = is.read(buf)) != -1){
                        // Only the number of bytes actually read is written, so the final partial
                        // 4096-byte chunk is not padded.
                        fos.write(buf, 0, length);
                }
            } catch (Exception e) {
                    e.printStackTrace();
            }finally{
            	// Each stream is closed in its own try, so a failure closing one still lets the
            	// other close.
            	if(is != null){
            		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
            	
            	if(fos != null){
            		try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
            }  
    }  
}
