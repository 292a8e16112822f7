/*
 * Bound service that can poll on a Timer and announce a chat state as an ACTION_CHAT_STATE
 * broadcast carrying a "flag" extra. onCreate builds the binder that onBind returns.
 * broadcastChatState sends through the Context field, which stays null until setContext is called.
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
 * 获取聊天状态消息的服务
 */
public class GetChatStateService extends Service {

	private TimerTask pollTask;
	private Timer timer;
	private Context context;
	private Handler handler = new ChatStateHandler(this);
	/**
	 * 聊天状态
	 */
	public int chatState = 0;
	private ChatStateBinder binder;
	
	private void broadcastChatState(int s) {
		Intent intent = new Intent();
		intent.putExtra("flag", s);
		intent.setAction("ACTION_CHAT_STATE");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 启动更新轮询
	 */
	public void startPolling() {
		pollTask = new ChatStateTimerTask(this);
		timer = new Timer();
		// A delay of 0 runs the first poll at once, and the 300000 ms period repeats it every five
		// minutes on the Timer's background thread.
		timer.schedule(pollTask, 0, 300000);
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
		binder = new ChatStateBinder(this);
	}

	@Override
	public void onDestroy() {
		try {
			// If startPolling never ran, both fields are null. The resulting exception is caught
			// and printed, so super.onDestroy still runs.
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
