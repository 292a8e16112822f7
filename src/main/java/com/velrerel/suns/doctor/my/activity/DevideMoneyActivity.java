/*
 * Lets a user split the team's income as dividends. Team members are loaded when the screen
 * starts, and entered amounts are kept as strings in dividendValues. On submit, every entry
 * becomes an {id, value} object in a JSON array, and the amounts are summed into dividendTotal.
 * The request is sent only when teamIncome is set, is not "0.00" and is not less than that total.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.TeamMember;
import com.velrerel.suns.doctor.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 分红
 */
public class DevideMoneyActivity extends BaseActivity {
    private TextView titleText;
    TextView totalText;
    private ImageView backImage;
    private ListView memberListView;
    private Button submitButton;
    DividendAdapter dividendAdapter;
    Dialog loadingDialog;
    Handler handler = new DividendHandler(this);
    /**
     * One entry per dividend; the key is sent as "id" and the amount string as "value".
     */
    HashMap<String, String> dividendValues = new HashMap<String, String>();
    List<TeamMember> members;
    /**
     * Sum added to by buildDividendJson and reset to 0 after the over-limit toast.
     */
    double dividendTotal;
    /**
     * Team income as a decimal string; an empty value or "0.00" blocks submission.
     */
    String teamIncome;
    private String teamId;

    /**
     * 创建分红订单
     */
    private void submitDividend(String json) {
        loadingDialog = DialogUtils
                .createLoadingDialog(context, "获取数据中...");
        loadingDialog.show();
        // Sends the team id, the current user's id and the dividend JSON, with the response
        // handled by a DividendSubmitCallback holding this activity.
        MyApi.createDividend(context, teamId,
                UserSession.getInstance(context)
                        .getUserId(), json, new DividendSubmitCallback(
                        this));
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tv_title_bar_title);
        backImage = (ImageView) findViewById(R.id.iv_back_left);
        titleText.setText("分红");
        backImage.setOnClickListener(this);
    }

    /**
     * 加载医生情况
     */
    private void loadMembers() {
        loadingDialog = DialogUtils.createLoadingDialog(context,
                "获取数据中");
        loadingDialog.show();
        MyApi.getTeamMembers(context,
                teamId,
                UserSession.getInstance(context)
                        .getUserId(),
                new MembersCallback(this));
    }

    /**
     * 将所有分红的数值加到json数组中
     */
    private String buildDividendJson() {
        // HashMap iteration order is unspecified, so the array's order need not match the member
        // list.
        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, String>> iterator = dividendValues
                .entrySet().iterator();
        while (iterator.hasNext()) {
            JSONObject object = new JSONObject();
            Map.Entry<String, String> entry = iterator
                    .next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                object.put("id", key);
                object.put("value", value);
                // Empty amounts are still sent but add nothing to the total; for example, values
                // "100" and "" raise dividendTotal by 100.
                if (!TextUtils.isEmpty(value)) dividendTotal += Double
                        .parseDouble(value);
                array.put(object);
            } catch (JSONException e) {
                // If a put fails, array.put is skipped, so that entry is left out of the request.
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    private boolean hasPendingDividend() {
        return false;
    }

    @Override
    public void initViews() {
        initTitleBar();
        memberListView = (ListView) findViewById(R.id.lv_devide_money);
        totalText = (TextView) findViewById(R.id.tv_devide_money_total);
        submitButton = (Button) findViewById(R.id.btn_create_devide_money_order);
    }

    @Override
    public void initData() {
        // members starts empty; loadMembers then starts the request and shows the loading dialog.
        members = new ArrayList<TeamMember>();
        teamId = getIntent().getStringExtra(
                "teamId");
        dividendAdapter = new DividendAdapter(this);
        memberListView.setAdapter(dividendAdapter);
        loadMembers();
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_devide_money;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_left:
                finish();
                break;
            case R.id.btn_create_devide_money_order:
                hasPendingDividend();
                // The JSON is built before the checks because building it fills dividendTotal. For
                // example, income "500.00" with amounts 300 and 250 gives a total of 550 and the
                // over-limit toast.
                String djson = buildDividendJson();
                if (TextUtils
                        .isEmpty(teamIncome)
                        || teamIncome.equals(
                        "0.00")) showToast("您还没有团队收入");
                else if (Double
                        .valueOf(teamIncome) < dividendTotal) {
                    showToast("分红超额了");
                    // Resetting the total lets the next attempt start again from 0.
                    dividendTotal = 0;
                } else submitDividend(djson);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking; onPageEnd here pairs with onPageStart in onResume under the same
        // page name.
        com.umeng.analytics.MobclickAgent
                .onPageEnd("DevideMoneyActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent
                .onPageStart("DevideMoneyActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

}
