/*
 * Runs a group chat screen on the EMChatManager chat SDK: it reads a group id (and optionally a
 * PatientInfo) from the starting intent, fetches the group's member list from the server, and then
 * binds the SDK conversation for that group to a TalkContentAdapter list. Text, image and voice
 * messages are all built as group messages addressed to groupId, appended to the shared
 * conversation so they show at once, and then sent on the thread pool by AsyncTaskSend. Background
 * results reach the UI through two Handlers: handler rebuilds the chat list, and mHandler swaps
 * the microphone animation frames. Press-and-hold recording writes an AMR file that sendSound
 * later reads back by the same name.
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
import android.os.Message;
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
import com.velrerel.suns.doctor.entity.GroupMemberInfo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class GroupChatActivity extends BaseActivity {

	/** 输出键盘 */
	private static final int INPUT_TYPE_MESSAGE = 1001;

	/** 输出语音 */
	private static final int INPUT_TYPE_VOICE = 1002;

	/** 本地相片 */
	private static final int REQUEST_CODE_LOCAL = 1003;

	/** 拍照 */
	private static final int REQUEST_CODE_CAMERA = 1004;

	private static final int CREATE_VOICE = 1005;

	private static final int PLAY_VOICE_TYPE_FROM = 1006;

	private static final int PLAY_VOICE_TYPE_TO = 1007;

	/**
	 * Posted to handler once the member list has been stored in hashMap; it leads to getChatLog.
	 */
	private static final int LOAD_GROUP_INFO = 1008;

	/**
	 * Posted to handler after a chat login succeeds or a patient record is parsed; it also leads
	 * to getChatLog.
	 */
	private static final int LOAD_PATIENT_INFO = 1009;

	private ImageView iv_title_back;
	private ImageView iv_title_right_img;
	private TextView tv_title_title;

	private View sign_patient_talk_include;
	private ImageView sign_patient_item_head_iv;
	private TextView tv_ill_name;
	private TextView tv_ill_deep;
	private TextView sign_patient_item_name_tv;

	private ListView ask_page_content_lv;
	private Button ask_page_send_btn;

	private LinearLayout btn_press_to_speak;

	private Button ask_page_take_pic_btn;
	private Button ask_page_select_pic_btn;

	private ImageView ask_page_setmode_voice_iv;
	private ImageView ask_page_setmode_message_iv;
	private ImageView push_speak_promot_push_img_iv;
	private ImageView ask_page_type_select_iv;
	private EditText ask_page_input_et;
	private LinearLayout ask_page_img_select_ll;
	private LinearLayout push_speak_promot_area_ll;
	private TextView ask_page_push_speak_tv;
	private TextView push_speak_promot_push_cancel_tv;
	private TextView push_speak_promot_cancel_tv;

	/**
	 * Switched between the two INPUT_TYPE values by the mode buttons in onClick; starts in text
	 * mode.
	 */
	private int currentInputType = INPUT_TYPE_MESSAGE;
	private ImageLoader loader;

	private DisplayImageOptions imageOptions;

	private PatientInfo patientInfo;

	private String inputContent;

	private Dialog loadingDialog;

	private TalkContentAdapter contentAdapter;

	private Drawable[] micImages;

	/**
	 * Used both as the SDK conversation id and as the receipt of every outgoing message.
	 */
	public String groupId;

	private String telNo;

	private Dialog loadingDialog2;

	/**
	 * Group members keyed by their telphone value; filled from the group-info response and handed
	 * to TalkContentAdapter. A later member with the same phone replaces the earlier one.
	 */
	private HashMap<String, GroupMemberInfo> hashMap = new HashMap<String, GroupMemberInfo>();

	/** 当前的会话对象 */
	private EMConversation conversation;

	public MediaRecorder mediaRecorder;

	public String soundName;

	public Timer playerTimer;

	/**
	 * Holds the recording start time in milliseconds on press, then the elapsed time once the
	 * finger is released.
	 */
	public long soundTime;

	/**
	 * Output file handed to the camera intent and read back in onActivityResult.
	 */
	private File cameraFile;

	/**
	 * True between onStart/onResume and onPause/onStop, so other code can tell whether this screen
	 * is showing.
	 */
	public static boolean isChatActivityFront = false;

	/**
	 * Static reference to the most recently created instance, set in onCreate, so the public
	 * receiveMessage can be reached from elsewhere.
	 */
	public static GroupChatActivity chatActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatActivity = this;
		// The field is assigned in iniView, so it must already be set when this runs; an alpha of
		// 125 out of 255 makes the prompt background about half transparent.
		push_speak_promot_area_ll.getBackground().setAlpha(125);
	}

	@Override
	public void iniView() {
		iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
		iv_title_right_img = (ImageView) parentView.findViewById(R.id.iv_title_right_img);
		tv_title_title = (TextView) parentView.findViewById(R.id.tv_title_title);

		sign_patient_talk_include = parentView.findViewById(R.id.sign_patient_talk_include);

		sign_patient_item_head_iv = (ImageView) sign_patient_talk_include
				.findViewById(R.id.sign_patient_item_head_iv);

		sign_patient_item_name_tv = (TextView) sign_patient_talk_include
				.findViewById(R.id.sign_patient_item_name_tv);

		tv_ill_name = (TextView) sign_patient_talk_include.findViewById(R.id.sign_patient_item_ill_name);

		tv_ill_deep = (TextView) sign_patient_talk_include.findViewById(R.id.sign_patient_item_ill_deep);

		ask_page_content_lv = (ListView) parentView.findViewById(R.id.home_ask_page_content_lv);

		loader = ImageLoader.getInstance();
		// The shared loader is configured with its default settings before any displayImage call.
		loader.init(ImageLoaderConfiguration.createDefault(context));

		// Images are cached in memory and on disk; unknow_head is shown when the URI is empty or
		// loading fails.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head)
				.build();

		// Fourteen frames; startAudioAnim picks one with count % 14, so the array length and that
		// modulus must stay equal.
		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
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
				getResources().getDrawable(R.drawable.record_animate_14), };

		ask_page_send_btn = (Button) parentView.findViewById(R.id.ask_page_send_btn);

		btn_press_to_speak = (LinearLayout) parentView.findViewById(R.id.btn_press_to_speak);

		ask_page_take_pic_btn = (Button) parentView.findViewById(R.id.ask_page_take_pic_btn);

		ask_page_select_pic_btn = (Button) parentView.findViewById(R.id.ask_page_select_pic_btn);

		ask_page_setmode_voice_iv = (ImageView) parentView.findViewById(R.id.ask_page_setmode_voice_iv);

		ask_page_setmode_message_iv = (ImageView) parentView.findViewById(R.id.ask_page_setmode_message_iv);

		push_speak_promot_push_img_iv = (ImageView) parentView.findViewById(R.id.push_speak_promot_push_img_iv);

		ask_page_type_select_iv = (ImageView) parentView.findViewById(R.id.ask_page_type_select_iv);

		ask_page_input_et = (EditText) parentView.findViewById(R.id.ask_page_input_et);

		ask_page_img_select_ll = (LinearLayout) parentView.findViewById(R.id.ask_page_img_select_ll);

		push_speak_promot_area_ll = (LinearLayout) parentView.findViewById(R.id.push_speak_promot_area_ll);

		ask_page_push_speak_tv = (TextView) parentView.findViewById(R.id.ask_page_push_speak_tv);

		push_speak_promot_push_cancel_tv = (TextView) parentView
				.findViewById(R.id.push_speak_promot_push_cancel_tv);

		push_speak_promot_cancel_tv = (TextView) parentView.findViewById(R.id.push_speak_promot_cancel_tv);

	}

	private void loadHXData() {
		final String userName = SunsApplication.getInstance().getUserName();
		final String pwd = SunsApplication.getInstance().getPassword();
		// The SDK account is "d" plus the stored user name, and the password is sent as its MD5
		// hash; failures are only printed and nothing retries.
		EMChatManager.getInstance().login("d" + userName, MD5.getMd5String(pwd), new EMCallBack() {
			public void onSuccess() {
				System.out.println("========onSuccess");
				// 保存用户名
				SunsApplication.getInstance().setUserName(userName);
				// Conversations are loaded before LOAD_PATIENT_INFO is posted, so that
				// getConversation in getChatLog finds the stored history; the handler also moves
				// the work back to the main thread.
				EMChatManager.getInstance().loadAllConversations();
				handler.sendEmptyMessage(LOAD_PATIENT_INFO);
			}

			public void onProgress(int progress, String status) {
				System.out.println("========onProgress");
			}

			public void onError(int code, String message) {
				System.out.println("========onError");
			}
		});
	}

	@Override
	public void initData() {
		tv_title_title.setText("交流");
		iv_title_right_img.setImageResource(R.drawable.title_right_img_plan_history);

		Intent patientIntent = this.getIntent();
		Bundle patientBundle = patientIntent.getExtras();

		// Two entry routes: plain "groupId" and "telNo" extras, or a PatientInfo extra that
		// supplies the group id. Only the PatientInfo route checks the connection and logs in.
		if (patientBundle == null || patientBundle.get("patientInfo") == null) {
			groupId = getIntent().getStringExtra("groupId");
			telNo = getIntent().getStringExtra("telNo");
		} else {
			patientInfo = (PatientInfo) patientBundle.get("patientInfo");
			groupId = patientInfo.getGroupId();
			// 这里判断聊天的环信是否注册登录了
			if (!EMChatManager.getInstance().isConnected()) {
				loadHXData();
			}
		}

		// Stays up until the group-info callback dismisses it.
		loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
		loadingDialog.show();
		// The group-info request runs in both routes, so hashMap is filled whichever way the
		// screen was opened.
		new AsyncTaskRequestGroupInfo()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	}

	/**
	 * Both codes call getChatLog, so in the login route it can run twice; each run builds a new
	 * adapter and replaces the old one.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_GROUP_INFO:
				getChatLog();
				break;

			case LOAD_PATIENT_INFO:
				getChatLog();
				break;
			}
		};

	};

	/**
	 * The send and receive methods all go through contentAdapter.conversation, so they need this
	 * method to have run at least once.
	 */
	private void getChatLog() {
		if (patientInfo != null) {
			initPatientInfo();
		}
		// The adapter is given the member map so it can resolve senders by phone number.
		contentAdapter = new TalkContentAdapter(this, groupId, hashMap, null);

		conversation = EMChatManager.getInstance().getConversation(groupId);
		contentAdapter.conversation = conversation;
		ask_page_content_lv.setAdapter(contentAdapter);
	}

	private void initPatientInfo() {

		// The patient's nickname replaces the fixed title text set in initData.
		tv_title_title.setText(patientInfo.getNickname());
		loader.displayImage(patientInfo.getUser_img(), sign_patient_item_head_iv, imageOptions);

		sign_patient_item_name_tv.setText(patientInfo.getNickname());
		tv_ill_name.setText(patientInfo.getIllness_type());
		tv_ill_deep.setText(patientInfo.getIllness_deep());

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

		btn_press_to_speak.setOnClickListener(this);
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_right_img:
			// History opens only when a patient is known; the patient id is passed under the key
			// "id".
			if (patientInfo != null) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("id", patientInfo.getId());
				ActivityHelper.gotoNextActivity(context, PlanHistoryActivity.class, hashMap);
			}

			break;
		case R.id.ask_page_setmode_voice_iv:
			// Voice mode hides the text box and the image panel and shows the press-to-speak bar.
			currentInputType = INPUT_TYPE_VOICE;
			ask_page_setmode_voice_iv.setVisibility(View.GONE);
			ask_page_setmode_message_iv.setVisibility(View.VISIBLE);
			ask_page_input_et.setVisibility(View.GONE);
			btn_press_to_speak.setVisibility(View.VISIBLE);
			ask_page_img_select_ll.setVisibility(View.GONE);
			break;
		case R.id.ask_page_setmode_message_iv:
			// Text mode does not touch the image panel; it is left as it was.
			currentInputType = INPUT_TYPE_MESSAGE;
			ask_page_setmode_message_iv.setVisibility(View.GONE);
			ask_page_setmode_voice_iv.setVisibility(View.VISIBLE);
			ask_page_input_et.setVisibility(View.VISIBLE);
			btn_press_to_speak.setVisibility(View.GONE);
			break;
		case R.id.ask_page_send_btn:
			// inputIsValid also copies the text into inputContent, so the box can be cleared
			// before the body is built; clearing it fires the watcher, which hides the send button
			// again.
			if (inputIsValid()) {

				ask_page_input_et.setText("");

				// 创建消息
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				TextMessageBody txtBody = new TextMessageBody(inputContent);
				message.setChatType(EMMessage.ChatType.GroupChat);

				message.addBody(txtBody);

				// 设置要发给谁,用户username或者群聊groupid
				message.setReceipt(groupId);
				// The message is added to the conversation before sending so it shows immediately;
				// the list then scrolls to its last row.
				contentAdapter.conversation.addMessage(message);
				contentAdapter.notifyDataSetChanged();

				ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);
				new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
			}

			break;

		case R.id.ask_page_type_select_iv:
			// Toggles the picture panel open or closed.
			ask_page_img_select_ll.setVisibility(ask_page_img_select_ll.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			break;

		case R.id.ask_page_take_pic_btn:

			selectPicFromCamera();
			break;
		case R.id.ask_page_select_pic_btn:
			selectPicFromLocal();
			break;
		}
	}

	/**
	 * select pic from local
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 it asks any app for content of type image; from 19 on it picks directly
		// from the external media store. Either result goes to onActivityResult under
		// REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * select from camera
	 */
	public void selectPicFromCamera() {
		// The camera writes its full-size picture to cameraFile, named by the current time in
		// milliseconds under the SDK's image path; the folders are created first so that the path
		// exists.
		if (!SDCardUtils.isSDCardEnable()) {
			showMsg("内存卡不可用");
			return;
		}

		cameraFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onStart() {
		isChatActivityFront = true;
		super.onStart();
	}

	@Override
	protected void onResume() {
		isChatActivityFront = true;
		super.onResume();
		MobclickAgent.onPageStart("GroupChatActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		isChatActivityFront = false;
		super.onPause();
		MobclickAgent.onPageEnd("GroupChatActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		isChatActivityFront = false;
		super.onStop();
	}

	/**
	 * 判断输入是否有效
	 * 
	 * @return
	 */
	private boolean inputIsValid() {
		// Only an exactly empty string is rejected, so a message of just spaces is still sent.
		inputContent = ask_page_input_et.getText().toString();
		return inputContent.equals("") ? false : true;
	}

	/**
	 * Press-and-hold recording: a press starts the recorder and the animation, a move above the
	 * top edge shows the cancel hint, and a release stops the recorder and sends unless the finger
	 * is above the button or the take is too short.
	 */
	private class VoiceOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				push_speak_promot_cancel_tv.setVisibility(View.GONE);
				push_speak_promot_push_cancel_tv.setVisibility(View.VISIBLE);
				v.setPressed(true);
				// Resetting count restarts the animation at the first frame.
				count = 0;
				startAudioAnim();
				push_speak_promot_area_ll.setVisibility(View.VISIBLE);

				ask_page_push_speak_tv.setText("松开 结束");

				L.e("开始录音");
				// A random name per take; sendSound rebuilds the same path from soundName and the
				// sound folder.
				soundName = UUID.randomUUID() + ".3gp";
				soundTime = System.currentTimeMillis();
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// AMR narrowband output; the .3gp extension is only part of the file name.
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mediaRecorder.setOutputFile(SDCardUtils.getSoundPath() + "/" + soundName);

				try {
					mediaRecorder.prepare();
				} catch (Exception e) {
					L.e(e.getMessage());
				}
				mediaRecorder.start();
				break;
			case MotionEvent.ACTION_UP:
				push_speak_promot_area_ll.setVisibility(View.GONE);
				v.setPressed(false);
				timer.cancel();
				ask_page_push_speak_tv.setText("按住 说话");
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;

				// 手指移出按钮上方时取消发送
				if (y < 0) {
				} else {
					// Elapsed time in milliseconds: 900 is rejected as too short, while 2750 is
					// sent as 2 seconds because of the integer division.
					soundTime = System.currentTimeMillis() - soundTime;
					if (soundTime < 1000) {
						showMsg("录音时间太短");
					} else {
						sendSound(soundName, soundTime / 1000);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				v.setPressed(true);
				// Every move below the top edge cancels and restarts the animation from frame 0; a
				// move above it only stops the animation.
				if (y < 0) {
					timer.cancel();
					push_speak_promot_cancel_tv.setVisibility(View.VISIBLE);
					push_speak_promot_push_cancel_tv.setVisibility(View.GONE);
				} else {
					timer.cancel();
					count = 0;
					startAudioAnim();
					push_speak_promot_cancel_tv.setVisibility(View.GONE);
					push_speak_promot_push_cancel_tv.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Same add-then-send path as text messages; the original image is sent, not a compressed copy.
	 */
	private void sendPicture(final String filePath) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// 发送原图
		body.setSendOriginalImage(true);
		message.addBody(body);

		contentAdapter.conversation.addMessage(message);
		contentAdapter.notifyDataSetChanged();

		ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);
		new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});

	}

	/**
	 * Resolves the file path through the DATA column of the content resolver; when the query
	 * returns no cursor, the Uri path is used as a plain file path.
	 */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			cursor = null;

			// Both a null path and the literal text "null" count as missing.
			if (picturePath == null || picturePath.equals("null")) {
				showMsg("该地址不存在");

				return;
			}
			sendPicture(picturePath);
		} else {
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
		// The result code is not read; the camera branch sends only if the output file exists.
		if (requestCode == REQUEST_CODE_LOCAL) { // 从相册选择图片
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					sendPicByUri(selectedImage);
				}
			}

		} else if (requestCode == REQUEST_CODE_CAMERA) { // 拍照
			if (cameraFile != null && cameraFile.exists())
				sendPicture(cameraFile.getAbsolutePath());
		}
	}

	/**
	 * Entry point for incoming messages: it appends them to the same conversation and scrolls to
	 * the end, so contentAdapter must already exist.
	 */
	public void receiveMessage(EMMessage message) {

		contentAdapter.conversation.addMessage(message);
		contentAdapter.notifyDataSetChanged();

		ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);

	}

	protected void sendSound(String soundName, long len) {

		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		File sound = new File(SDCardUtils.getSoundPath() + "/" + soundName);
		// The duration is in whole seconds, narrowed to int for the voice body.
		VoiceMessageBody body = new VoiceMessageBody(new File(SDCardUtils.getSoundPath() + "/" + soundName), (int) len);
		message.addBody(body);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		contentAdapter.conversation.addMessage(message);
		contentAdapter.notifyDataSetChanged();
		ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);

		new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});

	}

	/**
	 * Shared by the timer thread and the touch handler; the frame shown is count % 14.
	 */
	private int count = 0;

	/**
	 * Created as a field of the activity, so it handles messages on the main thread; msg.what is
	 * the frame index from 0 to 13. The annotation covers setBackground, which only exists from
	 * API 16.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			push_speak_promot_push_img_iv.setBackground(micImages[msg.what]);
		};
	};

	private Timer timer;

	/**
	 * Each call makes a new Timer that fires at once and then every 100 ms, so the 14 frames cycle
	 * every 1.4 seconds. Callers cancel the previous timer before calling again on a move.
	 */
	private void startAudioAnim() {
		TimerTask iconAnimTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(count++ % 14);
			}
		};
		timer = new Timer();
		timer.schedule(iconAnimTask, 0, 100);
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from network and SDK callbacks.
	 */
	public void showMsg(final String msg) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ***************************** 内置类****************************************

	private class RequestPatientCallBack implements HttpUtils.CallBack {

		/**
		 * Reads "code" from the response and treats "1" as success; an exception while reading it
		 * is reported as a server failure. The patient is then built from the "data" object and
		 * LOAD_PATIENT_INFO is posted.
		 */
		@Override
		public void onRequestComplete(String result) {

			loadingDialog2.dismiss();

			String resultCode = "";
			try {
				resultCode = JsonUtils.getValueForKey(result, "code");
			} catch (Exception e) {
				showMsg("连接服务器失败");
				return;
			}
			if (resultCode.equals("1")) {

				String data = JsonUtils.getValueForKey(result, "data");
				patientInfo = new PatientInfo(JsonUtils.getValueForKey(data, "user_name"),
						JsonUtils.getValueForKey(data, "id"), JsonUtils.getValueForKey(data, "nickname"),
						JsonUtils.getValueForKey(data, "illness_type"),
						JsonUtils.getValueForKey(data, "illness_deep"),
						JsonUtils.getValueForKey(data, "user_img"), JsonUtils.getValueForKey(data, "city"),
						JsonUtils.getValueForKey(data, "telphone"), JsonUtils.getValueForKey(data, "groupid"),
						JsonUtils.getValueForKey(data, "pid"), "", "");
				handler.sendEmptyMessage(LOAD_PATIENT_INFO);
			} else {
				showMsg("加载数据失败");
			}
		}
	}

	/**
	 * Calls the SDK send from the thread pool; the callback's result goes through publishProgress
	 * to onProgressUpdate on the UI thread, as "ok" on success or as "code,message" on error.
	 */
	private class AsyncTaskSend extends AsyncTask<String, String, String> {
		private EMMessage message;

		public AsyncTaskSend(EMMessage message) {
			this.message = message;
		}

		@Override
		protected String doInBackground(String... arg0) {

			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					publishProgress("ok");
				}

				@Override
				public void onProgress(int arg0, String arg1) {

				}

				@Override
				public void onError(int arg0, String arg1) {
					publishProgress(arg0 + "," + arg1);
				}
			});
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only failures are shown; success needs no UI change because the message was already
			// added.
			if (!values[0].equals("ok")) {
				showMsg("发送失败：" + values[0]);
			}
		}

	}

	/**
	 * An empty box shows the attachment toggle, and any text shows the send button in its place.
	 */
	private class EditTextContentWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable.toString().equals("")) {
				ask_page_type_select_iv.setVisibility(View.VISIBLE);
				ask_page_send_btn.setVisibility(View.GONE);
			} else {
				ask_page_type_select_iv.setVisibility(View.GONE);
				ask_page_send_btn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

	}

	// 根据groupID获取群详情

	class AsyncTaskRequestGroupInfo extends AsyncTask<String, String, String> {

		@Override
		protected void onProgressUpdate(String... values) {
			if (!values[0].equals("ok")) {
				showMsg("发送失败：" + values[0]);
			}
		}

		/**
		 * Starts the server request for the group's members; the dialog is dismissed when the
		 * callback arrives, whether it succeeds or fails.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			RequestData.requestDataGetGroupInfo2Id(context, groupId, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					loadingDialog.dismiss();
					String resultCode = "";
					try {
						resultCode = JsonUtils.getValueForKey(result, "code");
					} catch (Exception e) {
						showMsg("连接服务器失败");
						return;
					}
					if (resultCode.equals("1")) {
						String data = JsonUtils.getValueForKey(result, "data");
						// Each array element becomes one GroupMemberInfo stored in hashMap under
						// its telphone value.
						ArrayList<JSONObject> jsonArray = JsonUtils.getStringFromJsonArray(data);
						for (int i = 0; i < jsonArray.size(); i++) {

							JSONObject jsonObject = jsonArray.get(i);
							GroupMemberInfo groupMemberInfo = new GroupMemberInfo(jsonObject);

							String tel = JsonUtils.getValueForKey(jsonObject, "telphone");
							// A member whose telphone lacks the "d" prefix that loadHXData adds at
							// login becomes patientInfo. If there are several, the last one wins,
							// and it replaces any PatientInfo taken from the intent.
							if (!tel.startsWith("d")) {
								patientInfo = new PatientInfo(groupMemberInfo.getUser_name(),
										groupMemberInfo.getId(), groupMemberInfo.getNickname(),
										groupMemberInfo.getIllness_type(), groupMemberInfo.getIllness_deep(),
										groupMemberInfo.getUser_img(), "", groupMemberInfo.getTelphone(),
										groupId, "", "", "");
							}
							hashMap.put(tel, groupMemberInfo);
						}
						// Posted only after every member is stored, so getChatLog sees the full
						// map.
						handler.sendEmptyMessage(LOAD_GROUP_INFO);
					} else {
						showMsg("加载数据失败");
					}
				}
			});

			return null;
		}

	}

}
