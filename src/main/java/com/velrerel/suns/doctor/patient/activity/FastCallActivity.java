/*
 * Drives an incoming voice call screen whose single button answers the call first and ends it once
 * it is connected. The call-state listener registered in initListener reports progress into
 * tv_status through showInfo. On ACCEPTED it switches call_type to END_CALL and relabels the
 * button, so the next tap in callDoctor hangs up. showInfo posts to the UI thread, so state
 * updates may arrive from any thread.
 */
package com.velrerel.suns.doctor.patient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;

public class FastCallActivity extends Activity implements View.OnClickListener {

    private TextView tv_status;
    private Button btn_call;
    private View iv_back;
    /**
     * Starts at START_CALL, so the first tap answers; in this class only the ACCEPTED state
     * changes it.
     */
    private int call_type = 1;//【1】接听 【2】挂断 【3】拒接
    private static final int START_CALL = 1;
    private static final int END_CALL = 2;
    private static final int REJECT_CALL = 3;
    private static final int SHOW_STATUS = 21;
    private static final int SHOW_BTN = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_call_activity);

        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FastCallActivity");   //统计页面
        // Page and session tracking start here and end in onPause as a matched pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FastCallActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // Runs after initView because these listeners attach to views it looks up; the call
        // listener also writes to tv_status and btn_call through showInfo.
        iv_back.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        EMChatManager.getInstance().addVoiceCallStateChangeListener(callListener);
    }

    private void initView() {
        iv_back = (View) findViewById(R.id.iv_back);
        tv_status = (TextView) findViewById(R.id.tv_status);
        btn_call = (Button) findViewById(R.id.btn_call);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_call:
                callDoctor();
                break;

            default:
                break;
        }

    }

    /**
     * 接听、拒接或挂断呼叫
     */
    private void callDoctor() {
        // Answer failures (no active call, no network) are only logged, and call_type stays
        // START_CALL, so another tap tries to answer again.
        if (call_type == START_CALL) {
            try {
                EMChatManager.getInstance().answerCall();
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
            } catch (EMNetworkUnconnectedException e) {
                e.printStackTrace();
            }
        } else if(call_type == REJECT_CALL){
             try {
                EMChatManager.getInstance().rejectCall();
             } catch (EMNoActiveCallException e) {
                 e.printStackTrace();
             }
        }else {
            // Reached once ACCEPTED has set call_type to END_CALL.
            EMChatManager.getInstance().endCall();
        }
    }

    private EMCallStateChangeListener callListener = new EMCallStateChangeListener() {

        @Override
        public void onCallStateChanged(CallState callState, CallError error) {
            // Every state only updates labels except ACCEPTED, which also moves call_type to
            // END_CALL; any state not listed shows a generic status text.
            switch (callState) {
                case CONNECTING: // 正在呼叫对方
                    showInfo("正在连接...", SHOW_STATUS);
                    break;
                
                case CONNECTED: // 对方已经与你连接
                    showInfo("已连接...", SHOW_STATUS);
                    break;
                case ACCEPTED: // 电话接通成功
                    call_type = END_CALL;
                    showInfo("已接通...", SHOW_STATUS);
                    showInfo("挂断", SHOW_BTN);
                    break;

                case DISCONNNECTED: // 电话挂断
                    showInfo("已挂断...", SHOW_STATUS);
                    break;
                default:
                    showInfo("当前状态...", SHOW_STATUS);
                    break;
            }
        }
    };

    /**
     * type selects the target: SHOW_STATUS writes tv_status, SHOW_BTN writes btn_call, and any
     * other value does nothing.
     */
    private void showInfo(final String text, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == SHOW_STATUS) tv_status.setText(text);
                else if (type == SHOW_BTN) btn_call.setText(text);
            }
        });
    }
}
