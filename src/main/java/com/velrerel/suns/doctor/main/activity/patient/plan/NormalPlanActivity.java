/*
 * Shows one recovery plan as a title plus a list of task lines, either as an editable form or
 * read-only. initData reads the plan from the intent's "planInfo" extra and fills the adapter from
 * its JSON content, an array of objects with a "content" field. New tasks are typed into a
 * reusable dialog whose confirm button is enabled only while its text is non-empty. Saving
 * validates the form, serializes the tasks back into the same JSON shape and calls update when a
 * plan was passed in, or save otherwise; the reply reaches mHandler, which shows a confirmation
 * that closes the screen or a failure toast.
 */
package com.velrerel.suns.doctor.main.activity.patient.plan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.entity.MyRecoveryPlanInfo;
import com.velrerel.suns.doctor.entity.TeamRecoveryPlanInfo;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.adapter.NormalPlanListAdapter;
import com.velrerel.suns.doctor.main.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalPlanActivity extends BaseActivity {

    /**
     * Message kinds for mHandler, posted by savePlanCallBack.
     */
    private static final int SAVE_PLAN_RESULT_FAIL = 1001;
    private static final int SAVE_PLAN_RESULT_SUCCESS = 1002;
    private TextView tv_title_title;
    private ImageView iv_title_back;
    private LinearLayout ll_title_right_btn;
    private TextView tv_title_right_btn;
    private ListView lvPlanContent;
    private NormalPlanListAdapter adapter;
    private TextView tvAddItem;
    /**
     * The input dialog's layout, inflated once in iniView and used as the view of alertDialog each
     * time it is shown.
     */
    private View inflate;
    private Button btnCancel;
    private Button btnSure;
    private AlertDialog alertDialog;
    /**
     * Latest text of the task input, kept current by the TextWatcher and added as a new row when
     * the dialog is confirmed.
     */
    private String taskContent;
    private UserInfo userInfo;
    private EditText etTitle;
    private Dialog loadingDialog;
    /**
     * Title captured by validateData and sent with the save request.
     */
    private String titleStr;
    /**
     * Starts true so a screen opened without a plan is editable; initData overwrites it when a
     * plan is passed.
     */
    private boolean canEdit = true;
    /**
     * Non-null when an existing plan was passed in; its presence picks update over a new save.
     */
    private MyRecoveryPlanInfo planInfo;
    private EditText etInputContent;

    /**
     * Main-thread handler, since activities are created there: the save callback posts here so the
     * dialog and toast are built on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_PLAN_RESULT_SUCCESS://保存成功
                    // The success dialog closes the screen once confirmed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("保存计划成功!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                    break;
                case SAVE_PLAN_RESULT_FAIL://保存失败
                    showMsg("保存失败，请稍后再试");
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NormalPlanActivity");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NormalPlanActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public int setCurrentActivityResource() {
        return R.layout.activity_normal_plan;
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void iniView() {
        iv_title_back = (ImageView) parentView.findViewById(R.id.iv_title_back);
        tv_title_title = (TextView) parentView.findViewById(R.id.tv_title_title);
        tv_title_right_btn = (TextView) parentView.findViewById(R.id.tv_title_right_btn);
        ll_title_right_btn = (LinearLayout) parentView.findViewById(R.id.ll_title_right_btn);
        // Inflated without a parent so it can be handed to the AlertDialog later; its buttons and
        // input are looked up in this view, not in parentView.
        inflate = View.inflate(context, R.layout.dialog_input_content, null);
        tvAddItem = (TextView) parentView.findViewById(R.id.tv_add_item);
        etTitle = (EditText) parentView.findViewById(R.id.et_plan_title);
        lvPlanContent = (ListView) parentView.findViewById(R.id.lv_plan_content);

        lvPlanContent.setItemsCanFocus(false);
        btnCancel = (Button) inflate.findViewById(R.id.btn_cancel);
        btnSure = (Button) inflate.findViewById(R.id.btn_sure);

        etInputContent = (EditText) inflate.findViewById(R.id.et_input_content);

        adapter = new NormalPlanListAdapter(context);
    }

    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // Only a bundle with a non-null planInfo loads a plan. A missing canEdit key reads as
        // false, so such a plan opens read-only and is cast to TeamRecoveryPlanInfo; with canEdit
        // true it is cast to MyRecoveryPlanInfo and kept for updating.
        if (bundle != null && bundle.getSerializable("planInfo") != null) {
            canEdit = bundle.getBoolean("canEdit");
            if (!canEdit) {
                TeamRecoveryPlanInfo planInfo = (TeamRecoveryPlanInfo) bundle.getSerializable("planInfo");
                TeamPlanToMyPlan(planInfo);
                setCanNotEdit();
            } else {
                this.planInfo = (MyRecoveryPlanInfo) bundle.getSerializable("planInfo");
            }

            // Both branches leave this.planInfo set, so title and content are read from it either
            // way.
            etTitle.setText(planInfo.getTitle());
            String content = planInfo.getContent();
            // content is parsed as a JSON array and each element's "content" value becomes one
            // row, e.g. [{"content":"walk"},{"content":"stretch"}] gives two rows. On malformed
            // JSON the rows added before the failure stay and the rest are skipped.
            try {
                JSONArray ar = new JSONArray(content);
                for (int i = 0; i < ar.length(); i++) {
                    adapter.planItems.add(JsonUtils.getValueForKey(ar.getString(i), "content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The label is set only in edit mode; in read-only mode setCanNotEdit has already hidden
        // the button.
        if (canEdit) {
            tv_title_right_btn.setText("保存");
        }
        userInfo = UserHelper.getUserInfo(context);
        tv_title_title.setText("普通计划");

        // The adapter is attached after planItems is filled, so the first draw shows the loaded
        // tasks.
        lvPlanContent.setAdapter(adapter);
    }

    /**
     * Locks the screen for viewing: hides the keyboard on entry, hides and disables save, disables
     * the title field and the list, and makes the add link invisible, which keeps its space in the
     * layout.
     */
    private void setCanNotEdit() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        tv_title_right_btn.setVisibility(View.GONE);
        tv_title_right_btn.setEnabled(false);
        etTitle.setEnabled(false);
        tvAddItem.setVisibility(View.INVISIBLE);
        adapter.setCanNotEdit(false);
        lvPlanContent.setEnabled(false);
    }

    /**
     * Copies the twelve fields of a team plan into a MyRecoveryPlanInfo in constructor order and
     * stores it in this.planInfo, which initData reads next; the copy keeps the team plan's id.
     */
    private MyRecoveryPlanInfo TeamPlanToMyPlan(TeamRecoveryPlanInfo planInfo) {

        this.planInfo = new MyRecoveryPlanInfo(
                planInfo.getId(),
                planInfo.getTitle(),
                planInfo.getAbstracts(),
                planInfo.getContent(),
                planInfo.getAdd_time(),
                planInfo.getStatus(),
                planInfo.getType(),
                planInfo.getDuser_id(),
                planInfo.getComplete_status(),
                planInfo.getImg(),
                planInfo.getTime(),
                planInfo.getTeam_id()
        );
        return this.planInfo;
    }

    @Override
    public void initListener() {
        iv_title_back.setOnClickListener(this);
        // canEdit is read when this runs, so the save button gets a listener only if edit mode
        // holds at that moment.
        if (canEdit) {
            ll_title_right_btn.setOnClickListener(this);
        }

        tvAddItem.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);



        // Keeps taskContent current and enables the confirm button only for non-empty text.
        etInputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                taskContent = s.toString();
                if (TextUtils.isEmpty(taskContent)) {
                    btnSure.setEnabled(false);
                } else {
                    btnSure.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_item://添加计划内容
                // Clearing the field fires the watcher, which empties taskContent and disables
                // confirm before the dialog opens.
                etInputContent.setText("");
                showModifyDialog();
                break;
            case R.id.iv_title_back://返回
                finish();
                break;
            case R.id.btn_cancel://取消输入任务
                alertDialog.dismiss();
                break;
            case R.id.btn_sure://确定输入任务
                // Appends the typed task as the last row and scrolls to it, e.g. with three rows
                // the new one lands at index 3.
                adapter.planItems.add(taskContent);
                adapter.notifyDataSetChanged();
                lvPlanContent.setSelection(adapter.planItems.size() - 1);
                alertDialog.dismiss();
                break;
            case R.id.ll_title_right_btn://保存计划
                // validateData also fills titleStr, which both requests send; the "1" argument is
                // passed unchanged to either request.
                if (!validateData()) return;

                loadingDialog = DialogUtils.createLoadingDialog(context, "保存数据中");
                loadingDialog.show();
                // An existing plan, including one copied from a team plan, is updated by its id;
                // otherwise a new plan is created.
                if (planInfo != null) {
                    RequestData.requestUpdateRecoveryPlan(context, planInfo.getId(), userInfo.getId(), titleStr, "1", getJsonArrayContent(), savePlanCallBack);

                } else {
                    RequestData.requestSaveRecoveryPlan(context, userInfo.getId(), titleStr, "1", getJsonArrayContent(), savePlanCallBack);
                }
                break;


        }

    }

    /**
     * Builds the array in row order, one object per task, e.g. rows "walk" and "rest" give
     * [{"content":"walk"},{"content":"rest"}], the same shape initData parses.
     */
    private String getJsonArrayContent() {
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < adapter.planItems.size(); i++) {
            JSONObject jbject = new JSONObject();
            String str = adapter.planItems.get(i);
            try {
                jbject.put("content", str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jArray.put(jbject);
        }
        return jArray.toString();
    }

    /**
     * Checks the title first, then that at least one task exists; shows a toast for the first
     * problem found and returns false, or true when both pass.
     */
    private boolean validateData() {
        boolean flag = false;
        titleStr = etTitle.getText().toString();
        if (TextUtils.isEmpty(titleStr)) {
            showMsg("请填写计划标题");
        } else if (adapter.planItems.size() == 0) {
            showMsg("请添加计划任务");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * The toast is posted to the UI thread so it also works when called from the network callback.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is built on first use and reused, so the same inflated view and listeners serve
     * every later add.
     */
    private void showModifyDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setView(inflate);
        }
        alertDialog.show();
    }

    private HttpUtils.CallBack savePlanCallBack = new HttpUtils.CallBack() {

        @Override
        public void onRequestComplete(String result) {
            // Dismissed first so the loading dialog closes on every reply, including one that
            // cannot be parsed.
            loadingDialog.dismiss();
            String valueForKey;
            // An unreadable code field is reported as a connection failure; only code "1" counts
            // as saved, and any other value posts the failure message.
            try {
                valueForKey = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                showMsg("连接服务器失败");
                return;
            }

            if (valueForKey.equals("1")) {
                mHandler.sendEmptyMessage(SAVE_PLAN_RESULT_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(SAVE_PLAN_RESULT_FAIL);
            }
        }

    };

}
