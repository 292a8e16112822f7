/*
 * Lists patients for the signed-in doctor, filtered by illness type, city and team status, with
 * paged pull-to-refresh and load-more. Filter choices come back from picker screens through
 * onActivityResult or from the radio group, and each one reloads from page 0 through initData.
 * loadDataInfo and initData set page and loadType, requestData sends them with the filters, and
 * RequestPatientCallBack parses the reply into patientlInfos before posting a message to mHandler,
 * which merges or clears the adapter's rows. loadType is shared state: 0 means replace the rows
 * and end a refresh, 1 means append and end a load-more.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.application.activity.IllTypeActivity;
import com.velrerel.suns.doctor.application.activity.PerfectInfoLocalCityActivity;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.PatientRecommendListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查询患者
 *
 */
public class QueryPatientActivity extends BaseActivity {

    private CustomListView query_patient_lv;
    private TextView query_patient_ill_type_tv,query_patient_city_tv;
    private PatientRecommendListAdapter adapter;
    private UserInfo userInfo;
    private Dialog loadingDialog;
    /**
     * 0 for a fresh load that replaces the rows, 1 for a load-more that appends; it is set before
     * each request and read again when the reply arrives, so it decides both how rows merge and
     * which list spinner is stopped.
     */
    private int loadType;
    private String currentPageSize = "10";
    /**
     * Zero-based page index sent with each request; reset to 0 on refresh or filter change,
     * incremented on load-more, and stepped back if that page comes back empty.
     */
    private int page = 0;
    /**
     * Filter values sent with every request: defaults are illness type "0", team status "-1" (the
     * all option of the radio group) and city "0"; the pickers and radio group overwrite them.
     */
    private String ill_type_id="0",haveTeam="-1",city="0";
    private String province,town;
    private RadioGroup query_patient_rg;
    /**
     * Latest page parsed by the callback; replaced by a new list on each successful reply and
     * copied into the adapter by loadPatientInfo.
     */
    private ArrayList<PatientInfo> patientlInfos;
    /**
     * Request codes for the two picker screens, matched in onActivityResult; the next three are
     * mHandler message kinds.
     */
    private  final static int RESULT_CODE_ILL_TYPE = 1001;
    private final static int RESULT_CODE_CITY_TYPE = 1002;
    private final static int LOAD_PATIENT_INFO = 1003;
    private final static int LOAD_DATA = 1004;
    private final static int NO_MORE = 1005;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QueryPatientActivity");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QueryPatientActivity");
        MobclickAgent.onPause(this);
    }
    /**
     * Bound to the main thread, where Android creates activities, so the adapter changes below run
     * there even when posted from the request callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_PATIENT_INFO://加载患者信息
                    loadPatientInfo();
                    break;
                case LOAD_DATA://加载患者信息 初始化数据
                    initData();
                    break;
                case NO_MORE://没有更多的数据
                    // An empty or failed page on refresh empties the list; on load-more it undoes
                    // the page++ from loadDataInfo so the next load-more asks for the same page
                    // again, e.g. page 3 returns nothing, page drops back to 2, and the next
                    // scroll requests 3 again.
                    if (loadType == 0) {
                        clearData();
                    } else {
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected void loadPatientInfo() {
        // A refresh replaces the rows, while a load-more appends patientlInfos after the existing
        // ones; either way the adapter is told to redraw.
        if (loadType == 0) {
            adapter.arDetailInfos.clear();
        }
        adapter.arDetailInfos.addAll(patientlInfos);
        adapter.notifyDataSetChanged();
    }
    private void clearData() {
        adapter.arDetailInfos.clear();
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.query_patient_ibtn_back://返回
                finish();
                break;
            case R.id.query_patient_ill_type_rl://疾病类型
                ActivityHelper.gotoNextActivityForResult(QueryPatientActivity.this, IllTypeActivity.class, null,RESULT_CODE_ILL_TYPE);
                break;
            case R.id.query_patient_city_rl://城市
                ActivityHelper.gotoNextActivityForResult(QueryPatientActivity.this, PerfectInfoLocalCityActivity.class, null,RESULT_CODE_CITY_TYPE);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the picker's extras decide. If the picker returned no data
        // the lookups throw, the exception is swallowed and result stays null, so the label and
        // the list are left unchanged.
        if(requestCode ==RESULT_CODE_ILL_TYPE){//疾病类型
            String result=null;
            try {
                result  = data.getExtras().getString("type");
                ill_type_id = data.getExtras().getString("typeId");
            }catch (Exception e){

            }

            if(result!=null){
                // Reloads from page 0 with the new ill_type_id; going through mHandler makes
                // initData run as a separate message after this method returns.
                mHandler.sendEmptyMessage(LOAD_DATA);
                query_patient_ill_type_tv.setText(data.getExtras().getString("type"));
            }
        }else if(requestCode ==RESULT_CODE_CITY_TYPE){//城市
            String city_name=null;
            try {
                city_name = data.getExtras().getString("city_name");
                province= data.getExtras().getString("province");
                city= data.getExtras().getString("city_id");
                town= data.getExtras().getString("town");
            }catch (Exception e){

            }
            // Same pattern as the illness filter: only city_id feeds the request, and a missing
            // city_name skips the reload.
            if(city_name!=null){
                mHandler.sendEmptyMessage(LOAD_DATA);
                query_patient_city_tv.setText(data.getExtras().getString("city_name"));
            }
        }
    }

    @Override
    public void iniView() {
        // userInfo has to be set before any request, because requestData reads its id.
        userInfo = UserHelper.getUserInfo(context);

        adapter = new PatientRecommendListAdapter(context);
        query_patient_ibtn_back = (ImageButton) parentView.findViewById(R.id.query_patient_ibtn_back);
        query_patient_ill_type_rl = (RelativeLayout)parentView.findViewById(R.id. query_patient_ill_type_rl);
        query_patient_have_sign_rl = (RelativeLayout)parentView.findViewById(R.id. query_patient_have_sign_rl);
        query_patient_city_rl = (RelativeLayout)parentView.findViewById(R.id. query_patient_city_rl);
        query_patient_ill_type_tv = (TextView) parentView.findViewById(R.id.query_patient_ill_type_tv);
        query_patient_rg = (RadioGroup) parentView.findViewById(R.id.query_patient_rg);
        query_patient_city_tv = (TextView) parentView.findViewById(R.id.query_patient_city_tv);

        query_patient_lv = (CustomListView) parentView.findViewById(R.id.query_patient_lv);
        query_patient_lv.setAdapter(adapter);
    }

    private RelativeLayout query_patient_ill_type_rl, query_patient_have_sign_rl, query_patient_city_rl;
    private ImageButton query_patient_ibtn_back;
    @Override
    public void initListener() {
        query_patient_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                Bundle bundle = new Bundle();
                // The list position is one ahead of the adapter index, so position 1 opens
                // arDetailInfos entry 0; the detail screen gets the patient plus LOAD_PATIENT_INFO
                // as its type flag.
                bundle.putSerializable("patientInfo",adapter.arDetailInfos.get(position-1));
                bundle.putInt("type",LOAD_PATIENT_INFO);
                ActivityHelper.gotoNextActivitySerializable(context,ApplyRecordItemContentActivity.class, bundle);
            }
        });


        query_patient_ibtn_back.setOnClickListener(this);
        query_patient_ill_type_rl.setOnClickListener(this);
        query_patient_have_sign_rl.setOnClickListener(this);
        query_patient_city_rl.setOnClickListener(this);

        // Pull-down reloads from page 0 and replaces the rows; pull-up asks for the next page and
        // appends.
        query_patient_lv
                .setOnRefreshListener(new CustomListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadDataInfo(0);
                    }
                });

        query_patient_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadDataInfo(1);

            }
        });
        query_patient_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The team filter takes "-1" for all, "0" for having a team and "1" for having
                // none, per the case labels; any other id keeps the old value, and every change
                // reloads from page 0.
                switch (checkedId) {
                    case R.id.query_patient_all_team_rb://全部
                        haveTeam = "-1";
                        break;
                    case R.id.query_patient_have_team_rb://已有团队
                        haveTeam = "0";
                        break;
                    case R.id.query_patient_have_no_team_rb://未有团队
                        haveTeam = "1";
                        break;
                    default:
                        break;
                }
                mHandler.sendEmptyMessage(LOAD_DATA);
            }

        });
    }


    /**
     * refresh is kept in loadType so the callback and listViewComplete know which mode to finish;
     * e.g. two load-mores after a fresh load request pages 1 and 2.
     */
    private void loadDataInfo(int refresh){
        loadType = refresh;
        if (loadType == 0) {
            page = 0;
        } else {
            page++;
        }
        requestData();
    }


    private void requestData() {
        // A new loading dialog is created per request and stored, so the callback dismisses the
        // one for the latest request.
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        RequestData.requestDataQueryPatient(context, userInfo.getId(),
                currentPageSize, String.valueOf(page), city, ill_type_id,
                haveTeam,
                new RequestPatientCallBack());
    }
    /**
     * Full reload: resets paging to page 0 in replace mode; every filter change reaches it through
     * LOAD_DATA.
     */
    @Override
    public void initData() {
        page = 0;
        loadType=0;
        requestData();

    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.query_patient_activity;
    }

    private class RequestPatientCallBack implements HttpUtils.CallBack {

        @Override
        public void onRequestComplete(String result) {
            // Dismissed before parsing so the dialog closes on every reply, failed ones included.
            loadingDialog.dismiss();
            String resultCode;
            // If the code field cannot be read, the reply counts as a connection failure: the list
            // spinner stops and a toast shows, with rows and page left as they were.
            try {
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                listViewComplete(query_patient_lv);
                showMsg("连接服务器失败");
                return;
            }
            // Any code other than "1" counts as no more data. On success rows come from the nested
            // data.Data array, each object mapped field by field into a PatientInfo, with the last
            // two constructor arguments left empty.
            if (resultCode.equals("1")) {//加载成功
                patientlInfos = new ArrayList<PatientInfo>();
                String data = JsonUtils.getValueForKey(result, "data");

                String Data = JsonUtils.getValueForKey(data, "Data");
                ArrayList<JSONObject> jsonArray = JsonUtils
                        .getStringFromJsonArray(Data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.get(i);
                    PatientInfo patientlInfo = new PatientInfo(
                            JsonUtils.getValueForKey(object, "user_name"),
                            JsonUtils.getValueForKey(object, "id"),
                            JsonUtils.getValueForKey(object, "nickname"),
                            JsonUtils.getValueForKey(object, "illness_type"),
                            JsonUtils.getValueForKey(object, "illness_deep"),
                            JsonUtils.getValueForKey(object, "user_img"),
                            JsonUtils.getValueForKey(object, "city"),
                            JsonUtils.getValueForKey(object, "telphone"),
                            JsonUtils.getValueForKey(object, "groupid"),
                            JsonUtils.getValueForKey(object, "pid"),
                            "",
                            "");
                    patientlInfos.add(patientlInfo);
                }
                // noData tells the list whether more pages may follow; the adapter itself is only
                // changed later on mHandler's thread.
                query_patient_lv.noData = false;
                mHandler.sendEmptyMessage(LOAD_PATIENT_INFO);
            } else {
                query_patient_lv.noData = true;
                mHandler.sendEmptyMessage(NO_MORE);
            }

            // 上拉刷新 下拉加载完成
            listViewComplete(query_patient_lv);
        }
    }

    /**
     * Runs on the UI thread and uses loadType to stop whichever spinner started the request.
     */
    private void listViewComplete(final CustomListView listView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadType == 0) {
                    listView.onRefreshComplete();
                } else {
                    listView.onLoadMoreComplete();
                }
            }
        });
    }

    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
