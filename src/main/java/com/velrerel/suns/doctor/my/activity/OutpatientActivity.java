/*
 * Lists the current user's outpatient department entries of type "3", with pull-down refresh,
 * pull-up paging and an edit mode for selecting and deleting entries. initData shows a loading
 * dialog and requests one page, and onRequestComplete parses the reply into outInfos. It then
 * posts a message to mHandler, which replaces or appends the adapter's list depending on
 * teamLoadType. page and teamLoadType are shared across loads and rollbacks, and the adapter's
 * hashMap holds selections keyed by row index. A confirmed delete sends the selected ids, and on
 * success resets paging, leaves edit mode and reloads from page 0.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.my.adapter.OutpatientAdapter;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.my.entity.OutpatientInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

//门诊科室
public class OutpatientActivity extends BaseActivity implements HttpUtils.CallBack {
    private ImageButton outpatient_ibtn_back;
    private Button btn_outpatient_cancel;//删除取消按钮
    private Button outpatient_edit_btn;//编辑按钮
    private Button outpatient_all_btn;//全选按钮
    private CustomListView outpatient_lv;//门诊科室LV
    private OutpatientAdapter outpatientAdapter;//适配器
    private RelativeLayout outpatient_del_ll;//删除LL
    /**
     * Rebuilt on each delete confirmation with the adapter indices whose checkbox flag is true.
     */
    protected ArrayList<Integer> positions;//选择的内容集合
    private Dialog loadingDialog;//加载框
    private String user_id = "";//用户id
    /**
     * Sent as a string page index: reset to 0 on refresh, incremented on load-more, and
     * decremented again when a load-more returns no data.
     */
    private int page = 0;//分页加载起始页
    /**
     * Page size sent with every list request as a string.
     */
    private String limit = "1";// 每次加载数量
    /**
     * Decides whether new data replaces the list (0) or is appended (1), and which completion call
     * listViewComplete makes.
     */
    private int teamLoadType = 0 ;//刷新下拉--上拉标志，0为下拉，1为上拉
    private TextView outpatient_news_tv;
    private ArrayList<OutpatientInfo> outInfos ;//科室信息集合
    /**
     * Each value is used both as a handler message code and, for the first two, as the edit-mode
     * status passed to statuChange and stored in the adapter's currentLVStatu.
     */
    private static final int HAVE_RECORD = 1001;
    private static final int HAVE_NO_RECORD = 1002;
    private static final int DEL_CHARGE_RECORD_SUCCESS = 1003;
    /**
     * Sent as the type parameter of every list request.
     */
    private static final String type="3";
    private ArrayList<JSONObject> jsonArray;
    private TextView title_outpatient_item_tv;// 标题
    private TextView title_desc_outpatient_item_tv;// 科室
    private TextView date_outpatient_item_tv;// 日期
    private TextView system_no_news_tv;//没有消息记录tv

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 页面start
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OutpatientActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * 页面pause
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OutpatientActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outpatient_ibtn_back:// 返回回去键
                finish();
                break;
            case R.id.outpatient_edit_btn:// 编辑
                statuChange(HAVE_RECORD);
                break;
            case R.id.outpatient_all_btn:// 全选按钮
                // Marks every index of the adapter's list as selected, e.g. three rows give keys
                // 0, 1 and 2 set to true; the delete bar is shown only if the adapter has rows.
                for (int i = 0; i < outpatientAdapter.outInfos.size(); i++) {
                    outpatientAdapter.hashMap.put(i, true);
                }
                outpatientAdapter.notifyDataSetChanged();

                if (outpatientAdapter.getCount() == 0) {
                    showMsg("亲爱的，暂时没有内容可选");
                    outpatient_del_ll.setVisibility(View.GONE);
                } else {
                    outpatient_del_ll.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.outpatient_del_ll:// 删除按钮
                showDelDialog();
                break;
            case R.id.btn_outpatient_cancel:// 取消按钮
                statuChange(HAVE_NO_RECORD);
                break;
        }

    }

    @Override
    public void iniView() {
        //初始化控件
        outpatient_ibtn_back = (ImageButton) findViewById(R.id.outpatient_ibtn_back);//回退按钮
        btn_outpatient_cancel = (Button) findViewById(R.id.btn_outpatient_cancel);//取消按钮
        outpatient_edit_btn = (Button) findViewById(R.id.outpatient_edit_btn);//编辑按钮
        outpatient_all_btn = (Button) findViewById(R.id.outpatient_all_btn);//全选按钮
        outpatient_del_ll = (RelativeLayout) findViewById(R.id.outpatient_del_ll);//底部删除父局
        outpatient_lv = (CustomListView) findViewById(R.id.outpatient_lv);//门诊科室列表listview
    }

    @Override
    public void initListener() {
        //初始化控件监听
        outpatient_ibtn_back.setOnClickListener(this);//退出
        btn_outpatient_cancel.setOnClickListener(this);//取消编辑
        outpatient_edit_btn.setOnClickListener(this);//编辑按钮
        outpatient_all_btn.setOnClickListener(this);//全选按钮
        outpatient_del_ll.setOnClickListener(this);//删除按钮

        outpatientAdapter = new OutpatientAdapter(context);
        outpatient_lv.setAdapter(outpatientAdapter);
        // Pull-down reloads from page 0 and replaces the list; pull-up requests the next page and
        // appends.
        outpatient_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                loadChargeCordInfo(0);

            }
        });

        outpatient_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {//上拉加载

            @Override
            public void onLoadMore() {
                loadChargeCordInfo(1);
            }
        });

        outpatient_lv.setAdapter(outpatientAdapter);
        outpatient_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Selection toggling only happens in edit mode, where currentLVStatu equals
                // HAVE_RECORD (1001).
                if (outpatientAdapter.currentLVStatu == 1001) {
                    CheckBox itemCheckBox = (CheckBox) view
                            .findViewById(R.id.sys_msg_item_cb);
                    itemCheckBox.setChecked(!itemCheckBox.isChecked());
                    // The clicked position is shifted down by one to get the adapter index, so
                    // position 1 stores the flag for entry 0.
                    outpatientAdapter.hashMap.put(position - 1,
                            itemCheckBox.isChecked());

                    // The delete bar stays visible exactly while at least one flag in the map is
                    // true.
                    if (!outpatientAdapter.hashMap.values().contains(true)) {
                        outpatient_del_ll.setVisibility(View.GONE);
                    } else {
                        outpatient_del_ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 结束列表的刷新或加载状态
     */
    private void listViewComplete(final CustomListView chargeRecordLV) {
        // Posted to the UI thread because it is called from request callbacks; the completion call
        // must match the gesture that started the load.
        runOnUiThread(new Runnable() {
            public void run() {
                if(teamLoadType==0){
                    chargeRecordLV.onRefreshComplete();
                }else{
                    chargeRecordLV.onLoadMoreComplete();
                }
            }
        });
    }

    /**
     * 改变编辑状态
     * @param status
     */
    private void statuChange(int status) {
        // Leaving edit mode clears every selection flag so a later delete cannot pick up stale
        // rows.
        if (status == HAVE_NO_RECORD) {
            //取消编辑
            for (int i = 0; i < outpatientAdapter.outInfos.size(); i++) {
                outpatientAdapter.hashMap.put(i, false);
            }
            outpatient_del_ll.setVisibility(View.GONE);
        }

        // While editing, refresh and load-more are disabled so the list indices that key the
        // selections cannot change underneath them.
        outpatient_lv.setCanRefresh(status != HAVE_RECORD);
        outpatient_lv.setCanLoadMore(status != HAVE_RECORD);
        outpatientAdapter.currentLVStatu = status;// 改变状态
        // Edit mode hides back and edit and shows select-all and cancel; any other status shows
        // the reverse.
        outpatient_ibtn_back.setVisibility(status == HAVE_RECORD ? View.GONE : View.VISIBLE);
        outpatient_edit_btn.setVisibility(status == HAVE_RECORD ? View.GONE : View.VISIBLE);
        outpatient_all_btn.setVisibility(status == HAVE_RECORD ? View.VISIBLE : View.GONE);
        btn_outpatient_cancel.setVisibility(status == HAVE_RECORD ? View.VISIBLE : View.GONE);
        outpatientAdapter.notifyDataSetChanged();// 刷新
    }

    @Override
    public void initData() {
        // A new loading dialog is created on each call and is dismissed in onRequestComplete; the
        // current page and limit go out as strings and the reply comes back to this activity's
        // onRequestComplete.
        loadingDialog = DialogUtils.createLoadingDialog(context, "正在加载中");
        loadingDialog.show();
        user_id = UserHelper.getUserInfo(this).getId();
        RequestData.requestDateGetList(context, type, user_id,String.valueOf(page), limit, this);
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.my_set_outpatient_department;
    }

    /**
     * Sets the load mode first so the handler and listViewComplete know how to treat the reply;
     * e.g. a load-more while page is 2 requests page 3.
     */
    private void loadChargeCordInfo(int refresh) {
        teamLoadType = refresh;
        if (teamLoadType == 0) {//刷新
            page = 0;
        } else {
            page++;// 加页码
        }
        initData();
    }

    @Override
    public void onRequestComplete(String result) {
        // If the reply has no readable code, the list's refresh or load state is ended, a toast is
        // shown, and no handler message is posted.
        loadingDialog.dismiss();
        String resultCode;
        try {
            resultCode = JsonUtils.getValueForKey(result, "code");
        } catch (Exception e) {
            listViewComplete(outpatient_lv);
            showMsg("连接服务器失败");
            return;
        }
        // Code "1" means records: they sit in an array under data.data, and each object is mapped
        // field by field in the order of the OutpatientInfo constructor.
        if (resultCode.equals("1")) {
            outpatient_lv.noData = false;
            outInfos = new ArrayList<OutpatientInfo>();
            String dataStr=JsonUtils.getValueForKey(result, "data");
            String dataArray=JsonUtils.getValueForKey(dataStr,"data");
            ArrayList<JSONObject> recordsArray = JsonUtils.getStringFromJsonArray(dataArray);
            for (int i = 0; i < recordsArray.size(); i++) {
                JSONObject object = recordsArray.get(i);
                OutpatientInfo outpatientInfo = new OutpatientInfo(
                        JsonUtils.getValueForKey(object,"id"),//id
                        JsonUtils.getValueForKey(object,"title"),//科室名
                        JsonUtils.getValueForKey(object,"title_desc"),//别名
                        JsonUtils.getValueForKey(object,"u_id"),//用户id
                        JsonUtils.getValueForKey(object,"addtime"),
                        JsonUtils.getValueForKey(object,"user_id"),
                        JsonUtils.getValueForKey(object,"boss_id"),
                        JsonUtils.getValueForKey(object,"type"),
                        JsonUtils.getValueForKey(object,"state"),
                        JsonUtils.getValueForKey(object,"img"),
                        JsonUtils.getValueForKey(object,"title_info")
                        );
                outInfos.add(outpatientInfo);
            }
            // The adapter is changed in the handler rather than here, keeping list updates on the
            // thread that owns the handler.
            mHandler.sendEmptyMessage(HAVE_RECORD);
        } else {
            // 没有数据，标记列表为无数据
            outpatient_lv.noData=true;
            mHandler.sendEmptyMessage(HAVE_NO_RECORD);
        }
        // Runs after both branches so the list's loading indicator always ends once a reply is
        // parsed.
        listViewComplete(outpatient_lv);
    }

    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper
     * and its cases may touch views and the adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HAVE_RECORD:// 有数据
                    loadRecordData();
                    break;
                case HAVE_NO_RECORD:// 没有数据
                    // An empty refresh empties the list; an empty load-more undoes the page
                    // increment, e.g. page 3 with no data goes back to 2.
                    if (teamLoadType == 0) {
                        outpatientAdapter.outInfos.clear();
                        outpatientAdapter.notifyDataSetChanged();
                    } else {
                        page--;//如果在加载时，那么加载失败时页码要--
                    }
                    break;
                case DEL_CHARGE_RECORD_SUCCESS:// 删除成功
                    // After a delete the list is cleared, paging goes back to a fresh refresh from
                    // page 0, edit mode ends, and the first page is requested again.
                    outpatientAdapter.outInfos.clear();
                    teamLoadType = 0;
                    page = 0;
                    statuChange(HAVE_NO_RECORD);
                    initData();
                    break;
            }

        }
    };

    /**
     * 加载有数据的内容
     */
    private void loadRecordData() {
        // A refresh replaces the adapter's entries, while a load-more appends the new page after
        // the existing ones.
        if (teamLoadType == 0) {
            outpatientAdapter.outInfos.clear();
        }
        outpatientAdapter.outInfos.addAll(outInfos);
        outpatientAdapter.notifyDataSetChanged();
    }

    /**
     * 显示吐司
     * @param msg
     */
    private void showMsg(final String msg) {
        // Posted to the UI thread because it is called from network callbacks as well as from
        // click handlers.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求删除消息内容
     */
    private void requestDelMessage(ArrayList<String> arrayList) {
        // Sends the collected record ids; success triggers the reload through
        // DEL_CHARGE_RECORD_SUCCESS, and an unreadable reply or any other code only shows a toast.
        final Dialog delDialog = DialogUtils.createLoadingDialog(context, "加载中");
        delDialog.show();
        RequestData.requestDateGetDelete(context, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                delDialog.dismiss();
                String resultCode;
                try{
                    resultCode=JsonUtils.getValueForKey(result, "code");
                }catch(Exception e){
                    showMsg("连接服务器失败");
                    return;
                }
                if (resultCode.equals("1")) {
                    mHandler.sendEmptyMessage(DEL_CHARGE_RECORD_SUCCESS);
                    showMsg("删除成功");
                } else {
                    showMsg("操作失败，请稍后再试");
                }
            }
        }, arrayList);
    }

    /**
     * 显示删除对话框
     */

    private void showDelDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定删除这几条充值记录？");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int position;
                        // Each true entry's key is used as an index into the adapter's list to
                        // fetch that record's id, e.g. {0:true, 1:false, 2:true} sends the ids of
                        // entries 0 and 2.
                        HashMap<Integer, Boolean> hashMap = outpatientAdapter.hashMap;
                        Iterator iter = hashMap.entrySet().iterator();
                        ArrayList<String> str=new ArrayList<String>();
                        positions = new ArrayList<Integer>();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            boolean val = (Boolean) entry.getValue();
                            if (val) {
                                position = (Integer) entry.getKey();
                                positions.add(position);
                                String mid = outpatientAdapter.outInfos.get(position).getId();//拿到本条记录id
                                str.add(mid);//放到集合
                            }
                        }
                        requestDelMessage(str);
                    }
                });
        // The negative button has an empty handler, so choosing it just closes the dialog and
        // leaves the selections unchanged.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "先留着吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alertDialog.show();
    }

}
