/*
 * Runs a one-to-one chat screen between the signed-in doctor and one patient through a chat SDK,
 * with text, picture and hold-to-record voice messages. initData gets the patient in one of two
 * ways: from the launching intent, or, when only an "otherId" extra is given, from a server lookup
 * by phone number. Both paths end in getChatLog, which fills the patient header and attaches the
 * SDK conversation to the list adapter. Each send path appends the new message to that shared
 * conversation, refreshes and scrolls the list, and then sends it on a background AsyncTaskSend
 * that toasts any failure. Voice capture follows touch events on the speak button, while a Timer
 * feeds microphone animation frames through a main-thread Handler.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.adapter.TalkContentAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.L;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SingleChatActivity extends BaseActivity{
	
	private ImageView iv_title_right_img,iv_title_back;
	private TextView tv_title_title;
	
	private View sign_patient_talk_include;
	//已签名患者栏目
	private ImageView sign_patient_item_head_iv;
	private TextView sign_patient_item_name_tv;
	private TextView tv_ill_name;
	private TextView tv_ill_deep;
	//聊天的组件
	private ListView ask_page_content_lv;
	private Button ask_page_send_btn;
	private ImageView ask_page_setmode_voice_iv;
	private ImageView ask_page_setmode_message_iv;
	private Button ask_page_take_pic_btn,ask_page_select_pic_btn;
	private EditText ask_page_input_et;
	private LinearLayout ask_page_img_select_ll;
	private ImageView ask_page_type_select_iv;
	private LinearLayout btn_press_to_speak;
	private LinearLayout  push_speak_promot_area_ll;
	private TextView ask_page_push_speak_tv;
	
	private TextView push_speak_promot_push_cancel_tv;
	private TextView push_speak_promot_cancel_tv;
	private ImageView push_speak_promot_push_img_iv;
	
	/**
	 * Filled by inputIsValid from the text field; the send branch of onClick reads it after the
	 * field has already been cleared.
	 */
	private String inputContent;
	
	/**
	 * Fourteen microphone frames, indexed 0 to 13 by mHandler with the value of count%14.
	 */
	private Drawable[] micImages;
	private Drawable[] voiceFromImages;
	private Drawable[] voiceToImages;
	
	private TalkContentAdapter contentAdapter;
	private DisplayImageOptions imageOptions;
	private ImageLoader loader;
	
	//语音聊天讯息
	public MediaRecorder mediaRecorder;
	/**
	 * UUID-based .3gp file name; sendSound joins it to SDCardUtils.getSoundPath() again to reach
	 * the same file the recorder wrote.
	 */
	public String soundName;
	/**
	 * Holds the start timestamp while recording and is overwritten with the elapsed milliseconds
	 * on release.
	 */
	public long soundTime;
	private Timer timer;
	
	//拍照得到的图片文件
	private File cameraFile;
	
	private static final int INPUT_TYPE_MESSAGE=1001;
	private static final int INPUT_TYPE_VOICE=1002;
	/**
	 * Input mode that onClick last switched to; the screen starts in text mode.
	 */
	private int currentInputType=INPUT_TYPE_MESSAGE;
	
	//本界面所对应的患者信息
	private PatientInfo patientInfo;
	
	/**
	 * Conversation key and message receipt; it may first come from the intent extra, and
	 * getChatLog then replaces it with the patient's phone number, or "0" when that is null.
	 */
	public String otherId;
	
	private HashMap<String, DoctorDetailInfo> hashMap;
	
	/**
	 * Request codes that onActivityResult matches to tell a gallery pick from a camera shot.
	 */
	private static final int REQUEST_CODE_LOCAL = 1003;
	private static final int REQUEST_CODE_CAMERA = 1004;
	private static final int CREATE_VOICE = 1005;
	private static final int PLAY_VOICE_TYPE_FROM=1006;
	private static final int PLAY_VOICE_TYPE_TO=1007;
	/**
	 * Posted by the patient lookup callback so that getChatLog runs on the main thread through
	 * handler.
	 */
	private static final int LOAD_PATIENT_INFO  = 1008;
	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static SingleChatActivity chatActivity;
	public Timer playerTimer;
	
	/**
	 * Set true in onStart and onResume and false in onPause and onStop, so other classes can tell
	 * whether this screen is in the foreground.
	 */
	public static boolean isChatActivityFront=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatActivity=this;
		// Alpha 125 of 255 leaves the recording prompt background about half transparent; the
		// field must already be bound here, and in this class only iniView binds it.
		push_speak_promot_area_ll.getBackground().setAlpha(125);
	}
	@Override
	public void iniView() {
		iv_title_back=(ImageView)parentView.findViewById(R.id.iv_title_back);
		iv_title_right_img=(ImageView)parentView.findViewById(R.id.iv_title_right_img);
		tv_title_title=(TextView)parentView.findViewById(R.id.tv_title_title);

		sign_patient_talk_include=parentView.findViewById(R.id.sign_patient_talk_include);
		sign_patient_item_head_iv=(ImageView)sign_patient_talk_include.findViewById(R.id.sign_patient_item_head_iv);
		sign_patient_item_name_tv=(TextView)sign_patient_talk_include.findViewById(R.id.sign_patient_item_name_tv);
		tv_ill_name=(TextView)sign_patient_talk_include.findViewById(R.id.sign_patient_item_ill_name);
		tv_ill_deep=(TextView)sign_patient_talk_include.findViewById(R.id.sign_patient_item_ill_deep);
		ask_page_content_lv=(ListView)parentView.findViewById(R.id.home_ask_page_content_lv);		
	
		loader=ImageLoader.getInstance();
		// Sets up the shared ImageLoader with default settings before any displayImage call in
		// getChatLog.
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// Avatars are cached in memory and on disk, and a missing or failed image shows the
		// unknown-head drawable.
		imageOptions=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.unknow_head)
		.showImageForEmptyUri(R.drawable.unknow_head)
		.build();
		
		micImages=new Drawable[]{
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14)
		};
		
		voiceFromImages=new Drawable[]{
				getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1),
				getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2),
				getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3)
		};
		
		voiceToImages=new Drawable[]{
				getResources().getDrawable(R.drawable.chatto_voice_playing_f1),
				getResources().getDrawable(R.drawable.chatto_voice_playing_f2),
				getResources().getDrawable(R.drawable.chatto_voice_playing_f3)
		};
		
		ask_page_send_btn=(Button)parentView.findViewById(R.id.ask_page_send_btn);
		btn_press_to_speak=(LinearLayout)parentView.findViewById(R.id.btn_press_to_speak);	
		ask_page_take_pic_btn=(Button)parentView.findViewById(R.id.ask_page_take_pic_btn);
		ask_page_select_pic_btn=(Button)parentView.findViewById(R.id.ask_page_select_pic_btn);
		ask_page_setmode_voice_iv=(ImageView)parentView.findViewById(R.id.ask_page_setmode_voice_iv);
		ask_page_setmode_message_iv=(ImageView)parentView.findViewById(R.id.ask_page_setmode_message_iv);
		push_speak_promot_push_img_iv=(ImageView)parentView.findViewById(R.id.push_speak_promot_push_img_iv);
		ask_page_type_select_iv=(ImageView)parentView.findViewById(R.id.ask_page_type_select_iv);
		ask_page_input_et=(EditText)parentView.findViewById(R.id.ask_page_input_et);
		ask_page_img_select_ll=(LinearLayout)parentView.findViewById(R.id.ask_page_img_select_ll);
		push_speak_promot_area_ll=(LinearLayout)parentView.findViewById(R.id.push_speak_promot_area_ll);
		ask_page_push_speak_tv=(TextView)parentView.findViewById(R.id.ask_page_push_speak_tv);
		push_speak_promot_push_cancel_tv=(TextView)parentView.findViewById(R.id.push_speak_promot_push_cancel_tv);
		push_speak_promot_cancel_tv=(TextView)parentView.findViewById(R.id.push_speak_promot_cancel_tv);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			push_speak_promot_push_img_iv.setBackground(micImages[msg.what]);
		};
	};

	private Dialog loadingDialog;
	private void loadHXData(){
		final String userName=SunsApplication.getInstance().getUserName();
		final String pwd=SunsApplication.getInstance().getPassword();
		//环信未连接，重新登入一次
		EMChatManager.getInstance().login(String.format("d%s",userName), MD5.getMd5String(pwd),
				new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						System.out.println("========onSuccess");
						//存储用户信息
						SunsApplication.getInstance().setUserName(userName);
						SunsApplication.getInstance().setUserName(pwd);
						//加载所有会话
						EMChatManager.getInstance().loadAllConversations();						
						getChatLog();
					}
					@Override
					public void onProgress(int progress, String status) {
						System.out.println("========onProgress");
					}
					@Override
					public void onError(int code, String message) {
						System.out.println("========onError");
					}
				});	
	}
	@Override
	public void initData() {
		Intent intent=getIntent();
		// patientInfo is read from the intent extras and decides which path builds the screen.
		patientInfo=(PatientInfo) intent.getExtras().get("patientInfo");
		if(patientInfo!=null){
			// With a patient in hand, the chat log is shown at once if the SDK is connected;
			// otherwise it is shown after a fresh login.
			if(!EMChatManager.getInstance().isConnected()){
				loadHXData();
			}else{
				getChatLog();
			}			
		}else{
			// Without a patient object only an id is given; a loading dialog covers the screen
			// until the lookup callback dismisses it.
			otherId=getIntent().getStringExtra("otherId");
			loadingDialog=DialogUtils.createLoadingDialog(context, "获取数据中");
			loadingDialog.show();			
			new AsyncTaskRequestDocInfo(otherId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Looks up the patient by phone number on a pool thread; the HTTP callback parses the reply
	 * and hands the result back through handler.
	 */
	class AsyncTaskRequestDocInfo extends AsyncTask<String, String, String>{
		private String telNo;
		
		public AsyncTaskRequestDocInfo(String telNo) {
			this.telNo=telNo;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			if(!values[0].equals("ok")){
				showMsg("发送失败："+values[0]);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			RequestData.requestPatientInfoByTel(context, telNo, new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					// The dialog is dismissed before parsing, so it closes whether the reply
					// succeeds, fails or cannot be parsed.
					loadingDialog.dismiss();
					String resultCode;
					try {
						// If the reply cannot be parsed for a "code" key, a connection-failure
						// toast is shown and nothing else happens.
						resultCode=JsonUtils.getValueForKey(result, "code");
					} catch (Exception e) {
						showMsg("连接服务器失败");
						return ;
					}
					// Only code "1" counts as success; any other value shows a load-failure toast.
					if(resultCode.equals("1")){
						String data=JsonUtils.getValueForKey(result, "data");
						patientInfo=new PatientInfo(
								JsonUtils.getValueForKey(data, "user_name"), JsonUtils.getValueForKey(data, "id"),
								JsonUtils.getValueForKey(data, "nickname"), JsonUtils.getValueForKey(data, "illness_type"),
								JsonUtils.getValueForKey(data, "illness_deep"), JsonUtils.getValueForKey(data, "user_img"),
								JsonUtils.getValueForKey(data, "city"), JsonUtils.getValueForKey(data, "telphone"),
								JsonUtils.getValueForKey(data, "groupid"), JsonUtils.getValueForKey(data, "pid"),
								"","");
						// The patient fields are set here, but the views are filled on the main
						// thread by way of handler.
						handler.sendEmptyMessage(LOAD_PATIENT_INFO);
					}else{
						showMsg("加载数据失败");
					}
				}
			});
			return null;
		}
	}
	/**
	 * Main-thread handler for LOAD_PATIENT_INFO; it calls getChatLog once the patient has been
	 * fetched.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_PATIENT_INFO:
				getChatLog();
				break;
			}
		};
	};
	private void getChatLog(){
		// Requires patientInfo to be non-null. The phone number becomes the conversation key, so
		// every later message is addressed to it.
		otherId=patientInfo.getTelphone()!=null?patientInfo.getTelphone():"0";
		tv_title_title.setText(patientInfo.getNickname());		
		loader.displayImage(patientInfo.getUser_img(),sign_patient_item_head_iv,imageOptions);
		sign_patient_item_name_tv.setText(patientInfo.getNickname());
		tv_ill_name.setText(patientInfo.getIllness_type());
		tv_ill_deep.setText(patientInfo.getIllness_deep());
		
		// The adapter reads messages from the SDK conversation assigned right after it is built;
		// the list then scrolls to its last row.
		contentAdapter=new TalkContentAdapter(SingleChatActivity.this,null,null,patientInfo);
		conversation= EMChatManager.getInstance().getConversation(otherId);
		contentAdapter.conversation=conversation;
		ask_page_content_lv.setAdapter(contentAdapter);
		ask_page_content_lv.setSelection(ask_page_content_lv.getCount()-1);
	}
	@Override
	public void initListener() {
		iv_title_right_img.setOnClickListener(this);
		iv_title_back.setOnClickListener(this);
		ask_page_send_btn.setOnClickListener(this);
		ask_page_setmode_voice_iv.setOnClickListener(this);
		ask_page_select_pic_btn.setOnClickListener(this);
		ask_page_take_pic_btn.setOnClickListener(this);
		ask_page_setmode_message_iv.setOnClickListener(this);
		ask_page_type_select_iv.setOnClickListener(this);
		ask_page_input_et.addTextChangedListener(new EditTextContentWatcher());
		
		//触摸，抬起事件回调
		btn_press_to_speak.setOnClickListener(this);
		// The touch listener returns true, so the view keeps getting the move and up events of
		// each press.
		btn_press_to_speak.setOnTouchListener(new VoiceOnTouchListener());
	}
	
	@Override
	public Context getCurrentContext() {
		return this;
	}

	@Override
	public int setCurrentActivityResource() {
		return R.layout.sign_patient_talk_activity;
	}
	
	public void showMsg(final String msg){
		// Posts the toast through runOnUiThread, so SDK and HTTP callbacks on other threads can
		// call showMsg.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});		
	}
	private EMConversation conversation;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_right_img://跳转方案历史
			ActivityHelper.gotoNextActivity(context, PlanHistoryActivity.class, null);
			break;
		case R.id.ask_page_setmode_voice_iv://语音输入选择
			// Voice mode hides the text field and the picture bar and shows the hold-to-speak
			// button.
			currentInputType=INPUT_TYPE_VOICE;
			ask_page_setmode_voice_iv.setVisibility(View.GONE);
			ask_page_setmode_message_iv.setVisibility(View.VISIBLE);
			ask_page_input_et.setVisibility(View.GONE);
			btn_press_to_speak.setVisibility(View.VISIBLE);
			ask_page_img_select_ll.setVisibility(View.GONE);
			break;
		case R.id.ask_page_setmode_message_iv:
			// Text mode reverses the voice switch but leaves the picture bar as it was.
			currentInputType=INPUT_TYPE_MESSAGE;
			ask_page_setmode_message_iv.setVisibility(View.GONE);
			ask_page_setmode_voice_iv.setVisibility(View.VISIBLE);
			ask_page_input_et.setVisibility(View.VISIBLE);
			btn_press_to_speak.setVisibility(View.GONE);
			break;
		case R.id.ask_page_send_btn://发送文字讯息
			if(inputIsValid()){
				// Clearing is safe because inputIsValid has already copied the text into
				// inputContent; the watcher then swaps the send button back to the picture toggle.
				ask_page_input_et.setText("");
				//发送讯息
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				TextMessageBody txtBody = new TextMessageBody(inputContent);
				message.addBody(txtBody);
				message.setReceipt(otherId);
				// The message is added to the local conversation before it is sent, so it appears
				// at once; a failed send only adds a toast.
				contentAdapter.conversation.addMessage(message);
				contentAdapter.notifyDataSetChanged();
				ask_page_content_lv.setSelection(ask_page_content_lv.getCount()-1);
				new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.ask_page_type_select_iv://显示或隐藏图片选择栏
			// Any state other than GONE, including INVISIBLE, becomes GONE; GONE becomes VISIBLE.
			ask_page_img_select_ll.setVisibility(ask_page_img_select_ll.getVisibility()!=View.GONE?View.GONE:View.VISIBLE);
			break;
		case R.id.ask_page_take_pic_btn://拍摄照片
			selectPicFromCamera();
			break;
		case R.id.ask_page_select_pic_btn://从本地获取照片
			selectPicFromLocal();
			break;
		}
	}
	
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image GET_CONTENT request is used; from 19 on, a pick from the
		// external media store images is used.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	public void selectPicFromCamera() {
		if (!SDCardUtils.isSDCardEnable()) {
			showMsg("内存卡不可用");
			return;
		}
		// The file name is the current time in milliseconds, and parent folders are created first
		// so the camera app can write to the path passed as EXTRA_OUTPUT.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");	    
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),REQUEST_CODE_CAMERA);
	}
	
	@Override
	protected void onStart() {
		isChatActivityFront=true;
		super.onStart();
	}
	@Override
	protected void onResume() {
		isChatActivityFront=true;
		ask_page_content_lv.setSelection(ask_page_content_lv.getChildCount()-1);
		super.onResume();

		// Reports page start and session time to the analytics agent; onPause ends both.
		MobclickAgent.onPageStart("SingleChatActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		isChatActivityFront=false;
		super.onPause();
		MobclickAgent.onPageEnd("SingleChatActivity");
        MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		isChatActivityFront=false;
		super.onStop();
	}
	private boolean inputIsValid(){
		// Stores the text as a side effect; only an empty string counts as invalid, so a message
		// of spaces is sent.
		inputContent=ask_page_input_et.getText().toString();
		if(inputContent.equals("")){
			return false;
		}
		return true;
	}
	
	private void sendPicture(final String filePath) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setReceipt(otherId);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// 设置成发送原图
		 body.setSendOriginalImage(true);
		message.addBody(body);
		contentAdapter.conversation.addMessage(message);
		contentAdapter.notifyDataSetChanged();
		ask_page_content_lv.setSelection(ask_page_content_lv.getCount()-1);
		new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void sendPicByUri(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// cursor为空，可能是由于用手机的图库/文件管理程序
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			cursor = null;
			// The literal string "null" is rejected as well as a null value.
			if (picturePath == null || picturePath.equals("null")) {
				showMsg("该地址不存在");
				return;
			}
			sendPicture(picturePath);
		} else {
			// With no cursor, the URI's own path is treated as a file path and must exist on disk.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				showMsg("该文件不存在");
				return;
			}
			sendPicture(file.getAbsolutePath());
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result sends a picture only when both the intent and its URI are present.
		if (requestCode == REQUEST_CODE_LOCAL) {
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					sendPicByUri(selectedImage);
				}
			}
		} else if(requestCode == REQUEST_CODE_CAMERA){
			// The camera writes into cameraFile instead of returning data, so a picture is sent
			// only if that file exists; if no shot was taken the file is usually missing and
			// nothing happens.
			if (cameraFile != null && cameraFile.exists()) {
				sendPicture(cameraFile.getAbsolutePath());
			}
		}
	}
	
	//接收处理讯息部分
	public void receiveMessage(EMMessage message){
		
		// Shows an incoming message in the same shared conversation and scrolls to it; it is
		// public so code outside this class can deliver messages.
		contentAdapter.conversation.addMessage(message);
		contentAdapter.notifyDataSetChanged();
		ask_page_content_lv.setSelection(ask_page_content_lv.getCount()-1);

	}
	/**
	 * Swaps the controls as the text changes: empty text shows the picture toggle, any text shows
	 * the send button.
	 */
	private class EditTextContentWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable editable) {
			if(editable.toString().equals("")){
				ask_page_type_select_iv.setVisibility(View.VISIBLE);
				ask_page_send_btn.setVisibility(View.GONE);
			}else{
				ask_page_type_select_iv.setVisibility(View.GONE);
				ask_page_send_btn.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	protected void sendSound(String soundName,long len){
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);

		// The duration is a whole number of seconds, so 2750 ms arrives here as 2.
		VoiceMessageBody body = new VoiceMessageBody(new File(SDCardUtils.getSoundPath()+"/"+soundName), (int)len);
		message.addBody(body);
		message.setReceipt(otherId);
		
		contentAdapter.conversation.addMessage(message);
		contentAdapter.notifyDataSetChanged();
		ask_page_content_lv.setSelection(ask_page_content_lv.getCount()-1);
		new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Sends one message on a pool thread; SDK callbacks post "ok" or "code,error" through
	 * publishProgress.
	 */
	private class AsyncTaskSend extends AsyncTask<String, String, String>{
		EMMessage message;		
		public AsyncTaskSend(EMMessage message) {
			this.message=message;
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
					publishProgress(code+","+error);
				}
			});
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// Only results other than "ok" reach the user, as a toast with the code and error
			// text.
			if(!values[0].equals("ok")){
				showMsg("发送失败："+values[0]);
			}				
		}
	}
	private void startAudioAnim(){
		// Each tick sends count%14 as the frame index; for example count 15 shows frame 1, so the
		// 14 frames loop every 1.4 seconds.
		final TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(count%14);
				count++;
			}
		};
		// Each call makes a new Timer that starts at once and ticks every 100 ms; the field holds
		// only the latest one, so cancel the old timer before calling again.
		timer=new Timer();
		timer.schedule(timerTask, 0, 100);
	}
	/**
	 * Frame counter shared by the timer thread and the touch handler; a press resets it to 0 so
	 * the animation starts from the first frame.
	 */
	private int count=0;
	/**
	 * Handles the hold-to-speak gesture: pressing starts recording, sliding above the button shows
	 * the cancel prompt, and releasing stops the recorder and decides whether to send.
	 */
	private class VoiceOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getX();
			float y=event.getY();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				 push_speak_promot_cancel_tv.setVisibility(View.GONE);
				 push_speak_promot_push_cancel_tv.setVisibility(View.VISIBLE);
				 v.setPressed(true);
				 
				 count=0;
				 startAudioAnim();
				 
				 push_speak_promot_area_ll.setVisibility(View.VISIBLE);
				  ask_page_push_speak_tv.setText("松开 结束");
				L.e("开始录音");
				// A new random name for each press keeps recordings from overwriting each other.
				soundName=UUID.randomUUID()+".3gp"; 
				
				// The start time is taken before the recorder is set up, so setup time counts
				// toward the length.
				soundTime=System.currentTimeMillis();
				if(mediaRecorder==null){
					
				}
			    mediaRecorder = new MediaRecorder();//创建录音对象  
			    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//从麦克风收音  
			    // Records AMR narrowband audio from the microphone into the .3gp file under the
			    // sound path.
			    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//输出格式  
			    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);//编码格式 
			   
			    
			    mediaRecorder.setOutputFile(SDCardUtils.getSoundPath()+"/"+soundName);//文件输出路径 
			    try { 
			        // A failed prepare is only logged, and start is still called after it.
			        mediaRecorder.prepare();  
			    }catch( Exception e ){  
			        L.e(e.getMessage());  
			         
			    }  	
			    
			    mediaRecorder.start(); //开始录音 
				break;
			case MotionEvent.ACTION_UP:
				 push_speak_promot_area_ll.setVisibility(View.GONE);
				 v.setPressed(false);
				 // Stops the animation; the recorder is then stopped and released on every
				 // release, even one that is cancelled.
				 timer.cancel();
				 
				  ask_page_push_speak_tv.setText("按住 说话");
				mediaRecorder.stop();//停止录音
				mediaRecorder.release(); //录音结束  
				mediaRecorder=null;  	
				// A negative y means the finger was lifted above the button's top edge, so the
				// recording is kept on disk but not sent.
				if(y<0){
					
				}else{
					// Elapsed time in milliseconds; for example, holding for 999 ms gives a
					// too-short toast, while 2750 ms sends a 2-second voice message.
					soundTime=System.currentTimeMillis()-soundTime;
					if(soundTime<1000){
						showMsg("录音时间太短");
					}else{
						sendSound(soundName, soundTime/1000);
					}					
				}
				//创建讯息，发送
				break;
			case MotionEvent.ACTION_MOVE:
				v.setPressed(true);
				// Dragging above the button freezes the animation and shows the cancel prompt; the
				// recorder keeps running until release.
				if(y<0){
					timer.cancel();
					push_speak_promot_cancel_tv.setVisibility(View.VISIBLE);
					push_speak_promot_push_cancel_tv.setVisibility(View.GONE);
					//表示取消录音
				 				
				}else{
					// Dragging back inside cancels the current timer and restarts the animation
					// from frame 0; this happens on every move event inside the button.
					timer.cancel();
					count=0;
					startAudioAnim();
	
					push_speak_promot_cancel_tv.setVisibility(View.GONE);
					push_speak_promot_push_cancel_tv.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Returning true consumes the down event, which is what makes Android deliver the
			// later move and up events to this listener.
			return true;
		}
	}
}
