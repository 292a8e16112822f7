/*
 * Lets the user pick phone contacts and invite them either as friends or into a team, chosen by
 * the inviteType extra. queryContacts starts an asynchronous phone-book query through
 * ContactQueryHandler. refreshList shows the shared contacts list in the ListView through
 * InviteContactAdapter. Tapping rows toggles entries in the parallel selectedNames and
 * selectedNumbers lists and rewrites phoneEdit with the comma-joined numbers. The invite button
 * then calls sendInvite, which either opens a confirmation dialog when names are selected or
 * validates a typed number and calls MyApi at once. A LetterIndexer over the same contacts list
 * drives the side letter bar and the sticky section header while scrolling.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.my.adapter.InviteContactAdapter;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.view.LetterIndexer;
import com.velrerel.suns.doctor.regist.view.LetterChangeListener;
import com.velrerel.suns.doctor.regist.view.LetterView;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ValidateUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友页面
 */
public class InviteFriendsActivity extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LetterChangeListener {

    /** 头部返回按钮 */
    private ImageView backButton;
    /** 邀请提示视图 */
    private View dialogView;
    /** 搜索编辑框 */
    EditText searchEdit;
    /** 语音识别按钮 */
    private ImageView voiceButton;
    /** 清除按键 */
    private TextView clearButton;
    /** 邀请联系人列表视图 */
    private ListView listView;
    /** 邀请联系人列表适配器 */
    private InviteContactAdapter adapter;
    /** 通讯录联系人列表 */
    public List<ContentValues> contacts = new ArrayList<>();
    /** 检索索引视图 */
    private LetterView letterView;
    /** 字母索引器 */
    private LetterIndexer letterIndexer;
    /** 字母提示布局 */
    private RelativeLayout headerLayout;
    /** 检索提示 */
    private TextView letterHeader;
    /** 邀请按键 */
    private Button inviteButton;
    /** 邀请类型 1：邀请好友 2：邀请加入团队 */
    int inviteType;
    /** 请求等待框 */
    Dialog loadingDialog;
    /** 团队ID */
    String teamId;
    /** 选择的联系人索引 */
    private int selectedIndex = 0;
    /** 填写邀请手机号码编辑窗 */
    private EditText phoneEdit;
    /** 邀请弹出框 */
    AlertDialog confirmDialog;
    /** 邀请弹出框按钮 */
    private TextView inviteDialogButton;
    /** 邀请回调函数 */
    RequestCallback inviteCallback = new InviteCallback2(this);
    /** 语音识别 */
    private SpeechRecognizer recognizer;
    /** 语音提示框布局 */
    private View voiceView;
    /** 语音提示图标 */
    private ImageView voiceImage;
    /** 语音帧动画 */
    AnimationDrawable voiceAnimation;
    /** 语音提示窗 */
    PopupWindow voicePopup;
    /** 联系人查询处理器 */
    private ContactQueryHandler queryHandler;
    /** 语音服务初始化监听 */
    private InitListener speechInitListener = new SpeechInitListener(this);
    /** 语音识别监听 */
    private RecognizerListener recognizerListener = new SpeechResultListener(
            this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friends;
    }

    @Override
    public void initViews() {
        // The button taken from this inflated view is given this activity as click listener in
        // initListeners, and its clicks reach the numeric case in onClick.
        dialogView = View.inflate(context, 2130903190, null);
        inviteDialogButton = (TextView) dialogView.findViewById(2131428284);
        inviteButton = (Button) findView(R.id.invite_button);
        phoneEdit = (EditText) findView(R.id.phone_editor);
        backButton = (ImageView) findViewById(R.id.back_button);
        letterHeader = (TextView) findViewById(R.id.letter_header);
        letterView = (LetterView) findViewById(R.id.letter_view);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        listView = (ListView) rootView.findViewById(R.id.contact_list_view);
        searchEdit = (EditText) rootView.findViewById(R.id.user_search_editor);
        voiceButton = (ImageView) rootView
                .findViewById(R.id.user_search_voice_button);
        clearButton = (TextView) rootView.findViewById(R.id.search_clear_text);
        searchEdit.setTag(voiceButton);
        // The speech utility is created before the recognizer on the next line, because iFlytek
        // recognizers are built on top of it.
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        recognizer = SpeechRecognizer.createRecognizer(context,
                speechInitListener);
        voiceView = View.inflate(context, 2130903485, null);
        // -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT values, so the popup spans the
        // full width and wraps its height.
        voicePopup = new PopupWindow(voiceView, -1, -2);
        voiceImage = (ImageView) voiceView.findViewById(2131429319);
        // The image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
    }

    @Override
    public void initData() {
        searchEdit.setHint("搜索联系人");
        // A missing extra defaults to 1, a friend invite. teamId may then be null, and it is only
        // read on the type 2 paths.
        inviteType = getIntent().getIntExtra("inviteType", 1);
        teamId = getIntent().getStringExtra("teamId");
        letterIndexer = new LetterIndexer(contacts);
        queryHandler = new ContactQueryHandler(this, getContentResolver());
        // onItemClick, updateSelectedText and sendInvite all use these lists without null checks,
        // so initData must run before any row is tapped.
        selectedNames = new ArrayList<>();
        selectedNumbers = new ArrayList<>();
    }

    @Override
    public void initListeners() {
        voiceButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        inviteDialogButton.setOnClickListener(this);
        letterView.setOnLetterChangeLisentener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    /**
     * 设置语音听写参数
     */
    public void setRecognizerParams() {
        // Sets iat dictation in Mandarin Chinese. It is applied before every startListening call
        // in onClick.
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.invite_button: {
                // phoneEdit holds either a hand-typed number or the comma-joined selected numbers
                // written by updateSelectedText.
                String phoneNumber = phoneEdit.getText().toString();
                if (!StringUtils.isEmpty(phoneNumber)) {
                    // Closes any confirmation dialog left from an earlier tap before sendInvite
                    // may open a new one.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    sendInvite(phoneNumber);
                    break;
                }
                showToast("输入电话为空,请检查确认!");
                break;
            }
            case R.id.user_search_voice_button: {
                searchEdit.setText("");
                setRecognizerParams();
                // startListening returns 0 when dictation starts; any other value is an iFlytek
                // error code and is shown to the user as is.
                int result = recognizer.startListening(recognizerListener);
                if (result != 0) {
                    showToast("听写失败,错误码：" + result);
                }
                break;
            }
            // Click on the button inside dialogView. It closes the confirmation and shows a
            // loading dialog. It then invites the number of the contact at selectedIndex: type 1
            // uses the shared inviteCallback with "1", and type 2 uses a new InviteRequestCallback
            // carrying teamId.
            case 2131428284:
                confirmDialog.dismiss();
                loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
                loadingDialog.show();
                if (inviteType == 1) {
                    MyApi.inviteFriend(context, contacts.get(selectedIndex).getAsString("number"),
                            UserSession.getInstance(context).getUserId(), "1",
                            inviteCallback);
                    break;
                }
                if (inviteType == 2) {
                    MyApi.inviteTeamMember(context, contacts.get(selectedIndex).getAsString("number"),
                            teamId, UserSession.getInstance(context).getUserId(),
                            new InviteRequestCallback(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InviteFriendsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("InviteFriendsActivity");
        MobclickAgent.onResume(this);
        // Re-queries on every resume, so the list picks up contacts edited while the page was
        // hidden. The null keyword selects the unfiltered branch of queryContacts.
        queryContacts(null);
    }

    /**
     * 格式化电话号码,去除没有意义的空格
     *
     * @param phone
     * @return
     */
    private String normalizePhone(String phone) {
        // Example: "+86 138 0000 0000" becomes "+8613800000000" after the spaces go, then
        // "13800000000" once "+86" is removed. Only plain space characters are removed.
        String str = phone.replaceAll(" ", "");
        if (!StringUtils.isEmpty(str) && str.startsWith("+86")) {
            str = str.replace("+86", "");
        }
        return str;
    }

    /**
     * 根据电话簿目录进行筛选查询
     *
     * @param keyword
     */
    public void queryContacts(String keyword) {
        // In Phone rows data1 is the phone number column. Before API 21 sort_key supplies the
        // index letter, and from 21 phonebook_label does.
        String[] projection = {"_id", "display_name", "data1", "sort_key"};
        // API 21 起按 phonebook_label 取索引字母
        String[] projectionV21 = {"_id", "display_name", "data1", "phonebook_label"};
        // A null or empty keyword returns every phone row, sorted by the locale-aware collation of
        // sort_key.
        if (StringUtils.isEmpty(keyword)) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Token 0 and a null cookie. The query runs in the background and its cursor is
                // delivered to ContactQueryHandler, not returned here.
                queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projectionV21, null, null, "sort_key COLLATE LOCALIZED asc");
            } else {
                queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection, null, null, "sort_key COLLATE LOCALIZED asc");
            }
        } else {
            // The same pattern is bound to all three placeholders. Keyword "li" becomes "%li%",
            // which matches anywhere in the name, the index label or the number. The keyword is
            // passed as selection arguments, never joined into the SQL text.
            String[] args = {"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
            if (Build.VERSION.SDK_INT >= 21) {
                queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projectionV21, "display_name like ? or phonebook_label like ? or data1 like ?",
                        args, "sort_key COLLATE LOCALIZED asc");
            } else {
                queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection, "display_name like ? or sort_key like ? or data1 like ?",
                        args, "sort_key COLLATE LOCALIZED asc");
            }
        }
    }

    /**
     * 刷新邀请联系人列表
     */
    final void refreshList() {
        // The first call creates the adapter and attaches it to the list. Later calls reuse it:
        // they hand it the current contacts and notify it of the change.
        if (adapter == null) {
            adapter = new InviteContactAdapter(context, contacts);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(contacts);
            adapter.notifyDataSetChanged();
        }
    }

    /** 选择的联系人姓名数组 */
    private ArrayList<String> selectedNames;
    /** 选择的联系人电话号码 */
    private ArrayList<String> selectedNumbers;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row is read from the adapter's own data, so position matches what is displayed even
        // after a filtered query.
        ContentValues values = (ContentValues) adapter.getData().get(position);
        String name = values.getAsString("name");
        // Normalising first makes the same number, stored with different spacing or a +86 prefix,
        // count as one selection.
        String number = normalizePhone(values.getAsString("number"));
        // A second tap on a selected number deselects it. The name and number are removed at the
        // same index to keep the two lists parallel.
        if (selectedNumbers.contains(number)) {
            // 已选中则取消选择
            for (int i = 0; i < selectedNumbers.size(); i++) {
                if (selectedNumbers.get(i).equals(number)) {
                    selectedNames.remove(i);
                    selectedNumbers.remove(i);
                    updateSelectedText();
                }
            }
            return;
        }

        // Numbers are appended in tap order, which is the order updateSelectedText writes them.
        selectedNames.add(name);
        selectedNumbers.add(number);
        updateSelectedText();
    }

    /**
     * 更新邀请选择文本框
     */
    private void updateSelectedText() {
        // The first number replaces the text and each later one is appended after a comma.
        // Example: ["13800000000", "13900000000"] gives "13800000000,13900000000". An empty
        // selection clears the field.
        if (selectedNames.size() > 0) {
            for (int i = 0; i < selectedNames.size(); i++) {
                if (i == 0) {
                    phoneEdit.setText(selectedNumbers.get(i));
                } else {
                    phoneEdit.append("," + selectedNumbers.get(i));
                }
            }
            return;
        }
        phoneEdit.setText("");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // When the row after the first visible one starts a new section, the header is pushed up
        // by the gap between the first row's bottom and the header height. Example: header 40,
        // first row bottom 25, offset -15, so the top padding becomes -15. If the bottom is still
        // 40 or more, the padding is left alone. In every other case it is reset to 0.
        if (letterIndexer.isFirstOfSection(firstVisibleItem + 1)) {
            // 下一分组即将到顶时将字母提示向上推出
            View childAt = view.getChildAt(0);
            if (childAt == null) {
                return;
            }
            int offset = childAt.getBottom() - letterHeader.getHeight();
            if (offset <= 0) {
                headerLayout.setPadding(0, offset, 0, 0);
            }
        } else {
            headerLayout.setPadding(0, 0, 0, 0);
        }
        // Section values are cast to char, so they are character codes; for example, 65 is shown
        // as "A".
        letterView.setSelectLetter(letterIndexer.getSectionForPosition(firstVisibleItem));
        letterHeader.setText(String.valueOf((char) letterIndexer.getSectionForPosition(firstVisibleItem)));
    }

    @Override
    public void onLetterChanged(int index) {
        // Jumps the list to the first row of the chosen section. The padding reset undoes any
        // push-up left by onScroll.
        int position = letterIndexer.getPositionForSection(index);
        listView.setSelection(position);
        headerLayout.setPadding(0, 0, 0, 0);
    }

    private void sendInvite(final String Mobile) {
        String name = "";
        // Joins the selected names with commas in tap order.
        for (int i = 0; i < selectedNames.size(); i++) {
            if (i == 0) {
                name = selectedNames.get(i);
            } else {
                name += "," + selectedNames.get(i);
            }
        }
        final String message = String.format("是否邀请<font color=\"#ff6633\">%s</font>加入我们", name);
        // With names selected, a confirmation dialog is shown, and InviteConfirmListener receives
        // the number string. With none selected, the text must pass as a single mobile number and
        // the invite is sent at once, with no loading dialog.
        if (!StringUtils.isEmpty(name)) {
            confirmDialog = DialogUtils.showConfirmDialog(context, message, "确定", new InviteConfirmListener(this, Mobile));
        } else {
            if (ValidateUtils.isValidMobileNo(Mobile)) {
                if (inviteType == 1) {
                    MyApi.inviteFriend(context, Mobile,
                            UserSession.getInstance(context).getUserId(), "1",
                            inviteCallback);
                } else if (inviteType == 2) {
                    MyApi.inviteTeamMember(context, Mobile,
                            teamId, UserSession.getInstance(context).getUserId(),
                            new InviteRequestCallback(this));
                }
            } else {
                showToast("电话号码错误");
            }
        }
    }

}
