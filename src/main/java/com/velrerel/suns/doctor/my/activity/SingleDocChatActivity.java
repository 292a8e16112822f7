/*
 * Runs a one-to-one chat screen between the current user and a doctor or organisation through the
 * chat SDK, with a header card showing that contact's profile. initData picks the contact in one
 * of two ways: a serialized DoctorDetailInfo in the launch intent, or else an "otherId" string
 * that a background LoadDoctorInfoTask resolves. Once a profile exists, initConversation
 * (directly, or after loginChatServer) binds the SDK conversation to SingleDocChatAdapter. Text,
 * image and voice sends follow one order: build the message with the sender's avatar and nickname
 * attributes, append it to the shared conversation so the list shows it at once, scroll to the
 * end, then hand it to SendMessageTask on the thread pool. The static visible and instance fields
 * let other code see whether and which screen is showing, and a Timer runs AnimationTimerTask
 * every 100 ms while the animation is on.
 */
package com.velrerel.suns.doctor.my.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.SunsApplication;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.DoctorDetailActivity;
import com.velrerel.suns.doctor.main.activity.OrgerDetailActivity;
import com.velrerel.suns.doctor.model.DoctorDetailInfo;
import com.velrerel.suns.doctor.my.adapter.SingleDocChatAdapter;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.KeyboardUtils;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 和医生沟通的界面
 */
public class SingleDocChatActivity extends BaseActivity {

    private ImageView backButton;

    private TextView titleView;

    private ListView messageList;

    LinearLayout chatBackground;
    Button sendButton;

    ImageView doctorAvatar;

    private LinearLayout voiceButton;

    /**
     * Static flag set true in onStart and onResume and false in onPause and onStop, so it reads
     * true only while this screen is in the foreground; being static, it is shared by every
     * instance of the activity.
     */
    public static boolean visible = false;

    /**
     * Target file handed to the camera in takePhoto; onActivityResult reads it back for request
     * 1004 because the captured image is written here rather than returned in the result intent.
     */
    private File cameraImageFile;

    private Button cameraButton;

    private Button galleryButton;

    private ImageView voiceToggle;

    private ImageView textToggle;

    private EditText inputEditText;

    /**
     * Snapshot of the input box taken by hasInputText; the send branch reads this after clearing
     * the box, so the text survives setText("").
     */
    private String pendingText;

    private LinearLayout morePanel;

    ImageView moreToggle;

    /**
     * SDK conversation with otherUserId, set in initConversation and also stored on the adapter,
     * which is where every append goes.
     */
    private EMConversation conversation;

    TextView statusText;

    int frameIndex = 0;
    public long recordStartTime;
    private Timer animationTimer;
    /**
     * Fourteen frames loaded in initViews; by resource name, indices 0-5 are volume levels, 6 the
     * too-short image, 7-12 the cancel volume levels and 13 the cancel image.
     */
    Drawable[] frameDrawables;
    TextView noticeText;
    TextView footerText;

    /**
     * Holds the other party with a leading "d" when used as a chat account (initConversation
     * builds it that way), but initData strips it to the bare id before the profile lookup.
     */
    public String otherUserId;
    public String userName;
    public MediaRecorder mediaRecorder;

    Dialog loadingDialog;

    /**
     * Static reference to the most recently created screen, set in onCreate.
     */
    public static SingleDocChatActivity instance;

    private TextView doctorNameText;
    private TextView jobTitleText;
    private TextView hospitalText;
    private TextView departmentText;
    private TextView introText;
    private TextView extraText;
    private ImageView avatarView;
    private View detailEntry;

    /**
     * Profile of the contact; null until read from the intent or delivered by the load task, and
     * both initConversation and the header click dereference it.
     */
    DoctorDetailInfo doctorInfo;

    SingleDocChatAdapter chatAdapter;

    private DisplayImageOptions displayOptions;

    @SuppressLint("HandlerLeak")
    Handler chatHandler = new ChatHandler(this);

    @SuppressLint("HandlerLeak")
    Handler animationHandler = new AnimationHandler(this);


    /**
     * Turns a picked image Uri into a file path. A content Uri is looked up through the content
     * resolver's "_data" column; when the query returns no cursor, the Uri's own path is treated
     * as a file. A missing path (including the literal text "null") or a missing file only shows a
     * toast.
     */
    private void sendImageFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();

            if ((filePath != null) && (!filePath.equals("null"))) {
                sendImage(filePath);
            } else {
                showToast("该地址不存在");
            }

        } else {
            File file = new File(uri.getPath());
            if (file.exists()) {
                sendImage(file.getAbsolutePath());
            } else {
                showToast("该文件不存在");
            }
        }
    }

    /**
     * Sends the image at the given path at full size. The message is added to the conversation and
     * shown before SendMessageTask runs, so the list shows it while sending is still in progress;
     * the task receives the same message object.
     */
    private void sendImage(final String result) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);

        message.setReceipt(otherUserId);
        message.setAttribute("fromImg", UserSession.getAvatar(context));
        message.setAttribute("nickName", UserSession.getNickName(context));
        // send the original image
        ImageMessageBody body = new ImageMessageBody(new File(result));
        body.setSendOriginalImage(true);
        message.addBody(body);


        // display the image in chat view right away
        chatAdapter.conversation.addMessage(message);
        chatAdapter.notifyDataSetChanged();
        messageList.setSelection(messageList.getCount() - 1);

        // send the message in background

        new SendMessageTask(this, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /***
     * 登陆环信服务器
     */
    private void loginChatServer() {

        // Logs in with the account "d" plus the user id and the MD5 of the stored password; user
        // id 42 logs in as d42. LoginCallback handles the outcome and is given the raw id and
        // password.
        final String userId = SunsApplication.getInstance().getUserId();
        final String password = SunsApplication.getInstance().getPassword();
        EMChatManager.getInstance().login(String.format("d%s", userId), MD5.getMd5String(password), new LoginCallback(this, userId, password));
    }

    /***
     * 初始化会话和医生信息
     */

    final void initConversation() {
        // Needs doctorInfo set. A non-null chat id becomes the account "d" + chat id (chat id 7
        // gives "d7"); otherwise the current otherUserId is kept as is.
        otherUserId = doctorInfo.getChatId() != null ? String.format("d%s", doctorInfo.getChatId()) : otherUserId;
        // The adapter is built without a conversation, which is attached below before the adapter
        // is set on the list.
        chatAdapter = new SingleDocChatAdapter(this, null, null, doctorInfo);
        conversation = EMChatManager.getInstance().getConversation(otherUserId);
        //全部标记为已读
        conversation.markAllMessagesAsRead();

        chatAdapter.conversation = conversation;
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messageList.getCount() - 1);

        ImageLoaderHelper.getInstance(context).displayImage(displayOptions, avatarView, doctorInfo.getAvatar());
        // Missing name, department and intro fall back to placeholder texts; job title and
        // hospital are shown as given.
        doctorNameText.setText(StringUtils.isEmpty(doctorInfo.getName()) ? "未完善信息" : doctorInfo.getName());
        jobTitleText.setText(doctorInfo.getJobTitle());
        hospitalText.setText(doctorInfo.getHospital());
        String department = doctorInfo.getDepartment();
        departmentText.setText(StringUtils.isEmpty(department) ? "科室暂无" : department);
        introText.setText(StringUtils.isEmpty(doctorInfo.getIntro()) ? "暂无" : doctorInfo.getIntro());
        extraText.setVisibility(View.GONE);
    }

    private boolean hasInputText() {
        // Side effect: stores the text in pendingText for the send branch. Only an empty string
        // counts as no input, so text of spaces alone is still sent.
        pendingText = inputEditText.getText().toString();
        return !pendingText.equals("");
    }

    /****
     * 启动动画定时器，每100毫秒执行一次
     */
    final void startRecordAnimation() {
        // Synchronized so two calls can't both create a task or timer. Each is created only when
        // its field is null, so repeated calls while running do nothing; the task gets the frame
        // count (14) and runs at once, then every 100 ms.
        synchronized (this) {
            final int idx = frameDrawables.length;
            if (animationTask == null) {
                animationTask = new AnimationTimerTask(this, idx);
            }

            if (animationTimer == null) {
                animationTimer = new Timer();
                animationTimer.schedule(animationTask, 0, 100);
            }
        }
    }

    private TimerTask animationTask;

    /**
     * Cancels and clears both timer and task. Clearing matters because a cancelled Timer or
     * TimerTask cannot be scheduled again, and startRecordAnimation only creates new ones when the
     * fields are null.
     */
    final void stopRecordAnimation() {
        // 释放动画定时器及任务
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
    }

    @Override
    public void initViews() {
        // Top bar, list and input controls are looked up through rootView, while the header card
        // uses the activity's own findViewById; the fields used later by initData and
        // initListeners are all assigned here.
        backButton = (ImageView) rootView.findViewById(R.id.top_bar_back);
        titleView = (TextView) rootView.findViewById(R.id.top_bar_title);
        messageList = (ListView) rootView.findViewById(R.id.messageList);
        detailEntry = findViewById(R.id.singleDocChat_doctor);
        avatarView = (ImageView) findViewById(R.id.singleDocChat_avatar);
        doctorNameText = (TextView) findViewById(R.id.singleDocChat_name);
        jobTitleText = (TextView) findViewById(R.id.singleDocChat_department);
        hospitalText = (TextView) findViewById(R.id.singleDocChat_hospital);
        departmentText = (TextView) findViewById(R.id.singleDocChat_office);
        introText = (TextView) findViewById(R.id.singleDocChat_description);
        extraText = (TextView) findViewById(R.id.singleDocChat_extra);

        // 动画帧
        frameDrawables = new Drawable[14];
        frameDrawables[0] = getResources().getDrawable(R.drawable.volume_1);
        frameDrawables[1] = getResources().getDrawable(R.drawable.volume_2);
        frameDrawables[2] = getResources().getDrawable(R.drawable.volume_3);
        frameDrawables[3] = getResources().getDrawable(R.drawable.volume_4);
        frameDrawables[4] = getResources().getDrawable(R.drawable.volume_5);
        frameDrawables[5] = getResources().getDrawable(R.drawable.volume_6);
        frameDrawables[6] = getResources().getDrawable(R.drawable.voice_to_short);
        frameDrawables[7] = getResources().getDrawable(R.drawable.cancel_volume_1);
        frameDrawables[8] = getResources().getDrawable(R.drawable.cancel_volume_2);
        frameDrawables[9] = getResources().getDrawable(R.drawable.cancel_volume_3);
        frameDrawables[10] = getResources().getDrawable(R.drawable.cancel_volume_4);
        frameDrawables[11] = getResources().getDrawable(R.drawable.cancel_volume_5);
        frameDrawables[12] = getResources().getDrawable(R.drawable.cancel_volume_6);
        frameDrawables[13] = getResources().getDrawable(R.drawable.cancel_recording);

        sendButton = (Button) rootView.findViewById(R.id.sendBtn);
        voiceButton = (LinearLayout) rootView.findViewById(R.id.voiceBtn);
        cameraButton = (Button) rootView.findViewById(R.id.cameraBtn);
        galleryButton = (Button) rootView.findViewById(R.id.galleryBtn);
        voiceToggle = (ImageView) rootView.findViewById(R.id.voiceToggle);
        textToggle = (ImageView) rootView.findViewById(R.id.textToggle);
        doctorAvatar = (ImageView) rootView.findViewById(R.id.avatar);
        moreToggle = (ImageView) rootView.findViewById(R.id.moreFunctionToggle);
        inputEditText = (EditText) rootView.findViewById(R.id.messageInput);
        morePanel = (LinearLayout) rootView.findViewById(R.id.functionMoreContainer);
        chatBackground = (LinearLayout) rootView.findViewById(R.id.chatBackground);
        statusText = (TextView) rootView.findViewById(R.id.status);
        noticeText = (TextView) rootView.findViewById(R.id.volumeNotice);
        footerText = (TextView) rootView.findViewById(R.id.recordingFooter);
    }

    /**
     * Public entry for adding a message to this screen's conversation, then refreshing and
     * scrolling to the last row; the adapter must already exist, meaning initConversation has run.
     */
    public void appendMessage(EMMessage message) {
        chatAdapter.conversation.addMessage(message);
        chatAdapter.notifyDataSetChanged();
        messageList.setSelection(messageList.getCount() - 1);
    }

    /**
     * fileName is resolved relative to SDCardUtils.getRootPath(), so it must not already contain
     * that root.
     */
    protected void sendVoice(String fileName, long length) {
        // The duration is narrowed to int for the voice body, and the same add, show, then send
        // order as sendImage applies.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.addBody(new VoiceMessageBody(new File(SDCardUtils.getRootPath() + "/" + fileName), (int) length));
        message.setReceipt(otherUserId);
        message.setAttribute("fromImg", UserSession.getAvatar(context));
        message.setAttribute("nickName", UserSession.getNickName(context));
        chatAdapter.conversation.addMessage(message);
        chatAdapter.notifyDataSetChanged();
        messageList.setSelection(messageList.getCount() - 1);
        new SendMessageTask(this, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initData() {
        titleView.setText("医生交流");
        // Avatars are cached in memory and on disk, and a failed or empty URL shows the default
        // avatar.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.avatar_default).showImageForEmptyUri(R.drawable.avatar_default).build();

        if (UserSession.getLoginInfo(context) != null && doctorInfo != null) {
            UserSession.getLoginInfo(context).getId().equals(doctorInfo.getId());
        }

        Intent intent = getIntent();
        try {
            // getExtras() is null when no extras were sent; the resulting exception is caught and
            // leaves doctorInfo null, which selects the otherId branch below.
            doctorInfo = (DoctorDetailInfo) intent.getExtras().getSerializable("doctorDetailInfo");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (doctorInfo != null) {
            // With a profile in hand, the conversation opens now if the SDK is connected,
            // otherwise only after logging in.
            if (!EMChatManager.getInstance().isConnected()) {
                loginChatServer();
            } else {
                initConversation();
            }
        } else {
            // An id already set by onNewIntent takes precedence over the launch extra.
            if (StringUtils.isEmpty(otherUserId)) {
                otherUserId = getIntent().getStringExtra("otherId");
            }

            try {
                // Strips the chat prefix: "d42" splits into "" and "42", leaving 42. If no id was
                // found, the null dereference is caught and the id stays null.
                if (otherUserId.startsWith("d")) {
                    otherUserId = otherUserId.split("d")[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loading dialog stays up while LoadDoctorInfoTask fetches the profile by the bare
            // id.
            loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
            loadingDialog.show();
            new LoadDoctorInfoTask(this, otherUserId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void initListeners() {
        detailEntry.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        textToggle.setOnClickListener(this);
        moreToggle.setOnClickListener(this);
        inputEditText.addTextChangedListener(new InputTextWatcher(this));
        voiceButton.setOnClickListener(this);
        voiceButton.setOnTouchListener(new VoiceTouchListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_doc_chat;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    public void pickImage() {
        Intent intent;
        // Below API 19 a generic image chooser is used; from 19 on, the picker opens the shared
        // image store. Both results arrive as request 1003.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 1003);
    }


    /***
     * 调用相机拍照
     */

    public void takePhoto() {
        if (!SDCardUtils.isSDCardEnable()) {
            showToast("内存卡不可用");
        } else {
            // Named by the current time in milliseconds under the SDK's image directory, whose
            // parent folders are created first. EXTRA_OUTPUT makes the camera save to this file.
            cameraImageFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
            cameraImageFile.getParentFile().mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile)), 1004);
        }

    }


    /*****
     * 处理拍照和选图的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is handled. For the camera only the file is checked, since
        // the image went to cameraImageFile; for the gallery the Uri comes from data.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1004) {
                if (cameraImageFile != null && cameraImageFile.exists())
                    sendImage(cameraImageFile.getAbsolutePath());
            } else {
                if (data != null && requestCode == 1003) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendImageFromUri(selectedImage);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                KeyboardUtils.hideKeyboard(inputEditText, context);
                finish();
                break;
            case R.id.voiceToggle:
                // 切换到语音输入
                KeyboardUtils.hideKeyboard(inputEditText, context);
                // Switching to voice also closes the more panel; switching back to text leaves it
                // closed.
                voiceToggle.setVisibility(View.GONE);
                textToggle.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                morePanel.setVisibility(View.GONE);
                break;
            case R.id.textToggle:
                // 切换到文字输入
                textToggle.setVisibility(View.GONE);
                voiceToggle.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                break;
            case R.id.sendBtn:
                // hasInputText must run first: it copies the text into pendingText, which is what
                // gets sent after the box is cleared.
                if (hasInputText()) {
                    inputEditText.setText("");
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    message.addBody(new TextMessageBody(pendingText));
                    message.setReceipt(otherUserId);
                    message.setAttribute("fromImg", UserSession.getAvatar(context));
                    message.setAttribute("nickName", UserSession.getNickName(context));
                    chatAdapter.conversation.addMessage(message);
                    chatAdapter.notifyDataSetChanged();
                    messageList.setSelection(messageList.getCount() - 1);
                    new SendMessageTask(this, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.moreFunctionToggle:
                // Toggles the panel, treating INVISIBLE like VISIBLE, and hides the keyboard only
                // when the panel opens.
                morePanel.setVisibility(morePanel.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                if (morePanel.getVisibility() == View.VISIBLE) {
                    KeyboardUtils.hideKeyboard(inputEditText, context);
                }
                break;
            case R.id.cameraBtn:
                takePhoto();
                break;
            case R.id.galleryBtn:
                pickImage();
                break;
            case R.id.singleDocChat_doctor: {
                // 类型1打开医生详情，类型2打开机构详情
                HashMap<String, String> map = new HashMap<>();
                // Type "1" opens the doctor detail and "2" the organisation detail, both with the
                // id; any other or empty type does nothing.
                map.put("id", doctorInfo.getId());
                if (!StringUtils.isEmpty(doctorInfo.getType())) {
                    if (doctorInfo.getType().equals("1")) {
                        ActivityHelper.gotoNextActivity(context, DoctorDetailActivity.class, map);
                        break;
                    }
                    if (doctorInfo.getType().equals("2")) {
                        ActivityHelper.gotoNextActivity(context, OrgerDetailActivity.class, map);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        // Draws the chat background at about half opacity (125 of 255).
        chatBackground.getBackground().setAlpha(125);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new contact id before the superclass handling; initData uses this field in
        // preference to the launch extra.
        otherUserId = intent.getStringExtra("otherId");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
        MobclickAgent.onPageEnd("SingleDocChatActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        visible = true;
        // Scrolls to the newest message each time the screen returns.
        messageList.setSelection(messageList.getCount() - 1);
        super.onResume();
        MobclickAgent.onPageStart("SingleDocChatActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        visible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }
}
