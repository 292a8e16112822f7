/*
 * Screen for editing a single text value that hands the trimmed text back to the caller. The
 * string extra requestCode (23, 26, 30 or 31) chooses whether the single-line or the multi-line
 * EditText is shown and which title appears. Both fields report each edit to btnClickable, which
 * enables the save button only when the text is valid for that code. Saving finishes with result
 * code 100 and the text in the editInfo extra. The layout comes from setCurrentActivityResource,
 * and views, listeners and data are set up through the BaseActivity hooks.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.utils.ValidateUtils;

/**
 * @Package 包名：com.velrerel.suns.doctor.regist.activity
 */
public class EditInfoActivity extends BaseActivity {

    private View iv_back;
    private TextView tv_title;
    private EditText et_single_content, et_multi_content;
    private TextView tv_save_content;
    /**
     * Assigned in initData from the launching intent; btnClickable reads it on every edit, so it
     * has to be set before the user can type.
     */
    private String requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This override only calls super; all setup is done in the iniView, initListener and
        // initData hooks.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;

            // Save reads whichever field is visible, trims it and returns it under editInfo; the
            // caller must check for result code 100, not RESULT_OK.
            case R.id.tv_save_content:
                Intent intent = new Intent();
                String editInfo = null;
                // Only one field is made visible for each of the four known codes; for any other
                // code neither visibility is changed, so the layout's defaults decide which field
                // is read here.
                if (et_single_content.getVisibility() == View.VISIBLE) {
                    editInfo = et_single_content.getText().toString().trim();
                } else {
                    editInfo = et_multi_content.getText().toString().trim();
                }

                intent.putExtra("editInfo", editInfo);
                setResult(100, intent);
                finish();
                break;
        }
    }

    @Override
    public void iniView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_single_content = (EditText) findViewById(R.id.et_single_content);
        et_multi_content = (EditText) findViewById(R.id.et_multi_content);
        tv_save_content = (TextView) findViewById(R.id.tv_save_content);
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        tv_save_content.setOnClickListener(this);
        // Each field has its own watcher, so the text that is checked always comes from the field
        // that changed.
        et_single_content.addTextChangedListener(singleWatcher);
        et_multi_content.addTextChangedListener(multiWatcher);
    }

    @Override
    public void initData() {
        //根据接收到的requestCode决定显示的输入框和标题
        requestCode = getIntent().getStringExtra("requestCode");

        // The code arrives as a string, so each branch compares it with String.valueOf of the
        // number. Codes 23 and 30 show the single-line field and 26 and 31 the multi-line one; any
        // other code leaves both fields and the title as the layout set them.
        if (requestCode.equals(String.valueOf(23))) {
            et_single_content.setVisibility(View.VISIBLE);
            et_multi_content.setVisibility(View.GONE);
            tv_title.setText("\u79d1\u5ba4\u7535\u8bdd");
        } else if (requestCode.equals(String.valueOf(26))) {
            et_single_content.setVisibility(View.GONE);
            et_multi_content.setVisibility(View.VISIBLE);
            tv_title.setText("\u64c5\u957f\u6216\u79d1\u5ba4\u4ecb\u7ecd");
        } else if (requestCode.equals(String.valueOf(30))) {
            et_single_content.setVisibility(View.VISIBLE);
            et_multi_content.setVisibility(View.GONE);
            tv_title.setText("\u7814\u7a76\u65b9\u5411");
        } else if (requestCode.equals(String.valueOf(31))) {
            et_single_content.setVisibility(View.GONE);
            et_multi_content.setVisibility(View.VISIBLE);
            tv_title.setText("\u53d1\u8868\u8bba\u6587");
        }
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public int setCurrentActivityResource() {
        return R.layout.activity_edit_info;
    }

    private TextWatcher singleWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Runs after every edit, including clearing the field, so the save button's state always
        // follows the current trimmed text.
        @Override
        public void afterTextChanged(Editable arg0) {
            String str = et_single_content.getText().toString().trim();
            btnClickable(str);
        }
    };

    private TextWatcher multiWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String str = et_multi_content.getText().toString().trim();
            btnClickable(str);
        }
    };

    /**
     * Sets the save button from the trimmed text. For code 23 the text must pass
     * ValidateUtils.isMobileNO; for any other code, non-empty text is enough. Example: with code
     * 26, input "  " trims to "" and the button turns gray and stops accepting clicks, while "abc"
     * makes it clickable with the normal background.
     */
    private void btnClickable(String str) {
        if (requestCode.equals(String.valueOf(23))) {
            if (ValidateUtils.isMobileNO(str)) {
                tv_save_content
                        .setBackgroundResource(R.drawable.btn_bg_selector);
                tv_save_content.setClickable(true);
                //设置全局焦点
                tv_save_content.setFocusable(true);
                //设置触屏焦点
                tv_save_content.setFocusableInTouchMode(true);
                // setFocusableInTouchMode must come before these calls, because in touch mode a
                // view that is not focusable in touch mode cannot take focus.
                tv_save_content.requestFocus();
                tv_save_content.requestFocusFromTouch();
            } else {
                // Only clickability and background are reset here; focusable flags set on an
                // earlier valid input stay on.
                tv_save_content.setClickable(false);
                tv_save_content
                        .setBackgroundResource(R.drawable.corners_btn_gray);
            }
        } else {
            //设置按钮是否可点击
            if (!TextUtils.isEmpty(str)) {
                tv_save_content
                        .setBackgroundResource(R.drawable.btn_bg_selector);
                tv_save_content.setClickable(true);
                //设置全局焦点
                tv_save_content.setFocusable(true);
                //设置触屏焦点
                tv_save_content.setFocusableInTouchMode(true);
                tv_save_content.requestFocus();
                tv_save_content.requestFocusFromTouch();
            } else {
                tv_save_content.setClickable(false);
                tv_save_content
                        .setBackgroundResource(R.drawable.corners_btn_gray);
            }
        }
    }
}
