/*
 * Shows one patient's details for a help request and lets the doctor claim it. initData reads the
 * logged-in user and the GrabSingleInfo passed in the "grabSingle" extra, then requests the
 * patient's detail record; its callback builds detailInfo and posts LOAD_PATIENT_INFO to mHandler,
 * which fills the views from both objects. Tapping the help button either sends a grab request or,
 * without a team, offers to join one. A grab result of 1 or 2 posts GRAB_SINGLE_SUCCESS, which
 * sends a greeting chat message in the background and shows a dialog that opens the chat screen.
 * iniView must run before initListener and before any handler message, since it assigns every view
 * field.
 */
package com.velrerel.suns.doctor.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.GrabSingleInfo;
import com.velrerel.suns.doctor.entity.PatientDetailInfo;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.patient.SingleChatActivity;
import com.velrerel.suns.doctor.main.activity.team.JoinTeamActivity;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.L;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

public class PatientInfoActivity extends BaseActivity {
	/**
	 * Text of the first chat message sent to the patient after a successful grab.
	 */
	private static final String REPLY_STRING_CONTENT = "您好！请问有什么可以帮你的？";
	/**
	 * Message codes for mHandler; they only need to differ from each other.
	 */
	private static final int LOAD_PATIENT_INFO = 1001;
	private static final int GRAB_SINGLE_SUCCESS = 1002;
	private TextView tvHelpThem;
	private ImageButton btnBack;
	private View reply_record_include;
	private ImageView sign_patient_item_head_iv;
	private TextView sign_patient_item_name_tv;
	private TextView tv_ill_name;
	private TextView tv_ill_deep;
	private TextView tv_clickilltypeitem;
	private TextView tv_clickilldateitem;
	private TextView tv_clickilldegreeitem;
	private TextView tv_operation;
	private TextView tv_operationtimeitem;
	private TextView tv_usedrugsitem;
	private TextView tv_usedrugstimeitem;
	private TextView tv_hualiao_yes_no;
	private TextView tv_hualiaotimeitem;
	private TextView tv_hualiaocountitem;
	private TextView tv_likeitem;
	private TextView tv_addressitem;
	private TextView tv_xintaiitem;
	private TextView tv_weightitem;
	private TextView tv_heightitem;
	/**  第二次接收的数据 */
	public PatientDetailInfo detailInfo;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * Taken from the launching intent; supplies the request id, the patient's user id, name,
	 * image, illness type and degree.
	 */
	private GrabSingleInfo grabSingleInfo;
	private UserInfo userInfo;
	/**
	 * Two dialogs: this one covers the detail request and loadingDialog2 covers the grab request,
	 * each dismissed by its own callback.
	 */
	private Dialog loadingDialog;
	private Dialog loadingDialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PatientInfoActivity"); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PatientInfoActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * Needs both grabSingleInfo and detailInfo set, so it only runs from the LOAD_PATIENT_INFO
	 * message, which is sent after detailInfo is assigned. Illness type and degree fill both the
	 * header row and the detail rows.
	 */
	protected void loadPatientData() {
		mLoader.displayImage(grabSingleInfo.getUser_img(), sign_patient_item_head_iv, imageOptions);
		sign_patient_item_name_tv.setText(grabSingleInfo.getUser_name());
		tv_ill_name.setText(grabSingleInfo.getIll_type());
		tv_ill_deep.setText(grabSingleInfo.getIll_deep());
		tv_clickilltypeitem.setText(grabSingleInfo.getIll_type());
		tv_clickilldateitem.setText(detailInfo.getIllnessTime());
		tv_clickilldegreeitem.setText(grabSingleInfo.getIll_deep());
		// Only the string "0" shows "否"; any other value, an empty string included, shows "是". The
		// same rule holds for the chemotherapy flag below.
		tv_operation.setText(detailInfo.getIsOperation().equals("0")?"否":"是");
		tv_operationtimeitem.setText(detailInfo.getOperationTime());
		tv_usedrugsitem.setText(detailInfo.getUsedDrugs());
		tv_usedrugstimeitem.setText(detailInfo.getUsedDrugsTime());
		tv_hualiao_yes_no.setText(detailInfo.getIsChemotherapy().equals("0")?"否":"是");
		tv_hualiaotimeitem.setText(detailInfo.getLastChemotherapy());
		tv_hualiaocountitem.setText(detailInfo.getChemotherapyCount());
		tv_likeitem.setText(detailInfo.getHobby_s());
		tv_addressitem.setText(detailInfo.getAddress_s());
		tv_xintaiitem.setText(detailInfo.getMentality_s());
		tv_weightitem.setText(detailInfo.getWeight());
		tv_heightitem.setText(detailInfo.getHeight());
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_help_them:	//  相当于 点了 抢单操作
			// Only a team status of "1" may grab; any other value goes to the join-team prompt.
			if(userInfo.getTeam_status().equals("1")){
				loadingDialog2 = DialogUtils.createLoadingDialog(context, "获取数据中");
				loadingDialog2.show();
				RequestData.requestGrabSingle(context, grabSingleInfo.getId(), userInfo.getId(), new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						loadingDialog2.dismiss();
						String resultCode;
						try {
							// An unparseable reply ends here with a toast; showMsg posts to the UI
							// thread, so it works whichever thread runs this callback.
							resultCode = JsonUtils.getValueForKey(result, "code");
						} catch (Exception e) {
							showMsg("连接服务器失败");
							return ;
						}
						// Result codes: 1 and 2 go to the success path, 0 and -2 give a toast, -1
						// is only logged, and any other value does nothing.
						int resultIntCode =Integer.parseInt(resultCode);
						switch (resultIntCode) {
						
						case 1:
							mHandler.sendEmptyMessage(GRAB_SINGLE_SUCCESS);
							break;
						case 0:
							showMsg("抢单失败，请稍后再试");
							break;
						case -1:
							L.e("钥匙串错误");
							break;
						case -2:
							showMsg("系统繁忙");
							break;
						case 2:
							// Code 2 takes the same success path as code 1 and also shows a toast.
							mHandler.sendEmptyMessage(GRAB_SINGLE_SUCCESS);
							showMsg("抱歉，您动作慢了点");		
							break;

						default:
							break;
						}
					}
				});
			}else{
				showDialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The negative button just closes the dialog; the positive one opens JoinTeamActivity with no
	 * extras.
	 */
	private void showDialog() {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("亲，在之前您需要先加入一个团队哦!");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"了解", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"去加入团队", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				 ActivityHelper.gotoNextActivity(context, JoinTeamActivity.class, null);
			}
		});
		alertDialog.show();
	}
	@Override
	public void iniView() {
		// Loader options cache each head image in memory and on disk, and show the default head
		// drawable when the URI is empty or loading fails.
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head).build();
		tvHelpThem = (TextView) parentView.findViewById(R.id.tv_help_them);
		btnBack = (ImageButton) parentView.findViewById(R.id.btn_back);
		reply_record_include = parentView.findViewById(R.id.reply_record_include);
		// The header row lives in an included layout, so its views are looked up on
		// reply_record_include, not on parentView.
		sign_patient_item_head_iv = (ImageView) reply_record_include.findViewById(R.id.sign_patient_item_head_iv);
		sign_patient_item_name_tv = (TextView) reply_record_include.findViewById(R.id.sign_patient_item_name_tv);
		tv_ill_name = (TextView) reply_record_include.findViewById(R.id.sign_patient_item_ill_name);
		tv_ill_deep = (TextView) reply_record_include.findViewById(R.id.sign_patient_item_ill_deep);
		
		tv_clickilltypeitem = (TextView) parentView.findViewById(R.id.tv_clickilltypeitem);
		tv_clickilldateitem = (TextView) parentView.findViewById(R.id.tv_clickilldateitem);
		tv_clickilldegreeitem = (TextView) parentView.findViewById(R.id.tv_clickilldegreeitem);
		tv_operation = (TextView) parentView.findViewById(R.id.tv_operation);
		tv_operationtimeitem = (TextView) parentView.findViewById(R.id.tv_operationtimeitem);
		tv_usedrugsitem = (TextView) parentView.findViewById(R.id.tv_usedrugsitem);
		tv_usedrugstimeitem = (TextView) parentView.findViewById(R.id.tv_usedrugstimeitem);  
		tv_hualiao_yes_no = (TextView) parentView.findViewById(R.id.tv_hualiao_yes_no);
		tv_hualiaotimeitem = (TextView) parentView.findViewById(R.id.tv_hualiaotimeitem);
		tv_hualiaocountitem = (TextView) parentView.findViewById(R.id.tv_hualiaocountitem);
		tv_likeitem = (TextView) parentView.findViewById(R.id.tv_likeitem);
		tv_addressitem = (TextView) parentView.findViewById(R.id.tv_addressitem);
		tv_xintaiitem = (TextView) parentView.findViewById(R.id.tv_xintaiitem);
		tv_weightitem = (TextView) parentView.findViewById(R.id.tv_weightitem);   
		tv_heightitem = (TextView) parentView.findViewById(R.id.tv_heightitem);
	}

	@Override
	public void initListener() {
		btnBack.setOnClickListener(this);
		tvHelpThem.setOnClickListener(this);
	}

	@Override
	public void initData() {
		userInfo = UserHelper.getUserInfo(context);
		Intent intent = getIntent();
		// Expects the extras to hold a GrabSingleInfo under "grabSingle"; the cast fails on any
		// other type.
		grabSingleInfo = (GrabSingleInfo) intent.getExtras().get("grabSingle");
		loadingDialog = DialogUtils.createLoadingDialog(context, "数据加载中");
		loadingDialog.show();
		// The detail request is keyed by the patient's user id, not by the grab request id.
		RequestData.requestDataGetPatientDetail(context, grabSingleInfo.getUser_id(), new RequestPatientDetailCallBack());
	}

	/**
	 * Handles the detail reply. Only code "1" builds detailInfo and triggers the view fill; any
	 * other code just closes the loading dialog.
	 */
	private class RequestPatientDetailCallBack implements  HttpUtils.CallBack{
		@Override
		public void onRequestComplete(String result) {
			String valueForKey;
			loadingDialog.dismiss();
			try {
			 valueForKey = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showMsg("连接服务器失败");
				return ;
			}
			if(valueForKey.equals("1")){
				 String data = JsonUtils.getValueForKey(result, "data");	 
				 detailInfo = new PatientDetailInfo(data); 
				 // Going through mHandler makes loadPatientData run on the thread that created the
				 // handler, the activity's main thread, where views may be touched.
				 mHandler.sendEmptyMessage(LOAD_PATIENT_INFO);
			}
		}
		
	}
	
	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.patient_info_activity;
	}
	/**
	 * Sends one chat message. doInBackground only starts the send and returns null; the send
	 * callback reports through publishProgress, so the result reaches onProgressUpdate on the UI
	 * thread.
	 */
	private class AsyncTaskSend extends AsyncTask<String, String, String>{
		EMMessage message;
		public AsyncTaskSend(EMMessage message){
			this.message = message;
			
		}
		@Override
		protected String doInBackground(String... params) {
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
						@Override
						public void onSuccess() {
							publishProgress("ok");
						}

						@Override
						public void onProgress(int progress, String status) {
							
						}

						@Override
						public void onError(int code, String error) {
							// Failures are passed on as "code,error" so the toast can show both.
							publishProgress(code+","+error);
						}
					});
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// "ok" marks success and is silent; anything else is shown as a send failure.
			if(!values[0].equals("ok")){

				showMsg( "发送失败：" + values[0]);
			}
		}
	}
	/**
	 * Created in a field initializer, so it is bound to the activity's main looper, and every case
	 * below runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GRAB_SINGLE_SUCCESS:			
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				TextMessageBody txtBody = new TextMessageBody(REPLY_STRING_CONTENT);      
				message.addBody(txtBody); 
				// The patient's phone number serves as the chat recipient id.
				message.setReceipt(detailInfo.getTelPhone());
				// The thread pool executor lets this send run without waiting behind other
				// AsyncTasks on the default serial executor.
				new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				final AlertDialog dialog =  new AlertDialog.Builder(context).create();
				dialog.setTitle("提示");
				dialog.setMessage("抢单成功");
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,"好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					    // Builds the chat partner from the detail record and the grab info, with
					    // fixed values for the last four fields, and passes it to
					    // SingleChatActivity as the serializable "patientInfo" extra.
					    PatientInfo patientlInfo = new PatientInfo(detailInfo.getUserName(), detailInfo.getId()
					    		, detailInfo.getNickName() ,grabSingleInfo.getIll_type(),
					    		grabSingleInfo.getIll_deep(), grabSingleInfo.getUser_img(), 
					    		detailInfo.getAddress_s(),
					    		detailInfo.getTelPhone(), "", "", "", "'");
					    Intent intent = new Intent(context,SingleChatActivity.class);		
					    Bundle bundle  = new Bundle();
					    bundle.putSerializable("patientInfo", patientlInfo);
					    intent.putExtras(bundle);
					    startActivity(intent);
					}
				});
				dialog.show(); 
				break;
			case LOAD_PATIENT_INFO:
				loadPatientData();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Wraps the toast in runOnUiThread so HTTP callbacks and other non-UI code can call it.
	 */
	private  void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
