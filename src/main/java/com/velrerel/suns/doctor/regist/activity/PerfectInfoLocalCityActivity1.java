/*
 * First of two pick screens. It takes a parent area id and name from the intent, fetches the child
 * areas from the server and lists their names. A tap opens PerfectInfoLocalCityActivity2 with the
 * chosen city's id and name, the parent id as provinceId, and the passed requestCode. When that
 * screen returns result 100, this one forwards itemId and itemName together with cityId and
 * cityName to its own caller, again with result 100. The server reply arrives through
 * HttpUtils.CallBack. Row views are built once per city and swapped into the adapter on the UI
 * thread.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 描述:所在地区地级市
 */
public class PerfectInfoLocalCityActivity1 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpUtils.CallBack {

    private View iv_back;
    private ListView lv_content;
    private MyListViewAdapter viewAdapter;

    /**
     * JSON objects from the last successful reply; onItemClick indexes it with the tapped row
     * position.
     */
    private ArrayList<JSONObject> citys;
    private Dialog loadingDialog;
    /**
     * Saved when a row is tapped so onActivityResult can add them to the forwarded result, since
     * the second screen returns only the item.
     */
    private String currentCityId;
    private String currentCityName;
    private String id = "";
    private String name = "";
    private String requestCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_hospital);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        requestCode = getIntent().getStringExtra("requestCode");
        // The extras are read first because initData sends id with the request and iniView shows
        // name as the title.
        initData();
        iniView();
        initListener();

    }

    private void initData() {
        // The dialog stays up until onRequestComplete dismisses it.
        this.loadingDialog = DialogUtils.createLoadingDialog(this, "正在获取数据，请稍后");
        this.loadingDialog.show();
        RegistRequestData.requestDataGetArea(this, id, this);
    }

    private void initListener() {
        viewAdapter = new MyListViewAdapter();
        lv_content.setAdapter(viewAdapter);
        iv_back.setOnClickListener(this);
        lv_content.setOnItemClickListener(this);
    }

    private void iniView() {
        lv_content = (ListView) findViewById(R.id.lv_content);
        ((TextView) (findViewById(R.id.tv_title))).setText(name);
        iv_back = findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // If reading id or name from the JSON fails, the stack trace is printed and the next
        // screen still opens with the keys that were put before the failure.
        HashMap<String, String> hsMap = new HashMap<String, String>();
        try {
            currentCityId = this.citys.get(i).getString("id");
            currentCityName = this.citys.get(i).getString("name");
            hsMap.put("provinceId", id);
            hsMap.put("id", currentCityId);
            hsMap.put("name", currentCityName);
            hsMap.put("requestCode", requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 100 is the value onActivityResult checks for.
        ActivityHelper.gotoNextActivityForResult(this, PerfectInfoLocalCityActivity2.class, hsMap, 100);

    }

    @Override
    public void onRequestComplete(String response) {
        // Dismissed first, so every reply path, success or error, clears the loading dialog.
        this.loadingDialog.dismiss();
        String code = null;
        try {
            // A reply whose code cannot be read counts as a server failure. Code "1" means
            // success, and the data key then holds the array of areas.
            code = JsonUtils.getValueForKey(response, "code");
        } catch (Exception e) {
            Toast.makeText(this, "访问服务器失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.equals("1")) {
            String cityArray = JsonUtils.getValueForKey(response, "data");
            this.citys = JsonUtils.getStringFromJsonArray(cityArray);
            addToListView();
        } else {
            Toast.makeText(this, "获取列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void addToListView() {
        final ArrayList<View> views = new ArrayList<View>();
        // Inflates one finished row per city up front; a city whose name cannot be read is left
        // out of the list.
        for (int i = 0; i < this.citys.size(); i++) {
            View view = View.inflate(this, R.layout.hospital_list_item, null);
            TextView ill_type_item_tv = (TextView) view.findViewById(R.id.tv_item_hospital);
            try {
                ill_type_item_tv.setText(this.citys.get(i).getString("name"));
                views.add(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        update(views);
    }

    /**
     * Posts the swap to the UI thread so it works from whichever thread the callback ran on; clear
     * followed by addAll replaces the rows rather than appending to them.
     */
    private void update(final ArrayList<View> views) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                viewAdapter.arr.clear();
                viewAdapter.arr.addAll(views);
                viewAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Adapter over ready-made row views; getView returns the stored view and ignores any recycled
     * one, so each row keeps its own view.
     */
    class MyListViewAdapter extends BaseAdapter {

        public ArrayList<View> arr = new ArrayList<View>();

        public MyListViewAdapter() {

        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            return arr.get(i);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 100: the request code this screen used and the result the second
        // screen sets after a pick. A back press returns RESULT_CANCELED, so nothing is forwarded.
        if (requestCode == 100 && resultCode == 100) {
            Intent intent = new Intent();
            String itemId = data.getExtras().getString("itemId");
            String itemName = data.getExtras().getString("itemName");
            intent.putExtra("itemId", itemId);
            intent.putExtra("itemName", itemName);
            intent.putExtra("cityId", currentCityId);
            intent.putExtra("cityName", currentCityName);
            setResult(100, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
