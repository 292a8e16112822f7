/*
 * Runs a background loop that posts a fixed notification, then sleeps 20 seconds, for as long as
 * isRunning stays true. Each cycle builds a new builder and fetches the notification manager
 * again. The notification opens DemoActivity when tapped and clears itself. Every post reuses one
 * id, so the notification is updated rather than stacked.
 */
package com.velrerel.suns.doctor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.DemoActivity;

public class GetMessageThread extends Thread{

    private Context context;
    //NotificationManager，用flag来设置和管理通知
    //NotificationManager管理提醒（Notification对象）
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotificationManager;
    /**
     * The flag is read once per cycle, so a change takes effect only after the current sleep ends.
     */
    private boolean isRunning = true;
    /**
     * Because this id is fixed, each notify call replaces the notification already shown.
     */
    int notifyId = 100;
    private String msg = "web";
    public GetMessageThread(Context context){
        this.context = context;
    }
    @Override
    public void run() {
        while (isRunning) {
            // 发出提示

            try {
                // Any exception is caught here, so one failed post does not end the loop.
                showIntentActivityNotify();
            }catch (Exception e){
                e.printStackTrace();
            }
            //休眠20秒
            try {
                // sleep is static and pauses the calling thread, which is this one when run calls
                // it; an interrupt is only printed, and the loop carries on.
                GetMessageThread.this.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    public void showIntentActivityNotify(){

        mBuilder = new NotificationCompat.Builder(context);
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The later setContentIntent call at the DemoActivity step replaces the intent set here.
        mBuilder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setContentTitle("你有新圈子消息")//设置通知栏标题
                .setContentText(msg)
                .setTicker(msg) //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_LOW) //设置该通知优先级
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_SOUND)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                .setAutoCancel(true)//点击一次后，立马取消
                .setSmallIcon(R.drawable.ic_launcher);//设置通知小ICON

        // With request code 0 and FLAG_UPDATE_CURRENT, every cycle reuses one PendingIntent.
        Intent it = new Intent(context,DemoActivity.class);
        //若PendingIntent已存在则保留它，并用新Intent的数据更新
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        //点击通知，跳转至响应界面
        mBuilder.setContentIntent(pendingIntent);
        //在通知栏加上一个提醒模式
        mNotificationManager.notify(notifyId, mBuilder.build()); 

    }

    /**
     * Request code 1 keeps this PendingIntent separate from the one for DemoActivity, and the
     * caller supplies the flags.
     */
    public PendingIntent getDefalutIntent(int flags){
        // 用空Intent创建PendingIntent，flags由调用方指定
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), flags);
        return pendingIntent;
    }
}
