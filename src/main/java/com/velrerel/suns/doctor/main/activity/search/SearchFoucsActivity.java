/*
 * Lets the user type or dictate a keyword, keeps a list of recent keywords in SharedPreferences,
 * and either shows results in place or hands the keyword back to the caller. The intent extra
 * "key" names the preferences file and "type" picks the mode. With "1" the screen switches to the
 * result list; with "2" it returns the trimmed input under "back" with RESULT_OK and finishes.
 * History lives in historyKeywords and is mirrored into historyAdapter.data for display:
 * loadHistory fills it from keys "0" to "9", saveHistory puts each new keyword first, and onPause
 * rewrites the stored keys. The nested static listeners keep a reference to the activity and work
 * on its fields directly.
 */
package com.velrerel.suns.doctor.main.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.taptwo.android.widget.SideslipListView;

public class SearchFoucsActivity extends BaseActivity {

    @SuppressWarnings({"unused", "UnusedDeclaration", "unused"})
    TextView // 搜索按钮
            searchButton, // 列表标题
            titleView, // 清除历史记录按钮
            clearHistoryButton;
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    private ImageView clearTextButton; // 清除输入框按钮
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    private ImageView backButton; // 返回按钮
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    private ImageView voiceButton; // 语音搜索按钮
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    private ImageView voiceAnimImage; // 讯飞语音动画图片

    @SuppressWarnings({"unused", "unused", "UnusedDeclaration", "UnusedDeclaration"})
    AnimationDrawable voiceAnimation;// 讯飞搜索动画控制
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    PopupWindow voicePopup;// 讯飞动画popup
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    private View voiceView;// 讯飞动画view
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    EditText searchInput; // 输入关键词文本框

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    SideslipListView historyList;// 历史搜索列表
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    CustomListView resultList;// 搜索结果列表

    /**
     * data is the list shown on screen. After most changes it is rebuilt whole from
     * historyKeywords, but a swipe-delete removes the entry from both lists instead.
     */
    HistoryAdapter historyAdapter;// 历史记录适配器
    ArrayList<SearchItem> searchItems; // 搜素结果列表

    SearchResultAdapter resultAdapter;//结果记录适配器

    @SuppressWarnings({"unused", "UnusedDeclaration", "unused"})
    private int loadMode; // 加载模式：刷新与加载下一页（加载更多）
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    private int pageIndex; // 页码
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    private String actionType; // 搜索类型：1显示搜索结果，2返回输入内容
    @SuppressWarnings({"UnusedDeclaration", "unused", "unused"})
    private String inputText; // 输入的关键词


    @SuppressWarnings({"unused", "unused", "UnusedDeclaration", "unused"})
    private String prefsName; // 历史记录存储的文件名
    @SuppressWarnings({"unused", "unused", "UnusedDeclaration", "unused"})
    private SharedPreferences prefs; // 历史记录存储
    private SharedPreferences.Editor prefsEditor; // 历史记录修改器

    @SuppressWarnings({"unused", "UnusedDeclaration", "unused"})
    private Handler handler = new SearchHandler(this);
    @SuppressWarnings({"UnusedDeclaration"})
    private SpeechRecognizer recognizer; // 讯飞语音识别工具
    @SuppressWarnings({"UnusedDeclaration"})
    private InitListener initListener = new SpeechInitListener(this);
    private Dialog loadingDialog;
    private RecognizerListener recognizerListener = new SpeechRecognizerCallback(this);
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    ArrayList<String> historyKeywords; // 历史关键词集合
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    String lastKeyword;
    /**
     * Scratch copy filled by backupHistory, so that saveHistory can rebuild historyKeywords in a
     * new order from it.
     */
    private ArrayList<String> previousKeywords; // 之前的关键词


    @SuppressWarnings({"UnusedDeclaration"})
    private void loadData(int mode) {
        loadMode = mode;
        if (mode == 0) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        loadingDialog = DialogUtils.createLoadingDialog(context, "加载数据中");
        loadingDialog.show();

    }

    /**
     * getContext returns this activity, so the cast is to itself. Posting to the UI thread lets
     * the recognizer callbacks show toasts.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public void showToast(String text) {
        ((Activity) getContext()).runOnUiThread(new ShowMessageRunnable(this, text));
    }

    // 存储搜索过的关键词
    private void saveHistory(String inputText) {

        // Empty input leaves both the history and the displayed list unchanged.
        if (!StringUtils.isEmpty(inputText)) {
            // Example with fewer than ten entries: history [a, b, c] and input "b". The backup
            // gives previous [a, b, c], and the loop runs four times to build [b, a, c]. The new
            // keyword goes first, its old copy is skipped, and the rest keep their earlier order.
            if (historyKeywords.size() < 10) {
                backupHistory();
                // The loop runs size()+1 times: step 0 adds the new keyword, and each later step i
                // copies previous entry i-1.
                for (int i = 0; i < previousKeywords.size() + 1; i++) {
                    if (i == 0) {
                        historyKeywords.add(inputText);
                    } else {
                        if (!inputText.equals(previousKeywords.get(i - 1))) {
                            historyKeywords.add(previousKeywords.get(i - 1));
                        }
                    }

                }

            } else {
                backupHistory();
                // At ten or more entries the loop runs exactly 11 times and reads previous entries
                // 0 to 9, so anything beyond the tenth is dropped. Ten distinct old keywords plus
                // a new one give 11 entries; if the new keyword was among them, there are 10.
                for (int i = 0; i < 11; i++) {
                    if (i == 0) {
                        historyKeywords.add(inputText);
                    } else {

                        if (!inputText.equals(previousKeywords.get(i - 1))) {
                            historyKeywords.add(previousKeywords.get(i - 1));
                        }
                    }

                }
            }
            // 这边采用覆盖而不是add的方式来刷新数据
            historyAdapter.data.clear();
            historyAdapter.data.addAll(historyKeywords);
            historyAdapter.notifyDataSetChanged();
        }
    }

    // 将存储的历史记录逐个加入到集合中
    @SuppressWarnings({"UnusedDeclaration"})
    final void loadHistory() {
        // Reads the fixed keys "0" to "9" in order, so key "0", which holds the first list entry
        // at the last save, comes first. Keys that were never written return null and are skipped,
        // and a keyword already in the list is not added twice.
        for (int i = 0; i < 10; i++) {
            String keyword = prefs.getString(i + "", null);
            if (keyword != null && !historyKeywords.contains(keyword)) {
                historyKeywords.add(keyword);
            }
        }
    }

    // 清除历史记录
    private void clearStoredHistory() {
        for (int i = 0; i < 10; i++) {
            // A null value removes the key from SharedPreferences. Each of the ten keys is
            // committed on its own, synchronously.
            prefsEditor.putString(i + "", null);
            prefsEditor.commit();
        }
    }

    // 修改 存储历史记录的集合
    private void backupHistory() {
        // previousKeywords is reused between calls, so it must be cleared before copying.
        // historyKeywords is emptied so the caller can rebuild it from the copy.
        previousKeywords.clear();
        previousKeywords.addAll(historyKeywords);
        historyKeywords.clear();
    }

    // 隐藏键盘
    @SuppressWarnings({"UnusedDeclaration"})
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 执行搜索
    final void performSearch() {
        // 获取文本框输入
        inputText = searchInput.getText().toString().trim();
        // actionType comes from the "type" extra. A value other than "1" or "2" makes the search
        // do nothing.
        if (actionType.equals("1")) {
            historyList.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
            titleView.setText("搜索结果");
            resultList.setVisibility(View.VISIBLE);
            // The null check keeps a missing lastKeyword out of the history. A non-null one is
            // added only if it is not already present.
            if (historyKeywords.contains(lastKeyword) == false && lastKeyword != null) {
                historyKeywords.add(lastKeyword);
            }
            // 将新关键词加入到历史集合
            saveHistory(inputText);
            // A fresh search always starts the result list again from page 0.
            loadData(0);

        } else if (actionType.equals("2")) {
            // Mode 2 sends the keyword back under "back" with RESULT_OK for the caller's
            // onActivityResult. It is also saved to history before finishing, and onPause then
            // writes it to storage.
            Intent intent = new Intent();
            intent.putExtra("back", inputText);
            setResult(Activity.RESULT_OK, intent);
            saveHistory(inputText);
            finish();
        }
    }

    @Override
    public void initViews() {
        clearTextButton = (ImageView) findView(R.id.iv_clear_input);
        voiceButton = (ImageView) findView(R.id.iv_voice_sign);
        backButton = (ImageView) findView(R.id.iv_back);
        searchInput = (EditText) findView(R.id.et_search_input);
        searchButton = (TextView) findView(R.id.tv_search);
        historyList = (SideslipListView) findView(R.id.smp_history_list);
        resultList = (CustomListView) findView(R.id.cmp_result_list);
        clearHistoryButton = (TextView) findView(R.id.tv_clear_history);
        titleView = (TextView) findView(R.id.tv_title);
        historyKeywords = new ArrayList<>();
        previousKeywords = new ArrayList<>();
        resultAdapter = new SearchResultAdapter(context);
        historyAdapter = new HistoryAdapter(context);
        historyList.setAdapter(historyAdapter);
        resultList.setAdapter(resultAdapter);

        // The "key" extra names the preferences file, so each caller keeps its own history; for
        // example, the statistics screen passes "stanumact". In initData it also picks the hint
        // text.
        prefsName = getIntent().getStringExtra("key");
        actionType = getIntent().getStringExtra("type");

        prefs = this.getSharedPreferences(prefsName, Context.MODE_APPEND);
        prefsEditor = prefs.edit();

        // 设置讯飞语音组件参数
        SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APPID");
        // The speech utility is created before the recognizer that depends on it. The outcome of
        // the recognizer's setup is reported to initListener.
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);

        // 添加动画部分
        voiceView = View.inflate(context, R.layout.voice_popup, null);
        voicePopup = new PopupWindow(voiceView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        voiceAnimImage = (ImageView) voiceView.findViewById(R.id.iv_voice_anim);
        // The cast needs iv_voice_anim in the popup layout to carry an animation drawable; the
        // popup and the animation are started and stopped by SpeechRecognizerCallback.
        voiceAnimation = (AnimationDrawable) voiceAnimImage.getDrawable();

        // 设置按钮Tag
        searchInput.setTag(searchButton);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void initData() {
        if ("searchhos_ac".equals(prefsName)) {
            searchInput.setHint("请输入医院名字进行搜索!");
        }
        // Stored keywords are loaded and then copied into the adapter, so the history shows as
        // soon as the screen opens.
        loadHistory();
        historyAdapter.data.clear();
        historyAdapter.data.addAll(historyKeywords);
        historyAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void bindListeners() {
        clearTextButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        clearHistoryButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // 搜索记录点击事件
        historyList.setOnItemClickListener(new HistoryItemClickListener(this));
        historyAdapter.setOnDeleteListener(new HistoryDeleteListener(this));

        // 键盘搜索事件
        searchInput.addTextChangedListener(new SearchTextWatcher(this, searchInput));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        resultList.setOnItemClickListener(new ResultItemClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_searchpatient;
    }

    @Override
    public Context getContext() {
        return this;
    }

    // 设置讯飞语音识别参数
    @SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
    public void configureRecognizer() {
        // 设置语音识别器参数
        recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        // Set again before every listening session: dictation domain "iat", Chinese language,
        // Mandarin accent.
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
    }


    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                finish();
                // hideKeyboard still runs after finish() in the same click and closes the keyboard
                // if a view has focus.
                hideKeyboard();
                break;
            // 清空文本框
            case R.id.iv_clear_input:
                searchInput.setText("");
                break;
            // 语音识别
            case R.id.iv_voice_sign:
                // The field is cleared so dictated text starts fresh. startListening returns an
                // error code, and any value other than SUCCESS is shown as a toast.
                searchInput.setText("");
                configureRecognizer();
                int rs = recognizer.startListening(recognizerListener);
                if (rs != ErrorCode.SUCCESS) {
                    showToast("听写失败,错误码：" + rs);
                }
                break;
            // 点击搜索按钮,响应搜索功能
            case R.id.tv_search:
                performSearch();
                hideKeyboard();
                break;
            // 清空历史记录按钮
            case R.id.tv_clear_history:
                // The in-memory list, the displayed list and the stored keys "0" to "9" are all
                // cleared, so nothing comes back the next time the screen opens.
                historyKeywords.clear();
                historyAdapter.data.clear();
                historyAdapter.data.addAll(historyKeywords);
                historyAdapter.notifyDataSetChanged();
                clearStoredHistory();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时停止语音识别
        if (null != recognizer) {
            recognizer.stopListening();
        }
        super.onDestroy();
    }

    @SuppressWarnings({"UnusedDeclaration", "UnusedDeclaration", "UnusedDeclaration", "UnusedDeclaration"})
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchFoucsActivity");
        MobclickAgent.onPause(this);
        // Storage is rewritten from the list on every pause: first the old keys are cleared, then
        // each entry is saved under its index. For example, [x, y] writes "0"=x and "1"=y. An
        // entry at index 10 or higher is written, but loadHistory reads only keys "0" to "9".
        clearStoredHistory();
        for (int i = 0; i < historyKeywords.size(); i++) {
            prefsEditor.putString(i + "", historyKeywords.get(i));
            prefsEditor.commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchFoucsActivity");
        MobclickAgent.onResume(this);
    }

    static final class SearchHandler extends Handler {
        SearchHandler(SearchFoucsActivity activity) {
            // The handler is bound to the main looper and does not keep the activity it is given.
            super(Looper.getMainLooper());
        }
    }

    // 讯飞语音组件初始化结果
    static final class SpeechInitListener implements InitListener {
        private final SearchFoucsActivity activity;

        SpeechInitListener(SearchFoucsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onInit(int code) {
            // Success is silent; any other code is shown to the user as a toast.
            if (code != ErrorCode.SUCCESS) {
                activity.showToast("初始化失败,错误码：" + code);
            }
        }
    }

    // 听写开始时显示动画, 结束时关闭
    static final class SpeechRecognizerCallback implements RecognizerListener {
        private final SearchFoucsActivity activity;

        SpeechRecognizerCallback(SearchFoucsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBeginOfSpeech() {
            // The popup is centred over the window of the search field while speech is heard.
            // onEndOfSpeech stops the animation and dismisses it.
            activity.voicePopup.showAtLocation(activity.searchInput, Gravity.CENTER, 0, 0);
            activity.voiceAnimation.start();
        }

        @Override
        public void onEndOfSpeech() {
            activity.voiceAnimation.stop();
            activity.voicePopup.dismiss();
        }
    }

    static final class ShowMessageRunnable implements Runnable {
        private final SearchFoucsActivity activity;
        private final String text;

        ShowMessageRunnable(SearchFoucsActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void run() {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    // 点击历史关键词: 放入输入框并搜索
    static final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchFoucsActivity activity;

        HistoryItemClickListener(SearchFoucsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes historyAdapter.data. Tapping puts the keyword into the field, and
            // performSearch then reads it back trimmed, moves it to the front and runs the search.
            activity.searchInput.setText(activity.historyAdapter.data.get(position));
            activity.performSearch();
        }
    }

    // 删除一条历史关键词
    static final class HistoryDeleteListener implements HistoryAdapter.OnDeleteListener {
        private final SearchFoucsActivity activity;

        HistoryDeleteListener(SearchFoucsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDelete(int position) {
            // The entry is removed from the displayed list by position and from historyKeywords by
            // value. Storage catches up at the next onPause. The swipe menu is closed before the
            // list refreshes.
            String keyword = activity.historyAdapter.data.remove(position);
            activity.historyKeywords.remove(keyword);
            activity.historyList.closeMenu();
            activity.historyAdapter.notifyDataSetChanged();
        }
    }

    // 有输入时显示清除按钮
    static final class SearchTextWatcher implements TextWatcher {
        private final SearchFoucsActivity activity;
        private final EditText input;

        SearchTextWatcher(SearchFoucsActivity activity, EditText input) {
            this.activity = activity;
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the field has text.
            activity.clearTextButton.setVisibility(input.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    // 键盘上的搜索键
    static final class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final SearchFoucsActivity activity;

        SearchEditorActionListener(SearchFoucsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled and consumed by returning true. Any
            // other action returns false and is handled normally.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.performSearch();
                activity.hideKeyboard();
                return true;
            }
            return false;
        }
    }

    // 点击搜索结果: 把它交回给调用者
    static final class ResultItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchFoucsActivity activity;

        ResultItemClickListener(SearchFoucsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row is cast to SearchItem, and its name goes back under "back", the same
            // key that mode 2 uses.
            SearchItem item = (SearchItem) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.putExtra("back", item.name);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
