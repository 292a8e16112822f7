/*
 * Searches medicines by keyword on the server, shows them in a sorted list with a letter sidebar
 * and a floating section header, and opens details for a tapped row. loadData starts a search with
 * the empty keyword. SearchCallback checks the response code and posts the response to
 * ResultHandler, which parses it, copies it into the adapter's list and shows either the content
 * or the empty page. Tapping the title view opens SearchFoucsActivity for request 101, and its
 * returned text becomes the new keyword. Tapping a row requests its detail by code, and
 * MedicineCallback opens MedicineDetaileActivity with the returned id.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.activity.search.SearchFoucsActivity;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.regist.adapter.SearchResultAdapter;
import com.velrerel.suns.doctor.regist.bean.CategoryInfo;
import com.velrerel.suns.doctor.regist.view.LetterChangeListener;
import com.velrerel.suns.doctor.regist.view.LetterIndexer;
import com.velrerel.suns.doctor.regist.view.LetterView;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class SearchMedcineActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, LetterChangeListener {

    /**
     * Empty until the search screen returns a value, so the first search on load is sent with an
     * empty keyword.
     */
    private String keyword = "";

    private RelativeLayout hintLayout;
    private ImageView backButton;
    private ListView listView;
    private LetterView letterView;
    private LetterIndexer letterIndexer;
    SearchResultAdapter adapter;
    private TextView searchButton;

    private TextView letterHint;

    Handler handler = new ResultHandler(this);
    Dialog loadingDialog;

    // 筛选出来的结果
    ArrayList<CategoryInfo> filteredResults;
    // 所有结果
    ArrayList<CategoryInfo> results;

    private Toast toast;
    private TextView toastText;

    LinearLayout emptyLayout;
    boolean firstLoad = true;

    /**
     * Builds one custom centered toast on first use and reuses it afterwards, changing only its
     * text. It touches views, so callers off the UI thread go through showToastOnUiThread.
     */
    @SuppressLint("InflateParams")
    public void showToast(String msg) {
        if (toast == null) {
            toast = new Toast(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_toast_hint, null);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toastText = (TextView) view.findViewById(R.id.toast_txt);
        }
        toastText.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    String selectedId = "";

    /**
     * Details are requested by the row's code, not its id; MedicineCallback dismisses the loading
     * dialog.
     */
    private void loadMedicine(String id) {
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        // Cleared before the request so MedicineCallback finds it empty, and reports failure,
        // unless this response supplies a new id.
        lastQuery = "";
        TeamApi.getMedicineDetail(context, id, new MedicineCallback(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_expert_board;
    }

    @Override
    public void initViews() {
        this.initBackButton();
        listView = (ListView) findViewById(R.id.lv_letter_listview);
        letterView = (LetterView) findViewById(R.id.lv_letter_letterview);

        searchButton = (TextView) findView(R.id.title_add);

        hintLayout = (RelativeLayout) findViewById(R.id.lv_letter_hint_layout);
        letterHint = (TextView) findViewById(R.id.lv_letter_hint_txt);
        emptyLayout = (LinearLayout) findViewById(R.id.team_empty_layout);

    }

    @Override
    public void setListeners() {
        letterView.setOnLetterChangeLisentener(this);
        letterIndexer = new LetterIndexer(filteredResults);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    String lastQuery = "";

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void loadData() {
        // The adapter keeps this list; later updates change it in place and call
        // notifyDataSetChanged rather than replacing it.
        filteredResults = new ArrayList<CategoryInfo>();
        adapter = new SearchResultAdapter(filteredResults, context);
        listView.setAdapter(adapter);
        // Sets the adapter to loading and hides the letter views until the first response arrives.
        this.hideContent();
        results = new ArrayList<CategoryInfo>();
        this.loadSearchResults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initBackButton() {
        // 返回键
        backButton = (ImageView) findViewById(R.id.titleBar_img_back);
        backButton.setOnClickListener(this);
    }



    /**
     * Leaves emptyLayout untouched; ResultHandler shows the empty page itself after calling this
     * when a search finds nothing.
     */
    final void hideContent() {
        adapter.setLoading(true);
        letterHint.setVisibility(View.GONE);
        letterView.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes hideContent and also hides an empty page left over from an earlier search with no
     * results.
     */
    final void showContent() {
        adapter.setLoading(false);
        letterHint.setVisibility(View.VISIBLE);
        letterView.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Each search creates a new loading dialog in loadingDialog, which SearchCallback dismisses
     * when the response arrives.
     */
    private void loadSearchResults() {
        loadingDialog = DialogUtils.createLoadingDialog(context, "请耐心等待...");
        loadingDialog.show();
        TeamApi.searchMedicines(context, this.keyword, new SearchCallback(this));
    }

    /**
     * Replaces the previous results with one CategoryInfo per element of the response's "data"
     * array, then sorts them by CategoryInfo's natural ordering before they are shown.
     */
    final void parseResults(String str) {
        ArrayList<JSONObject> arrayList = JsonUtils.parseObjects(JsonUtils.getArray(str, "data"));
        results.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            JSONObject obj = arrayList.get(i);
            CategoryInfo info = new CategoryInfo(obj);
            results.add(info);
        }
        Collections.sort(results);
    }

    /**
     * letterIndex is a character code: it is given to the indexer as a section and cast to char
     * for the toast, so 65 scrolls to the first row of section 65 and shows "A". The header's
     * padding is reset in case onScroll had pushed it up.
     */
    @Override
    public void onLetterChanged(int letterIndex) {
        int position = letterIndexer.getPositionForSection(letterIndex);
        listView.setSelection(position);
        showToast(String.valueOf((char) letterIndex));
        hintLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * The position indexes filteredResults directly because that is the adapter's list. A row with
     * an empty code gets a toast instead of a request.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedId = filteredResults.get(position).getId();
        String code = filteredResults.get(position).getCode();
        if (!StringUtils.isEmpty(code)) {
            loadMedicine(code);
        } else {
            this.showToastOnUiThread("没有获取到药品的id");
        }
    }

    /**
     * Keeps the floating letter header in step with the list. When the row after the top one
     * starts a new section, the header is pushed up by the overlap. With the top row's bottom at
     * 30 px and a 50 px header, next is -20, and a top padding of -20 slides the header up 20 px.
     * While next is still positive, nothing changes. Otherwise the padding returns to 0. The
     * sidebar and the header text then take the top row's section.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (letterIndexer.isFirstInSection(firstVisibleItem + 1)) {
            View firstSectionItem = view.getChildAt(0);
            // getChildAt(0) is null when no rows are laid out, for example while the list is
            // empty.
            if (firstSectionItem == null)
                return;
            int next = firstSectionItem.getBottom() - letterHint.getHeight();
            if (next <= 0) {
                hintLayout.setPadding(0, next, 0, 0);
            }
        } else {
            hintLayout.setPadding(0, 0, 0, 0);
        }
        letterView.setSelectLetter(letterIndexer.getSectionForPosition(firstVisibleItem));
        letterHint.setText(String.valueOf((char) letterIndexer.getSectionForPosition(firstVisibleItem)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Network callbacks report errors through here so that showToast runs on the UI thread.
     */
    final void showToastOnUiThread(final String text) {
        runOnUiThread(new ToastRunnable(this, text));
    }

    /**
     * Request 101 is the search screen opened from the title view. Its "back" extra becomes both
     * the shown text and the keyword, and a new search starts. Other codes and non-OK results only
     * reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    Bundle extras = data.getExtras();
                    String back = extras.getString("back");
                    searchButton.setText("\t" + back);
                    keyword = back;
                    loadSearchResults();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> hashMap = null;
        switch (v.getId()) {
            case R.id.titleBar_img_back:
                this.finish();
                break;
            case R.id.title_add:
                hashMap = new HashMap<String, String>();
                hashMap.put("key", "SearchMedcinFFF");
                hashMap.put("type", "2");
                // The result of this screen comes back to onActivityResult under request code 101.
                ActivityHelper.gotoNextActivityForResult(context, SearchFoucsActivity.class, hashMap, 101);
                break;
        }
    }

    // 搜索结果: 解析后放入列表, 没有结果时显示空页面
    static final class ResultHandler extends Handler {
        private final SearchMedcineActivity activity;

        ResultHandler(SearchMedcineActivity activity) {
            // Bound to the main looper, so handleMessage can update views whichever thread sends
            // the message.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the full response text posted by SearchCallback. The results are rebuilt
            // and then copied whole into the adapter's list, so each search replaces the list
            // contents.
            activity.parseResults((String) msg.obj);
            activity.filteredResults.clear();
            activity.filteredResults.addAll(activity.results);
            // With no results, the index views are hidden and the empty page is shown; the adapter
            // is notified in both cases.
            if (activity.filteredResults.isEmpty()) {
                activity.hideContent();
                activity.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                activity.showContent();
            }
            activity.adapter.notifyDataSetChanged();
        }
    }

    static final class SearchCallback implements RequestCallback {
        private final SearchMedcineActivity activity;

        SearchCallback(SearchMedcineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Dismissed before any check, so the dialog closes on success and on failure alike.
            activity.loadingDialog.dismiss();
            String code;
            // If reading "code" throws, the response is reported as a connection failure. Only a
            // code of "1" counts as success.
            try {
                code = JsonUtils.getValueForKey(response, "code");
            } catch (Exception e) {
                activity.showToastOnUiThread("连接服务器失败");
                return;
            }
            if ("1".equals(code)) {
                // The message's what value is 0; ResultHandler reads only obj.
                activity.handler.obtainMessage(0, response).sendToTarget();
            } else {
                activity.showToastOnUiThread("获取数据失败");
            }
        }
    }

    // 药品详细: 服务器给出的药品 id 记在 lastQuery, 打开本地药品表中它的药品
    static final class MedicineCallback implements RequestCallback {
        private final SearchMedcineActivity activity;

        MedicineCallback(SearchMedcineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            activity.loadingDialog.dismiss();
            try {
                if ("1".equals(JsonUtils.getValueForKey(response, "code"))) {
                    // The id is read from the response's "data" object and becomes the key
                    // MedicineDetaileActivity queries its repository with.
                    activity.lastQuery = JsonUtils.getValueForKey(JsonUtils.getValueForKey(response, "data"), "id");
                }
            } catch (Exception e) {
                activity.showToastOnUiThread("连接服务器失败");
                return;
            }
            // Empty here means a code other than "1" or a missing id, because loadMedicine cleared
            // lastQuery before the request.
            if (StringUtils.isEmpty(activity.lastQuery)) {
                activity.showToastOnUiThread("获取数据失败");
                return;
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("id", activity.lastQuery);
            // The id travels under the key "id", the name MedicineDetaileActivity reads from its
            // intent.
            ActivityHelper.gotoNextActivity(activity.context, MedicineDetaileActivity.class, hashMap);
        }
    }

    /**
     * Wraps showToast so the toast can be posted with runOnUiThread.
     */
    static final class ToastRunnable implements Runnable {
        private final SearchMedcineActivity activity;
        private final String text;

        ToastRunnable(SearchMedcineActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void run() {
            activity.showToast(text);
        }
    }
}
