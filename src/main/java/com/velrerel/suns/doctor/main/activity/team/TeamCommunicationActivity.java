/*
 * Runs a group chat screen for a doctor's team: it shows the stored conversation for the user's
 * group id and sends text, image and voice messages to that group. initData takes one of two
 * routes. If a TeamMember extra is passed, it logs in to the chat service first when not
 * connected. If not, it fetches the group's member list from the server into hashMap. Both routes
 * end in getChatLog, which builds the adapter and binds the conversation, so every send path needs
 * getChatLog to have run. Each send adds the message to contentAdapter.conversation, refreshes and
 * scrolls the list, then hands it to AsyncTaskSend; voice comes from a press-and-hold touch
 * listener driving a MediaRecorder and a Timer-based mic animation.
 */
package com.velrerel.suns.doctor.main.activity.team;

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
import com.velrerel.suns.doctor.entity.DoctorDetailInfo;
import com.velrerel.suns.doctor.entity.GroupMemberInfo;
import com.velrerel.suns.doctor.entity.TeamMember;
import com.velrerel.suns.doctor.helper.UserHelper;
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

public class TeamCommunicationActivity extends BaseActivity {
    private ImageView iv_title_back;// 返回
    private TextView tv_title;// 头显示部信息

    private ListView ask_page_content_lv;

    private ImageView ask_page_type_select_iv;
    private Button ask_page_send_btn;
    private Button ask_page_take_pic_btn;
    private Button ask_page_select_pic_btn;
    private ImageView ask_page_setmode_voice_iv;
    private ImageView ask_page_setmode_message_iv;
    private EditText ask_page_input_et;
    private LinearLayout ask_page_img_select_ll;

    private LinearLayout push_speak_promot_area_ll;
    private TextView ask_page_push_speak_tv;
    private TextView push_speak_promot_push_cancel_tv;
    private ImageView push_speak_promot_push_img_iv;
    private TextView push_speak_promot_cancel_tv;

    private LinearLayout btn_press_to_speak;

    private TalkContentAdapter contentAdapter;

    /**
     * Message code posted to handler once login or the member fetch has finished; handler answers
     * it by calling getChatLog.
     */
    private static final int LOAD_GROUP_INFO = 1008;

    /**
     * Input modes; onClick writes currentInputType when the user switches between the text box and
     * the hold-to-speak button.
     */
    private static final int INPUT_TYPE_MESSAGE = 1001;
    private static final int INPUT_TYPE_VOICE = 1002;
    private int currentInputType = INPUT_TYPE_MESSAGE;

    /**
     * Request codes that onActivityResult matches to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_LOCAL = 1003;
    private static final int REQUEST_CODE_CAMERA = 1004;
    private static final int CREATE_VOICE = 1005;

    private DisplayImageOptions imageOptions;
    private ImageLoader loader;

    private static final int PLAY_VOICE_TYPE_FROM = 1006;
    private static final int PLAY_VOICE_TYPE_TO = 1007;

    /**
     * Fourteen recording-level frames, indexed by the what value that startAudioAnim posts to
     * mHandler (0 to 13).
     */
    private Drawable[] micImages;

    private Drawable[] voiceFromImages;
    private Drawable[] voiceToImages;

    /**
     * Timer for the mic animation and its frame counter; count is reset to 0 on each press so the
     * animation restarts at the first frame.
     */
    private Timer timer;
    private int count = 0;

    /**
     * True from onStart/onResume until onPause/onStop; public and static so code outside the
     * activity can check whether the chat screen is showing.
     */
    public static boolean isChatActivityFront = false;

    /**
     * Created on each ACTION_DOWN and stopped, released and nulled on ACTION_UP, so one recorder
     * exists per press.
     */
    public MediaRecorder mediaRecorder;

    /**
     * soundName is a random UUID file name with a .3gp extension inside
     * SDCardUtils.getSoundPath(); soundTime holds the start time in ms while recording, then is
     * overwritten with the elapsed duration on release.
     */
    public String soundName;
    public long soundTime;

    private ImageView sign_patient_item_head_iv;// 头像
    private TextView sign_patient_item_name_tv;// 用户名称
    private TextView tv_ill_deep;// 病深
    private TextView tv_ill_name;// 疾病名称

    /**
     * Set just before the camera is launched and read back in onActivityResult, since the capture
     * intent writes to this file rather than returning the image.
     */
    private File cameraFile;// 拍摄的照片存放的File

    /**
     * Static handle to the latest created instance, assigned in onCreate.
     */
    public static TeamCommunicationActivity chatActivity;

    /**
     * Filled by inputIsValid as a side effect and read by the send branch of onClick right after.
     */
    private String inputContent;

    private EMConversation conversation;

    /**
     * Taken from the stored user info in initData; used as the conversation key and as the receipt
     * of every outgoing message.
     */
    public String groupId;

    private ArrayList<DoctorDetailInfo> detailInfos;

    /**
     * Group member info keyed by each member's "telphone" value from the server and passed to the
     * adapter; a repeated phone number keeps only the last member read.
     */
    private HashMap<String, GroupMemberInfo> hashMap = new HashMap<>();

    /**
     * Only created on the server-fetch route of initData and dismissed as soon as the HTTP
     * callback runs.
     */
    private Dialog loadingDialog;

    // 调节录音语音的进度
    private Handler mHandler = new Handler() {
        // Swaps the overlay image to frame micImages[msg.what]; the timer task posts here so the
        // view is touched on the thread that created this handler rather than the timer thread.
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            push_speak_promot_push_img_iv.setBackground(micImages[msg.what]);
        }

        ;
    };

    private Handler handler = new Handler() {
        // Routes LOAD_GROUP_INFO to getChatLog, so the ListView is set up on the thread that
        // created this handler even when the login or HTTP callback posts from elsewhere.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOAD_GROUP_INFO:
                    getChatLog();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    public Timer playerTimer;// 语音播放进度计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatActivity = this;
        // push_speak_promot_area_ll is only assigned in iniView, so this line needs iniView to
        // have run during super.onCreate.
        push_speak_promot_area_ll.getBackground().setAlpha(125);
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.team_communication_activity;
    }

    @Override
    public void iniView() {

        iv_title_back = (ImageView) parentView
                .findViewById(R.id.team_communication_ibtn_back);
        tv_title = (TextView) parentView.findViewById(R.id.tv_title);

        ask_page_content_lv = (ListView) parentView
                .findViewById(R.id.home_ask_page_content_lv);

        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head)
                .showImageForEmptyUri(R.drawable.unknow_head).build();

        // The frame count here must stay at 14, matching the modulo in startAudioAnim, or mHandler
        // would index past the array.
        micImages = new Drawable[]{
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
                getResources().getDrawable(R.drawable.record_animate_14),};

        voiceFromImages = new Drawable[]{
                getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1),
                getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2),
                getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3),};

        voiceToImages = new Drawable[]{
                getResources().getDrawable(R.drawable.chatto_voice_playing_f1),
                getResources().getDrawable(R.drawable.chatto_voice_playing_f2),
                getResources().getDrawable(R.drawable.chatto_voice_playing_f3),};

        ask_page_send_btn = (Button) parentView
                .findViewById(R.id.ask_page_send_btn);
        btn_press_to_speak = (LinearLayout) parentView
                .findViewById(R.id.btn_press_to_speak);
        ask_page_take_pic_btn = (Button) parentView
                .findViewById(R.id.ask_page_take_pic_btn);
        ask_page_select_pic_btn = (Button) parentView
                .findViewById(R.id.ask_page_select_pic_btn);
        ask_page_setmode_voice_iv = (ImageView) parentView
                .findViewById(R.id.ask_page_setmode_voice_iv);
        ask_page_setmode_message_iv = (ImageView) parentView
                .findViewById(R.id.ask_page_setmode_message_iv);

        push_speak_promot_push_img_iv = (ImageView) parentView
                .findViewById(R.id.push_speak_promot_push_img_iv);

        ask_page_type_select_iv = (ImageView) parentView
                .findViewById(R.id.ask_page_type_select_iv);
        ask_page_input_et = (EditText) parentView
                .findViewById(R.id.ask_page_input_et);
        ask_page_img_select_ll = (LinearLayout) parentView
                .findViewById(R.id.ask_page_img_select_ll);

        push_speak_promot_area_ll = (LinearLayout) parentView
                .findViewById(R.id.push_speak_promot_area_ll);
        ask_page_push_speak_tv = (TextView) parentView
                .findViewById(R.id.ask_page_push_speak_tv);
        push_speak_promot_push_cancel_tv = (TextView) parentView
                .findViewById(R.id.push_speak_promot_push_cancel_tv);
        push_speak_promot_cancel_tv = (TextView) parentView
                .findViewById(R.id.push_speak_promot_cancel_tv);
    }

    /**
     * Logs in to the chat service with "d" prefixed to the stored user name and the MD5 of the
     * stored password (user name 123 logs in as d123). Errors and progress are only printed, so a
     * failed login never reaches getChatLog and the list keeps no adapter.
     */
    private void loadHXData() {
        final String userName = SunsApplication.getInstance().getUserName();
        final String pwd = SunsApplication.getInstance().getPassword();
        EMChatManager.getInstance().login(String.format("d%s", userName),
                MD5.getMd5String(pwd), new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        System.out.println("========onSuccess");
                        SunsApplication.getInstance().setUserName(userName);
                        SunsApplication.getInstance().setUserName(pwd);
                        // 更新本地会话列表
                        EMChatManager.getInstance().loadAllConversations();
                        handler.sendEmptyMessage(LOAD_GROUP_INFO);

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
        tv_title.setText("团队交流");

        Bundle bundle = getIntent().getExtras();
        // groupId always comes from the stored user info, on both routes, never from the extra.
        groupId = UserHelper.getUserInfo(context).getGroupid();
        if (bundle != null && bundle.get("teamMember") != null) {
            TeamMember member = (TeamMember) bundle.get("teamMember");
            detailInfos = member.getDetailInfos();
            if (!EMChatManager.getInstance().isConnected()) {
                loadHXData();
            } else {
                getChatLog();
            }
        } else {
            loadingDialog = DialogUtils.createLoadingDialog(context,
                    "获取数据中");
            loadingDialog.show();
            new AsyncTaskRequestGroupInfo()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Builds the adapter over groupId and hashMap, then gives it the conversation for groupId. The
     * field and the adapter share that one conversation object, which every send path and
     * receiveMessage append to.
     */
    private void getChatLog() {
        contentAdapter = new TalkContentAdapter(TeamCommunicationActivity.this,
                groupId, hashMap, null);
        conversation = EMChatManager.getInstance().getConversation(groupId);
        contentAdapter.conversation = conversation;
        ask_page_content_lv.setAdapter(contentAdapter);
    }

    @Override
    public void initListener() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_page_setmode_voice_iv:
                currentInputType = INPUT_TYPE_VOICE;
                ask_page_setmode_voice_iv.setVisibility(View.GONE);
                ask_page_setmode_message_iv.setVisibility(View.VISIBLE);
                ask_page_input_et.setVisibility(View.GONE);
                btn_press_to_speak.setVisibility(View.VISIBLE);
                ask_page_img_select_ll.setVisibility(View.GONE);
                break;
            case R.id.ask_page_setmode_message_iv:
                currentInputType = INPUT_TYPE_MESSAGE;
                ask_page_setmode_message_iv.setVisibility(View.GONE);
                ask_page_setmode_voice_iv.setVisibility(View.VISIBLE);
                ask_page_input_et.setVisibility(View.VISIBLE);
                btn_press_to_speak.setVisibility(View.GONE);

                break;
            case R.id.ask_page_send_btn:
                // inputIsValid stores the text in inputContent before the box is cleared, so the
                // message body still gets the typed text.
                if (inputIsValid()) {
                    ask_page_input_et.setText("");

                    EMMessage message = EMMessage
                            .createSendMessage(EMMessage.Type.TXT);
                    message.setChatType(EMMessage.ChatType.GroupChat);
                    TextMessageBody txtBody = new TextMessageBody(inputContent);
                    message.addBody(txtBody);
                    message.setReceipt(groupId);
                    // The message is added to the conversation before the network send, so it
                    // shows at once; a failed send only raises a toast and the message stays in
                    // the list.
                    contentAdapter.conversation.addMessage(message);

                    contentAdapter.notifyDataSetChanged();
                    // Scrolls to the last row so the new message is visible.
                    ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);

                    // 向网络发送数据
                    new AsyncTaskSend(message)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;

            case R.id.ask_page_type_select_iv:

                // Toggles the picture tray: any state other than GONE becomes GONE, and GONE
                // becomes VISIBLE.
                ask_page_img_select_ll
                        .setVisibility(ask_page_img_select_ll.getVisibility() != View.GONE ? View.GONE
                                : View.VISIBLE);
                break;
            case R.id.ask_page_take_pic_btn:
                selectPicFromCamera();
                break;
            case R.id.ask_page_select_pic_btn:
                selectPicFromLocal();
                break;
            case R.id.team_communication_ibtn_back:
                finish();

            default:
                break;
        }
    }

    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * Requires a usable SD card and names the photo after the current time in ms in the chat
     * library's image directory. It creates the parent folders, then passes the file as
     * EXTRA_OUTPUT, so the camera writes there and onActivityResult checks the file rather than
     * the returned data.
     */
    public void selectPicFromCamera() {
        if (!SDCardUtils.isSDCardEnable()) {
            showMsg("内存卡不可用");

        } else {
            cameraFile = new File(PathUtil.getInstance().getImagePath(),
                    System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }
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
        MobclickAgent.onPageStart("TeamCommunicationActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        isChatActivityFront = false;
        super.onPause();
        MobclickAgent.onPageEnd("TeamCommunicationActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        isChatActivityFront = false;
        super.onStop();
    }

    /**
     * Reads the box into inputContent and rejects only the empty string; text made only of spaces
     * still passes.
     */
    private boolean inputIsValid() {
        inputContent = ask_page_input_et.getText().toString();
        return !inputContent.equals("");
    }

    /**
     * Sends the picture at full resolution (original image flag), following the same add, refresh,
     * scroll and send order as text messages.
     */
    private void sendPicture(String filePath) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setReceipt(groupId);

        ImageMessageBody body = new ImageMessageBody(new File(filePath));
        body.setSendOriginalImage(true);
        message.addBody(body);

        contentAdapter.conversation.addMessage(message);
        contentAdapter.notifyDataSetChanged();
        ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);
        new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queries the content resolver for the DATA column to get a file path; a literal "null" string
     * is treated the same as no path. When the query gives no cursor, it falls back to the URI's
     * own path and sends it only if that file exists.
     */
    private void sendPicByUri(Uri selectedImage) {
        Cursor cursor = getContentResolver().query(selectedImage, null, null,
                null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            cursor = null;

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
        if (requestCode == REQUEST_CODE_LOCAL) {
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }

        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (cameraFile != null && cameraFile.exists())
                sendPicture(cameraFile.getAbsolutePath());
        }
    }

    /**
     * Public entry to append an incoming message and scroll to it; it uses contentAdapter, so
     * getChatLog must have run first.
     */
    public void receiveMessage(EMMessage message) {
        contentAdapter.conversation.addMessage(message);
        contentAdapter.notifyDataSetChanged();
        ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);
    }

    /**
     * Sends one message on the thread pool. The send callback reports through publishProgress, so
     * onProgressUpdate shows the outcome on the UI thread: "ok" on success, or "code,message" on
     * error. For error 201 with text x, it shows 发送失败：201,x.
     */
    private class AsyncTaskSend extends AsyncTask<String, String, String> {
        EMMessage message;

        public AsyncTaskSend(EMMessage message) {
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
                public void onError(int arg0, String arg1) {
                    publishProgress(arg0 + "," + arg1);
                }

                @Override
                public void onProgress(int arg0, String arg1) {
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only failures produce a toast; success is silent.
            if (!values[0].equals("ok")) {
                showMsg("发送失败：" + values[0]);
            }
        }
    }

    /**
     * Fetches the member list for groupId. On a "1" code, each object in the data array becomes a
     * GroupMemberInfo keyed by its telphone value, and LOAD_GROUP_INFO is then posted.
     */
    class AsyncTaskRequestGroupInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onProgressUpdate(String... values) {
            if (!values[0].equals("ok")) {
                showMsg("发送失败：" + values[0]);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            RequestData.requestDataGetGroupInfo2Id(context, groupId,
                    new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            String code = "";
                            // The dialog is dismissed before any parsing, so it closes on every
                            // outcome, including an unreadable response.
                            loadingDialog.dismiss();
                            final String errorMsg = "连接服务器失败";
                            try {
                                // If the code cannot be read, it shows a connection error and
                                // returns without posting, so the list gets no adapter.
                                code = JsonUtils.getValueForKey(result, "code");
                            } catch (Exception e) {
                                showMsg(errorMsg);
                                return;
                            }
                            if (code.equals("1")) {
                                String data = JsonUtils.getValueForKey(result,
                                        "data");
                                ArrayList<JSONObject> json = JsonUtils
                                        .getStringFromJsonArray(data);
                                for (int i = 0; i < json.size(); i++) {
                                    JSONObject jsonInfo = json.get(i);
                                    GroupMemberInfo memberInfo = new GroupMemberInfo(
                                            jsonInfo);
                                    String telphone = JsonUtils.getValueForKey(
                                            jsonInfo, "telphone");
                                    hashMap.put(telphone, memberInfo);
                                }
                                // Posted through handler rather than calling getChatLog directly,
                                // so the adapter is attached on the handler's thread.
                                handler.sendEmptyMessage(LOAD_GROUP_INFO);

                            } else {
                                showMsg("加载数据失败");
                            }
                        }
                    });
            return null;
        }

    }

    /**
     * Builds a voice message from the recorded file in the sound directory. The length is whole
     * seconds cast to int (ACTION_UP passes elapsed ms divided by 1000).
     */
    protected void sendSound(String soundName, long len) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        File heartFile = new File(SDCardUtils.getSoundPath() + "/" + soundName);

        VoiceMessageBody body = new VoiceMessageBody(
                new File(SDCardUtils.getSoundPath() + "/" + soundName), (int) len);
        message.addBody(body);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setReceipt(groupId);
        contentAdapter.conversation.addMessage(message);

        contentAdapter.notifyDataSetChanged();
        ask_page_content_lv.setSelection(ask_page_content_lv.getCount() - 1);

        new AsyncTaskSend(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Swaps the picture-type button for the send button while the box has any text, including only
     * spaces, and swaps back when it is empty.
     */
    private class EditTextContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            if (content.equals("")) {
                ask_page_type_select_iv.setVisibility(View.VISIBLE);
                ask_page_send_btn.setVisibility(View.GONE);
            } else {
                ask_page_type_select_iv.setVisibility(View.GONE);
                ask_page_send_btn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Starts a new Timer that fires at once and then every 100 ms, posting count++ % 14 to
     * mHandler; one full cycle of frames takes 1.4 s. When count is 15 the frame is 1.
     */
    private void startAudioAnim() {
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(count++ % 14);
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * Press starts recording into a new UUID file and starts the animation. Release stops and
     * releases the recorder and sends the file only if the finger is still at or below the
     * button's top edge and the press lasted at least a second. Sliding above the top edge shows
     * the cancel hint.
     */
    private class VoiceOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    push_speak_promot_cancel_tv.setVisibility(View.GONE);
                    push_speak_promot_push_cancel_tv.setVisibility(View.VISIBLE);
                    v.setPressed(true);
                    count = 0;
                    startAudioAnim();
                    push_speak_promot_area_ll.setVisibility(View.VISIBLE);
                    ask_page_push_speak_tv.setText("松开 结束");
                    L.e("开始录音");
                    // Each press gets a fresh random file name, so recordings never overwrite one
                    // another.
                    soundName = UUID.randomUUID() + ".3gp";
                    soundTime = System.currentTimeMillis();

                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder
                            .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mediaRecorder.setOutputFile(SDCardUtils.getSoundPath() + "/"
                            + soundName);
                    try {
                        mediaRecorder.prepare();
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                    // start follows prepare; if prepare throws, the exception is only logged.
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
                    // y is relative to the button, so a negative value means the finger was
                    // released above it and the recording is not sent.
                    if (y >= 0) {
                        // Duration in ms, for example 2500 ms sends a 2-second voice and 999 ms
                        // shows the too-short message.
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
                    // While the finger stays on the button, each move event cancels the timer and
                    // starts a new one from frame 0, and the release hint stays shown.
                    if (y >= 0) {
                        timer.cancel();
                        count = 0;
                        startAudioAnim();
                        push_speak_promot_cancel_tv.setVisibility(View.GONE);
                        push_speak_promot_push_cancel_tv
                                .setVisibility(View.VISIBLE);
                    } else {
                        // Above the button the animation stops and the cancel hint shows, but
                        // recording goes on until the finger is lifted.
                        timer.cancel();
                        push_speak_promot_cancel_tv
                                .setVisibility(View.VISIBLE);
                        push_speak_promot_push_cancel_tv
                                .setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Posts the toast with runOnUiThread, so the HTTP and send callbacks can call it from any
     * thread.
     */
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }
}
