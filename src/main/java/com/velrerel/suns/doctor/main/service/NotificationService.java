/*
 * Bound service shaped like the chat-state service. onCreate builds a GrabBinder that onBind
 * returns. broadcastGrab sends an ACTION_GRAB broadcast with a "flag" extra through the Context
 * given to setContext. startGrabPolling has an empty body.
 */
package com.velrerel.suns.doctor.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通知服务，当前不进行轮询。
 */
public class NotificationService extends Service {


	private Context context;
	private Handler handler = new GrabHandler(this);
	private GrabBinder binder;
	private TimerTask pollTask;
	private Timer timer;
	
	/**
	 * context is null until setContext is called, so it must be set before this method is used.
	 */
	private void broadcastGrab(int s) {
		Intent intent = new Intent();
		intent.putExtra("flag", s);
		intent.setAction("ACTION_GRAB");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 轮询未启用，此处为空实现
	 */
	public void startGrabPolling() {

	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new GrabBinder(this);
	}

	@Override
	public void onDestroy() {
		try {
			// When pollTask and timer are null, the cancel call throws. The catch prints the
			// exception so super.onDestroy still runs.
			pollTask.cancel();
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	

	
}
