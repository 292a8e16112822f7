/*
 * Shows one team-join request message and lets the user accept or refuse it. initData reads the
 * MessageBoxItemInfo passed under messageBoxInfo and fills views bound in iniView, so it depends
 * on iniView having run first. Accepting sends the reply at once with flag "0" and an empty cause.
 * Refusing opens a dialog whose commit sends flag "1" with the typed cause. Both HTTP callbacks
 * turn the server code into a message for mHandler, which shows a toast and closes the page on
 * success.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.MessageBoxItemInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.DoctorDetailActivity;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * 消息盒子信息详情
 */
public class MessageItemActivity extends BaseActivity {


    /**
     * Content of the refusal dialog, inflated once in iniView and reused every time the dialog is
     * shown.
     */
    private View disagreeView;

    private TextView tvResult;
    private TextView tvCommit;
    private TextView tvCancel;
    private TextView tvCause;

    private ImageView ivBack;

    private EditText etCause;

    private Button btnAgree ;
    private Button btnDisAgree;

    private MessageBoxItemInfo messageBoxInfo;

    private Dialog loadingDialog;

    private UserInfo userInfo ;

    private LinearLayout llBottomBtn;

    private LinearLayout llDoctorInfo;

    private ImageLoader loader;
    private DisplayImageOptions imageOptions ;

    private ImageView iv_captain_head;
    private TextView doctor_info_item_name_tv;
    private TextView doctor_info_item_chengjiu_tv;
    private TextView doctor_info_item_city_tv;
    private TextView doctor_info_item_title_tv;

    private View includeView;

    private AlertDialog alertDialog;

    /**
     * Latest text of the cause field, kept in step by the TextWatcher and sent with a refusal.
     */
    private String causeValue;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageItemActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageItemActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public int setCurrentActivityResource() {
        return R.layout.activity_message_box_item;
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void iniView() {
        // The shared loader is set up here with default configuration before any displayImage
        // call. The options cache in memory and on disk, and show unknow_head when the URL is
        // empty or loading fails.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
        imageOptions = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.unknow_head)
                .showImageForEmptyUri(R.drawable.unknow_head)
                .build();

        //拒绝提示
        disagreeView = View.inflate(context, R.layout.view_disagree_join_team, null);
        // The cancel and commit buttons live in the dialog view, not in the page layout, so they
        // are looked up on disagreeView.
        etCause = (EditText) disagreeView.findViewById(R.id.et_cause);
        tvCancel = (TextView) disagreeView.findViewById(R.id.tv_cancel);
        tvCommit = (TextView) disagreeView.findViewById(R.id.tv_commit);
        //消息详情
        ivBack = (ImageView) parentView.findViewById(R.id.ib_back);
        btnAgree = (Button) parentView.findViewById(R.id.btn_agree);
        tvCause = (TextView) parentView.findViewById(R.id.tv_cause);
        tvResult = (TextView) parentView.findViewById(R.id.tv_reply_result);
        btnDisAgree = (Button) parentView.findViewById(R.id.btn_disagree);
        llDoctorInfo = (LinearLayout) parentView.findViewById(R.id.ll_doctor_info);
        llBottomBtn = (LinearLayout) parentView.findViewById(R.id.ll_bottom_btn);
        includeView = parentView.findViewById(R.id.include_doctor_info);
        iv_captain_head = (ImageView) includeView.findViewById(R.id.iv_captain_head);
        doctor_info_item_name_tv = (TextView) includeView.findViewById(R.id.doctor_info_item_name_tv);
        doctor_info_item_chengjiu_tv = (TextView) includeView.findViewById(R.id.doctor_info_item_chengjiu_tv);
        doctor_info_item_city_tv = (TextView) includeView.findViewById(R.id.doctor_info_item_city_tv);
        doctor_info_item_title_tv = (TextView) includeView.findViewById(R.id.doctor_info_item_title_tv);
    }

    @Override
    public void initData() {
        userInfo =UserHelper.getUserInfo(context);
        messageBoxInfo = (MessageBoxItemInfo) getIntent().getExtras().getSerializable("messageBoxInfo");
        // A non-empty status means the request was already answered: the status text is shown and
        // the accept and refuse buttons are hidden.
        if (!TextUtils.isEmpty(messageBoxInfo.getStatus())){
            tvResult.setVisibility(View.VISIBLE);
            llBottomBtn.setVisibility(View.GONE);
            tvResult.setText(messageBoxInfo.getStatus());
        }
        loader.displayImage(messageBoxInfo.getD_user_img(),iv_captain_head,imageOptions);
        doctor_info_item_name_tv.setText(messageBoxInfo.getUser_name());
        // An empty chengjiu value is replaced by a fixed placeholder rather than left blank.
        doctor_info_item_chengjiu_tv.setText(TextUtils.isEmpty(messageBoxInfo.getChengjiu())?"一一":messageBoxInfo.getChengjiu());
        doctor_info_item_city_tv.setText(messageBoxInfo.getCitys());
        doctor_info_item_title_tv.setText(messageBoxInfo.getStaff_name_name());
        tvCause.setText(messageBoxInfo.getText_info());
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        btnDisAgree.setOnClickListener(this);
        llDoctorInfo.setOnClickListener(this);
        // All six clicks go to onClick, which tells them apart by view id.
        tvCancel.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        etCause.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Commit is enabled only while the cause is non-empty, so a refusal always carries
                // a reason typed in the dialog.
                causeValue = s.toString();
                if (TextUtils.isEmpty(causeValue)){
                    tvCommit.setEnabled(false);
                }else {
                    tvCommit.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_doctor_info:
                // Opens the applicant's doctor detail page, passing user_id under the key id.
                if (messageBoxInfo!=null) {
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("id",messageBoxInfo.getUser_id());
                    ActivityHelper.gotoNextActivity(context, DoctorDetailActivity.class,hashMap);
                }
                break;
            case R.id.btn_agree:
                loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
                loadingDialog.show();
                // Flag "0" marks acceptance. The request also carries the message id, team id,
                // applicant id, the user's group id and an empty cause. The dialog is kept in the
                // field so AgreeJoinTeamCallBack can dismiss it.
                RequestData.requestExamineReplyForDoctor(context,messageBoxInfo.getId(),"0",
                        messageBoxInfo.getTeam_id(),messageBoxInfo.getUser_id(),userInfo.getGroupid(),"",new AgreeJoinTeamCallBack());
                break;
            case R.id.btn_disagree:
                showDisagreeCause();
                break;
            case R.id.tv_cancel:
                // alertDialog is non-null here because the cancel button exists only inside it,
                // and showDisagreeCause creates it.
                alertDialog.dismiss();
                break;
            case R.id.tv_commit:
                alertDialog.dismiss();
                // A local final dialog is used because the anonymous callback below captures it;
                // it is separate from the field used for acceptance.
                final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
                loadingDialog.show();
                // Flag "1" marks refusal and is sent with causeValue from the text watcher.
                RequestData.requestExamineReplyForDoctor(context,messageBoxInfo.getId(),"1",
                        messageBoxInfo.getTeam_id(),messageBoxInfo.getUser_id(),userInfo.getGroupid(),causeValue,new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        loadingDialog.dismiss();
                        String resultCode;
                        try {
                            resultCode = JsonUtils.getValueForKey(result, "code");
                        }catch (Exception e){
                            showMsg("连接服务器失败");
                            return ;
                        }
                        // Only code "1" counts as success; any other code, or an unreadable reply,
                        // leaves the page open.
                        if (resultCode.equals("1")) {
                            mHandler.sendEmptyMessage(DISAGREE_SUCCESS);
                        }else {
                            mHandler.sendEmptyMessage(DISAGREE_FAIL);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showDisagreeCause(){
        // Built once and then reused, so disagreeView is set as its content only the first time.
        if (alertDialog==null){
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setView(disagreeView);
        }
        // Clearing the field fires afterTextChanged with empty text, which disables commit until a
        // new cause is typed.
        etCause.setText("");
        alertDialog.show();
    }

    /**
     * Posted with runOnUiThread because it is called from HTTP callbacks as well as from the
     * handler.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Message codes for mHandler. The two success codes finish the page after the toast; the other
     * codes leave it open.
     */
    private static final int AGREE_JOIN_SUCCESS = 1001;
    private static final int AGREED_JOIN = 1002;
    private static final int AGREE_JOIN_FAIL = 1003;
    private static final int AGREE_JOIN_FAIL_HAVE_TEAM = 1004;
    private static final int DISAGREE_SUCCESS = 1005;
    private static final int DISAGREE_FAIL = 1006;

    /**
     * Bound to the looper of the thread that constructed the activity, so finish and the toasts
     * run there rather than on the callback's thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AGREE_JOIN_SUCCESS:
                    showMsg("操作成功");
                    finish();
                    break;
                case AGREED_JOIN:
                    showMsg("您已经同意了，不能重复操作");
                    break;
                case AGREE_JOIN_FAIL:
                    showMsg("操作失败，请稍后再试");
                    break;
                case AGREE_JOIN_FAIL_HAVE_TEAM:
                    showMsg("操作失败，对方已经拥有团队了");
                    break;
                case DISAGREE_SUCCESS:
                    showMsg("操作成功");
                    finish();
                    break;
                case DISAGREE_FAIL:
                    showMsg("操作失败");
                    break;
            }
        }
    } ;

    private class AgreeJoinTeamCallBack implements HttpUtils.CallBack{
        @Override
        public void onRequestComplete(String result) {
            loadingDialog.dismiss();
            String resultCode;
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            }catch (Exception e){
                showMsg("连接服务器失败");
                return ;
            }
            // Code "1" is success and code "3" means the applicant already has a team; every other
            // code maps to the generic failure.
            if (resultCode.equals("1")) {
                mHandler.sendEmptyMessage(AGREE_JOIN_SUCCESS);
            }else if (resultCode.equals("3")){
                mHandler.sendEmptyMessage(AGREE_JOIN_FAIL_HAVE_TEAM);
            }else {
                mHandler.sendEmptyMessage(AGREE_JOIN_FAIL);
            }
        }
    }
}
