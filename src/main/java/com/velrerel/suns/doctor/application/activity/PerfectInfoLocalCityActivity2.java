/*
 * Lets the user pick a city or town under a parent region, and hands the choice back to the screen
 * that opened it. The parent id and title come from the launching Intent. initData shows a loading
 * dialog and requests the city list. onRequestComplete parses the reply into citys, inflates one
 * row view per entry and pushes the rows into the adapter on the UI thread. Tapping a row returns
 * that entry's id and shown name under result code 100, then finishes. initListener needs
 * local_city_lv and btnBack to be bound by iniView first.
 */
package com.velrerel.suns.doctor.application.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoLocalCityActivity2 extends BaseActivity implements AdapterView.OnItemClickListener, HttpUtils.CallBack {

    private ImageButton btnBack;
    private ListView local_city_lv;
    /**
     * Parent region id taken from the Intent extra "id"; it is sent as the key of the city-list
     * request.
     */
    private String id = "";
    /**
     * Parsed entries of the response's "data" array; onItemClick reads them by list position, so
     * their order must match the rows.
     */
    private ArrayList<JSONObject> citys;
    private MyListViewAdapter viewAdapter;
    private Dialog loadingDialog;
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.perfect_info_local_city_activity;
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PerfectInfoLocalCityActivity2");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PerfectInfoLocalCityActivity2");
        MobclickAgent.onPause(this);
    }

    @Override
    public void iniView() {
        // Both extras come from the launching Intent; name is shown as the screen title.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        local_city_lv = (ListView) findViewById(R.id.local_city_lv);
        TextView local_city_title = (TextView) findViewById(R.id.local_city_title);
        local_city_title.setText(name);
        btnBack = (ImageButton) findViewById(R.id.regist_perfect_local_city_back);
    }

    @Override
    public void initListener() {
        // The adapter starts empty; rows arrive later through update once the request returns.
        viewAdapter = new MyListViewAdapter();
        local_city_lv.setAdapter(viewAdapter);
        btnBack.setOnClickListener(this);
        local_city_lv.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The dialog stays up until onRequestComplete dismisses it, whichever way the request
        // ends.
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在获取数据，请稍后");
        loadingDialog.show();
        RequestData.requestDataGetCitys(this, id, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_perfect_local_city_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The returned name is read from the tapped row's own TextView, not from citys.
        TextView local_city_item_tv = (TextView) view.findViewById(R.id.local_city_item_tv);
        String townId = null;
        try {
            // If the entry has no "id", the exception is only printed and townId stays null, yet
            // the result is still sent.
            townId = citys.get(position).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("town", townId);
        intent.putExtra("city_name", local_city_item_tv.getText());
        // The caller receives result code 100 with extras "town" (entry id) and "city_name" (row
        // text).
        setResult(100, intent);
        finish();
    }

    @Override
    public void onRequestComplete(String result) {
        // Dismissing first means every outcome, including an unparseable reply, clears the loading
        // dialog.
        loadingDialog.dismiss();
        String code = null;
        try {
            // A reply whose "code" cannot be read shows a toast and stops. "1" means success; any
            // other code shows a failure toast.
            code = JsonUtils.getValueForKey(result, "code");
        } catch (Exception e) {
            Toast.makeText(PerfectInfoLocalCityActivity2.this, "访问服务器失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.equals("1")) {
            String cityArray = JsonUtils.getValueForKey(result, "data");
            citys = JsonUtils.getStringFromJsonArray(cityArray);
            addToListView();
        } else {
            showToast("获取列表失败");
        }
    }


    /**
     * Rows are inflated up front, one per entry. An entry whose "name" read throws gets no row.
     */
    private void addToListView() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < citys.size(); i++) {
            View view = View.inflate(PerfectInfoLocalCityActivity2.this, R.layout.local_city_list_item, null);
            TextView ill_type_item_tv = (TextView) view.findViewById(R.id.local_city_item_tv);
            try {
                ill_type_item_tv.setText(citys.get(i).getString("name"));
                views.add(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        update(views);
    }

    private void update(final ArrayList<View> views) {
        // The adapter's list is changed and notified inside runOnUiThread. That keeps the ListView
        // on the UI thread whatever thread delivered the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing before addAll replaces earlier rows instead of appending to them.
                viewAdapter.arr.clear();
                viewAdapter.arr.addAll(views);
                viewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Serves pre-built row views: getView returns the stored view for each position and ignores
     * the recycled one. getItem and getItemId return fixed placeholders, so data is looked up in
     * citys by position.
     */
    class MyListViewAdapter extends BaseAdapter {

        public ArrayList<View> arr = new ArrayList<>();

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            return arr.get(arg0);
        }

    }
}
