/*
 * Settings and help screen that routes taps to the sub-pages, logs the user out through a
 * confirmation popup, and runs an in-app update. A tap on the update row shows a progress dialog
 * and requests version data. A reply with code "1" is parsed into versionInfo and posted to
 * mHandler, whose checkVersion compares dotted version strings as integers and, if the user
 * agrees, downloads the APK to a fixed path. A successful download posts a second message, and
 * updateVersion then compares the file's signing certificates with the installed app's before
 * opening the system installer.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.login.activity.LoginActivity;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.VersionInfo;
import com.velrerel.suns.doctor.utils.DimenUtil;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.XutilsHttp;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置和帮助
 *
 */
public class SetAndHelpActivity extends BaseActivity {
    private View ibtn_back;
    private RelativeLayout change_pwd, service, advice;
    private Button cancellation_btn, sure_btn, cancle_btn;
    /**
     * Logout confirmation popup, built on first use by showPopupWindow and then reused; its two
     * buttons are wired to this activity's onClick.
     */
    private PopupWindow popupWindow;
    private RelativeLayout my_news_notice_rl;
    private View rl_update;
    private static final int UPDATE_CHECK = 1001; // 版本检查
    private static final int UPDATE_SETUP = 1002; // 更新安装
    /**
     * Latest version details from the server, filled by the version request callback before
     * UPDATE_CHECK is posted; checkVersion and the download URL both read it.
     */
    private VersionInfo versionInfo;
    /**
     * Shared by the version check and the download: each phase assigns a new dialog here, and the
     * callbacks dismiss whichever dialog the field holds at that moment.
     */
    private ProgressDialog m_Dialog;
    /**
     * Percent formatter for download progress, so a ratio of 0.5 is shown as a percentage such as
     * 50%.
     */
    private NumberFormat num = NumberFormat.getPercentInstance();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * request and download callbacks reach checkVersion and updateVersion through messages rather
     * than calling them directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CHECK:// 检查版本
                    checkVersion();
                    break;
                case UPDATE_SETUP: // 更新安装
                    updateVersion();
                    break;
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SetAndHelpActivity"); //统计页面
        MobclickAgent.onResume(this);		   //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetAndHelpActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

        // One listener serves the screen's rows and the popup's two buttons, told apart by view
        // id; my_news_rl and my_news_notice_rl both open the notification settings.
        switch (v.getId()) {
            case R.id.my_news_rl:
                ActivityHelper.gotoNextActivity(context, SetNewsNoticeActivity.class, null);
                break;
            case R.id.set_and_help_ibtn_back: // 返回
                finish();
                break;
            case R.id.my_news_notice_rl: // 消息通知
                ActivityHelper.gotoNextActivity(context, SetNewsNoticeActivity.class, null);
                break;
            case R.id.change_pwd_rl: // 修改密码
                ActivityHelper.gotoNextActivity(context, SetChangePwdActivity.class, null);
                break;
            case R.id.laohu_service_rl: // 服务
                ActivityHelper.gotoNextActivity(context, SetServiceActivity.class, null);
                break;
            case R.id.advice_rl: // 意见反馈
                ActivityHelper.gotoNextActivity(context, SetAdviceActivity.class, null);
                break;
            case R.id.rl_update: // 版本更新
                getVersion();
                break;
            case R.id.cancellation_btn_next: // 注销
                showPopupWindow();
                // The window is dimmed to half opacity behind the popup; the popup's dismiss
                // listener restores full opacity.
                turnWindowBright(.5f);// 背景变暗淡
                break;
            case R.id.set_sure_btn:
                // On logout the saved password and stored user info are cleared before the login
                // screen opens, and finish removes this screen so back does not return to it.
                SunsApplication.getInstance().setPassword("");
                DataHelper.saveUserInfo(this, null);
                ActivityHelper.gotoNextActivity(context, LoginActivity.class, null);
                finish();
                break;
            case R.id.set_cancellation_btn:
                // Dismissing fires the OnDismissListener set in showPopupWindow, which brightens
                // the window again.
                popupWindow.dismiss();
                break;
        }
    }

    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        if (popupWindow == null) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, so the popup
            // takes the size of its inflated layout.
            popupWindow = new PopupWindow(-2, -2);
            View contentView = View.inflate(this,
                    R.layout.set_and_help_cancellation, null);
            sure_btn = (Button) contentView.findViewById(R.id.set_sure_btn);
            cancle_btn = (Button) contentView
                    .findViewById(R.id.set_cancellation_btn);
            sure_btn.setOnClickListener(this);
            cancle_btn.setOnClickListener(this);
            popupWindow.setContentView(contentView);

            // 可取消
            popupWindow.setOutsideTouchable(true);
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            /*
             * 弹窗消失背景变亮
             */
            PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    turnWindowBright(1);
                }
            };
            // Registered once, when the popup is created; it runs on any dismissal, including
            // outside touches and the cancel button, so the dimming is always undone.
            popupWindow.setOnDismissListener(onDismissListener);
        }
        // The popup is centered over parentView and shifted 36dp up by the negative y offset;
        // later calls show the same instance again.
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0,-DimenUtil.dp2px(this,36));

    }

    /**
     * 背景透明度改变
     *
     * @param bgAlpha 0.0-1.0之间
     */
    private void turnWindowBright(float bgAlpha) {
        // Alpha applies to the whole activity window, so the caller must set it back to 1 to undo
        // the dimming.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void iniView() {
        ibtn_back = findViewById(R.id.set_and_help_ibtn_back);
        change_pwd = (RelativeLayout) findViewById(R.id.change_pwd_rl);
        service = (RelativeLayout) findViewById(R.id.laohu_service_rl);
        advice = (RelativeLayout) findViewById(R.id.advice_rl);
        my_news_notice_rl = (RelativeLayout) findViewById(R.id.my_news_notice_rl);
        cancellation_btn = (Button) findViewById(R.id.cancellation_btn_next);
        rl_update = findViewById(R.id.rl_update);
    }

    @Override
    public void initListener() {
        // The popup's buttons are wired separately in showPopupWindow, because their views exist
        // only after that method inflates the popup layout.
        cancellation_btn.setOnClickListener(this);
        change_pwd.setOnClickListener(this);
        service.setOnClickListener(this);
        advice.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        my_news_notice_rl.setOnClickListener(this);
        rl_update.setOnClickListener(this);
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.my_set_my_activity;
    }

    @Override
    public void initData() {
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    private void getVersion() {
        m_Dialog = ProgressDialog.show(context, "请等待...", "正在检查新版本",
                true);
        RequestData.requestDateGetVersion(context, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                // The check dialog is closed first, then the code is read from the raw reply; a
                // reply that JsonUtils cannot parse is reported as a connection failure.
                m_Dialog.dismiss();
                String code;
                try {
                    code = JsonUtils.getValueForKey(result, "code");
                } catch (Exception e) {
                    showMsg("连接服务器失败");
                    return;
                }
                // Only code "1" counts as success; the data field is itself a JSON object string
                // that holds the version fields copied into versionInfo below.
                if (code.equals("1")) {
                    String data = JsonUtils.getValueForKey(result, "data");
                    try {
                        JSONObject obj = new JSONObject(data);
                        versionInfo = new VersionInfo();
                        versionInfo.setId(obj.getString("id"));
                        versionInfo.setName(obj.getString("name"));
                        versionInfo.setVersion(obj.getString("version"));
                        versionInfo.setDownloadurl(obj.getString("downloadurl"));
                        versionInfo.setContent(obj.getString("content"));
                        versionInfo.setAddtime(obj.getString("addtime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // checkVersion runs through mHandler rather than inline, so the AlertDialog it
                    // builds is created on the handler's thread.
                    mHandler.sendEmptyMessage(UPDATE_CHECK);
                } else {
                    showMsg("获取数据失败");
                }

            }
        });

    }

    private void checkVersion() {
        // currentVersion here holds the server's version string; the installed version is read on
        // the next line through VersionInfo.getCurrentVersion.
        String currentVersion = versionInfo.getVersion();
        int version_new = getVersionValue(currentVersion);
        int value = getVersionValue(VersionInfo.getCurrentVersion(context));
        // An update is offered only when the server value is strictly higher. For example, server
        // 1.3.0 gives 130 and installed 1.2.5 gives 125, so the dialog appears; equal values show
        // the up-to-date toast.
        if (version_new > value) {
            new AlertDialog.Builder(context)
                    .setTitle(
                            "发现新版本"
                                    + versionInfo.getVersion())
                    .setMessage(versionInfo.getContent())
                    .setPositiveButton("立即升级",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // The download URL is the base downloadurl with the file name
                                    // appended, and the file is saved as suns_doctor.apk under the
                                    // app path, the same path updateVersion opens later.
                                    XutilsHttp
                                            .getHttp()
                                            .download(
                                                    versionInfo
                                                            .getDownloadurl()
                                                            + versionInfo
                                                            .getName(),
                                                    SDCardUtils
                                                            .getAppPath()
                                                            + "/"
                                                            + "suns_doctor.apk",
                                                    new RequestCallBack<File>() {

                                                        @Override
                                                        public void onStart() {
                                                            // The check dialog reference is replaced by a
                                                            // non-cancelable download dialog, which onLoading
                                                            // updates and onSuccess or onFailure dismisses.
                                                            m_Dialog = ProgressDialog.show(context, "请等待...", "正在下载安装文件", true);
                                                            m_Dialog.setCancelable(false);
                                                            // The key listener consumes every key by returning
                                                            // true; only back (keyCode 4, KeyEvent.KEYCODE_BACK)
                                                            // closes the dialog.
                                                            m_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                                    if (keyCode == 4) {
                                                                        m_Dialog.dismiss();
                                                                    }
                                                                    return true;
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onLoading(
                                                                long total,
                                                                long current,
                                                                boolean isUploading) {
                                                            m_Dialog.setMessage("正在下载安装文件，已下载"
                                                                    + num.format((double) current
                                                                    / (double) total));
                                                        }

                                                        @Override
                                                        public void onSuccess(
                                                                ResponseInfo<File> responseInfo) {
                                                            m_Dialog.dismiss();
                                                            // Installation is started through the handler rather
                                                            // than directly from the download callback.
                                                            mHandler.sendEmptyMessage(UPDATE_SETUP);
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                HttpException error,
                                                                String msg) {
                                                            m_Dialog.dismiss();
                                                            showMsg("更新失败!");
                                                        }
                                                    });
                                }
                            })
                    .setNegativeButton("暂不升级",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else {
            showMsg("已是最新版");
        }
    }

    private void updateVersion() {
        File apk = new File(SDCardUtils
                .getAppPath()
                + "/"
                + "suns_doctor.apk");
        // An APK whose certificates cannot be read or do not match the installed app's is deleted
        // and reported as a failed update, and is never handed to the installer.
        if (!hasSameSignature(apk)) {
            apk.delete();
            showMsg("更新失败!");
            return;
        }
        // ACTION_VIEW with the package-archive MIME type asks the system package installer to open
        // the downloaded file's URI.
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apk),
                "application/vnd.android.package-archive");
        ActivityHelper.gotoNextActivity(this, intent);
    }

    /**
     * Returns true only when both the archive and the installed package report signatures and
     * Arrays.equals finds the two arrays equal element by element, in the same order. Missing
     * archive info, empty signatures or any exception give false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns a dotted version into one integer as first*100 + second*10 + third, ignoring any parts
     * after the third. For "2.4.1" that is 200 + 40 + 1 = 241, and a null or empty string gives 0.
     */
    private int getVersionValue(String currentVersion) {
        int version = 0;
        int postion = 0;
        if (currentVersion == null || currentVersion.equals("")) {
            return version;
        }

        // split takes a regular expression, so the dot must be escaped to split on literal dots.
        String[] split = currentVersion.split("\\.");
        if (split != null && split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                String str = split[i];
                try {
                    postion = Integer.valueOf(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (i == 0) {
                    version += postion * 100;
                } else if (i == 1) {
                    version += postion * 10;
                } else if (i == 2) {
                    version += postion;
                    break;
                }
            }
        }
        return version;
    }

    /**
     * Toasts through runOnUiThread so network callbacks can call it whichever thread delivers
     * them.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(SetAndHelpActivity.this, msg, Toast.LENGTH_SHORT);
            }
        });
    }

}
