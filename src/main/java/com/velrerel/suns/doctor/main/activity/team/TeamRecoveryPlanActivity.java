/*
 * Shows a team's shared recovery plans in a paged, pull-to-refresh list, and lets the team leader
 * push a chosen plan to selected patients. Pull and load-more gestures call loadDataInfo or
 * loadPatientDataInfo, which move the page counter and start an HTTP request under a loading
 * dialog. The callbacks parse the JSON into fresh lists, then post a message to mHandler, which
 * copies the results into the adapters or undoes the page step. A long press on a plan stores
 * planId, opens a confirm dialog and then a popup of patients; the send button posts the checked
 * patient ids with that planId.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.PatientInfo;
import com.velrerel.suns.doctor.entity.TeamRecoveryPlanInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.MyRecoveryPlanActivity;
import com.velrerel.suns.doctor.main.activity.patient.plan.NormalPlanActivity;
import com.velrerel.suns.doctor.main.activity.patient.plan.TimePlanActivity;
import com.velrerel.suns.doctor.main.adapter.PatientListAdapter;
import com.velrerel.suns.doctor.main.adapter.TeamRecoveryPlanAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DimenUtil;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click, item-click and long-click listener for the title bar, the popup views
 * and both lists, so each handler first tells the source apart by view id or parent.
 */
public class TeamRecoveryPlanActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
    /**
     * Handler message codes: each callback sends one of these as an empty message, and
     * handleMessage picks its UI step by the code.
     */
    private final static int LOAD_DATA=1001;//查询数据成功
    private final static int DATA_NO_MORE=1002;//数据为空

    private final static int PATIENT_LOAD_DATA=1003;//查询数据成功
    private final static int PATIENT_DATA_NO_MORE=1004;//数据为空

    /**
     * Popup kinds given to showPopupWindow: the title-bar menu is anchored at the top right, while
     * the patient picker is centred.
     */
    private final static int TYPE_MENU=1005;//右上角
    private final static int TYPE_PATIENT=1006;//患者列表

    private final static int PUSH_PLAN_SUCCESS=1007;

    private ImageView iv_title_back,iv_title_right_img;
    private TextView tv_title_title;
    private Dialog loadingDialog=null;
    private TextView tv_team_name,tv_team_intro,tv_count;
    private ImageView boss_photo;
    private CustomListView clPlanList;
    private CustomListView patientList;
    private TextView tv_push_plan,tv_push_record;
    private ArrayList<TeamRecoveryPlanInfo> planInfos;
    private TeamRecoveryPlanAdapter adapter;
    private PatientListAdapter patientAdapter;
    private UserInfo userInfo;
    private ArrayList<PatientInfo> patientInfos;
    private PopupWindow popupWindow;
    private DisplayImageOptions imageOptions;
    private ImageLoader mLoader;
    private View pop_patientView,pop_menu_item;
    private Button btn_send_plan;
    /**
     * Zero-based page numbers sent to the server, one for the plan list and one for the patient
     * list; pageSize is passed as a string because the request methods take strings.
     */
    private int page=0;
    private int patientCurPage=0;
    private String pageSize="10";
    private ImageView ivBack;
    private String team_name,team_intro;
    private int memberCount;
    private String boss_img="",boss_id;
    private String planId;//计划ID
    /**
     * 0 means refresh (reset to the first page and replace the list), 1 means load more (next
     * page, append); the plan list and the patient popup share this one field.
     */
    private int loadType;//加载类型
    private int lastType;
    private int count;
    /**
     * The Handler is created with the activity and has no Looper argument, so its messages run on
     * the thread that constructed the activity; the callbacks use it to hand parsed data to the
     * UI.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    // Team name, intro and member count come with every page, but the header is
                    // only written for the first page.
                    if (page == 0){
                        tv_team_name.setText(team_name);
                        tv_team_intro.setText("    "+team_intro);
                        tv_count.setText(memberCount+"人");
                    }
                   showListData();
                    break;
                case DATA_NO_MORE:
                    // On refresh an empty answer empties the list; on load more the page counter
                    // is stepped back, so the next load-more asks for the same page again. For
                    // example, page 2 fails, page drops back to 1, and the next attempt requests
                    // page 2.
                    if (loadType==0){
                        adapter.planInfos.clear();
                        adapter.notifyDataSetChanged();
                    }else {
                        page--;
                    }
                    break;
                case PATIENT_LOAD_DATA:
                    loadPatientData();
                    break;
                case PATIENT_DATA_NO_MORE:
                   // Same rule as the plan list, but it uses patientCurPage for the patient popup.
                   if (loadType==0){
                       patientAdapter.patientInfos.clear();
                       patientAdapter.notifyDataSetChanged();
                   }else {
                       patientCurPage--;
                   }
                    break;
                case PUSH_PLAN_SUCCESS:
                    popupWindow.dismiss();
                    break;
            }
        }
    };



    @Override
    public int setCurrentActivityResource() {
        return R.layout.activity_team_recovery_plan;
    }

    /**
     * Copies the latest parsed page into the adapter's own list, replacing it on refresh and
     * appending on load more; the boss photo is only reloaded on refresh.
     */
    protected void showListData() {
        if (loadType==0) {
            mLoader.displayImage(boss_img, boss_photo, imageOptions);
            adapter.planInfos.clear();
        }
        adapter.planInfos.addAll(planInfos);
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void iniView() {
        // ImageLoader is a shared instance, so it is set up here with a default configuration
        // before any displayImage call; the options cache images and show the default photo when
        // loading fails or the URI is empty.
        mLoader = ImageLoader.getInstance();
        mLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .build();
        boss_photo= (ImageView) parentView.findViewById(R.id.team_boss_photo);
        tv_team_name= (TextView) parentView.findViewById(R.id.team_name);
        tv_team_intro= (TextView) parentView.findViewById(R.id.team_introduce);
        tv_count= (TextView) parentView.findViewById(R.id.team_count);
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        iv_title_right_img = (ImageView) findViewById(R.id.iv_title_right_img);
        tv_title_title = (TextView) findViewById(R.id.tv_title_title);
        clPlanList= (CustomListView) parentView.findViewById(R.id.cl_plan_list);
        // Both popup bodies are inflated once and kept, so the patient list, its checkboxes and
        // the menu items keep the same views across every showing of the popup.
        pop_patientView=View.inflate(this,R.layout.pop_patientlist,null);
        pop_menu_item=View.inflate(this,R.layout.team_recovery_plan_pop,null);
        patientList= (CustomListView) pop_patientView.findViewById(R.id.all_patient_customListView);
        tv_push_plan= (TextView) pop_menu_item.findViewById(R.id.team_push_my_plan);
        tv_push_record= (TextView) pop_menu_item.findViewById(R.id.team_push_record);
        btn_send_plan= (Button) pop_patientView.findViewById(R.id.sure_send_recovery_plan);
        // The adapters are built here but attached to their lists in initData, after the views
        // exist.
        adapter=new TeamRecoveryPlanAdapter(context);
        patientAdapter=new PatientListAdapter(getCurrentContext());
    }

    @Override
    public void initData() {
        tv_title_title.setText("团队康复计划");
        iv_title_right_img.setImageResource(R.drawable.popumenu);
        userInfo = UserHelper.getUserInfo(context);
        clPlanList.setAdapter(adapter);
        patientList.setAdapter(patientAdapter);
        // The first request uses page 0 with loadType still at its default of 0, so it acts as a
        // refresh.
        requestData();
    }

    @Override
    public void initListener() {
        tv_push_plan.setOnClickListener(this);
        tv_push_record.setOnClickListener(this);
        btn_send_plan.setOnClickListener(this);
        iv_title_back.setOnClickListener(this);
        iv_title_right_img.setOnClickListener(this);
        // Pull-down calls loadDataInfo(0) and scroll-to-end calls loadDataInfo(1); the patient
        // list below uses the same pattern.
        clPlanList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataInfo(0);
            }
        });
        clPlanList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDataInfo(1);
            }
        });
        patientList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPatientDataInfo(0);
            }
        });
        patientList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPatientDataInfo(1);
            }
        });
        clPlanList.setOnItemLongClickListener(this);
        clPlanList.setOnItemClickListener(this);
        patientList.setOnItemClickListener(this);
    }
    /**
     * Moves the plan page counter before requesting: 0 resets page to 0, and any other value adds
     * one. A failed load-more is undone in the DATA_NO_MORE branch.
     */
    private void loadDataInfo(int refresh){
        loadType=refresh;
        if (loadType == 0){
            page=0;
        }else {
            page++;
        }
        requestData();
    }

    private void loadPatientDataInfo(int refresh) {
        loadType=refresh;
        if (loadType == 0){
            patientCurPage=0;
        }else {
            patientCurPage++;
        }
        requestPatientData();
    }

    /**
     * Runs on the Handler thread after a successful patient request and fills the adapter's list
     * from patientInfos, clearing it first on refresh.
     */
    private void loadPatientData() {
        if (loadType==0) {
            patientAdapter.patientInfos.clear();
        }
        patientAdapter.patientInfos.addAll(patientInfos);
    }

    /**
     * Each request makes a new loading dialog and keeps it in the shared loadingDialog field,
     * which the matching callback dismisses when it finishes.
     */
    private void requestData() {
        loadingDialog = DialogUtils.createLoadingDialog(context,"获取数据中");
        loadingDialog.show();
        RequestData.requestGetTeamPlan(context, userInfo.getId(), String.valueOf(page), pageSize, new GetTeamPlanCallBack());
    }
    private void requestPatientData(){
        loadingDialog = DialogUtils.createLoadingDialog(context,"获取数据中");
        loadingDialog.show();
        RequestData.requestDataSignPatient(getCurrentContext(), pageSize, String.valueOf(patientCurPage), "0", userInfo.getId(), new GetAllPatientCallBack());
    }
    /**
     * Ends whichever list animation matches loadType, on the UI thread, so the spinner stops even
     * when a request fails.
     */
    private void listViewComplete(final CustomListView customListView){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadType == 0) {
                    customListView.onRefreshComplete();
                } else {
                    customListView.onLoadMoreComplete();
                }
            }
        });
    }
    /**
     * Posts the toast through runOnUiThread so the callbacks can call it whatever thread they run
     * on.
     */
    private void showMsg(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_right_img:
                // Both menu entries dismiss the popup and open another screen; the send button
                // keeps the popup open when nothing is checked.
                showPopupWindow(TYPE_MENU, pop_menu_item);
                break;
            case R.id.team_push_my_plan:
                popupWindow.dismiss();
                ActivityHelper.gotoNextActivity(context, MyRecoveryPlanActivity.class, null);
                break;
            case R.id.team_push_record:
                ActivityHelper.gotoNextActivity(context, TeamPlanHistoryActivity.class, null);
                popupWindow.dismiss();
                break;
            case R.id.sure_send_recovery_plan:
                // Returns false and shows a prompt when no patient is checked; otherwise a push
                // request has already started, and the popup is also closed when the push
                // succeeds.
                if (!getIdAndPushTeamPlan()){
                    showMsg("请选择推送的患者");
                }else {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Gathers the ids of every patient whose checkbox state in the adapter's map is true, joins
     * them with commas and starts the push. For example, map {0:true, 1:false, 3:true} gives
     * "idOf0,idOf3". Map order sets the id order, and an empty result sends nothing and returns
     * false.
     */
    private boolean getIdAndPushTeamPlan() {
        HashMap<Integer, Boolean> hashMap = patientAdapter.hashMap;
        Iterator<Map.Entry<Integer, Boolean>> iter=hashMap.entrySet().iterator();
        ArrayList<String> strings=new ArrayList<>();
        while (iter.hasNext()){
            Map.Entry<Integer, Boolean> entry=iter.next();
            boolean value= entry.getValue();
            // Keys are list positions minus one, which is the same index used by onItemClick, so
            // they index patientInfos directly.
            if(value){
                int position= entry.getKey();
                strings.add(patientAdapter.patientInfos.get(position).getId());
            }
        }
        String umemberStr="";
        // A comma goes after every id except the last, so three ids a, b, c become "a,b,c".
        for (int i=0;i<strings.size();i++){
            if (strings.size()-1 != i) {
                umemberStr=umemberStr+ strings.get(i)+",";
            }else{
                umemberStr = umemberStr + strings.get(i);
            }
        }
        boolean suscess=false;
        // A non-empty string means at least one id was picked, because each id is added to it.
        if (umemberStr.length() >0) {
            suscess=true;
            requestPushPlanToPatient(umemberStr);
        }
        return suscess;
    }

    /**
     * Sends the owner id, the plan chosen by the last long press (planId) and the comma-joined
     * patient ids; PushPlanCallBack handles the reply.
     */
    private void requestPushPlanToPatient(String umemberStr) {
        loadingDialog = DialogUtils.createLoadingDialog(context,"获取数据中");
        loadingDialog.show();
        RequestData.pushTeamRecoveryPlan(getCurrentContext(),userInfo.getId(),planId,umemberStr,new PushPlanCallBack());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the user whose id matches boss_id from the latest team-plan reply may push;
        // everyone else only gets a toast.
        if (!userInfo.getId().equals(boss_id)){
            showMsg("您不是团长，不能推送计划");
        }else {
            // The list position is reduced by one before reading the adapter, the same shift used
            // in onItemClick.
            planId=adapter.getItem(position-1).getId();
            // Forces refresh mode so the first patient page loaded for the popup replaces any
            // earlier list instead of being appended to it.
            loadType=0;
            showIsSendPlanDialog();
        }
        // Returning true consumes the long press, so the normal item click does not also open the
        // plan.
        return true;
    }
    private void showIsSendPlanDialog() {
        View view=View.inflate(getCurrentContext(),R.layout.push_team_plan_dialog_view,null);
        AlertDialog.Builder builder=new AlertDialog.Builder(getCurrentContext());
        builder.setView(view);
        ImageView push_plan_iv= (ImageView) view.findViewById(R.id.push_team_plan);
        final AlertDialog dialog = builder.create();
        dialog.show();
        push_plan_iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The popup is shown before the request, so the loading dialog and the results
                // show up over an already visible picker.
                showPopupWindow(TYPE_PATIENT, pop_patientView);
                requestPatientData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-start and page-end calls use the same page name and are paired with the resume
        // and pause calls for analytics.
        MobclickAgent.onPageStart("TeamRecoveryPlanActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TeamRecoveryPlanActivity");
        MobclickAgent.onPause(this);
    }
    /**
     * 显示popupWindow
     */
    private void showPopupWindow(int type, View view) {
        // A new PopupWindow is built when none exists or when the type differs from lastType;
        // otherwise the existing window, with its content view, is shown again.
        if (popupWindow == null || lastType != type) {
            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(view);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
            // Gives the popup a background drawable; on PopupWindow this is what allows an outside
            // touch to dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // The menu is anchored to the top right, 32 px from the edge and 72 dp down (converted to
        // pixels), while the patient picker is centred.
        if (type == TYPE_MENU) {
            popupWindow.showAtLocation(parentView, Gravity.RIGHT | Gravity.TOP, 32, DimenUtil.dp2px(getCurrentContext(), 72));
        } else if (type == TYPE_PATIENT) {
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
        // Dims the activity window while the popup is open; the dismiss listener sets alpha back
        // to 1.0.
        backgroundAlpha(0.7f);
    }


    /**
     * Changes the alpha of the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plan tap opens a read-only detail screen; a tap anywhere else is taken to be in the
        // patient list and toggles that row's checkbox.
        if (clPlanList == parent){
            TeamRecoveryPlanInfo planInfo = adapter.planInfos.get(position - 1);
            Bundle bundle=new Bundle();
            bundle.putSerializable("planInfo", planInfo);
            bundle.putBoolean("canEdit",false);
            // Plan type "1" opens the normal plan screen, and every other type opens the timed
            // plan screen; both get the plan object and canEdit false.
            if(planInfo.getType().equals("1")){
                ActivityHelper.gotoNextActivitySerializable(context, NormalPlanActivity.class, bundle);
            }else{
                ActivityHelper.gotoNextActivitySerializable(context, TimePlanActivity.class, bundle);
            }
        }else{
            CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.patient_cb);
            // Flips the row's checkbox and then records the new state under position minus one,
            // the key later read by getIdAndPushTeamPlan.
            itemCheckBox.setChecked(!itemCheckBox.isChecked()?true:false);
            // Rows never tapped have no entry in the map, and getIdAndPushTeamPlan only collects
            // entries whose value is true.
            patientAdapter.hashMap.put(position - 1, itemCheckBox.isChecked());
        }

    }

    /**
     * Parses a page of patients into a fresh patientInfos list. It reports a result code of "1" as
     * PATIENT_LOAD_DATA and any other code as PATIENT_DATA_NO_MORE, and always stops the list
     * animation.
     */
    private class GetAllPatientCallBack implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            // The dialog is dismissed first, so it closes even when parsing fails and the method
            // returns early.
            loadingDialog.dismiss();
            patientInfos=new ArrayList<>();
            String code=null;
            try {
                code= JsonUtils.getValueForKey(result,"code");
            }catch (Exception e){
                listViewComplete(patientList);
                showMsg("连接服务器失败");
                return;
            }
            // Only an exception from the code lookup counts as a connection failure; any code
            // other than "1", including an error code from the server, is treated as no more data.
            if(code.equals("1")){
                String data=JsonUtils.getValueForKey(result, "data");
                String d=JsonUtils.getValueForKey(data,"Data");
                ArrayList<JSONObject> JsonArray = JsonUtils.getStringFromJsonArray(d);
                for(int i=0;i<JsonArray.size();i++){
                    PatientInfo patientInfo1=new PatientInfo(JsonArray.get(i));
                    patientInfos.add(patientInfo1);
                }
                // noData tells the custom list view whether more pages may follow, and it is set
                // before the Handler message is sent.
                patientList.noData=false;
                mHandler.sendEmptyMessage(PATIENT_LOAD_DATA);
            }else{
                patientList.noData=true;
                mHandler.sendEmptyMessage(PATIENT_DATA_NO_MORE);
            }
            // Stops the refresh or load-more animation whether or not data arrived, after the
            // Handler message has been sent.
            listViewComplete(patientList);
        }
    }


    /**
     * Parses one page of team plans together with the team header fields, then signals LOAD_DATA
     * or DATA_NO_MORE in the same way as the patient callback.
     */
    private class GetTeamPlanCallBack implements HttpUtils.CallBack {

        @Override
        public void onRequestComplete(String result) {
            loadingDialog.dismiss();
            planInfos=new ArrayList<>();
            String code=null;
            try {
                code=JsonUtils.getValueForKey(result,"code");
            }catch (Exception e) {
                listViewComplete(clPlanList);
                showMsg("连接服务器失败");
                return;
            }
            if(code.equals("1")){
                String data=JsonUtils.getValueForKey(result, "data");
                // The header fields, including boss_id, are overwritten on every successful page,
                // so the leader check in onItemLongClick uses the latest reply.
                boss_img= JsonUtils.getValueForKey(data,"boss_img");
                team_intro=JsonUtils.getValueForKey(data,"team_intro");
                team_name=JsonUtils.getValueForKey(data, "team_name");
                boss_id=JsonUtils.getValueForKey(data, "boss_id");
                memberCount=JsonUtils.gerIntValueForKey(data,"memberCount");
                String listData = JsonUtils.getValueForKey(data, "Data");
                ArrayList<JSONObject> JsonArray = JsonUtils.getStringFromJsonArray(listData);
                for(int i=0;i<JsonArray.size();i++){
                    TeamRecoveryPlanInfo planInfo=new TeamRecoveryPlanInfo(JsonArray.get(i));
                    planInfos.add(planInfo);
                }
                clPlanList.noData=false;
                mHandler.sendEmptyMessage(LOAD_DATA);
            }else{
                clPlanList.noData=true;
                mHandler.sendEmptyMessage(DATA_NO_MORE);
            }
            listViewComplete(clPlanList);
        }
    }

    /**
     * Handles the push reply: code "1" toasts success and closes the patient popup through the
     * Handler, code "3" reports that the user is not the team leader, and any other code reports
     * failure.
     */
    class PushPlanCallBack implements HttpUtils.CallBack{

        @Override
        public void onRequestComplete(String result) {
            loadingDialog.dismiss();
            String resultCode=null;
            try {
                resultCode=JsonUtils.getValueForKey(result,"code");
            } catch (Exception e) {
                e.printStackTrace();
                showMsg("网络连接失败！");
                return;
            }
            // On a parse exception the method has already returned, so the branches below only see
            // a code the lookup returned.
            if (resultCode.equals("1")){
                showMsg("推送成功");
                mHandler.sendEmptyMessage(PUSH_PLAN_SUCCESS);
            }else if(resultCode.equals("3")) {
                showMsg("您不是团长，没有权限推送计划");
            }else{
                showMsg("推送失败！");
            }
        }
    }
}
