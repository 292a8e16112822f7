/*
 * Single-choice list screen whose data source and title are chosen by the string extra
 * requestCode; a tap returns the row's itemId and itemName with result code 100. Codes 21, 22, 24,
 * 27, 28 and 29 fetch from the server through RegistRequestData and fill the list in
 * onRequestComplete. Code 25 builds 30 year entries locally without a request. Every entry is a
 * CommonItemInfo held in infoList, and the row views given to the adapter follow the same order.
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
import com.velrerel.suns.doctor.regist.control.RegistRequestData;
import com.velrerel.suns.doctor.regist.entity.CommonItemInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 描述:根据requestCode获取列表并选择一项
 */
public class PerfectInfoLocalCityActivity2 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpUtils.CallBack {

    private View iv_back;
    private ListView lv_content;
    private MyListViewAdapter viewAdapter;
    private ArrayList<CommonItemInfo> infoList;

    private Dialog loadingDialog;

    /**
     * All start empty, and initData sets only the ones the chosen code uses; an unknown code sends
     * no request and leaves the title empty.
     */
    private String provinceId = "", id = "", name = "", requestCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_hospital);
        // Views and the adapter are set up before initData, because the code-25 path fills the
        // adapter at once and initData writes the title view.
        iniView();
        initListener();
        initData();
    }

    private void initData() {
        this.loadingDialog = DialogUtils.createLoadingDialog(this, "正在获取数据，请稍后");
        this.loadingDialog.show();

        // infoList is created before any request starts, so onRequestComplete and setYearsInfoList
        // always have a list to fill.
        requestCode = getIntent().getStringExtra("requestCode");
        infoList = new ArrayList<CommonItemInfo>();

        // Codes 21, 27 and 28 pass ids from the intent to their request and use the name extra as
        // the title. Codes 22, 24 and 29 need no id and use a fixed title, and code 25 makes no
        // request at all.
        if (requestCode.equals(String.valueOf(21))) {
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
            RegistRequestData.requestDataGetHospital(this, id, this);
        } else if (requestCode.equals(String.valueOf(22))) {
            name = "科室";
            RegistRequestData.requestDataGetDepartment(this, this);
        } else if (requestCode.equals(String.valueOf(24))) {
            name = "职称";
            RegistRequestData.requestDataGetstaff(this, this);
        } else if (requestCode.equals(String.valueOf(25))) {
            name = "从业年限";
            setYearsInfoList();
            addToListView();
        } else if (requestCode.equals(String.valueOf(27))) {
            provinceId = getIntent().getStringExtra("provinceId");
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
            RegistRequestData.requestDataGetCollegeByCity(this, provinceId, id, this);
        }else if (requestCode.equals(String.valueOf(28))) {
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
            RegistRequestData.requestDataGetProfessinalByCollege(this, id, this);
        }else if (requestCode.equals(String.valueOf(29))) {
            name = "学位";
            RegistRequestData.requestDataGetDegree(this, this);
        }
        ((TextView) (findViewById(R.id.tv_title))).setText(name);

    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        lv_content.setOnItemClickListener(this);
    }

    private void iniView() {
        iv_back = findViewById(R.id.iv_back);
        lv_content = (ListView) findViewById(R.id.lv_content);
        viewAdapter = new MyListViewAdapter();
        lv_content.setAdapter(viewAdapter);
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
        // The row position indexes infoList directly; this holds because addToListView builds
        // exactly one row per entry, in order.
        String itId = this.infoList.get(i).getId();
        String itName = this.infoList.get(i).getName();
        Intent intent = new Intent();
        intent.putExtra("itemId", itId);
        intent.putExtra("itemName", itName);
        // Result code 100 is what PerfectInfoLocalCityActivity1 checks for before it forwards the
        // pick.
        setResult(100, intent);
        finish();
    }

    @Override
    public void onRequestComplete(String response) {
        this.loadingDialog.dismiss();
        String code = null;
        try {
            code = JsonUtils.getValueForKey(response, "code");
        } catch (Exception e) {
            Toast.makeText(this, "访问服务器失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.equals("1")) {
            String cityArray = JsonUtils.getValueForKey(response, "data");
            ArrayList<JSONObject> nameArr = JsonUtils.getStringFromJsonArray(cityArray);
            // Cleared before refilling, so a repeated reply replaces the list rather than adding
            // to it.
            this.infoList.clear();
            for (int i = 0; i < nameArr.size(); i++) {
                // The CommonItemInfo constructor wraps each JSON object and supplies the getId and
                // getName used for the rows and the result.
                CommonItemInfo itemInfo = new CommonItemInfo(nameArr.get(i));
                this.infoList.add(itemInfo);
            }
            addToListView();
        } else {
            Toast.makeText(this, "获取列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds 30 entries with ids 1 to 30, each named by its number plus the year suffix. Example:
     * i = 0 gives id "1" and name "1年", and i = 29 gives id "30" and name "30年以上". The method
     * dismisses the loading dialog itself, since no server reply will come.
     */
    private void setYearsInfoList() {
        for (int i = 0; i < 30; i++) {
            String name = String.valueOf(i + 1) + "年";
            if ((i + 1) == 30)
                name = name + "以上";
            CommonItemInfo info = new CommonItemInfo(String.valueOf(i + 1), name);
            this.infoList.add(info);
        }
        this.loadingDialog.dismiss();
    }

    private void addToListView() {
        final ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < this.infoList.size(); i++) {
            View view = View.inflate(this, R.layout.hospital_list_item, null);
            TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_hospital);
            tv_item_name.setText(this.infoList.get(i).getName());
            views.add(view);
        }
        update(views);
    }

    /**
     * Posted to the UI thread for server callbacks; on the code-25 path it is already on the UI
     * thread, so runOnUiThread runs it at once.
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
     * Adapter over ready-made row views; getView returns the stored view for each position and
     * ignores any recycled one.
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
}
