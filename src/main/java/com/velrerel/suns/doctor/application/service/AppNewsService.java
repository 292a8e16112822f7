/*
 * Runs a bound service that polls on a timer and announces news by broadcast. onCreate builds the
 * binder that onBind returns, and startPolling schedules a PollTask that runs at once and then
 * repeats. stopPolling, which onDestroy also calls, dismisses any open dialog and cancels both the
 * task and the timer.
 */
package com.velrerel.suns.doctor.application.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velrerel.suns.doctor.utils.net.RequestCallback;

import java.util.Timer;
import java.util.TimerTask;

public class AppNewsService extends Service {

	private NewsBinder binder;
	private Timer pollTimer;
	private TimerTask pollTask;
	Handler handler = new AppNewsHandler(this);
	RequestCallback callback = new AppNewsCallback(this);
	AlertDialog dialog;

	/**
	 * 发送广播通知
	 * 
	 * @param flag
	 */
	final void sendNewsBroadcast(int flag) {
		// Receivers match on the action string and read the int stored under the "flag" key.
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.setAction("ACTION_HAVE_NEWS");
		sendBroadcast(intent);
	}

	public void stopPolling() {
		try {
			if (dialog != null)
				dialog.dismiss();
			// Before startPolling has run, pollTask and pollTimer are null, and the catch below
			// absorbs the resulting exception so onDestroy still reaches super.onDestroy.
			pollTask.cancel();
			pollTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始轮询，每5分钟一次
	 */
	public void startPolling() {
		Context context = getApplicationContext();
		pollTask = new PollTask(this, context);
		pollTimer = new Timer();
		// A delay of 0 runs the first poll immediately, and the period of 300000 ms is 5 × 60 ×
		// 1000, five minutes.
		pollTimer.schedule(pollTask, 0L, 300000L);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new NewsBinder(this);
	}

	@Override
	public void onDestroy() {
		stopPolling();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
