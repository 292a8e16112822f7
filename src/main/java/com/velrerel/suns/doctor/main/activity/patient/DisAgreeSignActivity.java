/*
 * Lets a doctor enter a reason for declining a patient's sign request and submit it to the server.
 * The request uses RequestData.requestDoctorExamineReply with the patient's pId, the record id and
 * "0". On a "1" reply, mHandler finishes both this screen and the ApplyRecordItemContentActivity
 * held in the static activity field. Other reply codes produce a toast. Toasts go through showMsg
 * so they reach the UI thread from the request callback.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

public class DisAgreeSignActivity extends BaseActivity {
	private ImageButton disagree_sign_btn_back;
	private Button disagree_sign_btn_tijiao;

	private EditText diagree_content_et;
	private PatientInfo patientInfo;
	/**
	 * The caller must set this before a submit succeeds, because the COMMIT_SUCCESS branch calls
	 * finish() on it directly.
	 */
	public  static ApplyRecordItemContentActivity activity;
	private String sugguestContent;
	private static final int COMMIT_SUCCESS = 1001;

	/**
	 * This handler is created with the activity on the main thread, so COMMIT_SUCCESS is handled
	 * there whichever thread sends it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_SUCCESS:
				activity.finish();
				finish();
				break;

			default:
				break;
			}
		}

	};


	@Override
	public Context getCurrentContext() {
		return this;
	}
	@Override
	public int setCurrentActivityResource() {
		return R.layout.disagree_sign_patient;
	}
	@Override
	public void iniView() {
		disagree_sign_btn_back=(ImageButton)parentView.findViewById(R.id.disagree_sign_btn_back);
		disagree_sign_btn_tijiao=(Button)parentView.findViewById(R.id.disagree_sign_btn_tijiao);
		diagree_content_et=(EditText)parentView.findViewById(R.id.diagree_content_et);
	}


	@Override
	public void initListener() {
		disagree_sign_btn_back.setOnClickListener(this);
		disagree_sign_btn_tijiao.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// This requires a Serializable "patientInfo" extra. With no extras at all, getExtras()
		// returns null and this line throws.
		patientInfo=(PatientInfo)getIntent().getExtras().getSerializable("patientInfo");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.disagree_sign_btn_back:
			finish();

			break;
		case R.id.disagree_sign_btn_tijiao:
			//显示请求等待框
			// 显示操作
			if(validate()){
				final Dialog loadingDialog = DialogUtils.createLoadingDialog(context,"获取数据中");
				loadingDialog.show();

				RequestData.requestDoctorExamineReply(context, patientInfo.getpId(),patientInfo.getId(),"0",sugguestContent,new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						loadingDialog.dismiss();
						String resultCode;
						// A reply that cannot be parsed for "code" is reported as a connection
						// failure, and the method returns before any code check.
						try{
							resultCode = JsonUtils.getValueForKey(result,"code");
						}catch(Exception e){
							showMsg("连接服务器失败");
							return ;
						}
						// "1" means success, "-2" means the server is busy and "0" means the
						// operation failed. Any other code shows no message.
						if (resultCode.equals("1")) {
							showMsg("操作成功");

							mHandler.sendEmptyMessage(COMMIT_SUCCESS);
						}else if(resultCode.equals("-2")){
							showMsg("服务器忙，请稍后再试");

						}

						else if (resultCode.equals("0")) {
							showMsg("操作失败，请稍后再试");
						}
					}
				});



			}
			ActivityHelper.gotoNextActivity(context, PatientManageActivity.class,null);
			finish();

			break;
		default:
			break;
		}
	}
	private boolean validate() {

		sugguestContent=diagree_content_et.getText().toString();
		// Only an exactly empty string is rejected, so text made only of spaces still passes.
		if (sugguestContent.equals("")) {

			return false;
		}
		return true;



	}
	private void showMsg(final String msg) {
		// runOnUiThread lets this be called from the HTTP callback without touching views off the
		// main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
